/*
 * Callback interface that receives a single Struct_Comentario, a Struct_Comentario list with an
 * int tipo, or an int current with a tipo.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Comentario;

import java.util.ArrayList;

public interface Observer_Comentarios {
	public void setObserverComentario(Struct_Comentario struct_Comentario);
	public void setObserverComentariosEmision(ArrayList<Struct_Comentario> listComentario, int tipo);
	public void setObserverComentariosNuevosEmision(int current, int tipo);
}
