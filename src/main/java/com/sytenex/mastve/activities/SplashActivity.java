/*
 * Plays a muted intro video while the app loads schedule data, then opens HomeActivity once both
 * gates that inicio() checks are open. The asynctask flag is the video gate: it opens when the
 * stream URL lookup finds nothing, when the player prepares or gives up, when the device is
 * offline, or after a 10 s timeout. The download flag is the data gate: it opens when the
 * schedules, the hour timer and the 1 ms start timer agree. When offline it falls back to cached
 * schedules. It also fills static state that other screens read, such as the image loader, the
 * JSON file cache and the connectivity, tutorial and touch-block flags.
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import com.sytenex.mastve.R;
import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.timers.Timer_HomeUpdate;
import com.sytenex.mastve.timers.Timer_Hour;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.stats.StatsManage;

import connection.NetworkReceiver;
import connection.Networks;

import imageloader.FileCacheJson;
import imageloader.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import observers.NetworkObserver;

import utils.Alerts;

import ztnr.ZtnrFilterTester;

public class SplashActivity extends FragmentActivity implements
		Observer_Home, NetworkObserver, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "SPLASH";
	private static final String NAME_SCREEN = "SPLASH";
	private static ImageLoader imageLoader;
	private static FileCacheJson filecacheJson;
	private static SharedPreferences mSharedPreferences;
	public static String sPref = null;
	private NetworkReceiver receiver;
	private Context contexto;
	private VideoView video;
	/**
	 * Set only when playback still fails after the scheme retry in onError; sent to Home as the
	 * "VITAMIO" extra.
	 */
	private boolean vitamio = false;
	private String path;
	private boolean asynctask = false;
	/**
	 * Set by the 1 ms start timer; until then schedule and hour callbacks only record their
	 * results.
	 */
	private boolean bNext;
	private boolean bHour;
	private boolean bEmisiones;
	private boolean download = false;
	Timer timeout;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		contexto = SplashActivity.this;
		video = (VideoView) findViewById(R.id.videoView);
		video.setOnErrorListener(this);
		video.setOnPreparedListener(this);
		video.setOnCompletionListener(this);

		StatsManage.inicApplication(getApplication(),
				getString(R.string.stats_app), "Television", new boolean[] {
						true, true, true, true });

		imageLoader = new ImageLoader(SplashActivity.this, this);
		filecacheJson = new FileCacheJson(SplashActivity.this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkReceiver();
		registerReceiver(receiver, filter);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SplashActivity.this);
		NetworkReceiver.setObserver(this);

		// When online, the XML parse runs on its own thread and both timers report back through
		// the Observer_Home callbacks. When offline, the hour gate counts as passed and only
		// cached schedules are tried.
		if (Networks.isOnline(this)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					MetodosComunes.parserXML();
				}
			});
			t.start();
			Timer_HomeUpdate.inicioTimer(SplashActivity.this, this);
			Timer_Hour.inicioTimer(SplashActivity.this, this);
		} else {
			bHour = true;
			if (JsonParseEmision.setEmisionesFromCache()) {
				setObserverEmisiones(true);
			}
		}

		// Runs on the Timer thread, so inicio() can be reached from here off the main thread.
		Timer wait = new Timer();
		wait.schedule(new TimerTask() {

			@Override
			public void run() {
				bNext = true;
				if (bHour && bEmisiones) {
					download = true;
					inicio();
					try {
						JsonParseEmision.cancelAsync();
					} catch (ExceptionInInitializerError e) {

					}
				}
			}
		}, 1);

		// Forces both gates open after 10000 ms, so Home opens even if the video or the data never
		// report. It is cancelled in inicio(), onDestroy and the no-cache path of stateConection.
		timeout = new Timer();
		timeout.schedule(new TimerTask() {

			@Override
			public void run() {
				asynctask = true;
				download = true;
				inicio();
			}
		}, 10000);

		if (Networks.isOnline(this)) {
			new InicioAsyncTask().execute();
		} else {
			// Offline there is no stream to resolve, so the video gate opens now; inicio() still
			// waits for the data gate.
			asynctask = true;
			inicio();
		}
	}

	@Override
	public void setObserverEmisiones(boolean result) {
		// Fresh schedules with every other gate open start Home with touch unblocked. Schedules
		// taken from cache start it with Common.bBlockTouch set to true. If the cache cannot load
		// either, the screen closes after 2 s.
		bEmisiones = result;
		if (bNext && bEmisiones && bHour && Networks.isOnline(this)) {
			JsonParseEmision.cancelAsync();
			Common.bBlockTouch = false;
			download = true;
			inicio();
		} else {
			if (!Networks.isOnline(this) || !bEmisiones) {
				bHour = true;
				if (bNext && JsonParseEmision.setEmisionesFromCache()) {
					JsonParseEmision.cancelAsync();
					Common.bBlockTouch = true;
					download = true;
					inicio();
				} else {
					// This is reached when bNext is still false or the first cache load failed; a
					// cache that loads here leaves things to the start timer.
					if (!JsonParseEmision.setEmisionesFromCache()) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish();
					}
				}
			}
		}
	}

	@Override
	public void setTimerHomeUpdate() {

	}

	@Override
	public void setTimerHourUpdate(boolean result) {
		// A failed hour update shows the no-network alert but still opens the data gate and tries
		// inicio().
		if (!result) {
			bHour = true;
			Alerts.showAlertDialog(SplashActivity.this, getString(R.string.no_net));
			JsonParseEmision.cancelAsync();
			download = true;
			inicio();
		}
		if (bEmisiones && bNext) {
			JsonParseEmision.cancelAsync();
			download = true;
			inicio();
		} else {
			// Records that the hour step is done, so a later schedule callback can proceed.
			bHour = true;
		}
	}

	@Override
	protected void onStart() {
		if (video != null && ! video.isPlaying()){
			video.start();
		}
		super.onStart();
		// The user's "listPref" choice, default "Any", is copied into the shared common.Common on
		// every start.
		common.Common.sPref = mSharedPreferences.getString("listPref", "Any");
		updateConnectedFlags();
	}

	/**
	 * Actualiza los indicadores de conexion wifi y movil
	 */
	public void updateConnectedFlags() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// At most one of the two flags is true. Both are false when there is no active network or
		// it is not connected.
		if (activeInfo != null && activeInfo.isConnected()) {
			common.Common.wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			common.Common.mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			common.Common.wifiConnected = false;
			common.Common.mobileConnected = false;
		}
	}

	/**
	 * Static and set in onCreate, so it is null until a splash has been created.
	 */
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static FileCacheJson getFileCacheJson() {
		return filecacheJson;
	}

	@Override
	public void stateConection(boolean connect) {
		if (!connect) {
			bHour = true;
			// On a lost connection, cached schedules stand in for downloaded ones. With no cache,
			// the app alerts, waits 2 s with the alert shown and closes, without opening Home.
			if (JsonParseEmision.setEmisionesFromCache()) {
				setObserverEmisiones(true);
			}else{
				Alerts.showAlertDialog(
                        this,
                        "No tiene conexi\u00f3n ni datos anteriores");
				timeout.cancel();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
		}
	}
	
	/**
	 * Does nothing unless both gates are open. It then resets vitamio, download and asynctask, so
	 * a repeat call after the hand-off does nothing unless both gates are set again. The tutorial
	 * flag is "SI" only when "TUTO" was never stored; "TUTO" is then saved as "NO", so later
	 * launches get "NO".
	 */
	public void inicio() {
		if (download && asynctask) {
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(SplashActivity.this);
			Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mSharedPreferences.getString("TUTO", "").equals("")) {
				Common.tutorialFlag="SI";
			} else {
				Common.tutorialFlag="NO";
			}
			editor = mSharedPreferences.edit();
			editor.putString("TUTO", "NO").commit();
			if (vitamio) {
				intent.putExtra("VITAMIO", "vitamio");
			} else {
				intent.putExtra("VITAMIO", "novitamio");
			}
			timeout.cancel();
			vitamio = false;
			download = false;
			asynctask = false;
			startActivity(intent);
			finish();
			try {
				JsonParseEmision.cancelAsync();
			} catch (ExceptionInInitializerError e) {

			}
		}
	}

	@Override
	public void onResume() {
		if (video != null && ! video.isPlaying()){
			video.start();
		}
		StatsManage.resumeActivity(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (video != null && video.isPlaying()){
			video.pause();
		}
		super.onPause();
		StatsManage.pauseActivity();
	}

	@Override
	public void onStop() {
		if (video != null && video.isPlaying()){
			video.pause();
		}
		super.onStop();
	}
	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		// Playback is stopped only if it is playing and can pause. The pending schedule task is
		// cancelled and the connectivity receiver is unregistered.
		if (video != null && video.isPlaying() && video.canPause()){
			video.stopPlayback();
		}
		JsonParseEmision.cancelAsync();
		// A splash that is left opens no Home later.
		if (timeout != null)
			timeout.cancel();
		finish();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Resolves the stream URL off the main thread. A usable path starts loading the video, and
	 * onPrepared or onError then open the video gate. A missing path opens the gate at once.
	 */
	private class InicioAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			path = getUrl(Common.id, null);
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			if (path != null && !path.equalsIgnoreCase("")) {
				video.setVideoPath(path);
			} else {
				asynctask = true;
				inicio();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		vitamio = false;
		int numero = path.indexOf(":");
		if (!path.contains("httplive") && numero != -1) {
			String temp = path.substring(numero);
			path = "httplive".concat(temp);
			try {
				video.setVideoPath(path);
			} catch (Exception e) {
			}
		} else {
			vitamio = true;
			asynctask = true;
			inicio();
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Opening the gate comes first; the video is then muted, while playback itself is started
		// in onStart and onResume.
		asynctask = true;
		inicio();
		mp.setVolume(0, 0);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	/**
	 * Loads the prefix and key arrays into ZtnrFilterTester before asking it for the URL of
	 * idvideo. Any exception is printed and swallowed, and an empty result becomes null, so
	 * callers see only null or a non-empty URL.
	 */
	public String getUrl(String idvideo, String calidad) {
		String urlZTNR = "";
		try {
			ZtnrFilterTester.setVariables(
					getResources().getStringArray(R.array.prefix),
					getResources().getStringArray(R.array.keys));
			urlZTNR = ZtnrFilterTester.getURLZtnr(this, idvideo,
					true, calidad);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (urlZTNR == null || urlZTNR.equalsIgnoreCase("")) {
			urlZTNR = null;
		}
		return urlZTNR;
	}
}
