/* Stand-in for the analytics library (a statistics service, not rebuilt): it logs what it is given. */
package com.sytenex.stats;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class StatsManage {

	private static final String TAG = "StatsManage";

	public static void inicApplication(Application app, String id, String name, boolean[] options) {
		Log.i(TAG, "app " + id + " " + name);
	}

	public static void resumeActivity(Activity activity) {
		Log.i(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void pauseActivity() {
		Log.i(TAG, "pause");
	}

	public static void sendView(String view) {
		Log.i(TAG, "view " + view);
	}

	public static void sendEvent(String action, String label, long value) {
		Log.i(TAG, "event " + action + " " + label + " " + value);
	}

	public static void appClose() {
		Log.i(TAG, "close");
	}
}
