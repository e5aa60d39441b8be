/*
 * Builds an encrypted media URL for an asset and returns the result of passing it to
 * Redirect.getData. A plain string of asset id, "es" and a timestamp is encrypted with a mobile or
 * tablet key, chosen by media type, connection type, screen type and quality, and appended to the
 * matching prefix from Variables. setVariables can replace the prefixes and keys beforehand, and
 * these are static state shared by every call. isGeolocalizado separately asks a geo endpoint
 * whether access is allowed.
 */
package ztnr;

import android.content.Context;

import com.sytenex.utils.R;

import common.Variables;

import connection.Networks;
import connection.Redirect;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import utils.Dates;
import utils.Screens;

/**
 * Clase para el tratamiento de URL para el reproductor multimedia
 *
 */
public class ZtnrFilterTester {
	
	/**
	 * Hold the prefix chosen by the last getURLZtnr call; each call writes one before reading it,
	 * so no value carries over between calls.
	 */
	private static String ztnrURLVideo;
	private static String ztnrURLAudio;
	private static String CLAVE_PRIVADA_MOVIL = "MOBILE_PRIVATE_KEY_PLACEHOLDER";
	private static String CLAVE_PRIVADA_TABLET = "TABLET_PRIVATE_KEY_PLACEHOLDER";
	
	/**
	 * Metodo para modificar las claves de encryptación y los prefijos de la url.  
	 * 
	 * @param urls Prefijos de la url
	 * @param keys Claves de encryptación
	 */
	public static synchronized void setVariables(String [] urls,String[] keys){
		// urls needs at least four entries and keys at least two, in this order, or an
		// ArrayIndexOutOfBoundsException is thrown after some fields have already been set.
		Variables.urlPrefixVideoMovil=urls[0];
		Variables.urlPrefixVideoTablet=urls[1];
		Variables.urlPrefixAudioMovil=urls[2];
		Variables.urlPrefixAudioTablet=urls[3];
		CLAVE_PRIVADA_MOVIL=keys[0];
		CLAVE_PRIVADA_TABLET=keys[1];		
	}
	
	/**
	 * Metodo que crea la url encryptandola dependiend de si es un audio o un video
	 * 
	 * @param context Contexto
	 * @param idAsset Id del Activo
	 * @param isVideo Si es video
	 * @param quality Calidad 
	 * @param fecha Fecha con formato dd-MM-yyyy HH:mm:ss
	 * @return String con la url
	 * @throws IOException
	 */
	public static String getURLZtnr(Context context,String idAsset, Boolean isVideo,String quality,String fecha) throws IOException{		
			
		// With no connection type, null is returned before any encryption is done.
		final String connectionType = Networks.checkTypeConnectionStatus(context);
		if(connectionType==null){
			return null;
		}
		
		
		BlowFishEncrypt encr = new BlowFishEncrypt();			
		URL url=null;
		long seconds = 0;
		final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		try {
			// If fecha is null or not in dd-MM-yyyy HH:mm:ss, the error is printed and seconds
			// stays 0, so the URL is still built with a zero timestamp.
			final Date cDate = formatter.parse(fecha);
			seconds = cDate.getTime();
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		// seconds holds the milliseconds from getTime; idAsset "0042" gives "42_es_" plus that
		// number, and a non-numeric idAsset throws NumberFormatException out of the method.
		String cadena =  Long.valueOf(idAsset) + "_" + "es" + "_" + seconds;
		String cadenaEncriptada=null;
		if(isVideo){		
			// Only WIFI or ETHERNET on a tablet gets the tablet prefix and key; 3G and every other
			// type fall back to the mobile ones.
			if ((connectionType != null) && (connectionType.equalsIgnoreCase("WIFI") || (connectionType.equalsIgnoreCase("ETHERNET")))){				 			
				if (Screens.isTableta(context)){
					ztnrURLVideo=Variables.urlPrefixVideoTablet;
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_TABLET);			
				}
				else{
					ztnrURLVideo=Variables.urlPrefixVideoMovil;											
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);			
				}
			}
			else{
				if ((connectionType != null) && (connectionType.equalsIgnoreCase("3G"))){
					ztnrURLVideo=Variables.urlPrefixVideoMovil;										
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);							
				}
				else{
					ztnrURLVideo=Variables.urlPrefixVideoMovil;										
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);									
				}
			}
			
			
			// Quality "MEDIA" overrides the choice above, forcing the mobile prefix and key even
			// on a tablet over WIFI.
			if(quality!=null && quality.equalsIgnoreCase("MEDIA")){
				ztnrURLVideo=Variables.urlPrefixVideoMovil;										
				cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);
			}
			 
			// If encrypt failed it returned "", so the URL is only the prefix.
			url = new URL(ztnrURLVideo+cadenaEncriptada);
		}
		else{
			// Audio ignores connection and screen type and always uses the audio tablet prefix
			// with the tablet key.
			ztnrURLAudio=Variables.urlPrefixAudioTablet;			
			cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_TABLET);							
			url = new URL(ztnrURLAudio+cadenaEncriptada);
		}

		if (url != null && !url.toString().equalsIgnoreCase("")) {
			// The caller gets Redirect.getData's result for the built URL, not the URL itself.
			final String  location = Redirect.getData(url.toString());
			return location;
		} else {
			return url.toString();
		} 					
	}
	
	
	
	/**
	 * Metodo que crea la url encryptandola dependiend de si es un audio o un video
	 * 
	 * @param context Contexto
	 * @param idAsset Id del Activo
	 * @param isVideo Si es video
	 * @param quality Calidad 
	 * @return String con la url
	 * @throws IOException
	 */
	public static String getURLZtnr(Context context,String idAsset, Boolean isVideo,String quality) throws IOException{	

		final String connectionType = Networks.checkTypeConnectionStatus(context);
		if(connectionType==null){
			return null;
		}
		
		BlowFishEncrypt encr = new BlowFishEncrypt();			
		URL url=null;
		long seconds = 0;

		String fecha=null;
		// Reads the stored date, and if there is none asks Dates.getDate to obtain one and reads
		// it again; a missing or unparsable date makes this version return null, where the
		// five-argument version uses 0.
		fecha = Dates.getPreferencesDate(context);
		if(fecha==null){
			if(Dates.getDate(context)){
				fecha = Dates.getPreferencesDate(context);
			}
		}
		Date cDate = null;
		 SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
		   try {
			   cDate = format.parse(fecha);
				System.out.println(fecha);
		   } catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		   }
		   
		   if(cDate==null){
			   return null;
		   }else{
			   seconds = cDate.getTime();
		   }
		
		String cadena =  Long.valueOf(idAsset) + "_" + "es" + "_" + seconds;
		String cadenaEncriptada=null;			
		if(isVideo){		
			if ((connectionType != null) && (connectionType.equalsIgnoreCase("WIFI") || (connectionType.equalsIgnoreCase("ETHERNET")))){				 			
				if (Screens.isTableta(context)){
					ztnrURLVideo=Variables.urlPrefixVideoTablet;
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_TABLET);			
				}
				else{
					ztnrURLVideo=Variables.urlPrefixVideoMovil;											
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);			
				}
			}
			else{
				if ((connectionType != null) && (connectionType.equalsIgnoreCase("3G"))){
					ztnrURLVideo=Variables.urlPrefixVideoMovil;										
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);							
				}
				else{
					ztnrURLVideo=Variables.urlPrefixVideoMovil;										
					cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);									
				}
			}
			
			
			if(quality!=null && quality.equalsIgnoreCase("MEDIA")){
				ztnrURLVideo=Variables.urlPrefixVideoMovil;										
				cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_MOVIL);
			}
			 
	
			url = new URL(ztnrURLVideo+cadenaEncriptada);
		}
		
		else{
			ztnrURLAudio=Variables.urlPrefixAudioTablet;			
			cadenaEncriptada=encr.encrypt(cadena, CLAVE_PRIVADA_TABLET);							
			url = new URL(ztnrURLAudio+cadenaEncriptada);
		}
		
		if (url != null && !url.toString().equalsIgnoreCase("")){
			final String  location = Redirect.getData(url.toString());
			return location;
		}
		else
			return url.toString();
		 					
	}

	
	/**
	 * Método para compruebas si el usuario está dentro de la geolocalización.
	 * 
	 * @param context Contexto
	 * @return string con el error o vacío si está todo correcto
	 */
	public String isGeolocalizado(Context context){
		String error="";
			 try {  
		        
		           // Sends a HEAD request, so only the status code matters: 403 gives the
		           // geolocation error and any other status gives "".
		           HttpHead httpHead = new HttpHead(context.getString(R.string.url_geo));
				   HttpClient httpClient = new DefaultHttpClient();
			      
			        HttpResponse response;
					response = httpClient.execute(httpHead);
					if(response.getStatusLine().getStatusCode() == 403){
							error=context.getString(R.string.loading_video_error_geo);
					}
					
					
			 }catch (ClientProtocolException e) {
				 // ClientProtocolException is a subclass of IOException, so it has to be caught
				 // first; both give the generic loading error.
				 error=context.getString(R.string.loading_video_error);
					e.printStackTrace();
			
				} catch (IOException e) {
					e.printStackTrace();
					error=context.getString(R.string.loading_video_error);
				}
		
		
		return error;
	}
	
}
