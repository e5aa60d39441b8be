package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_MomentoGrabado;

import java.util.ArrayList;

public interface Observer_Grabando {
	/**
	 * Añadir listado de nuevos momentos
	 * @param listMomentos
	 */
	public void setObserverArrayMomentoNuevo(ArrayList<Struct_MomentoGrabado> listMomentos);

	/**
	 * Añadir nuevo Array de momentos de la emision
	 * @param listMomentos
	 */
	public void setObserverArrayMomentosGrabados(ArrayList<Struct_MomentoGrabado> listMomentos);
	
	/**
	 * Actualizar contador tiempo de captura
	 */
	public void setTimerCapturaUpdate();
	
	/**
	 * Finalización de offset de aplicación
	 */
	public void setObserverFinOffset();

	}
