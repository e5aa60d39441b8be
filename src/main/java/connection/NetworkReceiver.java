package connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.Common;

import observers.NetworkObserver;

/**
 * Receiver that is responsible for notifying new Wi-Fi status.
 * 
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {
	
	
	/**
	 * Static, so one observer serves every receiver instance; it must be set before any broadcast,
	 * since each branch of onReceive calls it.
	 */
	static private NetworkObserver mobserver;
	static public void setObserver(NetworkObserver pObserver){
		mobserver=pObserver;
	}
    
	@Override
	// Metodo encargado de lanzar una llamada al interfaz del que quiera recibir informacion del estado de la conexion a internet.
	public void onReceive(final Context context, Intent intent) {	        
		    
		ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when no network is active; both connected branches check for null before use.
	    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
	    // Checks the user prefs and the network connection. Based on the result, decides whether
	    // to refresh the display or keep the current display.
	    // If the userpref is Wi-Fi only, checks to see if the device has a Wi-Fi connection.
	    if (Common.WIFI.equals(Common.sPref) && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        // If device has its Wi-Fi connection, sets refreshDisplay
	        // to true. This causes the display to be refreshed when the user
	        // returns to the app.
	        Common.refreshDisplay = true;
	        this.mobserver.stateConection(true);

	    // If the setting is ANY network and there is a network connection
	    // (which by process of elimination would be mobile), sets refreshDisplay to true.
	    } else if (Common.ANY.equals(Common.sPref) && networkInfo != null) {
	    	// Under ANY, any active network counts, whatever its type.
	    	Common.refreshDisplay = true;
	    	this.mobserver.stateConection(true);

	    // Otherwise, the app can't download content--either because there is no network
	    // connection (mobile or Wi-Fi), or because the pref setting is WIFI, and there
	    // is no Wi-Fi connection.
	    // Sets refreshDisplay to false.
	    } else {
	        // Also reached when sPref is null or holds neither WIFI nor ANY, so an unset
	        // preference reports disconnected.
	        Common.refreshDisplay = false;
	    	this.mobserver.stateConection(false);
	    }
	}
}
