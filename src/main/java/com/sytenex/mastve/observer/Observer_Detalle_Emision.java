package com.sytenex.mastve.observer;

public interface Observer_Detalle_Emision {

	/**
	 * Actualizar contador tiempo de comentarios
	 */
	public void setTimerComentarUpdate();
	
	/**
	 * Actualizar contador tiempo de eventos
	 */
	public void setTimerEventoUpdate();
}
