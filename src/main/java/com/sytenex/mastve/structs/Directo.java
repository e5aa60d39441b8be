/*
 * Holds the data of one live item: a stream URL and active flag, two statistics strings, banner
 * and highlight flags, a news title, hour and image URL, an alert moment and an int idRes. Nearly
 * every method just reads or writes one field. Only the String overload of setMomentoAlerta does
 * any work, turning text into the Date that getMomentoAlerta returns.
 */
package com.sytenex.mastve.structs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Directo {

	public final static String ID_DIRECTO = "id"; 
	public final static String TITULO_DIRECTO = "titulo_directo"; 
	
	private String id;
	private String urlStream;
	private boolean activo;
	private String estadisticaRepeticion;
	private String estadisticaUrl;
	
	private boolean banner;
	
	private String tituloNoticia;
	private String horaNoticia;
	private String urlImagenNoticia;
	private boolean destacado;
	private Date momentoAlerta;
	
	public String getUrlImagenNoticia() {
		return urlImagenNoticia;
	}
	public void setUrlImagenNoticia(String imagenNoticia) {
		this.urlImagenNoticia = imagenNoticia;
	}
	public boolean isActivo() {
		return activo;
	}
	public void setActivo(boolean activo) {
		this.activo = activo;
	}	
	public Date getMomentoAlerta() {
		return momentoAlerta;
	}
	public void setMomentoAlerta(Date momentoAlerta) {
		this.momentoAlerta = momentoAlerta;
	}
	/**
	 * Text overload of the alert setter: a fresh parser reads a two-digit day, a two-digit month
	 * and a four-digit year, then a 24-hour hour and minute.
	 */
	public void setMomentoAlerta(String momentoAlerta) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");	
		try {
			// The parser is lenient by default, so a day or month out of range rolls over into the
			// next month or year instead of failing. Text that doesn't fit the pattern raises
			// ParseException, which is caught and dropped, so momentoAlerta keeps its earlier
			// value, which is null on a new object.
			this.momentoAlerta = sdf.parse(momentoAlerta);
		} catch (ParseException e) {
		
		}
	}
	public String getUrlStream() {
		return urlStream;
	}
	public void setUrlStream(String urlStream) {
		this.urlStream = urlStream;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTituloNoticia() {
		return tituloNoticia;
	}
	public void setTituloNoticia(String tituloNoticia) {
		this.tituloNoticia = tituloNoticia;
	}
	public String getHoraNoticia() {
		return horaNoticia;
	}
	public void setHoraNoticia(String horaNoticia) {
		this.horaNoticia = horaNoticia;
	}
	public boolean isDestacado() {
		return destacado;
	}
	public void setDestacado(boolean destacado) {
		this.destacado = destacado;
	}	
	public String getEstadisticaRepeticion() {
		return estadisticaRepeticion;
	}
	public void setEstadisticaRepeticion(String estadisticaRepeticion) {
		this.estadisticaRepeticion = estadisticaRepeticion;
	}
	public String getEstadisticaUrl() {
		return estadisticaUrl;
	}
	public void setEstadisticaUrl(String estadisticaUrl) {
		this.estadisticaUrl = estadisticaUrl;
	}
	public boolean isBanner() {
		return banner;
	}
	public void setBanner(boolean banner) {
		this.banner = banner;
	}
	
	private int idRes;

	public int getIdRes() {
		return idRes;
	}
	public void setIdRes(int idRes) {
		this.idRes = idRes;
	}
	
}
