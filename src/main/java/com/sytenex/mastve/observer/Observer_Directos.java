/*
 * Callback interface that receives a list of Struct_Directo objects through setDirectos.
 */
package com.sytenex.mastve.observer;

import com.sytenex.mastve.structs.Struct_Directo;

import java.util.ArrayList;

public interface Observer_Directos {
public void setDirectos(ArrayList<Struct_Directo> listDirectos);
}
