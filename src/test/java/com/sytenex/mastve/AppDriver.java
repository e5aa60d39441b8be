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

	public interface Condition {
		boolean holds();
	}

	/** Starts the stand-in backend; -Dstart.log=true also prints the app's log. */
	public static void startServer() throws Exception {
		if (Boolean.getBoolean("start.log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		StandInServer.start();
	}

	/** Runs the main looper, in step with real time, until the condition (if any) holds or the time is up. */
	public static boolean runUntil(Condition c, long timeoutMs) throws InterruptedException {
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
		String address = shadowOf(v).getVideoURIString() != null ? shadowOf(v).getVideoURIString() : shadowOf(v).getVideoPath();
		if (address != null)
			shadowOf(v).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		return address;
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			return null;
		ActivityController<T> c = Robolectric.buildActivity(expected, next);
		return c.setup().get();
	}

	/** Saves what the activity shows as target/screens/NAME.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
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
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
