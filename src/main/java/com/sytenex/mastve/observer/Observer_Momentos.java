package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Momento;

import java.util.ArrayList;

public interface Observer_Momentos {


	/**
	 * Indicar que hay un nuevo momento de la emisión
	 */
	public void setObserverMomentoNuevo(int current, int tipo);
	
	/**
	 * Añadir momentos de la emisión seleccionada
	 * @param momentos
	 */
	public void setObserverArrayMomentos(ArrayList<Struct_Momento> momentos, int inicio, boolean isRewind);
	
	/**
	 * Añadir nuevo momento de la emisión seleccionada
	 * @param struct_Momento
	 */
	public void setObserverMomento(Struct_Momento struct_Momento, int tipo);
	
	}
