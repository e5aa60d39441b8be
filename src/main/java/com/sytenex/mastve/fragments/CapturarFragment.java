/*
 * Drives a screen for picking a recorded moment of a broadcast and sharing it: a list of moment
 * thumbnails, a preview that switches between a still image and a VideoView, and on tablets an
 * animated enlarge and shrink step. Moment lists arrive through the Observer_Grabando callbacks,
 * which replace items and pad it with four blank rows. onScroll rebuilds the three-slot itemsVideo
 * window (row above, top row, row below) around the top visible row and asks for further pages
 * near the end of the list. Two java.util.Timers started in setTimerControl poll the activity's
 * remaining time and post myRunnable to the main thread, which lifts the veil and starts loading
 * once the countdown reaches zero. Publishing opens CapturaActivity's composer, and its outcome
 * comes back in setResult, where mensaje tells the first success of a publish from later results.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;
import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.adapters.ImagenAdapter;
import com.sytenex.mastve.custom.CustomMediaController;
import com.sytenex.mastve.observer.Observer_Grabando;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.parsers.JsonParseMomentoGrabado;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_MomentoGrabado;
import com.sytenex.mastve.timers.Timer_EmisionCaptura;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;

import connection.ConnectionManager;

import customViews.NativeListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import utils.Dates;
import utils.Screens;

@SuppressLint("NewApi")
public class CapturarFragment extends Fragment implements Observer_Grabando, AdapterView.OnItemClickListener, View.OnClickListener,

MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,

MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, Observer_ShareComments, View.OnTouchListener, CustomMediaController.MediaPlayerControl, AbsListView.OnScrollListener {

	// Etiqueta para el log
	public static final String TAG = "CAPTURAR_FRAGMENT";
	
	// Vista principal del fragmento
	private View convertView;
	
	// Lista donde se muestran los momentos capturados
	private NativeListView listImages = null;
	
	// Momentos capturados y momentos contiguos al visible (anterior, actual, posterior)
	private ArrayList<Struct_MomentoGrabado> items = new ArrayList<>(), itemsVideo = new ArrayList<>();
	
	// Adaptador que se encarga de mostrar cada item de la lista de subidas
	private ImagenAdapter imagesAdapter;
	
	// Marco de la imagen ampliada (solo tablet), indicador de paso y capa de fundido
	private ImageView imageFrameGrande, imageSeleccionar, alpha;
	
	// Imagen destacada (tablet), imagen del momento y botón de reproducción
	private ImageView imageHighlight, imageVideo, imagePlay;
	
	// Capturar / ampliar, volver y enviar
	private ImageButton rec_button, volver, enviar;
	
	// Botones antes-ahora-después para ver los momentos contiguos al seleccionado
	private TextView segundosAntes, segundosAhora, segundosDespues;
	
	// Fecha y hora del momento seleccionado
	private TextView fechaCaptura, horaCaptura;
	
	// Layout con la imagen grande y el reproductor
	private RelativeLayout video, recuadro;
	
	// Capa negra transparente que cubre la imagen grande
	private RelativeLayout transpa;
	
	/**
	 * bActivo comes from the "activo" argument; while false the veil is shown and myRunnable
	 * returns at once. onScroll skips its work while bNuevo is set. modoVideo marks the enlarged
	 * or playing state, and onPrepared starts playback only while it is true.
	 */
	private boolean bActivo, bNuevo, modoVideo = false;
	/**
	 * falta polls the remaining time every Common.captura_UpdateTimer ms. empiezaEn is created
	 * once while the countdown runs, for momento 1 or 2, and posts myRunnable on the same period.
	 * finTimer cancels and clears both.
	 */
	private Timer falta = null, empiezaEn = null;
	
	/**
	 * mc is handed to the VideoView on phones in iniciarVideo; controller is bound to this
	 * fragment's MediaPlayerControl methods and anchored to player_control there.
	 */
	private MediaController mc;
	private CustomMediaController controller;
	
	// Reproductor del vídeo del momento seleccionado
	private VideoView videoView = null;
	
	// Handler para ejecutar myRunnable en el hilo principal
	private final Handler myHandler = new Handler();
	
	/**
	 * Set when onScroll asks for another page and cleared when setObserverArrayMomentosGrabados
	 * takes that page in, so at most one page request is pending at a time.
	 */
	private boolean running = false;
	
	// Índice del momento seleccionado en la lista
	private static int itemSelected = -1;
	
	/**
	 * url holds the moments endpoint for this emission up to "?limit=", and callers append "60"
	 * for a page or "1" for the newest moment; setTimerCapturaUpdate needs it set first by
	 * onResume or myRunnable.
	 */
	private String url, mCanal, mNamePrograma;
	
	// Posición de reproducción del vídeo
	int currentPos;
	
	// Valor de la posición del momento seleccionado
	private static int currentPosVideo = 1;
	
	/**
	 * Slot of itemsVideo that enviar publishes; cambiarVideo updates it, and it starts at the
	 * value of AHORA.
	 */
	private int indexGlobalAgrandar = 1;
	
	/**
	 * Set by setObserverFinOffset when no further pages exist; from then on onScroll stops
	 * requesting pages.
	 */
	private boolean finoffset = false;
	/**
	 * fecha and hora are written by FechaHoraAsyncTask on a background thread and read in its
	 * onPostExecute on the main thread.
	 */
	String fecha = "";
	String hora = "";
	/**
	 * Top visible row as last seen by onScroll; it picks the moment whose date and time are shown.
	 */
	private int indexListView = 0;
	/**
	 * Page offset counter: onStart sets it to 1 when nothing is loaded, and onScroll increments it
	 * before each request, so the first extra page is asked for with offset 2.
	 */
	private int indexoff;
	/**
	 * Slot indices into the three-entry itemsVideo window built by actualizarListaVideo: 0 is the
	 * row above the top visible one, 1 the top row, 2 the row below.
	 */
	private static int ANTES = 0;
	private static int AHORA = 1;
	private static int DESPUES = 2;
	
	// Momento de la emisión del que venimos
	private int mMomento;
	
	/**
	 * mensaje is the success text of the current publish; enviar clears it and setResult fills it
	 * on the first success. mImageUrl is the image shown under the veil, and mIdEmision is
	 * appended to every moments request.
	 */
	private String mensaje, mImageUrl, mIdEmision;
	
	/**
	 * Inflates the layout through the activity's inflater without a parent and reads each optional
	 * argument, leaving the field at its default when a key is absent; the arguments bundle itself
	 * must be set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_capturar, null);
		if(getArguments().containsKey("activo")){
			bActivo = getArguments().getBoolean("activo");
		}
		if(getArguments().containsKey("canal")){
			mCanal = getArguments().getString("canal");
		}
		if(getArguments().containsKey("namePrograma")){
			mNamePrograma = getArguments().getString("namePrograma");
		}
		if(getArguments().containsKey("momento")){
			mMomento = getArguments().getInt("momento");
		}
		if(getArguments().containsKey("imgUrl")){
			mImageUrl = getArguments().getString("imgUrl");
		}
		if(getArguments().containsKey("idEmision")){
			mIdEmision = getArguments().getString("idEmision");
		}
		
		// itemSelected is static and shared by every instance, so a selection left by an earlier
		// instance is cleared here.
		itemSelected = -1;
		return convertView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		fechaCaptura = (TextView) convertView.findViewById(R.id.textoFecha);
		horaCaptura = (TextView) convertView.findViewById(R.id.textoHora);
		rec_button = (ImageButton) convertView.findViewById(R.id.rec_button);
		rec_button.setOnClickListener(this);
		imageSeleccionar = (ImageView) convertView.findViewById(R.id.captura_seleccionar);
		controller = new CustomMediaController(getActivity());
		
		// Phone layout: the video container is visible from the start, the step indicator and rec
		// button use the mobile drawables, and touching the player only shows the controller. The
		// tablet branch also binds the frame, fade layer, volver and enviar, the last two hidden
		// until agrandarVideo's fade ends.
		if (!Screens.isTabletXLarge(getActivity())) {
			imageVideo = (ImageView) convertView.findViewById(R.id.image_video);
			imageVideo.setOnClickListener(this);
			video = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutVideo);
			video.setVisibility(View.VISIBLE);
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_1));
			rec_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.captura_rec));
			videoView = (VideoView) convertView.findViewById(R.id.videoViewTV);
			videoView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					controller.show();
					return false;
				}});
			
		}else{
			imageFrameGrande = (ImageView) convertView.findViewById(R.id.captura_grande_frame);
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.paso1));
			
			alpha = (ImageView) convertView.findViewById(R.id.alpha);
			
			recuadro = (RelativeLayout) convertView.findViewById(R.id.recuadro);
			
			volver = (ImageButton) convertView.findViewById(R.id.volver);
			enviar = (ImageButton) convertView.findViewById(R.id.enviar);
			enviar.setVisibility(View.INVISIBLE);
			volver.setOnClickListener(this);
			enviar.setOnClickListener(this);
			volver.setVisibility(View.INVISIBLE);
			
			imageVideo = (ImageView) convertView.findViewById(R.id.image_video);
			imageVideo.setOnClickListener(this);
			
			imageHighlight = (ImageView) convertView.findViewById(R.id.image_hightlight);
			video = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutVideo);
			
			videoView = (VideoView) convertView.findViewById(R.id.videoViewTV);
			videoView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On tablets a touch on the player toggles the translucent layer; transpa is
					// bound further down in this method, and touches arrive only after the method
					// has returned.
					if(transpa.getVisibility() == View.VISIBLE){
						transpa.setVisibility(View.INVISIBLE);
					}else{
						transpa.setVisibility(View.VISIBLE);
					}
					controller.show();
					return false;
				}});

		}
		
		// restore video state
		if ((videoView != null) && videoView.isPlaying()) {
			// Restores the position that onSaveInstanceState stored under "restartTime", but only
			// when the video is already playing at this point.
			currentPos = savedInstanceState.getInt("restartTime");
			videoView.seekTo(currentPos);

		}
		
		//actualizo el item seleccionado en caso de haber construido en la vista
		if (savedInstanceState != null) {
			// A saved "position" of -1 means nothing was selected.
			if (savedInstanceState.getInt("position") > -1) {
				itemSelected = savedInstanceState.getInt("position");
				// The click is replayed one second later, after the list and its adapter below are
				// set, and goes through onItemClick as a real tap would.
				new Handler().postDelayed(new Runnable() {
	
		            @Override
		            public void run() {
		            	listImages.performItemClick(
		            	listImages.getChildAt(itemSelected),
		            	itemSelected,
		            	listImages.getAdapter().getItemId(itemSelected));
		            }
		        }, 1000);
			}
		}
		
		// This fragment is both click and scroll listener, so scrolling drives the preview, the
		// three-slot window and paging.
		listImages = (NativeListView) convertView.findViewById(R.id.listView1);
		listImages.setCacheColorHint(Color.WHITE);
		listImages.setOnItemClickListener(this);
		listImages.setOnScrollListener(this);
		
		imagesAdapter = new ImagenAdapter(getActivity());
		listImages.setAdapter(imagesAdapter);
		
		// imagePlay is image_play on tablets and image_play2 on phones; image_play2 gets this
		// listener on both so onClick's image_play2 case can always fire.
		if(Screens.isTabletXLarge(getActivity())){
			imagePlay = (ImageView) convertView.findViewById(R.id.image_play);
		}else{
			imagePlay = (ImageView) convertView.findViewById(R.id.image_play2);
		}
		
		imagePlay.setOnClickListener(this);
		(convertView.findViewById(R.id.image_play2)).setOnClickListener(this);
		transpa = (RelativeLayout) convertView.findViewById(R.id.transpa);
		transpa.setVisibility(View.INVISIBLE);
		
		segundosAntes = (TextView) convertView.findViewById(R.id.segundosmenos);
		segundosAhora = (TextView) convertView.findViewById(R.id.segundosahora);
		segundosDespues = (TextView) convertView.findViewById(R.id.segundosmas);
		segundosAntes.setOnClickListener(this);
		segundosAhora.setOnClickListener(this);
		segundosDespues.setOnClickListener(this);
		
		// Polling starts only after every view is bound, because timer ticks and myRunnable touch
		// these views.
		setTimerControl();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		if (bActivo) {
			
			// restore video state
			if (videoView != null && !videoView.isPlaying()) {
				videoView.seekTo(currentPos);
			}

			// Loaded moments are pushed into the parser's static store so onResume can restore
			// them; for momento 1 or 2 the shared update timer starts with this fragment as
			// observer, and its ticks arrive in setTimerCapturaUpdate.
			if ((items != null) && (items.size() != 0)){
				if ((items != null) && (items.size() > 0)){
					JsonParseMomentoGrabado.setMomentosGrabados(items);
				}
				
				if ((mMomento == 1) || (mMomento == 2)) {
					Timer_EmisionCaptura.inicioTimer(this);
				}
			}
			else {
				// Nothing loaded yet, so paging restarts from offset 1.
				indexoff = 1;
			}
		}
	}

	@Override
	public void onResume() {
		((CapturaActivity)getActivity()).showProgress();
		if(videoView != null && !videoView.isPlaying()){
			videoView.seekTo(currentPos);
		}
		// With nothing local or cached, momento 1 requests the first 60 moments; otherwise the
		// cache goes through the same observer path as a fresh download, which only fills items
		// while items is empty.
		if((items != null && items.size()<= 0) || JsonParseMomentoGrabado.getMomentosGrabados() == null || JsonParseMomentoGrabado.getMomentosGrabados().size() <= 0){
			if(bActivo && (items == null || items.size() == 0) && mMomento == 1){
				url = URLs.URL_CAPTURA_EMISION_ANTES + mIdEmision + "?limit=";
				JsonParseMomentoGrabado.parseoArrayMomentosGrabados(url+"60", this, mIdEmision, false);
			}
		}else{
			setObserverArrayMomentosGrabados(JsonParseMomentoGrabado.getMomentosGrabados());
		}
		
		// Momento 0 with nothing loaded requests the first 60 moments; with moments present and
		// momento 1, the cache is reapplied and only the newest moment is requested, arriving in
		// setObserverArrayMomentoNuevo.
		if(bActivo && (items == null || items.size() == 0) && mMomento == 0){
			url = URLs.URL_CAPTURA_EMISION_ANTES + mIdEmision + "?limit=";
			JsonParseMomentoGrabado.parseoArrayMomentosGrabados(url+"60", this, mIdEmision, false);
		}else if(items != null && items.size() > 0 && mMomento == 1){
			url = URLs.URL_CAPTURA_EMISION_ANTES + mIdEmision + "?limit=";
			setObserverArrayMomentosGrabados(JsonParseMomentoGrabado.getMomentosGrabados());
			JsonParseMomentoGrabado.parseoArrayMomentoGrabadoNuevo(url+"1", this, mIdEmision);
		}
		
		// On phones, a selection present on resume returns the preview to the still-image state
		// with the step 1 drawables.
		if(!Screens.isTabletXLarge(getActivity())){
			if(itemSelected > -1 && listImages != null){
				if(videoView!= null && videoView.isPlaying()){
					videoView.stopPlayback();
				}
				imageVideo.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.INVISIBLE);
				transpa.setVisibility(View.INVISIBLE);
				modoVideo = false;
				imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_1));
				rec_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.captura_rec));
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Playback position and selection are saved here and read back in onActivityCreated.
		if(outState != null){
			outState.putInt("restartTime", videoView.getCurrentPosition());
			outState.putInt("position", itemSelected);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		if (videoView != null && videoView.isPlaying()) videoView.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		if(videoView != null && videoView.isPlaying()){
			videoView.pause();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Playback stops only when the view can pause; then cancelarCaptura stops the shared
		// update timer and falta, and finTimer cancels and clears both local timers.
		if((videoView != null) && videoView.isPlaying()){
			if(videoView.canPause()){
				videoView.stopPlayback();
			}
		}
		cancelarCaptura();
		
		finTimer();
		super.onDestroy();
	}
	
	/*
	 * Observer_Grabando
	 */
	@SuppressLint("NewApi")
	@Override
	public void setObserverArrayMomentosGrabados(final ArrayList<Struct_MomentoGrabado> momentos) {
		// May be called from the parser's thread, so the work is reposted to the main thread and
		// dropped when the fragment is detached or not visible. A first page fills an empty list,
		// a page requested by onScroll replaces the list, and any other data while items already
		// holds moments is left unapplied.
		if((getActivity() != null) && isVisible()){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						// For momento 0 or 1 an empty result brings up the veil instead of
						// touching the list.
						if (((momentos==null) || (momentos.size()==0)) && ((mMomento==1)||(mMomento==0))){
							setVelado(true);
						} else{
							// First page: items becomes the received list object itself, so the
							// four blank rows appended below go into that same list.
							if((momentos != null && momentos.size() != 0) && (items == null || items.size() == 0)){
								
								// The play icon is set visible again just below, with the play or
								// photo drawable depending on the first moment.
								if(momentos.get(0).getVideoURL() == null || TextUtils.isEmpty(momentos.get(0).getVideoURL())){
									imagePlay.setVisibility(View.GONE);
								}
								items = momentos;
								
								if(!Screens.isTabletXLarge(getActivity())){
									video.setVisibility(View.VISIBLE);
								}
								
								// The four blank rows are one shared instance with a null
								// thumbnail; the paging branch below recognises and removes them
								// by that null.
								Struct_MomentoGrabado temp = new Struct_MomentoGrabado("", "", "", "");
								temp.setImageThumbUrl(null);
								for(int i=0; i<4; i++){
									items.add(temp);
								}
								
								// Shows the first moment's thumbnail in the preview, black while
								// loading or when loading fails.
								Ion.with(imageVideo)
								.placeholder(android.R.color.black)
								.error(android.R.color.black)
								.load(items.get(0).getImageThumbUrl());
								try{
									if(items.get(0).getVideoURL() != null && !TextUtils.isEmpty(items.get(0).getVideoURL())){
										imagePlay.setVisibility(View.VISIBLE);
										imagePlay.setImageResource(R.drawable.play);
									}else{
										imagePlay.setVisibility(View.VISIBLE);
										imagePlay.setImageResource(R.drawable.icono_foto);
									}
								}catch(Exception e){
									Log.e(TAG, e.toString());
								}
								
								if(items != null && items.size() > 0){
									imagesAdapter.setData(items);
								}
							}
							else if(running){
								// Cleared first so onScroll may ask for the next page.
								running = false;
								items = momentos;
								// The next page follows the blank rows of the one before: they
								// go, and four blank rows end the list again.
								for(int i=items.size()-1; i>=0; i--){
									if(items.get(i).getImageThumbUrl() == null) items.remove(i);
								}
								// Elementos en blanco al final de la lista
								Struct_MomentoGrabado temp = new Struct_MomentoGrabado("", "", "", "");
								temp.setImageThumbUrl(null);
								for(int i=0; i<4; i++){
									items.add(temp);
								}
								imagesAdapter.setData(items);
							}
						}
						
						// Hides the progress indicator shown in onResume for every outcome that
						// does not throw.
						if (getActivity()!=null)
							((CapturaActivity)getActivity()).hideProgress();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void setObserverArrayMomentoNuevo(final ArrayList<Struct_MomentoGrabado> momentos) {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						if(items != null && items.size() > 0){
							// When the list is not at the top the selection moves one row down,
							// e.g. first visible 5 becomes 6, which keeps the same row on screen
							// if the new list has one more row ahead of it. At the top, index
							// becomes -1 so the selection stays at 0, and bNuevo requests a flash
							// of the preview.
							int index = listImages.getFirstVisiblePosition();
							items = momentos;
							imagesAdapter.setData(items);

							if(index == 0) {
								bNuevo = true;
								index -= 1;
							}
							listImages.setSelectionFromTop(index+1, -5);


							if(bNuevo){
								if(!modoVideo){
									AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
									anim.setDuration(1000);
									anim.setStartOffset(200);
									anim.setFillAfter(false);
									if(Screens.isTabletXLarge(getActivity())){
										imageHighlight.startAnimation(anim);
									}else{
										imageVideo.startAnimation(anim);
									}
								}
							}
							// Cleared here so onScroll resumes updating the preview.
							bNuevo = false;
						}else{
							setVelado(false);
							items = momentos;
							boolean bAdd = false;
							// A single real moment gets the four blank rows like a first page;
							// lists of any other size are shown as received.
							if (items != null && items.size() == 1){
								if (items.get(0).getImageThumbUrl() != null){
									// Elementos en blanco al final de la lista
									Struct_MomentoGrabado temp2 = new Struct_MomentoGrabado("", "", "", "");
									temp2.setImageThumbUrl(null);
									for(int i=0; i<4; i++){
										items.add(temp2);
									}
									bAdd = true;
								}
							}
							if (bAdd)
								imagesAdapter.setData(items);
							
							imagesAdapter.setData(items);

							// Jumps to the top and fades the preview in from 30 percent opacity
							// over one second, starting after 200 ms.
							listImages.setSelectionFromTop(0, -5);
							AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
							anim.setDuration(1000);
							anim.setStartOffset(200);
							anim.setFillAfter(false);
							if(Screens.isTabletXLarge(getActivity())){
								imageHighlight.startAnimation(anim);
							}else{
								imageVideo.startAnimation(anim);
							}
						}

						// While the activity's enviar flag is set, the date and time labels are
						// left alone; otherwise they show the moment at indexListView.
						if(! ((CapturaActivity)getActivity()).enviar){
							fechaCaptura.setVisibility(View.VISIBLE);
							horaCaptura.setVisibility(View.VISIBLE);
							new FechaHoraAsyncTask().execute(indexListView);
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void setObserverFinOffset() {
		// Stops onScroll from requesting further pages.
		finoffset = true;
	}
	
	
	@Override
	public void setTimerCapturaUpdate() {
		// Each tick of Timer_EmisionCaptura asks only for the newest moment, whose answer arrives
		// in setObserverArrayMomentoNuevo.
		JsonParseMomentoGrabado.parseoArrayMomentoGrabadoNuevo(url+"1", this, mIdEmision);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,	long id) {
		
		// position indexes items directly, blank rows included. On phones a tap also leaves video
		// mode and resets the step indicator and rec drawables; on tablets only the indicator is
		// reset.
		if((getActivity() != null) && isVisible()){
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						itemSelected = position;
						
						if(!Screens.isTabletXLarge(getActivity())){
							if(videoView!= null && videoView.isPlaying()){
								videoView.stopPlayback();
							}
							imageVideo.setVisibility(View.VISIBLE);
							videoView.setVisibility(View.INVISIBLE);
							transpa.setVisibility(View.INVISIBLE);
							modoVideo = false;
							imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_1));
							rec_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.captura_rec));
						}else{
							imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.paso1));
						}
						
						// Pulls the tapped row to the top of the list, 5 px above its edge.
						listImages.setSelectionFromTop(position, -5);
						// Play is hidden only when the moment has no video; otherwise it keeps its
						// current state.
						if(items.get(position).getVideoURL() == null || TextUtils.isEmpty(items.get(position).getVideoURL())){
							imagePlay.setVisibility(View.INVISIBLE);
						}
						
						if(!Screens.isTabletXLarge(getActivity())){
							Ion.with(imageVideo)
							.placeholder(android.R.color.black)
							.error(android.R.color.black)
							.load(items.get(itemSelected).getImageThumbUrl());
						}else{
							Ion.with(imageHighlight)
							.placeholder(android.R.color.black)
							.error(android.R.color.black)
							.load(items.get(itemSelected).getImageThumbUrl());
						}
												
						// imageVideo is always faded in; on tablets the highlight image runs the
						// same animation object as well.
						AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
						anim.setDuration(1000);
						anim.setFillAfter(false);
						imageVideo.startAnimation(anim);
						if(Screens.isTabletXLarge(getActivity())){
							imageHighlight.startAnimation(anim);
						}
						
						if(!((CapturaActivity)getActivity()).enviar){
							fechaCaptura.setVisibility(View.VISIBLE);
							horaCaptura.setVisibility(View.VISIBLE);
							// Date and time of the tapped row, unless the activity's enviar flag
							// is set.
							new FechaHoraAsyncTask().execute(itemSelected);
						}
						
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.image_video:
			// On tablets a tap on the still image toggles the translucent layer; on phones it does
			// nothing.
			if(Screens.isTabletXLarge(getActivity())){
				if(transpa.getVisibility() == View.VISIBLE){
					transpa.setVisibility(View.INVISIBLE);
				}else{
					transpa.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.rec_button:
		case R.id.image_play:
			// Phones publish straight away; tablets first enlarge the preview, and publishing then
			// goes through the enviar button.
			if(!Screens.isTabletXLarge(getActivity())){
				enviar();
			}else{
				agrandarVideo();
			}
			break;
		case R.id.image_play2:
			// Sends a stats event for the moment in the current slot; its id must parse as a long.
			if(itemsVideo != null && currentPosVideo > -1){
				String action = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_vod));
				StatsManage.sendEvent(action, itemsVideo.get(currentPosVideo).getId_Momento(), Long.parseLong(itemsVideo.get(currentPosVideo).getId_Momento()));
			}

			// Tablet: a slot without video opens the full-screen image activity with request code
			// 7, otherwise the video plays inline. Phones go through toggleFullScreen.
			if(Screens.isTabletXLarge(getActivity())){
				modoVideo = true;
				if(TextUtils.isEmpty(itemsVideo.get(currentPosVideo).getVideoURL()) || itemsVideo.get(currentPosVideo).getVideoURL() == null){
					Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivity.class);
					fullScreenIntent.putExtra("URL", itemsVideo.get(currentPosVideo).getImageThumbUrl());
					fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					getActivity().startActivityForResult(fullScreenIntent, 7);
				}else{
					iniciarVideo();
				}
			}else{
				toggleFullScreen();
			}
			break;
		case R.id.volver:
			if(Screens.isTabletXLarge(getActivity())){
				pequeVideo();
			}
			break;
		case R.id.enviar: // subida de captura o momento
			
			enviar();
		
			break;
		case R.id.segundosmenos: // seleccionar momento anterior al seleccionado
			
			// segundosmenos passes slot 2 and segundosmas slot 0; cambiarVideo hides whichever of
			// these buttons points at the slot now shown.
			cambiarVideo(DESPUES);
			
			break;
		case R.id.segundosahora: // muestra el mismo momento seleccionado

			// Returns the preview to the top row's slot.
			cambiarVideo(AHORA);
			
			break;
		case R.id.segundosmas: // seleccionar momento posterior al seleccionado
			
			cambiarVideo(ANTES);
			
			break;
		case R.id.btnFullScreen:
			// Always uses the AHORA slot: an image opens the full-screen image activity with
			// request code 7; a video opens VideoDirectoActivity with its url, ORIGEN 2 and the
			// current playback position, with request code 0.
			if((TextUtils.isEmpty(itemsVideo.get(AHORA).getVideoURL()) || itemsVideo.get(AHORA).getVideoURL() == null)){
								
				Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivity.class);
				fullScreenIntent.putExtra("URL", itemsVideo.get(AHORA).getImageThumbUrl());
				fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				getActivity().startActivityForResult(fullScreenIntent, 7);
				
			}else{
				Intent intent = new Intent(getActivity(), VideoDirectoActivity.class).putExtra("url", itemsVideo.get(AHORA).getVideoURL()).putExtra("ORIGEN", 2).putExtra("progress", videoView.getCurrentPosition());
				intent.putExtra("namePrograma", mNamePrograma);
				getActivity().startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Publishes the moment in slot indexGlobalAgrandar and does nothing while the window is empty,
	 * before onScroll has built it.
	 */
	public void enviar(){
		if(itemsVideo.size() > 0){
			((CapturaActivity)getActivity()).setTipology("MOMMENT");
			((CapturaActivity)getActivity()).setId(itemsVideo.get(indexGlobalAgrandar).getId_Momento());
			// bVideo tells the composer whether the moment has a video.
			boolean bVideo;
			if(itemsVideo.get(indexGlobalAgrandar).getVideoURL() != null && 
			   !TextUtils.isEmpty(itemsVideo.get(indexGlobalAgrandar).getVideoURL())){
				bVideo = true;
			}
			else{
				bVideo = false;
			}
			// The stats event is labelled with the emission name and carries the programme id,
			// which must parse as a long.
			String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
			StatsManage.sendEvent(getActivity().getString(R.string.stats_captura_cap), label, Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa()));
			// A new publish: its first success shows the message and shares.
			mensaje = null;
			((CapturaActivity)getActivity()).showComentar("http://www.broadcaster.example/mt/" + itemsVideo.get(indexGlobalAgrandar).getId_Momento() + " ", itemsVideo.get(indexGlobalAgrandar).getImageThumbUrl(), bVideo);
			// Playback is stopped once the composer has been opened.
			if((videoView!= null) && (videoView.isPlaying())){
				if(videoView.canPause()){
					videoView.stopPlayback();
				}
			}
		}
	}
	
	/**
	 * Builds the window as previous, current and next row, with null at the list edges. Example
	 * with 10 rows: index 4 gives rows 3, 4, 5; index 9 gives rows 8, 9 and null; index 0 gives
	 * null, rows 0 and 1. index must lie inside items, and index 0 needs at least two rows.
	 */
	public void actualizarListaVideo(int index){
		itemsVideo.clear();

		if(index > 0){
			if(items.size() == index+1){
				itemsVideo.add(items.get(index-1));
				itemsVideo.add(items.get(index));
				itemsVideo.add(null);
			}else{
				itemsVideo.add(items.get(index-1));
				itemsVideo.add(items.get(index));
				itemsVideo.add(items.get(index+1));
			}
		}else{
			itemsVideo.add(null);
			itemsVideo.add(items.get(index));
			itemsVideo.add(items.get(index+1));
		}
	}
	
	/**
	 * Switches the preview to video: step 2 drawables (the share drawable on the phone rec
	 * button), still image and play icon hidden, and this fragment registered as completion, error
	 * and prepared listener. Playback itself begins in onPrepared, and only while modoVideo is
	 * set.
	 */
	public void iniciarVideo(){
		if(!Screens.isTabletXLarge(getActivity())){
			videoView.setMediaController(mc);
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_2));
			rec_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.captura_compartir));
		}else{
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.paso2));
		}
		
		imageVideo.setVisibility(View.INVISIBLE);
		imagePlay.setVisibility(View.INVISIBLE);
		if(Screens.isTabletXLarge(getActivity())){
			imageHighlight.setVisibility(View.INVISIBLE);
		}

		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		video.setVisibility(View.VISIBLE); 
		videoView.setVisibility(View.VISIBLE);

		// Plays the slot currentPosVideo points at, which agrandarVideo sets to AHORA before it
		// calls this method.
		String path = itemsVideo.get(currentPosVideo).getVideoURL();
		
		if(itemsVideo != null && currentPosVideo > -1){
			String action = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_vod));
			StatsManage.sendEvent(action, itemsVideo.get(currentPosVideo).getId_Momento(), Long.parseLong(itemsVideo.get(currentPosVideo).getId_Momento()));
		}
		
		videoView.setVideoPath(path);
		// The controller calls back into this fragment's MediaPlayerControl methods, which
		// delegate to videoView.
		controller.setMediaPlayer(this);
		controller.setAnchorView((FrameLayout) convertView.findViewById(R.id.player_control));
		controller.show();
	}
	
	/**
	 * Moves the preview within the three-slot window without scrolling the list. A null slot at a
	 * list edge shows a toast and changes nothing but the step indicator set on the first line.
	 */
	public void cambiarVideo(int position){
		imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_1));
		Struct_MomentoGrabado momentoGrabado = itemsVideo.get(position);
		
		if(momentoGrabado != null){
			currentPosVideo = position;
			if((videoView!= null) && (videoView.isPlaying())){
				videoView.stopPlayback();
			}
			
			AQuery aq = new AQuery(getActivity());
			aq.id(imageVideo).image(itemsVideo.get(position).getImageThumbUrl(), true, true, 0, Common.recursoCapturaHihglight);	
			// The play button follows the AHORA slot's video, not the chosen slot's.
			if(itemsVideo.get(AHORA).getVideoURL() != null && !TextUtils.isEmpty(itemsVideo.get(AHORA).getVideoURL())){
				(convertView.findViewById(R.id.image_play2)).setVisibility(View.VISIBLE);
				(convertView.findViewById(R.id.image_play2)).bringToFront();
			}else{
				imagePlay.setVisibility(View.INVISIBLE);
			}
			
			imageVideo.setVisibility(View.VISIBLE);

			videoView.setVisibility(View.INVISIBLE);
			
			// The translucent layer is hidden on phones and shown on tablets, as in onCompletion.
			if(!Screens.isTabletXLarge(getActivity())){
				transpa.setVisibility(View.INVISIBLE);
			}else{
				transpa.setVisibility(View.VISIBLE);
			}
			
			
			Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			anim1.setFillAfter(false);
			
			// The chosen slot is what enviar will publish. Each case hides the button leading to
			// the slot now shown: slot 0 hides segundosDespues, slot 1 hides segundosAhora, slot 2
			// hides segundosAntes.
			indexGlobalAgrandar = position;
			switch (position) {
				case 0:
					imageVideo.startAnimation(anim1);
					segundosAntes.setVisibility(View.VISIBLE);
					segundosAhora.setVisibility(View.VISIBLE);
					segundosDespues.setVisibility(View.INVISIBLE);
					break;
				case 1:
					imageVideo.startAnimation(anim1);
					segundosAntes.setVisibility(View.VISIBLE);
					segundosAhora.setVisibility(View.INVISIBLE);
					segundosDespues.setVisibility(View.VISIBLE);
					break;
				case 2:
					imageVideo.startAnimation(anim1);
					segundosAntes.setVisibility(View.INVISIBLE);
					segundosAhora.setVisibility(View.VISIBLE);
					segundosDespues.setVisibility(View.VISIBLE);
					break;
				default:
					imageVideo.startAnimation(anim1);
					segundosAntes.setVisibility(View.VISIBLE);
					segundosAhora.setVisibility(View.VISIBLE);
					segundosDespues.setVisibility(View.VISIBLE);
					break;
			}
		}else{
			Toast.makeText(getActivity(), "No se ha encontrado el vídeo deseado", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Phone variant of entering video mode around the AHORA slot; it does nothing while items is
	 * empty.
	 */
	public void verVideoMovil(){
		modoVideo = true;
		if(items.size() != 0){
			AQuery aq = new AQuery(getActivity());
			aq.id(imageVideo).image(itemsVideo.get(AHORA).getImageThumbUrl(), true, true, 0, Common.recursoCapturaHihglight);
			segundosAntes.setVisibility(View.VISIBLE);
			segundosAhora.setVisibility(View.INVISIBLE);
			segundosDespues.setVisibility(View.VISIBLE);
			video.setVisibility(View.VISIBLE);
			transpa.setVisibility(View.INVISIBLE);
			
			if(TextUtils.isEmpty(itemsVideo.get(currentPosVideo).getImageThumbUrl())){
				(convertView.findViewById(R.id.image_play2)).setVisibility(View.VISIBLE);
				(convertView.findViewById(R.id.image_play2)).bringToFront();
			}else{
				imagePlay.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Tablet enlarge: the container scales from two thirds to full size around its centre while
	 * sliding down from 100 px above, and the alpha layer fades in over the same second. When the
	 * fade ends enviar and volver appear, and a video in the AHORA slot starts playing through
	 * iniciarVideo.
	 */
	public void agrandarVideo(){
		imageSeleccionar.setVisibility(View.INVISIBLE);
		modoVideo = true;
		Animation scale = new ScaleAnimation(0.6666666f, 1.0f, 0.6666666f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		
		Animation slideUp = new TranslateAnimation(0, 0, -100, 0);
		slideUp.setDuration(1000);
		
		AnimationSet animSet = new AnimationSet(true);
		// With fill disabled the container returns to its layout size once the animation ends.
		animSet.setFillEnabled(false); 
		animSet.setFillAfter(false);
		animSet.addAnimation(scale); 
		animSet.addAnimation(slideUp);
		animSet.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				(convertView.findViewById(R.id.image_play2)).setVisibility(View.GONE);
				(convertView.findViewById(R.id.image_play2)).bringToFront();
				imagePlay.setVisibility(View.GONE);
				(convertView.findViewById(R.id.rec)).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationEnd(Animation arg0) {
				recuadro.setVisibility(View.INVISIBLE);
			}
		});
		
		if(items.size() != 0){
			AQuery aq = new AQuery(getActivity());
			aq.id(imageVideo).image(itemsVideo.get(AHORA).getImageThumbUrl(), true, true, 0, Common.recursoCapturaHihglight);
			
			String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_vod));

			// Points playback at the top row before the fade end calls iniciarVideo.
			currentPosVideo = AHORA;
			segundosAntes.setVisibility(View.VISIBLE);
			segundosAhora.setVisibility(View.INVISIBLE);
			segundosDespues.setVisibility(View.VISIBLE);
			video.startAnimation(animSet);
			
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setFillAfter(false);
			anim.setDuration(1000);
			
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {
					alpha.setVisibility(View.VISIBLE);
					video.setVisibility(View.VISIBLE);
					recuadro.setVisibility(View.INVISIBLE);
					(convertView.findViewById(R.id.rec)).setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation arg0) { }
				@Override
				public void onAnimationEnd(Animation arg0) {
					enviar.setVisibility(View.VISIBLE);
					volver.setVisibility(View.VISIBLE);
					transpa.setVisibility(View.VISIBLE);
					enviar.setVisibility(View.VISIBLE);
					if(itemsVideo.get(AHORA).getVideoURL() != null && !TextUtils.isEmpty(itemsVideo.get(AHORA).getVideoURL())){
						(convertView.findViewById(R.id.image_play)).setVisibility(View.INVISIBLE);
						imagePlay.setVisibility(View.INVISIBLE);
						iniciarVideo();
					}else{
						(convertView.findViewById(R.id.image_play)).setVisibility(View.INVISIBLE);
						imagePlay.setVisibility(View.INVISIBLE);
					}
					imageFrameGrande.setVisibility(View.VISIBLE);
					imageSeleccionar.setVisibility(View.VISIBLE);
				}
			});
			
			alpha.startAnimation(anim);
		}
	}
	
	/**
	 * Tablet shrink, the reverse of agrandarVideo: playback stops, the container scales to two
	 * thirds while sliding 100 px up, and the alpha layer fades out. Called from volver and after
	 * a successful publish in setResult.
	 */
	public void pequeVideo(){
		imageSeleccionar.setVisibility(View.INVISIBLE);
		imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.paso1));
		imageFrameGrande.setVisibility(View.INVISIBLE);
		if(videoView!= null && videoView.isPlaying()){
			videoView.stopPlayback();
			imageVideo.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			transpa.setVisibility(View.VISIBLE);
		}
		
		Animation scale = new ScaleAnimation(1.0f, 0.6666666f, 1.0f, 0.6666666f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		
		Animation slideUp = new TranslateAnimation(0, 0, 0, -100);
		slideUp.setDuration(1000);
		
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scale); 
		animSet.addAnimation(slideUp);
		
		animSet.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				volver.setVisibility(View.INVISIBLE);
				transpa.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationEnd(Animation arg0) {
				recuadro.setVisibility(View.VISIBLE);
				// Leaving video mode here means a later onPrepared stops instead of playing.
				modoVideo = false;
				listImages.setSelectionFromTop(0, -5);
				rec_button.setVisibility(View.VISIBLE);
				(convertView.findViewById(R.id.rec)).setVisibility(View.VISIBLE);
				imagePlay.setVisibility(View.VISIBLE);
			}
		});
		
		video.startAnimation(animSet);
		
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		anim.setFillAfter(false);
		
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				enviar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationEnd(Animation arg0) {
				// At the end of the fade the video container is hidden and the step indicator and
				// rec area come back.
				alpha.setVisibility(View.INVISIBLE);
				(convertView.findViewById(R.id.RelativeLayoutVideo)).setVisibility(View.INVISIBLE);
				imageSeleccionar.setVisibility(View.VISIBLE);
				(convertView.findViewById(R.id.rec)).setVisibility(View.VISIBLE);
			}
		});
		
		alpha.startAnimation(anim);
	}
	
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning false leaves the error to VideoView's own handling.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// Outside video mode a prepared video is stopped again and the preview returns to the
		// still image with the play button on top.
		if(modoVideo){
			videoView.start();
		}else{
			videoView.stopPlayback();
			(convertView.findViewById(R.id.image_play2)).setVisibility(View.VISIBLE);
			(convertView.findViewById(R.id.image_play2)).bringToFront();
			imageVideo.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			transpa.setVisibility(View.INVISIBLE);
			modoVideo = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		(convertView.findViewById(R.id.image_play2)).setVisibility(View.VISIBLE);
		
		imageVideo.setVisibility(View.VISIBLE);
		if(!Screens.isTabletXLarge(getActivity())){
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_paso_1));
			rec_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.captura_rec));
		}else{
			imageSeleccionar.setBackgroundDrawable(getResources().getDrawable(R.drawable.paso1));
		}
		
		videoView.setVisibility(View.INVISIBLE);
		if(!Screens.isTabletXLarge(getActivity())){
			transpa.setVisibility(View.INVISIBLE);
		}else{
			transpa.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		
	}
	
	@Override
	public void setResult(final boolean result, final String ctvid, final String tipology, final int origen) {
		try{
			// mensaje is set on a publish's first success; opening the composer clears it. Later
			// results of the same publish, and any with origen 4, take the generic branch below,
			// which skips SendShare.
			if (result && origen != 4 && mensaje == null){
				if (tipology.equals("MOMMENT")){
					mensaje = getActivity().getString(R.string.captura_publicado_correctamente);
				}
				else if (tipology.equals("COMMENT") || tipology.equals("EVENT") || tipology.equals("EMISION")) {
					mensaje = getActivity().getString(R.string.comentario_publicado_correctamente);
				}				
				// View work goes to the main thread; origen 1, 2 and 3 show the success toast, and
				// tablets shrink the preview back.
				getActivity().runOnUiThread(new Runnable() {
		
					@Override
					public void run() {
						((CapturaActivity)getActivity()).dismissProgressBar();
						if (origen == 2){
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						} else if (origen == 1)
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						else if (origen == 3)
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						if(Screens.isTabletXLarge(getActivity())){
							pequeVideo();
						}
					}
				});
				// SendShare runs on the calling thread, once per publish, on its first success.
				RtveManager.newInstance().SendShare(ctvid, tipology); 

				// Ocultar el teclado.
				try{
					// With no focused view getCurrentFocus() is null; the resulting
					// NullPointerException is printed and ignored.
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}catch(NullPointerException e){
					e.printStackTrace();
				}
			} else {
				// A failed publish closes the progress bar and shows the error toast.
				if (!result){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((CapturaActivity)getActivity()).dismissProgressBar();
							Toast.makeText(getActivity(), getActivity().getString(R.string.publicado_erroneamente), Toast.LENGTH_SHORT).show();
						}});
				}
				else {
					// A repeated success, or one with origen 4, shows a fixed text and hides the
					// keyboard without sharing.
					try{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "Se ha enviado correctamente", Toast.LENGTH_SHORT).show();
								((CapturaActivity)getActivity()).dismissProgressBar();
								try{
									InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

								}catch(NullPointerException e){
									e.printStackTrace();
								}
							}});
					}catch (Exception ex) {
						ex.printStackTrace();
						Looper.prepare();
					}
				}
			}
		}
		catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch: while the veil is visible, while the fragment is
		// hidden, or while Common.bBlockTouch is set.
		if ((convertView.findViewById(R.id.velado).getVisibility() == View.VISIBLE) || isHidden() || Common.bBlockTouch)
			return true;
		else
			return false;
	}
	
	public void cancelarCaptura(){
		// Setting momento 0 changes later behaviour: onStart no longer starts the update timer,
		// falta ticks skip checkFinal, and myRunnable loads without starting the update timer.
		mMomento = 0;
		try{
			if (!Timer_EmisionCaptura.isCancel())
				Timer_EmisionCaptura.finTimer();
			// falta is cancelled but its field is kept, so setTimerControl creates no new timer
			// until finTimer clears it.
			if (falta != null)
				falta.cancel();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * Posted through myHandler, so it runs on the main thread, from falta while moments are
	 * missing and from empiezaEn during the countdown. getTiempo's index 0 is shown as hours and
	 * index 1 as minutes; index 2 must also be below 1 for the countdown to count as over.
	 */
	final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			if (!bActivo)
				return;
			if(((CapturaActivity) getActivity()) != null){
				int[] horas = ((CapturaActivity) getActivity()).getTiempo();
				// Countdown over: both timers stop, the veil goes and the preview appears; with
				// nothing loaded the first 60 moments are requested, and momento 1 or 2 also
				// starts the update timer.
				if ((horas[0]<1) && (horas[1]<1) && (horas[2]<1)) {
					finTimer();
					(convertView.findViewById(R.id.velado)).setVisibility(View.GONE);
					rec_button.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.VISIBLE);
					imageVideo.setVisibility(View.VISIBLE);
					if(Screens.isTabletXLarge(getActivity())){
						imageHighlight.setVisibility(View.VISIBLE);
						recuadro.setVisibility(View.VISIBLE);
					}
					
					if ((items == null) || (items.size() == 0)){
						if ((mMomento==1)||(mMomento==2)){
							url = URLs.URL_CAPTURA_EMISION_ANTES + mIdEmision + "?limit=";
							JsonParseMomentoGrabado.parseoArrayMomentosGrabados(url+"60", CapturarFragment.this, mIdEmision, false);
							Timer_EmisionCaptura.inicioTimer(CapturarFragment.this);
						}else if (mMomento==0){
							url = URLs.URL_CAPTURA_EMISION_ANTES + mIdEmision + "?limit=";
							JsonParseMomentoGrabado.parseoArrayMomentosGrabados(url+"60", CapturarFragment.this, mIdEmision, false);
						}
					}
				} else {
					if(((TextView) convertView.findViewById(R.id.no_captura)) != null){
						// Plural by count: hours 2 and minutes 1 give "2 horas" and "1 minuto";
						// hours 1 and minutes 0 give "1 hora" and "0 minutos".
						String hora = String.valueOf(horas[0]);
						if (horas[0]==1) {
							hora = String.valueOf(horas[0]) + " hora";
						} else {
							hora = String.valueOf(horas[0]) + " horas";
						}
						String minuto = String.valueOf(horas[1]);
						if (horas[1] == 1) {
							minuto = String.valueOf(horas[1]) + " minuto";
						} else {
							minuto = String.valueOf(horas[1]) + " minutos";
						}
						((TextView) convertView.findViewById(R.id.no_captura)).setText(String.format(getActivity().getString(R.string.capturable_en), hora, minuto));
					}
				}
			}else{
				// Without an activity the capture is cancelled instead.
				cancelarCaptura();
			}
		}
	};
	
	
	/**
	 * Inicia el timer que controla si necesitamos cargar el velado o no.
	 */
	public void setTimerControl(){
		
		// falta runs on its own Timer thread from delay 0 every Common.captura_UpdateTimer ms, and
		// is created only while the field is null.
		if (!bActivo){
			setVelado(true);
		}
		
		if (falta == null){
			falta = new Timer();
			falta.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Read outside the try, so it runs before the NullPointerException catch
					// applies.
					int [] horas = ((CapturaActivity)getActivity()).getTiempo();
					try{
						// Countdown over: while nothing is loaded myRunnable is posted. An
						// inactive fragment with no moments shows the veil and falta cancels
						// itself; otherwise momento 1 checks the emission state on every tick.
						if ((horas != null && horas[0]<1) && (horas[1]<1) && (horas[2]<1)){
							if ((items == null) || (items.size() == 0))
								myHandler.post(myRunnable);
							if (!bActivo && (items == null || items.size() == 0)){
								// Views are changed on the main thread only.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setVelado(true);
									}
								});
								falta.cancel();
							}
							else {
								if (mMomento==1){
									checkFinal("http://www.broadcaster.example/api/emision/"+mIdEmision);
								}
							}
						} else if ((horas != null && horas[0]>0) || (horas[1]>0) || (horas[2]>0)){
							if (empiezaEn == null) {
								if (((mMomento==1)||(mMomento==2))) {
									empiezaEn = new Timer();
		
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											setVelado(true);
										}
									});
		
									empiezaEn.scheduleAtFixedRate(new TimerTask() {
										@Override
										public void run() {
											myHandler.post(myRunnable);
										}
									}, 0, Common.captura_UpdateTimer);
								}
							}
						}
					}
					catch (NullPointerException ex){

					}
				}
			}, 0, Common.captura_UpdateTimer);
		}
	}
	
	/**
	 * Finalizar los timers.
	 */
	public void finTimer(){
		// Clearing the fields lets setTimerControl and the countdown branch create new timers
		// later.
		if (falta != null){
			falta.cancel();
			falta = null;
		}
		if (empiezaEn != null){
			empiezaEn.cancel();
			empiezaEn = null;
		}
	}
	
	/*****************************************************
	 *  MEDIA CONTROLLER
	 */
	@Override
	public boolean canPause() {
		// Pause and both seek directions are always offered; the methods below hand the
		// controller's calls straight to videoView.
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
		// No buffer progress is reported.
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
	public void seekTo(int i) {
		videoView.seekTo(i);
	}

	@Override
	public void start() {
		videoView.start();
	}
	
	@Override
	public boolean isFullScreen() {
		// Always reports windowed mode; the full-screen button opens a separate activity instead.
		return false;
	}

	@Override
	public void toggleFullScreen() {
		// A video in the current slot opens VideoDirectoActivity with its url, ORIGEN 2, the
		// playback position, the list selection and the programme name, with request code 0;
		// otherwise the thumbnail opens in the full-screen image activity with request code 7.
		if(itemsVideo != null && currentPosVideo<itemsVideo.size() && !TextUtils.isEmpty(itemsVideo.get(currentPosVideo).getVideoURL()) && itemsVideo.get(currentPosVideo).getVideoURL() != null){
			Intent intent = new Intent(getActivity(), VideoDirectoActivity.class).putExtra("url", itemsVideo.get(currentPosVideo).getVideoURL()).putExtra("ORIGEN", 2).putExtra("progress", videoView.getCurrentPosition());
			intent.putExtra("position", itemSelected);
			intent.putExtra("namePrograma", mNamePrograma);
			getActivity().startActivityForResult(intent, 0);
		}else{
			Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivity.class);
			fullScreenIntent.putExtra("URL", itemsVideo.get(currentPosVideo).getImageThumbUrl());
			fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			getActivity().startActivityForResult(fullScreenIntent, 7);
		}
	}

	public void setItem(Integer integer) {
		// Writes the static selection; onResume then returns the phone preview to the still image
		// when it is above -1.
		itemSelected = integer;
	}
	
	/**
	 * Runs on a new thread per call, one per falta tick for momento 1: it fetches the emission,
	 * reads the first entry of page.items, and cancels the capture when its state is above 2. Any
	 * failure is printed and ignored.
	 */
	private void checkFinal(final String direccion){
		Thread hilo = new Thread(new Runnable() {
	         public void run() {
	        	 String result;
	        	 try {
					result = ConnectionManager.getExecuteHttp(direccion);
		        		if (result!=null){
		        			JSONObject jsonEmision = new JSONObject(result).getJSONObject("page");
		        			JSONObject itemJSON = (JSONObject) jsonEmision.getJSONArray("items").get(0);
		        			if (itemJSON != null){
		        				Struct_Emision emision = JsonParseEmision.parserEmisionObject(itemJSON);
		        				if (emision != null && emision.getId_Estado()>2){
		        					// Prepares a Looper for this new thread before
		        					// cancelarCaptura; each call uses a fresh thread, so it is
		        					// prepared once.
		        					Looper.prepare();
		        					cancelarCaptura();
		    					}
		    				}
		        		}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
	        }
	      });
	     hilo.start();
	}
	
	/**
	 * Acts only while no moments are loaded: it shows the veil and the not-capturable text and
	 * loads mImageUrl into the highlight image on tablets or into imageVideo on phones.
	 */
	private void setVelado(boolean bShow){
		//Si no hay datos lo mostramos siempre
		if ((items==null) || (items.size() == 0)){
			(convertView.findViewById(R.id.velado)).setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			imagePlay.setVisibility(View.GONE);
			if (mMomento==1)
				((TextView) convertView.findViewById(R.id.no_captura)).setText(getString(R.string.no_capturable));
			else if (mMomento==0)
				((TextView) convertView.findViewById(R.id.no_captura)).setText(getString(R.string.no_capturable));
			
			if(Screens.isTabletXLarge(getActivity())){
				imageHighlight.setVisibility(View.VISIBLE);
				AQuery aq = new AQuery(getActivity());
				imageVideo.setVisibility(View.INVISIBLE);
				aq.id(imageHighlight).image(mImageUrl, true, true, 0, Common.recursoCapturaHihglight);
			}else{
				video.setVisibility(View.VISIBLE);
				imageVideo.setVisibility(View.VISIBLE);
				AQuery aq = new AQuery(getActivity());
				aq.id(imageVideo).image(mImageUrl, true, true, 0, Common.recursoCapturaHihglight);
			}
		}
	}

	/**
	 * Turns the stored time of one row into date and time labels, parsing off the main thread and
	 * writing the labels in onPostExecute.
	 */
	private class FechaHoraAsyncTask extends AsyncTask<Integer, Integer, String>{
		Date dateCaptura;
		@Override
		protected String doInBackground(Integer... positions) {
			try {
				// The row index comes from the execute argument and reads the shared items list.
				dateCaptura = Dates.StringToDate(items.get(positions[0]).getTime(), common.Common.FULL_NO_GUION);
				fecha = Dates.dateToString(dateCaptura, common.Common.ONLY_DATE);
				// An hour field of "24" is rewritten below, e.g. "24:30" becomes "00:30".
				hora = Dates.dateToString(dateCaptura, common.Common.ONLY_TIME);

				// Solo se corrige la hora, no los minutos
				if (hora.startsWith("24"))
					hora = "00" + hora.substring(2);
			} catch (ParseException e) {
				e.printStackTrace();
				// A null result tells onPostExecute to leave the labels unchanged.
				return null;
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				try{
					fechaCaptura.setText(fecha);
					horaCaptura.setText(hora);	
				}catch(NullPointerException ex){
					Log.e(TAG, ex.toString());
				}
			}
		}
	}

	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		try{
			if(!bNuevo && items != null && items.size() > 0){
				AQuery aq = new AQuery(getActivity());
				
				if(!Screens.isTabletXLarge(getActivity())){
					aq.id(imageVideo).image(items.get(firstVisibleItem).getImageThumbUrl(), true, true, 0, Common.recursoCapturaHihglight);
				}else{
					imageHighlight.setVisibility(View.VISIBLE);
					aq.id(imageHighlight).image(items.get(firstVisibleItem).getImageThumbUrl(), true, true, 0, Common.recursoCapturaHihglight);
				}
				
				if((items.get(firstVisibleItem).getVideoURL() != null) && (!TextUtils.isEmpty(items.get(firstVisibleItem).getVideoURL()))){
					imagePlay.setVisibility(View.VISIBLE);
					imagePlay.setImageResource(R.drawable.play);
				}else{
					imagePlay.setVisibility(View.VISIBLE);
					imagePlay.setImageResource(R.drawable.icono_foto);
				}
				// Another top row brings a new window, shown from its current slot.
				if (indexListView != firstVisibleItem)
					currentPosVideo = AHORA;
				indexListView = firstVisibleItem;
				// The window follows the top row, so cambiarVideo and enviar work relative to it.
				actualizarListaVideo(firstVisibleItem);
				// Paging starts when the last visible row comes within 20 of the end: with 60
				// moments plus 4 blank rows (64), row 44 triggers the next request.
				if ((items != null) && (listImages.getLastVisiblePosition() != -1)
						&& (listImages.getLastVisiblePosition() >= items.size() - 20)) {
					if (!running && !finoffset) {
						running = true;
						indexoff++;
						// One request at a time, and none once finoffset is set; the answer
						// arrives in setObserverArrayMomentosGrabados with running still true.
						JsonParseMomentoGrabado.parseoArrayMomentosGrabados(url+"60"+"&offset="+indexoff, this, mIdEmision, true);
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops the date and time of the top row are shown, unless the activity's
		// enviar flag is set; during scrolling or flinging they are hidden.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if(! ((CapturaActivity)getActivity()).enviar){
				fechaCaptura.setVisibility(View.VISIBLE);
				horaCaptura.setVisibility(View.VISIBLE);
				new FechaHoraAsyncTask().execute(indexListView);
			}
			break;
		default:
			fechaCaptura.setVisibility(View.INVISIBLE);
			horaCaptura.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
