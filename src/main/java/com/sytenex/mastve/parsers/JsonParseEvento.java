/*
 * Downloads the events of one broadcast, parses them into Struct_Evento objects and keeps the
 * latest list in a static field. parseoArrayEventos starts a thread that fills the {id}
 * placeholder of the URL and fetches it. The thread parses the result through
 * obtenerArrayEventosJSON and parseEvento. If the new list differs from the stored one, it stores
 * it and hands it to the observer on the UI thread. setCloseLister records a displayed event and a
 * listener, and checkDelete calls that listener when a parsed download no longer contains the
 * event.
 */
package com.sytenex.mastve.parsers;

import android.app.Activity;
import android.util.Log;

import com.sytenex.mastve.observer.Observer_Eventos;
import com.sytenex.mastve.observer.Observer_closefull;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.utils.MetodosComunes;

import connection.ConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseEvento {

	private static final String TAG = "PARSE_EVENTO";
	/**
	 * The last list sent to an observer; a new download replaces it only when it differs by
	 * equals.
	 */
	private static ArrayList<Struct_Evento> eventos = null;

	/**
	 * The event currently displayed; checkDelete looks for its id in each new list.
	 */
	private static Struct_Evento mCurrent;
	private static Observer_closefull mListener;

	public static ArrayList<Struct_Evento> getEventos() {
		return eventos;
	}

	public static void parseoArrayEventos(final String direccion,final int idEmision, final Observer_Eventos mObserver, final int mTiempo,final Activity act,final Date fechaEvento,final Date fechaFin) {
		ParseArrayEventos(mObserver, idEmision, mTiempo, direccion,act,fechaEvento,fechaFin);
	}

	private static void ParseArrayEventos(final Observer_Eventos mObserver, final int idEmision, final int mTiempo,final String direccion,final Activity act,final Date fechaEvento,final Date fechaFin) {
		// Each call fetches on a new thread. The close listener is called on that thread; the
		// observer on the UI thread.
		Thread hilo = new Thread(new Runnable() {
			public void run() {
				boolean bSocket = false;
				String result = null;
				ArrayList<Struct_Evento> aux = new ArrayList<Struct_Evento>();

				// With a template "x/{id}" and idEmision 12, the URL becomes "x/12".
				String url = direccion.replace("{id}", idEmision+"");
				try {
					result = ConnectionManager.getExecuteHttp(url);
				} catch (ClientProtocolException e) {

				} catch (IOException e) {
					// Only an IOException sets this flag. Other errors leave result null, and the
					// thread ends without effect.
					bSocket = true;
				} catch (Exception e) {

				}
				if (result !=null){
					aux = obtenerArrayEventosJSON(result, idEmision,act,fechaEvento,fechaFin);
					if(aux!=null){
						// checkDelete runs before the equality test, so the listener can fire even
						// when the list is unchanged.
						checkDelete(aux);
						// ArrayList.equals compares sizes, then elements in order using
						// Struct_Evento.equals.
						if (!aux.equals(eventos)) {
							eventos = aux;
							if(mObserver!=null){
								// The observer changes the list it shows, so it runs on the UI thread.
								final Observer_Eventos observer = mObserver;
								final ArrayList<Struct_Evento> nuevos = eventos;
								act.runOnUiThread(new Runnable() {
									public void run() {
										observer.setResultEventos(nuevos);
									}
								});
							}
						}
					}
					if(bSocket){
						parseoArrayEventos(direccion,idEmision, mObserver, mTiempo,act,fechaEvento,fechaFin);
					}

				}
			}
		});
		hilo.start();
	}

	public static ArrayList<Struct_Evento> obtenerArrayEventosJSON(
			String str, int idEmision,Activity act,Date fechaEvento,Date fechaFin) {
		ArrayList<Struct_Evento> arrayEventos = new ArrayList<Struct_Evento>();
		try {
			JSONObject jsonAr = new JSONObject(str);
			JSONObject pageJSON = jsonAr.getJSONObject("page");
						JSONArray itemsJSON = pageJSON.getJSONArray("items");
			// Bucle
			for (int i = 0; i < itemsJSON.length(); i++) {
				//Momento
				JSONObject jsonObEvento = itemsJSON.getJSONObject(i);
				// Objeto
				if (jsonObEvento != null) {
					Struct_Evento objItems = parseEvento(jsonObEvento,idEmision,act,fechaEvento,fechaFin);
					//Si el evento no es null lo añadimos
					if(objItems!=null){
						// Each event is inserted at index 0, so the list reverses the JSON order;
						// items A, B, C give C, B, A.
						arrayEventos.add(0,objItems);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			// A malformed document yields null. The caller skips it and keeps the stored list.
			arrayEventos=null;
		}
		return arrayEventos;
	}

	public static Struct_Evento parseEvento (JSONObject jsonObMomento,int idEmision,Activity act,Date fechaEvento,Date fechaFin){
		Struct_Evento objItems = new Struct_Evento(idEmision);
		Date lastDate;
		try{
			if(jsonObMomento.has("destino") && !jsonObMomento.getString("destino").contentEquals("") && !jsonObMomento.getString("destino").contentEquals("null") && jsonObMomento.getString("destino") != null && (jsonObMomento.getString("destino").equalsIgnoreCase("Todo")||jsonObMomento.getString("destino").equalsIgnoreCase("Movil"))){

				if(jsonObMomento.has("id") ){objItems.setIdEvento(jsonObMomento.getInt("id"));}

				if(jsonObMomento.has("minuto") && !jsonObMomento.getString("minuto").contentEquals("") && !jsonObMomento.getString("minuto").contentEquals("null") && jsonObMomento.getString("minuto") != null){objItems.setMinuto(jsonObMomento.getString("minuto"));}

				if(jsonObMomento.has("titulo") && !jsonObMomento.getString("titulo").contentEquals("") && !jsonObMomento.getString("titulo").contentEquals("null") && jsonObMomento.getString("titulo") != null){objItems.setTitle(jsonObMomento.getString("titulo"));}

				if(jsonObMomento.has("momento") && !jsonObMomento.getString("momento").contentEquals("") && !jsonObMomento.getString("momento").contentEquals("null") && jsonObMomento.getString("momento") != null){objItems.setMomento(jsonObMomento.getString("momento"));}

				if(jsonObMomento.has("url") && !jsonObMomento.getString("url").contentEquals("") && !jsonObMomento.getString("url").contentEquals("null") && jsonObMomento.getString("url") != null){objItems.setUrlFeed(jsonObMomento.getString("url"));}

				if(jsonObMomento.has("descripcion") && !jsonObMomento.getString("descripcion").contentEquals("") && !jsonObMomento.getString("descripcion").contentEquals("null") && jsonObMomento.getString("descripcion") != null){objItems.setDesc(jsonObMomento.getString("descripcion"));}

				if(jsonObMomento.has("tipo") && !jsonObMomento.getString("tipo").contentEquals("") && !jsonObMomento.getString("tipo").contentEquals("null") && jsonObMomento.getString("tipo") != null){
					// tipo must be a JSON object. Any other value throws and drops the whole
					// event.
					JSONObject jsonObtipo = jsonObMomento.getJSONObject("tipo");
					if(jsonObtipo!= null){
						if(jsonObtipo.has("id") && !jsonObtipo.getString("id").contentEquals("") && !jsonObtipo.getString("id").contentEquals("null") && jsonObtipo.getString("id") != null)
						{objItems.setIdClaseEvento(jsonObtipo.getInt("id"));}

						if(jsonObtipo.has("nombre") && !jsonObtipo.getString("nombre").contentEquals("") && !jsonObtipo.getString("nombre").contentEquals("null") && jsonObtipo.getString("nombre") != null)
						{	String claseEvento=jsonObtipo.getString("nombre");
							// The test ignores case but replace does not, so only the exact
							// spelling "Enlace WebView" becomes "Enlace Interno".
							if (claseEvento.equalsIgnoreCase("Enlace WebView")){
								claseEvento=claseEvento.replace("Enlace WebView", "Enlace Interno");
							}
							objItems.setClaseEvento(claseEvento);
						}
					}
				}

				if(jsonObMomento.has("imagen") && !jsonObMomento.getString("imagen").contentEquals("") && !jsonObMomento.getString("imagen").contentEquals("null") && jsonObMomento.getString("imagen") != null){objItems.setImageUrl(jsonObMomento.getString("imagen"));}
				//Cogemos el momento en el que estamos del evento
				long millis = MetodosComunes.getTimeByMoment(fechaFin, fechaEvento, MetodosComunes.getMoment(act, objItems), objItems.getMinuto());
				lastDate = new Date(millis);
				objItems.setDateTime(lastDate);

				objItems.setSelected(false);	

			}else{
				objItems = null;
			}
		}catch(JSONException e){
			Log.e(TAG, e.toString());
			// A JSON error drops the event rather than keeping a partly filled one.
			objItems=null;
		}
		return objItems;
	}

	/*Borramos los datos del json*/
	public static void clearData(){
		eventos=null;
	}
	private static void checkDelete(ArrayList<Struct_Evento> directs){
		// Does nothing until setCloseLister has supplied both a listener and a current event.
		if(mListener!=null && directs!=null && mCurrent!=null){
			boolean encontrado=false;
			for(int i=0;i<directs.size();i++){
				// Every entry is checked; the loop does not stop at the first match.
				if(directs.get(i).getIdEvento()==mCurrent.getIdEvento()){
					encontrado=true;
				}
			}
			if(encontrado==false){
				// This runs on the fetching thread, not the UI thread.
				mListener.cerrarVideo();
			}
		}
	}
	/**
	 * Both values stay until replaced; passing null for either one turns checkDelete off.
	 */
	public static void setCloseLister(Struct_Evento parcelableExtra,Observer_closefull listener) {
		mListener=listener;
		mCurrent=parcelableExtra;

	}


}
