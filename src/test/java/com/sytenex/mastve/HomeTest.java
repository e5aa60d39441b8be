/*
 * Drives the Home screen through Robolectric against StandInServer, as a user would meet it. Each
 * test opens Home through AppDriver and then reads the carousel pages, the side menu, the
 * tutorial, push dialogs, Back handling and the reaction to connectivity from views and shadows.
 * setUp must run before openHome because it starts the backend and resets static state in Common
 * and the login preferences, which otherwise carry over between tests in one JVM. The helpers
 * reach the carousel fragments through the pager adapter and search their views for the
 * CustomHighlight. They also derive the expected progress-bar share from the server clock and the
 * parser's list of current programmes.
 */
package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.adapters.AdapterFragmentPager;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.Common;

import server.StandInServer;

/** Home's jobs (J2–J8) as a user meets them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

	/**
	 * Teardown goes through AppDriver.leave after every test, passing or failing, so that the next
	 * setUp starts from a closed app.
	 */
	@After
	public void leave() throws InterruptedException {
		AppDriver.leave();
	}

	/**
	 * Set only by openHome; every helper that reads pages or intents needs a test to have called
	 * openHome first, or it throws a NullPointerException.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// The backend must be up before Home opens, since the schedule that openHome waits for
		// comes from it.
		AppDriver.startServer();
		// Common's fields are static and outlive a test; an earlier offline test leaves touch
		// blocked, which would swallow the clicks here.
		Common.bBlockTouch = false;
		// The refresh interval is in milliseconds (30 × 1000 = 30 s), reset so that only the tests
		// that lower it to 1000 ms see fast refreshes.
		Common.home_Update = 30 * 1000;
		// Clearing the login preferences starts each test signed out, which the empty user label
		// and the login-on-tap steps rely on.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void openHome(boolean firstRun) throws Exception {
		home = AppDriver.openHome(firstRun);
		// A non-empty title on the middle page shows the schedule has arrived, so later assertions
		// do not fail on a carousel that is still empty.
		assertTrue("schedule shown", title(page(1)).length() > 0);
	}

	/**
	 * Pages 0, 1 and 2 are the before, now and after programmes, as the carousel test asserts.
	 */
	private View page(int i) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The view comes from the adapter's fragment; it is null until that fragment has been
		// created.
		return ((AdapterFragmentPager) pager.getAdapter()).getItem(i).getView();
	}

	/** The highlight of a carousel page (slots take the index of their programme as id once filled). */
	static View highlight(View page) {
		// Depth-first search that returns the first CustomHighlight met, which can be the page
		// itself.
		if (page instanceof com.sytenex.mastve.custom.CustomHighlight)
			return page;
		if (page instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
				View h = highlight(((ViewGroup) page).getChildAt(i));
				if (h != null)
					return h;
			}
		// Null when the subtree holds no highlight; title() and the bar check would then throw.
		return null;
	}

	private static String title(View page) {
		return ((TextView) highlight(page).findViewById(R.id.title)).getText().toString();
	}

	/** The progress bar over its slot's width is the share of the programme passed by the server clock. */
	static void assertBarShowsTheElapsedShare(View slot) {
		View bar = slot.findViewById(R.id.seekBar1);
		// time_CurrentString must be "date time"; the part after the first space is parsed as
		// H:M:S.
		float now = seconds(Common.time_CurrentString.split(" ")[1]);
		// The slot's id indexes the current-programmes list, so only a filled slot can be checked.
		Struct_Emision e = com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesAhora().get(slot.getId());
		float start = seconds(e.getHora_Inicio());
		float end = seconds(e.getHora_Final());
		// A programme that crosses midnight, e.g. 23:30:00 → 84600 and 00:30:00 → 1800, gets an
		// end of 88200, a one-hour span of 3600.
		end += end <= start ? 86400 : 0;
		// A clock past midnight, e.g. 00:15:00 → 900, which is below a start of 84600, becomes
		// 87300; the share is (87300 − 84600) / 3600 = 0.75.
		now += now < start ? 86400 : 0;
		// The drawn width is the bar's width times its scaleX, taken over the slot's width; the
		// 0.02 tolerance absorbs the clock moving between drawing and checking.
		assertEquals((now - start) / (end - start), bar.getWidth() * bar.getScaleX() / slot.getWidth(), 0.02);
	}

	private static float seconds(String time) {
		String[] p = time.split(":");
		// Whole seconds since midnight; "10:05:30" gives 36000 + 300 + 30 = 36330.
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	private Intent nextStarted() {
		// Each call consumes one started intent from the shadow and returns null when none is
		// left, so an assertNull proves the tap started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	private static String emisionId(Intent i) {
		return ((Struct_Emision) i.getParcelableExtra("emision")).getId_Emision();
	}

	private void click(View root, int id) throws InterruptedException {
		// After the click, AppDriver.runUntil with no condition lets the app run for 300 ms, so
		// the click's effects land before the caller asserts.
		root.findViewById(id).performClick();
		AppDriver.runUntil(null, 300);
	}

	@Test
	public void carouselShowsBeforeNowAfterAndOpensTheProgramme() throws Exception {
		// A one-second refresh lets the changed title appear well inside the 8 s wait below.
		Common.home_Update = 1000;
		openHome(false);
		// The middle page's title carries the channel, the hour on the hour and the genre,
		// separated by bars.
		assertTrue(title(page(1)).matches("LA1 \\| \\d\\d:00h \\| Concurso"));
		assertTrue(title(page(0)).contains("Telediario"));
		assertTrue(title(page(2)).contains("Cine"));
		// Four programmes on now: the now page shows the highlight and three small slots.
		ViewGroup nested = (ViewGroup) ((ViewGroup) page(1).findViewById(R.id.scroll)).getChildAt(1);
		assertEquals(3, nested.getChildCount());
		assertTrue(((TextView) nested.getChildAt(2).findViewById(R.id.title)).getText().toString().startsWith("24h"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The before and after buttons move the pager one page each way from the middle page.
		click(home.getWindow().getDecorView(), R.id.before);
		assertEquals(0, pager.getCurrentItem());
		click(home.getWindow().getDecorView(), R.id.after);
		assertEquals(2, pager.getCurrentItem());

		// The schedule refreshes by itself: a changed programme shows without any tap.
		StandInServer.start().programa("1003").put("titulo", "Saber y ganar: final");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return ((TextView) highlight(page(1)).findViewById(R.id.desc_comment_item)).getText()
						.toString().equals("Saber y ganar: final");
			}
		}, 8000));
		// Puts the title back so that later steps and tests read the original programme.
		StandInServer.start().programa("1003").put("titulo", "Saber y ganar");
		// The bars of the programmes on now show the share that has passed.
		assertBarShowsTheElapsedShare(highlight(page(1)));
		assertBarShowsTheElapsedShare(((ViewGroup) ((ViewGroup) page(1).findViewById(R.id.scroll)).getChildAt(1)).getChildAt(2));

		// A tap on the highlight opens the capture screen with the current programme as its
		// "emision" extra.
		highlight(page(1)).performClick();
		AppDriver.runUntil(null, 300);
		Intent started = nextStarted();
		assertEquals(CapturaActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1003", emisionId(started));
	}

	@Test
	public void channelButtonsOpenTheProgrammeOrTellTheNextOne() throws Exception {
		// Each channel button has three outcomes: a programme on now opens, only a next programme
		// gives a toast naming it, and neither gives no_existe.
		openHome(false);
		View menu = home.getSlidingMenu();
		click(home.getWindow().getDecorView(), R.id.opciones);
		assertTrue("menu open", home.getSlidingMenu().isMenuShowing());

		click(menu, R.id.la1);
		assertEquals("1003", emisionId(nextStarted()));
		click(menu, R.id.h24);
		assertNull(nextStarted());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Próximo programa: Informe semanal"));
		click(menu, R.id.tdp);
		assertEquals(home.getString(R.string.no_existe), ShadowToast.getTextOfLatestToast());
		// Nothing on now or next: a tap tells so.
		com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesAhora().clear();
		com.sytenex.mastve.parsers.JsonParseEmision.getEmisionesDespues().clear();
		ShadowToast.reset();
		click(menu, R.id.la1);
		assertEquals(home.getString(R.string.no_existe), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsTheScheduleAndChannelsInTheHeader() throws Exception {
		openHome(false);
		// On a tablet the title is the bare programme name, and channel, hour and genre move to
		// the separate data line, which may end with a newline.
		assertEquals("Saber y ganar", title(page(1)));
		assertTrue(((TextView) highlight(page(1)).findViewById(R.id.data)).getText().toString().matches("LA1 \\| \\d\\d:00h \\| Concurso\n?"));
		assertEquals(View.VISIBLE, highlight(page(1)).findViewById(R.id.data).getVisibility());
		assertBarShowsTheElapsedShare(highlight(page(1)));
		// The channel buttons live in the header here rather than in a side menu; la2 opens
		// programme 1004.
		click(home.findViewById(R.id.header), R.id.la2);
		assertEquals("1004", emisionId(nextStarted()));
		highlight(page(1)).performClick();
		AppDriver.runUntil(null, 300);
		assertEquals("1003", emisionId(nextStarted()));
	}

	@Test
	public void sideMenuShowsTheLoginStateAndTheTutorial() throws Exception {
		openHome(false);
		View menu = home.getSlidingMenu();
		click(home.getWindow().getDecorView(), R.id.opciones);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// Signed out, the user label is empty, and the logout button opens the login instead of
		// logging out.
		assertEquals("", ((TextView) menu.findViewById(R.id.user)).getText().toString());

		// Log in from the menu's button with a known account.
		click(menu, R.id.logout);
		AppDriver.logIn(home, "ana@example.com", "secreto");
		// The login_rtve toast marks a finished login; Back then closes the login panel.
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return home.getString(R.string.login_rtve).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		home.onBackPressed();
		AppDriver.runUntil(null, 500);
		// Back may also have closed the menu, so it is reopened only when needed before the name
		// is read.
		if (!home.getSlidingMenu().isMenuShowing())
			click(home.getWindow().getDecorView(), R.id.opciones);
		assertEquals("Ana", ((TextView) menu.findViewById(R.id.user)).getText().toString());

		// toggle(false) closes the menu without animation, so the assertion right after it holds.
		home.getSlidingMenu().toggle(false);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		click(menu, R.id.tutorialBton);
		WebView tutorial = (WebView) home.findViewById(R.id.tutorial);
		// The tutorial button loads the tutorial page into the Home WebView.
		assertEquals("http://tutorials.example/contenidos/tutoriales/android.htm", shadowOf(tutorial).getLastLoadedUrl());
	}

	@Test
	public void tutorialShowsOnFirstRunAndClosesToTheLogin() throws Exception {
		// With firstRun true, Home shows the tutorial instead of its content.
		openHome(true);
		AppDriver.runUntil(null, 500);
		WebView tutorial = (WebView) home.findViewById(R.id.tutorial);
		String url = shadowOf(tutorial).getLastLoadedUrl();
		assertEquals("http://tutorials.example/contenidos/tutoriales/android.htm", url);
		// The shadow WebView loads nothing, so the page-finished callback is fired by hand to
		// reach the state a real load ends in.
		shadowOf(tutorial).getWebViewClient().onPageFinished(tutorial, url);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.content_home).getVisibility());

		// Closing the tutorial shows the content, stores FIRSTTIME as false so it is not shown
		// again, and opens the login.
		click(home.getWindow().getDecorView(), R.id.firstTime);
		AppDriver.runUntil(null, 1500);
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_home).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("FIRSTTIME", true));
		assertNotNull("the login opens after the tutorial", home.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin));
	}

	@Test
	public void pushMessageOpensTheProgrammeDialog() throws Exception {
		openHome(false);
		// The action is the package name plus a suffix; the JSON's "title" becomes the message,
		// and "u.idemision" names the programme to open.
		Intent push = new Intent(home.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", "{\"title\":\"Empieza el concurso\",\"u\":{\"idemision\":\"1003\"}}");
		home.sendBroadcast(push);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 5000));
		// Exactly one dialog for one message; the positive button opens programme 1003.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Empieza el concurso", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil(null, 300);
		assertEquals("1003", emisionId(nextStarted()));

		// Without "u" the message only shows.
		home.sendBroadcast(new Intent(push).putExtra("pw_data_json_string", "{\"title\":\"Aviso\"}"));
		AppDriver.runUntil(null, 500);
		assertEquals("Aviso", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(nextStarted());

		// A message that is not JSON is ignored.
		home.sendBroadcast(new Intent(push).putExtra("pw_data_json_string", "Aviso sin formato"));
		AppDriver.runUntil(null, 300);
		// Still two dialogs: the text that is not JSON added none.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backClosesLoginThenMenuThenAsksToLeave() throws Exception {
		// Back unwinds in a fixed order: the login panel, then the menu, then an exit dialog.
		openHome(false);
		click(home.getWindow().getDecorView(), R.id.opciones);
		click(home.getSlidingMenu(), R.id.logout);
		assertTrue(home.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin).isShown());
		home.onBackPressed();
		AppDriver.runUntil(null, 500);
		assertFalse("login closed", home.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin).isShown());

		// Back on the login may leave the menu closed; it is reopened so the second Back has a
		// menu to close.
		if (!home.getSlidingMenu().isMenuShowing())
			click(home.getWindow().getDecorView(), R.id.opciones);
		home.onBackPressed();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		home.onBackPressed();
		AppDriver.runUntil(null, 300);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
		// Confirming the exit finishes Home and starts an intent with the home category.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil(null, 300);
		assertTrue(home.isFinishing());
		AppDriver.runUntil(null, 300);
		assertEquals(Intent.CATEGORY_HOME, nextStarted().getCategories().iterator().next());
	}

	@Test
	public void offlineBlocksTouchHidesTheDrawerAndOnlineRestores() throws Exception {
		openHome(false);
		// A programme opened from Home, then Back to Home.
		highlight(page(1)).performClick();
		AppDriver.runUntil(null, 300);
		AppDriver.homeController.pause();
		AppDriver.follow(home, CapturaActivity.class).finish();
		AppDriver.homeController.resume();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored after the offline step.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Connectivity changes reach Home only through this broadcast; setting the shadow alone
		// changes nothing on screen.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.runUntil(null, 300);
		// Offline: touches are blocked, the bottom drawer is hidden, and a channel tap gives the
		// no_net toast instead of opening anything.
		assertTrue(Common.bBlockTouch);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.slide_bottom).getVisibility());
		click(home.getWindow().getDecorView(), R.id.opciones);
		click(home.getSlidingMenu(), R.id.la1);
		assertEquals(home.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());

		// Restoring the saved info and broadcasting again lifts the block and shows the drawer.
		shadowOf(cm).setActiveNetworkInfo(online);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.runUntil(null, 300);
		assertFalse(Common.bBlockTouch);
		assertEquals(View.VISIBLE, home.findViewById(R.id.slide_bottom).getVisibility());
	}
}
