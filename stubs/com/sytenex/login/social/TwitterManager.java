/* Stand-in for the login library's Twitter sign-in (a sign-in service, not rebuilt); see SocialSession. */
package com.sytenex.login.social;

import android.app.Activity;
import android.content.SharedPreferences;

public class TwitterManager extends SocialSession {

	private static TwitterManager instance;

	private TwitterManager() {
		super("TwitterLogged", "TwitterName", "UsuarioTwitter");
	}

	public static synchronized TwitterManager newInstance() {
		if (instance == null)
			instance = new TwitterManager();
		return instance;
	}

	public void initTwitter(Activity activity, String consumerKey, String consumerSecret, SharedPreferences prefs) {
		init(prefs);
	}

	public boolean isTwitterLoggedInAlready() {
		return isLoggedIn();
	}

	public void authorize(String oauthVerifier) {
	}
}
