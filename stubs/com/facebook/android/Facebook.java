/* Stand-in for the Facebook SDK's Facebook class (a sign-in service, not rebuilt): keeps the app id. */
package com.facebook.android;

public class Facebook {

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
