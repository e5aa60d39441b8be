/*
 * Holds static, reassignable URL prefixes for downloading video and audio resources; tablet
 * prefixes differ from mobile ones only in one path segment.
 */
package common;

public class Variables {

		/** VARIABLES PREDEFINIDAS DONDE SE DESCARGAN LOS RECURSOS DE RTVE **/
		public static String urlPrefixVideoMovil = "http://www.rtve.es/ztnr/consumer/caliope/video/";
		public static String urlPrefixVideoTablet= "http://www.rtve.es/ztnr/consumer/carites/video/";
		public static String urlPrefixAudioMovil = "http://www.rtve.es/ztnr/consumer/caliope/audio/";
		public static String urlPrefixAudioTablet= "http://www.rtve.es/ztnr/consumer/carites/audio/";		
		
		
}
