/* Stand-in for the Facebook SDK's Facebook class (a sign-in service, not rebuilt): the app holds one. */
package com.facebook.android;

public class Facebook {

	/**
	 * This stub drops the app id, which the SDK's Facebook keeps for its requests.
	 */
	public Facebook(String appId) {
	}
}
