/*
 * JsonEmisionData calls this with a built title, the caller's own origen, position and tipo, and
 * the emission's hashtag.
 */
package com.sytenex.mastve.observer;

public interface Observer_Titulo {
public void setTitulo(String result, int origen, int position, int tipo, String hashtag);
}
