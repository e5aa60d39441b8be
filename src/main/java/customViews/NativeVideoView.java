/*
 * A VideoView that finds the playable URL for one video or a playlist off the UI thread, then
 * loads it and starts playback once the player is prepared. The iniciarVideo overloads and
 * iniciarListaDeVideos store either urlVideo or mListaUrlVideos and post myRunner. That starts a
 * Play task, whose background step calls the private iniciarVideo, optionally passing the URL
 * through ZtnrFilterTester.getURLZtnr. onPostExecute then sets the URI, and onPrepared seeks and
 * starts. The MediaPlayer callbacks advance the playlist, retry or report errors, and forward
 * events to optional listeners, while the lifecycle methods save and restore the position through
 * SharedPreferences.
 */
package customViews;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.sytenex.utils.R;

import java.io.IOException;
import java.util.List;

import utils.Dates;

import ztnr.ZtnrFilterTester;

@SuppressLint("NewApi")
public class NativeVideoView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private String TAG = "NativeVideoView";
	private String urlVideo;
	private boolean isZtnr;
	/**
	 * Index into mListaUrlVideos of the entry to play; onCompletion advances it and wraps it to 0.
	 */
	private int mPosition = 0;
	private List<String> mListaUrlVideos;
	private Context context;
	private ProgressDialog pd;
	private final String VIDEO_PREFERENCES = "VIDEO_PREFERENCES";
	private final String VIDEO_STATE = "VIDEO_STATE";
	private NativesetVideoSizeChangedListener mListenerSize;
	private NativeVideoViewErrorListener mListener;
	private NativeOnCompleteListener mListenerComplete;
	private NativeVideoViewPrepareListener mListenerPrepare;
	private Play playVideo;
	/**
	 * True while the checkGeo task runs, so onError does not start a second one.
	 */
	private boolean checkingGeo = false;
	/**
	 * Set by Play.onPreExecute and cleared on cancel, error, completion and onDestroy; onResume
	 * and onStart restart playback only while it is true.
	 */
	private Boolean videoIniciado = false;
	private Handler myHandler;
	private Boolean isPlaylist = false;
	private String fecha = null;
	/**
	 * Start offset in milliseconds applied in onPrepared, where 0 means from the beginning. Only
	 * the four-argument iniciarVideo writes it, so the value carries over to later loads.
	 */
	private int mMillis=0;
	
	/**
	 * Used when inflated from a layout. The prepared listener is registered later, in
	 * Play.onPostExecute, just before the URI is set.
	 */
	public NativeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		myHandler = new Handler();
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	
	public NativeVideoView(Context context) {
		super(context);
		this.context = context;
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		myHandler = new Handler();
		setOnCompletionListener(this);
		setOnErrorListener(this);
		setOnPreparedListener(this);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void iniciarVideo(String url, boolean isZtnr) {
		this.isZtnr = isZtnr;			
		// The date comes from preferences; if none is stored, Dates.getDate is called and the
		// preferences are read again only when it returns true.
		String date = Dates.getPreferencesDate(context);
		if (date==null){
			if(Dates.getDate(context)){
				date = Dates.getPreferencesDate(context);
			}
		}
		fecha = date;
				
		// A running Play is cancelled only when the new URL differs from the current one; with the
		// same URL it keeps running and a second task is still posted.
		if (url != null)
			if (urlVideo != null)
				if (!url.equals(urlVideo))
					if (playVideo != null)
						if (!playVideo.isCancelled())
							playVideo.cancel(true);
		// Switches to single-video mode, dropping any playlist, even when url is null.
		setUrlVideo(url);
		myHandler.post(myRunner);
		
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void iniciarVideo(String url, boolean isZtnr, String fecha, int millis) {		
		// The caller supplies the date and seek offset directly. A null url keeps the previous
		// urlVideo and playlist state.
		this.fecha = fecha;
		this.isZtnr = isZtnr;
		this.mMillis = millis;		
		if (url != null)
			if (urlVideo != null)
				if (!url.equals(urlVideo))
					if (playVideo != null)
						if (!playVideo.isCancelled())
							playVideo.cancel(true);
		if (url != null)
			setUrlVideo(url);

		myHandler.post(myRunner);
		
	}
	
	public void setIniciado(boolean inic){
		videoIniciado=inic;
	}
	
	Runnable myRunner = new Runnable() {
		public void run() {
			// Each post runs a new Play; playVideo keeps only the latest, so only that one can be
			// cancelled by iniciarVideo.
			playVideo = (Play) new Play().execute();
		}
	};
	
	public void iniciarListaDeVideos(List<String> listaUrlVideos) {
		setmListaUrlVideos(listaUrlVideos);
		// mPosition is not reset here, so the new list starts at the index left by the previous
		// list.
		myHandler.post(myRunner);
	}

	/**
	 * Called from Play.doInBackground. Without ZTNR urlVideo, or else the current playlist entry,
	 * is played as given.
	 */
	private boolean iniciarVideo() {
		// With ZTNR the resolved URL replaces urlVideo. fecha is passed only for a single URL, and
		// playlist entries get null. An IOException dismisses the dialog, starts checkGeo and
		// reports failure.
		boolean iniciado = true;
		if (isZtnr) {
			String urlZTNR = "";
			try {
				if (urlVideo != null)
					urlZTNR = ZtnrFilterTester.getURLZtnr(context, urlVideo,true, null, fecha);
				else {
					if (mListaUrlVideos != null && mListaUrlVideos.size() > 0) {
						urlZTNR = ZtnrFilterTester.getURLZtnr(context, mListaUrlVideos.get(mPosition),true, null, null);
					} else {
						Toast.makeText(context, "No hay video",Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			} catch (IOException e) {
				 pd.dismiss();
				 checkGeo();
				 return false;
			}
			// A null or empty result leaves urlVideo unchanged and reports failure, so
			// Play.onPostExecute shows an error toast instead of setting the URI.
			if (urlZTNR != null && !urlZTNR.equalsIgnoreCase(""))
			{
				urlVideo = urlZTNR;
				iniciado = urlVideo!=null && !urlVideo.equalsIgnoreCase("")?true:false;	
			}
			else
				iniciado = false;
		} else if (urlVideo == null) {
			// Without ZTNR a playlist entry is played as given.
			if (mListaUrlVideos != null && mListaUrlVideos.size() > 0)
				urlVideo = mListaUrlVideos.get(mPosition);
			else
				iniciado = false;
		}
		return iniciado;
	}

	// MediaPlayer onError
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Error al cargar el video: " + what);

		 pd.dismiss();

		// En versiones anteriores a la API 12 se reintenta con el esquema "httplive"
		if (Build.VERSION.SDK_INT < 12 && !urlVideo.contains("httplive")) {
			int numero = urlVideo.indexOf(":");
			String temp = urlVideo.substring(numero);
			urlVideo = "httplive" + temp;
			Log.e(TAG, "PATH " + urlVideo);
			setVideoPath(urlVideo);
		} else {
			 pd.dismiss();
			videoIniciado=false;
			if(!checkingGeo){
				checkGeo();
			}
			if (mListener != null) {
				mListener.onErrorListener();
			}

		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	// MediaPlayer onCompletion
	@Override
	public void onCompletion(MediaPlayer mp) {
		videoIniciado=false;
		if (isPlaylist) {
			// With three entries, finishing index 2 moves mPosition to 3, which wraps to 0 so the
			// list loops.
			mPosition++;
			if (mPosition >= mListaUrlVideos.size())
				mPosition = 0;
			// The resolved URL of the last entry is dropped, so the next entry is resolved and set.
			urlVideo = null;
			myHandler.post(myRunner);
		}

		if (mListenerComplete != null) {
			mListenerComplete.OnComplete();
		}
	}

	// MediaPlayer onPrepared
	public void onPrepared(MediaPlayer mp) {
		try {
			// The seek is issued before start so playback begins at mMillis. If the player throws
			// IllegalStateException, the error is only logged and the prepare listener is not
			// called.
			if(mMillis!=0){
				seekTo(mMillis);
			}
			// Registered on each prepared player, because every new URI gets a new MediaPlayer.
			mp.setOnVideoSizeChangedListener(this);
			start();
			if (mListenerPrepare != null) {
				mListenerPrepare.onPrepareListener();
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, ""+e.getMessage());
		}

	}

	// MediaPlayer onVideoSizeChanged
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mListenerSize != null) {
			mListenerSize.OnVideoSizeChanged();
		}
	}

	private void checkGeo()
	{
		ZtnrFilterTester consumer = new ZtnrFilterTester();
		// checkingGeo is set inside doInBackground. The toast in onPostExecute depends on whether
		// urlVideo contains ".m3u8" (the live-stream message) or not.
		AsyncTask<Void, Void, String> loadGeo = new AsyncTask<Void, Void, String>()
		{
			protected String doInBackground(Void... p)
			{
				checkingGeo = true;
				return consumer.isGeolocalizado(context);
			}

			protected void onPostExecute(String error)
			{
				 pd.dismiss();
				if (!error.equalsIgnoreCase("")) {
					if(urlVideo.contains(".m3u8"))
						Toast.makeText(context, "En estos momentos no hay directo disponible, disculpe las molestias", Toast.LENGTH_SHORT).show();
					else 
						Toast.makeText(context, "No se ha podido reproducir el video", Toast.LENGTH_SHORT).show();
				}
				else{
					if(urlVideo.contains(".m3u8"))
						Toast.makeText(context, "En estos momentos no hay directo disponible, disculpe las molestias", Toast.LENGTH_SHORT).show();
					else 
						Toast.makeText(context, "No se ha podido reproducir el video", Toast.LENGTH_SHORT).show();
				}
				checkingGeo = false;

			}
		};
		loadGeo.execute();
	}

	/**
	 * The saved position comes from one fixed preferences file and key, so it is the last position
	 * saved by any NativeVideoView in the app.
	 */
	public void onResume() {
		if (this != null)
			if (videoIniciado)
				if (!isPlaying()) {
					seekTo(getLastVideoPosition());
					start();
				}
	}

	public void onStart() {
		if (this != null)
			if (videoIniciado)
				if (!isPlaying()) {
					seekTo(getLastVideoPosition());
					start();
				}	

	}

	/**
	 * The position is saved only if the video was playing, so an already paused video keeps its
	 * earlier saved value.
	 */
	public void onPause() {
		if (this != null)
			if (isPlaying()) {
				pause();
				saveVideoPosition();
			}
	}

	public void onStop() {
		if (this != null)
			if (isPlaying()) {
				pause();
				saveVideoPosition();
			}
	}

	/**
	 * Playback stops only when it is both playing and pausable; otherwise videoIniciado stays as
	 * it was.
	 */
	public void onDestroy() {
		if (this != null)
			if (isPlaying())
				if (canPause()){
					stopPlayback();
					videoIniciado=false;
				}

	}

	private int getLastVideoPosition() {
		SharedPreferences settings = context.getSharedPreferences(VIDEO_PREFERENCES, Context.MODE_PRIVATE);
		int lastPosition = settings.getInt(VIDEO_STATE, 0);
		return lastPosition;
	}

	private void saveVideoPosition() {
		SharedPreferences settings = context.getSharedPreferences(VIDEO_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try {
			if (this != null) {
				// A position at or past the end is stored as 0 so the next resume starts over;
				// with a 60000 ms duration, 60000 saves 0 and 30000 saves 30000. commit writes
				// synchronously.
				if (getCurrentPosition() < getDuration())
					editor.putInt(VIDEO_STATE, getCurrentPosition());
				else
					editor.putInt(VIDEO_STATE, 0);

				editor.commit();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public String getUrlVideo() {
		return urlVideo;
	}

	private void setUrlVideo(String urlVideo) {
		// Single URL and playlist modes exclude each other; this setter and setmListaUrlVideos
		// each clear the other's state.
		this.urlVideo = urlVideo;
		mListaUrlVideos = null;
		isPlaylist = false;
	}

	public List<String> getmListaUrlVideos() {
		return mListaUrlVideos;
	}

	private void setmListaUrlVideos(List<java.lang.String> mListaUrlVideos) {
		this.mListaUrlVideos = mListaUrlVideos;
		urlVideo = null;
		isPlaylist = true;
	}

	public void setOnErrorListener(NativeVideoViewErrorListener listener) {
		// A null listener is ignored, so a listener cannot be cleared by passing null. These
		// overloads take the nested interface types, so the constructors' setOnErrorListener(this)
		// still reaches VideoView's version.
		if (listener != null) {
			mListener = listener;
		}
	}

	public void setOnVideoSizeChangedListener(NativesetVideoSizeChangedListener listener) {
		if (listener != null) {
			mListenerSize = listener;
		}
	}
	
	public void setOnPrepareListener(NativeVideoViewPrepareListener listener) {
		if (listener != null) {
			mListenerPrepare = listener;
		}
	}
	
	public void setCompleteListener(NativeOnCompleteListener listener) {
		if (listener != null) {
			mListenerComplete = listener;
		}
	}

	/**
	 * onPreExecute runs on the UI thread, marks the video as started and shows the cancelable
	 * dialog kept in pd. doInBackground resolves the URL, and onPostExecute loads it or shows an
	 * error toast.
	 */
	class Play extends AsyncTask<Void, Void, Boolean> {

		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			videoIniciado=false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Toast.makeText(context, "Error al reproducir el video",Toast.LENGTH_SHORT).show();
			} else {
				// Setting the listener here, right before the URI, makes onPrepared run for this
				// load, even for views built with the layout constructor.
				setOnPreparedListener(NativeVideoView.this);
				setVideoURI(Uri.parse(urlVideo));
			}
			if (pd != null)
				pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			videoIniciado=true;
			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.cargando_video));
			pd.closeOptionsMenu();
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean iniciado;
			try {
				// Any exception while resolving the URL counts as failure and leads to the error
				// toast.
				iniciado = iniciarVideo();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				iniciado = false;
			}
			return iniciado;
		}

	}

	// Listeners
	public interface NativeVideoViewErrorListener {
		void onErrorListener();
	}

	public interface NativesetVideoSizeChangedListener {
		void OnVideoSizeChanged();
	}

	public interface NativeOnCompleteListener {
		void OnComplete();
	}
	
	public interface NativeVideoViewPrepareListener {
		void onPrepareListener();
	}
}
