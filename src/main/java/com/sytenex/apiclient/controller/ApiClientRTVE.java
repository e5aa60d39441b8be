/*
 * Each public getter hands load a parser for one model type. load fetches the URL on a new thread,
 * walks page.items, parses each element into a list and posts the list to the main thread. The
 * shared stopped flag is cleared by every load and set by onStop or onDestroy. It is checked on
 * the main thread before the listener is called. A new load after a stop therefore also lets
 * earlier requests that are still pending deliver.
 */
package com.sytenex.apiclient.controller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytenex.apiclient.model.Encuestas;
import com.sytenex.apiclient.model.Fotogalerias;
import com.sytenex.apiclient.model.Imagen;
import com.sytenex.apiclient.model.OpcionesEncuesta;

import connection.ConnectionManager;

/**
 * Cliente del API de contenidos: descarga en segundo plano las listas de fotogalerias, imagenes,
 * encuestas y opciones ({"page":{"items":[...]}}) y entrega los modelos en el hilo principal.
 * Tras onStop u onDestroy no entrega nada mas.
 */
public class ApiClientRTVE {

	public static interface ApiClientRTVEListener {
		void onFinish(List<?> results);
	}

	/**
	 * Turns one element of items into a model object; each getter supplies the factory of its own
	 * type.
	 */
	private interface ItemParser {
		Object parse(JSONObject json);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by load, onStop and onDestroy, and read by the posted delivery. It is volatile so
	 * that every read sees the latest write, whichever thread made it.
	 */
	private volatile boolean stopped;

	public ApiClientRTVE(Context context, boolean useCache) {
	}

	public void getListaFotogaleriasByUrl(String url, ApiClientRTVEListener listener) {
		load(url, listener, new ItemParser() {
			public Object parse(JSONObject json) {
				return Fotogalerias.parse(json);
			}
		});
	}

	public void getListaImagenesByUrl(String url, ApiClientRTVEListener listener) {
		load(url, listener, new ItemParser() {
			public Object parse(JSONObject json) {
				return Imagen.parse(json);
			}
		});
	}

	public void getListaEncuestasByUrl(String url, ApiClientRTVEListener listener) {
		load(url, listener, new ItemParser() {
			public Object parse(JSONObject json) {
				return Encuestas.parse(json);
			}
		});
	}

	public void getListaOpcionesEncuestasByUrl(String url, ApiClientRTVEListener listener) {
		load(url, listener, new ItemParser() {
			public Object parse(JSONObject json) {
				return OpcionesEncuesta.parse(json);
			}
		});
	}

	public void onStop() {
		stopped = true;
	}

	public void onDestroy() {
		stopped = true;
	}

	private void load(final String url, final ApiClientRTVEListener listener, final ItemParser parser) {
		// Cleared before the thread starts, so a request made after onStop delivers again.
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Filled item by item. If anything is thrown partway, the items parsed so far are
				// still delivered, so the listener gets an empty or partial list and never null.
				final ArrayList<Object> results = new ArrayList<Object>();
				try {
					// Anything thrown while fetching, by missing page or items keys, or by bad
					// JSON ends the loop and is only logged.
					JSONArray items = new JSONObject(ConnectionManager.getExecuteHttp(url)).getJSONObject("page")
							.getJSONArray("items");
					for (int i = 0; i < items.length(); i++)
						results.add(parser.parse(items.getJSONObject(i)));
				} catch (Exception e) {
					Log.e("ApiClientRTVE", url, e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery time rather than at fetch time, so a stop that
						// arrives after the download still suppresses the callback.
						if (!stopped)
							listener.onFinish(results);
					}
				});
			}
		}).start();
	}
}
