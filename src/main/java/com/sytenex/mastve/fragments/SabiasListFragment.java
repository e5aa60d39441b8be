package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.util.HashList;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.adapters.ListAdapterSabias;
import com.sytenex.mastve.observer.Observer_Eventos;
import com.sytenex.mastve.parsers.JsonParseEvento;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.timers.Timer_EmisionEvento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.URLs;

import customViews.NativeListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import utils.Dates;
import utils.Screens;

/**
 * Clase fragment que contiene el listado de ¿Sabías qué ...
 */
@SuppressLint({ "ValidFragment", "UseSparseArrays" })
public class SabiasListFragment extends Fragment implements Observer_Eventos, View.OnTouchListener  {
	// Etiqueta para el Log de la clase y estructura de emisión referente a dicho listado
	public static final String TAG = "SABIASLIST";
	private Struct_Emision mEmision;

	
	/// VISTA ///
	// Vista y listado de eventos
	private View convertView;
	private NativeListView listEventos;
	// Título de la lista y datos del listado de eventos que recibirá el adaptador
	private TextView title;
	private ArrayList<Struct_Evento> data = new ArrayList<Struct_Evento>();


	//// VARIABLES DE SOPORTE ////
	// Timer para planificar el próximo evento y fecha sel evento mas cercano
	private Timer timer;
	private Struct_Evento next = null;

	// Fecha del inicio y fin del evento
	private Date fechaEvento;
	private Date fechaFin;

	// Lista de identificadores de eventos captados
	private HashList<Integer> idEventos = new HashList<Integer>();
	// Elemento seleccionado actualmente
	private Struct_Evento mActualElement = null;
	// Eventos directos
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Struct_Evento> mDirectos = new HashMap<Integer, Struct_Evento>();
	// Eventos no directos ya transcurridos
	private ArrayList<Struct_Evento> mNoDirectos = new ArrayList<Struct_Evento>();
	// Número de nuevos eventos y de directos
	private int nuevos;
	private int countDirectos;
	private boolean bAlertShowing = false;
	// Indicador de si el programa está activo
	private boolean bActivo;
	
	
	/// ADAPTER ///
	private ListAdapterSabias adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Inicio del timer de eventos
		Timer_EmisionEvento.inicioTimer(this);
	}
	
	/** Método que carga la información de eventos desde el servidor */
	public void parserEventos(){
		// The emission id is stored as text and must be numeric, otherwise parseInt throws. Both
		// dates must be parsed first, because they bound the request.
		JsonParseEvento.parseoArrayEventos(URLs.URL_EVENTOS_EMISION, Integer.parseInt(mEmision.getId_Emision()), this, 2, getActivity(), fechaEvento, fechaFin);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sabias_list, null);
		
		// Obtención de los parámetros y variables de la vista
		if (getArguments() != null) {
			if (getArguments().containsKey("emision"))
				mEmision = (Struct_Emision) getArguments().getParcelable("emision");
			if (getArguments().containsKey("activo"))
				bActivo = getArguments().getBoolean("activo");
		}
		
		// Obtención de la fecha
		try {
			// Both dates use the FULL_GUION format of Dates.StringToDate. If either fails to parse,
			// events are not loaded.
			fechaEvento = Dates.StringToDate(mEmision.getFecha_Inicio() + " " + mEmision.getHora_Inicio(), common.Common.FULL_GUION);
			fechaFin = Dates.StringToDate(mEmision.getFecha_Final() + " " + mEmision.getHora_Final(), common.Common.FULL_GUION);
	
			// Carga de la lista de eventos
			if(bActivo)
				parserEventos();
		} catch (ParseException e) {
			Log.e(TAG, fechaEvento + " " + fechaFin);
		}
		
		// With no active programme nothing is loading, so the progress indicator is hidden.
		if(!bActivo) {
			convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
		}
		// Velado según el estado del programa
		if (!bActivo && !Screens.isTabletXLarge(getActivity()))
			setInactive();
		else if(bActivo && !Screens.isTabletXLarge(getActivity()))
			convertView.findViewById(R.id.velado).setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	
	/** Método que recarga la tabla con el velado de inactivo */
	private void setInactive(){
		LinearLayout velado = ((LinearLayout)convertView.findViewById(R.id.velado));
		velado.setVisibility( View.VISIBLE );
		TextView textoVelado = ((TextView)velado.findViewById(R.id.textView1));
		convertView.setBackgroundResource(getActivity().getResources().getColor(android.R.color.transparent));
		
		textoVelado.setText(mEmision.getEmision_Descripcion());
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// Vista y adaptador de la lista de eventos
		listEventos = (NativeListView) convertView.findViewById(R.id.list_sabias);
		adapter = new ListAdapterSabias(getActivity(), fechaEvento, fechaFin);		
		listEventos.setAdapter(adapter);

		// Título de la lista de ¿Sabías qué ...
		title = ((TextView)convertView.findViewById(R.id.title_sabias));
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaITCRTVESerif-Rg.ttf"));
		title.setTextColor(getResources().getColor(R.color.blue_chillon));
	}
	
	
	/**
	 * Método que organiza los eventos recuperados del parser en orden cronológico respecto a la fecha actual
	 */
	@Override
	public synchronized void setResultEventos(ArrayList<Struct_Evento> eventos) {
		
		// With no events, or with the fragment detached, the list is emptied. The UI is then
		// updated only if an activity is still attached.
		if(eventos != null && eventos.size() > 0 && getActivity() != null) {			
			// Configuración de eventos y del velado (y captación de errores)
			nuevos = 0;
			// Any failure while sorting is logged and treated as an empty result, so the selection
			// and ids are reset.
			try { 
				nuevos = sortEventos(eventos);
			} catch (Exception e) { 
				Log.e(TAG, e.toString());
				nuevos = 0;
			}
		} else { // No hay eventos
			// Se eliminan todos los eventos
			data.clear();
		}
		
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((CapturaActivity) getActivity()).dismissProgressBar();
					convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
					if(data.size() == 0){
						// Se deja el fragment de ficha vacío
						((CapturaActivity)getActivity()).manageFragment(null);
					}
					checkVelado();
					adapter.setData( data );
					adapter.notifyDataSetChanged();
					if(nuevos > 0 ) {
						// Configuración del velado
						bActivo = true;
						// Selección del primer elemento y despliegue del fragment correspondiente en lugar del primer item
						// si estamos en tablet landscape
						if(adapter.actualPos>-1 && Screens.isTabletXLarge(getActivity()) && mActualElement == null  && data != null && data.size() > 0) {
							((CapturaActivity)getActivity()).manageFragment(data.get(0));
							((CapturaActivity)getActivity()).setSelectedItem(0);
							adapter.notifyDataSetChanged();
						}
						if(Screens.isTabletXLarge(getActivity())){
							TextView numLikes =((TextView)convertView.findViewById(R.id.numcom_sabias));
							if(data != null && data.size() > 0){
								numLikes.setText(String.format(getString(R.string.num_com), data.size()));
								numLikes.setVisibility(View.VISIBLE);
							}
							else {
								numLikes.setVisibility(View.INVISIBLE);
								numLikes.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaITCRTVESerif-Rg.ttf"));
								numLikes.setTextColor(getResources().getColor(R.color.blue_chillon));
							}
						}
						if(!Screens.isTabletXLarge(getActivity())){
							convertView.findViewById(R.id.numcom_sabias).setVisibility(View.GONE);
						}
					}
					else {
						// Forgetting all ids makes the next load treat every event as new.
						idEventos = new HashList<Integer>();
						mActualElement = null;
						
						// Se oculta el fragment de ficha
						if(getActivity() != null && mActualElement == null){
							((CapturaActivity)getActivity()).manageFragment(null);
						}
						checkVelado();
					}
				}
			});
	}
	
	
	/**
	 * Método que ordena, añade y clasifica los eventos según su estado y devuelve el número de eventos del listado
	 * @param eventos Lista de nuevos eventos
	 * @return Número de eventos del listado
	 */
	private synchronized int sortEventos(ArrayList<Struct_Evento> eventos){
		countDirectos = 0;
		// Fecha actual
		Date ahora = Common.currentHour;
		mDirectos = new HashMap<Integer, Struct_Evento>();
		mNoDirectos = new ArrayList<Struct_Evento>();
		data.clear();

		if((eventos == null || eventos.size() == 0) && data != null && data.size() > 0) {
			for (int i=0; i<(data.size()); i++)
				data.remove(i);
		}
		else {
			for(int i=0; i < eventos.size(); i++) {
				// Evento directo
				if(eventos.get(i).getIdClaseEvento() == 11 && !mDirectos.containsKey(eventos.get(i).getIdEvento())) {
						mDirectos.put(eventos.get(i).getIdEvento(), eventos.get(i));
				}
				// Evento no directo
				else if (eventos.get(i).getIdClaseEvento() != 11 && MetodosComunes.getMoment(getActivity(), eventos.get(i)) != -1 && eventos.get(i).getMinuto() != null) {
						Date lastDate = eventos.get(i).getDateTime();
						// No está dado de alta
						if (!idEventos.contains(eventos.get(i).getIdEvento()+"")) {
							// Evento futuro: se programa el siguiente si no hay ninguno pendiente
							if((int) (lastDate.getTime() - ahora.getTime()) > 0 && next == null){
								// Delay in milliseconds until the event. For example, an event 90
								// s after Common.currentHour gives 90000. The cast to int keeps
								// only delays below about 24.8 days.
								int tiempo = (int) (lastDate.getTime() - ahora.getTime());
								next = eventos.get(i);
								// Timer que se activa con el siguiente evento y llama al handler correspondiente
								timer = new Timer();
								// The TimerTask runs on the Timer's own thread, so it only posts a
								// message. The list itself is changed in mainThreadHandler.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, 0));
									}
								}, tiempo);
							}
							else {
								// Evento ya transcurrido
								if (lastDate.before(ahora) || lastDate.equals(ahora))
									mNoDirectos.add(eventos.get(i));
							}
						}
						else { // Evento ya dado de alta
							if (lastDate.before(ahora) || lastDate.equals(ahora)) {
								// Evento ya transcurrido
								mNoDirectos.add(eventos.get(i));
							}
						}
				}
				if(mNoDirectos.size() > 1){
					Collections.sort(mNoDirectos);
				}
			}
			
			// Inclusión de los directos y registro de sus identificadores
			checkRemoveDirecto();
			

			//Añadimos los eventos al Array de data 
			if(mNoDirectos != null && mNoDirectos.size() > 0)
				data.addAll(countDirectos, mNoDirectos);// Añadir al final del conjunto de directos
		}
		// The alert is raised when the selected element is a directo whose id is no longer among
		// the current directos. It only happens if data is not empty.
		for(int i=0; i<data.size(); i++) {
			// Se comprueba si el usuario está viendo un evento directo y muestra el aviso
			if(mActualElement != null && mActualElement.getIdClaseEvento() == 11 && ( mDirectos.size() == 0 || !mDirectos.containsKey( (mActualElement.getIdEvento())) ) ){
					if(!bAlertShowing) {
						Log.i(TAG,"Contiene "+ !mDirectos.containsKey( (mActualElement.getIdEvento())));
						showAlert();
					}
			}
		}

		// This count becomes nuevos in setResultEventos. A zero value resets the selection and the
		// registered ids.
		return data.size();
	}
	
	/** Método que configura la vista del velado en función a los eventos que se obtienen */
	private void checkVelado(){
		// On phones the veil is handled in this view. On extra-large tablets the activity controls
		// it.
		if(!Screens.isTabletXLarge(getActivity())) {
			if(data.size() > 0) {
				if(!bActivo && !Screens.isTabletXLarge(getActivity())) {
					convertView.findViewById(R.id.velado).setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
				}
				else if(bActivo && !Screens.isTabletXLarge(getActivity()))
					convertView.findViewById(R.id.velado).setVisibility(View.INVISIBLE);
			}
			else {
				LinearLayout velado = ((LinearLayout)convertView.findViewById(R.id.velado));
				velado.setVisibility( View.VISIBLE );
				TextView textoVelado = ((TextView)velado.findViewById(R.id.textView1));
				convertView.setBackgroundResource(getActivity().getResources().getColor(android.R.color.transparent));
				textoVelado.setText(mEmision.getEmision_Descripcion());
				convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
			}
		} else {
			if(data.size() > 0)
				((CapturaActivity)getActivity()).setVeladoSabias(false);
			else
				if(data.size() == 0)
					((CapturaActivity)getActivity()).setVeladoSabias(true);
		}
	}
	
	/** Método que añade los directos ordenados al listado y registra sus identificadores */
	private void checkRemoveDirecto(){
		
		List<Struct_Evento> list = new ArrayList<Struct_Evento>(mDirectos.values());
		Collections.sort(list);
		data.addAll(list);
		countDirectos = list.size();
		
		Set<Integer> ids = mDirectos.keySet();
		
		if (ids == null || ids.size() <= 0) {
			return;
		}
		
		Iterator<Integer> it = ids.iterator();
		for (int i = 0; i < mDirectos.size(); i++) {
			int id = it.next();
			Struct_Evento event = mDirectos.get(id);
			// idEventos is keyed by the id as text. For example, id 42 is stored under "42", so
			// every lookup must use the same string form.
			if (!idEventos.contains(event.getIdEvento() + "")) {
				idEventos.add(id + "", id);
			}
		}
	}

	
	/** Método que lanza un alert cuando el directo que se está viendo ya no está disponible */
	private void showAlert(){
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The flag is set on the UI thread and cleared only by OK, which keeps a
					// second alert from opening while one is shown.
					bAlertShowing = true;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// Título del diálogo
					alertDialogBuilder.setTitle(getActivity().getString(R.string.app_name));
					// Mensaje del diálogo
					alertDialogBuilder.setMessage(getActivity().getString(R.string.direct_no_available)).setCancelable(false);
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							bAlertShowing = false;
							idEventos.remove(""+String.valueOf(mActualElement));
							// The lost directo is removed from the visible list. The detail
							// fragment then moves to the first item on tablets, or is cleared
							// otherwise.
							data.remove(mActualElement); // Elemento que estaba mostrando y que ya no hay señal
							adapter.notifyDataSetChanged();
							if(data.size() > 0){
								if(Screens.isTabletXLarge(getActivity())){
									((CapturaActivity)getActivity()).manageFragment(data.get(0));
								} else {
									((CapturaActivity)getActivity()).manageFragment(null);
								}
							} else{
								((CapturaActivity)getActivity()).manageFragment(null);
								// With nothing left, the inactive veil and the emission
								// description are shown.
								setInactive();
							}
						}
					});
					// Creación del diálogo
					AlertDialog alertDialog = alertDialogBuilder.create();
					// Mostrar mensaje
					alertDialog.show();
				}
			});
	}
	
	@Override
	public void onDestroyView() {
		// This stops the periodic timer started in onStart and recargar, so no reload reaches a
		// destroyed view.
		Timer_EmisionEvento.finTimer();
		// The next event's timer goes too; the next sort schedules it again.
		if (timer != null)
			timer.cancel();
		next = null;
		super.onDestroyView();
	}

	
	@Override
	public void setTimerEventoUpdate(boolean update) {
		// Reloading is posted to the UI thread. Errors are only printed, so the timer keeps
		// running.
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {			
						// Carga de la lista de eventos
						parserEventos();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	
	/*  MANEJADORES PARA LOS EVENTOS LANZADOS DEL TIMER */
	// Handler del Thread principal
	Handler mainThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Añade el nuevo evento al adaptador
			addNewEvent(next);
		}
	};

	
	/** Método que habilita o deshabilita el adaptador del ListView */
	public void setAdapter(boolean b){
		// Passing false detaches the adapter. Passing true reattaches the same instance with its
		// current data.
		if(!b)
			listEventos.setAdapter(null);
		else
			listEventos.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the veil is visible or the fragment is hidden, touches are consumed so the list
		// underneath does not react.
		if(convertView.findViewById(R.id.velado).getVisibility() == View.VISIBLE || isHidden()) {
			return true;
		}
		return false;
	}
	
	
	/** Setter de mActualElement*/
	public void setActualElement(Struct_Evento event) {
		mActualElement = event;
	}
	
	
	/** Método que añade un nuevo elemento al adaptador y al listview */
	private void addNewEvent(Struct_Evento mEvento) {
		if(data == null)
			data = new ArrayList<Struct_Evento>();
		
		// Configuración de la animación del elemento
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(3000);
		
		// No está dado de alta
		if (!idEventos.contains(mEvento.getIdEvento() + "")) {
			// Colocamos el evento (si no es un evento antiguo)
			if(mDirectos.size() > 0 && data.size() > mDirectos.size())
				data.add(mDirectos.size()-1, mEvento);// Incluimos el nuevo elemento junto a los directos
			else
				data.add(0, mEvento); // Incluimos el nuevo elemento al principio
			
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			// The row at index mDirectos.size() fades in over 3 s. This only happens if that child
			// view currently exists in the ListView.
			if(listEventos != null && listEventos.getChildAt(mDirectos.size()) != null){
				listEventos.getChildAt(mDirectos.size()).startAnimation(anim);
			}
			idEventos.add(mEvento.getIdEvento() + "", mEvento.getIdEvento()); // Añadimos el elemento a la lista de id's				
		}
		mNoDirectos.add(mEvento);
		// Reseteo del Timer: the one that fired ends its thread
		if (timer != null)
			timer.cancel();
		next = null;
		// Ordenación de futuros elementos
		sortEventos(JsonParseEvento.getEventos());
		
		// Configuración del velado
		checkVelado();
	}


	/** Método que se encarga de recargar el adaptador al recuperar el Fragment */
	public void recargar(){
		if(adapter != null && data != null)
			adapter.notifyDataSetChanged();
		// The timer restarts when the fragment is recovered, matching the start in onStart.
		Timer_EmisionEvento.inicioTimer(this);
	}
}
