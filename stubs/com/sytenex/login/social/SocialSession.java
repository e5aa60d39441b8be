/*
 * Stand-in for the sign-in services of the login library (Facebook, Twitter, Google+), which are
 * not rebuilt: a session is a flag and a user name kept in the LOGIN_PREF preferences under the
 * keys the app reads. Signing in sets them, signing out clears them; a post is accepted while
 * signed in, and only logged.
 */
package com.sytenex.login.social;

import android.content.SharedPreferences;
import android.util.Log;

public abstract class SocialSession {

	private final String loggedKey;
	private final String nameKey;
	private final String userName;
	private SharedPreferences prefs;

	protected SocialSession(String loggedKey, String nameKey, String userName) {
		this.loggedKey = loggedKey;
		this.nameKey = nameKey;
		this.userName = userName;
	}

	protected void init(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	protected boolean isLoggedIn() {
		return prefs != null && prefs.getBoolean(loggedKey, false);
	}

	public void signIn() {
		if (prefs != null)
			prefs.edit().putBoolean(loggedKey, true).putString(nameKey, userName).commit();
	}

	public void signOut() {
		if (prefs != null)
			prefs.edit().remove(loggedKey).remove(nameKey).commit();
	}

	public boolean post(String text) {
		Log.i(getClass().getSimpleName(), "post " + text);
		return isLoggedIn();
	}
}
