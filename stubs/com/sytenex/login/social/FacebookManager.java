/* Stand-in for the login library's Facebook sign-in (a sign-in service, not rebuilt); see SocialSession. */
package com.sytenex.login.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

public class FacebookManager extends SocialSession {

	private static FacebookManager instance;

	private FacebookManager() {
		super("FbLogged", "FbName", "Usuario Facebook");
	}

	public static synchronized FacebookManager newInstance() {
		if (instance == null)
			instance = new FacebookManager();
		return instance;
	}

	public void initFb(Activity activity, SharedPreferences prefs) {
		init(prefs);
	}

	public boolean isFbLoggedInAlready() {
		return isLoggedIn();
	}

	public void authorize(int requestCode, int resultCode, Intent data) {
	}
}
