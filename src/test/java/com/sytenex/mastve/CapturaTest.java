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

	private CapturaActivity a;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE).edit().clear().commit();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	private View fragmentView(String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private void click(View root, int id) throws InterruptedException {
		root.findViewById(id).performClick();
		AppDriver.runUntil(null, 400);
	}

	private View window() {
		return a.getWindow().getDecorView();
	}

	private boolean shows(final View v, final String text) throws InterruptedException {
		return AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(v).contains(text);
			}
		}, 5000);
	}

	/** Opens the programme on now at its conversation, once the comments show. */
	private View openConversation() throws Exception {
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
		for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
			sb.append(AppDriver.texts(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	private static android.widget.ListView listIn(View v) {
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

	@Test
	public void screenShowsTheProgrammeItsTabsAndGoesHome() throws Exception {
		a = AppDriver.openCaptura("1003");
		assertEquals("Saber y ganar", ((TextView) a.findViewById(R.id.titulo)).getText().toString());
		click(window(), R.id.pestannna2);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Comentar").isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag("Capturar").isVisible());
		click(window(), R.id.pestannna3);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Capturar").isVisible());
		click(window(), R.id.pestannna1);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("SabiasList").isVisible());

		click(window(), R.id.opciones);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		a.getSlidingMenu().toggle(false);

		click(window(), R.id.seeing);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsThreePages() throws Exception {
		a = AppDriver.openCaptura("1003");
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

		Common.mSharedPreferences.edit().putString("VITAMIO", "vitamio").commit();
		click(window(), R.id.direct);
		assertEquals(VideoDirectoVitamioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Common.mSharedPreferences.edit().remove("VITAMIO").commit();
	}

	@Test
	public void likeAsksToLogInThenLikes() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.like);
		assertNotNull("login shown", a.findViewById(R.id.content_login).findViewById(R.id.btnRTVELogin));
		login("ana@example.com", "secreto");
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
		assertFalse("Back closes the login, not the screen", a.isFinishing());
		assertFalse(form.findViewById(R.id.btnRTVELogin).isShown());
	}

	@Test
	public void capturesListPlayAndShare() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.pestannna3);
		final View captures = fragmentView("Capturar");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				android.widget.ListView l = (android.widget.ListView) captures.findViewById(R.id.listView1);
				return l.getAdapter() != null && l.getAdapter().getCount() >= 3;
			}
		}, 8000));
		assertEquals(View.GONE, captures.findViewById(R.id.velado).getVisibility());
		click(captures, R.id.image_play2);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDirectoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://www.media.example/media/captura4001.mp4", play.getStringExtra("url"));

		click(captures, R.id.rec_button);
		EditText box = (EditText) a.findViewById(R.id.texto_comentar).findViewById(R.id.editText1);
		assertTrue(box.getText().toString(), box.getText().toString().contains("/mt/4001"));
	}

	@Test
	public void aNewCaptureJoinsTheListAtTheTop() throws Exception {
		Common.captura_Update = 1000;
		com.sytenex.mastve.timers.Timer_EmisionCaptura.finTimer();
		org.json.JSONArray capturas = server.StandInServer.start().capturas();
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
			capturas.put(new org.json.JSONObject().put("id", "4004").put("idEmision", "1003").put("segundos", 1700)
					.put("pathThumb", "/img/captura4004.jpg").put("pathVideo", "http://www.media.example/media/captura4004.mp4"));
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return list.getAdapter().getCount() == before + 1;
				}
			}, 8000));
		} finally {
			Common.captura_Update = 10 * 1000;
			if (capturas.length() == 4)
				capturas.remove(3);
		}
	}

	@Test
	public void capturesVeilBeforeTheStartAndWhenNotCapturable() throws Exception {
		a = AppDriver.openCaptura("1007");
		click(window(), R.id.pestannna3);
		View captures = fragmentView("Capturar");
		assertTrue(shows(captures.findViewById(R.id.velado), "Podrás capturar momentos en"));

		a = AppDriver.openCaptura("1004");
		View other = a.findViewById(R.id.FragmentContainer);
		AppDriver.runUntil(null, 1000);
		assertEquals(View.VISIBLE, ((View) a.getSupportFragmentManager().findFragmentByTag("Capturar").getView().findViewById(R.id.velado)).getVisibility());
		assertNotNull(other);
	}

	@Test
	public void conversationShowsLatestPopularAndCaptures() throws Exception {
		final View talk = openConversation();
		assertTrue(rows(talk).contains("¡Mirad este momento!"));
		click(talk, R.id.popular);
		AppDriver.runUntil(null, 1000);
		String popular = rows(talk);
		// Most liked first: the moment (6), then the comment with 5.
		assertTrue(popular, popular.indexOf("¡Mirad este momento!") >= 0
				&& popular.indexOf("¡Mirad este momento!") < popular.indexOf("¡Qué buen programa!"));
		click(talk, R.id.solovideos);
		AppDriver.runUntil(null, 1000);
		assertTrue(rows(talk).contains("¡Mirad este momento!"));
		assertFalse(rows(talk).contains("Esta pregunta era muy difícil"));
	}

	@Test
	public void composerLimitsTheTextAsksToConnectAndAddsTheHashtags() throws Exception {
		a = AppDriver.openCaptura("1003");
		click(window(), R.id.pestannna2);
		click(fragmentView("Comentar"), R.id.comentar);
		View composer = a.findViewById(R.id.texto_comentar);
		EditText box = (EditText) composer.findViewById(R.id.editText1);
		box.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals(140, box.getText().length());

		ToggleButton fb = (ToggleButton) composer.findViewById(R.id.ToggleFb);
		fb.performClick();
		AppDriver.runUntil(null, 300);
		assertFalse(fb.isChecked());
		assertEquals("¿Desea conectarse a Facebook?",
				shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		// The comment button closes the open composer.
		click(fragmentView("Comentar"), R.id.comentar);

		// Signed in to Twitter, the composer adds the programme's hashtag.
		click(window(), R.id.like);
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
		Common.comenta_Update = 1000;
		try {
			final View talk = openConversation();
			SocialTest.otherViewerComments("¡Gran final!");
			assertTrue("new-content notice", AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return talk.findViewById(R.id.nuevos_contenidos).getVisibility() == View.VISIBLE;
				}
			}, 8000));
			click(talk, R.id.nuevos_contenidos);
			assertTrue(rows(talk).contains("¡Gran final!"));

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
		click(window(), R.id.like);
		login("luis@example.com", "clave123");
		AppDriver.runUntil(null, 1500);
		a.onBackPressed();
		AppDriver.runUntil(null, 500);

		View talk = fragmentView("Comentar");
		click(talk, R.id.comentar);
		View composer = a.findViewById(R.id.texto_comentar);
		EditText box = (EditText) composer.findViewById(R.id.editText1);
		TextView counter = (TextView) composer.findViewById(R.id.characters);
		assertTrue(((ToggleButton) composer.findViewById(R.id.ToggleRtve)).isChecked());
		box.setText("¡Vamos Marta!");
		assertEquals("13/140", counter.getText().toString());
		click(composer, R.id.enviar);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return a.getString(R.string.comentario_publicado_correctamente).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		assertTrue(ConnectionManager.getExecuteHttp("http://www.broadcaster.example/api-social/emisiones/1003/participacion.json")
				.contains("¡Vamos Marta!"));
	}
}
