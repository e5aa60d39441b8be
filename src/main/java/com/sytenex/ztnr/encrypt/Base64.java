/*
 * Wraps android.util.Base64: encoding emits one line with no breaks, while decoding in DEFAULT
 * mode also accepts input that contains line breaks.
 */
package com.sytenex.ztnr.encrypt;

/**
 * Codificacion Base64 (sin saltos de linea) de los tokens.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
