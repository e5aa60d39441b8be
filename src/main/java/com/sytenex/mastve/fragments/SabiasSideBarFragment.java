/*
 * Shows the detail sidebar for one timeline event and runs whatever action that event offers. A
 * caller hands in the event with setElement, after onCreateView and onActivityCreated have built
 * the views and preference editor. setData then fills in the texts, calls chooseIcon to set the
 * action button and share link, and branches on the event's class id to load a poll, a quiz, a
 * polled list of live streams or an image. Taps come back through onClick, which opens other
 * activities or drives an audio MediaPlayer. The fragment also acts as the player behind
 * CustomMediaController, routing each call to mediaPlayer for audio events (class 10) and to
 * videoView otherwise. Playback state is shared across these paths in the fields mEvent,
 * mediaPlayer, playPause, intialStage, v_playing and actualDirecto.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.sytenex.apiclient.controller.ApiClientRTVE;
import com.sytenex.apiclient.controller.ApiClientRTVE.ApiClientRTVEListener;
import com.sytenex.apiclient.model.Encuestas;
import com.sytenex.apiclient.model.OpcionesEncuesta;
import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.FotogaleriaActivity;
import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.activities.VideoDirectoVitamioActivity;
import com.sytenex.mastve.activities.WebViewActivity;
import com.sytenex.mastve.custom.CustomMediaController;
import com.sytenex.mastve.custom.ItemOpcionEncuestaView;
import com.sytenex.mastve.custom.ItemOpcionesQuizView;
import com.sytenex.mastve.custom.PollDrawerView;
import com.sytenex.mastve.observer.Observer_Directos;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.parsers.XMLResultadoEncuestaParser;
import com.sytenex.mastve.structs.AppConfiguratorModel;
import com.sytenex.mastve.structs.Struct_Directo;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.timers.Timer_Directos;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.StatisticalCalculator;
import com.sytenex.mastve.utils.TimeCalculator;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;

import customViews.NativeVideoView;
import customViews.NativeVideoView.NativeVideoViewErrorListener;
import customViews.NativeVideoView.NativeVideoViewPrepareListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import media.PlayerMusic;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import utils.Screens;

import ztnr.ZtnrFilterTester;

@SuppressLint("NewApi")
public class SabiasSideBarFragment extends Fragment implements Observer_ShareComments, OnClickListener,
MediaPlayerControl, OnTouchListener, Observer_Directos, CustomMediaController.MediaPlayerControl, NativeVideoViewErrorListener{

	private static final String TAG = "SABIAS_SIDE";
	/**
	 * Assigned in onActivityCreated together with editor. setElement writes through editor, so it
	 * can only be called after the activity has been created.
	 */
	private static SharedPreferences mSharedPreferences;
	private Editor editor;
	private ImageView sabias_img;
	/**
	 * Relative-time text built by setData and reused by chooseIcon for the phone type label. It is
	 * only reassigned when a start or end date, a minute and a matching momento are all present,
	 * so otherwise it keeps the previous event's value.
	 */
	String tiempo = "";
	private TextView desc;
	private TextView ago;
	/**
	 * Current event. It stays null until the first setElement, and most methods here dereference
	 * it without a check.
	 */
	private Struct_Evento mEvent;
	private NativeVideoView videoView;
	private ImageButton enviar;
	/**
	 * Row of the live item last chosen. Its tag holds the Struct_Directo, which getView uses to
	 * re-highlight the matching row after a rebuild and toggleFullScreen uses to pass the item on.
	 */
	private View v_playing;
	/**
	 * Id of the live item playing inline. setDirectos looks it up among the keys of each new list
	 * to see whether that stream is still offered.
	 */
	private String actualDirecto;
	/**
	 * Feed URL of the audio last started by playAudio. onClick compares it with the current event
	 * to decide between building a new player and resuming the old one.
	 */
	private String actual; 
	private View convertView;
	private ImageButton bottomButton;
	private ApiClientRTVE apiClientRTVE;
	/**
	 * Written on the background thread of obtenerResultadoEncuesta and read in its onPostExecute,
	 * which runs after doInBackground has returned.
	 */
	private List<AppConfiguratorModel> listaRespuestas;
	private Date fechaInicio;
	private Date fechaFinal;
	/**
	 * Share text set by chooseIcon and sent to enviar when the share button is tapped. It is null
	 * for classes whose case sets nothing, and setData nulls it for classes 6, 7 and 9.
	 */
	private String urlCompartir;
	/**
	 * Width handed to PollDrawerView when poll results are drawn.
	 */
	private int anchoItemEncuesta;
	private ArrayList<ItemOpcionesQuizView> listaItemsQuizOpciones;
	private ArrayList<ItemOpcionEncuestaView> listaItemsOpciones;
	private static final String NAME_SCREEN = "EVENTO_";
	/**
	 * Audio player for class 10 events. It is null before the first playAudio and again after
	 * onPause releases it.
	 */
	private MediaPlayer mediaPlayer;
	private String mNamePrograma;
	private PlayerMusic pm = null;
	/**
	 * Live items keyed by id, rebuilt from scratch on every setDirectos call.
	 */
	private HashMap<String, Struct_Directo> mDirectos;
	/**
	 * playPause is true while audio started here is playing. intialStage is true when there is no
	 * player to resume. onClick reads both to choose between build, resume and pause.
	 */
	private boolean playPause = false;
	private boolean intialStage = true;
	private MediaController mController;
	private CustomMediaController controller;

	/**
	 * Keeps at most one availability alert from setDirectos on screen. Each alert's OK button
	 * clears it again.
	 */
	private boolean bShowAlert = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent. The layout is only attached when returned to the framework, so
		// the root's layout params are not resolved against a container here.
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sabias_sidebar, null);

		apiClientRTVE = new ApiClientRTVE(getActivity(), false);
		
		((CapturaActivity)getActivity()).showProgressBar();
		
		// The program name is only used in stats labels and in the extras of the video intent.
		if (getArguments() != null){
			if (getArguments().containsKey("namePrograma")){
				mNamePrograma = getArguments().getString("namePrograma");
			}
		}
		
		// The fragment registers itself as the controller's player, so the controller's play,
		// pause and seek calls land in the MediaPlayerControl methods below. The controller
		// anchors to the player_control frame and is shown by touch handlers.
		controller = new CustomMediaController(getActivity());
		controller.setMediaPlayer(this);
		controller.updateFullScreen();
		controller.setAnchorView((FrameLayout)convertView.findViewById(R.id.player_control));

		return convertView; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The preferences and editor are created here, after the view exists, and setElement
		// depends on both.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = mSharedPreferences.edit();
		enviar = (ImageButton) convertView.findViewById(R.id.sabias_img_comment);
		bottomButton = (ImageButton) convertView.findViewById(R.id.bottom_button);
		
		// Only non-XLarge screens have the back button. For a live event (class 11) it stops the
		// polling timer before leaving, so the list stops being refreshed.
		if (!Screens.isTabletXLarge(getActivity())){
			ImageButton volver = (ImageButton) convertView.findViewById(R.id.volverSabias);
			volver.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEvent != null){
						if (mEvent.getIdClaseEvento() == 11){
							cancelTimerDirectos();
						}
					}
					getActivity().onBackPressed();
				}
			});
		}
	}
	
	/**
	 * Kills the PlayerMusic instance and fully releases the audio player. The next audio tap then
	 * goes through playAudio again instead of resuming.
	 */
	public void onPause() {
		if(pm!=null){
			pm.killMediaPlayer();
		}
		if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			// The next audio tap then builds a new player.
			playPause = false;
			intialStage = true;
		}
		super.onPause();
	}

	/**
	 * Entry point for showing an event. The dates anchor the relative time that setData computes
	 * from the event's momento and minute.
	 */
	public void setElement(Struct_Evento event, Date fechaInicio, Date fechaFinal){

		// Leaving a live event stops its list's polling; the same event keeps it.
		if (mEvent != null){
			if (mEvent.getIdClaseEvento() == 11 && mEvent.getIdEvento() != event.getIdEvento())
				cancelTimerDirectos();
		}
		
		// The view is rebuilt only for a new event id. Calling again with the same id skips
		// setData but still clears the popup text and sends the stats view.
		if (mEvent == null || mEvent.getIdEvento() != event.getIdEvento()){
			LinearLayout relLay = (LinearLayout) convertView.findViewById(R.id.listdirectos);
			// The live list is shown and emptied here. setData then hides it again unless the
			// event is live.
			convertView.findViewById(R.id.listdirectos).setVisibility(View.VISIBLE);
			relLay.removeAllViews();
			relLay.invalidate();
			this.mEvent = event;
			this.fechaInicio = fechaInicio;
			this.fechaFinal = fechaFinal;
			setData();
		}

		// The "popup_text" preference is emptied on every call, with commit writing it
		// synchronously.
		editor.putString("popup_text", "").commit();
		
		// Stats view named from the event's class name and the program name given in the fragment
		// arguments.
		StatsManage.sendView(String.format(getString(R.string.stats_event), mEvent.getClaseEvento(), mNamePrograma));
	}

	@SuppressWarnings("deprecation")
	public void setData(){
		ago = (TextView) convertView.findViewById(R.id.sabias_date_ago);
		desc = (TextView) convertView.findViewById(R.id.sabias_long_desc);
		desc.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.listdirectos).setVisibility(View.GONE);

		if (Screens.isTabletXLarge(getActivity()))
			ago.setTextColor(getResources().getColor(android.R.color.white));

		// momento is compared, ignoring case, with the localized durante, antes and despues
		// strings. Durante and antes measure from fechaInicio, antes with the last flag true.
		// Despues measures from fechaFinal. With no fechaInicio the whole block is skipped, even
		// for despues.
		if (this.fechaInicio != null){
			if (this.mEvent.getMomento().equalsIgnoreCase(getActivity().getString(R.string.durante))){
				if (this.fechaInicio != null && this.mEvent.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(this.fechaInicio, this.mEvent.getMinuto(), false);
					this.tiempo = TimeCalculator.getTime(time_offset, getActivity());
				}
			}else if (this.mEvent.getMomento().equalsIgnoreCase(getActivity().getString(R.string.antes))){
				if (this.fechaInicio != null && this.mEvent.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(this.fechaInicio, this.mEvent.getMinuto(), true);
					this.tiempo = TimeCalculator.getTime(time_offset, getActivity());
				}
			}else if (this.mEvent.getMomento().equalsIgnoreCase(getActivity().getString(R.string.despues))){
				if (this.fechaFinal != null && this.mEvent.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(this.fechaFinal, this.mEvent.getMinuto(), false);
					this.tiempo = TimeCalculator.getTime(time_offset, getActivity());
				}
			}

			this.ago.setText(this.tiempo); 
			this.ago.setVisibility(View.VISIBLE);
		}

		// On phones the time moves into the type label. A class name "Encuesta" with time text T
		// reads "ENCUESTA / T", and the separate date label becomes invisible.
		if (!Screens.isTabletXLarge(getActivity())){
			ago.setVisibility(View.INVISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setText(mEvent.getClaseEvento().toUpperCase().concat(" / "+tiempo));
		}else{
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setText(mEvent.getClaseEvento().toUpperCase());
		}

		if (Screens.isTabletXLarge(getActivity()))
			desc.setTextColor(getResources().getColor(android.R.color.white));

		// DESCRIPCIÓN
		if (mEvent.getDesc() != null){
			desc.setVisibility(View.VISIBLE);
			desc.setText(mEvent.getDesc());
		}else{
			desc.setVisibility(View.INVISIBLE);
		}
		
		chooseIcon(mEvent, (TextView)convertView.findViewById(R.id.icono_sidebar));

		// TÍTULO
		((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(mEvent.getTitle());
		
		// VACIAMOS CONTENIDO DE LA ENCUESTA
		convertView.findViewById(R.id.encuesta_opciones_grafico).setVisibility(View.INVISIBLE);

		// CARGAMOS PLANTILLA POR DEFECTO O PLANTILLA ENCUESTA O COMPONENTE QUIZ
		if (mEvent.getIdClaseEvento() == 1){
			// ENCUESTA
			convertView.findViewById(R.id.content_img).setVisibility(View.GONE);
			// A poll without a feed URL shows nothing in its area. With a URL, the progress bar is
			// dismissed by the poll callbacks.
			if (mEvent.getUrlFeed() != null){
				String url = mEvent.getUrlFeed();
				((CapturaActivity)getActivity()).showProgressBar();
				cargarDatosEncuesta(url);
			}
		}else if (mEvent.getIdClaseEvento() == 9){
				// COMPONENTE QUIZ
			((CapturaActivity)getActivity()).showProgressBar();
			convertView.findViewById(R.id.content_img).setVisibility(View.GONE);
			desc.setVisibility(View.INVISIBLE);
			// A quiz keeps its JSON in the description field, which is why the description text is
			// hidden for it.
			creaQuiz(mEvent.getDesc());
		}else if (mEvent.getIdClaseEvento() == 11){
			((CapturaActivity)getActivity()).showProgressBar();
			// DIRECTO
			convertView.findViewById(R.id.listdirectos).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.encuesta_opciones_grafico).setVisibility(View.GONE);
			convertView.findViewById(R.id.content_img).setVisibility(View.VISIBLE);
			// videoView is assigned only here. The methods that use it, such as setDirectos,
			// getCurrentPosition and the controller calls for non-audio events, work only after a
			// live event has passed through setData.
			videoView = (NativeVideoView)convertView.findViewById(R.id.vv);
			videoView.setVisibility(View.VISIBLE);
			desc.setVisibility(View.INVISIBLE);
			ago.setVisibility(View.GONE);
			enviar.setVisibility(View.INVISIBLE);
			String url = mEvent.getUrlFeed(); 
			// Starts polling with this fragment as observer. Results come back through
			// setDirectos, which rebuilds the list.
			creaListDirectos(url);
		}else{
			// POST, FOTOGALERÍA, AUDIO, VÍDEO
			if (mEvent.getDesc() != null){
				desc.setText(mEvent.getDesc());
			}
			convertView.findViewById(R.id.content_img).setVisibility(View.VISIBLE);
			this.sabias_img = (ImageView) convertView.findViewById(R.id.sabias_img_side);
			this.sabias_img.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.vv).setVisibility(View.GONE);
			
			if(mEvent.getImageUrl() != null){
				try{
					// Ion shows the default detail image while loading and black on failure.
					// Exceptions thrown while starting the load are only logged.
					Ion.with(sabias_img).placeholder(Common.recursoDetailSabias).error(android.R.color.black).load(mEvent.getImageUrl());
				}catch(Exception e1){
					Log.e(TAG,e1.toString());
				}
			}else{ // DEFAULT IMAGE
				sabias_img.setImageResource(Common.recursoDetailSabias);
			}

			((CapturaActivity)getActivity()).dismissProgressBar();
			// A tap on the image goes to this fragment's onClick, which dispatches on the class
			// id.
			this.sabias_img.setOnClickListener(this);
		}

		// LOS ENLACES Y EL QUIZ NO TIENEN URL PARA COMPARTIR
		if (mEvent.getIdClaseEvento() == 6 || mEvent.getIdClaseEvento() == 7 || mEvent.getIdClaseEvento() == 9){
			// The share button keeps its listener for these classes but is handed a null URL.
			this.urlCompartir = null;
		}else{
			if (Screens.isTabletXLarge(getActivity())){
				enviar.setBackgroundResource(R.drawable.btn_share);
			}else{
				enviar.setBackgroundResource(R.drawable.btn_share_mobile);
			}
		}

		// LISTENERS
		this.enviar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enviar(urlCompartir);
			}
		});
	}


	private void creaListDirectos(String urlFeed) {
		// Polling runs until cancelTimerDirectos. That happens on the back button, on switching to
		// a different event, or from the "no live streams" alert.
		Timer_Directos.inicioTimer(this, getActivity(), urlFeed);
	}
	
	public void cancelTimerDirectos(){
		Timer_Directos.finTimer();
	}

	/**
	 * Expects a JSON object with a "valor" answer and an "opciones" array. For
	 * {"valor":"2","opciones":["A","B","C"]} it builds three options with the second as the right
	 * one. Without "opciones" nothing is built.
	 */
	public void creaQuiz(String element){

		// Invalid JSON, or a quiz without its answer, is only printed, and the quiz area stays
		// hidden.
		try {
			JSONObject jsonAr = new JSONObject(element);

			String valor = null;
			String[] opciones = null;

			if(jsonAr.has("valor"))
				valor = jsonAr.getString("valor");

			if(jsonAr.has("opciones")){
				JSONArray array = jsonAr.getJSONArray("opciones");
				opciones = new String[array.length()];
				for (int i = 0; i < array.length(); i++){
					opciones[i] = array.getString(i);
				}
				creaOpcionesQuiz(opciones, valor);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void creaOpcionesQuiz(String arrOpcEncuesta[], final String respuesta){

		// A new list is made on every call, so click handlers only ever see the current quiz's
		// items.
		listaItemsQuizOpciones = new ArrayList<ItemOpcionesQuizView>();
		RelativeLayout relLay = (RelativeLayout) convertView.findViewById(R.id.encuesta_opciones_grafico);
		relLay.removeAllViews();
		relLay.invalidate();

		// valor is 1-based. "2" gives resp 1, the position of the right item in
		// listaItemsQuizOpciones.
		final int resp = Integer.parseInt(respuesta)-1;
		LinearLayout linLay = new LinearLayout(getActivity());
		linLay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layParams.setMargins(10, 5, 0, 15);
		linLay.setLayoutParams(layParams);

		for(int i = 0; i < arrOpcEncuesta.length; i++){
			final ItemOpcionesQuizView item = new ItemOpcionesQuizView(getActivity());
			// setData gets the position and the total count. The click check below compares
			// item.getId() with resp, so it relies on the item's id being that position.
			item.setData(arrOpcEncuesta[i], i, arrOpcEncuesta.length);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first answer disables and unclicks every item, so the quiz can only be
					// answered once per build.
					for (int i = 0; i < listaItemsQuizOpciones.size(); i++){
						listaItemsQuizOpciones.get(i).setEnabled(false);
						listaItemsQuizOpciones.get(i).setClickable(false);
					}
					if (item.getId() == resp){
						Toast.makeText(getActivity(), "CORRECTO!!", Toast.LENGTH_SHORT).show();
						((ItemOpcionesQuizView)v).setSelectedBackground();
					}else{
						// For a wrong answer, the right item is looked up by list position resp
						// and marked, next to the tapped item's wrong mark.
						ItemOpcionesQuizView correct = listaItemsQuizOpciones.get(resp);
						correct.setCorrectBackground();
						((ItemOpcionesQuizView)v).setWrongBackground();
					}
				}
			});
			listaItemsQuizOpciones.add(item);
			linLay.addView(item);
		}
		relLay.setVisibility(View.VISIBLE);
		relLay.addView(linLay);
		((CapturaActivity)getActivity()).dismissProgressBar();
	}

	/**
	 * Builds one live-list row tagged with its item. If the row matches the id of the previously
	 * chosen row, it becomes v_playing and is highlighted, so the selection survives the list
	 * being rebuilt on each poll.
	 */
	public View getView(Struct_Directo element) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_sabias_comments_list, null,false);

		// IMAGEN
		if (element.getImage() != null){
			ImageView foto_user = (ImageView) rowView.findViewById(R.id.foto_user);
			try{
				Ion.with(foto_user).error(Common.recursoAvatar).load(element.getImage());
			}catch (Exception e){
				Log.v(TAG,"FALLO AL CARGAR LA IMAGEN DE DETALLE EVENTO");
				e.printStackTrace();
			}
		}

		if (element.getTitle() != null){
			// TÍTULO
			TextView name_user = (TextView) rowView.findViewById(R.id.title_item);
			name_user.setText(element.getTitle());
		}

		rowView.findViewById(R.id.desc_social_item).setVisibility(View.INVISIBLE);
		rowView.setTag(element);
		if (v_playing != null){
			if  (((Struct_Directo)v_playing.getTag()).getId().equals(element.getId())){
				v_playing = rowView;
				v_playing.setBackgroundResource(android.R.color.holo_blue_light);
			}
		}
		return rowView; 
	}
	
	/**
	 * Plays one live item. It either opens the separate player chosen by the "VITAMIO" preference
	 * or plays inline in videoView and records the item as actualDirecto.
	 */
	private void playdirecto(Struct_Directo element){
		// LANZAR REPRODUCTOR VÍDEO DIRECTO
		videoView.setVisibility(View.VISIBLE);
		if (this.v_playing != null)
			this.v_playing.setBackgroundResource(android.R.color.holo_blue_light);
		
		// Any value other than "vitamio", ignoring case, including a missing key read as "",
		// selects inline playback.
		String vitamio = Common.mSharedPreferences.getString("VITAMIO", "");
		
		String action = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_live));
		// The item id is parsed as a long to serve as the stats event value.
		StatsManage.sendEvent(action, element.getTitle(), Long.parseLong(element.getId()));
		
		if (vitamio.equalsIgnoreCase("vitamio")){
			Intent videoIntent = new Intent(getActivity(), VideoDirectoVitamioActivity.class);
			videoIntent.putExtra("url", element.getId());
			startActivity(videoIntent);
		}else{
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(element.getTitle() + ". " + element.getDesc());
			actualDirecto = element.getId();
			// Each inline play puts the fragment's own error listener back, replacing the
			// anonymous one from getItemsDirecto.
			videoView.setOnErrorListener(this);
			// An id starting with "http" is played directly with the flag false. Any other id goes
			// through the overload that also takes Common.time_CurrentString and 0.
			if (actualDirecto.startsWith("http")){
				videoView.iniciarVideo(actualDirecto, false);
			}else if (!actualDirecto.startsWith("http")){
				videoView.iniciarVideo(actualDirecto, true, Common.time_CurrentString, 0);
			}
		}
	}

	/**
	 * Callback with the current live items. It dismisses the progress bar and, on the UI thread,
	 * replaces every row and re-attaches the videoView listeners. A null list leaves the old rows
	 * in place.
	 */
	public void getItemsDirecto(final ArrayList<Struct_Directo> directos){

		if(getActivity()!=null){

			((CapturaActivity)getActivity()).dismissProgressBar();

			if(directos!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout relLay = (LinearLayout) convertView.findViewById(R.id.listdirectos);
						convertView.findViewById(R.id.listdirectos).setVisibility(View.VISIBLE);
						relLay.removeAllViews();
						relLay.invalidate();
						if(directos!=null){
							for(int i=0;i<directos.size();i++){
								View v = getView(directos.get(i));
								v.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Moves the highlight: the old row goes transparent, the
										// tapped row becomes v_playing, and playdirecto highlights
										// it and starts it.
										Struct_Directo element = (Struct_Directo)v.getTag();
										if (v_playing != null)
											v_playing.setBackgroundResource(android.R.color.transparent);
										v_playing = v;
										v_playing.setTag(v.getTag());
										playdirecto(element);
									}
								});
								relLay.addView(v);
							}

							// Once prepared, the video replaces the image. An error or the end of
							// playback hides the video and reloads the event image into the same
							// ImageView.
							videoView.setOnPrepareListener(new NativeVideoViewPrepareListener() {
								@Override
								public void onPrepareListener() {
									videoView.setVisibility(View.VISIBLE);
									sabias_img.setVisibility(View.GONE);
								}
							});
							videoView.setOnErrorListener(new NativeVideoViewErrorListener() {
								@Override
								public void onErrorListener() {
									Log.e(TAG,"Error al reproducir el vídeo");
									videoView.setVisibility(View.GONE);
									Ion.with(sabias_img).placeholder(Common.recursoDetailSabias).error(android.R.color.black).load(mEvent.getImageUrl());
								}
							});

							videoView.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									videoView.setVisibility(View.GONE);
									Ion.with(sabias_img).placeholder(Common.recursoDetailSabias).error(android.R.color.black).load(mEvent.getImageUrl());
								}
							});

							// A touch on the video shows the controller. Returning false lets the
							// touch carry on to other handlers.
							videoView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									controller.show();
									return false;
								}
							});
						}
					}
				});
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Stats label "class_program_title", sent on every tap before dispatching.
		String label = mEvent.getClaseEvento() + "_" + mNamePrograma + "_" + mEvent.getTitle();
		StatsManage.sendEvent(getActivity().getString(R.string.stats_evento_detalle), label, 0);
		// Actions need a feed URL, except images (class 8), which use the image URL. Classes 2, 3,
		// 5 and 7 start activities for results with request codes 6, 8, 0 and 0.
		if (mEvent.getUrlFeed() != null){
			switch (mEvent.getIdClaseEvento()) {
			case 1:
				// ENCUESTA
				break;
			case 2:
				// FOTOGALERÍA
				((CapturaActivity)getActivity()).stopTimers();
				Intent fotogaleriaIntent = new Intent(getActivity(), FotogaleriaActivity.class);
				fotogaleriaIntent.putExtra("URL", mEvent.getUrlFeed());
				fotogaleriaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivityForResult(fotogaleriaIntent, 6);
				break;
			case 3:
				// VÍDEO
				String action = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_vod));
				StatsManage.sendEvent(action, mEvent.getTitle(), mEvent.getIdEvento());

				Intent intent = new Intent(getActivity(), VideoDirectoActivity.class);
				intent.putExtra("url", mEvent.getUrlFeed());
				intent.putExtra("namePrograma", mNamePrograma);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivityForResult(intent, 8);
				break;
			case 5:
				// NOTICIA
				Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
				webIntent.putExtra("URL", mEvent.getUrlFeed());
				webIntent.putExtra("ORIGEN", 0);
				webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivityForResult(webIntent,0);
				break;
			case 6:
				// ENLACE EXTERNO
				((CapturaActivity)getActivity()).stopTimers();
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(mEvent.getUrlFeed()));
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(viewIntent);
				break;
			case 7: 
				// ENLACE INTERNO
				Intent webIntentInterno = new Intent(getActivity(), WebViewActivity.class);
				webIntentInterno.putExtra("URL", mEvent.getUrlFeed());
				webIntentInterno.putExtra("ORIGEN", 0);
				webIntentInterno.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivityForResult(webIntentInterno,0);
				break;
			case 10:
				// AUDIO
				try {
					if(!playPause){
						// intialStage is true the first time, so actual, still null then, is not
						// dereferenced. A different feed URL also builds a new player.
						if(intialStage || !actual.equals(mEvent.getUrlFeed())){

							// The id is the last path segment before ".json". For
							// ".../audio/12345.json" it cuts to ".../audio/12345", splits on "/"
							// and plays "12345". A URL without ".json" gives index -1, the
							// substring throws, and the catch below logs it.
							int fin = mEvent.getUrlFeed().indexOf(".json");
							String id1 = mEvent.getUrlFeed().substring(0,fin);
							String[] id2 = id1.split("/");
							String id_final = id2[id2.length-1];
							playAudio(id_final);

							action = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_audio), getActivity().getString(R.string.stats_vod));
							StatsManage.sendEvent(action, mEvent.getTitle(), mEvent.getIdEvento());

						} else {
							// Resumes the existing player and switches the icon and bottom button
							// to their pause state.
							if(!mediaPlayer.isPlaying()){
								mediaPlayer.start();  
								playPause = true;
								((TextView)convertView.findViewById(R.id.icono_sidebar)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_pause, 0, 0);
								((TextView)convertView.findViewById(R.id.icono_sidebar)).setText("Pausa");
								bottomButton.setBackgroundResource(R.drawable.btn_ir_parar_audio);
								bottomButton.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Pauses only if the player is really playing. playPause then goes false,
						// so the next tap resumes it.
						if(mediaPlayer.isPlaying()){
							mediaPlayer.pause();
							playPause = false; 
							((TextView)convertView.findViewById(R.id.icono_sidebar)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
							((TextView)convertView.findViewById(R.id.icono_sidebar)).setText("Escuchar\naudio");
							bottomButton.setBackgroundResource(R.drawable.btn_ir_escuchar_audio);
							bottomButton.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					Log.e(TAG,e.toString());
				}
				break;
			case 11:
				// DIRECTO
				convertView.findViewById(R.id.icono_sidebar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							v_playing = ((ViewGroup)convertView.findViewById(R.id.listdirectos)).getChildAt(0);
							playdirecto((Struct_Directo)v_playing.getTag());
						}catch(NullPointerException e){
							Toast.makeText(getActivity(), "Lo sentimos, pero el directo no está disponible", Toast.LENGTH_SHORT).show();
						}						
					}
				});
				break;
			case 12:
				// ENLACE APLICACIÓN EXTERNA
				if(MetodosComunes.appInstalledOrNot(mEvent.getImageUrl(), getActivity())){
					Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mEvent.getImageUrl());
					startActivity(launchIntent);
				}else{
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mEvent.getImageUrl())));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mEvent.getImageUrl())));
					}
				}
				break;
			default:
				break;
			}
		} else if (mEvent.getIdClaseEvento() == 8){
			// IMÁGENES
			((CapturaActivity)getActivity()).stopTimers();
			Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivity.class);
			fullScreenIntent.putExtra("URL",mEvent.getImageUrl());
			fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			getActivity().startActivityForResult(fullScreenIntent, 7);
		}		
	}


	// MANAGER CALLBACKS
	@Override
	public void setResult(boolean result, String ctvid, String tipology, int origen) {
		((CapturaActivity)getActivity()).dismissProgressBar();
		if(result && origen!=4){
			RtveManager man = RtveManager.newInstance();
			man.SendShare(ctvid,tipology);
			try{
				((CapturaActivity)getActivity()).dismissProgressBar();
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(NullPointerException e){}
		}else{
			if (!result){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((CapturaActivity)getActivity()).dismissProgressBar();
						Toast.makeText(getActivity(), getActivity().getString(R.string.publicado_erroneamente), Toast.LENGTH_SHORT).show();
					}
				});
				try{
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){}
			}else{
				try{
					((CapturaActivity)getActivity()).dismissProgressBar();
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){}
			}
		}
	}

	private void chooseIcon(Struct_Evento element, TextView btn){

		// DETENEMOS VÍDEO 
		if (mEvent.getIdClaseEvento() != 3 && mEvent.getIdClaseEvento() != 10){
			if (mController != null && mController.isShown())
				mController.hide();
			// A stopped player can't start again: the next audio tap builds a new one.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playPause = false;
				intialStage = true;
			}
		}

		((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText((CharSequence) mEvent.getTitle());
		convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.VISIBLE);

		// SI NO ES AUDIO LO PARAMOS Y PONEMOS EL BOTÓN DE ESCUCHAR
		if (element.getIdClaseEvento() != 10 && mediaPlayer != null && mediaPlayer.isPlaying()){
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
			btn.setText("");
			bottomButton.setBackgroundResource(R.drawable.btn_ir_parar_audio);
			bottomButton.setVisibility(View.VISIBLE);
			mediaPlayer.stop();
			playPause = false;
			intialStage = true;
		}

		if (!Screens.isTabletXLarge(getActivity()))
			convertView.findViewById(R.id.title_encuesta_sidebar).setVisibility(View.INVISIBLE);

		// Each event sets its own share link below; one without a link shares none, not the last one's.
		urlCompartir = null;
		switch (element.getIdClaseEvento()) {
		// No break: a quiz hides share and bottom buttons, then runs the poll layout below.
		// setData later clears the share link the poll case builds for it.
		case 9: // QUIZ
			convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.GONE);
			bottomButton.setVisibility(View.GONE);
		case 1: // ENCUESTA
			if (!Screens.isTabletXLarge(getActivity())){
				((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.title_encuesta_sidebar).setVisibility(View.VISIBLE);
				bottomButton.setVisibility(View.GONE);
				((TextView)convertView.findViewById(R.id.title_encuesta_sidebar)).setText(mEvent.getTitle());
				enviar.setVisibility(View.INVISIBLE);
			}else{
				((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(mEvent.getTitle());
			}
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			if (!Screens.isTabletXLarge(getActivity())){
				((TextView)convertView.findViewById(R.id.tipo_sidebar)).setText(mEvent.getClaseEvento().toUpperCase().concat(" / ").concat(this.tiempo));
				btn.setVisibility(View.INVISIBLE);
			}

			if (element.getUrlFeed() != null){
				// For ".../encuestas/987.json" the last segment "987.json" becomes "987", giving
				// the title, a space, then URL_BASE_EVENTOS + "/e/987". The gallery, video and
				// audio cases build their links the same way with "/f/", "/v/" and "/a/" and no
				// title.
				String[] split = element.getUrlFeed().split("/");
				String feed = split[split.length-1].split(".json")[0];
				urlCompartir = element.getTitle() + " " + URLs.URL_BASE_EVENTOS.concat("/e/").concat(feed);
			}

			break;
		case 2: // FOTOGALERÍA
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_icono_fotogaleria, 0, 0);
			btn.setText(String.format(getString(R.string.ver_side), "fotogalería"));
			btn.setVisibility(View.VISIBLE);
			bottomButton.setBackgroundResource(R.drawable.btn_ir_fotogaleria);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			
			if (element.getUrlFeed() != null){
				String[] split = element.getUrlFeed().split("/");
				String feed = split[split.length-1].split(".json")[0];
				urlCompartir = URLs.URL_BASE_EVENTOS.concat("/f/").concat(feed);
			}

			break;
		case 3: // VÍDEO
			btn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icono_video, 0, 0);
			btn.setText(String.format(getString(R.string.ver_side), "vídeo"));
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			bottomButton.setBackgroundResource(R.drawable.btn_ir_video);
			bottomButton.setVisibility(View.VISIBLE);

			if (element.getUrlFeed() != null){
				String[] split = element.getUrlFeed().split("/");
				String feed = split[split.length-1].split(".json")[0];
				urlCompartir = URLs.URL_BASE_EVENTOS.concat("/v/").concat(feed);
			}

			break;
		case 5: // NOTICIA
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icono_noticia, 0, 0);
			btn.setVisibility(View.VISIBLE);
			btn.setText(String.format(getString(R.string.ver_side), "noticia"));
			bottomButton.setBackgroundResource(R.drawable.btn_ir_info);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
			
			// EL ID DE LA NOTICIA VA ENTRE "id=" Y "&app" EN LA URL
			int ini = element.getUrlFeed().indexOf("id=")+3;
			int fin = element.getUrlFeed().indexOf("&app");
			String id1;
			try {
				id1 = element.getUrlFeed().substring(ini,fin);
				urlCompartir = URLs.URL_BASE_EVENTOS.concat("/n/").concat(id1);
			} catch (Exception e) {
			}

			break;
		case 6: // ENLACE EXTERNO
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icono_enlace_externo, 0, 0);
			btn.setVisibility(View.VISIBLE);
			btn.setText(String.format(getString(R.string.ver_side), "enlace"));
			bottomButton.setBackgroundResource(R.drawable.btn_ir_info);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.GONE);
			break;
		case 7: // ENLACE INTERNO
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icono_enlace_interno, 0, 0);
			btn.setVisibility(View.VISIBLE);
			btn.setText(String.format(getString(R.string.ver_side), "enlace"));
			bottomButton.setBackgroundResource(R.drawable.btn_ir_info);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.GONE);
			break;
		case 8: // IMAGEN
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icono_foto, 0, 0);
			btn.setText(String.format(getString(R.string.ver_side), "imagen"));
			btn.setVisibility(View.VISIBLE);
			bottomButton.setBackgroundResource(R.drawable.btn_ir_foto);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.VISIBLE);
			// Images share the image URL itself rather than a built link.
			urlCompartir = element.getImageUrl();

			break;
		case 10: // AUDIO
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
			// ICONO PLAY
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_icono_audio, 0, 0);
			btn.setText("Escuchar\naudio");
			btn.setVisibility(View.VISIBLE);
			bottomButton.setBackgroundResource(R.drawable.btn_ir_escuchar_audio);
			bottomButton.setVisibility(View.VISIBLE);
			if (element.getUrlFeed() != null){
				String[] split = element.getUrlFeed().split("/");
				String feed = split[split.length-1].split(".json")[0];
				urlCompartir = URLs.URL_BASE_EVENTOS.concat("/a/").concat(feed);
			}
			break;
		case 11: // DIRECTO
			btn.setText("");
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
			btn.setVisibility(View.VISIBLE);
			bottomButton.setVisibility(View.GONE);
			break;
		case 12: // ENLACE APLICACIÓN EXTERNA
			btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icono_enlace_externo, 0, 0);
			btn.setVisibility(View.VISIBLE);
			btn.setText(String.format(getString(R.string.ver_side), "enlace"));
			bottomButton.setBackgroundResource(R.drawable.btn_ir_info);
			bottomButton.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.sabias_img_comment).setVisibility(View.GONE);
			break;
		// Covers posts and any class id not listed. The type label gets the relative time, and the
		// action button becomes invisible.
		default: // POST
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tipo_sidebar)).setText(mEvent.getClaseEvento().toUpperCase().concat(" / ").concat(this.tiempo));
			((TextView)convertView.findViewById(R.id.titulo_sidebar)).setVisibility(View.VISIBLE);
			btn.setVisibility(View.INVISIBLE);
			break;
		}

		// Both the icon and the bottom button route to onClick, which dispatches on the class id.
		btn.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	/**
	 * Creates and starts the audio player for an id or URL. The buffering dialog is cancelled when
	 * the player starts, when creation fails, or by the error listener.
	 */
	private void playAudio(String url) {

		final ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setMessage("Buffering...");
		progress.show();

		try {
			try {
				// Ids not starting with "http" are turned into a playable URL by ZtnrFilterTester,
				// using the prefix and keys resource arrays. An IOException there leaves the id
				// unchanged.
				if(!url.startsWith("http")){
					ZtnrFilterTester.setVariables(getResources().getStringArray(R.array.prefix), getResources().getStringArray(R.array.keys));
					url = ZtnrFilterTester.getURLZtnr(getActivity(), url, false, null);
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}

			// MediaPlayer.create prepares synchronously and returns null if creation fails. The
			// null check below relies on that.
			mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(url));
			if (mediaPlayer!=null) {
				// At the end of playback the flags are reset and the player is stopped and reset,
				// so the next tap builds a fresh player through playAudio.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						intialStage = true;     
						playPause = false;
						mediaPlayer.stop();
						bottomButton.setBackgroundResource(R.drawable.btn_ir_escuchar_audio);
						bottomButton.setVisibility(View.VISIBLE);
						mediaPlayer.reset();  
						((TextView)convertView.findViewById(R.id.icono_sidebar)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
						((TextView)convertView.findViewById(R.id.icono_sidebar)).setText("Escuchar\naudio");
					}
				});
				// Returning false means MediaPlayer also calls the completion listener above,
				// which resets the flags and the buttons.
				mediaPlayer.setOnErrorListener(new OnErrorListener() {            
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(progress.isShowing()){
							progress.cancel();
						}
						Toast.makeText(getActivity(), "Se produjo un error", Toast.LENGTH_SHORT).show();
						return false;
					}
				});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// SI NO SE HA PODIDO CREAR EL REPRODUCTOR NO HAY NADA QUE PREPARAR
		if (mediaPlayer == null){
			progress.cancel();
			return;
		}

		// MediaPlayer.create has already prepared the player, so no prepared callback would come:
		// the player is started here.
		new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(progress.isShowing()){
					progress.cancel();
				}
				mp.start();
				intialStage = false;
				// Remembers which feed is loaded, so a later tap on the same event resumes instead
				// of rebuilding.
				actual = mEvent.getUrlFeed();
				playPause = true;
				((TextView)convertView.findViewById(R.id.icono_sidebar)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_pause, 0, 0);
				((TextView)convertView.findViewById(R.id.icono_sidebar)).setText("Pausa");
				bottomButton.setBackgroundResource(R.drawable.btn_ir_parar_audio);
				bottomButton.setVisibility(View.VISIBLE);
			}
		}.onPrepared(mediaPlayer);
	}

	// ENCUESTAS
	//============================================================================================================

	// OBTENER ENCUESTAS POR URL
	private void cargarDatosEncuesta(String url){
		try {

			// Only the first poll of the result is used. Its id is the preference key that records
			// whether this device has already voted.
			apiClientRTVE.getListaEncuestasByUrl(url, new ApiClientRTVEListener() {

				@Override
				public void onFinish(List<?> listadoEncuestas) {
					// Only a first element of type Encuestas is used. Anything else, including
					// null or an empty list, just dismisses the progress bar.
					if(listadoEncuestas!=null && !listadoEncuestas.isEmpty() && listadoEncuestas.get(0) instanceof Encuestas){

						Encuestas encuesta = (Encuestas)listadoEncuestas.get(0);
						final String idEncuesta = encuesta.getId();
						String longTitle = encuesta.getLongTitle();
						((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(longTitle);

						// A stored key means a vote was already cast. The stored option id is
						// passed on so the results view can mark it, and the options are skipped.
						if (!Common.mSharedPreferences.contains(idEncuesta)){
							getOpcionesEncuesta(encuesta);
						} else {
							obtenerResultadoEncuesta(idEncuesta, Common.mSharedPreferences.getString(idEncuesta, ""));
						}

					} else {
						((CapturaActivity)getActivity()).dismissProgressBar();
					}
				}
			} );

		} catch (Exception e) {
			((CapturaActivity)getActivity()).dismissProgressBar();
			e.printStackTrace();
		}
	}

	// CREA LAS OPCIONES DE LA ENCUESTA
	private void crearOpcionesEncuesta(ArrayList<OpcionesEncuesta> arrOpcEncuesta, final int idEncuesta){
		// Rebuilt on each call. obtenerResultadoEncuesta reads the first item's width from it when
		// it swaps the options for the results.
		listaItemsOpciones = new ArrayList<ItemOpcionEncuestaView>();
		LinearLayout linLay = new LinearLayout(getActivity());
		linLay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layParams.setMargins(40, 5, 40, 15);
		linLay.setLayoutParams(layParams);

		RelativeLayout relLay = (RelativeLayout) convertView.findViewById(R.id.encuesta_opciones_grafico);
		relLay.removeAllViews();
		relLay.invalidate();

		for(int i = 0; i < arrOpcEncuesta.size(); i++){
			final ItemOpcionEncuestaView item = new ItemOpcionEncuestaView(getActivity());
			// Each option view carries its poll id and position. The click handler reads the
			// option and poll ids back from the view when voting.
			item.setData(arrOpcEncuesta.get(i), idEncuesta, i, arrOpcEncuesta.size());

			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each tap highlights the option and posts a vote on a background AsyncTask
					// while a cancelable dialog is shown. On success the results are fetched with
					// this option as the chosen one.
					item.setSelectedBackground();

					new AsyncTask<Void, Void, Boolean>() {

						ProgressDialog pDlg = null;

						@Override
						protected void onPreExecute() {
							pDlg = new ProgressDialog(getActivity());
							pDlg.setMessage(getString(R.string.enviando_su_votacion));
							pDlg.closeOptionsMenu();
							pDlg.setCancelable(true);
							pDlg.setCanceledOnTouchOutside(false);
							pDlg.show();
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							// Runs off the main thread, because enviarRespuestaSeleccionada makes
							// a blocking HTTP call.
							return enviarRespuestaSeleccionada(item.getId(), item.getIdEncuesta());
						}

						@Override
						protected void onPostExecute(Boolean result) {
							pDlg.dismiss();
							if(result){   
								String message = getString(R.string.voto_emitido_ok);
								Toast.makeText(getActivity(), message , Toast.LENGTH_SHORT).show();
								obtenerResultadoEncuesta(item.getIdEncuesta()+"", item.getId()+"");
							} else {
								Toast.makeText(getActivity(), getString(R.string.no_posible_enviar_votacion), Toast.LENGTH_SHORT).show();
							}
						}
						
					}.execute();
				}
			});

			listaItemsOpciones.add(item);
			linLay.addView(item);
		}
		relLay.setVisibility(View.VISIBLE);
		relLay.addView(linLay);
		((CapturaActivity)getActivity()).dismissProgressBar();
		enviar.setVisibility(View.VISIBLE);
	}

	// OBTENER LISTA DE RESPUESTAS DE LA ENCUESTA
	private void getOpcionesEncuesta(final Encuestas encuesta){
		try {

			// Options come from the poll's options link. The progress bar is dismissed after
			// either branch of the callback.
			apiClientRTVE.getListaOpcionesEncuestasByUrl(encuesta.getLinks().getOptionsRef(), new ApiClientRTVEListener() {
				@Override
				public void onFinish(List<?> listadoRespuestas) {

					if(!listadoRespuestas.isEmpty() && listadoRespuestas.get(0) instanceof OpcionesEncuesta){
						// An unchecked cast: the list's first element has been checked to be
						// OpcionesEncuesta. The poll id is parsed to int for the option views.
						crearOpcionesEncuesta((ArrayList<OpcionesEncuesta>)listadoRespuestas, Integer.parseInt(encuesta.getId()));
					}else{
						((CapturaActivity)getActivity()).dismissProgressBar();
						Toast.makeText(getActivity(), getString(R.string.no_podido_cargar), Toast.LENGTH_SHORT).show();
					}

					((CapturaActivity)getActivity()).dismissProgressBar();

				}
			});
		} catch (Exception e) {
			((CapturaActivity)getActivity()).dismissProgressBar();
			Toast.makeText(getActivity(), getString(R.string.no_podido_cargar), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// ENVIAR RESPUESTA SELECCIONADA
	private boolean enviarRespuestaSeleccionada(int idRespuesta, int idEncuesta){
		// The vote is stored under the poll id before the request is sent. Even if the post then
		// fails, the next visit shows results instead of options.
		Common.mSharedPreferences.edit().putString(Integer.toString(idEncuesta), Integer.toString(idRespuesta)).commit();
		try {
			String urlEnvioRespuesta = "http://www.broadcaster.example/su/services/addPollVote";
			HttpClient client;
			HttpPost post = new HttpPost(urlEnvioRespuesta);

			// AÑADE PARÁMETROS
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The vote goes as a URL-encoded form with the poll id, the option id and the language
			// "es".
			nvps.add(new BasicNameValuePair("POLLID",idEncuesta+""));
			nvps.add(new BasicNameValuePair("POLLOPTIONID",idRespuesta+""));
			nvps.add(new BasicNameValuePair("LANGUAGE","es"));
			post.setEntity(new UrlEncodedFormEntity(nvps));

			// EJECUTA LA PETICIÓN
			client = new DefaultHttpClient();
			HttpResponse res = client.execute(post);
			res.getStatusLine().getStatusCode();

			// LEE LA RESPUESTA
			BufferedReader br = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
			String cadena = "";
			String cad;
			// The body is read in full and printed. The method returns true once the request and
			// the read finish without an exception, whatever the status code.
			while((cad = br.readLine()) != null){
				System.out.println(cad);
				cadena = cadena + cad;
			}
			br.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Fetches the poll's XML results in the background, computes option percentages, and draws
	 * them in the poll area with idOpcion marked.
	 */
	private void obtenerResultadoEncuesta(final String idEncuesta, final String idOpcion){

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				((CapturaActivity)getActivity()).showProgressBar();
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				XMLResultadoEncuestaParser xmlHandler = new XMLResultadoEncuestaParser(getActivity());
				boolean cargaOK = false;

				try {
					URL url = new URL("http://www.broadcaster.example/su/services/getPoll?POLLID=" + idEncuesta);
					xmlHandler.parse(new InputSource(url.openStream()));
					listaRespuestas = xmlHandler.getListaResultadoEncuesta();

					StatisticalCalculator.calculateOptionsPercents(listaRespuestas);

					// Results count as loaded only with more than one option. Zero or one entry
					// leads to the failure toast.
					if (listaRespuestas.size()>1){
						cargaOK = true;
					} else {
						cargaOK = false;
					}

				} catch (MalformedURLException e) {
					cargaOK = false;
					e.printStackTrace();
				} catch (IOException e) {
					cargaOK = false;
					e.printStackTrace();
				} catch (Exception e) {
					cargaOK = false;
					e.printStackTrace();
				}

				return cargaOK;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				((CapturaActivity)getActivity()).dismissProgressBar();
				if (result){

					View v = new View(getActivity());
					RelativeLayout relLay = (RelativeLayout) convertView.findViewById(R.id.encuesta_opciones_grafico);
					// When the options were built, their first view's width is used and the
					// options are removed. When they never were, the NullPointerException falls
					// back to the container's width.
					try {
						anchoItemEncuesta = listaItemsOpciones.get(0).getWidth();
						relLay.removeAllViews();
					} catch (NullPointerException e) {
						anchoItemEncuesta = relLay.getWidth();
					}
					// PollDrawerView gets the parsed results, the chosen option id and the width,
					// and returns the view added below.
					v = PollDrawerView.drawResultados(getActivity(), listaRespuestas, idOpcion, anchoItemEncuesta);
					relLay.addView(v);
					relLay.setVisibility(View.VISIBLE);
					enviar.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), "No se ha podido obtener el estado de la votación", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	//============================================================================================================

	public void enviar(String url) {
		((CapturaActivity)getActivity()).setTipology("EVENT");
		((CapturaActivity)getActivity()).setId(mEvent.getIdEvento()+"");
		((CapturaActivity)getActivity()).showComentar(url, null, false);
	}

	/**
	 * Used by the hosting activity to know which event is shown. Throws if no event has been set.
	 */
	public int getIdEventoActual(){
		return mEvent.getIdEvento();
	}

	/**
	 * Pause and both seek directions are always reported as supported, so the controller enables
	 * all of them.
	 */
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
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Position always comes from videoView, including for audio events.
	 */
	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		// Class 10 reads from mediaPlayer, everything else from videoView. The other control
		// methods below split the same way.
		return mEvent.getIdClaseEvento() == 10 ? mediaPlayer.getDuration() : videoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mEvent.getIdClaseEvento() == 10 ? mediaPlayer.isPlaying() : videoView.isPlaying();
	}

	@Override
	public void pause() {
		if (mEvent.getIdClaseEvento() == 10)
			mediaPlayer.pause();
		else
			videoView.pause();
	}

	@Override
	public void seekTo(int i) {
		if (mEvent.getIdClaseEvento() == 10)
			mediaPlayer.seekTo(i);
		else
			videoView.seekTo(i);
	}

	@Override
	public void start() {
		if (mEvent.getIdClaseEvento() == 10)
			mediaPlayer.start();
		else
			videoView.start();
	}

	@Override
	public boolean isFullScreen() {
		// Always true, so the controller always shows the full-screen state.
		return true;
	}

	@Override
	public void toggleFullScreen() {
		// Only a live row that has been played goes full screen.
		if (mEvent.getIdClaseEvento() == 11 && v_playing != null){
			Intent videoIntent;
			
			// The same "VITAMIO" preference as in playdirecto chooses the player activity. The
			// event, the chosen live item and actualDirecto are passed as extras.
			if (Common.mSharedPreferences.getString("VITAMIO", "").equalsIgnoreCase("vitamio")){
				videoIntent = new Intent(getActivity(), VideoDirectoVitamioActivity.class);
			}else{
				videoIntent = new Intent(getActivity(), VideoDirectoActivity.class);
			}
			videoIntent.putExtra("bDirecto", true);
			videoIntent.putExtra("evento", mEvent);
			// A live row must have been played first, because its tag supplies the directo.
			videoIntent.putExtra("directo", (Struct_Directo)v_playing.getTag());
			videoIntent.putExtra("url", actualDirecto);
			videoIntent.putExtra("namePrograma", actualDirecto);
			startActivity(videoIntent);
		}
	}

	@Override
	public void setDirectos(final ArrayList<Struct_Directo> directos) {
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
					
					// ACTUALIZAMOS LA SIDEBAR
					if (directos != null){
						if (directos.size() > 0){
							// While nothing plays, the video is hidden and the first live item's
							// image and title stand in as a preview.
							if (!videoView.isPlaying()){
								videoView.setVisibility(View.INVISIBLE);
								
								sabias_img = (ImageView) convertView.findViewById(R.id.sabias_img_side);
								sabias_img.setVisibility(View.VISIBLE);
								Ion.with(getActivity()).load(directos.get(0).getImage()).intoImageView(sabias_img);
								((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(directos.get(0).getTitle());
							}
						}
					}
					
					if (mDirectos != null)
						mDirectos.clear();
					mDirectos = new HashMap<String, Struct_Directo>();
					if (directos != null){
						for (int i = 0; i < directos.size(); i++){
							mDirectos.put(directos.get(i).getId(), directos.get(i));
						}
						// SI EL DIRECTO ACTUAL YA NO ESTÁ DISPONIBLE MOSTRAMOS UN AVISO
						if (actualDirecto != null && !actualDirecto.equals("")){
							// The stream playing is no longer in the new list. One alert is shown,
							// and its OK stops playback and clears actualDirecto so the check does
							// not fire again.
							if (!mDirectos.containsKey(actualDirecto)){

								if(!bShowAlert){
									bShowAlert = true;
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

									alertDialogBuilder.setTitle(getActivity().getString(R.string.app_name));
									alertDialogBuilder
									.setMessage("El directo ha dejado de estar disponible y se eliminará de la lista.")
									.setCancelable(false)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											videoView.stopPlayback();
											actualDirecto = null;
											bShowAlert = false;
										}
									});
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							}
						}
						// After the availability check, the rows are rebuilt from the same list.
						getItemsDirecto(directos);
					}else{

						// mDirectos was just replaced by an empty map, so containsKey is always
						// false here. bShowAlert keeps repeated null lists from stacking alerts.
						if (!bShowAlert && !mDirectos.containsKey(actualDirecto)){
							bShowAlert = true;
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setTitle(getActivity().getString(R.string.app_name));
							alertDialogBuilder
							.setMessage("No hay directos disponibles actualmente.")
							.setCancelable(false)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									bShowAlert = false;
									if (videoView.isPlaying()){
										videoView.stopPlayback();
									}
									actualDirecto = null;
									if (!Screens.isTabletXLarge(getActivity())){
										// Phones leave the screen. On XLarge tablets the
										// activity's manageFragment is given null. Polling stops
										// in both cases.
										getActivity().onBackPressed();
									}else{
										((CapturaActivity)getActivity()).manageFragment(null);
									}
									cancelTimerDirectos();
								}
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the media controller. Returning false lets the touch reach any other handlers.
		controller.show();
		return false;
	}

	@Override
	public void onErrorListener() {
		videoView.setVisibility(View.INVISIBLE);
		sabias_img = (ImageView) convertView.findViewById(R.id.sabias_img_side);
		sabias_img.setVisibility(View.VISIBLE);
		Ion.with(getActivity()).load(((Struct_Directo)v_playing.getTag()).getImage()).intoImageView(sabias_img);
		((TextView)convertView.findViewById(R.id.titulo_sidebar)).setText(((Struct_Directo)v_playing.getTag()).getTitle());
	}
}
