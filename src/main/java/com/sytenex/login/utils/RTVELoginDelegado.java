/*
 * Called by RtveManager on the main thread with the login result, and with false on logout.
 */
package com.sytenex.login.utils;

/** Aviso de un cambio en la sesion de la cuenta propia. */
public interface RTVELoginDelegado {
	void isLoginRt(boolean success);
}
