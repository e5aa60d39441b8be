/*
 * Holds application-wide state and constants as static fields that any class reads and writes
 * directly. They include endpoint templates, shared-preference keys for the social logins, integer
 * tags for fragments, tabs, filters and event types, refresh periods, screen sizes and the shared
 * clock currentHour. Timer_Hour writes currentHour and time_CurrentString on its request threads,
 * and TimeCalculator reads currentHour to turn stored dates into elapsed time, so the clock only
 * has a value once a server time has arrived. The timer classes read their periods from here when
 * they start.
 */
package com.sytenex.mastve.utils;

import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.sytenex.mastve.structs.Struct_Emision;

import java.util.Date;
import java.util.HashMap;

import twitter4j.Twitter;

/**
 * clase que contiene TODAS las variables globales necesarias dentro de la aplicacion
 * Todas son estaticas para facilitar su uso en cualquier momento en cualquier actividad
 *
 */
public class Common {
	
	public static final boolean DEVELOPER_MODE = true;

	public static String	id								= "1694255";
	
	public static final String	URL_TUTORIAL_TABLET				= "http://www.broadcaster.example/contenidos/tutoriales/tablet.htm";
	public static final String	URL_TUTORIAL_MOVIL				= "http://www.broadcaster.example/contenidos/tutoriales/android.htm";
	public static String	tutorialFlag					= "NO";
	
	public static final String	DIRECTOS						= "http://www.broadcaster.example/rss/mobile/iphone/directos/tve_directo.xml";
	
	/**
	 * The {id1}, {id2} and {id3} markers in these templates must be replaced before the string is
	 * used as a URL. The two templates differ only in the crop parameter.
	 */
	public static final String	RESIZER							= "http://img.broadcaster.example/i/?w={id1}&h={id2}&i={id3}&crop=no";
	public static final String	CROP							= "http://img.broadcaster.example/i/?w={id1}&h={id2}&i={id3}&crop=si";
	
	public static final String	IMAGE_CACHE_DIR					= "thumbs";
	
	//**********************PREFERENCIAS DE LOGIN**************************//
	public static SharedPreferences mSharedPreferences 			= null;
	/**
	 * The preference file name and the keys below are plain strings, so readers and writers must
	 * use the same constants for a stored value to be found.
	 */
	public static final String 	PREFERENCE_NAME 				= "twitter_oauth";   
	public static final String 	PREF_KEY_OAUTH_TOKEN 			= "oauth_token";
	public static final String 	PREF_KEY_OAUTH_SECRET 			= "oauth_token_secret";   
	public static final String 	PREF_KEY_TWITTER_LOGIN 			= "isTwitterLogedIn";   
	public static final String 	PREF_KEY_FB_LOGIN 				= "isFBLogedIn";   
	public static final String 	PREF_USER_TWITTER 				= "userMail";
	public static final String  PREF_KEY_USER_ID	 			= "user_id";
	public static final String  PREF_KEY_URI		 			= "uri";
	public static final String 	PREF_KEY_RTVE_LOGIN 			= "isRTVELogedIn";   
	public static final String 	PREF_KEY_RTVE_LOGIN_SESSION 	= "RTVELoginSession";
	
	public static final String 	PREF_KEY_RTVE_NAME 				= "rtveName";
	public static final String 	PREF_KEY_TWITTER_NAME 			= "TwitterName";   
	public static final String 	PREF_KEY_FB_NAME 				= "FbName";   
	public static final String 	PREF_KEY_RTVE_AVATAR 			= "rtveAvatar";
	public static final String 	PREF_KEY_TWITTER_AVATAR 		= "TwitterAvatar";   
	public static final String 	PREF_KEY_FB_AVATAR 				= "FbAvatar";   

	// Twitter oauth urls   
	public static final String 	URL_TWITTER_AUTH 				= "auth_url";
	public static final String 	URL_TWITTER_OAUTH_VERIFIER 		= "oauth_verifier";
	/**
	 * Holds the same text as PREF_KEY_OAUTH_TOKEN, but the two constants can be changed
	 * independently.
	 */
	public static final String 	URL_TWITTER_OAUTH_TOKEN 		= "oauth_token";

	// Twitter4j
	public static Twitter   	twitter; 
	public static final String 	TWITTER_CALLBACK_URL 			= "oauth://t4jsample";  

	public static boolean 	bClose 								= false;
	
	public static String APP_ID 							= "YOUR_FACEBOOK_APP_ID";
	/**
	 * Built once at class load from APP_ID, so assigning APP_ID later does not change this
	 * instance.
	 */
	public static Facebook facebook 						= new Facebook(APP_ID);
	
	//DIRECTOS EN CURSO
	// Filled by fetch threads and read on the main thread, so each call is synchronized.
	public static java.util.Map<String, Struct_Emision> mapEmisiones = java.util.Collections.synchronizedMap(new HashMap<String, Struct_Emision>());
	
	//SOCIAL FRAGMENT TAG
	public static final int RTVE   		 					= 0;
	/**
	 * Values overlap within and across these tag groups (4 appears twice here, and 1 and 2 return
	 * below). A tag therefore has meaning only in the switch or field it belongs to, not as a
	 * unique app-wide code.
	 */
	public static final int FACEBOOK 						= 1;
	public static final int TWITTER 						= 2;
	public static final int GOOGLE   						= 3;
	public static final int FBPROFILE						= 4;
	public static final int OTROS   						= 4;
	public static final int COMENTAR 						= 1;
	public static final int COMPARTIR 						= 2;
	
	//TIPOS DE LOGIN
	public static final int SIGNIN_TWITTER 					= 1;
	public static final int SIGNIN_FB 						= 2;
	public static final int SIGNIN_RTVE 					= 3;
	
	public static final String COMENTARIOS 					= "mycomme";
	public static final String MIPERFIL 					= "myperf";
	public static final String MOMENTOS 					= "mymome";
	public static final String MAS_TVE 						= "vía @example_channel";
	
	public static final String ASSET 						= "ASSET";
	public static final String COMMENT 						= "COMMENT";
	public static final String EMISION 						= "EMISION";
	public static final String EVENT 						= "EVENT";
	public static final String MOMMENT 						= "MOMMENT";
	
	//SOCIAL FRAGMENT FILTROS
	public static final int ENCUESTA		 				= 1; 
	/**
	 * ENCUESTA and POPULAR share 1. The P variants, 6 and 5, are separate codes from the plain
	 * ones, 1 and 0.
	 */
	public static final int POPULAR		 					= 1;
	public static final int POPULARP		 				= 6;
	public static final int MIACTIVIDAD		 				= 2;
	public static final int ULTIMO 							= 0;
	public static final int ULTIMOP			 				= 5;
	
	//EMISION FRAGMENT TAG
	public static final int ANTES 							= 0;
	public static final int AHORA 							= 1;
	public static final int DESPUES 						= 2;
	
	public static final int BACK							= 0;
	public static final int SABIAS							= 0;
	public static final int VIDEO							= 3;
	public static final int MEGUSTA							= 4;
	public static final int NOTICIA							= 5;
	public static final int DETALLE							= 5;
	public static final int BROWSER							= 6;
	
	//DETALLE FRAGMENT TAB
	public static final int FOTOGALERIA						= 2;
	public static final int FOTOGALERIA_F					= 6;
	public static final int IMAGEN							= 8;
	public static final int IMAGEN_F						= 7;
	public static final int WEBVIEW							= 7;
	public static final int VIDEO_F							= 8; 
	public static final int APP								= 12;
 
	//EVENTOS
	public static final int AUDIO							= 10;
	public static final int QUIZ							= 9;
	public static final int DIRECTO							= 11;
	public static final String RTV_NOTICIA					= "RTV_NOTICIA";
	public static final String T_POLL						= "T_POLL";
	/**
	 * CARPETAS DE RECURSOS
	 */
	public static int recursoSmallHighlight, recursoHighlight, recursoNestedHighlight, recursoMomento, recursoAvatar, recursoCapturaHihglight, recursoListSabias,
		  recursoCapturaSmall, recursoAvatarMini, recursoFotogaleria, recursoFotogaleriaSmall, recursoDetailSabias, recursoDetailMoment;
	
	/**
	 * VARIABLES DE TIEMPO (LOS INTERVALOS DE ACTUALIZACION EN MILISEGUNDOS)
	 */
	public static Date currentHour = null; 
	/**
	 * Text form of currentHour in the FULL_GUION pattern; Timer_Hour writes it together with
	 * currentHour.
	 */
	public static String time_CurrentString;
	public static int time_Current;
	public static int time_Rango = 2*60;
	/**
	 * Period of Timer_Hour's check in milliseconds; 30*1000 is 30 seconds. It is read when the
	 * timer starts, so a change only affects a timer started afterwards.
	 */
	public static int time_Update = 30*1000;
	public static int home_Update = 30*1000;
	public static int comenta_Update = 30*1000;
	public static int captura_Update = 10*1000;
	public static int captura_UpdateTimer = 30*1000;
	public static int evento_Update = 30*1000;
	/**
	 * Period of Timer_ParrillaUpdate in milliseconds, read each time that timer starts.
	 */
	public static int parrilla_Update = 30*1000;
	/**
	 * TimeCalculator uses these as thresholds in seconds: MINUTO is 60, HORA 3600, DIA 86 400 and
	 * SEMANA 604 800.
	 */
	public static final int HORA = 60*60;	//HORA EN SEGUNDOS
	public static final int DIA = HORA*24;  //DIA EN SEGUNDOS
	public static final int MINUTO = 60;
	public static final int SEMANA = DIA*7;
	public static int data_cache = 2; 
	
	private static final int LA1 = 0;
	private static final int LA2 = 1;
	private static final int H24 = 2;
	private static final int TDP = 3;
	
	/**
	 * String channel identifiers, kept separate from the private int constants above that share
	 * the same names.
	 */
	public interface CANALES{
		public static final String LA1 = "LA1";
		public static final String LA2 = "LA2"; 
		public static final String TDP = "Teledeporte";
		public static final String H24 = "24h";
	}
	
	public interface REDSOCIAL{
		public static final String GOOGLE = "google";
		public static final String FACEBOOK = "facebook";
		public static final String RTVE = "RTVE";
		public static final String TWITTER = "twitter";
	}
	
	public static boolean bBlockTouch = false;
	
	/**
	 * Drops both references rather than emptying the collections, so mapEmisiones and directos
	 * stay null until something assigns them again.
	 */
	public static void clearData ()
	{
		directos = null;
		mapEmisiones = null;
	}
	/** Dimensiones pantalla*/
	public static int ancho, alto, anchoPager, altoPager;
	public static float hextra = 63.0f;
	public static boolean bReplacing;
	/**
	 * Created at class load and set to null by clearData.
	 */
	public static HashMap<String, String> directos = new HashMap<String, String>();
	
}
