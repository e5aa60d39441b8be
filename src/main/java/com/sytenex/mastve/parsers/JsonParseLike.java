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

//======================================================================================================================
public class JsonParseLike 
{
	/**
	 * Static and set through setContext; the task passes it on to obtenerArrayShareJSON.
	 */
	private static Context contexto;
	
	/*******************************************/
	// OBTENER LOS LIKE DE LA URL @USERID
	/*******************************************/
	public static void parseoArrayShare(String userId) {
		// The userId argument is fetched as the URL (params[0]).
		new  ParseArrayShareAsyncTask().execute(new String[]{ userId });
	}
	
	public static class ParseArrayShareAsyncTask extends AsyncTask<String, Integer, ArrayList<Struct_Share>>
	{
		@Override
		protected ArrayList<Struct_Share> doInBackground(String... params) 
		{
			ArrayList<Struct_Share> list = null;
			
			try {
				// url params[0]
				String result = ConnectionManager.getExecuteHttp(params[0]);
				list = obtenerArrayShareJSON(result, contexto);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the request or the parse fails.
			return list;
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<Struct_Share> result)
		{
			super.onPostExecute(result);
		}
	}
	
	public static void setContext(Context ctx)
	{
		contexto = ctx;
	}
	
	// PARAMETROS:
	//      -String json, Context contexto
	// RETURN:
	//		- Devuelve un ArrayList con los likes que encuentra en la cadena JSON
	//          creando varios STRUCTS de Share
	public static ArrayList<Struct_Share> obtenerArrayShareJSON(String json, Context contexto)
	{
		ArrayList<Struct_Share> arrayShare =     new ArrayList<Struct_Share>();
		try {			
			JSONObject jsonAr 		= new JSONObject(json);
			JSONObject jsonOb = jsonAr.getJSONObject("page");
			
			JSONArray itemsJSON 	= jsonOb.getJSONArray("items");
			for (int i = 0; i < itemsJSON.length(); i++) 
			{
				Struct_Share objItems =    new Struct_Share(); 
				JSONObject jsonObShare = itemsJSON.getJSONObject(i);
					
				// ID ---> no necesario
				if (jsonObShare.has("id") && !jsonObShare.getString("id").contentEquals("") && !jsonObShare.getString("id").contentEquals("null") && jsonObShare.getString("id") != null) {
					objItems.setId(jsonObShare.getString("id"));
				}
				
				// CONTENTID ---> id unico de momento-comentario al que ha dado like
				if (jsonObShare.has("contentid") && !jsonObShare.getString("contentid").contentEquals("") && !jsonObShare.getString("contentid").contentEquals("null") && jsonObShare.getString("contentid") != null) 
				{									
					// The content id and its tipology are read from the item itself.
					objItems.setShare(jsonObShare.get("contentid"));
					
					// TIPOLOGY --> Tipo de contenido al que ha dado like
					if (jsonObShare.has("tipology") && !jsonObShare.getString("tipology").contentEquals("") && !jsonObShare.getString("tipology").contentEquals("null") && jsonObShare.getString("tipology") != null) {
						objItems.setTipology(jsonObShare.getString("tipology"));
					}
				}
				
				
				// DATEOFADDED --> fecha del like
				if (jsonObShare.has("dateOfAdded") && !jsonObShare.getString("dateOfAdded").contentEquals("") && !jsonObShare.getString("dateOfAdded").contentEquals("null") && jsonObShare.getString("dateOfAdded") != null) {
					objItems.setDateOfAdded(jsonObShare.getString("dateOfAdded"));
				}                                                                                      
				
				arrayShare.add(objItems);	
			}
		} catch (Exception e) {
			arrayShare = null;
		}

		return arrayShare;
	}
    
   // Lee el fichero de assets linea a linea y parsea su contenido JSON
	public static void getHtmlInStringFromAssets(String fichero, Context contexto, boolean array)
	{
	 	// Lines are joined with no separator, unlike convertStreamToString, and read errors are
	 	// ignored.
	 	StringBuilder total = null;
	
	 	try {
	
	 		BufferedReader r = new BufferedReader(new InputStreamReader(contexto.getAssets().open(fichero)));
	 		total = new StringBuilder();
	 		
	 		String line;
	 		while ((line = r.readLine()) != null) {
	 			total.append(line);
	 		}
	 		
	 	} catch (Exception e) { }
	
	 	// The parsed list is not returned or stored.
	 	obtenerArrayShareJSON(total.toString(), contexto);
	}
}
//======================================================================================================================
