/*
 * Fetches a schedule of broadcasts as JSON from the network, the file cache or an app asset, and
 * turns it into three lists of Struct_Emision held in static fields. hacerPeticion starts a
 * ParseEmisionAsyncTask. The task reads the cached copy, downloads the URL, and compares the text
 * before "totalPages" in both. When that text differs it rewrites the cache and parses the
 * response through obtenerEmisionesJSON. That parser rebuilds the past, current and upcoming lists
 * and groups them; parserEmisionObject fills each entry. The observer sits in a static field: the
 * task's constructor sets it and onPostExecute reports the outcome to it.
 */
package com.sytenex.mastve.parsers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.SplashActivity;
import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.URLs;

import connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JsonParseEmision {

	/**
	 * Only one task runs at a time; a new request is dropped while this one is pending or running.
	 */
	private static ParseEmisionAsyncTask parseTask;
	private static final String TAG="PARSE_EMISION";
	/**
	 * Shared by the task and getHtmlInStringFromAssets. The task's constructor sets it, and both
	 * cancellation and a successful asset load clear it.
	 */
	private static Observer_Home mObserver=null;
	
	private static ArrayList<Struct_Emision> emisionesDespues;
	private static ArrayList<Struct_Emision> emisionesAntes;
	private static ArrayList<Struct_Emision> emisionesAhora;
	/**
	 * Set by the last successful parse. Index 0 holds emisionesAntes, 1 holds emisionesAhora and 2
	 * holds emisionesDespues.
	 */
	private static ArrayList<ArrayList<Struct_Emision>> emisiones;

	public static void hacerPeticion(String direccion, Observer_Home mObserver) {

		// A call made while the previous task is unfinished creates no task, so its observer is
		// neither stored nor notified.
		if(parseTask==null || parseTask.getStatus() == AsyncTask.Status.FINISHED){
			parseTask = (ParseEmisionAsyncTask) new ParseEmisionAsyncTask(mObserver).execute(direccion);
		}
	}

	public static void cancelAsync(){
		// A cancelled task runs onCancelled instead of onPostExecute, and onCancelled clears the
		// shared observer.
		if(parseTask!=null && parseTask.isCancelled() == false){
			parseTask.cancel(true);
		}
	}
	
	//Getters
	/*Recupero la lista de emisiones*/
	public static ArrayList<Struct_Emision> getEmisionesAntes(){
		return emisionesAntes;
	}
	public static ArrayList<Struct_Emision> getEmisionesAhora(){
		return emisionesAhora;
	}
	public static ArrayList<Struct_Emision> getEmisionesDespues(){
		return emisionesDespues;
	}
	public static ArrayList<ArrayList<Struct_Emision>> getEmisionesEmisiones(){
		return emisiones;
	}
	
	public static boolean setEmisionesFromCache(){
		String temp="";
		// Tries the splash screen's cache first and falls back to the home screen's. If both
		// throw, temp stays "", the parse fails and this method returns false.
		try{
			temp=SplashActivity.getFileCacheJson().getStringFromFile(URLs.URL_EMISIONES);
		}catch(Exception e){
			try{
				temp=HomeActivity.getFileCacheJson().getStringFromFile(URLs.URL_EMISIONES);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		emisiones=obtenerEmisionesJSON(temp);
		return (emisiones!=null);
	}

	public static String convertStreamToString(InputStream is) {
		// Lines are joined without separators, and the line breaks are dropped. A read error is
		// logged, and the text read so far is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so the caller must not reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/*
	 * Metodos para cada uno de los tres tipos de 'items'
	 */
	public static ArrayList<ArrayList<Struct_Emision>> obtenerEmisionesJSON(String str){
		// The three static lists are replaced before parsing. The getters therefore return fresh,
		// possibly partial lists even when this method returns null.
		ArrayList<ArrayList<Struct_Emision>> arrayEmisiones = new ArrayList<ArrayList<Struct_Emision>>();
		emisionesDespues=new ArrayList<Struct_Emision>();
		emisionesAntes=new ArrayList<Struct_Emision>();
		emisionesAhora=new ArrayList<Struct_Emision>();
		try{
			// Expects page.items to hold the arrays "despues", "ahora" and "antes". Any missing
			// key throws, which makes the whole result null.
			JSONObject jsonAr=new JSONObject(str);
			JSONObject pageJSON = jsonAr.getJSONObject("page");
			JSONArray itemsTime;
			JSONObject itemsJSON=pageJSON.getJSONObject("items");
			//Emision despues
			itemsTime = itemsJSON.getJSONArray("despues");
			// Keeps at most six upcoming entries, each tagged momento 2; an array of nine yields
			// six.
			for(int j=0; j<6 && j<itemsTime.length();j++){
				JSONObject jsonObEmision = itemsTime.getJSONObject(j);
				if(jsonObEmision!=null){
					Struct_Emision aux = parserEmisionObject(jsonObEmision);
					if(aux!=null){
						aux.setMomento(2);
						emisionesDespues.add(aux);
					}
				}
			}
			//Emision ahora
			itemsTime = itemsJSON.getJSONArray("ahora");
			// Keeps at most four current entries, each tagged momento 1.
			for(int j=0; j<4 && j<itemsTime.length();j++){
				JSONObject jsonObEmision = itemsTime.getJSONObject(j);
				if(jsonObEmision!=null){
					Struct_Emision aux =parserEmisionObject(jsonObEmision);
					if(aux!=null){
						aux.setMomento(1);
						emisionesAhora.add(aux);
					}
				}
			}
			//Emision antes
			itemsTime = itemsJSON.getJSONArray("antes");
			// Keeps at most five past entries, each tagged momento 0.
			for(int j=0; j<5 && j<itemsTime.length();j++){
				JSONObject jsonObEmision = itemsTime.getJSONObject(j);
				if(jsonObEmision!=null){
					Struct_Emision aux = parserEmisionObject(jsonObEmision);
					if(aux!=null){
						aux.setMomento(0);
						emisionesAntes.add(aux);
					}
				}
			}
			// This order fixes what each index means: 0 is past, 1 current and 2 upcoming,
			// matching the momento values.
			arrayEmisiones.add(emisionesAntes);
			arrayEmisiones.add(emisionesAhora);
			arrayEmisiones.add(emisionesDespues);
		}catch(Exception e){
			// Any parse error discards all groups; callers treat null as failure.
			arrayEmisiones=null;
		}
		return arrayEmisiones;
	}

	/**
	 * Metodo que lee un fichero de assets y carga las emisiones que contiene
	 * 
	 * @param fichero
	 *            , ruta del recurso.
	 * @param contexto
	 */
	public static void getHtmlInStringFromAssets(String fichero, Context contexto) {
		BufferedReader r;
		StringBuilder total=null;
		try {
			// Read errors are swallowed. total is null only if opening the asset failed; the empty
			// text parsed then gives a null result.
			r = new BufferedReader(new InputStreamReader(contexto.getAssets().open(fichero)));
			total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {			
		}  
		String nuevo= total != null ? total.toString() : "";
		emisiones=obtenerEmisionesJSON(nuevo);
		// The observer is told only on success and is then dropped. A later asset load notifies
		// nobody unless a new task has set it again.
		if(emisiones!=null && mObserver!=null){
			mObserver.setObserverEmisiones(true);
			mObserver=null;
		}
	}

	public static Struct_Emision parserEmisionObject(JSONObject jsonObEmision) {
		// The returned object is never null. A JSONException stops filling at the failing field,
		// and fields set before it keep their values.
		Struct_Emision objItems = new Struct_Emision();
		try {

			// Each text field is copied only when present and non-empty. getString renders JSON
			// null as the text "null", which passes this test.
			if (jsonObEmision.has("id") && (jsonObEmision.getString("id") != null) && !TextUtils.isEmpty(jsonObEmision.getString("id"))) {
				objItems.setId_Emision(jsonObEmision.getString("id"));
			}
			if (jsonObEmision.has("codigoSGCE") && (jsonObEmision.getString("codigoSGCE") != null) && !TextUtils.isEmpty(jsonObEmision.getString("codigoSGCE"))) {
				objItems.setCod_emi(jsonObEmision.getString("codigoSGCE"));
			}
			if (jsonObEmision.has("sinopsis") && (jsonObEmision.getString("sinopsis")!= null)&&!TextUtils.isEmpty(jsonObEmision.getString("sinopsis"))) {
				objItems.setEmision_Descripcion(jsonObEmision.getString("sinopsis"));
			}
			if (jsonObEmision.has("imagen") && (jsonObEmision.getString("imagen") != null) && !TextUtils.isEmpty(jsonObEmision.getString("imagen"))) {
				objItems.setImage_Thumb(jsonObEmision.getString("imagen"));
			}
			if (jsonObEmision.has("titulo") && (jsonObEmision.getString("titulo")!= null)&& !TextUtils.isEmpty(jsonObEmision.getString("titulo"))) { 
				objItems.setEmision_Name(jsonObEmision.getString("titulo"));
			}
			if (jsonObEmision.has("inicio") && (jsonObEmision.getString("inicio")!= null)&& !TextUtils.isEmpty(jsonObEmision.getString("inicio"))) { 
				objItems.setFecha_Inicio(jsonObEmision.getString("inicio"));

			}
			if (jsonObEmision.has("horaInicio") && (jsonObEmision.getString("horaInicio")!= null)&& !TextUtils.isEmpty(jsonObEmision.getString("horaInicio"))) { 
				objItems.setHora_Inicio(jsonObEmision.getString("horaInicio"));

			}
			if (jsonObEmision.has("fin") && (jsonObEmision.getString("fin")!= null) && !TextUtils.isEmpty(jsonObEmision.getString("fin"))) {
				objItems.setFecha_Final(jsonObEmision.getString("fin"));
				
			}
			if (jsonObEmision.has("horaFin") && (jsonObEmision.getString("horaFin")!= null)&& !TextUtils.isEmpty(jsonObEmision.getString("horaFin"))){ 
				objItems.setHora_Final(jsonObEmision.getString("horaFin"));

			}

			if (jsonObEmision.has("nombrePrograma") && !TextUtils.isEmpty(jsonObEmision.getString("nombrePrograma"))&& jsonObEmision.getString("nombrePrograma") != null) {
				objItems.setNombrePrograma(jsonObEmision.getString("nombrePrograma"));
			}

			if (jsonObEmision.has("idprograma") && !TextUtils.isEmpty(jsonObEmision.getString("idprograma"))&& jsonObEmision.getString("idprograma") != null) {
				objItems.setId_Programa(jsonObEmision.getString("idprograma"));
			}
			if (jsonObEmision.has("duracion") && (jsonObEmision.getString("duracion") != null)&& !TextUtils.isEmpty(jsonObEmision.getString("duracion"))) {
				objItems.setDuracion(jsonObEmision.getString("duracion"));
			}
			if (jsonObEmision.has("social") && (jsonObEmision.getString("social") != null) && !TextUtils.isEmpty(jsonObEmision.getString("social"))) {
				objItems.setEmision_hashtag(jsonObEmision.getString("social"));
			}
			if (jsonObEmision.has("fichaTecnica")	&& !TextUtils.isEmpty(jsonObEmision.getString("fichaTecnica"))) {
				objItems.setFichaTecnica(jsonObEmision.getString("fichaTecnica"));
			}

			if (jsonObEmision.has("numcomentarios")) {
				// getInt also accepts a numeric string; any other value throws and ends parsing of
				// this entry.
				objItems.setNumeroComentarios(jsonObEmision.getInt("numcomentarios"));
			}
			if (jsonObEmision.has("lema") && !TextUtils.isEmpty(jsonObEmision.getString("lema"))) {
				objItems.setLema(jsonObEmision.getString("lema"));
			}
			if (jsonObEmision.has("emisionEnriquecida")) {
				// getBoolean accepts true or false, or the strings "true" and "false".
				objItems.setExtra(jsonObEmision.getBoolean("emisionEnriquecida"));
			}

			if (jsonObEmision.has("comentable")) {
				objItems.setComenta(jsonObEmision.getBoolean("comentable"));
			}
			if (jsonObEmision.has("capturable")) {
				objItems.setCapturable(jsonObEmision.getBoolean("capturable"));
			}
			if (jsonObEmision.has("assetsDirectos") && !TextUtils.isEmpty(jsonObEmision.getString("assetsDirectos"))) {
				objItems.setDirectos(jsonObEmision.getString("assetsDirectos"));
			}
			// isNull is true for a missing key or JSON null, so canal and estado are both
			// optional.
			if (!jsonObEmision.isNull("canal")) {
				JSONObject canalJSON = jsonObEmision.getJSONObject("canal");

				if (canalJSON.has("id")) {
					// The numeric channel id is stored as text; 7 becomes "7".
					objItems.setId_Canal(canalJSON.getInt("id") + "");
				}
				if (canalJSON.has("nombre") && !TextUtils.isEmpty(canalJSON.getString("nombre"))&& canalJSON.getString("nombre") != null) {
					objItems.setId_CanalName(canalJSON.getString("nombre"));
				}
			}
			if (!jsonObEmision.isNull("estado")) {
				JSONObject estadoJSON = jsonObEmision.getJSONObject("estado");
				if (estadoJSON.has("id")) {
					objItems.setId_Estado(estadoJSON.getInt("id"));
				}
			}
		} catch (JSONException e) {
		}
		return objItems;
	}

	public static void clearData(){
		// Only the lists are reset; the observer and any running task are left as they are.
		emisiones=null;
		emisionesAhora=null;
		emisionesAntes=null;
		emisionesDespues=null;
	}

	public static class ParseEmisionAsyncTask extends AsyncTask<String, Integer, ArrayList<ArrayList<Struct_Emision>>> {
		/**
		 * True when started from SplashActivity. If the download is unchanged, it still gets the
		 * cached parse, while other callers get null.
		 */
		boolean firstTime=false;
		private boolean running=true;

		public ParseEmisionAsyncTask(Observer_Home mObserver) {
			// Stores the observer in the outer static field, replacing any earlier one.
			JsonParseEmision.mObserver = mObserver;
			if (mObserver instanceof SplashActivity) {
				firstTime = true;
			}
		}

		@Override
		protected void onCancelled(){
			// Setting running to false stops onPostExecute from notifying, and the static observer
			// is cleared as well.
			this.running=false;
			JsonParseEmision.mObserver=null;
		}

		@Override
		protected ArrayList<ArrayList<Struct_Emision>> doInBackground(String... urls) {
			ArrayList<ArrayList<Struct_Emision>> list= null;
			String cached="";
			String cachedHead="";

			try{
				// The splash cache is read under the requested URL, the home cache under
				// URLs.URL_EMISIONES.
				if(SplashActivity.getFileCacheJson()!=null){
					cached=SplashActivity.getFileCacheJson().getStringFromFile(urls[0]);
				}else if(HomeActivity.getFileCacheJson()!=null){
					cached=HomeActivity.getFileCacheJson().getStringFromFile(URLs.URL_EMISIONES);
				}
				// Only the text before "totalPages" is compared, so changes after that key do not
				// count as new data. If the key is missing, this throws and cachedHead stays "".
				cachedHead = cached.substring(0, cached.indexOf("totalPages"));


			}catch(Exception e){
				Log.e(TAG, e.toString());
			}

			try {
				// A network exception jumps to the catches below, and list stays null.
				String jsonString = ConnectionManager.getExecuteHttp(urls[0]);
				
				String jsonHead;
				try{
					// A null response makes this throw, so the cached text is parsed and returned.
					// A response without "totalPages" throws an index exception that the outer
					// catch handles, returning null.
					jsonHead = jsonString.substring(0, jsonString.indexOf("totalPages"));

				}catch(NullPointerException e){
					if(cachedHead!=null){
						list=obtenerEmisionesJSON(cached);
					}
					return list;
					
				}
				
				
				// Differing text before "totalPages" counts as new data: the response is cached
				// under urls[0] and then parsed.
				if (!jsonHead.equals(cachedHead)) {
					try{
						if(SplashActivity.getFileCacheJson()!=null){
							SplashActivity.getFileCacheJson().setStringToFile(jsonString, urls[0]);
						}else if(HomeActivity.getFileCacheJson()!=null){
							HomeActivity.getFileCacheJson().setStringToFile(jsonString, urls[0]);
						}
					}catch(Exception e){
						Log.e(TAG, e.toString());
					}
					list = obtenerEmisionesJSON(jsonString);
				} else { // estamos en el primer acceso
					// Unchanged data is parsed again only for the splash screen. Other callers get
					// null, so onPostExecute reports false.
					if(firstTime)
						list = obtenerEmisionesJSON(cached);
				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "ClientProtocoloException "+e.toString());
			} catch (IOException e) {
				Log.e(TAG, "IOException "+e.toString());
			} catch (Exception e) {
				Log.e(TAG, "Exception "+e.toString());
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<Struct_Emision>> result) {
			super.onPostExecute(result);
			// The result is published only when the task was not cancelled and an observer is set.
			// The three single lists were already replaced on the background thread. emisiones is
			// assigned only after setObserverEmisiones(true) returns.
			if( (mObserver!=null)&& running){
				if(result !=null){
					mObserver.setObserverEmisiones(true);
					emisiones = result;
				}
				else{
					mObserver.setObserverEmisiones(false);
				}
			}
		}
	}
}
