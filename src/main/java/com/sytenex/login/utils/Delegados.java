/*
 * Groups one callback, fired with no arguments when a login button starts or ends a session.
 */
package com.sytenex.login.utils;

/** Oyentes de los botones de inicio de sesion. */
public class Delegados {

	/** Aviso de que un boton ha iniciado o cerrado una sesion. */
	public interface DelegadoListener {
		void isLoginDelegado();
	}
}
