/* Stand-in for the login library's Google+ sign-in (a sign-in service, not rebuilt); see SocialSession. */
package com.sytenex.login.social;

import android.app.Activity;
import android.content.SharedPreferences;

public class GPManager extends SocialSession {

	private static GPManager instance;

	private GPManager() {
		super("gpLogged", "gpName", "Usuario Google");
	}

	public static synchronized GPManager newInstance() {
		if (instance == null)
			instance = new GPManager();
		return instance;
	}

	public void initInstance(Activity activity, Object delegado, SharedPreferences prefs) {
		init(prefs);
	}

	public boolean isGPLoggedInAlready() {
		return isLoggedIn();
	}

	public void refreshToken() {
	}

	public void disconnect() {
		signOut();
	}

	public void authorize(int requestCode, int resultCode) {
	}
}
