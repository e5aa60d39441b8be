/*
 * Small static helpers: a sleep that absorbs interruption, and checks for non-empty lists,
 * URL-like strings and text that parses as an int.
 */
package utils;

import android.util.Log;

import java.util.List;

/**
 * Clase de utilida con metodos basicos y comunes
 *
 */
public class Basic {
	
	/**
	 * Metodo que duerme al Thread que lo llama
	 * 
	 * @param time Tiempo a dormir
	 */
	public static void sleep(long time){
		try{
			// An interrupt is logged and printed but not rethrown, so the caller returns normally
			// after a shortened sleep.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Log.e("Sleep", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Metodo que comprueba si una lista de objetos es nula o esta vacia
	 * 
	 * @param lista Lista a comprobar
	 * @return true si esta llena/false si es nula o esta vacia
	 */
	public static boolean checkLista(List<?> lista){ return ((lista != null) && (lista.size()>0)); }
	
	/**
	 * Método que comprueba si algo es una url
	 * 
	 * @param  cadena Cadena a comprobar
	 * @return true si es una url/false si no es una url
	 */
	public static boolean isUrl(String cadena){ return cadena.contains("http://www."); }
	
	
	/**
	 * Método para saber si la entrada es un Integer
	 * 
	 * @param valor Cadena a comprobar 
	 * @return true si e integer/false si no es integer
	 */
	public static boolean isInteger( String valor ){
	      boolean esInteger=false;
	      try{
	        // Any text that parseInt rejects gives false, including null, "" and out-of-range text
	        // such as "2147483648"; "-7" gives true.
	        Integer.parseInt(valor);
	        esInteger=true;
	      } catch(NumberFormatException ex) { }
	      return esInteger;
	    }
}
