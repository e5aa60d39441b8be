/*
 * Turns a JSON page of shared items, {"page":{"items":[...]}}, into Struct_Share objects. The JSON
 * comes either from an HTTP request run in an AsyncTask or from an asset file read into one
 * string. Both sources go through obtenerArrayShareJSON, which sets each field only when it has a
 * usable value.
 */
package com.sytenex.mastve.parsers;

import android.content.Context;
import android.os.AsyncTask;

import com.sytenex.mastve.structs.Struct_Share;

import connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShare {
	/**
	 * Static context set through setContext and handed to the parser by the background task.
	 */
	private static Context contexto;
	
	/**
	 * The argument is passed on as the address given to ConnectionManager.getExecuteHttp.
	 */
	public static void parseoArrayShare(String userId){
		ParseArrayShareAsyncTask task = new ParseArrayShareAsyncTask();
		task.execute(userId);
	}
	
	public static void setContext(Context ctx) {
		contexto = ctx;
	}

	/**
	 * Adds one struct per item even when none of its fields are usable. Any exception, such as a
	 * missing "page" or "items", makes the whole result null.
	 */
	public static ArrayList<Struct_Share> obtenerArrayShareJSON(final String json, Context contexto) {
		
		JSONArray itemsJSON;
		JSONObject jsonAr;
		ArrayList<Struct_Share> arrayShare = new ArrayList<Struct_Share>();

		try {
			
			jsonAr = new JSONObject(json);                        
			
			JSONObject pageJSON = jsonAr.getJSONObject("page");
			
			itemsJSON = pageJSON.getJSONArray("items");
						
			for (int i = 0; i < itemsJSON.length(); i++) {
				Struct_Share objItems = new Struct_Share();
				JSONObject jsonObShare = null;
				
				jsonObShare = itemsJSON.getJSONObject(i);					
				
				if(jsonObShare.has("id") && !jsonObShare.getString("id").contentEquals("") && !jsonObShare.getString("id").contentEquals("null") && jsonObShare.getString("id") != null) {
					objItems.setId(jsonObShare.getString("id"));
				}
				// Tipology is read only for items that carry a contentid, and the contentid goes
				// to setShare as the raw value from get, not as a string.
				if(jsonObShare.has("contentid") && !jsonObShare.getString("contentid").contentEquals("") && !jsonObShare.getString("contentid").contentEquals("null") && jsonObShare.getString("contentid") != null) {
					// The content id and its tipology are read from the item itself.
					objItems.setShare(jsonObShare.get("contentid"));
					
					if(jsonObShare.has("tipology") && !jsonObShare.getString("tipology").contentEquals("") && !jsonObShare.getString("tipology").contentEquals("null") && jsonObShare.getString("tipology") != null) {
						objItems.setTipology(jsonObShare.getString("tipology"));
					}
				}
				if(jsonObShare.has("dateOfAdded") && !jsonObShare.getString("dateOfAdded").contentEquals("") && !jsonObShare.getString("dateOfAdded").contentEquals("null") && jsonObShare.getString("dateOfAdded") != null) {
					objItems.setDateOfAdded(jsonObShare.getString("dateOfAdded"));
				}
								
				arrayShare.add(objItems);
			}
			
		} catch (Exception e) {
			arrayShare = null;
		}
		return arrayShare;
	}
	
	/**
	 * Joins the asset's lines with no separators, which leaves JSON valid since line breaks are
	 * only whitespace there.
	 */
	public static void getHtmlInStringFromAssets(String fichero, Context contexto, boolean array) {
        BufferedReader r = null;
        StringBuilder total = null;
        try {
            r = new BufferedReader(new InputStreamReader(contexto.getAssets().open(fichero)));
            total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (Exception e) {
        }
        obtenerArrayShareJSON(total.toString(), contexto);
	}
	
	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs afterwards on the main
	 * thread.
	 */
	public static class ParseArrayShareAsyncTask extends AsyncTask< String  , Integer, ArrayList<Struct_Share> > {
		
		@Override
		protected ArrayList<Struct_Share> doInBackground(String... params) {
			ArrayList<Struct_Share> result = null;
			
			try {
				String resultado = "";
				// Exceptions are printed and the task result stays null.
				resultado = ConnectionManager.getExecuteHttp(params[0]);
				result = obtenerArrayShareJSON(resultado, contexto);
				
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Struct_Share> result) {
			super.onPostExecute(result);
		}			
	}
}
