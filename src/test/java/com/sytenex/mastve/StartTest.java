/*
 * Checks the three ways the splash can end: online with the server running, offline with a
 * schedule already in the file cache, and offline with nothing to show. Each test sets up the
 * server, the cache and the connectivity shadow before SplashActivity is built, then uses runUntil
 * to let the app run until a condition holds or a time passes. Results are read from static state
 * left after the splash (Common.currentHour, JsonParseEmision's on-now list), from the activity
 * followed after it and from the latest dialog.
 */
package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.Config;

import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.SplashActivity;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.utils.URLs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@After
	public void leave() throws InterruptedException {
		AppDriver.leave();
	}

	@Test
	public void splashLoadsScheduleAndClockThenOpensHome() throws Exception {
		AppDriver.startServer();
		final SplashActivity splash = AppDriver.build(SplashActivity.class, null).setup().get();
		// runUntil's result is asserted, so a splash still open after the 20000 limit fails with
		// the message Home opens.
		assertTrue("Home opens", AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 20000));
		// Both values are static, so they can still be checked after the splash has finished.
		assertNotNull(com.sytenex.mastve.utils.Common.currentHour);
		assertTrue(JsonParseEmision.getEmisionesAhora().size() > 0);
		HomeActivity home = AppDriver.follow(splash, HomeActivity.class);
		assertNotNull(home);
	}

	@Test
	public void offlineStartShowsTheCachedScheduleAndTheAlert() throws Exception {
		AppDriver.startServer();
		// A previous run left the schedule in the cache.
		new imageloader.FileCacheJson(RuntimeEnvironment.getApplication()).setStringToFile(
				connection.ConnectionManager.getExecuteHttp(URLs.URL_EMISIONES), URLs.URL_EMISIONES);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An available Wi-Fi network in the DISCONNECTED state, while the server keeps running, so
		// only the connectivity report says offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		final SplashActivity splash = AppDriver.build(SplashActivity.class, null).setup().get();
		assertTrue("Home opens", AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 20000));
		HomeActivity home = AppDriver.follow(splash, HomeActivity.class);
		AppDriver.runUntil(null, 1000);
		assertTrue(JsonParseEmision.getEmisionesAhora().size() > 0);
		// The 1000 pause above gives Home's no_net alert time to become the latest dialog.
		assertEquals(home.getString(R.string.no_net),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void offlineFirstStartTellsThereIsNoDataAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all, with no server started and nothing cached, so there is no
		// schedule to load.
		shadowOf(cm).setActiveNetworkInfo(null);
		final SplashActivity splash = AppDriver.build(SplashActivity.class, null).setup().get();
		// The system's connectivity broadcast, which a receiver registered for it gets at once.
		splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 1000);
		assertFalse("the alert shows before the splash closes", splash.isFinishing());
		// This message is a literal, not a resource, so a change to the app's wording breaks the
		// assertion.
		assertEquals("No tiene conexión ni datos anteriores",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 3000));
		// Past the splash's 10 s timeout, no Home opens on an empty schedule.
		AppDriver.runUntil(null, 9000);
		// getNextStartedActivity gives null when the splash started no activity, so Home was never
		// opened.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
