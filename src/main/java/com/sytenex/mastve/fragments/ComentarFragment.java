/*
 * Shows the comments and captures posted for one broadcast, identified by the "idEmision"
 * argument, in a pull-to-refresh list with tabs for latest (tipo 0), popular (1) and the user's
 * own activity (2), plus a "solo capturas" mode that switches the first two tabs to moment lists
 * (tipo 5 and 6). onCreateView starts the four broadcast fetches and the polling timer, and
 * onActivityCreated wires the tabs and swaps in the refreshable list and its adapter. The parsers
 * answer through the observer callbacks, which may arrive off the UI thread and are applied only
 * when their tipo still matches mActualTipo. Polling, pull-down and pull-up requests all build
 * their URL in getUrl from the first or last item of the list shown. A poll that finds new items
 * stops the timer and shows a banner; clicking the banner restarts the timer.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.adapters.ListAdapterHibrido;
import com.sytenex.mastve.observer.Observer_Hibridos;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.parsers.JsonParseHibrido;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Hibrido;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.Networks;

import customViews.NativeListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import utils.Dates;
import utils.Screens;

@SuppressLint("NewApi")
public class ComentarFragment  extends Fragment
							   implements Observer_Hibridos,
							   Observer_ShareComments,
							   OnRefreshListener2<ListView>,
							   OnTouchListener, Observer_Momentos {

	/****Constantes*********/
	/***********************/
	public static final String TAG = "FR_COMENTAR";
	
	/****vbles globales*****/
	/***********************/
	private static View convertView;
	/**
	 * Success text of the current publish; null means no message has been shown yet, which is what
	 * lets setResult build and show it exactly once per publish.
	 */
	private String mensaje = null;
	/**
	 * Stays null when Common.mSharedPreferences is null at view creation; the send button writes
	 * through it.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Built in onActivityCreated and put in place of the layout's list, so it is null until then.
	 */
	private PullToRefreshListView listComments;
	private ListView actualListView;
	private ListAdapterHibrido hibridosAdapter;
	
	/***Listas de datos*****/
	private ArrayList<Struct_Hibrido> dataHibridos = new ArrayList<Struct_Hibrido>(); 
	/**
	 * Moments wrapped as Struct_Hibrido for the solo-videos tabs 5 and 6; dataHibridos holds the
	 * list of tabs 0, 1 and 2.
	 */
	private ArrayList<Struct_Hibrido> dataHibridosVideos = new ArrayList<Struct_Hibrido>();
	Handler mStreamAdapterHandler = null;
	
	private ImageButton enviar;
	private Button soloVideos, nuevos, pestanna1, pestanna2, pestanna3;
	
	/**
	 * Tab being shown: 0 latest, 1 popular, 2 own activity, 5 and 6 latest and popular in
	 * solo-videos mode. Every callback compares its tipo with this value before touching the list.
	 */
	private int mActualTipo;
    
    private String mIdEmision;
	
	/**
	 * Polling timer; null means no poll is running, which finTimer, onResume and the banner click
	 * all rely on.
	 */
	private Timer falta;
	/**
	 * bTimer marks that the last hibrido update was started by the poll, so setMoreArrayHibridos
	 * only reacts to polled results. bActivo decides whether the screen is interactive or shown
	 * behind the veil.
	 */
	private boolean bTimer = false, bActivo;
	/**
	 * Tab that received new content from the poll, or -1 when none is pending; the tab listeners
	 * show the banner only while this equals the tab they open.
	 */
	private int nuevosEn = -1;

	/**
	 * Reads the arguments, fires the initial fetches and, for an active screen, wires the send
	 * button, the new-content banner and the poll. The tabs and the list itself are set up later
	 * in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(Common.mSharedPreferences != null){
			editor = Common.mSharedPreferences.edit();
		}
		
		convertView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_comentar, null);
		
		// The fragment must be created with arguments: getArguments() is dereferenced directly,
		// and without "idEmision" mIdEmision stays null and String.replace below throws a
		// NullPointerException.
		if(getArguments().containsKey("activo")){
			bActivo = getArguments().getBoolean("activo");
		}
		
		if(getArguments().containsKey("idEmision")){
			mIdEmision=getArguments().getString("idEmision");
		}
		
		// Four requests go out at once, each tagged with the tipo its callback will carry: 0 and 1
		// reach setObserverArrayHibridos, 5 and 6 reach setObserverArrayMomentos.
		String url = URLs.URL_ULTIMOS_EMISION.replace("{id}",mIdEmision);
		JsonParseHibrido.parseoArrayHibridos(url, this, 0);
		
		url =  URLs.URL_MAS_POPULARES_EMISION.replace("{id}",mIdEmision);
		JsonParseHibrido.parseoArrayHibridos(url, this, 1);
		
		url =  URLs.URL_ULTIMOS_MOMENTOS_EMISION.replace("{id}",mIdEmision);
		JsonParseMomento.parseoArrayMomentos(url, this, 5,true);
		
		url =  URLs.URL_MAS_POPULARES_MOMENTOS_EMISION.replace("{id}",mIdEmision);
		JsonParseMomento.parseoArrayMomentos(url, this, 6,true);
		
		mActualTipo = 0;
		// Only an active screen gets the send button, the banner and the poll; an inactive one
		// just shows the veil.
		if(bActivo){
			enviar = (ImageButton)convertView.findViewById(R.id.comentar);
			enviar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Enviar en stats que el usuario pulsa Comenta con un comentario.
				    String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
				    // The program id is parsed as a long for the stats value, so a non-numeric id
				    // makes Long.parseLong throw a NumberFormatException before the composer
				    // opens.
				    long value = Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa());
				    StatsManage.sendEvent(getActivity().getString(R.string.stats_comenta_com), label, value);

					//Limpiar texto para el popup de comentar
					editor.putString("popup_text", "").commit();
					// Open popup
					((CapturaActivity)getActivity()).setTipology("EMISION");
					// A new publish: its first success shows the message and shares.
					mensaje = null;
					((CapturaActivity)getActivity()).showComentar(null, null, false);
				}
			});
			
			nuevos = (Button)convertView.findViewById(R.id.nuevos_contenidos);
			nuevos.setVisibility(View.GONE);
			// Hides the banner. It reloads and scrolls to the top only if the user is still on the
			// tab that received new content. nuevosEn is cleared either way, and the poll that
			// stopped on the new content starts again.
			nuevos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nuevos.setVisibility(View.GONE);
					if(nuevosEn == mActualTipo){
						if(dataHibridos != null && dataHibridos.size() > 0){
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
							hibridosAdapter.setStreamList(dataHibridos,
									mActualTipo);
							hibridosAdapter.notifyDataSetChanged();
						}
						actualListView.smoothScrollToPosition(0);
					}
					nuevosEn = -1;
					if(falta == null) setTimer();
				}
			});
			
			// The first poll runs after one Common.comenta_Update period, not immediately.
			setTimer();
			
			if(Screens.isTabletXLarge(getActivity())){
				((TextView)convertView.findViewById(R.id.title_comment)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaITCRTVESerif-Rg.ttf"));
				((TextView)convertView.findViewById(R.id.num_com_comment)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaITCRTVESerif-Rg.ttf"));
			}
		} else {
			// Veil over the content for an inactive broadcast; onActivityCreated also hides the
			// progress indicator in that case.
			convertView.findViewById(R.id.velado).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
	
	/**
	 * Toggles the adapter between all items and captures only, flipping the button's selected
	 * state and label, then replays the current tab so its listener reloads the list in the new
	 * mode.
	 */
	public void changeSoloVideos(View v,ListAdapterHibrido adapter) {
			if(dataHibridos != null){
				if(hibridosAdapter.isSoloVideos()){
					v.setSelected(false);
					((Button)v).setText("S\u00f3lo capturas");
					hibridosAdapter.setSoloVideos(false);
				} else {
					v.setSelected(true);
					((Button)v).setText("Todos");
					hibridosAdapter.setSoloVideos(true);
				}
				
				// Replaying the tab is what changes mActualTipo between 0/5 and 1/6, because each
				// tab listener reads isSoloVideos to choose.
				performClickPestanas();
			}
	}


	/**
	 * Maps the current tipo back to its tab button, with 5 going to the first tab and 6 to the
	 * second. The tab listeners are set only for an active screen, so on an inactive one the
	 * clicks have no listener to run.
	 */
	public void performClickPestanas() {
		if(mActualTipo == 2){
			pestanna3.performClick();
		} else if(mActualTipo == 0){
			pestanna1.performClick();
		} else if(mActualTipo == 1){
			pestanna2.performClick();
		} else if(mActualTipo == 5){
			pestanna1.performClick();
		} else if(mActualTipo == 6){
			pestanna2.performClick();
		}
		
	}

	/**
	 * Wires the solo-videos button; called from onActivityCreated once the adapter exists.
	 */
	private void inicializaCommentar() {
		soloVideos = (Button)convertView.findViewById(R.id.solovideos);
		
		soloVideos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    	// A click before the adapter is created does nothing, not even the stats
			    	// event.
			    	if(hibridosAdapter != null){
			    	    String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
					    long value = Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa());
			    	    StatsManage.sendEvent(getActivity().getString(R.string.stats_comenta_captu), label, value);
			    	    changeSoloVideos(v,hibridosAdapter);
			    	}
			}
        });
	}
	
	/**
	 * Picks the tab buttons for the phone or tablet layout, wires their listeners when active,
	 * sets the visibility of the own-activity tab, and replaces the layout's NativeListView with a
	 * PullToRefreshListView bound to a new ListAdapterHibrido.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The phone and tablet layouts use different ids for the same three tabs; the first tab
		// starts selected in both.
		if(!Screens.isTabletXLarge(getActivity())){
			pestanna1 = (Button)convertView.findViewById(R.id.ultimos);
			pestanna2 = (Button)convertView.findViewById(R.id.popular);
			pestanna3 = (Button)convertView.findViewById(R.id.actividad);//Oculta cuando no existe informacion de usuario, o de lo contrario visible
			pestanna1.setSelected(true);
		} else {
			pestanna1 = (Button)convertView.findViewById(R.id.pestanna1); /*Pestanna LOS ULTIMOS*/
			pestanna2 = (Button)convertView.findViewById(R.id.pestanna2); /*Pestanna LOS POPULARES*/
			pestanna3 = (Button)convertView.findViewById(R.id.pestanna3); /*Pestanna MI ACTIVIDAD*/
			pestanna1.setSelected(true);
		}
		// Each tab listener sends a stats event, shows the progress bar, fades the list in over
		// 300 ms, marks itself selected and then loads from the parser's cached lists, fetching
		// again only in the solo-videos case.
		if(bActivo){
			pestanna1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
				    long value = Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa());
				    StatsManage.sendEvent(getActivity().getString(R.string.stats_comenta_ul), label, value);
				    
				    
				    ((CapturaActivity)ComentarFragment.this.getActivity()).showProgressBar();
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(300);
					listComments.startAnimation(anim);
					pestanna1.setSelected(true);
					pestanna2.setSelected(false);
					pestanna3.setSelected(false);
					// Outside solo-videos mode this tab is tipo 0 and reads the latest list the
					// parser already holds; inside it, it becomes tipo 5 and reads the latest
					// moments.
					if(!hibridosAdapter.isSoloVideos()){
						mActualTipo = 0;
						
						// The list comes from JsonParseHibrido's stored result, not from a new
						// request; an empty or missing result shows the "not found" view and
						// clears the adapter.
						if(JsonParseHibrido.getHibridos() != null && JsonParseHibrido.getHibridos().size() > 0){
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							dataHibridos = JsonParseHibrido.getHibridos();
							hibridosAdapter.setStreamList(dataHibridos,
									mActualTipo);
							actualListView.setSelection(0);
						} else if(JsonParseHibrido.getHibridos() == null || JsonParseHibrido.getHibridos().size() == 0){
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							if(hibridosAdapter != null) {
								hibridosAdapter.setStreamList(null,mActualTipo);
								hibridosAdapter.notifyDataSetChanged();
							}
						}
						
					} else {
						// Each moment is wrapped as a Struct_Hibrido flagged as a moment with no
						// comment, so the same adapter can draw it.
						mActualTipo = 5;
						dataHibridosVideos.clear();
						dataHibridosVideos = new ArrayList<Struct_Hibrido>();
						ArrayList<Struct_Momento> aux = JsonParseMomento.getUltimoParticipacion();
						
						if(aux != null && aux.size() > 0){
							for (int i = 0; i < aux.size(); i++) {
								dataHibridosVideos.add(new Struct_Hibrido(true, aux.get(i),null));
							}
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							hibridosAdapter.setStreamList(dataHibridosVideos,mActualTipo);
							hibridosAdapter.notifyDataSetChanged();
							actualListView.setSelection(0);
						} else if(JsonParseMomento.getUltimoParticipacion() == null || JsonParseMomento.getUltimoParticipacion().size() == 0){
							// With no cached moments, both moment lists (5 and 6) are requested
							// again and "not found" is shown until setObserverArrayMomentos
							// replaces the list.
							String url = URLs.URL_ULTIMOS_MOMENTOS_EMISION.replace("{id}",mIdEmision);
							JsonParseMomento.parseoArrayMomentos(url, ComentarFragment.this, 5,true);
							
							url = URLs.URL_MAS_POPULARES_MOMENTOS_EMISION.replace("{id}",mIdEmision);
							JsonParseMomento.parseoArrayMomentos(url,ComentarFragment.this, 6,true);
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							if(hibridosAdapter != null){
								hibridosAdapter.setStreamList(null,mActualTipo);
								hibridosAdapter.notifyDataSetChanged();
							}
						}
						
					}
					
					// The banner belongs to the tab that received new content; leaving that tab
					// hides it, returning shows it again.
					if(nuevosEn == mActualTipo){
						nuevos.setVisibility(View.VISIBLE);
					} else {
						nuevos.setVisibility(View.GONE);
					}
				}
			});

			pestanna2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
				    long value = Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa());
				    StatsManage.sendEvent(getActivity().getString(R.string.stats_comenta_pop), label, value);
					
				    ((CapturaActivity)ComentarFragment.this.getActivity()).showProgressBar();
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(300);
					listComments.startAnimation(anim);
					// Popular tab, tipo 1, or 6 in solo-videos mode; the banner check below runs
					// while mActualTipo is still 1.
					mActualTipo = 1;
					pestanna1.setSelected(false);
					pestanna2.setSelected(true);
					pestanna3.setSelected(false);
					
					if(nuevosEn == mActualTipo){
						nuevos.setVisibility(View.VISIBLE);
					} else {
						nuevos.setVisibility(View.GONE);
					}
					
					if(!hibridosAdapter.isSoloVideos()){
						if(JsonParseHibrido.getHibridosPopular() != null && JsonParseHibrido.getHibridosPopular().size() > 0){
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							
							dataHibridos = JsonParseHibrido.getHibridosPopular();
							hibridosAdapter.setStreamList(dataHibridos,
									mActualTipo);
							hibridosAdapter.notifyDataSetChanged();
							actualListView.setSelection(0);
						} else if(JsonParseHibrido.getHibridosPopular() == null || JsonParseHibrido.getHibridosPopular().size() == 0){
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							if(hibridosAdapter != null) hibridosAdapter.setStreamList(null,mActualTipo);
						}	
					} else {
						// Same wrapping and refetch as the first tab, but from the popular moments
						// list.
						mActualTipo = 6;
						dataHibridosVideos.clear();
						dataHibridosVideos = new ArrayList<Struct_Hibrido>();

						ArrayList<Struct_Momento> aux = JsonParseMomento.getPopularParticipacion();
						
						if(aux != null && aux.size() > 0){
							for (int i = 0; i < aux.size(); i++) {
								dataHibridosVideos.add(new Struct_Hibrido(true, aux.get(i),null));
							}
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							hibridosAdapter.setStreamList(dataHibridosVideos,mActualTipo);
							hibridosAdapter.notifyDataSetChanged();
							actualListView.setSelection(0);
						} else {
							String url = URLs.URL_ULTIMOS_MOMENTOS_EMISION.replace("{id}", mIdEmision);
							JsonParseMomento.parseoArrayMomentos(url, ComentarFragment.this, 5,true);
							
							url = URLs.URL_MAS_POPULARES_MOMENTOS_EMISION.replace("{id}",mIdEmision);
							JsonParseMomento.parseoArrayMomentos(url, ComentarFragment.this, 6,true);
							convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
							if(hibridosAdapter != null){
								hibridosAdapter.setStreamList(null,mActualTipo);
								hibridosAdapter.notifyDataSetChanged();
							}
						}
						
					}
				}
			});

			pestanna3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					///////////////////////////////////////////////
					////////////MI ACTIVIDAD /////////////////////
				    String label = ((CapturaActivity)getActivity()).getEmision().getEmision_Name();
				    long value = Long.parseLong(((CapturaActivity)getActivity()).getEmision().getId_Programa());
				    StatsManage.sendEvent(getActivity().getString(R.string.stats_comenta_mi), label, value);
				    
					
					((CapturaActivity)ComentarFragment.this.getActivity()).showProgressBar();
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(300);
					listComments.startAnimation(anim);
					mActualTipo = 2;
					pestanna1.setSelected(false);
					pestanna2.setSelected(false);
					pestanna3.setSelected(true);
					// Without an RTVE session the tab opens the login screen instead of loading
					// anything.
					if(!RtveManager.newInstance().isRTVELoggedInAlready()){
						MetodosComunes.showLogin((SlidingFragmentActivity)getActivity());
					} else {
						// The user's own list covers every broadcast, so it is filtered to this
						// one; "not found" is shown when nothing matches.
						if(JsonParseHibrido.getMisHibridos() != null && JsonParseHibrido.getMisHibridos().size() > 0){
								ArrayList<Struct_Hibrido> dataAux = checkEmisionMisHibridos();
								if(dataAux != null && dataAux.size() > 0){
									convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
								}else {
									convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
									convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
								}
								dataHibridos = dataAux;
								hibridosAdapter.setStreamList(dataAux, 2);
								actualListView.setSelection(0);
								hibridosAdapter.notifyDataSetChanged();
							}else {
								convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
								if(hibridosAdapter != null) hibridosAdapter.setStreamList(null,mActualTipo);
							}
						
					}
					
					if(nuevosEn == mActualTipo){
						nuevos.setVisibility(View.VISIBLE);
					} else {
						nuevos.setVisibility(View.GONE);
					}
				}
			});
		} 

		// Mi actividad solo se muestra con conexion y sesion iniciada
		if(Networks.isOnline(getActivity()) && RtveManager.newInstance().isRTVELoggedInAlready()){
			// The own-activity tab is visible only online with a session, and its list (tipo 2) is
			// requested here; otherwise the tab keeps its space but is hidden.
			pestanna3.setVisibility(View.VISIBLE);
			JsonParseHibrido.parseoArrayHibridos(null, this,2);
		}else{
			pestanna3.setVisibility(View.INVISIBLE);
		}
		
		
		/***************
		 ***COMENTARIOS	
		 ***************/
		
		listComments = new PullToRefreshListView(getActivity());
		// The pull-to-refresh list is inserted at the same child index with the old list's layout
		// params, so it takes the old list's exact place in the layout.
		NativeListView lv = (NativeListView)convertView.findViewById(R.id.list_comments1);
		lv.setCacheColorHint(Color.WHITE);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		parent.addView(listComments, lvIndex, lv.getLayoutParams());
		listComments.setOnRefreshListener(this);
		// BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
		// onPullUpToRefresh.
		listComments.setMode(Mode.BOTH);
		
		//Comentarios1
		hibridosAdapter = new ListAdapterHibrido(getActivity(), listComments);
		actualListView = listComments.getRefreshableView();
		actualListView.setCacheColorHint(Color.WHITE);
		actualListView.setAdapter(hibridosAdapter);
		inicializaCommentar();
		listComments.scrollTo(0, 300);
		listComments.scrollTo(0, 0);	

		// An inactive screen keeps the veil and drops the progress indicator, as no tab listener
		// will load anything.
		if(!bActivo){
			convertView.findViewById(R.id.velado).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Receives a hibrido list from the parser and applies it on the UI thread, but only if its
	 * tipo is still the tab shown; results for other tabs just stop the progress and refresh
	 * indicators. A NullPointerException thrown while posting is swallowed.
	 */
	@Override
	public void setObserverArrayHibridos(final ArrayList<Struct_Hibrido> hibridos, final int tipo) {
		try {
			if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
			    
			    @Override
			    public void run() {
			    	if(getActivity() != null) ((CapturaActivity)getActivity()).dismissProgressBar();
			        convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
					listComments.onRefreshComplete();
					
			        if(tipo == mActualTipo){
			            // For tipo 2 the passed list is ignored and the parser's own list is
			            // filtered to this broadcast instead.
			            if(tipo == 2){
				            ArrayList<Struct_Hibrido> dataAux = checkEmisionMisHibridos();
				            dataHibridos = dataAux;
			            } else {
			            	dataHibridos = hibridos;
			            }
			            
			            if(dataHibridos != null && dataHibridos.size() > 0){
			                convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
			                hibridosAdapter.setStreamList(dataHibridos,
			                        mActualTipo);
			                hibridosAdapter.notifyDataSetChanged();
			            } else if(hibridosAdapter.getCount() == 0){
			                convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
			            }
			        }
			    }
			});
		} catch (NullPointerException e) {
		
		}

	}
	
    /**
     * Returns a new list of the user's hibridos whose moment reference contains mIdEmision as a
     * substring; entries without a moment or reference are skipped, and an empty list means no
     * match.
     */
    private ArrayList<Struct_Hibrido> checkEmisionMisHibridos() {
        ArrayList<Struct_Hibrido> dataAux = new ArrayList<Struct_Hibrido>();
        for(int i = 0; i < JsonParseHibrido.getMisHibridos().size(); i++){
            // Solo los hibridos cuyo momento pertenece a la emision actual
            if(JsonParseHibrido.getMisHibridos().get(i).getMomento() != null &&
                    JsonParseHibrido.getMisHibridos().get(i).getMomento().getContentRef() != null &&
                    JsonParseHibrido.getMisHibridos().get(i).getMomento().getContentRef().contains( mIdEmision)){

                dataAux.add(JsonParseHibrido.getMisHibridos().get(i));
            }
        }
        return dataAux;
    }

	/**
	 * Stops the poll while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		finTimer();
	}

	/**
	 * Polling resumes only for an active screen with no timer running and no unread new content; a
	 * pending banner restarts it on click instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(bActivo && falta == null && nuevosEn == -1) setTimer();
	}
	
	/**
	 * Cancels the timer before the view goes, so no poll fires against a destroyed view.
	 */
	@Override
	public void onDestroyView() {
		finTimer();
		super.onDestroyView();
	}
	
	/**
	 * Pull-down asks for the newest items: getUrl(false) adds no "to" bound unless the list is
	 * empty. The result comes back through setMoreArrayHibridos or setObserverArrayMomentos
	 * depending on the mode.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String direccion = "";
		try {
			direccion = getUrl(false, mActualTipo);
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		}
		if(!hibridosAdapter.isSoloVideos()){
			JsonParseHibrido.loadUpdateArrayHibridos(direccion, this, mActualTipo, false, false);
		} else {
			JsonParseMomento.parseoArrayMomentos(direccion, this, mActualTipo, false);
		}
	}
	
	
	/**
	 * Pull-up asks for older items, bounded just before the last item shown.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String direccion = "";
		try {
			direccion = getUrl(true, mActualTipo);
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		}
		if(!hibridosAdapter.isSoloVideos()){
			JsonParseHibrido.loadUpdateArrayHibridos(direccion, this, mActualTipo, true, false);
		} else {
			JsonParseMomento.parseoArrayMomentos(direccion, this, mActualTipo, true);
		}
		
	}
	
	/**
	 * Starts a fixed-rate poll whose delay and period are both Common.comenta_Update. Each run
	 * asks for the newest items of the current tab on the timer's background thread; a new Timer
	 * replaces the reference each call, so callers check falta first.
	 */
	private void setTimer() {
		falta = new Timer();

		falta.scheduleAtFixedRate(
				new TimerTask() {

					@Override
					public void run() {
						// Marks the coming result as polled so setMoreArrayHibridos can raise the
						// banner.
						bTimer = true;
						String direccion = "";
						try {
							direccion = getUrl(false,mActualTipo);
						} catch (ParseException e) {
							Log.e(TAG, e.toString());
						}
						
						// In solo-videos mode the poll fetches moments, whose result goes to
						// setObserverArrayMomentos and so never raises the banner.
						if(!hibridosAdapter.isSoloVideos()){
							JsonParseHibrido.loadUpdateArrayHibridos(direccion, ComentarFragment.this,
									mActualTipo, false, true);
						} else {
							JsonParseMomento.parseoArrayMomentos(direccion, ComentarFragment.this, mActualTipo, true);
						}

					}
				}
		, Common.comenta_Update
		, Common.comenta_Update);		
	}
	
	/**
	 * Cancels and clears the timer; calling it with no timer running does nothing.
	 */
	public void finTimer() {
		if (falta != null) {
			falta.cancel();
			falta = null;
		}
	}
	
	/**
	 * Builds the request URL for a tab. The date bound comes from the first item for newer content
	 * or the last item for older content, moved one second outward: a last item at 20:15:30 gives
	 * 20:15:29 on pull-up. The parameter shadows the field of the same name.
	 */
	private String getUrl(boolean moreUpdate, int mActualTipo) throws ParseException {
		String url;
		String fecha = "";
		Date now = new Date();
		try {
			Date date = null;
			// The bound comes from the list shown: the moments alone in "solo videos" mode.
			ArrayList<Struct_Hibrido> lista = (mActualTipo == 5 || mActualTipo == 6) ? dataHibridosVideos : dataHibridos;
			if(lista != null && lista.size() > 0){
				int last;
				if(moreUpdate){
					// Lists are assumed newest first, so the last index holds the oldest item.
					last = lista.size() - 1;
				} else last = 0;
				Struct_Hibrido lastdata = lista.get(last);

				// Moments carry a creation date and comments a date, both parsed with the
				// FULL_GUION format and then rewritten in the API format.
				if(lastdata.isFlagMomento()){
					fecha = lastdata.getMomento().getCreationDate();
				} else {
					fecha = lastdata.getComentario().getDate();
				}
				Date lastDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
				if (moreUpdate){//pull up
					fecha = Dates.modify(lastDate, common.Common.SECONDS, -1);
				} else //pull down
					fecha = Dates.modify(lastDate, common.Common.SECONDS, 1);
				
				date = Dates.StringToDate(fecha, common.Common.API);
			} else {
				// With an empty list the bound is the current time plus one second, and moreUpdate
				// is forced true so that even a pull-down sends "?to=".
				fecha = Common.time_CurrentString;
				now = Dates.StringToDate(fecha, common.Common.FULL_GUION);
				moreUpdate = true;
				fecha = Dates.modify(now, common.Common.SECONDS, 1);
				date =  Dates.StringToDate(fecha, common.Common.API);
				fecha = Dates.dateToString(date, common.Common.API);
			}	
			fecha = Dates.dateToString(date, common.Common.API);
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		} catch (NullPointerException e){
			Log.e(TAG, e.toString());
		}
		
		switch(mActualTipo){
		case 0:
			
			url = URLs.URL_ULTIMOS_EMISION.replace("{id}", mIdEmision);
			if(moreUpdate){
				url = url + "?to=" + fecha;
			}
			break;
		case 1:
			url = URLs.URL_MAS_POPULARES_EMISION.replace("{id}", mIdEmision);
			if(moreUpdate){
				url = url + "?to=" + fecha;
			}
			break;
		// For tipo 2 only the query part is returned, or an empty string for a pull-down on a
		// non-empty list.
		case 2:
			if(moreUpdate){
				url = "?to=" + fecha;
			} else url = "";
			break;
		case 5:
			url = URLs.URL_ULTIMOS_MOMENTOS_EMISION.replace("{id}", mIdEmision);
			if(moreUpdate){
				url = url + "?to=" + fecha;
			}
			break;
		case 6:
			url = URLs.URL_MAS_POPULARES_MOMENTOS_EMISION.replace("{id}", mIdEmision);
			if(moreUpdate){
				url = url + "?to=" + fecha;
			}
			break;
			// Any other tipo falls back to the general latest-moments URL.
			default:
				url =  URLs.URL_MOMENTOS_ULTIMOS_SOCIAL;
				if(moreUpdate){
					url = url + "?to=" + fecha;
				}
		}
		return url;
	}
	
	/**
	 * Handles the outcome of a publish. A success with a null mensaje shows a toast for origen 1,
	 * 2 or 3, shares the item unless it is a broadcast comment, and hides the keyboard. A failure
	 * toasts an error. Any other success, including origen 4, only dismisses the progress bar and
	 * hides the keyboard.
	 */
	@Override
	public void setResult(final boolean result, final String ctvid, final String tipology, final int origen){
		if(getActivity() != null){
			// The success message is built only while mensaje is still null, once a publish, as
			// opening the composer clears it. Later results of the same publish, and origen 4,
			// fall to the last branch, which only dismisses the dialog and hides the keyboard.
			if(result && origen != 4 && mensaje == null){
				Log.i(TAG,"Publicado");
				
				// mensaje is chosen from tipology; a tipology outside these four leaves it null.
				if(tipology.equals("MOMMENT")){
					mensaje = getActivity().getString(R.string.captura_publicado_correctamente);
				} else if(tipology.equals("COMMENT") || tipology.equals("EVENT") || tipology.equals("EMISION")){
					mensaje = getActivity().getString(R.string.comentario_publicado_correctamente);
				} 
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((CapturaActivity) getActivity()).dismissProgressBar();
						// Origen 1, 2 and 3 all show the same toast; any other origen gets none.
						if(origen == 2) 
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						else if(origen == 1) 
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						else if(origen == 3) 
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();						
					}
				});
				
				
				// Broadcast comments (EMISION) are not shared.
				if(!tipology.equals("EMISION")){
					RtveManager.newInstance().SendShare(ctvid, tipology);
				}	
				
				// getCurrentFocus() is null when nothing has focus, and the resulting
				// NullPointerException is swallowed, so the keyboard is simply left alone.
				try{
    	    	    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
    	    	    		Context.INPUT_METHOD_SERVICE); 
    	    	    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	    	} catch (NullPointerException e){
    	    	}
			} else if(!result){
				// A failed publish shows the error toast every time, whatever mensaje holds.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((CapturaActivity) getActivity()).dismissProgressBar();
						Toast.makeText(getActivity(), getActivity().getString(R.string.publicado_erroneamente), Toast.LENGTH_SHORT).show();						
					}
				});
			} else{
				// Repeated successes of the same publish, or origen 4, only close the dialog and
				// the keyboard.
				try{
					((CapturaActivity) getActivity()).dismissProgressBar();
	    	    	InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
	    	    		Context.INPUT_METHOD_SERVICE); 
	    	    	inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	 	} catch (NullPointerException e){
	    	 	
	    	 	}
			}
    	} 
	}

	/*
	 * Muestra el boton de nuevos contenidos cuando el timer ha recibido algun contenido nuevo.
	 */
	@Override
	public void setMoreArrayHibridos(ArrayList<Struct_Hibrido> hibridos, int tipo,
			boolean loadUpdate) {
		// Only polled updates for the tab shown count, and an empty batch changes nothing. The
		// first non-empty batch stops the poll and records the tab in nuevosEn, so the banner
		// waits for a click instead of stacking more polls. The list itself is not refreshed until
		// the banner is clicked.
		if(bTimer){
			if(tipo == mActualTipo){
				if(hibridos.size() > 0){
					finTimer();
					bTimer = false;
					nuevosEn = mActualTipo;
					if(hibridos.size() > 0 && getActivity() != null) getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nuevos.setVisibility(View.VISIBLE);
						}
					});
	
				}
			}
		}
	}

	/*
	 * Consume el evento tactil cuando el fragment esta oculto o la pantalla debe estar bloqueada.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return (isHidden() || Common.bBlockTouch);
	}
	
	/**
	 * Shows or hides the own-activity tab, for example after a login or logout, looking up the
	 * button if onActivityCreated has not set it yet. Any exception is printed and ignored.
	 */
	public void showMiActivity(boolean show){
		try{
			if(pestanna3 == null){
				if(!Screens.isTabletXLarge(getActivity())){
					pestanna3 = (Button)convertView.findViewById(R.id.actividad);
				} else {
					pestanna3 = (Button)convertView.findViewById(R.id.pestanna3);
				}
			}
			if(show){
				pestanna3.setVisibility(View.VISIBLE);
				// A login made on this screen: the user's own posts are loaded for the tab.
				JsonParseHibrido.parseoArrayHibridos(null, this, 2);
			} else {
				pestanna3.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setObserverMomento(Struct_Momento momento, int origen) {
		
	}

	/**
	 * Applies a moment list on the UI thread when its source matches the tab shown and the adapter
	 * is in solo-videos mode, replacing the contents of dataHibridosVideos with freshly wrapped
	 * items. Both indicators are hidden first, whatever the source.
	 */
	@Override
	public void setObserverArrayMomentos(final ArrayList<Struct_Momento> momentos, final int source, final boolean isNew) {
		if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
				convertView.findViewById(R.id.no_encontrados).setVisibility(View.GONE);
				listComments.onRefreshComplete();
				if(source == mActualTipo && hibridosAdapter.isSoloVideos()){
					if(momentos != null && momentos.size() > 0){
						
						dataHibridosVideos.clear();	
						for (int i = 0; i < momentos.size(); i++) {
							Struct_Hibrido aux = new Struct_Hibrido(true, momentos.get(i),null);
							dataHibridosVideos.add(aux);
						}
						hibridosAdapter.setStreamList(dataHibridosVideos,mActualTipo);
						hibridosAdapter.notifyDataSetChanged();
					} else if(hibridosAdapter.getCount() == 0){
						dataHibridosVideos.clear();
						convertView.findViewById(R.id.no_encontrados).setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void setObserverMomentoNuevo(int nuevos, int origen) {
		
	}
	
	
}
