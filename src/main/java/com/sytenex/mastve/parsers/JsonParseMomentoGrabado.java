/*
 * Fetches a JSON page of recorded moments over HTTP on a new thread and keeps only the items whose
 * emission id matches the one requested. The matches go into one static list that every caller
 * shares, and observer callbacks report it from that worker thread. The paged path replaces the
 * list, or appends to it when `mas` is set and the list is non-empty. The new-moment path puts the
 * newest item at the front when it differs from the current head. Both paths hold the class lock,
 * so they never interleave, and clearData empties the cache between emissions.
 */
package com.sytenex.mastve.parsers;

import android.util.Log;

import com.sytenex.mastve.observer.Observer_Grabando;
import com.sytenex.mastve.structs.Struct_MomentoGrabado;

import connection.ConnectionManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseMomentoGrabado {
	/**
	 * Log tag used by every error log in this class.
	 */
	private static final String TAG = "PARSEMOMENTOGRABADO";
	/**
	 * Shared by both fetch paths and by all callers. Worker threads write it holding the class's
	 * lock, one at a time.
	 */
	private static ArrayList<Struct_MomentoGrabado> momentos;
	
	/**
	 * Returns at once, and the result arrives later through the observer. Pass `mas` as true to
	 * append a further page to a cache that already has items.
	 */
	public static void parseoArrayMomentosGrabados(String direccion, Observer_Grabando observer, String idEmision, boolean mas){
		getMomentosGrabados(observer, direccion, idEmision, mas);
	}
	
	public static void parseoArrayMomentoGrabadoNuevo(String direccion, Observer_Grabando observer, String idEmision){
		
		getMomentoNuevoGrabado(observer, direccion, idEmision);
	}
	
	/**
	 * Returns the shared list itself without taking the lock; it is null before the first
	 * successful fetch and after clearData.
	 */
	public static ArrayList<Struct_MomentoGrabado> getMomentosGrabados() {
		return momentos;
	}


	/**
	 * Replaces the shared list without taking the class lock, so a running fetch may overwrite it.
	 */
	public static void setMomentosGrabados(ArrayList<Struct_MomentoGrabado> items) {
		JsonParseMomentoGrabado.momentos = items;
	}
	
	/**
	 * Paged fetch: the response is parsed, filtered by idEmision, then merged into or replacing
	 * the cache before the observer is told.
	 */
	private static void getMomentosGrabados(final Observer_Grabando mObserver, final String direccion, final String idEmision, final boolean mas){
			Thread hilo = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (JsonParseMomentoGrabado.class) {
					try {
						String result = null;
						// A null response skips parsing and goes to the else branch, which reports
						// whatever is cached.
						result = ConnectionManager.getExecuteHttp(direccion);
						if (result != null) {
							ArrayList<Struct_MomentoGrabado> momentosGrabados = obtenerArrayMomentosJSON(result, idEmision);
							// A page that parsed but holds no matching moments is reported as it
							// is, and the cached list is left untouched. A page with no total or
							// that fails to parse reports the cached list, as no response does.
							if (momentosGrabados == null || momentosGrabados.size() <= 0) {
								if (mObserver != null){
									mObserver.setObserverArrayMomentosGrabados(momentosGrabados != null ? momentosGrabados : momentos);
								}
							}
							else {
								// Example: `mas` true, 60 cached and 60 new gives 120; with an
								// empty or null cache the new page replaces it even when `mas` is
								// true.
								if(momentos != null && momentos.size() > 0 && mas) {
									momentos.addAll(momentosGrabados);
								}
								else {
									momentos = momentosGrabados;
								}
								// Fewer than 60 matches marks the last page. The count is taken
								// after the idEmision filter, so a page of 60 items with 45
								// matches also ends paging.
								if(momentosGrabados != null && momentosGrabados.size() < 60) {
									mObserver.setObserverFinOffset();
								}
								if (mObserver != null){
									mObserver.setObserverArrayMomentosGrabados(momentos);
								}
							}
						} else {
							if (mObserver != null){
								mObserver.setObserverArrayMomentosGrabados(momentos);
							}
						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, e.toString());
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					}
				}
	        });
			hilo.start();
	}
	
	/**
	 * Checks for one newly recorded moment and only ever looks at the first item of the fetched
	 * page.
	 */
	private static void getMomentoNuevoGrabado(final Observer_Grabando mObserver, final String direccion, final String idEmision){
			Thread hilo = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (JsonParseMomentoGrabado.class) {
					try {
						String result = null;
						result = ConnectionManager.getExecuteHttp(direccion);
						ArrayList<Struct_MomentoGrabado> momentosGrabados = obtenerArrayMomentosJSON(result, idEmision);
						// Does nothing while the cache is null, so a full fetch must have stored a
						// list first.
						if (result != null && momentosGrabados != null && momentosGrabados.size() > 0 && momentos != null) {
							if (momentos.size() > 0) {
								// Thumbnail URLs, compared ignoring case, serve as identity: the
								// same head means no insert and no callback.
								if (!momentos.get(0).getImageThumbUrl().equalsIgnoreCase(momentosGrabados.get(0).getImageThumbUrl())) {
									momentos.add(0, momentosGrabados.get(0));
									if (mObserver != null){
										mObserver.setObserverArrayMomentoNuevo(momentos);
									}
								}
							}
							else {
								momentos.add(0, momentosGrabados.get(0));
								if (mObserver != null){
									mObserver.setObserverArrayMomentoNuevo(momentos);
								}
							}
						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, e.toString());
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
					}
				}
	        });
			hilo.start();
	}
	
	/**
	 * Expects {"page":{"total":n,"items":[...]}}. Returns null for a total of 0 or any parse
	 * error, and an empty list when items exist but none match idEmision.
	 */
	public static ArrayList<Struct_MomentoGrabado> obtenerArrayMomentosJSON(final String json, String idEmision) {
		JSONArray itemsJSON;
		JSONObject jsonAr;
		ArrayList<Struct_MomentoGrabado>  arrayMomentos = new ArrayList<Struct_MomentoGrabado>();
		try {
			
			jsonAr = new JSONObject(json);                        
			JSONObject pageJSON = jsonAr.getJSONObject("page");
			if(pageJSON.getInt("total") == 0) {
				arrayMomentos = null;
			}
			else {
				itemsJSON = pageJSON.getJSONArray("items");		
				for (int i = 0; i < itemsJSON.length(); i++) {
					Struct_MomentoGrabado objItems = null;
					JSONObject jsonObMomento = null;
					jsonObMomento = itemsJSON.getJSONObject(i);
					if(jsonObMomento != null) {			
						objItems = parserMomentoGrabado(jsonObMomento);
						// Items the parser rejected (null) and items for another emission are
						// skipped.
						if(objItems != null && objItems.getCodEmision().equals(idEmision)) {
							arrayMomentos.add(objItems);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());			
			arrayMomentos = null;
		}
		return arrayMomentos;
	}

	/**
	 * Starts from a struct built with empty strings and sets a field only when the key is present,
	 * non-empty and not the literal text "null".
	 */
	private static Struct_MomentoGrabado parserMomentoGrabado(JSONObject jsonObMomento) {
		Struct_MomentoGrabado objItems = new Struct_MomentoGrabado("", "", "", "");
		
		try {
			if(jsonObMomento.has("id") && !jsonObMomento.getString("id").contentEquals("") && !jsonObMomento.getString("id").contentEquals("null") && jsonObMomento.getString("id") != null) {
				objItems.setId_Momento(jsonObMomento.getString("id"));
			}
			if(jsonObMomento.has("idPrograma") && !jsonObMomento.getString("idPrograma").contentEquals("") && !jsonObMomento.getString("idPrograma").contentEquals("null") && jsonObMomento.getString("idPrograma") != null) {
				objItems.setIdPrograma(jsonObMomento.getString("idPrograma"));
			}
			if(jsonObMomento.has("time") && !jsonObMomento.getString("time").contentEquals("") && !jsonObMomento.getString("time").contentEquals("null") && jsonObMomento.getString("time") != null) {
				objItems.setTime(jsonObMomento.getString("time"));
			}
			if(jsonObMomento.has("pathThumb") && !jsonObMomento.getString("pathThumb").contentEquals("") && !jsonObMomento.getString("pathThumb").contentEquals("null") && jsonObMomento.getString("pathThumb") != null) {
				objItems.setImageThumbUrl(jsonObMomento.getString("pathThumb"));
			}
			if(jsonObMomento.has("pathVideo") && !jsonObMomento.getString("pathVideo").contentEquals("") && !jsonObMomento.getString("pathVideo").contentEquals("null") && jsonObMomento.getString("pathVideo") != null) {
				objItems.setVideoURL(jsonObMomento.getString("pathVideo"));
			}
			if(jsonObMomento.has("idEmision") && !jsonObMomento.getString("idEmision").contentEquals("") && !jsonObMomento.getString("idEmision").contentEquals("null") && jsonObMomento.getString("idEmision") != null) {
				objItems.setCodEmision(jsonObMomento.getString("idEmision"));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			// Any JSONException discards the whole item rather than keeping partly filled fields.
			objItems = null;
		}
		return objItems;
	}

	/**
	 * After this the new-moment path is a no-op until a paged fetch stores a list again.
	 */
	public static void clearData() {
		momentos = null;		
	}
}
