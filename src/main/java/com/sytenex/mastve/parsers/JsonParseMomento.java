/*
 * Downloads lists of moments as JSON on background threads and turns each item into a
 * Struct_Momento. The results are merged into static caches, one per source, which observers then
 * receive. Sources 0, 1, 5 and 6 are fetched with ConnectionManager and merged on the worker
 * thread. Source 2 goes through RtveManager and comes back through getDataRt, which reads the
 * request stored on the last constructed instance, so a JsonParseMomento must be created first.
 * Each cache list has a map from moment id to its position in that list, plus a stored server
 * total, and items are only parsed while that total exceeds the cached count.
 */
package com.sytenex.mastve.parsers;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.structs.Struct_Avatar;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Momento;

import connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JsonParseMomento implements RtveManager.RtveDataListener {

	private final static String TAG = "PARSEMOMENTO";
	/**
	 * Set by the constructor; getMomentos casts it back to JsonParseMomento for source 2, so it
	 * must have been set before such a request or the cast call throws and is only logged.
	 */
	private static RtveManager.RtveDataListener listener;
	private static ArrayList<Struct_Momento> momentos = new ArrayList<Struct_Momento>();
	private static ArrayList<Struct_Momento> momentosPopular = new ArrayList<Struct_Momento>();
	private static ArrayList<Struct_Momento> myMoments = new ArrayList<Struct_Momento>();
	/**
	 * Each map holds moment id to index in its list (ultimos for momentos, popular for
	 * momentosPopular, mis for myMoments); getMomentosBySource rebuilds it after every merge.
	 */
	private static HashMap<String, Integer> ultimos = new HashMap<String, Integer>();
	private static HashMap<String, Integer> popular = new HashMap<String, Integer>();
	private static HashMap<String, Integer> mis = new HashMap<String, Integer>();
	
	/**
	 * Request state for the pending source-2 call, written by getMomentos and read in getDataRt; a
	 * newer source-2 request overwrites it before the earlier reply is handled.
	 */
	private Observer_Momentos mObserver;
	private int mSrc;
	private String direccion;
	private boolean updateMore;
	
	/**
	 * Totals last reported by the server per source; obtenerArrayMomentosJSON keeps the stored
	 * value when the page has none or the URL contains "to=".
	 */
	public static int totalUltimos =0;
	public static int totalPopular = 0;
	public static int totalMismomentos = 0;
	public static int totalUltimosP =0;
	public static int totalPopularP = 0;
	private static ArrayList<Struct_Momento> ultimoParticipacion = new ArrayList<Struct_Momento>();
	private static ArrayList<Struct_Momento> popularParticipacion = new ArrayList<Struct_Momento>();
	/**
	 * Same id-to-position role as the maps above, for ultimoParticipacion and
	 * popularParticipacion.
	 */
	private static HashMap<String, Integer> ultimosP = new HashMap<String, Integer>();
	private static HashMap<String, Integer> popularP = new HashMap<String, Integer>();
	
	
	public JsonParseMomento() {		
		listener = this;
	}	

	/**
	 * The getters hand out the live cache lists; clearData and clearParticipacionData assign new
	 * lists, so a list taken earlier stops tracking the cache.
	 */
	public static ArrayList<Struct_Momento> getMomentos() {
		return momentos;
	}
	
	public static ArrayList<Struct_Momento> getUltimoParticipacion() {
		return ultimoParticipacion;
	}

	public static ArrayList<Struct_Momento> getPopularParticipacion() {
		return popularParticipacion;
	}

	public static ArrayList<Struct_Momento> getMomentosPopular() {
		return momentosPopular;
	}
	
	public static ArrayList<Struct_Momento> getMyMoments() {
		return myMoments;
	}
	
	/**
	 * The lock covers only starting the thread; fetching and merging happen later on that thread,
	 * where the parsing and merge methods take the class lock themselves.
	 */
	public synchronized static void parseoArrayMomentos(String direccion, Observer_Momentos observer, int source, boolean updateMore){
		getMomentos(observer, source, direccion,updateMore);
	}
	
	public synchronized static void parseoMomento(String direccion, Observer_Momentos observer){
		getMomento(observer, direccion);
	}	
		
	private synchronized static void getMomento(final Observer_Momentos mObserver, final String direccion){		
		Thread hilo = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {          
					String result = ConnectionManager.executeHttpGetWithRetry(direccion);								
					if (result != null && !TextUtils.isEmpty(result)) {
						Struct_Momento momento = obtenerMomentoJSON(result);
						// The observer gets -1 as index and may get null when the first item fails
						// to parse; a null observer throws here and the exception is only logged.
						mObserver.setObserverMomento(momento, -1);
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocolException" + e.toString());
				} catch (IOException e) {
					Log.e(TAG, "IOException" + e.toString());
				} catch (Exception e) {
					Log.e(TAG, "Exception" + e.toString());
				}
			}

		});		
		hilo.start();
	}
	
	
	private synchronized static void getMomentos(final Observer_Momentos mObserver, final int mSrc, final String direccion, final boolean updateMore){		
		Thread hilo = new Thread(new Runnable() {			
			@Override
			public void run() {
				ArrayList<Struct_Momento> momentosAux = null;
				try {
					String result = null;				
					// For source 2 result stays null, so neither the merge nor the null
					// notification below runs; the answer arrives in getDataRt instead.
					if(mSrc!=2){
						result = ConnectionManager.executeHttpGetWithRetry(direccion);						
					}else {
						// The reply comes back to the listener, which keeps the request.
						JsonParseMomento request = (JsonParseMomento) listener;
						request.mObserver = mObserver;
						request.mSrc = mSrc;
						request.direccion = direccion;
						request.updateMore = updateMore;
						RtveManager.newInstance().getUserData("mymome", listener, true, direccion);
					}
					
					if (result != null && !TextUtils.isEmpty(result)) {						
						momentosAux = obtenerArrayMomentosJSON(result, direccion, mSrc);												 
					}
					
					// The totals passed below are read after obtenerArrayMomentosJSON has stored
					// the page's total. A null list (empty page, parse error, or cache already at
					// the total) makes the observer receive null with index -1.
					if (momentosAux != null && momentosAux.size() > 0 && mSrc!=2) {												
						switch (mSrc) {
						case 0:	
							getMomentosBySource(updateMore, momentosAux, ultimos, momentos, totalUltimos, mSrc, mObserver);							
							break;
							
						case 5:	
							getMomentosBySource(updateMore, momentosAux, ultimosP, ultimoParticipacion, totalUltimosP, mSrc, mObserver);							
							break;

						case 1:
							getMomentosBySource(updateMore, momentosAux, popular, momentosPopular, totalPopular, mSrc, mObserver);							
							break;
							
						case 6:
							getMomentosBySource(updateMore, momentosAux, popularP, popularParticipacion, totalPopularP, mSrc, mObserver);							
							break;						
						}
						
					}else if(mObserver != null && mSrc!=2) mObserver.setObserverArrayMomentos(null, -1, false);
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocolException" + e.toString());
				} catch (IOException e) {
					Log.e(TAG, "IOException" + e.toString());
				} catch (Exception e) {
					Log.e(TAG, "Exception" + e.toString());
				}
			}

		});		
		hilo.start();
	}

	/**
	 * Merges one page into a cache list and its id map in one of three ways: first load, paging,
	 * or refresh. It always ends by rebuilding the map and, when an observer is given, sending it
	 * the whole list. nuevos is true only after a refresh.
	 */
	private synchronized static void getMomentosBySource(boolean bUpdate, ArrayList<Struct_Momento> news, HashMap<String, Integer> hash, ArrayList<Struct_Momento> old, final int totalElements, int source, Observer_Momentos mObserver){
		int contador = 0;
		boolean nuevos = false;
		if (old == null) old = new ArrayList<Struct_Momento>();		
		// First load: with nothing indexed yet, every item is appended in server order.
		if(hash==null || hash.size() ==0){
			old.addAll(news);
		}else if (bUpdate == false && hash!=null && hash.size()>0 && hash.size()<totalElements){
			for(int i=0;i<news.size();i++){
				if(!hash.containsKey(news.get(i).getId())) old.add(news.get(i));
			}
		}else if(hash != null && hash.size()>0 && bUpdate){					
			// The refreshed items leave the cache by their place before any removal, so that
			// they come back below with the server's data.
			ArrayList<Struct_Momento> previos = new ArrayList<Struct_Momento>(old);
			// Example: old [A,B,C], map {A:0,B:1,C:2}, news [D,B]. B is found at 1 in the copy and
			// removed, leaving [A,C]. The map becomes {A:0,C:1}, aux is [D,B] with contador 2, and
			// old ends as [D,B,A,C]. Looking up through the copy keeps the stored positions valid
			// while old shrinks.
			for (int i=0;i<news.size();i++){
				if(hash.containsKey(news.get(i).getId())) old.remove(previos.get(hash.get(news.get(i).getId())));				
			}
			hash.clear();
			for (int i=0; i< old.size();i++){
				hash.put(old.get(i).getId(),i);
			}
			ArrayList<Struct_Momento> aux = new ArrayList<Struct_Momento>();
			// Refreshed items are gone from the rebuilt map too, so contador counts them along
			// with items that are new to the cache.
			for (int i=0;i<news.size();i++){
				if(!hash.containsKey(news.get(i).getId())){
					aux.add(news.get(i));
					contador++;
				}
			}	
			old.addAll(0,aux);
			// Called without a null check, so a refresh needs a non-null observer.
			mObserver.setObserverMomentoNuevo(contador, source);
			nuevos = true;				
		}		
		// Rebuilds id-to-position for the final list, so map values match old's indexes for the
		// next merge.
		if(hash == null) hash = new HashMap<String, Integer>();
		else hash.clear();			
			for (int i=0; i< old.size();i++){				
				hash.put(old.get(i).getId(),i);
			}
			
		if(mObserver!=null) mObserver.setObserverArrayMomentos(old, source, nuevos);
	}
	
	/**
	 * Returns the items of nuevos up to and including the one whose id matches antiguos' first
	 * item. Example: nuevos [A,B,X,C], with X first in antiguos, gives igual 3 and [A,B,X]. If
	 * several match, the last one counts. No match gives an empty list, and an empty antiguos
	 * gives all of nuevos.
	 */
	public static ArrayList<Struct_Momento> introducirNuevos(ArrayList<Struct_Momento> antiguos, ArrayList<Struct_Momento> nuevos, Observer_Momentos mObserver, int tipo){
		ArrayList<Struct_Momento> introducir = new ArrayList<Struct_Momento>();
		int igual = 0;
		if(antiguos.size()!=0){
			for(int i=0; i<nuevos.size(); i++){
				if(antiguos.get(0).getId().equals(nuevos.get(i).getId())){
					igual = i;
					igual++;
				}
			}
		}else igual = nuevos.size();
		
		for(int j=0; j<igual;j++){
			introducir.add(nuevos.get(j));
		}
		// mObserver must be non-null whenever at least one item is returned.
		if (igual > 0) mObserver.setObserverMomentoNuevo(igual,tipo);
		return introducir;
	}
	
	
	
	/**
	 * Joins the lines with a newline after each, so the result always ends with one and the
	 * original line endings are not kept. It decodes with the platform default charset. A read
	 * error returns what was read so far, and the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
		
	
	/**
	 * Reads page.items into moments only while the source's server total exceeds its cached count.
	 * Items that fail to parse are skipped. An empty result, any exception, or a source other than
	 * 0, 1, 2, 5 and 6 (total and count both 0) gives null.
	 */
	public synchronized static ArrayList<Struct_Momento> obtenerArrayMomentosJSON(String str, String url, int mSource) {
		ArrayList<Struct_Momento> arrayMomentos = null;
		try {			
			JSONObject jsonAr = new JSONObject(str);
			JSONObject pageJSON = jsonAr.getJSONObject("page");
			
			JSONArray itemsJSON;
			int totalAux = 0;
			int totalSource = 0;

			if(mSource==0){
				// A URL with "to=" keeps the stored total instead of the page's own.
				if(pageJSON.has("total") && !url.contains("to=")){
					totalAux = pageJSON.getInt("total");
					totalUltimos = totalAux;
				}else totalAux = totalUltimos;
				if(momentos!=null) totalSource = momentos.size();
			}else if(mSource==1){
				if(pageJSON.has("total") && !url.contains("to=")){
					totalAux = pageJSON.getInt("total");
					totalPopular = totalAux;
				}else totalAux = totalPopular;
				if(momentosPopular != null) totalSource = momentosPopular.size();
			}else if(mSource==2){
				// Source 2 reads totalElements instead of total, and only when no URL is passed.
				if(pageJSON!=null && pageJSON.has("totalElements") && url == null){
					totalAux = pageJSON.getInt("totalElements");
					totalMismomentos = totalAux;
				}else totalAux = totalMismomentos;
				if(myMoments!=null) totalSource = myMoments.size();
			}else if(mSource==5){
				if(pageJSON.has("total") && !url.contains("to=")){
					totalAux = pageJSON.getInt("total");
					totalUltimosP = totalAux;
				}else totalAux = totalUltimosP;
				if(ultimoParticipacion!=null) totalSource = ultimoParticipacion.size();
			}else if(mSource==6){
				if(pageJSON.has("total") && !url.contains("to=")){
					totalAux = pageJSON.getInt("total");
					totalPopularP = totalAux;
				}else totalAux = totalPopularP;
				if(popularParticipacion!=null) totalSource = popularParticipacion.size();
			}
			// Example: total 40 with 40 cached returns null without reading items; total 40 with
			// 20 cached parses the page.
			if (totalAux > totalSource){		
				itemsJSON = pageJSON.getJSONArray("items");
				arrayMomentos = new ArrayList<Struct_Momento>();
				
				for (int i=0; i< itemsJSON.length(); i++){
						JSONObject jsonObMomento = itemsJSON.getJSONObject(i);
						if (jsonObMomento != null){							
							Struct_Momento objItems = parseMomento(jsonObMomento);					
							if(objItems != null) arrayMomentos.add(objItems);
						}			
				}
				if (arrayMomentos.size() > 0) return arrayMomentos;
				else return null;
				
			}else return null;
		}catch (Exception e) {			
			e.printStackTrace();
		} 
		return null;
	}	
	
	/**
	 * Parses only the first entry of page.items. A missing or empty array, or a failed parse,
	 * returns null.
	 */
	public synchronized static Struct_Momento obtenerMomentoJSON(String str) {
		Struct_Momento momento = null;
		try {			
			JSONObject jsonAr = new JSONObject(str);
			JSONObject pageJSON = jsonAr.getJSONObject("page");
			JSONArray itemsJSON = pageJSON.getJSONArray("items");
			
			for (int i=0; i< 1; i++){
					JSONObject jsonObMomento = itemsJSON.getJSONObject(i);
					if (jsonObMomento != null){
						momento = parseMomento(jsonObMomento);
						if(momento != null) return momento;						
					}			
			}						
		}catch (Exception e) {					
			e.printStackTrace();
		} 
		return null;
	}	
	
	/**
	 * Copies each string field only when it is present, non-empty and not the literal text "null".
	 * A JSONException anywhere discards the whole moment by returning null, which callers skip.
	 */
	public synchronized static Struct_Momento parseMomento(JSONObject jsonObMomento){
		Struct_Momento objItems = new Struct_Momento();
		try{			
			if (jsonObMomento.has("id") && !jsonObMomento.getString("id").contentEquals("") && !jsonObMomento.getString("id").contentEquals("null") && jsonObMomento.getString("id") != null) {
				objItems.setId(jsonObMomento.getString("id"));
			}
			
			if (jsonObMomento.has("firstComment") && !jsonObMomento.getString("firstComment").contentEquals("") && !jsonObMomento.getString("firstComment").contentEquals("null") && jsonObMomento.getString("firstComment") != null) {
				// getString on an object returns its JSON text, so the checks above only pass for
				// present, non-null values before it is read as an object.
				JSONObject jsonObFirstComment = jsonObMomento.getJSONObject("firstComment");								
				if (jsonObFirstComment != null){							
					Struct_Comentario comment = JsonParseComentario.parseComentario(jsonObFirstComment);					
					if(comment != null) objItems.setFirstComent(comment);
				}
			}					
			if (jsonObMomento.has("avatars") && jsonObMomento.get("avatars").toString() != null ) {
				JSONArray avatares = null;
				// A value that is not an array throws here and is ignored, leaving the moment
				// without avatars.
				try{
					avatares = jsonObMomento.getJSONArray("avatars");
				}catch(Exception e){}
				
				if(avatares != null){
					ArrayList<Struct_Avatar> avatars = parseAvatar(avatares);									
					if(avatars != null) objItems.setOriginales(avatars);
				}
			}
			
			if (jsonObMomento.has("updateDate") && !jsonObMomento.getString("updateDate").contentEquals("") && !jsonObMomento.getString("updateDate").contentEquals("null") && jsonObMomento.getString("updateDate") != null) {
				// updateDate is what is stored as the moment's creation date.
				objItems.setCreationDate(jsonObMomento.getString("updateDate"));
			}
			
			if (jsonObMomento.has("imageUrl") && !jsonObMomento.getString("imageUrl").contentEquals("") && !jsonObMomento.getString("imageUrl").contentEquals("null") && jsonObMomento.getString("imageUrl") != null) {
				objItems.setImageUrl(jsonObMomento.getString("imageUrl"));
			}
			
			if (jsonObMomento.has("videoUrl") && !jsonObMomento.getString("videoUrl").contentEquals("") && !jsonObMomento.getString("videoUrl").contentEquals("null") && jsonObMomento.getString("videoUrl") != null) {
				objItems.setVideoUrl(jsonObMomento.getString("videoUrl"));
			}
			
			if (jsonObMomento.has("contentRef") && !jsonObMomento.getString("contentRef").contentEquals("") && !jsonObMomento.getString("contentRef").contentEquals("null") && jsonObMomento.getString("contentRef") != null) {
				objItems.setContentRef(jsonObMomento.getString("contentRef"));
			}
			
			if (jsonObMomento.has("commentsRef") && !jsonObMomento.getString("commentsRef").contentEquals("") && !jsonObMomento.getString("commentsRef").contentEquals("null") && jsonObMomento.getString("commentsRef") != null) {
				objItems.setCommentsRef(jsonObMomento.getString("commentsRef"));
			}									
		}catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException" + e.getMessage());
			objItems = null;
		}
		
		return objItems;
	}
	
	/**
	 * Each object entry gives one avatar, with imageUrl set only for a usable url. An entry that
	 * is not an object makes the whole result null.
	 */
	private static ArrayList<Struct_Avatar> parseAvatar(JSONArray avatares) {
		ArrayList<Struct_Avatar> originales = new ArrayList<Struct_Avatar>();
		try {
			for (int i = 0; i<avatares.length(); i++){				
				JSONObject avatar = avatares.getJSONObject(i);
				if(avatar!= null){
					Struct_Avatar ava = new Struct_Avatar();
					if(avatar.has("url") && avatar.getString("url") !=null && !avatar.getString("url").equals("null") && !avatar.getString("url").equals("")) ava.setImageUrl(avatar.getString("url"));					
					originales.add(ava);
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException" + e.getMessage());
			originales = null;		
		}
		return originales;
	}

	/**
	 * Only the list is replaced; mis and totalMismomentos keep their values.
	 */
	public static void clearMyMomments(){
		myMoments = new ArrayList<Struct_Momento>();
	}
	
	/**
	 * The stored totals are not reset here. The lists start again empty, like clearMyMomments.
	 */
	public static void clearData() {
		momentos = new ArrayList<Struct_Momento>();
		myMoments = new ArrayList<Struct_Momento>();
		momentosPopular = new ArrayList<Struct_Momento>();
		// New empty maps send the next merge for each source down the first-load branch, and with
		// a cached count of 0 any positive stored total lets the next page be parsed.
		mis = new HashMap<String, Integer>();
		popular = new HashMap<String, Integer>();
		ultimos = new HashMap<String, Integer>();
	}

	/**
	 * As in clearData, the stored totals for these two sources are kept.
	 */
	public static void clearParticipacionData() {		
		popularParticipacion = new ArrayList<Struct_Momento>();	
		ultimoParticipacion = new ArrayList<Struct_Momento>();	
		popularP = new HashMap<String, Integer>();
		ultimosP = new HashMap<String, Integer>();
	}
	
	@Override
	public void getDataRt(String result, String tipo) {		
		// Runs on whatever thread RtveManager calls back on, using the request fields stored by
		// the last source-2 call of getMomentos.
		if(tipo.equals("mymome")){
			ArrayList<Struct_Momento> momentosAux = null;
			if (result != null && !TextUtils.isEmpty(result)) {						
				// The stored URL is passed through, so totalElements is only read when that
				// request had no URL.
				momentosAux = obtenerArrayMomentosJSON(result, direccion, mSrc);												 
			}
			if (momentosAux != null && momentosAux.size() > 0 && mSrc==2) {
				getMomentosBySource(updateMore, momentosAux, mis, myMoments, totalMismomentos, mSrc , mObserver);
			}else if(mObserver != null && mSrc==2) mObserver.setObserverArrayMomentos(null, -1, false);		
		}		
	}	
	
}
