/*
 * Full-screen player for a video passed in through Intent extras. onCreate takes a resume offset
 * and a URL and starts playback. For live content it also registers with Timer_Directos and
 * JsonParseEvento, so they can call cerrarVideo when the stream ends. CustomMediaController drives
 * playback through this activity's MediaPlayerControl methods, and each of these passes straight
 * through to NativeVideoView. Leaving through back, the full-screen toggle or the close dialog
 * clears those listeners and returns the incoming intent with "ORIGEN" and "position".
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sytenex.mastve.R;
import com.sytenex.mastve.custom.CustomMediaController;
import com.sytenex.mastve.observer.Observer_closefull;
import com.sytenex.mastve.parsers.JsonParseEvento;
import com.sytenex.mastve.structs.Struct_Directo;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.timers.Timer_Directos;
import com.sytenex.mastve.utils.Common;
import com.sytenex.stats.StatsManage;

import customViews.NativeVideoView;

@SuppressLint("NewApi")
public class VideoDirectoActivity extends Activity implements
		NativeVideoView.NativeVideoViewErrorListener, NativeVideoView.NativeVideoViewPrepareListener,
		NativeVideoView.NativesetVideoSizeChangedListener, NativeVideoView.NativeOnCompleteListener,
		CustomMediaController.MediaPlayerControl, View.OnTouchListener, Observer_closefull {

	private final String TAG = "VideoDirecto";
	private NativeVideoView videoView;
	private CustomMediaController controller;
	private Intent mIntent;
	/**
	 * mills is the offset handed to the player; for http URLs, 0 selects the plain start. position
	 * is only passed back in the result.
	 */
	private int mills, position;
	/**
	 * Stays -1 when the caller sends no "ORIGEN", and is returned unchanged.
	 */
	private int mOrigen = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videodirecto);
		videoView = (NativeVideoView) findViewById(R.id.videoViewTV);

		mIntent = getIntent();
		if (mIntent.hasExtra("progress")) {
			mills = mIntent.getIntExtra("progress", 0);
		}

		if (mIntent.hasExtra("url")) {
			// Without a "url" extra no video is started and no player listeners are attached.
			iniciarVideo(mIntent.getStringExtra("url"));
		}

		if (mIntent.hasExtra("bDirecto")) {
			Timer_Directos.setCLoseListener(
					(Struct_Directo) mIntent.getParcelableExtra("directo"),
					VideoDirectoActivity.this);
			JsonParseEvento
					.setCloseLister(
							(Struct_Evento) mIntent.getParcelableExtra("evento"),
							VideoDirectoActivity.this);
		}

		if (mIntent.hasExtra("ORIGEN")) {
			mOrigen = mIntent.getIntExtra("ORIGEN", -1);
		}

		if (mIntent.hasExtra("position")) {
			position = mIntent.getIntExtra("position", 0);
		}

		controller = new CustomMediaController(VideoDirectoActivity.this);
		controller.setMediaPlayer(this);
		controller.updateFullScreen();
		controller.setAnchorView((FrameLayout) findViewById(R.id.player_control));
	}
	
	@Override
	public void onBackPressed(){
		// Listeners are cleared first so that no later close callback reaches a finished screen.
		// The incoming intent is reused as the result, with ORIGEN and position added.
		Timer_Directos.setCLoseListener(null, null);
		JsonParseEvento.setCloseLister(null, null);
		mIntent.putExtra("ORIGEN", mOrigen);
		mIntent.putExtra("position",position);
		setResult(Activity.RESULT_OK, mIntent);
		overridePendingTransition(R.anim.stay, R.anim.slide_in);
		finish();
	}

	@Override
	public void onStart() {
		// Each lifecycle step is forwarded to NativeVideoView before or after the matching super
		// call.
		if(videoView != null){
			videoView.onStart();
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		if(videoView != null){
			videoView.onResume();
		}
		super.onResume();
		
		StatsManage.resumeActivity(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		if(videoView != null){
			videoView.onPause();
		}
		super.onPause();
		
		StatsManage.pauseActivity();
	}

	@Override
	public void onStop() {
		if(videoView != null){
			videoView.onStop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(videoView != null){
			videoView.onDestroy();
		}
		super.onDestroy();
	}

	public void iniciarVideo(String url) {

		videoView.setVisibility(View.VISIBLE);
		// For a ".json" URL the last path segment before ".json" is used as the id, so
		// "a/b/123.json" gives "123". Http URLs use the plain call when mills is 0 and the timed
		// call otherwise. Any other URL uses the timed call with the same true flag as the .json
		// case.
		if (url.contains(".json")) {
			int fin = url.indexOf(".json");
			String[] id = url.substring(0, fin).split("/");
			String id_final = id[id.length - 1];
			videoView.iniciarVideo(id_final, true, Common.time_CurrentString, mills);
		} else if (url.startsWith("http") && mills == 0){			
			videoView.iniciarVideo(url, false);
		} else if (url.startsWith("http") && mills != 0){
			videoView.iniciarVideo(url ,false ,Common.time_CurrentString, mills);
		}else if (!url.startsWith("http")){
			videoView.iniciarVideo(url, true, Common.time_CurrentString, mills);
		}
	
		videoView.setCompleteListener(this);
		videoView.setOnPrepareListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controller.show();
				return false;
			}
		});
	}

	@Override
	public void OnComplete() {
		// Closes directly, without the result and listener clearing that onBackPressed does.
		this.finish();
	}

	@Override
	public void onErrorListener() {
	}

	@Override
	public void onPrepareListener() {
		// Playback starts only once the player reports it is prepared, and the controls are shown
		// then.
		videoView.start();
		controller.show();
	}

	@Override
	public void OnVideoSizeChanged() {
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}

	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
		// The screen is always full screen, so the toggle leaves it through the normal back path.
		onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		controller.show();
		return false;
	}

	@Override
	public void cerrarVideo() {
		// The close callback can arrive from a timer or parser thread, and the dialog has to be
		// built on the UI thread. It cannot be dismissed except by OK, which leaves through
		// onBackPressed. If building it fails, only the listeners are cleared and the screen stays
		// open.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							VideoDirectoActivity.this);
					alertDialogBuilder.setTitle(getString(R.string.app_name));
					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Este directo ha dejado de estar disponible")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											onBackPressed();
											Timer_Directos.setCLoseListener(null,
													null);
											JsonParseEvento.setCloseLister(null,
													null);
										}
									});
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
				} catch (Exception e) {
					Timer_Directos.setCLoseListener(null, null);
					JsonParseEvento.setCloseLister(null, null);
				}
			}
		});

	}
}
