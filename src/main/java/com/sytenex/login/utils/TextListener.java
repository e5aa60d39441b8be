/*
 * One callback per social-network session change, with success telling whether the change worked.
 */
package com.sytenex.login.utils;

/** Aviso de un cambio de sesion en una red social: source 1 Facebook, 2 Twitter, 3 Google+. */
public interface TextListener {
	void updateText(boolean success, int source);
}
