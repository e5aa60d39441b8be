/*
 * Robolectric tests that drive the programme screen through AppDriver helpers. Each test opens a
 * programme by id, taps views, and then polls with runUntil until a condition holds or a timeout
 * passes. The field a is shared by every helper, so a test must open the screen before calling
 * them. Tests that change static Common intervals, the VITAMIO preference or the standin.data
 * system property put them back afterwards, because later tests in the same run read the same
 * statics.
 */
package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.activities.VideoDirectoVitamioActivity;
import com.sytenex.mastve.utils.Common;

import connection.ConnectionManager;

/** A programme's screen (J16–J18, J26–J29): tabs, live, like, captures, conversation, composer, login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapturaTest {

	/**
	 * The screen under test, read by every helper below; tests that open a second programme
	 * reassign it, and later lookups then go to the new screen.
	 */
	private CapturaActivity a;

	@Before
	public void setUp() {
		// Clearing both preference stores before each test makes every test start signed out, so
		// the first tap on like opens the login form instead of liking; commit() writes at once,
		// before the screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE).edit().clear().commit();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	@After
	public void leave() throws InterruptedException {
		// Runs after every test, failed ones included, so each test opens its screen from scratch.
		AppDriver.leave();
	}

	private View fragmentView(String tag) {
		// Fragments are looked up by tag ("Comentar", "Capturar", "SabiasList"); an unknown tag
		// gives null here and the call throws NullPointerException.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private void click(View root, int id) throws InterruptedException {
		root.findViewById(id).performClick();
		// A null condition makes runUntil a pause that lets the app run for up to 400 ms, so work
		// the click posted can settle before the next assertion.
		AppDriver.runUntil(null, 400);
	}

	private View window() {
		// Taps go through the decor view so header buttons and fragment views alike can be found
		// by id.
		return a.getWindow().getDecorView();
	}

	private boolean shows(final View v, final String text) throws InterruptedException {
		// Returns false on timeout instead of failing, so the caller decides whether to assert.
		return AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(v).contains(text);
			}
		}, 5000);
	}

	/** Opens the programme on now at its conversation, once the comments show. */
	private View openConversation() throws Exception {
		// Waiting for a known comment row before returning means callers compare rows against
		// loaded data rather than racing the first load; no row within 5 s fails the test.
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.pestannna2);
		final View talk = fragmentView("Comentar");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return rows(talk).contains("Esta pregunta era muy difícil");
			}
		}, 5000));
		return talk;
	}

	/** The texts of every row of the first list under the view, shown or not. */
	private static String rows(View v) {
		android.widget.ListView l = listIn(v);
		StringBuilder sb = new StringBuilder();
		// Rows are built through the adapter for every position, not read from visible children,
		// so rows scrolled off screen count too; no list at all yields an empty string.
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			sb.append(AppDriver.texts(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	private static android.widget.ListView listIn(View v) {
		// Depth-first search in child order: the first ListView found wins, and null comes back
		// when there is none.
		if (v instanceof android.widget.ListView)
			return (android.widget.ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private void login(String user, String pass) throws InterruptedException {
		AppDriver.logIn(a, user, pass);
	}

	/** The header's like while signed out opens the login: Luis logs in and Back closes it. */
	private void logInThroughLike() throws InterruptedException {
		// Signed out, like opens the login form; the 1.5 s pause lets the login request finish
		// before Back closes the form.
		click(window(), R.id.like);
		login("luis@example.com", "clave123");
		AppDriver.runUntil(null, 1500);
		a.onBackPressed();
		AppDriver.runUntil(null, 500);
	}

	@Test
	public void screenShowsTheProgrammeItsTabsAndGoesHome() throws Exception {
		a = AppDriver.openCaptura("1003");
		assertEquals("Saber y ganar", ((TextView) a.findViewById(R.id.titulo)).getText().toString());
		// Tab 2 shows the "Comentar" fragment and hides "Capturar"; tab 3 shows "Capturar"; tab 1
		// goes back to "SabiasList".
		click(window(), R.id.pestannna2);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Comentar").isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag("Capturar").isVisible());
		click(window(), R.id.pestannna3);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Capturar").isVisible());
		click(window(), R.id.pestannna1);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("SabiasList").isVisible());

		click(window(), R.id.opciones);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		// Closes the menu again so the next tap reaches the header and not the menu.
		a.getSlidingMenu().toggle(false);

		click(window(), R.id.seeing);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Going home starts HomeActivity and also finishes this screen, so Back does not return to
		// it.
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsThreePages() throws Exception {
		a = AppDriver.openCaptura("1003");
		// The tablet layout puts the title in a different view and splits the screen into three
		// pager pages.
		assertEquals("Saber y ganar", ((TextView) a.findViewById(R.id.title_program)).getText().toString());
		assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void liveButtonPlaysTheChannelInTheChosenPlayer() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.direct);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDirectoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("http://www.media.example/live/LA1.m3u8", live.getStringExtra("url"));

		// With the VITAMIO preference set, the same button starts the other player; the key is
		// removed afterwards so later tests get the default player.
		Common.mSharedPreferences.edit().putString("VITAMIO", "vitamio").commit();
		click(window(), R.id.direct);
		assertEquals(VideoDirectoVitamioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Common.mSharedPreferences.edit().remove("VITAMIO").commit();
	}

	@Test
	public void likeAsksToLogInThenLikes() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.like);
		// The form is searched inside content_login, so the test fails if like did something other
		// than open the login.
		assertNotNull("login shown", a.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin));
		login("ana@example.com", "secreto");
		// Login finishes asynchronously; the success toast is the signal to tap like again.
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return a.getString(R.string.login_rtve).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		click(window(), R.id.like);
		assertEquals("Te gusta", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFormChecksItsFieldsAndBackClosesIt() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.like);
		View form = a.findViewById(R.id.content_login);
		// Checks run in order, one toast each: empty user, empty password, malformed e-mail, then
		// an unknown account, which needs a server round trip and so is awaited.
		login("", "secreto");
		assertEquals("Introduzca un usuario por favor", ShadowToast.getTextOfLatestToast());
		login("ana@example.com", "");
		assertEquals("Introduzca una contraseña por favor", ShadowToast.getTextOfLatestToast());
		login("ana.example.com", "secreto");
		assertEquals("El formato de correo electrónico no es correcto", ShadowToast.getTextOfLatestToast());
		login("nadie@example.com", "secreto");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return a.getString(R.string.error_login_rtve).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		click(form, R.id.registerButton);
		assertEquals(a.getString(R.string.url_alta), shadowOf(a).getNextStartedActivity().getDataString());

		a.onBackPressed();
		AppDriver.runUntil(null, 500);
		// Back must close only the login overlay; the activity must not finish.
		assertFalse("Back closes the login, not the screen", a.isFinishing());
		assertFalse(form.findViewById(R.id.btnRTVELogin).isShown());
	}

	@Test
	public void capturesListPlayAndShare() throws Exception {
		a = AppDriver.openCaptura("1003");
		// The UI thread is busy when the tab is tapped, as on a slow phone; the list fills all the same.
		AppDriver.runUntil(null, 1000);
		// The posted task blocks the main looper for 1 s just before the tab tap, so the tab's
		// load starts while the UI thread is busy; the list must still reach three rows within 8
		// s.
		new android.os.Handler(a.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		});
		click(window(), R.id.pestannna3);
		final View captures = fragmentView("Capturar");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				android.widget.ListView l = (android.widget.ListView) captures.findViewById(R.id.listView1);
				return l.getAdapter() != null && l.getAdapter().getCount() >= 3;
			}
		}, 8000));
		// Once captures exist, the veil over the list is GONE.
		assertEquals(View.GONE, captures.findViewById(R.id.velado).getVisibility());
		click(captures, R.id.image_play2);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDirectoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://www.media.example/media/captura4001.mp4", play.getStringExtra("url"));

		// "-10 s" shows the capture before; play opens that one.
		click(captures, R.id.segundosmenos);
		click(captures, R.id.image_play2);
		assertEquals("http://www.media.example/media/captura4002.mp4", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		// Recording shares the current capture, so the composer opens with a link to it.
		click(captures, R.id.rec_button);
		EditText box = (EditText) a.findViewById(R.id.texto_comentar).findViewById(R.id.editText1);
		assertTrue(box.getText().toString(), box.getText().toString().contains("/mt/4002"));
	}

	/** Has the broadcaster's feed add the captures of programme 1003, 10 s apart from the given second down. */
	private static void addCapturas(int from, int count) throws Exception {
		// The stub feed file is copied to a new temporary directory with count extra captures, ids
		// 5000 + i and seconds from - 10·i, each with an empty video path; pointing standin.data
		// at that directory changes what the feed serves. Example: addCapturas(1495, 67) adds ids
		// 5000…5066 at seconds 1495 down to 835. Callers must clear the property in a finally
		// block.
		java.io.File dir = java.nio.file.Files.createTempDirectory("standin").toFile();
		org.json.JSONObject social = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				new java.io.File("stubs/server/data/social.json").toPath()), "UTF-8"));
		for (int i = 0; i < count; i++)
			social.getJSONArray("capturas").put(new org.json.JSONObject().put("id", String.valueOf(5000 + i)).put("idEmision", "1003")
					.put("segundos", from - 10 * i).put("pathThumb", "/img/captura" + (5000 + i) + ".jpg").put("pathVideo", ""));
		java.nio.file.Files.write(new java.io.File(dir, "social.json").toPath(), social.toString().getBytes("UTF-8"));
		System.setProperty("standin.data", dir.getPath());
	}

	@Test
	public void capturesPageToTheEndEachOnce() throws Exception {
		// 67 captures are more than one page, so the list has to fetch further pages as it
		// scrolls.
		addCapturas(1495, 67);
		try {
			a = AppDriver.openCaptura("1003");
			click(window(), R.id.pestannna3);
			final android.widget.ListView list = (android.widget.ListView) fragmentView("Capturar").findViewById(R.id.listView1);
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					// At least 64 rows means the first page has arrived.
					return list.getAdapter() != null && list.getAdapter().getCount() >= 64;
				}
			}, 8000));
			for (int i = 0; i < 4; i++) {
				// Selecting the last row four times, with 1 s after each, gives the list its
				// chances to ask for the next page; a page fetched twice would show up as
				// duplicate ids below.
				list.setSelection(list.getAdapter().getCount() - 1);
				AppDriver.runUntil(null, 1000);
			}
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				com.sytenex.mastve.structs.Struct_MomentoGrabado m = (com.sytenex.mastve.structs.Struct_MomentoGrabado) list.getAdapter().getItem(i);
				// Items with no thumbnail URL are written as "-", so blank rows show in the id
				// string.
				ids.append(m.getImageThumbUrl() == null ? "-" : m.getId_Momento()).append(' ');
			}
			// Newest first, every capture once, the blank rows at the end only.
			StringBuilder expected = new StringBuilder("4001 ");
			for (int i = 0; i < 67; i++)
				expected.append(5000 + i).append(i == 59 ? " 4002 " : " ");
			assertEquals(expected + "4003 - - - - ", ids.toString());
		} finally {
			System.clearProperty("standin.data");
		}
	}

	@Test
	public void aNewCaptureJoinsTheListAtTheTop() throws Exception {
		// A 1 s capture poll lets the new capture appear within the 8 s wait; finTimer runs before
		// the screen opens, so the poll the screen starts uses this interval.
		Common.captura_Update = 1000;
		com.sytenex.mastve.timers.Timer_EmisionCaptura.finTimer();
		try {
			a = AppDriver.openCaptura("1003");
			click(window(), R.id.pestannna3);
			final View captures = fragmentView("Capturar");
			final android.widget.ListView list = (android.widget.ListView) captures.findViewById(R.id.listView1);
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return list.getAdapter() != null && list.getAdapter().getCount() >= 3;
				}
			}, 8000));
			final int before = list.getAdapter().getCount();
			// One capture at second 1700 joins the feed after the list has loaded; the next poll
			// must add exactly one row.
			addCapturas(1700, 1);
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return list.getAdapter().getCount() == before + 1;
				}
			}, 8000));
		} finally {
			// Restores the 10 s interval and the stub feed for later tests.
			Common.captura_Update = 10 * 1000;
			System.clearProperty("standin.data");
		}
	}

	@Test
	public void capturesVeilBeforeTheStartAndWhenNotCapturable() throws Exception {
		a = AppDriver.openCaptura("1007");
		click(window(), R.id.pestannna3);
		View captures = fragmentView("Capturar");
		// Programme 1007 has not started: the veil counts down and does not also claim the
		// programme cannot be captured.
		assertTrue(shows(captures.findViewById(R.id.velado), "Podrás capturar momentos en"));
		assertFalse(AppDriver.texts(captures.findViewById(R.id.velado)).contains("no se puede capturar"));

		a = AppDriver.openCaptura("1004");
		AppDriver.runUntil(null, 1000);
		// The fragment is looked up again because a now belongs to the newly opened programme.
		View veil = a.getSupportFragmentManager().findFragmentByTag("Capturar").getView().findViewById(R.id.velado);
		assertEquals(View.VISIBLE, veil.getVisibility());
		assertEquals("Este programa no se puede capturar\n", AppDriver.texts(veil));

		// Neither events nor captures: the conversation opens, under its own tab.
		a = AppDriver.openCaptura("1002");
		// With nothing for the events or captures tabs, the screen opens on the conversation and
		// marks tab 2 selected.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Comentar").isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag("Capturar").isVisible());
		assertTrue(a.findViewById(R.id.pestannna2).isSelected());
	}

	@Test
	public void conversationShowsLatestPopularAndCaptures() throws Exception {
		final View talk = openConversation();
		assertTrue(rows(talk).contains("¡Mirad este momento!"));
		// Popular sorts by likes, so the moment with 6 comes before the comment with 5.
		click(talk, R.id.popular);
		AppDriver.runUntil(null, 1000);
		String popular = rows(talk);
		// Most liked first: the moment (6), then the comment with 5.
		assertTrue(popular, popular.indexOf("¡Mirad este momento!") >= 0
				&& popular.indexOf("¡Mirad este momento!") < popular.indexOf("¡Qué buen programa!"));
		// The first tap keeps only moments; the second tap turns the filter off again.
		click(talk, R.id.solovideos);
		AppDriver.runUntil(null, 1000);
		assertTrue(rows(talk).contains("¡Mirad este momento!"));
		assertFalse(rows(talk).contains("Esta pregunta era muy difícil"));
		click(talk, R.id.solovideos);
		AppDriver.runUntil(null, 1000);

		// A comment's row made from a moment's row shows no part of the moment.
		android.widget.ListView l = listIn(talk);
		View moment = null;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View fresh = l.getAdapter().getView(i, null, l);
			if (AppDriver.texts(fresh).contains("¡Mirad este momento!"))
				moment = fresh;
			else if (moment != null)
				assertEquals(AppDriver.texts(fresh), AppDriver.texts(l.getAdapter().getView(i, moment, l)));
		}
		assertNotNull(moment);
	}

	@Test
	public void myActivityListsMyPostsAfterLoggingInHere() throws Exception {
		final View talk = openConversation();
		logInThroughLike();
		// My activity lists the signed-in user's posts, the moment among them, once the login made
		// on this screen has taken effect.
		click(talk, R.id.actividad);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return rows(talk).contains("¡Mirad este momento!");
			}
		}, 5000));
	}

	@Test
	public void aChannelOpenedFromAProgrammeLeavesHomeUnderneath() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.opciones);
		// Choosing another channel from the menu opens programme 1004 and finishes this screen.
		click(a.getSlidingMenu(), R.id.la2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("1004", ((com.sytenex.mastve.structs.Struct_Emision) next.getParcelableExtra("emision")).getId_Emision());
		assertTrue("Back from the new programme leads Home, not to this screen with its lists cleared", a.isFinishing());
	}

	@Test
	public void composerLimitsTheTextAsksToConnectAndAddsTheHashtags() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.pestannna2);
		click(fragmentView("Comentar"), R.id.comentar);
		View composer = a.findViewById(R.id.texto_comentar);
		EditText box = (EditText) composer.findViewById(R.id.editText1);
		// 150 characters are typed; the box keeps only the first 140.
		box.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals(140, box.getText().length());

		ToggleButton fb = (ToggleButton) composer.findViewById(R.id.ToggleFb);
		fb.performClick();
		AppDriver.runUntil(null, 300);
		// While not connected, the Facebook toggle stays off and a dialog asks to connect first.
		assertFalse(fb.isChecked());
		assertEquals("¿Desea conectarse a Facebook?",
				shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		// The comment button closes the open composer.
		click(fragmentView("Comentar"), R.id.comentar);

		// Signed in to Twitter, the composer adds the programme's hashtag.
		click(window(), R.id.like);
		// Logging in with Twitter from the login form leaves the Twitter toggle on in the next
		// composer, whose text ends with the programme's hashtag.
		click(a.findViewById(R.id.content_login), R.id.btnTwitterLogin);
		a.onBackPressed();
		AppDriver.runUntil(null, 500);
		click(fragmentView("Comentar"), R.id.comentar);
		composer = a.findViewById(R.id.texto_comentar);
		assertTrue(((ToggleButton) composer.findViewById(R.id.ToggleTw)).isChecked());
		assertTrue(((EditText) composer.findViewById(R.id.editText1)).getText().toString().endsWith("#saberyganar"));
	}

	@Test
	public void conversationTellsOfNewComments() throws Exception {
		// A 1 s comment poll lets the notice appear within the waits; the finally block restores
		// 30 s.
		Common.comenta_Update = 1000;
		try {
			final View talk = openConversation();
			SocialTest.otherViewerComments("¡Gran final!");
			assertTrue("new-content notice", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return talk.findViewById(R.id.nuevos_contenidos).getVisibility() == View.VISIBLE;
				}
			}, 8000));
			// Tapping the notice loads the new comment into the list.
			click(talk, R.id.nuevos_contenidos);
			assertTrue(rows(talk).contains("¡Gran final!"));
			// The poll goes on: a comment a while later brings the notice again.
			AppDriver.runUntil(null, 1100);
			SocialTest.otherViewerComments("¡Otra pregunta!");
			assertTrue("second notice", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return talk.findViewById(R.id.nuevos_contenidos).getVisibility() == View.VISIBLE;
				}
			}, 8000));

		} finally {
			Common.comenta_Update = 30 * 1000;
		}
	}

	@Test
	public void conversationRefreshesOnPullDown() throws Exception {
		final View talk = openConversation();
		SocialTest.otherViewerComments("¡Qué nervios!");
		// The pull-down gesture: the list hands it to its refresh listener.
		((com.sytenex.mastve.fragments.ComentarFragment) a.getSupportFragmentManager().findFragmentByTag("Comentar"))
				.onPullDownToRefresh((com.handmark.pulltorefresh.library.PullToRefreshListView) listIn(talk).getParent().getParent());
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return rows(talk).contains("¡Qué nervios!");
			}
		}, 8000));
	}

	@Test
	public void composerPostsAndThePostShows() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.pestannna2);
		logInThroughLike();

		View talk = fragmentView("Comentar");
		click(talk, R.id.comentar);
		View composer = a.findViewById(R.id.texto_comentar);
		EditText box = (EditText) composer.findViewById(R.id.editText1);
		TextView counter = (TextView) composer.findViewById(R.id.characters);
		// Signed in, the composer starts with its own network toggle on.
		assertTrue(((ToggleButton) composer.findViewById(R.id.ToggleRtve)).isChecked());
		box.setText("¡Vamos Marta!");
		// The counter shows typed length over the 140 limit: the text here is 13 characters long.
		assertEquals("13/140", counter.getText().toString());
		click(composer, R.id.enviar);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return a.getString(R.string.comentario_publicado_correctamente).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// The feed read back from the server must contain the text, so the post reached it.
		assertTrue(ConnectionManager.getExecuteHttp("http://www.broadcaster.example/api-social/emisiones/1003/participacion.json")
				.contains("¡Vamos Marta!"));

		// A second post is told of as well.
		ShadowToast.reset();
		// The composer stays open after a post: the button closes it and opens a new one.
		click(talk, R.id.comentar);
		click(talk, R.id.comentar);
		composer = a.findViewById(R.id.texto_comentar);
		((EditText) composer.findViewById(R.id.editText1)).setText("¡Otra vez!");
		click(composer, R.id.enviar);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return a.getString(R.string.comentario_publicado_correctamente).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
	}
}
