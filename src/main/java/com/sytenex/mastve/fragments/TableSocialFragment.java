/*
 * Shows one of three moment lists in a ListView, chosen by a source number: 0 for latest social, 1
 * for popular and 2 for the user's own activity. The lists are held as statics in
 * JsonParseMomento. The fragment asks it to load a URL, and the result comes back through the
 * Observer_Momentos callbacks, which run on the UI thread and swap in a longer list. A scroll
 * listener installed by inicializaGrid pages in older items using a ?to= time taken from the last
 * item, while update fetches fresh items for the current source. mSource, items, running and
 * nuevosEn are shared between the host activity's calls, the scroll listener and the callbacks.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.adapters.MyBucketAdapter;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import utils.Screens;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ValidFragment")
public class TableSocialFragment  extends Fragment implements Observer_Momentos  {

	public static final String FRAGMENT_NAME = "TABLE_SOCIAL";
	private static final String TAG = "TABLE_SOCIAL";

	/**
	 * Root view inflated in onCreateView; changeData and the callbacks look up child views through
	 * it, so onCreateView must have run first.
	 */
	private View cv;	
	private MyBucketAdapter adapter;
	private ListView bucketList;
	private View footer;
	/**
	 * True while a page of older items is loading, which blocks a second page request; it is
	 * cleared in setObserverArrayMomentos only when an adapter already exists.
	 */
	private boolean running;

	/**
	 * Set by update and cleared after the next list callback that reaches the UI thread.
	 */
	private boolean bButton;

	private ArrayList<Struct_Momento>  items= new ArrayList<Struct_Momento>();

	/**
	 * mSource stays -1 until the origen argument or changeData sets it. mOldLast holds the list
	 * size when a page was requested.
	 */
	private int myLastVisiblePos,mSource=-1,mOldLast=-1;

	/**
	 * Source with new content waiting, or -1 for none since sources run 0 to 2; set by
	 * setObserverMomentoNuevo and read to show or hide the new-content banner.
	 */
	private int nuevosEn = -1;



	/**
	 * Finds the list if needed and gives the root view a weight of 2, then runs changeDataBySource
	 * on the UI thread, so callers need not be on it.
	 */
	public void changeData(final int source){
		mSource = source;

		if(bucketList==null){
			bucketList = (ListView) cv.findViewById(R.id.grid);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,2f);
			cv.setLayoutParams(param);
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				changeDataBySource(source);
			}
		});
	}

	public void changeDataBySource(int source){
		mSource = source;

		((HomeActivity)getActivity()).showProgress();

		// Removing a footer that is not attached may throw; the catch lets the source switch
		// continue.
		try{
			if(footer!=null)
				bucketList.removeFooterView(footer);
		}catch (Exception e) {
		}

		// Without an adapter the switch is skipped and hideProgress below is not reached here.
		if(adapter!=null){

			// Restores the new-content banner only for the source that received the last new-items
			// notice.
			if(nuevosEn==mSource)
				((HomeActivity)getActivity()).showNewContent(true);
			else
				((HomeActivity)getActivity()).showNewContent(false);
			
			inicializaGrid();

			switch (mSource) {

			case 0:		//SOCIAL
				// A fetch starts only when the cached list is empty; the list assigned below may
				// still be empty, and the spinner stays until a callback or the check further down
				// hides it.
				if(JsonParseMomento.getMomentos() == null || JsonParseMomento.getMomentos().size() == 0){
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_ULTIMOS_SOCIAL,this, 0,true);
					cv.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
				}
				
				items = JsonParseMomento.getMomentos(); 
				adapter.changeData(items, source);
				
				// The view statistic is sent only on extra-large tablets.
				if(Screens.isTabletXLarge(getActivity()))
					StatsManage.sendView(getString(R.string.stats_soc_ult));
				break;

			case 1:		//POPULAR
				if(JsonParseMomento.getMomentosPopular() == null || JsonParseMomento.getMomentosPopular().size() == 0){
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL,this, 1,true);
					cv.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
				}

				items = JsonParseMomento.getMomentosPopular();
				adapter.changeData(items, source);
				
				if(Screens.isTabletXLarge(getActivity()))
					StatsManage.sendView(getString(R.string.stats_soc_pop));
				break;

			case 2:		//MISMOMENTOS
				if(JsonParseMomento.getMyMoments() == null || JsonParseMomento.getMyMoments().size() == 0){
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MI_ACTIVIDAD,this, 2,true);
					cv.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
				}
				
				items = JsonParseMomento.getMyMoments();
				adapter.changeData(items, source);
				
				if(Screens.isTabletXLarge(getActivity()))
					StatsManage.sendView(getString(R.string.stats_soc_mi));

				break;

			default:
				break;

			}
			
			((HomeActivity)getActivity()).hideProgress();
			adapter.setLoadingView(false);

			// A null or empty list leaves the spinner showing for the callback to hide.
			if(items!=null && items.size() > 0){
				cv.findViewById(R.id.progress_social).setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
			bucketList.invalidate();
			// Setting the adapter again rebuilds the rows; the footer removed above stays off
			// until the next page request adds it.
			bucketList.setAdapter(adapter);
		}
	}

	public void invalidate(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the origen argument, when present, picks the starting source.
		cv = getActivity().getLayoutInflater().inflate(R.layout.social_prueba_grid, null);
		if(getArguments()!=null && getArguments().containsKey("origen"))
			mSource = getArguments().getInt("origen");

		bucketList = (ListView)cv.findViewById(R.id.grid);
		// Inflated once and added to the list again on each page request.
		footer = getActivity().getLayoutInflater().inflate(R.layout.item_social_cargarmas, null);
	return cv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new JsonParseMomento();
		// Only the latest list is checked. When it is empty, all three lists are requested, each
		// tagged with its source number, and the user's own list only when logged in through
		// RtveManager.
		if(JsonParseMomento.getMomentos() == null || JsonParseMomento.getMomentos().size() == 0){

			JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_ULTIMOS_SOCIAL,this, 0,true);
			JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL,this, 1,true);
			if(RtveManager.newInstance().isRTVELoggedInAlready()){
				JsonParseMomento.parseoArrayMomentos(URLs.URL_MI_ACTIVIDAD,this, 2,true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Inicializa items con todos aquellos momentos que esten ya catalogados
		switch (mSource) {

		case 0:		//SOCIAL
			items = JsonParseMomento.getMomentos();
			break;

		case 1:		//POPULAR
			items = JsonParseMomento.getMomentosPopular(); 
			break;

		case 2:		//MISMOMENTOS
			items = JsonParseMomento.getMyMoments();
			break;

		// An unset mSource of -1 falls back to the latest list.
		default:
			items = JsonParseMomento.getMomentos();
			break;
		}


		// A null items makes items.size() throw a NullPointerException that the catch swallows,
		// leaving adapter null; setObserverArrayMomentos then builds it once a list arrives.
		try{

			// Si no hay adapter creado aun
			if(adapter == null && getActivity()!=null){

				// Actualizo el adapter con todos los datos recibidos
				adapter = new MyBucketAdapter(getActivity(), items,items.size());
				// 600 is the same measure that setNumColumns uses for two columns.
				adapter.enableAutoMeasure(600);

				// Added before setAdapter, which older ListView versions require for footers.
				bucketList.addFooterView(footer);
				// Seteo el adapter
				bucketList.setAdapter(adapter);

				// inicializo la gridview
				if(bucketList!=null)
					bucketList.setAdapter(adapter);

				inicializaGrid();

				// Si hay items, se cargan en el adapter
				if(items!=null){
					adapter.changeData(items, mSource);
					cv.findViewById(R.id.progress_social).setVisibility(View.GONE);
				}
			}else{
				// Ya existe adapter

				if(items!=null){
					cv.findViewById(R.id.progress_social).setVisibility(View.GONE);
				}
			}
		}catch(NullPointerException e){}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reinstalls the scroll listener and refreshes myLastVisiblePos on every resume.
		if(bucketList!=null)inicializaGrid();
	}

	public void inicializaGrid() {

		myLastVisiblePos = bucketList.getLastVisiblePosition();

		bucketList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public synchronized void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				myLastVisiblePos = bucketList.getLastVisiblePosition();
				
				// Reaching the top hides the banner when it belongs to the current source.
				if(bucketList.getFirstVisiblePosition()==0){
					if(((HomeActivity)getActivity()).isNuevosVisible() && nuevosEn ==mSource)
						((HomeActivity)getActivity()).showNewContent(false);
				}

				// Habrá llegado al final de la visualización del array y no se está ejecutando un proceso
				if(items!=null && items.size()>15
					&& myLastVisiblePos!=-1
					&& myLastVisiblePos >= items.size()-8
					&& !running
					&& items.size() < getTotal(mSource)
					&& mSource!=1){

					// Paging needs more than 15 items, the last visible row within 8 of the end,
					// no load running, fewer items than the server total, and a source other than
					// popular. For example, with 20 of 50 latest items, the next page loads once
					// position 12 is visible, and mOldLast becomes 20.
					mOldLast = items.size();

					// URL a la que consultar
					String direccion = "";

					// Ejecutando tarea
					running = true;

					try {
						// Asks for items up to one second before the last item's time, so the next
						// page starts just below it.
						direccion = getUrl(true, mSource);
					} catch (ParseException e) {}

					// Se muestra el progress de actualización
					adapter.setLoadingView(true);
					bucketList.addFooterView(footer);
					// Iniciamos tarea
					JsonParseMomento.parseoArrayMomentos(direccion, TableSocialFragment.this, mSource,false);
					((HomeActivity)getActivity()).showProgress();
				}

				// When the last visible row reaches the size recorded before the request, the list
				// that setObserverArrayMomentos stored in items is handed to the adapter.
				if(myLastVisiblePos==mOldLast
						&& adapter != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.changeData(items, mSource);
							adapter.notifyDataSetChanged();

						}
					});
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}
		});
	}

	/**
	 * Unknown sources give 0, which makes items.size() < total false and so stops paging.
	 */
	private int getTotal(int source) {
		int mTotal = 0;
		switch (source) {
		case 0:		//SOCIAL
			mTotal = JsonParseMomento.totalUltimos;
			break;
			
		case 1:		//POPULAR
			mTotal = JsonParseMomento.totalPopular;
			break;
			
		case 2:		//MISMOMENTOS
			mTotal = JsonParseMomento.totalMismomentos;
			break;

		default:
			break;
		}
		return mTotal;
	}

	/**
	 * Only 3 and 2 change the measure, to 400 and 600; resetting the adapter makes the list
	 * remeasure its rows.
	 */
	public void setNumColumns(int num){
		if(num == 3){
			adapter.enableAutoMeasure(400);
			bucketList.setAdapter(adapter);
			bucketList.invalidate();
		}else if(num == 2){		
			adapter.enableAutoMeasure(600);
			bucketList.setAdapter(adapter);
			bucketList.invalidate();
		}
	}

	@Override
	public void onDestroyView() {	
		super.onDestroyView();
	}

	@Override
	public synchronized void setObserverArrayMomentos(final ArrayList<Struct_Momento> momentos, final int source, boolean isNew) {

		try{
			// Callbacks that arrive while the fragment is detached or not visible are dropped.
			if(getActivity()!=null && isVisible())
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if(source == mSource){
							cv.findViewById(R.id.progress_social).setVisibility(View.GONE);
							((HomeActivity)getActivity()).hideProgress();

							// Keeps the current list unless the new one is longer, so a result no
							// longer than what is shown changes nothing.
							if(momentos != null && (items == null || items.size() < momentos.size()))
								items = momentos;
							
							if(adapter!=null){
								adapter.setLoadingView(false);
								adapter.notifyDataSetChanged();
							}
						}
						// The first list to arrive builds the adapter when onActivityCreated could
						// not; otherwise the page load is over and running is cleared.
						if(adapter == null && items!=null){
							adapter = new MyBucketAdapter(getActivity(), items,items.size());
							adapter.enableAutoMeasure(600);
							bucketList.addFooterView(footer);
							// Seteo el adapter
							bucketList.setAdapter(adapter);
							inicializaGrid();
						}else{
							running = false;
						}

						if(bButton)
							bButton = false;
					}
					
				});
		} catch(Exception e){
			
		}
	}


	public void setPosition(int num){
		bucketList.setSelection(num);
	}

	public void updateView(){
		changeData(mSource);
	}

	/**
	 * Refreshes only when the cached list for the current source has items, passing true as the
	 * initial loads do, where paging passes false.
	 */
	public void update(boolean isButton) {
		bButton = isButton;
		String direccion = "";

		switch (mSource) {
		case 0:		//SOCIAL
			if(JsonParseMomento.getMomentos()!=null && JsonParseMomento.getMomentos().size()>0){
				// Iniciamos tarea
				try {
					direccion = getUrl(false, 0);
				} catch (ParseException e) {
					Log.e(TAG, e.toString());
				}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 0,true);
			}
			break;

		case 1:		//POPULAR
			if(JsonParseMomento.getMomentosPopular()!=null && JsonParseMomento.getMomentosPopular().size()>0){
				// Iniciamos tarea
				try {
					direccion = getUrl(false, 1);
				} catch (ParseException e) {
					Log.e(TAG, e.toString());
				}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 1,true);
			}
			break;

		case 2:		//MISMOMENTOS
			if(JsonParseMomento.getMyMoments()!=null && JsonParseMomento.getMyMoments().size()>0){
				// Iniciamos tarea
				try {
					direccion = getUrl(false, 2);
				} catch (ParseException e) {
					Log.e(TAG, e.toString());
				}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 2,true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * With isScroll true, the time is the last item's minus one second. With false, it is the
	 * first item's plus one second, but no ?to= is added, so an existing list yields the bare base
	 * URL. An empty list uses Common.time_CurrentString plus one second and forces the ?to=
	 * parameter.
	 */
	private String getUrl(boolean isScroll, int mActualTipo) throws ParseException {

		String url = null;

		int last = 0;
		if(isScroll)
			last = items.size()-1;

		String fecha;

		if(items != null && items.size() > 0 && items.get(last) != null){
			Struct_Momento lastdata;
			lastdata = items.get(last);
			fecha = lastdata.getCreationDate();

			Date lastDate;
			try {
				lastDate = utils.Dates.StringToDate(fecha, common.Common.FULL_GUION);
				if(isScroll)
					fecha = utils.Dates.modify(lastDate,common.Common.SECONDS,  -1);
				else
					fecha = utils.Dates.modify(lastDate,common.Common.SECONDS,  +1);

				// Parsing and formatting again with the API pattern puts the shifted time into the
				// form placed after ?to=.
				Date fechaFinalDate = utils.Dates.StringToDate(fecha, common.Common.API);
				fecha =  utils.Dates.dateToString(fechaFinalDate, common.Common.API);

			} catch (ParseException e) {
				Log.e(TAG, e.toString());
			}
		}else{//Es el primero
			fecha = Common.time_CurrentString;
			Date actualDate = utils.Dates.StringToDate(fecha, common.Common.FULL_GUION);
			isScroll  = true;
			fecha = utils.Dates.modify(actualDate,common.Common.SECONDS,  1);

			Date fechaFinalDate = utils.Dates.StringToDate(fecha, common.Common.API);
			fecha =  utils.Dates.dateToString(fechaFinalDate, common.Common.API);
		}

		switch (mActualTipo) {
		case 0:		//SOCIAL
			url = URLs.URL_MOMENTOS_ULTIMOS_SOCIAL;
			if(isScroll)
				url += "?to=" + fecha;
			break;

		case 1:		//POPULAR
			// The popular list never takes a ?to= time.
			url = URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL;
			break;

		case 2:		//MISMOMENTOS
			url = URLs.URL_MI_ACTIVIDAD;
			if(isScroll)
				url += "?to=" + fecha;	
			break;

		default:
			url = URLs.URL_MOMENTOS_ULTIMOS_SOCIAL;
			if(isScroll)
				url += "?to=" + fecha;
			break;
		}

		return url;
	}

	public void scrollToFirst() {
		bucketList.smoothScrollToPosition(0);
	}
	
	@Override
	public void setObserverMomento(Struct_Momento momento, int source) {}

	@Override
	public void setObserverMomentoNuevo(final int momentos, final int source) {
		if(getActivity()!=null)
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((HomeActivity)getActivity()).hideProgress();
				
				// Flags new content only for the source on screen; notices for other sources are
				// ignored.
				if(source == mSource && momentos > 0){
					((HomeActivity)getActivity()).showNewContent(true);
					nuevosEn = source;
				}
			}
		});
	}

}
