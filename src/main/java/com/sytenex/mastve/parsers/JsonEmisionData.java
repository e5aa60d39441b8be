/*
 * Fetches an emission from an address, parses the first item under page.items into a
 * Struct_Emision, and hands the observer either that object or a title built from it. All three
 * public methods share Common.mapEmisiones, a synchronized map created on first use and keyed by
 * address. In that map a null value marks a request in progress, a parsed emission is cached, and
 * a null HTTP response is cached as an empty-named emission. A cache hit notifies the observer at
 * once on the caller's thread. A miss fetches on a new Thread, or on an AsyncTask for
 * notifications, and notifies the observer afterwards.
 */
package com.sytenex.mastve.parsers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sytenex.mastve.observer.Observer_Emision;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.Common;

import connection.ConnectionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonEmisionData {

	/**
	 * Log tag used for every error this class logs.
	 */
	private final static String TAG = "GET_TITULO";

	/**
	 * Obtenemos el título de la emisión
	 * 
	 * @param position
	 * @param origen
	 * @param ctx
	 * @param observer
	 * @param direccion
	 * @param tipo
	 */
	public static void GetTitulo(final int position, final int origen,
			final Context ctx, final Observer_Titulo observer,
			final String direccion, final int tipo) {

		// One-element array so the anonymous Runnable, which can only capture final locals, can
		// store the result it builds.
		final Struct_Emision[] emision = new Struct_Emision[1];

		try {

			if (Common.mapEmisiones == null) {
				// Whichever method runs first creates the map here; the synchronized wrapper lets
				// the fetch threads write while callers read.
				Common.mapEmisiones = java.util.Collections.synchronizedMap(new HashMap<String, Struct_Emision>());
			}

			// A null entry marks the address as requested. One still pending or failed is fetched
			// again, so every caller gets its title.
			if (Common.mapEmisiones.get(direccion) == null) {
				Common.mapEmisiones.put(direccion, null);
				final Runnable parserEmisiones = new Runnable() {
					public void run() {

						try {
							emision[0] = null;
							// Blocking network call, which is why it runs on a separate thread; a
							// null return is handled below as a failed request.
							String emisionStr = ConnectionManager
									.getExecuteHttp(direccion);

							if (emisionStr != null) {
								// Obtenemos los datos de la emisión
								JSONObject respuestaJSON = new JSONObject(
										emisionStr);

								// Only the first element of page.items is used; an empty array or
								// a non-object element throws, the exception is logged below, and
								// emision[0] stays null.
								JSONObject itemJSON = (JSONObject) respuestaJSON
										.getJSONObject("page")
										.getJSONArray("items").get(0);

								if (itemJSON != null) {
									emision[0] = JsonParseEmision
											.parserEmisionObject(itemJSON);
									// When the parser returns null, the observer gets an
									// empty-named emission, but nothing is cached, so the address
									// stays marked with null.
									if (emision[0] == null) {
										emision[0] = new Struct_Emision();
										emision[0].setEmision_Name("");
									} else {
										Common.mapEmisiones.put(direccion,
												emision[0]);
									}
								}
							} else {

								// A null response is cached as an empty-named emission, so later
								// calls hit the cache and do not fetch this address again.
								emision[0] = new Struct_Emision();
								emision[0].setEmision_Name("");
								Common.mapEmisiones.put(direccion, emision[0]);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}

						// The observer is called on the worker thread, not the caller's. If
						// emision[0] is still null, or parseTitulo fails on it, the exception is
						// logged here and no title is delivered.
						if (observer != null) {
							try {
								observer.setTitulo(
										parseTitulo(tipo, emision[0]),
										origen, position, tipo,
										emision[0].getEmision_hashtag());

							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
						}
					}
				};

				// start returns at once, so GetTitulo finishes before the title reaches the
				// observer.
				Thread t = new Thread(parserEmisiones);
				t.start();

			} else {

				try {
					// A cache hit sends the same parseTitulo text as a fetch.
					observer.setTitulo(parseTitulo(tipo, Common.mapEmisiones.get(direccion)),
							origen, position, tipo,
							Common.mapEmisiones.get(direccion)
									.getEmision_hashtag());

				} catch (Exception e) {
					// A null observer, or parseTitulo failing on the cached emission, ends up here
					// and is only logged.
					Log.e(TAG, e.toString());
				}
			}

		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Obtenemos una emisión
	 * 
	 * @param observer
	 * @param direccion
	 */
	public static void getEmision(final Observer_Emision observer,
			final String direccion) {

		// Holds the Runnable's result, as in GetTitulo.
		final Struct_Emision[] emision = new Struct_Emision[1];

		try {

			if (Common.mapEmisiones == null) {
				Common.mapEmisiones = java.util.Collections.synchronizedMap(new HashMap<String, Struct_Emision>());
			}

			// One still pending or failed is fetched again, as in GetTitulo.
			if (Common.mapEmisiones.get(direccion) == null) {
				Common.mapEmisiones.put(direccion, null);
				final Runnable parserEmisiones = new Runnable() {
					public void run() {

						try {
							emision[0] = null;
							String emisionStr = ConnectionManager
									.getExecuteHttp(direccion);

							if (emisionStr != null) {
								// Obtenemos los datos de la emisión
								JSONObject respuestaJSON = new JSONObject(
										emisionStr);

								JSONObject itemJSON = (JSONObject) respuestaJSON
										.getJSONObject("page")
										.getJSONArray("items").get(0);

								if (itemJSON != null) {
									emision[0] = JsonParseEmision
											.parserEmisionObject(itemJSON);
									if (emision[0] == null) {
										emision[0] = new Struct_Emision();
										emision[0].setEmision_Name("");
									} else {
										Common.mapEmisiones.put(direccion,
												emision[0]);
									}
								}
							} else {

								emision[0] = new Struct_Emision();
								emision[0].setEmision_Name("");
								Common.mapEmisiones.put(direccion, emision[0]);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}

						if (observer != null) {
							try {
								// Runs on the worker thread. If the fetch threw, the observer
								// receives null, and any exception the observer throws is dropped
								// without logging.
								observer.setEmision(emision[0]);

							} catch (Exception e) {

							}
						}
					}
				};

				Thread t = new Thread(parserEmisiones);
				t.start();

			} else {

				try {
					// Runs synchronously on the caller's thread with the cached emission.
					observer.setEmision(Common.mapEmisiones.get(direccion));

				} catch (Exception e) {

				}
			}

		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public static void getEmisionNotificaciones(final Observer_Emision observer,
			final String direccion) {

		try {

			if (Common.mapEmisiones == null) {
				Common.mapEmisiones = java.util.Collections.synchronizedMap(new HashMap<String, Struct_Emision>());
			}

			// This checks whether the key is present rather than whether its value is null. So an
			// address already marked null by any of the three methods is not fetched again, and
			// the else branch passes that null to the observer.
			if (!Common.mapEmisiones.containsKey(direccion)) {
				Common.mapEmisiones.put(direccion, null);
				
				// Local AsyncTask: doInBackground does the same fetch and caching as the other
				// methods off the main thread, and onPostExecute then delivers the result on the
				// main thread.
				class EmisionAsyncTask extends AsyncTask<String, Integer, Struct_Emision> {

					@Override
					protected Struct_Emision doInBackground(String... params) {
						Struct_Emision emision = null;
						try {

							String emisionStr = ConnectionManager
									.getExecuteHttp(params[0]);

							if (emisionStr != null) {
								JSONObject respuestaJSON = new JSONObject(
										emisionStr);

								JSONObject itemJSON = (JSONObject) respuestaJSON
										.getJSONObject("page")
										.getJSONArray("items").get(0);

								if (itemJSON != null) {
									emision = JsonParseEmision
											.parserEmisionObject(itemJSON);
									if (emision == null) {
										emision = new Struct_Emision();
										emision.setEmision_Name("");
									} else {
										Common.mapEmisiones.put(params[0],
												emision);
									}
								}
							} else {

								emision = new Struct_Emision();
								emision.setEmision_Name("");
								Common.mapEmisiones.put(params[0], emision);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
						// The result is null only when an exception was thrown; onPostExecute then
						// skips the observer entirely.
						return emision;
					}

					@Override
					protected void onPostExecute(Struct_Emision emision) {
						if (emision != null) {
							try {
								observer.setEmision(emision);
							} catch (Exception e) {

							}
						}
					}

				}
				// The address becomes params[0], and the method returns before the fetch finishes.
				new EmisionAsyncTask().execute(direccion);

			} else {

				try {
					observer.setEmision(Common.mapEmisiones.get(direccion));

				} catch (Exception e) {

				}
			}

		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Devuelve la String correspondiente al detalle de la emisión en función del tipo
	 */
	private static String parseTitulo(int isDetalle, Struct_Emision emision) {
		// An isDetalle of 1 gives the compact form and any other value the slash-separated form;
		// only the first five characters of Fecha_Inicio are used. Example: name "Noticias",
		// channel "La 1" and start "21:00:00" give "Noticias/La 1 21:00" for 1, otherwise
		// "Noticias / 21:00 / La 1". A null start, or one shorter than five characters, throws,
		// and the callers log the exception.
		return isDetalle == 1 ? emision.getEmision_Name()
				+ "/" + emision.getId_CanalName() + " "
				+ emision.getFecha_Inicio().substring(0, 5)
				: emision.getEmision_Name() + " / "
						+ emision.getFecha_Inicio().substring(0, 5) + " / "
						+ emision.getId_CanalName();
	}
}
