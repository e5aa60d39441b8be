/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.sytenex.ztnr.utils;

/** Fallo al obtener la fecha con la que se firma un token. */
public class TokenDateException extends Exception {
	public TokenDateException(String message) {
		super(message);
	}
}
