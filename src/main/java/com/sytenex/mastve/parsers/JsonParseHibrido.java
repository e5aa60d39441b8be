/*
 * Downloads pages of mixed items (momentos and comentarios), turns them into Struct_Hibrido
 * objects and keeps them in three static lists, one for each tipo 0, 1 and 2. Both public entry
 * points start getHibridos. It downloads the JSON on a new thread under the class lock, parses it
 * with obtenerArrayHibridosJSON and merges the page into that tipo's list. Scroll-down loads
 * append the page. Other loads prepend only the items newer than the list's head, as chosen by
 * Nuevos and introducirNuevos. Callers get results through Observer_Hibridos callbacks, and the
 * getters return the same live lists.
 */
package com.sytenex.mastve.parsers;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.observer.Observer_Hibridos;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Hibrido;
import com.sytenex.mastve.structs.Struct_Momento;

import connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//======================================================================================================================
public class JsonParseHibrido 
{
	private static final String TAG 						             	 = "JSONPARSEHIBRIDOS";
	/**
	 * List for tipo 0. Fetch threads change it in place while they hold the class lock.
	 */
	private static ArrayList<Struct_Hibrido> hibridos 					 = new ArrayList<Struct_Hibrido>();
	/**
	 * List for tipo 1. A scroll-down load replaces this list with the fetched page instead of
	 * appending to it.
	 */
	private static ArrayList<Struct_Hibrido> hibridosPopular 			 = new ArrayList<Struct_Hibrido>();
	/**
	 * List for tipo 2, filled from RtveManager instead of a plain HTTP request.
	 */
	private static ArrayList<Struct_Hibrido> misHibridos 				 = new ArrayList<Struct_Hibrido>();
	
	
	/***************************************************************************/
	// OBTENER LOS HIBRIDOS en @DIRECCION (MEDIANTE OBSERVER)
	/***************************************************************************/
	public static void parseoArrayHibridos(String direccion, Observer_Hibridos mObserver, int tipo) { getHibridos(mObserver, tipo, direccion, false, false); }
	
	/********************************************/
	// OBTENER LOS MOMENTOS MEDIANTE OBSERVERS
	//
	// mLoadUpdate == TRUE (SCROLL POR ABAJO)						   --> introducir NO nuevos
	// mLoadUpdate == FALSE (SCROLL INICIAL o TIMER INICIAL o PULSAR)  --> introducir SI nuevos
	// bTimer (checkNuevos por Timer) == TRUE -> el flag temporal de Momento = TRUE
	/********************************************/
	public static void loadUpdateArrayHibridos(String direccion, Observer_Hibridos mObserver, int tipo, boolean loadUpdate, boolean bTimer) 
	{
		// The arguments are reordered because getHibridos takes bTimer before the load-update
		// flag.
		getHibridos(mObserver, tipo, direccion, bTimer, loadUpdate);
	}

	
	/***************************/
	// METODOS GETTERS
	/***************************/
	public static ArrayList<Struct_Hibrido> getHibridos() { return hibridos; }
	/**
	 * These getters return the live lists, not copies. After clearData, or after a tipo-1
	 * scroll-down load, a reference returned earlier no longer points at the stored list.
	 */
	public static ArrayList<Struct_Hibrido> getHibridosPopular() { return hibridosPopular; }	
	public static ArrayList<Struct_Hibrido> getMisHibridos() { return misHibridos; }
	

	/**
	 * Each call starts its own thread and the observer is called on that thread. The run holds
	 * the class's lock, so two fetches don't change the shared lists at once.
	 */
	private static void getHibridos(final Observer_Hibridos mObserver, final int mTipo, final String direccion, final boolean bTimer, final boolean mLoadUpdate)
	{
		Thread hilo = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				synchronized (JsonParseHibrido.class) {
				try 
				{
					// Network errors caught below give the observer null, as an empty page does.
					try 
					{
						String result = null;
						// Only tipo 2 goes through RtveManager with the "mymome" key. Every other
						// tipo does a plain GET on direccion.
						if (mTipo != 2) {
							result = ConnectionManager.getExecuteHttp(direccion);
						} else {
							result = RtveManager.newInstance().getMyData("mymome",true,direccion);
						}
						
						if (result != null) {
							// This static synchronized method locks the same class monitor this
							// thread already holds, so the call re-enters the lock instead of
							// blocking.
							ArrayList<Struct_Hibrido> momentos = obtenerArrayHibridosJSON(result);
							
							if (momentos != null && momentos.size() > 0)			// NO esta vacio
							{
								boolean nuevos = false;
								if (mTipo == 2)
								{
									// ArrayList.equals compares the lists element by element. An
									// identical page is neither appended nor prepended, but the
									// observer is still called with the stored list. A tipo
									// outside 0 to 2 changes no list and gets no callback.
									if (mLoadUpdate && misHibridos != null && !(misHibridos.equals(momentos)))
										misHibridos.addAll(momentos);		// SCROLL por abajo --> add()
									else if ((!mLoadUpdate) && (misHibridos != null) && !(misHibridos.equals(momentos))) 
									{
										// Nuevos must run before the prepend, because afterwards
										// the list's head would already be the newest item.
										nuevos = Nuevos(misHibridos,momentos);
										misHibridos.addAll(0,introducirNuevos(misHibridos,momentos));// MENU DESPEGADO --> add( (0), ...)
									}
									
									if (mObserver != null) {
										mObserver.setObserverArrayHibridos(misHibridos, mTipo);
									}
								} 
								else if (mTipo == 0) 
								{
									if (mLoadUpdate && hibridos != null && !(hibridos.equals(momentos)))
										hibridos.addAll(momentos);		// SCROLL por abajo --> add()
									else if ((!mLoadUpdate) && (hibridos != null) && !(hibridos.equals(momentos))) {
										nuevos = Nuevos(hibridos, momentos);
										hibridos.addAll(0,introducirNuevos(hibridos, momentos));// MENU DESPEGADO --> add( (0), ...)
									}
									if (mObserver != null) {
										mObserver.setObserverArrayHibridos(hibridos, mTipo);
									}
								} 
								else if (mTipo == 1) 
								{
									if (mLoadUpdate && hibridosPopular != null && !(hibridosPopular.equals(momentos))) {
										hibridosPopular = momentos;		// SCROLL por abajo --> se reemplaza la lista
									} else if ((!mLoadUpdate) && (hibridosPopular != null) && !(hibridosPopular.equals(momentos))) {
										nuevos = Nuevos(hibridosPopular, momentos);
										hibridosPopular.addAll(0,introducirNuevos(hibridosPopular, momentos));// MENU DESPEGADO --> add( (0), ...)
									}
									if (mObserver != null) {
										mObserver.setObserverArrayHibridos(hibridosPopular, mTipo);
									}
								}
								
								// CheckNuevos
								if (!mLoadUpdate && bTimer && momentos.size() > 0 && nuevos) {
									mObserver.setMoreArrayHibridos(momentos, mTipo, true);
								}
								
							} else 
							{
								if (mObserver != null) {
									mObserver.setObserverArrayHibridos(null, mTipo);
								}
							}
						} else {
							if (mObserver != null) {
								mObserver.setObserverArrayHibridos(null, mTipo);
							}
						}
					} catch (IOException e) {
						// Timeouts and protocol errors too.
						if (mObserver != null) mObserver.setObserverArrayHibridos(null, mTipo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}		
		});
		hilo.start();
	}
	
	/**
	 * Decides whether the fetched page starts with a different item than the stored list. It
	 * compares only the first elements. For momentos it compares the ids of their first
	 * comentario. For comentarios it compares the comentario ids. Different kinds count as new,
	 * and an empty old list is always new. The new list must not be empty, which the caller
	 * ensures with its size check.
	 */
	public static boolean Nuevos(ArrayList<Struct_Hibrido> momentosAntiguos, ArrayList<Struct_Hibrido> momentosNuevos)
	{
		if (momentosAntiguos.size()>0) {
			if (momentosAntiguos.get(0).isFlagMomento()) {
					if (momentosNuevos.get(0).isFlagMomento()) {
						if (!momentosAntiguos.get(0).getMomento().getFirstComentario().getId().equals(momentosNuevos.get(0).getMomento().getFirstComentario().getId())) {
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
			} else {
					if (momentosNuevos.get(0).isFlagMomento()) {
						return true;
					} else {
						if (!momentosAntiguos.get(0).getComentario().getId().equals(momentosNuevos.get(0).getComentario().getId())) {
							return true;
						} else {
							return false;
						}
					}
			}
		} else {
			return true;
		}
	}
	
	/***********************************************/
	// PARA INTRODUCIR NUEVOS MOMENTOS ROBUSTAMENTE
	/***********************************************/
	public static ArrayList<Struct_Hibrido> introducirNuevos(ArrayList<Struct_Hibrido> antiguos, ArrayList<Struct_Hibrido> nuevos)
	{
		ArrayList<Struct_Hibrido> introducir = new ArrayList<Struct_Hibrido>();
		int igual = 0;
		// Finds the first old item in the new page and returns everything in front of it. Example:
		// the old head is comentario C and the new page is [A, B, C, D]. Then igual = 2 and [A, B]
		// is returned. An empty old list returns the whole page.
		if (antiguos.size() != 0) {
			for (int i = 0; i < nuevos.size(); i++) {
				if (antiguos.get(0).isFlagMomento()) {
					if (nuevos.get(i).isFlagMomento()) {
						if (antiguos.get(0).getMomento().getId().equals(nuevos.get(i).getMomento().getId())) {
							igual = i;
						}
					} 
					
				} else {
					if (!nuevos.get(i).isFlagMomento()) {
						if (antiguos.get(0).getComentario().getId().equals(nuevos.get(i).getComentario().getId())) {
							igual = i;
						}
					} 
				}
			}
		} else {
			igual = nuevos.size();
		}
	
		// If nothing in the page matches the old head, igual stays 0 and the result is empty. If
		// several items match, the last index found wins.
		for (int j = 0; j < igual; j++) {
			introducir.add(nuevos.get(j));
		}
		
		return introducir;
	}

	
	public static String convertStreamToString(InputStream is) 
	{
		// The reader adds "\n" after every line, including the last one. On a read error the text
		// read so far is returned, and the stream is closed in every case.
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

	/*******************************************************/
	// OBTENER UN JSON ENTERO Y DEPENDIENDO DE LOS CAMPOS
	// ENCONTRADOS ---> COMENTARIO O MOMENTO
	/*******************************************************/
	public static synchronized ArrayList<Struct_Hibrido> obtenerArrayHibridosJSON(String json)
	{
		ArrayList<Struct_Hibrido> arrayHibridos = new ArrayList<Struct_Hibrido>();
		try 
		{			
			// The expected shape is {"page":{"items":[...]}}. If any level is missing, the
			// exception below turns the whole result into null.
			JSONObject jsonAr = new JSONObject(json);
			JSONObject jsonOb = jsonAr.getJSONObject("page");
			
			JSONArray itemsJSON = jsonOb.getJSONArray("items");
			
			JSONObject jsonObHibrido;
			for (int i = 0; i < itemsJSON.length(); i++) {
				jsonObHibrido = itemsJSON.getJSONObject(i);
				
				// If the parse below returns null, the item is left out.
				Struct_Hibrido objItems =     new Struct_Hibrido(false, null, null);
				// Only the presence of the "firstComment" key decides the item's kind. Its value
				// is not checked here.
				if (jsonObHibrido.has("firstComment")) {									// si tiene --> es un MOMENTO
					Struct_Momento momento =  JsonParseMomento.parseMomento(jsonObHibrido);
					if (momento != null) {
						objItems.setMomento(momento);												// Almacenar MOMENTO
						objItems.setComentario(null);
						objItems.setFlagMomento(true);											
					}
				} else {
					Struct_Comentario comentario =  JsonParseComentario.parseComentario(jsonObHibrido);
					if (comentario != null) {
						objItems.setMomento(null);															// Almacenar COMENTARIO
						objItems.setComentario(comentario);
						objItems.setFlagMomento(false);
					}
				} // fin IF comentario-momento
				
				if (objItems.getMomento() != null || objItems.getComentario() != null)
					arrayHibridos.add(objItems);
				
			} // fin FOR Momentos
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells getHibridos that parsing failed, and it then passes null to the observer.
			// This is unlike a valid but empty page, which returns an empty list.
			arrayHibridos = null;
		}
		
		return arrayHibridos;
	}

	
	public static void clearData()
	{
		// New instances are assigned here instead of clearing the old lists. Lists already passed
		// to observers or getters keep their contents.
		hibridos 	    = new ArrayList<Struct_Hibrido>();
		hibridosPopular = new ArrayList<Struct_Hibrido>();
		misHibridos     = new ArrayList<Struct_Hibrido>();
	}
	
	
}
//======================================================================================================================
