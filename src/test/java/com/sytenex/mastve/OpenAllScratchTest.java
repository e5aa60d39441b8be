package com.sytenex.mastve;

import java.util.Date;

import android.content.Intent;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.sytenex.mastve.activities.*;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;

import connection.ConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class OpenAllScratchTest {
	Struct_Emision em() throws Exception {
		AppDriver.startServer();
		Common.currentHour = new Date();
		Common.time_CurrentString = utils.Dates.dateToString(Common.currentHour, 4);
		JsonParseEmision.obtenerEmisionesJSON(ConnectionManager.getExecuteHttp(URLs.URL_EMISIONES));
		Common.mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		return JsonParseEmision.getEmisionesAhora().get(0);
	}
	void open(Class<? extends Activity> c, Intent i) throws Exception {
		ShadowLog.stream = System.out;
		System.out.println("#### OPEN " + c.getSimpleName());
		try {
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			AppDriver.runUntil(null, 3000);
			System.out.println("#### OK " + c.getSimpleName() + "\n" + AppDriver.texts(a.getWindow().getDecorView()));
			AppDriver.screenshot(a, "scratch-" + c.getSimpleName() + (RuntimeEnvironment.getQualifiers().contains("xlarge") ? "-xl" : ""));
		} catch (Throwable t) {
			System.out.println("#### FAIL " + c.getSimpleName());
			t.printStackTrace(System.out);
		}
	}
	Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }
	void all() throws Exception {
		Struct_Emision e = em();
		open(CapturaActivity.class, in(CapturaActivity.class).putExtra("emision", e));
		open(WebViewActivity.class, in(WebViewActivity.class).putExtra("URL", "http://tutorials.example/contenidos/tutoriales/android.htm").putExtra("ORIGEN", 0));
		open(FullScreenImageActivity.class, in(FullScreenImageActivity.class).putExtra("URL", "http://img.media.example/img/x.png"));
		open(VideoDirectoActivity.class, in(VideoDirectoActivity.class).putExtra("url", "http://www.media.example/media/video.mp4"));
		open(VideoDirectoVitamioActivity.class, in(VideoDirectoVitamioActivity.class).putExtra("url", "http://www.media.example/media/video.mp4"));
		open(FotogaleriaActivity.class, in(FotogaleriaActivity.class).putExtra("URL", "http://www.broadcaster.example/api/fotogalerias/1"));
	}
	@Test @Config(qualifiers = "w360dp-h640dp-xhdpi") public void phone() throws Exception { all(); }
	@Test @Config(qualifiers = "xlarge-land") public void tablet() throws Exception { all(); }
}
