package com.sytenex.mastve;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.SplashActivity;
import com.sytenex.mastve.parsers.JsonParseEmision;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void splashLoadsScheduleAndClockThenOpensHome() throws Exception {
		AppDriver.startServer();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue("Home opens", AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 20000));
		assertNotNull(com.sytenex.mastve.utils.Common.currentHour);
		assertTrue(JsonParseEmision.getEmisionesAhora().size() > 0);
		HomeActivity home = AppDriver.follow(splash, HomeActivity.class);
		assertNotNull(home);
	}
}
