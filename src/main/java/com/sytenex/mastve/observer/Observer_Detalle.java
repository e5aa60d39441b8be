/*
 * Callback interface that takes a Struct_Comentario list with an int tipo, plus a no-argument
 * setTimerHourUpdate call.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Comentario;

import java.util.ArrayList;

public interface Observer_Detalle {
	public void setObserverComentariosRespuestas(ArrayList<Struct_Comentario> listComentario, int tipo);
	public void setTimerHourUpdate();
}
