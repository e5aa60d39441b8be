package common;

/**
 * Nonspecific utilities class...
 * 
 */
public class Common {

	/** Data types CONSTANTS **/
	public static final String WIFI = "Wi-Fi";
	public static final String ANY = "Any";
	public static boolean wifiConnected = false;
	public static boolean mobileConnected = false;
	
	// whether the display should be refreshed with the current network state
	public static boolean refreshDisplay = true;
	
	/**
	 *  Time unit and date format codes.
	 */
	public static final int API = 0;
	/**
	 * Time unit codes and date format codes share values (MINUTES and FULL are both 1), so compare
	 * a code only within its own set.
	 */
	public static final int MINUTES = 1;
	public static final int SECONDS = 0;
	public static final int FULL = 1;
	public static final int HOURS = 2;
	public static final int ONLY_TIME = 2;
	public static final int ONLY_DATE = 3;
	public static final int ONLY_HOUR = 5;
	public static final int FULL_GUION = 4;
	public static final int FULL_GUION_INVERSE = 6;
	public static final int FULL_NO_GUION = 7;

	// network preference: WIFI or ANY.
	public static String sPref = null;

	
	
}
