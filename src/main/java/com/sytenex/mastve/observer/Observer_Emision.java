/*
 * Receives a Struct_Emision from JsonEmisionData, either cached or freshly fetched, and possibly
 * null.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Emision;

public interface Observer_Emision {
	public void setEmision(Struct_Emision struct_Emision);
}
