package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.FotogaleriaActivity;
import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.activities.WebViewActivity;
import com.sytenex.mastve.custom.ItemOpcionEncuestaView;
import com.sytenex.mastve.custom.ItemOpcionesQuizView;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.utils.Common;

import server.StandInServer;

/** A programme's events (J19–J25): the timeline, the side panel and what each type opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventsTest {

	@After
	public void leave() throws InterruptedException {
		// Runs after every test, failed ones included, so each test opens its screen from scratch.
		AppDriver.leave();
	}

	/**
	 * Set by open(); every other helper reads through it.
	 */
	private CapturaActivity a;

	private void open(String id) throws Exception {
		a = AppDriver.openCaptura(id);
		// The condition checks each step for null because neither the list nor its adapter may
		// exist yet; a timeout does not fail here, so tests assert counts themselves.
		AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return list() != null && list().getAdapter() != null && list().getAdapter().getCount() > 0;
			}
		}, 5000);
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.list_sabias);
	}

	private Struct_Evento event(int i) {
		// The timeline adapter's items are Struct_Evento; another item type would throw
		// ClassCastException.
		return (Struct_Evento) list().getAdapter().getItem(i);
	}

	/** Taps the event's row in the timeline; returns the side panel that opens for it. */
	private View tap(String title) throws Exception {
		// Each matching row is built fresh through the adapter and clicked, which fires its
		// listener without scrolling; if two events share a title, both are clicked. The assertion
		// uses the title as its message when no panel title appears.
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (event(i).getTitle().equals(title))
				adapter.getView(i, null, list()).performClick();
		AppDriver.runUntil(null, 600);
		assertNotNull(title, panel().findViewById(R.id.titulo_sidebar));
		return panel();
	}

	/** Taps the live-channel event; returns the panel's channel list once both channels show. */
	private ViewGroup liveChannels() throws Exception {
		// Waits for exactly two channel rows, since the channel list fills asynchronously after
		// the tap.
		final ViewGroup channels = (ViewGroup) tap("Cámaras del plató").findViewById(R.id.listdirectos);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return channels.getChildCount() == 2;
			}
		}, 5000));
		return channels;
	}

	private View panel() {
		return a.findViewById(R.id.detalleEvento);
	}

	private Intent started() {
		// Each call removes the intent it returns, so successive calls see successive launches and
		// null follows the last.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void timelineListsTheMobileEventsLiveFirstThenNewest() throws Exception {
		open("1003");
		assertEquals(12, list().getAdapter().getCount());
		// Row 0 must be of class 11; the date check starts at row 1, so only the rows after it are
		// ordered newest first.
		assertEquals(11, event(0).getIdClaseEvento());
		for (int i = 2; i < 12; i++)
			assertTrue(event(i - 1).getDateTime().compareTo(event(i).getDateTime()) >= 0);
		for (int i = 0; i < 12; i++)
			assertTrue("tablet-only event left out", event(i).getIdEvento() != 6013);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsTheTimelineBesideTheFirstEvent() throws Exception {
		open("1003");
		AppDriver.runUntil(null, 1000);
		// The tablet header shows the event count, and the side panel already shows the first
		// event.
		assertEquals(a.getString(R.string.num_com, 12), ((TextView) a.findViewById(R.id.numcom_sabias)).getText().toString());
		View side = a.findViewById(R.id.fragment_sidebar_sabias);
		assertEquals(View.VISIBLE, side.getVisibility());
		assertTrue(AppDriver.texts(side), AppDriver.texts(side).contains("Cámara"));
	}

	@Test
	public void programmeWithoutEventsShowsItsVeil() throws Exception {
		open("1002");
		// Programme 1002 has no events, so the events fragment shows its veil.
		View veil = a.findViewById(R.id.FragmentContainer).findViewById(R.id.velado);
		AppDriver.runUntil(null, 1000);
		assertEquals(View.VISIBLE, veil.getVisibility());
	}

	@Test
	public void sidePanelOpensEachTypeAndShares() throws Exception {
		open("1003");
		// Each event type's bottom button opens something different: a photo gallery, the video
		// player, a web view, an external view intent, a full-screen image or a store link.
		tap("Las fotos del plató").findViewById(R.id.bottom_button).performClick();
		Intent i = started();
		assertEquals(FotogaleriaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.broadcaster.example/api/fotogalerias/8001.json", i.getStringExtra("URL"));

		tap("El mejor momento").findViewById(R.id.bottom_button).performClick();
		i = started();
		assertEquals(VideoDirectoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.media.example/media/evento.mp4", i.getStringExtra("url"));
		assertEquals("Vuelve a ver la final", ((TextView) panel().findViewById(R.id.sabias_long_desc)).getText().toString().trim());

		tap("La noticia del día").findViewById(R.id.bottom_button).performClick();
		assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
		tap("Las bases del concurso").findViewById(R.id.bottom_button).performClick();
		assertEquals("http://www.broadcaster.example/bases/", started().getStringExtra("URL"));
		tap("Web del programa").findViewById(R.id.bottom_button).performClick();
		i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.broadcaster.example/programa/", i.getDataString());
		tap("El presentador").findViewById(R.id.bottom_button).performClick();
		i = started();
		assertEquals(FullScreenImageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://img.media.example/img/presentador.jpg", i.getStringExtra("URL"));
		tap("Juega en casa").findViewById(R.id.bottom_button).performClick();
		assertEquals("market://details?id=com.example.concurso", started().getDataString());

		// Share: the composer opens with the video's link.
		tap("El mejor momento").findViewById(R.id.sabias_img_comment).performClick();
		AppDriver.runUntil(null, 500);
		TextView box = (TextView) a.findViewById(R.id.texto_comentar).findViewById(R.id.editText1);
		assertNotNull(box);
		assertTrue(box.getText().toString(), box.getText().toString().contains("/v/"));
	}

	@Test
	public void pollVotesAndShowsTheResults() throws Exception {
		open("1003");
		final View p = tap("¿Quién ganará hoy?");
		// Poll options load asynchronously, so the count is awaited before voting.
		final ViewGroup chart = (ViewGroup) p.findViewById(R.id.encuesta_opciones_grafico);
		AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return options(chart, ItemOpcionEncuestaView.class) == 3;
			}
		}, 5000);
		assertEquals(3, options(chart, ItemOpcionEncuestaView.class));
		first(chart, ItemOpcionEncuestaView.class).performClick();
		assertTrue("results drawn", AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(chart).contains("% Marta");
			}
		}, 5000));
		// 12 votes + this one, of 21.
		assertTrue(AppDriver.texts(chart), AppDriver.texts(chart).replace(',', '.').contains("61.90% Marta"));
		// The server's count for the poll must now be 13, so the vote was sent.
		assertTrue(connection.ConnectionManager.getExecuteHttp("http://www.broadcaster.example/su/services/getPoll?POLLID=7001").contains("<string>13</string>"));

		// Voted already: the poll opens on its results.
		tap("Las fotos del plató");
		final View again = tap("¿Quién ganará hoy?");
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.texts(again.findViewById(R.id.encuesta_opciones_grafico)).contains("% Jorge");
			}
		}, 5000));
		assertEquals(0, options((ViewGroup) again.findViewById(R.id.encuesta_opciones_grafico), ItemOpcionEncuestaView.class));
		// A poll that nobody has voted in yet puts each option at 0 %.
		java.util.List<com.sytenex.mastve.structs.AppConfiguratorModel> none = new java.util.ArrayList<com.sytenex.mastve.structs.AppConfiguratorModel>();
		none.add(new com.sytenex.mastve.structs.Struct_Encuesta("1", 0, "Sí", 0));
		none.add(new com.sytenex.mastve.structs.Struct_Encuesta("2", 0, "No", 0));
		// With every count zero, each percent must come out as exactly 0, not the result of
		// dividing by a zero total.
		com.sytenex.mastve.utils.StatisticalCalculator.calculateOptionsPercents(none);
		assertEquals(0f, ((com.sytenex.mastve.structs.Struct_Encuesta) none.get(1)).getPercent(), 0f);
	}

	@Test
	public void quizMarksTheRightAnswer() throws Exception {
		open("1003");
		ViewGroup chart = (ViewGroup) tap("¿Cuál es la capital de Portugal?").findViewById(R.id.encuesta_opciones_grafico);
		assertEquals(3, options(chart, ItemOpcionesQuizView.class));
		// The quiz options share one parent; child 0 is the wrong answer and child 1 the right
		// one.
		ViewGroup options = (ViewGroup) first(chart, ItemOpcionesQuizView.class).getParent();
		View wrong = options.getChildAt(0), right = options.getChildAt(1);
		assertEquals("Oporto", ((TextView) wrong.findViewById(R.id.texto_opcion)).getText().toString());
		wrong.performClick();
		// After a wrong answer, it gets the wrong-answer background, the right answer is marked
		// too, and the options are disabled so no second answer can be given.
		assertEquals(R.drawable.fondo_mal_confoto, shadowOf(wrong.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.fondo_ok_confot, shadowOf(right.getBackground()).getCreatedFromResId());
		assertTrue("one answer only", !right.isEnabled());
	}

	@Test
	public void galleryShowsItsImagesPageByPage() throws Exception {
		open("1003");
		org.robolectric.android.controller.ActivityController<FotogaleriaActivity> gc = AppDriver.build(FotogaleriaActivity.class,
				new Intent(a, FotogaleriaActivity.class).putExtra("URL", "http://www.broadcaster.example/api/fotogalerias/8001.json")).setup();
		FotogaleriaActivity g = gc.get();
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.findViewById(R.id.pager);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		}, 5000));
		AppDriver.runUntil(null, 500);
		assertTrue(AppDriver.texts(pager), AppDriver.texts(pager).contains("El plató visto desde el público"));
		// The arrow buttons move the pager one page each way.
		g.findViewById(R.id.right).performClick();
		assertEquals(1, pager.getCurrentItem());
		g.findViewById(R.id.left).performClick();
		assertEquals(0, pager.getCurrentItem());

		// Turned, the gallery comes back with its pages.
		g = gc.recreate().get();
		AppDriver.runUntil(null, 500);
		assertTrue(AppDriver.texts(g.findViewById(R.id.pager)), AppDriver.texts(g.findViewById(R.id.pager)).contains("El plató visto desde el público"));
		g.findViewById(R.id.close).performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGalleryShowsAThumbnailStrip() throws Exception {
		open("1003");
		FotogaleriaActivity g = AppDriver.build(FotogaleriaActivity.class,
				new Intent(a, FotogaleriaActivity.class).putExtra("URL", "http://www.broadcaster.example/api/fotogalerias/8001.json")).setup().get();
		final android.widget.Gallery strip = (android.widget.Gallery) g.findViewById(R.id.gallery);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return strip.getAdapter() != null && strip.getAdapter().getCount() == 3;
			}
		}, 5000));
	}

	@Test
	public void liveChannelsListPlayOpenFullScreenAndTellWhenOneEnds() throws Exception {
		// A 1 s live poll lets a removed channel be noticed within the 8 s wait; finTimer runs
		// before the screen opens, so the poll it starts uses this interval.
		Common.time_Update = 1000;
		com.sytenex.mastve.timers.Timer_Directos.finTimer();
		org.json.JSONArray live = StandInServer.start().contenido("/api/directos/plato.json");
		org.json.JSONObject second = live.getJSONObject(1);
		try {
			open("1003");
			ViewGroup channels = liveChannels();
			View p = panel();
			assertTrue(AppDriver.texts(channels).contains("Cámara 2"));
			channels.getChildAt(1).performClick();
			AppDriver.runUntil(null, 500);
			// Tapping a channel plays it in the panel's VideoView; the address read back is the
			// one it prepared.
			String address = AppDriver.prepared((android.widget.VideoView) p.findViewById(R.id.vv));
			assertEquals("http://www.media.example/media/movil-video.mp4", address);

			p.findViewById(R.id.btnFullScreen).performClick();
			Intent full = started();
			assertEquals(VideoDirectoActivity.class.getName(), full.getComponent().getClassName());
			// Full screen passes the channel itself as the "directo" parcelable.
			assertEquals("5002", ((com.sytenex.mastve.structs.Struct_Directo) full.getParcelableExtra("directo")).getId());

			// The channel playing ends: the panel says so.
			live.remove(1);
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
							&& "El directo ha dejado de estar disponible y se eliminará de la lista.".equals(shadowOf(
									(android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
				}
			}, 8000));
		} finally {
			Common.time_Update = 30 * 1000;
			com.sytenex.mastve.timers.Timer_Directos.finTimer();
			if (live.length() == 1)
				live.put(second);
		}
	}

	@Test
	public void liveChannelPlaysInVitamioWhenThatPlayerIsChosen() throws Exception {
		com.sytenex.mastve.timers.Timer_Directos.finTimer();
		open("1003");
		Common.mSharedPreferences.edit().putString("VITAMIO", "vitamio").commit();
		try {
			liveChannels().getChildAt(0).performClick();
			Intent i = started();
			assertEquals(com.sytenex.mastve.activities.VideoDirectoVitamioActivity.class.getName(), i.getComponent().getClassName());
			// With the VITAMIO preference set, the "url" extra is expected to hold the channel's
			// id, 5001.
			assertEquals("5001", i.getStringExtra("url"));
		} finally {
			Common.mSharedPreferences.edit().remove("VITAMIO").commit();
		}
	}

	@Test
	public void audioPlaysAndPauses() throws Exception {
		// Robolectric's media player shadow prepares only data sources registered beforehand; this
		// one gets a 120 s duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.media.example/media/tableta-audio.mp4"),
				new ShadowMediaPlayer.MediaInfo(120000, 0));
		open("1003");
		View p = tap("La sintonía");
		TextView icon = (TextView) p.findViewById(R.id.icono_sidebar);
		p.findViewById(R.id.bottom_button).performClick();
		AppDriver.runUntil(null, 500);
		// The same button toggles playback, and its label switches between pause and listen.
		assertEquals("Pausa", icon.getText().toString());
		p.findViewById(R.id.bottom_button).performClick();
		assertEquals("Escuchar\naudio", icon.getText().toString());
		p.findViewById(R.id.bottom_button).performClick();
		assertEquals("Pausa", icon.getText().toString());
	}

	private static int options(ViewGroup root, Class<?> type) {
		// Counts matching views in the whole tree, but does not look inside a view that already
		// matches.
		int n = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			View c = root.getChildAt(i);
			if (type.isInstance(c))
				n++;
			else if (c instanceof ViewGroup)
				n += options((ViewGroup) c, type);
		}
		return n;
	}

	private static View first(ViewGroup root, Class<?> type) {
		// Depth-first search for the first view of the type; the recursive call runs twice on a
		// hit, once to test and once to return.
		for (int i = 0; i < root.getChildCount(); i++) {
			View c = root.getChildAt(i);
			if (type.isInstance(c))
				return c;
			if (c instanceof ViewGroup && first((ViewGroup) c, type) != null)
				return first((ViewGroup) c, type);
		}
		return null;
	}
}
