/*
 * Drives the app along one scripted path for each screen configuration: run() starts the server,
 * builds the splash, waits for it to finish and follows it into Home, then clicks through the
 * tutorial, the login and the programme on now. After each step it gives the app a fixed time
 * through runUntil, prints the window's texts and saves a screenshot named by device and step
 * number, so the files sort in the order they were taken.
 */
package com.sytenex.mastve;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.SplashActivity;

/**
 * The start command (see the README): runs the app under Robolectric with the stand-in backend,
 * from the launcher activity to Home, saving a screenshot of each screen under target/screens and
 * printing the texts on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * JUnit runs this after each test even when run() throws, so AppDriver.leave follows every
	 * startServer call.
	 */
	@After
	public void leave() throws InterruptedException {
		AppDriver.leave();
	}

	/**
	 * 360 by 640 dp at xhdpi, twice the base density, gives a 720 by 1280 pixel phone screen.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void phone() throws Exception {
		run("phone");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception {
		run("tablet");
	}

	private void run(String device) throws Exception {
		AppDriver.startServer();
		final SplashActivity splash = AppDriver.build(SplashActivity.class, null).setup().get();
		System.out.println("== " + device + ": SplashActivity\n" + AppDriver.texts(splash.getWindow().getDecorView()));
		AppDriver.screenshot(splash, device + "-1-splash");
		AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 20000);
		HomeActivity home = AppDriver.follow(splash, HomeActivity.class);
		// A null condition makes runUntil a plain pause here, giving Home time to show the
		// first-run tutorial.
		AppDriver.runUntil(null, 2000);
		AppDriver.screenshot(home, device + "-2-tutorial");
		// First run: the tutorial shows; its button goes to the app and then the login opens.
		home.findViewById(R.id.firstTime).performClick();
		AppDriver.runUntil(null, 2000);
		System.out.println("== " + device + ": login\n" + AppDriver.texts(home.getWindow().getDecorView()));
		AppDriver.screenshot(home, device + "-3-login");
		// findViewById gives null when the login has no btnCerrar, and the click is then skipped
		// so the run still goes on to Home.
		View close = home.findViewById(R.id.btnCerrar);
		if (close != null)
			close.performClick();
		AppDriver.runUntil(null, 2000);
		System.out.println("== " + device + ": HomeActivity\n" + AppDriver.texts(home.getWindow().getDecorView()));
		AppDriver.screenshot(home, device + "-4-home");

		// The programme on now opens its screen.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
		// Page 1 of the pager's adapter holds the list that is clicked, and HomeTest.highlight
		// chooses the view inside it.
		View now = ((com.sytenex.mastve.adapters.AdapterFragmentPager) pager.getAdapter()).getItem(1).getView();
		HomeTest.highlight(now).performClick();
		AppDriver.runUntil(null, 500);
		com.sytenex.mastve.activities.CapturaActivity programme = AppDriver.follow(home, com.sytenex.mastve.activities.CapturaActivity.class);
		AppDriver.runUntil(null, 3000);
		System.out.println("== " + device + ": CapturaActivity\n" + AppDriver.texts(programme.getWindow().getDecorView()));
		AppDriver.screenshot(programme, device + "-5-programme");
	}
}
