package com.sytenex.mastve.observer;

public interface Observer_closefull {
	/**
	 * Cerrar vídeo en fullScreen
	 */
	public void cerrarVideo();
}
