/*
 * Plays a video in full screen with the Vitamio player and hands control back to the caller
 * through an activity result. onCreate reads the intent extras, passes the URL to iniciarVideo to
 * resolve and start it, and wires a CustomMediaController whose MediaPlayerControl calls this
 * activity forwards to the VideoView. For a live stream, the activity registers itself as the
 * close listener of Timer_Directos and JsonParseEvento, and cerrarVideo then shows a blocking
 * dialog before leaving. Leaving through back, the controller's fullscreen toggle or that dialog
 * clears both listeners and returns RESULT_OK with the ORIGEN value it received.
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytenex.mastve.R;
import com.sytenex.mastve.custom.CustomMediaController;
import com.sytenex.mastve.observer.Observer_closefull;
import com.sytenex.mastve.parsers.JsonParseEvento;
import com.sytenex.mastve.structs.Struct_Directo;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.timers.Timer_Directos;
import com.sytenex.stats.StatsManage;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;

import ztnr.ZtnrFilterTester;

/**
 * Acts as both the media controller's player interface and the close observer for a live stream,
 * so all of those callbacks land on one instance.
 */
@SuppressLint("NewApi")
public class VideoDirectoVitamioActivity extends Activity implements 
MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, CustomMediaController.MediaPlayerControl, View.OnTouchListener,
Observer_closefull {

	/**
	 * Created only after iniciarVideo has run, so the touch listener installed there reads this
	 * field at touch time rather than when the listener is installed.
	 */
	private CustomMediaController controller;
	private Intent mIntent;
	/**
	 * Start position handed to seekTo; stays 0 when no "progress" extra is sent, which selects the
	 * no-seek http branch in iniciarVideo.
	 */
	private int mills;
	private VideoView videoView;

	private final String TAG = "VideoDirecto";
	/**
	 * Echoed back to the caller under "ORIGEN" on back; -1 means the caller sent none.
	 */
	private int mOrigen = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videovitamiodirecto);

		// All setup depends on this check, so when it fails videoView stays null, which is why
		// every lifecycle method tests it before use.
		if (LibsChecker.checkVitamioLibs(this)) {
			videoView = (VideoView) findViewById(R.id.videoViewTV);
			mIntent = getIntent();

			if(mIntent.hasExtra("progress"))
				mills = mIntent.getIntExtra("progress",0);

			if(mIntent.hasExtra("url")){
				String url = mIntent.getStringExtra("url");
				iniciarVideo(url);
			}

			// Only the presence of "bDirecto" is tested; the live-stream and event objects come
			// from the "directo" and "evento" extras.
			if(mIntent.hasExtra("bDirecto")){
				Timer_Directos.setCLoseListener((Struct_Directo)mIntent.getParcelableExtra("directo"), VideoDirectoVitamioActivity.this);
				JsonParseEvento.setCloseLister((Struct_Evento)mIntent.getParcelableExtra("evento"), VideoDirectoVitamioActivity.this);
			}

			if(mIntent.hasExtra("ORIGEN")){
				mOrigen = mIntent.getIntExtra("ORIGEN", -1);
			}				
			
			controller = new CustomMediaController(this); 
			controller.setMediaPlayer(this);
			controller.updateFullScreen();
			controller.setAnchorView( (FrameLayout) findViewById(R.id.player_control) );

		}
	}

	@Override
	public void onBackPressed() {

		// Deregisters this activity before finishing so a later close event cannot reach a
		// finished activity; the base back handling is not called, and finish() does the closing.
		Timer_Directos.setCLoseListener(null, null);
		JsonParseEvento.setCloseLister(null, null);
		mIntent.putExtra("ORIGEN", mOrigen);
		setResult(Activity.RESULT_OK, mIntent);
		overridePendingTransition(R.anim.stay, R.anim.slide_in);	
		finish();
		
	}

	@Override
	public void onStart() {
		if (videoView != null){ videoView.start();}
		super.onStart(); 
	}

	@Override
	public void onResume() { 
		if (videoView != null){ videoView.start();}
		super.onResume();
		StatsManage.resumeActivity(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {  
		super.onSaveInstanceState(outState); 
	}

	@Override
	public void onPause() {
		if (videoView != null){ videoView.pause();}
		super.onPause();
		StatsManage.pauseActivity();
	}

	@Override
	public void onStop() { 		
		if (videoView != null){ videoView.stopPlayback();}
		super.onStop();
	}

	@Override
	public void onDestroy() { 
		if (videoView != null){ videoView.stopPlayback();}
		super.onDestroy();
	}

	/**
	 * Chooses a source from the URL form: a ".json" URL yields an id for ZtnrFilterTester, an http
	 * URL plays directly, and anything else is passed whole to ZtnrFilterTester.
	 */
	public void iniciarVideo(String url) {

		videoView.setVisibility(View.VISIBLE); 

		
		if(url.contains(".json")){
			
			
			// For ".../canal/123.json" the text before ".json" is split on "/" and the last piece,
			// "123", becomes the id.
			int fin = url.indexOf(".json");
			String[] id = url.substring(0, fin).split("/");
			String id_final = id[id.length -1];

			try {

				// Loads the prefix and key arrays from resources before resolving the id; the
				// non-json branch below does not call this first.
				ZtnrFilterTester.setVariables(getResources().getStringArray(R.array.prefix),
						getResources().getStringArray(R.array.keys));
				
				if(id_final != null){
					
					String urlZtnr = ZtnrFilterTester.getURLZtnr(this, id_final, true, null);
					videoView.setVideoPath(urlZtnr);							   
					videoView.seekTo(mills);
					videoView.start();
					
				}else{
					
					Toast.makeText(this, "Lo lamentamos pero no se puede reproducir el vídeo", Toast.LENGTH_SHORT).show();
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();							
						}
					}, 300);					
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}else if(url.startsWith("http") && mills == 0){
			
			videoView.setVideoPath(url);
			videoView.start();
						
		}else if(url.startsWith("http") && mills != 0){
			
			videoView.setVideoPath(url);
			videoView.seekTo(mills);
			videoView.start();
			
		}else if(!url.startsWith("http")){
			
			try {

				String urlZtnr = ZtnrFilterTester.getURLZtnr(this, url, true, null);
				videoView.setVideoPath(urlZtnr);							   
				videoView.seekTo(mills);
				videoView.start();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		// Ending playback closes the activity instead of staying on the last frame.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
				finish();
			}
		});

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controller.show();
				// Returning false lets the touch reach the VideoView's own handling after the
				// controller is shown.
				return  false;
			}
		});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false lets the player fall back to its default error handling.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) { }

	@Override
	public void onCompletion(MediaPlayer mp) { }

	@Override
	public void onPrepared(MediaPlayer mp) { 	
		controller.show();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) { }

	@Override
	public boolean canPause() { return true; }

	@Override
	public boolean canSeekBackward() { return true; }

	@Override
	public boolean canSeekForward() { return true; }

	/**
	 * Always reports 0, so the controller shows no buffered progress.
	 */
	@Override
	public int getBufferPercentage() { return 0; }

	/**
	 * The player reports positions as long; they are cast to int for the controller interface.
	 */
	@Override
	public int getCurrentPosition() { return ((int) videoView.getCurrentPosition()); }

	@Override
	public int getDuration() { return ((int) videoView.getDuration()); }

	@Override
	public boolean isPlaying() { return videoView.isPlaying(); }

	@Override
	public void pause() { videoView.pause(); }

	@Override
	public void seekTo(int pos) { videoView.seekTo(pos); }

	@Override
	public void start() { videoView.start(); }

	@Override
	public boolean isFullScreen() { return false; }

	/**
	 * There is no windowed mode here, so the fullscreen button leaves the player the same way back
	 * does.
	 */
	@Override
	public void toggleFullScreen() { onBackPressed(); }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		controller.show();
		return false;
	}

	@Override
	public void cerrarVideo() {
		// The close callback may arrive off the UI thread, and the dialog has to be built and
		// shown on it.
		runOnUiThread(new Runnable() { 
		      public void run() { 
		        try { 
		          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoDirectoVitamioActivity.this); 

		          alertDialogBuilder.setTitle(getString(R.string.app_name)); 

		          // set dialog message 
		          alertDialogBuilder 
		            .setMessage("Este directo ha dejado de estar disponible") 
		            .setCancelable(false) 
		            .setPositiveButton("OK", 
		              new DialogInterface.OnClickListener() { 
		                // Not cancelable, so OK is the only way out; onBackPressed already clears
		                // both listeners and finishes.
		                public void onClick(DialogInterface dialog,int id) { 

		                  onBackPressed();
		                  Timer_Directos.setCLoseListener(null, null);
		                  JsonParseEvento.setCloseLister(null, null);
		                } 
		              }); 
		          
		           
		          // create alert dialog 
		          AlertDialog alertDialog = alertDialogBuilder.create(); 

		          // show it 
		          alertDialog.show(); 
		        } catch (Exception e){ 
		          // If the dialog cannot be shown, both listeners are still cleared so no further
		          // close events target this activity.
		          Timer_Directos.setCLoseListener(null, null);
                  JsonParseEvento.setCloseLister(null, null);
		        } 
		        
		      } 
		    });
	}
}
