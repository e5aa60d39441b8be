/*
 * Callback interface that receives a Struct_Evento list, plus a boolean flag through
 * setTimerEventoUpdate.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Evento;

import java.util.ArrayList;

public interface Observer_Eventos {
	public void setResultEventos(ArrayList<Struct_Evento> listEventos);
	
	public void setTimerEventoUpdate(boolean enabled);

}
