package com.sytenex.utils;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f0201aa;
	}
	public static final class string {
		public static final int app_name = 0x7f070001;
		public static final int aceptar = 0x7f07001d;
		public static final int error = 0x7f07001f;
		public static final int cancelar = 0x7f07001e;
		public static final int no_net = 0x7f070020;
		public static final int wifi_connected = 0x7f070022;
		public static final int ga_trackingId = 0x7f07001c;
		public static final int lost_connection = 0x7f070021;
		public static final int time = 0x7f070024;
		public static final int cargando_video = 0x7f070023;
		public static final int loading_video_error = 0x7f070025;
		public static final int loading_video_error_geo = 0x7f070026;
		public static final int url_geo = 0x7f070027;
		public static final int dateConsumer = 0x7f070028;
		public static final int no_network_connection_toast = 0x7f070029;
		public static final int stats_status = 0x7f07002a;
		public static final int id_google = 0x7f07002b;
		public static final int stats_error = 0x7f07002c;
	}
	public static final class integer {
		public static final int ga_dispatchPeriod = 0x7f0a0001;
	}
	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f0b0000;
		public static final int ga_reportUncaughtExceptions = 0x7f0b0001;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0e0000;
		public static final int AppTheme =  0x7f0e0001;
	}
}
