/*
 * Drives the player and viewer activities one at a time through AppDriver.build. Each test checks
 * the address the video view was given, the play state, the result intent on close, URL signing
 * through ZtnrFilterTester, a live feed that ends, and the web and full-screen image viewers.
 * setUp repeats what the splash does before any player opens: it loads the signing prefixes and
 * keys from resources into ZtnrFilterTester and sets Common.time_CurrentString to now. It also
 * starts the backend and installs BouncyCastle when it is missing. Players take their source from
 * the "url" extra, so every launch intent is built by player(), and AppDriver.leave closes
 * everything after each test.
 */
package com.sytenex.mastve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Security;
import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.activities.VideoDirectoVitamioActivity;
import com.sytenex.mastve.activities.WebViewActivity;
import com.sytenex.mastve.structs.Struct_Directo;
import com.sytenex.mastve.timers.Timer_Directos;
import com.sytenex.mastve.utils.Common;

import customViews.NativeVideoView;
import server.StandInServer;
import utils.Dates;
import ztnr.ZtnrFilterTester;

/** The players and viewers (J30–J33). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayersTest {

	@After
	public void leave() throws InterruptedException {
		AppDriver.leave();
	}

	/**
	 * A plain http address, which the player plays as given without signing.
	 */
	private static final String VIDEO = "http://www.media.example/media/video.mp4";

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		// Android's crypto provider knows AES/CBC/PKCS7Padding; the JVM needs one that does.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		// What the splash sets up before any player opens: the signing prefixes and keys, and the clock.
		ZtnrFilterTester.setVariables(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.prefix),
				RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.keys));
		// The time string uses the FULL_GUION format, and getURLZtnr takes it as an argument when
		// signing.
		Common.time_CurrentString = Dates.dateToString(new Date(), common.Common.FULL_GUION);
	}

	private static Intent player(Class<? extends Activity> c, String url) {
		// The same class is both the intent's target and what AppDriver.build instantiates, so the
		// two must match.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("url", url);
	}

	/** The address the player was given, once the media reports itself prepared. */
	private static String prepared(NativeVideoView v) throws Exception {
		// The 200 ms run after preparation lets the callbacks that start playback and seek to the
		// start position take effect.
		String address = AppDriver.prepared(v);
		AppDriver.runUntil(null, 200);
		return address;
	}

	@Test
	public void httpVideoPlaysFromItsPositionWithControlsAndReturnsOnFullScreenButton() throws Exception {
		// "progress" is the start position in milliseconds; "ORIGEN" and "position" come back
		// unchanged in the result, 2 and 3.
		ActivityController<VideoDirectoActivity> c = AppDriver.build(VideoDirectoActivity.class,
				player(VideoDirectoActivity.class, VIDEO).putExtra("progress", 5000).putExtra("ORIGEN", 2).putExtra("position", 3)).setup();
		VideoDirectoActivity a = c.get();
		NativeVideoView video = (NativeVideoView) a.findViewById(R.id.videoViewTV);
		assertEquals(VIDEO, prepared(video));
		assertTrue(video.isPlaying());
		assertEquals(5000, video.getCurrentPosition());

		View full = a.findViewById(R.id.btnFullScreen);
		assertTrue("controls shown", full.isShown());
		// The play/pause control is the first sibling of the full-screen button in the control
		// bar.
		View playPause = ((ViewGroup) full.getParent()).getChildAt(0);
		playPause.performClick();
		assertFalse(video.isPlaying());
		playPause.performClick();
		assertTrue(video.isPlaying());

		// Back from the background: the video plays on.
		c.pause().stop().restart().start().resume();
		assertTrue(video.isPlaying());

		// The full-screen button finishes the player with RESULT_OK and hands back ORIGEN and
		// position.
		full.performClick();
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, result.getIntExtra("ORIGEN", -1));
		assertEquals(3, result.getIntExtra("position", -1));

		// A list of videos plays its entries one after another.
		video.iniciarListaDeVideos(java.util.Arrays.asList(VIDEO + "?1", VIDEO + "?2"));
		for (final String next : new String[] { VIDEO + "?1", VIDEO + "?2" }) {
			final NativeVideoView v = video;
			assertTrue(next, AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					return next.equals(shadowOf(v).getVideoURIString());
				}
			}, 5000));
			shadowOf(video).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		}
	}

	@Test
	public void signedIdsPlayTheAddressTheSignedUrlRedirectsTo() throws Exception {
		String signed = "http://www.media.example/media/movil-video.mp4";
		// A full API address and a bare numeric id resolve to the same signed address.
		for (String url : new String[] { "http://www.broadcaster.example/api/videos/1694255.json", "1694255" }) {
			VideoDirectoActivity a = AppDriver.build(VideoDirectoActivity.class, player(VideoDirectoActivity.class, url)).setup().get();
			NativeVideoView video = (NativeVideoView) a.findViewById(R.id.videoViewTV);
			assertEquals(url, signed, prepared(video));
			assertTrue(video.isPlaying());
		}
		// The medium quality always takes the mobile prefix; audio the tablet one.
		assertEquals(signed, ZtnrFilterTester.getURLZtnr(RuntimeEnvironment.getApplication(), "1694255", true, "MEDIA", Common.time_CurrentString));
		assertEquals("http://www.media.example/media/tableta-audio.mp4",
				ZtnrFilterTester.getURLZtnr(RuntimeEnvironment.getApplication(), "9001", false, null, Common.time_CurrentString));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletOnWifiSignsWithTheTabletPrefix() throws Exception {
		// A Wi-Fi radio that is on but not connected is no Wi-Fi: the mobile data signs.
		assertEquals("http://www.media.example/media/movil-video.mp4",
				ZtnrFilterTester.getURLZtnr(RuntimeEnvironment.getApplication(), "1694255", true, null, Common.time_CurrentString));
		// Only a Wi-Fi network in the CONNECTED state switches signing to the tablet prefix on a
		// tablet.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		assertEquals("http://www.media.example/media/tableta-video.mp4",
				ZtnrFilterTester.getURLZtnr(RuntimeEnvironment.getApplication(), "1694255", true, null, Common.time_CurrentString));
	}

	@Test
	public void aVideoThatFailsChecksTheRegionAndTells() throws Exception {
		VideoDirectoActivity a = AppDriver.build(VideoDirectoActivity.class,
				player(VideoDirectoActivity.class, "http://www.media.example/media/roto.mp4")).setup().get();
		NativeVideoView video = (NativeVideoView) a.findViewById(R.id.videoViewTV);
		AppDriver.runUntil(null, 500);
		// Fires a playback error by hand (what = 1); the player then checks the region and shows
		// the failure toast.
		shadowOf(video).getOnErrorListener().onError(new android.media.MediaPlayer(), 1, 0);
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return "No se ha podido reproducir el video".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// An empty string from isGeolocalizado means the caller's region is served.
		assertEquals("", new ztnr.ZtnrFilterTester().isGeolocalizado(a));
		// Where the data serves no region of the caller's address, the region check refuses.
		java.io.File dir = java.nio.file.Files.createTempDirectory("standin").toFile();
		java.nio.file.Files.write(new java.io.File(dir, "regiones.json").toPath(),
				"{\"servidas\":[\"ES\"],\"direcciones\":{\"127.0.0.1\":\"FR\"}}".getBytes("UTF-8"));
		System.setProperty("standin.data", dir.getPath());
		try {
			assertEquals("Este contenido no está disponible en su zona", new ztnr.ZtnrFilterTester().isGeolocalizado(a));
		} finally {
			System.clearProperty("standin.data");
		}
		// An id that is not a number can't be signed.
		AppDriver.build(VideoDirectoActivity.class, player(VideoDirectoActivity.class, "http://x.example/a/video.json")).setup();
		assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				return "Error al reproducir el video".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
	}

	@Test
	public void liveChannelThatEndsClosesThePlayer() throws Exception {
		String feed = "http://www.broadcaster.example/api/directos/plato.json";
		// The feed's JSON array is edited in place; the finally block puts the removed camera back
		// so later tests find the feed whole.
		JSONArray live = StandInServer.start().contenido("/api/directos/plato.json");
		JSONObject camara = live.getJSONObject(0);
		Struct_Directo directo = new Struct_Directo();
		directo.setId(camara.getString("id"));
		VideoDirectoActivity a = AppDriver.build(VideoDirectoActivity.class, player(VideoDirectoActivity.class, VIDEO)
				.putExtra("bDirecto", true).putExtra("directo", directo).putExtra("ORIGEN", 4)).setup().get();
		live.remove(0);
		try {
			// Any timer still running is stopped first, so the only one polling is the one started
			// against this player and feed.
			Timer_Directos.finTimer();
			Timer_Directos.inicioTimer(null, a, feed);
			assertTrue(AppDriver.runUntil(new AppDriver.Condition() {
				public boolean holds() {
					// The player's loading dialog is an AlertDialog too; the notice comes after it.
					return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
							&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
				}
			}, 5000));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Este directo ha dejado de estar disponible", shadowOf(dialog).getMessage().toString());
			// Confirming the notice finishes the player and returns ORIGEN 4 as given.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.runUntil(null, 300);
			assertTrue(a.isFinishing());
			assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("ORIGEN", -1));
		} finally {
			Timer_Directos.finTimer();
			live.put(0, camara);
		}
	}

	@Test
	public void vitamioPlayerPlaysAndReturns() throws Exception {
		// The Vitamio player plays on setup, and Back finishes it with ORIGEN returned.
		VideoDirectoVitamioActivity a = AppDriver.build(VideoDirectoVitamioActivity.class,
				player(VideoDirectoVitamioActivity.class, VIDEO).putExtra("ORIGEN", 2)).setup().get();
		io.vov.vitamio.widget.VideoView video = (io.vov.vitamio.widget.VideoView) a.findViewById(R.id.videoViewTV);
		assertTrue(video.isPlaying());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("ORIGEN", -1));
	}

	@Test
	public void browserShowsThePageAndClosesWithItsResult() throws Exception {
		String url = "http://www.broadcaster.example/bases/";
		WebViewActivity a = AppDriver.build(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", url).putExtra("ORIGEN", 0)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Fired by hand because the shadow WebView never finishes a load; once finished, the
		// progress bar is hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar1).getVisibility());

		a.findViewById(R.id.btnRefresh).performClick();
		// Refresh reloads through a JavaScript URL rather than by loading the address again.
		assertEquals("javascript:window.location.reload( true )", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.cerrar).performClick();
		assertTrue(a.isFinishing());
		// The result's ORIGEN is 8 even though 0 was passed in, so this value is set by the
		// browser itself.
		assertEquals(8, shadowOf(a).getResultIntent().getIntExtra("ORIGEN", -1));
	}

	@Test
	public void imageShowsFullScreenAndATapCloses() throws Exception {
		FullScreenImageActivity a = AppDriver.build(FullScreenImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
						.putExtra("URL", "http://img.media.example/i/?w=40&h=30&i=presentador.jpg")).setup().get();
		final ImageView image = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The served image is 40x30; the placeholder is square.
		assertTrue("the image loads", AppDriver.runUntil(new AppDriver.Condition() {
			public boolean holds() {
				// The 40×30 image passes because 40 × 3 = 120 = 30 × 4; a square placeholder of
				// side s gives 3s ≠ 4s.
				return image.getDrawable().getIntrinsicWidth() * 3 == image.getDrawable().getIntrinsicHeight() * 4;
			}
		}, 5000));
		// A tap anywhere on the image closes the viewer with RESULT_OK.
		image.performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
