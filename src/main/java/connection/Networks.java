package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Networks {	
	
	/**
	 * Metodo encargado DE COMPROBAR SI HAY CONEXION
	 */	    
	public static boolean isOnline(Context contexto) {
		ConnectivityManager connMgr = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // A network that is active but not yet connected still counts as offline.
	    if (networkInfo != null && networkInfo.isConnected()) {
	    	return true;
	    } else {
	    	return false;	        
	    }
	}

	/**
	 * Metodo encargado DE COMPROBAR SI HAY CONEXION Y DEVOLVER EL TIPO DE CONEXION 
	 */
	public static String checkTypeConnectionStatus(Context contexto) {
		
		// Stays null when none of the three checked types is available, so callers must handle
		// null.
		String result_state_connection = null;
		ConnectivityManager connMgr = (ConnectivityManager)contexto.getSystemService(Context.CONNECTIVITY_SERVICE);	    
	    NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // Order sets priority: Wi-Fi, then mobile, then Ethernet; only a connected type counts.
	    if (networkInfo != null && networkInfo.isConnected()) {	      
	    	result_state_connection = "WIFI";
	    } else {	    
	      networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	      
	      if (networkInfo != null && networkInfo.isConnected()) {	        
	    	  result_state_connection = "3G";
	      } else {
	         networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	        
	         if (networkInfo != null && networkInfo.isConnected()) {
	            result_state_connection = "ETHERNET";
	         }
	      }
	      
	    }
	    
		return result_state_connection;
	}

	
			
	public static void configurarRedesSociales() {			
						
		
	}	

	
	
}
