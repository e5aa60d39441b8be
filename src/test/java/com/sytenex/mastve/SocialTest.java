/*
 * Exercises the social drawer at the bottom of Home, and the moment and comment detail screens.
 * Each test opens Home signed out and opens the drawer. It then finds fragments by tag
 * ("MOMENTO_SOCIAL", "ListFragment", "TABLE_SOCIAL") and reads rows by building them through their
 * adapters. Drawer tabs are tapped with touch events on the handle. A second viewer's comments go
 * straight to the backend over HTTP, so they arrive only through the app's own refreshes. Liking
 * while signed out opens the login, and logInThroughLike signs in and closes it. Detail screens
 * are reached with AppDriver.follow.
 */
package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.custom.CustomSlidingDrawer;
import com.sytenex.mastve.structs.Struct_Emision;

/** The social drawer on Home and the moment and comment screens (J9–J15). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialTest {

	@After
	public void leave() throws InterruptedException {
		// Closes what AppDriver opened, after every test.
		AppDriver.leave();
	}

	private HomeActivity home;

	@Before
	public void setUp() {
		// Starting signed out is what makes a like open the login in the detail tests.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void openDrawer() throws Exception {
		home = AppDriver.openHome(false);
		((CustomSlidingDrawer) home.findViewById(R.id.slide_bottom)).open();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(home.findViewById(R.id.content_slide)).contains("¡Mirad este momento!");
			}
		}, 8000));
	}

	private ListView list(String tag) {
		// Finds the fragment by tag and takes its ListView (android.R.id.list); a missing tag
		// throws.
		return (ListView) home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
	}

	/** The row of the list that shows the text, as the list would build it. */
	private static View row(ListView l, String text) {
		ListAdapter adapter = l.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Builds every row fresh with a null convertView instead of reading on-screen
			// children, so rows scrolled out of view are found too; the result is null when no row
			// matches.
			View v = adapter.getView(i, null, l);
			if (AppDriver.texts(v).contains(text))
				return v;
		}
		return null;
	}

	/** Taps a tab of the drawer's handle where the user's finger would land. */
	private void tapTab(int id) throws InterruptedException {
		CustomSlidingDrawer drawer = (CustomSlidingDrawer) home.findViewById(R.id.slide_bottom);
		View tab = home.findViewById(id);
		View handle = home.findViewById(R.id.handle_bottom);
		// The tab's centre in drawer coordinates: its parent's x plus its own x plus half its
		// width, and the handle's top plus its y plus half its height.
		float x = ((View) tab.getParent()).getX() + tab.getX() + tab.getWidth() / 2f;
		float y = handle.getTop() + tab.getY() + tab.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// A down and an up at the same point 50 ms apart read as a tap rather than a drag, and
		// going through dispatchTouchEvent tests the drawer's own touch routing.
		drawer.dispatchTouchEvent(down);
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.runUntil(null, 1500);
	}

	/** Another viewer comments on the programme, through the account service. */
	static void otherViewerComments(String text) throws Exception {
		// Signs in through the login endpoint and takes the JSON "token", then comments on
		// programme 1003 with tipology EMISION; the text is URL-encoded because it travels in a
		// form body.
		String token = new JSONObject(post("/api/usuarios/login", "user=ana%40example.com&password=secreto")).getString("token");
		post("/api-social/comentarios", "ctvid=1003&tipology=EMISION&comentario=" + java.net.URLEncoder.encode(text, "UTF-8") + "&token=" + token);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.broadcaster.example" + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole response body in one piece.
		return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A like while signed out opens the login: Luis logs in and Back closes it. */
	private static void logInThroughLike(DetalleMomentoActivity d) throws InterruptedException {
		// Signed out, the like opens the login; 1100 ms lets the login finish before Back closes
		// the panel.
		d.findViewById(R.id.like_small).performClick();
		AppDriver.runUntil(null, 500);
		AppDriver.logIn(d, "luis@example.com", "clave123");
		AppDriver.runUntil(null, 1100);
		d.onBackPressed();
		AppDriver.runUntil(null, 500);
	}

	private DetalleMomentoActivity follow() throws Exception {
		// Takes the DetalleMomentoActivity the tap started and gives it 2 s to load.
		DetalleMomentoActivity d = AppDriver.follow(home, DetalleMomentoActivity.class);
		assertNotNull(d);
		AppDriver.runUntil(null, 2000);
		return d;
	}

	@Test
	public void drawerListsMomentsAndCommentsByTabAndRefreshes() throws Exception {
		openDrawer();
		View drawer = home.findViewById(R.id.content_slide);
		assertNotNull(row(list("MOMENTO_SOCIAL"), "El mejor gol"));

		// solo_videos switches the drawer to the comments list, whose fragment is tagged
		// "ListFragment".
		drawer.findViewById(R.id.solo_videos).performClick();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return row(list("ListFragment"), "Esta pregunta era muy difícil") != null;
			}
		}, 5000));

		tapTab(R.id.pestanna2);
		ListView popular = list("ListFragment");
		// The first row of the second tab must be the most popular item.
		String first = AppDriver.texts(popular.getAdapter().getView(0, null, popular));
		assertTrue(first, first.contains("Gran reportaje"));

		tapTab(R.id.pestanna1);
		// A comment sent behind the app's back appears only after the refresh button is pressed.
		otherViewerComments("¡Qué final tan emocionante!");
		drawer.findViewById(R.id.btnupdate).performClick();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return row(list("ListFragment"), "¡Qué final tan emocionante!") != null;
			}
		}, 8000));
	}

	@Test
	public void drawerTellsOfNewCommentsAndScrollsToThem() throws Exception {
		// A one-second refresh makes the new-content notice come quickly; the finally block
		// restores 30 s, the value HomeTest sets.
		com.sytenex.mastve.utils.Common.home_Update = 1000;
		try {
			openDrawer();
			home.findViewById(R.id.content_slide).findViewById(R.id.solo_videos).performClick();
			AppDriver.runUntil(null, 1500);
			otherViewerComments("¡Vaya programa!");
			assertTrue("new-content notice", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return home.findViewById(R.id.nuevo_contenido).getVisibility() == View.VISIBLE;
				}
			}, 8000));
			// Tapping the notice scrolls the comments to position 0.
			home.findViewById(R.id.nuevo_contenido).performClick();
			final ListView comments = list("ListFragment");
			assertTrue("scrolled to the top", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return comments.getFirstVisiblePosition() == 0;
				}
			}, 3000));
			// The refresh button too brings new content to the top, and the notice hides.
			otherViewerComments("¡Qué final!");
			assertTrue("new-content notice", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return home.findViewById(R.id.nuevo_contenido).getVisibility() == View.VISIBLE;
				}
			}, 8000));
			// The refresh button also brings new content to the top, and the notice must hide once
			// the row is shown.
			home.findViewById(R.id.btnupdate).performClick();
			assertTrue("the notice hides once the new content shows", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return row(comments, "¡Qué final!") != null && home.findViewById(R.id.nuevo_contenido).getVisibility() != View.VISIBLE;
				}
			}, 5000));
		} finally {
			com.sytenex.mastve.utils.Common.home_Update = 30 * 1000;
		}
	}

	@Test
	public void leavingHomeWhileNewCommentsAreAnsweredKeepsTheAppRunning() throws Exception {
		openDrawer();
		home.findViewById(R.id.content_slide).findViewById(R.id.solo_videos).performClick();
		AppDriver.runUntil(null, 1500);
		otherViewerComments("¡Me voy!");
		home.findViewById(R.id.btnupdate).performClick();
		// The reply is handed to the list, and the system ends Home before the main thread runs again.
		long end = System.currentTimeMillis() + 8000;
		while (!"¡Me voy!".equals(com.sytenex.mastve.parsers.JsonParseComentario.getComentarios().get(0).getComentario())
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("¡Me voy!", com.sytenex.mastve.parsers.JsonParseComentario.getComentarios().get(0).getComentario());
		// Leaving here, with the delivery still pending, must not crash the app.
		AppDriver.leave();
	}

	@Test
	public void myActivityListsMyMomentsAfterLogin() throws Exception {
		openDrawer();
		((CustomSlidingDrawer) home.findViewById(R.id.slide_bottom)).close();
		// Sign-in goes through the menu's logout button, which opens the login while signed out;
		// the third tab appears only when signed in.
		home.findViewById(R.id.opciones).performClick();
		AppDriver.runUntil(null, 300);
		home.getSlidingMenu().findViewById(R.id.logout).performClick();
		AppDriver.runUntil(null, 500);
		AppDriver.logIn(home, "luis@example.com", "clave123");
		AppDriver.runUntil(null, 1100);
		home.onBackPressed();
		AppDriver.runUntil(null, 500);
		assertEquals(View.VISIBLE, home.findViewById(R.id.pestanna3).getVisibility());

		((CustomSlidingDrawer) home.findViewById(R.id.slide_bottom)).open();
		AppDriver.runUntil(null, 1000);
		tapTab(R.id.pestanna3);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				ListView mine = list("MOMENTO_SOCIAL");
				// My activity must list the own moment and leave out the other viewer's.
				return mine.getAdapter().getCount() > 0 && row(mine, "¡Mirad este momento!") != null && row(mine, "El mejor gol") == null;
			}
		}, 8000));
	}

	@Test
	public void momentDetailShowsItsCommentRepliesAndGoesToTheProgramme() throws Exception {
		openDrawer();
		// The image of the moment's row opens its detail, which then loads the moment's replies.
		row(list("MOMENTO_SOCIAL"), "¡Mirad este momento!").findViewById(R.id.imageViewVideo).performClick();
		final DetalleMomentoActivity d = follow();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(d.getWindow().getDecorView()).contains("Increíble");
			}
		}, 8000));
		assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("¡Mirad este momento!"));

		// Like while signed out: the login opens first.
		d.findViewById(R.id.like_small).performClick();
		AppDriver.runUntil(null, 500);
		assertNotNull(d.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin));
		d.onBackPressed();
		AppDriver.runUntil(null, 500);
		// Back closes the login panel but keeps the detail screen open.
		assertFalse("Back closes the login", d.isFinishing());

		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return d.findViewById(R.id.goEmision).getVisibility() == View.VISIBLE;
			}
		}, 5000));
		// goEmision opens the capture screen on the programme the moment came from.
		d.findViewById(R.id.goEmision).performClick();
		AppDriver.runUntil(null, 500);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(CapturaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1003", ((Struct_Emision) i.getParcelableExtra("emision")).getId_Emision());
	}

	@Test
	public void commentDetailShowsRepliesLikesAndTakesAReply() throws Exception {
		openDrawer();
		home.findViewById(R.id.content_slide).findViewById(R.id.solo_videos).performClick();
		AppDriver.runUntil(null, 1500);
		row(list("ListFragment"), "¡Qué buen programa!").performClick();
		final DetalleMomentoActivity d = follow();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(d.getWindow().getDecorView()).contains("Yo también lo pienso");
			}
		}, 8000));

		// Like: log in first, then the like is sent.
		logInThroughLike(d);
		d.findViewById(R.id.like_small).performClick();
		assertEquals("Te gusta", ShadowToast.getTextOfLatestToast());

		// Reply through the composer: the reply goes to the comment.
		d.findViewById(R.id.icono_comment_detail).performClick();
		AppDriver.runUntil(null, 500);
		View composer = d.findViewById(R.id.texto_comentar);
		((EditText) composer.findViewById(R.id.editText1)).setText("Estoy de acuerdo");
		composer.findViewById(R.id.enviar).performClick();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return d.getString(R.string.comentario_publicado_correctamente).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// Reads the replies back from the server to prove the reply was stored, not only toasted.
		assertTrue(connection.ConnectionManager.getExecuteHttp("http://www.broadcaster.example/api/comentarios/2001/respuestas")
				.contains("Estoy de acuerdo"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletDrawerShowsTheMomentsTableBesideTheComments() throws Exception {
		openDrawer();
		// The tablet layout adds the table of moments beside the comments.
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("TABLE_SOCIAL"));
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return row(list("ListFragment"), "Esta pregunta era muy difícil") != null;
			}
		}, 5000));

		// A moment of the table opens the pager across the moments.
		final ListView table = (ListView) home.getSupportFragmentManager().findFragmentByTag("TABLE_SOCIAL").getView().findViewById(R.id.grid);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return row(table, "¡Mirad este momento!") != null;
			}
		}, 5000));
		row(table, "¡Mirad este momento!").findViewById(R.id.imageViewVideo).performClick();
		final DetalleMomentoActivity pager = follow();
		// The pager holds the two moments of the table, and the handle shows the "Populares" tab.
		assertEquals(2, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(AppDriver.texts(pager.findViewById(R.id.handle_bottom)).contains("Populares"));

		// A reply to a moment opens that moment, looked up by its id.
		row(list("ListFragment"), "Increíble").performClick();
		final DetalleMomentoActivity d = follow();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(d.getWindow().getDecorView()).contains("¡Mirad este momento!");
			}
		}, 8000));

		// A reshare from the pager's page, logged in, sent once: one page hears of it, one toast, one share.
		logInThroughLike(pager);
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pager.findViewById(R.id.pager);
		vp.setCurrentItem(1);
		AppDriver.runUntil(null, 1000);
		((android.support.v4.app.Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView()
				.findViewById(R.id.icono_reshare_small).performClick();
		AppDriver.runUntil(null, 500);
		// Counts the toasts before sending, so that exactly one more shows that a single page
		// handled the share.
		int toasts = ShadowToast.shownToastCount();
		pager.findViewById(R.id.texto_comentar).findViewById(R.id.enviar).performClick();
		AppDriver.runUntil(null, 2000);
		assertEquals(pager.getString(R.string.captura_publicado_correctamente), ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}
}
