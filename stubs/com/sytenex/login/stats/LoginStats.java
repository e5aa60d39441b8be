/* Stand-in for the login library's statistics (a statistics service, not rebuilt): it logs what it is given. */
package com.sytenex.login.stats;

import android.app.Application;
import android.util.Log;

public class LoginStats {

	private static LoginStats instance;

	public static LoginStats getInstance(Application app) {
		if (instance == null)
			instance = new LoginStats();
		return instance;
	}

	public void sendStat(int type, int network, String label, boolean ok, long value) {
		Log.i("LoginStats", type + " " + network + " " + label + " " + ok + " " + value);
	}

	public void sendStat(int type, int network, boolean ok, long value) {
		Log.i("LoginStats", type + " " + network + " " + ok + " " + value);
	}
}
