package com.sytenex.mastve.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.observer.Observer_Comentarios;
import com.sytenex.mastve.observer.Observer_Detalle;
import com.sytenex.mastve.structs.Struct_Comentario;

import connection.ConnectionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Dates;

public class JsonParseComentario {	
	
	private static final String TAG="JSONPARSECOMENTARIO";
	/**
	 * Totals filled by obtenerArrayComentariosJSON according to tipo.
	 */
	public static int totalUltimos=0;
	public static int totalPopular=0;
	public static int totalMismomentos=0;
	public static int totalOtros=0;
	/**
	 * Per-type caches. Null means nothing is loaded yet, so the next fetch replaces the list
	 * rather than merging into it.
	 */
	private static ArrayList<Struct_Comentario> comentarios, misComentarios, respuestas;
	private static ArrayList<Struct_Comentario> comentariosPopular; 
	public static boolean bTotalPopular=false;
	
    /**
	 * Parsea un Objeto JSON. Obtiene el array de comentarios y los devuelve via un observer.
	 * @param direccion Dirección en la que se encuentra el array de Comentarios en formato JSON
	 * @param observer Observer para devolver los datos del JSON
	 * @param mayUpdate True si se desean introducir nuevos comentarios y todos si no habia comentarios previos.	
	 * False si se desea introducir comentarios previos y que se reestructure el ArrayList.
	 * @param tipo Tipo de comentarios: 0 ultimos, 1 popular, 2 mis comentarios, otro valor sin almacenar
	 */		
	public synchronized static void parseoComentarios(String direccion, Observer_Comentarios observer, int tipo, boolean mayUpdate){
    	// mayUpdate true prepends newer comments and false appends an older page. Either one just
    	// stores the page when nothing is cached.
		getArrayComentarios(observer, tipo, direccion, mayUpdate);    	
	}
	
	public synchronized static void parseoComentario(String direccion, Observer_Comentarios observer){
    	getComentario(observer, direccion);
	}
	
	/**
	 * Parsea un Objeto JSON. Obtiene el array de respuestas y los devuelve via un observer.
	 * @param direccion datos del JSON
	 * @param observer Observer para devolver los datos del JSON
	 * @param mayUpdate True si se desean introducir nuevos y todos si no habia previos.	False si se desea introducir previos y que se reestructure el ArrayList.
	 */	
	public synchronized static void parseoComentariosRespuestas(String direccion, boolean mayUpdate, Observer_Detalle observer, int index){
		getArrayRespuestas(observer, direccion, index);
	}
	
	/**
	 * These getters return the current lists; a loader thread replaces a list rather than adding
	 * to it.
	 */
	public static ArrayList<Struct_Comentario> getComentarios(){
		return comentarios;
	}

	public static ArrayList<Struct_Comentario> getComentariosPopular(){
		return comentariosPopular;
	}
	
	public static ArrayList<Struct_Comentario> getMisComentarios(){
		return misComentarios;
	}
	
	public static ArrayList<Struct_Comentario> getRespuestas(){
		return respuestas;
	}
	
	/**
	 * Procesa una peticion a la url especificada como parametro, y obtiene el array de comentarios en formato JSON.
	 * Una vez descargados se extraen de ahi los datos de los comentarios en un ArrayList.
	 * @param mObserver Observer para devolver los comentarios
	 * @param mTipo 0 ultimos, 1 popular, 2 mis comentarios, 4 sin almacenar
	 * @param direccion Url de la peticion
	 */
    private synchronized static void getArrayComentarios(final Observer_Comentarios mObserver, final int mTipo, final String direccion, final boolean bUpdate){
    	
    			  // Parsing and callbacks run on this new thread, so observers are called off the
    			  // UI thread. The synchronized caller has already returned by then, so its lock
    			  // does not cover this work; bUpdate is this call's own flag. A page is merged into
    			  // a new list, so a list the UI already holds never changes under it.
    			  Thread hilo = new Thread(new Runnable(){
                      public void run(){
                    	             	  
                    	  ArrayList<Struct_Comentario> arrayAux=new ArrayList<Struct_Comentario>();
                    	  
                    	  try{                  		  
                    		  	String result = null;
                    		  	if(mTipo!=2){
    								//url de acceso a comentarios de programas, videos y ultimos comentarios usuario
                    		  		result = ConnectionManager.getExecuteHttp(direccion);
                    		  	}else{
                    		  		// Comments of tipo 2 are fetched through the user's session
                    		  		// rather than a plain HTTP GET.
                    		  		result=RtveManager.newInstance().getMyData("mycomme", true, direccion);
                    		  	}                                                                 

  		                        if(result!=null && !result.equals("") && !TextUtils.isEmpty(result)){
	  		                  		arrayAux = obtenerArrayComentariosJSON(result, direccion, mTipo);	       
	  		                  		if(arrayAux!=null){
	  			                  		
	  			                  		if(mTipo==0) {
	  			                  			// An older page for tipo 0 is appended only when its
	  			                  			// first comment is not later than the last stored one.
	  			                  			// If either date fails to parse, isAfter gives false,
	  			                  			// so the page is appended. An empty page adds nothing.
	  			                  			if(!bUpdate && comentarios != null){
	  			                  				int mIndex=comentarios.size();
	  			                  				if(arrayAux.size() > 0 && !isAfter(arrayAux.get(0),comentarios.get(comentarios.size()-1))){
	  			                  					comentarios = insertar(comentarios, mIndex, arrayAux);
	  			                  				}
	  			  		                  	}else if(comentarios != null && bUpdate){
	  			  		                  		comentarios = insertar(comentarios, 0, introducirNuevos(comentarios,arrayAux,mObserver,mTipo));
	  			  		                  	}else if(comentarios == null || comentarios.size() == 0){
	  			  		                  		comentarios = arrayAux;			                  			
	  			  		                  	}
	  			                  			if(mObserver!=null)mObserver.setObserverComentariosEmision(comentarios, mTipo);
	  			                  		}else if(mTipo==1){
	  			                  			// Unlike tipo 0, an older page here is appended only
	  			                  			// when isAfter is true. If a date fails to parse, the
	  			                  			// page is dropped.
	  			                  			if(!bUpdate && comentariosPopular != null){
	  			                  				int mIndex=comentariosPopular.size();
	  			                  				if(arrayAux.size() > 0 && isAfter(arrayAux.get(0),comentariosPopular.get(comentariosPopular.size()-1))){
	  			                  					comentariosPopular = insertar(comentariosPopular, mIndex, arrayAux);
	  			                  				}
	  			                  			}else if(comentariosPopular != null && bUpdate){
	  			                  				comentariosPopular = insertar(comentariosPopular, 0, introducirNuevos(comentariosPopular,arrayAux,mObserver,mTipo));
	  			  		                  	}else if(comentariosPopular == null || comentariosPopular.size() == 0){
	  			                  				comentariosPopular = arrayAux;            				
	  			                  			}
	  			                  			if(mObserver!=null)mObserver.setObserverComentariosEmision(comentariosPopular, mTipo);
	  			                  		}else if(mTipo==2) {
	  			                  			// As for tipo 0, an older page of one's own comments is
	  			                  			// appended when it is not later than the last stored one.
	  			                  			if(!bUpdate && misComentarios != null){
	  			                  				int mIndex=misComentarios.size();
	  			                  				if(arrayAux.size() > 0 && !isAfter(arrayAux.get(0),misComentarios.get(misComentarios.size()-1))){
	  			                  					misComentarios = insertar(misComentarios, mIndex, arrayAux);
	  			                  				}
	  			                  			}else if(misComentarios != null && bUpdate){
	  			                  				misComentarios = insertar(misComentarios, 0, introducirNuevos(misComentarios,arrayAux,mObserver,mTipo));
	  			                  			}else if(misComentarios == null || misComentarios.size() == 0){
	  			                  				misComentarios = arrayAux;			                  			
	  			                  			}
	  			                  			if(mObserver!=null)mObserver.setObserverComentariosEmision(misComentarios, mTipo);
	  			                  		}else if(mTipo==4 && mObserver!=null){
	  			                  				mObserver.setObserverComentariosEmision(arrayAux, mTipo);
	  			                  		}
		  	                  		}else{
		  	                  			if(mObserver!=null)mObserver.setObserverComentariosEmision(null,mTipo);
		  	                  		}
  		                        }else{
 				                	// An empty response gives the observer null. For tipo 0 it
 				                	// also sets bTotalPopular, which a later successful tipo 0
 				                	// parse clears.
 				                	if(mObserver!=null){
	 	 								mObserver.setObserverComentariosEmision(null,mTipo);
	 	 								if(mTipo==0){
	 	 									bTotalPopular=true;
	 	 								}
	 				                }
  		                        }

                    	  }catch(IOException e){
                              // Network failures, timeouts included, are logged, and the observer
                              // gets null as for an empty response.
                              Log.e(TAG, e.toString());
                              if(mObserver!=null)mObserver.setObserverComentariosEmision(null,mTipo);
                          }catch(Exception e){
                              Log.e(TAG, e.toString());
                          }
                    	  return;
                                
                      }      
                  });
    			  hilo.start();    	
    	
    };
    
    /**
     * Returns the comments in nuevos that come before the current head of antiguos, for insertion
     * at the front. Example: head id "c" and new ids [a, b, c, d] give igual=2, so [a, b] is
     * returned and the observer is told 2. If the head id is not in nuevos, igual stays 0 and
     * nothing is added. If antiguos is empty, all of nuevos is returned.
     */
    public static ArrayList<Struct_Comentario> introducirNuevos(ArrayList<Struct_Comentario> antiguos, ArrayList<Struct_Comentario> nuevos, Observer_Comentarios mObserver, int tipo){
    	
    	ArrayList<Struct_Comentario> introducir = new ArrayList<Struct_Comentario>();
    	int igual=0;

    	if(antiguos.size()!=0){
        	
    		for(int i=0;i<nuevos.size();i++){
        		
    			// There is no break, so a repeated id leaves igual at its last match.
    			if(antiguos.get(0).getId().equals(nuevos.get(i).getId()))igual=i;
        		
        	}
        	
        }else{
        	
        	igual=nuevos.size();
        	        	
        }
        if(igual>0)mObserver.setObserverComentariosNuevosEmision(igual,tipo);
        for(int j=0;j<igual;j++){
        	
        	introducir.add(nuevos.get(j));
        	        	
        }
        
		return introducir;
    	
    }
    
    private static void getComentario(final Observer_Comentarios mObserver, final String direccion){

		  Thread hilo = new Thread(new Runnable(){
              public void run(){
            	  
            	  try{
            		  							
                	  String result = ConnectionManager.getExecuteHttp(direccion);

                      if(result!=null && !TextUtils.isEmpty(result)){
                    	  	
	                  		mObserver.setObserverComentario(obtenerComentarioJSON(result));	                  		                  		   	                  			                    	  
  		                        
          	  	}
                      
           	  }catch(ClientProtocolException e){
                      Log.e(TAG, e.toString());
                  }catch(SocketTimeoutException e){
                      Log.e(TAG, e.toString());
                  }catch(IOException e){
                      Log.e(TAG, e.toString());
                  }catch(Exception e){
                      Log.e(TAG, e.toString());
                  }
            	  return;
                        
              }      
          });
		  hilo.start();    	

	};
    
    private static void getArrayRespuestas(final Observer_Detalle mObserver, final String direccion, final int mIndex ){
    		
    	  Thread resp = new Thread(new Runnable(){
              public void run(){
            	             	  
            	  ArrayList<Struct_Comentario> comentariosAux=null;
            	  
            	  try{
            		  
            		  String result = ConnectionManager.getExecuteHttp(direccion);

            		  if(result!=null && !TextUtils.isEmpty(result)){

            			  // Tipo 4 makes the parser update totalOtros and no stored list.
            			  comentariosAux = obtenerArrayComentariosJSON(result, direccion, 4);
			                  		
            		  }
            		  // mIndex is this call's own index and identifies the comment these replies
            		  // belong to.
            		  if(mObserver!=null)mObserver.setObserverComentariosRespuestas(comentariosAux, mIndex);
            		  	          		  	     	  
            	  }catch(ClientProtocolException e){
            		  Log.e(TAG, e.toString());
	                  // Unlike the other loaders, every failure still calls the observer, with
	                  // null.
	                  if(mObserver!=null)mObserver.setObserverComentariosRespuestas(null, mIndex);
	              }catch(IOException e){
	            	  Log.e(TAG, e.toString());
	            	  if(mObserver!=null)mObserver.setObserverComentariosRespuestas(null, mIndex);
	              }catch( Exception e){
	            	  Log.e(TAG, e.toString());
	            	  if(mObserver!=null)mObserver.setObserverComentariosRespuestas(null, mIndex);
	              }
            	  
            	  return;
                        
              }      
          });
		  resp.start();    	

    };    
    
	/**
	 * Decodifica un Objeto JSON que contiene un array de comentarios y obtiene el primero.
	 * @param json Objeto JSON que contiene un array de comentarios en formato String
	 * @return	Devuelve el primer comentario del Objeto JSON, o null si no se pudo obtener
	 */
    public static Struct_Comentario obtenerComentarioJSON(String json) {
  
  	  Struct_Comentario comentario=null;
  	  try {
  		  //Get Main Object
  		JSONObject jsonAr=new JSONObject(json);
  		JSONObject jsonObject = jsonAr.getJSONObject("page");
  		JSONArray itemsJSON = jsonObject.getJSONArray("items");
  			  		  
  				  // The loop runs once and returns the first item. An empty items array throws
  				  // JSONException, so the method returns null.
  				  for (int i = 0; i < 1; i++) {
  					  
		  				  JSONObject jsonComentario=itemsJSON.getJSONObject(i);
		  					  
		  					  if(jsonComentario != null){
		  						  
				  				  return parseComentario(jsonComentario);
		  						  
		  					  
		  					  }
  		          }
		} catch (JSONException e) {
          Log.e(TAG, e.toString());
		}
  	  return comentario;

    }
  
    /**
  	 * Decodifica un Objeto JSON que recoge con valores un array de comentarios, y separa cada parametro en Structs.
  	 * @param json Objeto JSON que contiene un array de comentarios en formato String
  	 * @return	Devuelve un ArrayList con los datos recogidos del Objeto JSON
  	 */
      public static ArrayList<Struct_Comentario> obtenerArrayComentariosJSON(String json, String url, int mTipo) {
    	
    	ArrayList<Struct_Comentario> arrayComentarios=new ArrayList<Struct_Comentario>();
    	
		try {
			JSONObject jsonAr=new JSONObject(json);
  		  	// The expected shape is {"page": {"items": [...], ...}}. A JSONException anywhere
  		  	// returns null, never a partial list.
  		  	JSONObject pageJSON=jsonAr.getJSONObject("page");
  		  	JSONArray itemsJSON = pageJSON.getJSONArray("items");

			for (int i = 0; i < itemsJSON.length(); i++) {
					
						  Struct_Comentario objItems=new Struct_Comentario();
						  JSONObject jsonComentario=itemsJSON.getJSONObject(i);
						  
						  if(jsonComentario != null){
								  
							  objItems=parseComentario(jsonComentario);
							  // Items that parseComentario rejects are skipped, so the list can be
							  // shorter than items.
							  if(objItems!=null)arrayComentarios.add(objItems);
							  
						  }
				}
			if(mTipo==0){
				
				bTotalPopular=false;
				
			}else if(mTipo==1){
			
				// The popular total is a fixed 60, not read from the response.
				totalPopular=60;
				
			}else if(mTipo==2){
				
				// numElements is taken only when url is null.
				if(pageJSON!=null && pageJSON.has("numElements") && url==null)totalMismomentos=pageJSON.getInt("numElements");
				
			}else{
								
				// total is read only while totalOtros is 0, so the first value read is kept. If
				// "total" is missing, getInt throws and the whole result becomes null.
				if(pageJSON!=null && totalOtros==0)totalOtros=pageJSON.getInt("total");
				
			}
			
		} catch (JSONException e) {
            Log.e(TAG, e.toString());
			arrayComentarios = null;
		}
		return arrayComentarios;
    }

	public static Struct_Comentario parseComentario(JSONObject jsonComentario) {
		Struct_Comentario objItems=new Struct_Comentario();

		  try {
			  
				  // Each field is set only when present, non-empty and not the text "null", which
				  // org.json's getString returns for a JSON null.
				  if(jsonComentario.has("id") && !jsonComentario.getString("id").contentEquals("") && !jsonComentario.getString("id").contentEquals("null") && jsonComentario.getString("id")!=null)objItems.setId(jsonComentario.getString("id"));
				  if(jsonComentario.has("comment") && !jsonComentario.getString("comment").contentEquals("") && !jsonComentario.getString("comment").contentEquals("null") && jsonComentario.getString("comment")!=null)objItems.setComentario(jsonComentario.getString("comment"));
				  if(jsonComentario.has("creationDate") && !jsonComentario.getString("creationDate").contentEquals("") && !jsonComentario.getString("creationDate").contentEquals("null") && jsonComentario.getString("creationDate")!=null)objItems.setDate(jsonComentario.getString("creationDate"));
				  if(jsonComentario.has("nick") && !jsonComentario.getString("nick").contentEquals("") && !jsonComentario.getString("nick").contentEquals("null") && jsonComentario.getString("nick")!=null)objItems.setNick(jsonComentario.getString("nick"));
				  if(jsonComentario.has("avatarUrl") && !jsonComentario.getString("avatarUrl").contentEquals("") && !jsonComentario.getString("avatarUrl").contentEquals("null") && jsonComentario.getString("avatarUrl")!=null)objItems.setAvatar(jsonComentario.getString("avatarUrl"));
				  if(jsonComentario.has("relatedComment") && !jsonComentario.getString("relatedComment").contentEquals("") && !jsonComentario.getString("relatedComment").contentEquals("null") && jsonComentario.getString("relatedComment")!=null)objItems.setIdRespuesta(jsonComentario.getString("relatedComment"));
				  if(jsonComentario.has("tipology") && !jsonComentario.getString("tipology").contentEquals("") && !jsonComentario.getString("tipology").contentEquals("null") && jsonComentario.getString("tipology")!=null)objItems.setTipology(jsonComentario.getString("tipology"));
				  if(jsonComentario.has("contentRef") && !jsonComentario.getString("contentRef").contentEquals("") && !jsonComentario.getString("contentRef").contentEquals("null") && jsonComentario.getString("contentRef")!=null)objItems.setContentRef(jsonComentario.getString("contentRef"));
				  else objItems.setContentRef(null);

		  } catch (Exception e) {
            Log.e(TAG, e.toString());
			// Callers treat null as a comment to skip.
			objItems = null;
			
		}
		  
		  return objItems;
	}
	    
    public static void clearMyComments(){
    	
    	// After this, the next tipo 2 fetch replaces the list instead of merging.
    	misComentarios=null;
    	
    }
    
    public static void clearData(){
    	
    	misComentarios=null;
    	comentarios=null;
    	respuestas=null;
    	comentariosPopular=null;
    	
    }
    
	/**
	 * A copy of lista with page inserted at index.
	 */
	private static ArrayList<Struct_Comentario> insertar(ArrayList<Struct_Comentario> lista, int index, ArrayList<Struct_Comentario> page){
		ArrayList<Struct_Comentario> nueva = new ArrayList<Struct_Comentario>(lista);
		nueva.addAll(index, page);
		return nueva;
	}

	private static boolean isAfter(Struct_Comentario nuevo, Struct_Comentario antiguo){
		
		boolean adelantado=false;
		
		try {
			// The FULL_GUION format of Dates.StringToDate must match the creationDate strings
			// stored by parseComentario.
			Date fechaNueva = Dates.StringToDate(nuevo.getDate(), common.Common.FULL_GUION);
			Date fechaAntigua = Dates.StringToDate(antiguo.getDate(), common.Common.FULL_GUION);

			if(fechaNueva.after(fechaAntigua)){
				adelantado=true;
			}
			
		} catch (ParseException e) {
		}
		
		return adelantado;
		
	}
    
}
