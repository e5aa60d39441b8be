/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.sytenex.ztnr.utils;

/** Fallo al generar el token de una direccion firmada. */
public class TokenException extends Exception {
	public TokenException(String message) {
		super(message);
	}
}
