/*
 * Stand-in for Pushwoosh's PushManager (a push service, not rebuilt): it keeps the ids it is
 * given and registers nothing; pushes reach the app only as broadcasts sent on this device.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private final String appId;
	private final String senderId;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
	}

	public void onStartup(Context context) {
		Log.i("PushManager", "startup " + appId + " " + senderId);
	}
}
