/*
 * Callback interface that receives Struct_Hibrido lists with an int inicio; setMoreArrayHibridos
 * also takes an isRewind flag.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Hibrido;

import java.util.ArrayList;

public interface Observer_Hibridos {
	public void setMoreArrayHibridos(ArrayList<Struct_Hibrido> arrayHibridos, int inicio, boolean isRewind);
	public void setObserverArrayHibridos(ArrayList<Struct_Hibrido> arrayHibridos, int inicio);
	}
