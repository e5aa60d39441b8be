/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS7 padding, keyed by the ASCII bytes
 * of a string key, and carries the ciphertext as Base64 text. encrypt and decrypt build the cipher
 * the same way, with the same key derivation and the same fixed IV, so text encrypted here
 * decrypts only through decrypt with the same key string.
 */
package com.sytenex.ztnr.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowFishEncrypt {

	public BlowFishEncrypt(){

	}

	public String encrypt(String cadena, String strkey) throws Exception {
		try {
			// The key string's ASCII byte count must be a valid AES key length (16, 24 or 32),
			// otherwise init throws.
			byte [] keyBytes = strkey.getBytes("ASCII");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			
			Key key = new SecretKeySpec(keyBytes, "AES");
			Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS7Padding");


			ecipher.init(Cipher.ENCRYPT_MODE, key,iv);

			ByteArrayOutputStream outStream= new ByteArrayOutputStream();
			ByteArrayInputStream in= new ByteArrayInputStream(cadena.getBytes());
			CipherOutputStream out = new CipherOutputStream(outStream, ecipher);
			byte[] buffer = new byte[8192];
			int length;

			while ((length = in.read(buffer)) != -1)
				out.write(buffer, 0, length);
			in.close();

			out.close() ;
			String dev= Base64.encodeBytes(outStream.toByteArray());
			// Se eliminan los saltos de línea del Base64
			StringBuffer ret = new StringBuffer();
			// Bytes 10 and 13 (LF and CR) are skipped, leaving a single-line string that callers
			// can append directly to a URL prefix.
			byte[] devo = dev.getBytes();
			
			for (byte b : devo) {
				if(b != 10 && b != 13){
					ret.append((char) b);
				}
			} 
			return ret.toString();

		} catch (Exception e) { 
			throw e;
		}

	}

	public String decrypt(String cadena, String strkey) throws Exception {
		try {
			byte [] keyBytes = strkey.getBytes("ASCII");
			byte[] msg= Base64.decode(cadena);

			Key key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			dcipher.init(Cipher.DECRYPT_MODE, key,iv);

			ByteArrayOutputStream isout = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(msg);
			CipherOutputStream out =new CipherOutputStream(isout, dcipher);
			byte[] buffer = new byte[8192];
			int length; 
			while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
			in.close();
			
			out.close() ;
			// Decoded with the platform default charset, matching the cadena.getBytes() call in
			// encrypt.
			return isout.toString();
		} catch (Exception e) { 
			throw e;
		}
	
	}

}
