/*
 * Drives the app in Robolectric tests the way a user would: it starts the server the app talks to,
 * builds activities through lifecycle controllers that leave closes newest first, and advances the
 * main looper in step with real time so that background threads can finish. The open helpers
 * recreate the state earlier screens would have set up before building their activity, and texts
 * and screenshot read back what is shown.
 */
package com.sytenex.mastve;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Runs the app as a user meets it: the stand-in backend, the main looper and the app's background work. */
public class AppDriver {

	/**
	 * A check that runUntil polls after each looper step.
	 */
	public interface Condition {
		boolean holds();
	}

	/** Starts the stand-in backend; -Dstart.log=true also prints the app's log. */
	public static void startServer() throws Exception {
		// Boolean.getBoolean reads a system property, so the log is on only when start.log is set
		// to true.
		if (Boolean.getBoolean("start.log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		StandInServer.start();
	}

	/** The activities opened since the last leave(), in the order they were built. */
	private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

	/** Builds an activity as the system would start it, to be left by leave(). */
	public static <T extends Activity> ActivityController<T> build(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent);
		opened.add(controller);
		return controller;
	}

	/** Leaves every activity opened, newest first, as the system does when the user leaves: pause, stop, destroy. */
	public static void leave() throws InterruptedException {
		// Closes newest first, so an activity is torn down before the one that opened it; the
		// short run afterwards lets work posted during teardown finish.
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).close();
		opened.clear();
		runUntil(null, 100);
	}

	/** Runs the main looper, in step with real time, until the condition (if any) holds or the time is up. */
	public static boolean runUntil(Condition c, long timeoutMs) throws InterruptedException {
		// Each round advances the looper's clock by 50 ms, then sleeps 50 ms of real time so
		// worker threads can post results; after the deadline, one last idle and check run. A null
		// condition runs for the full time and returns false, so a 100 ms call gives about two
		// rounds.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (c != null && c.holds())
				return true;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return c != null && c.holds();
	}

	/**
	 * Waits until the app hands the video view an address, then has the media report itself
	 * prepared, as a device's player does once it has loaded; returns the address.
	 */
	public static String prepared(final android.widget.VideoView v) throws Exception {
		runUntil(new Condition() {
			public boolean holds() {
				return shadowOf(v).getVideoURIString() != null || shadowOf(v).getVideoPath() != null;
			}
		}, 5000);
		// Prefers the URI over the path; if neither was set within 5 s, the listener is not called
		// and null is returned.
		String address = shadowOf(v).getVideoURIString() != null ? shadowOf(v).getVideoURIString() : shadowOf(v).getVideoPath();
		if (address != null)
			shadowOf(v).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		return address;
	}

	/** Fills the account form of the login shown in the activity and sends it, as a user would. */
	public static void logIn(Activity a, String user, String pass) throws InterruptedException {
		View form = a.findViewById(R.id.content_login);
		// When the btnRTVELogin button is present, it is clicked first, and the looper gets 300 ms
		// before the fields are filled.
		if (form.findViewById(R.id.btnRTVELogin) != null) {
			form.findViewById(R.id.btnRTVELogin).performClick();
			runUntil(null, 300);
		}
		((android.widget.EditText) form.findViewById(R.id.editUser)).setText(user);
		((android.widget.EditText) form.findViewById(R.id.editPass)).setText(pass);
		form.findViewById(R.id.loginRTVEButton).performClick();
		runUntil(null, 400);
	}

	/** The lifecycle of the Home that openHome opened last, to take it to the back and bring it to the front. */
	public static ActivityController<com.sytenex.mastve.activities.HomeActivity> homeController;

	/** Opens Home as the splash does, once the schedule shows; firstRun shows the tutorial. */
	public static com.sytenex.mastve.activities.HomeActivity openHome(boolean firstRun) throws Exception {
		startServer();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Written with commit before Home is built, so the setting is already in place when Home
		// starts.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRSTTIME", firstRun).commit();
		// Resets static state an earlier test may have left: the touch block, and Timer_HomeUpdate
		// through finTimer.
		com.sytenex.mastve.utils.Common.bBlockTouch = false;
		com.sytenex.mastve.timers.Timer_HomeUpdate.finTimer(null);
		// The splash has loaded the schedule before Home opens.
		com.sytenex.mastve.parsers.JsonParseEmision.obtenerEmisionesJSON(
				connection.ConnectionManager.getExecuteHttp(com.sytenex.mastve.utils.URLs.URL_EMISIONES));
		// setup runs create, start, post-create, resume and visible, as the system does when it
		// opens a screen.
		homeController = build(com.sytenex.mastve.activities.HomeActivity.class,
				new Intent(app, com.sytenex.mastve.activities.HomeActivity.class).putExtra("VITAMIO", "novitamio")).setup();
		final com.sytenex.mastve.activities.HomeActivity home = homeController.get();
		// Waits up to 15 s until the pager's page at index 1 has a view with visible text; Home is
		// returned even if the wait runs out.
		runUntil(new Condition() {
			public boolean holds() {
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
				View now = ((com.sytenex.mastve.adapters.AdapterFragmentPager) pager.getAdapter()).getItem(1).getView();
				return now != null && texts(now).length() > 0;
			}
		}, 15000);
		return home;
	}

	/**
	 * Opens a programme's screen as Home does when its slot is tapped, after the splash's and Home's work:
	 * the schedule loaded, the clock synced and the signing set up.
	 */
	public static com.sytenex.mastve.activities.CapturaActivity openCaptura(String id) throws Exception {
		startServer();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The check means the provider is added only once per process, however many tests call
		// this.
		if (java.security.Security.getProvider("BC") == null)
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		// The signing variables come from the app's prefix and keys string arrays.
		ztnr.ZtnrFilterTester.setVariables(app.getResources().getStringArray(R.array.prefix), app.getResources().getStringArray(R.array.keys));
		com.sytenex.mastve.parsers.JsonParseEmision.obtenerEmisionesJSON(
				connection.ConnectionManager.getExecuteHttp(com.sytenex.mastve.utils.URLs.URL_EMISIONES));
		com.sytenex.mastve.structs.Struct_Emision emision = null;
		// Searches past, current and upcoming broadcasts; the last match wins, and with no match
		// emision stays null and is put into the intent as null.
		for (java.util.List<com.sytenex.mastve.structs.Struct_Emision> l : java.util.Arrays.asList(
				com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesAntes(), com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesAhora(),
				com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesDespues()))
			for (com.sytenex.mastve.structs.Struct_Emision e : l)
				if (e.getId_Emision().equals(id))
					emision = e;
		// The server clock as Timer_Hour keeps it: the broadcaster's local time.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", java.util.Locale.US);
		// The string is then parsed back with Dates code 4, the same dd-MM-yyyy HH:mm:ss pattern,
		// in the JVM's default time zone.
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+01:00"));
		com.sytenex.mastve.utils.Common.time_CurrentString = f.format(new java.util.Date());
		com.sytenex.mastve.utils.Common.currentHour = utils.Dates.StringToDate(com.sytenex.mastve.utils.Common.time_CurrentString, 4);
		com.sytenex.mastve.utils.Common.bBlockTouch = false;
		// Home, which the user passes through, holds the app's image loader and caches.
		build(com.sytenex.mastve.activities.HomeActivity.class, new Intent().putExtra("VITAMIO", "novitamio")).create();
		runUntil(new Condition() {
			public boolean holds() {
				return !com.sytenex.mastve.utils.Common.directos.isEmpty();
			}
		}, 5000);
		Intent intent = new Intent(app, com.sytenex.mastve.activities.CapturaActivity.class).putExtra("emision", emision);
		return build(com.sytenex.mastve.activities.CapturaActivity.class, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
		// the next one; a missing intent or a different target returns null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			return null;
		ActivityController<T> c = build(expected, next);
		return c.setup().get();
	}

	/** Saves what the activity shows as target/screens/NAME.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Uses at least 1 pixel each way, since createBitmap rejects zero sizes, which a view that
		// was never laid out has.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; an existing file with the same name is
		// overwritten.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The texts of the visible text views, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree; texts are gathered depth first,
		// parents before children, and empty ones are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
