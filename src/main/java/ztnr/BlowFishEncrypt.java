/*
 * Encrypts and decrypts strings with AES in CBC mode, PKCS7 padding and a fixed 16-byte IV, using
 * the ASCII bytes of the given key as the raw key. encrypt streams the text through a
 * CipherOutputStream, Base64-encodes the bytes and strips line breaks, and decrypt reverses those
 * steps. Both methods report any failure only by returning "".
 */
package ztnr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase para realizar las encriptaciones de cadenas
 *
 */
public class BlowFishEncrypt {

	/**
	 * Metodo de encriptacion que devuelve una cedena encriptada
	 * 
	 * @param cadena Cadena a encriptar
	 * @param strkey Clave de encriptacion
	 * @return String
	 */
	public String encrypt(String cadena, String strkey) {
		try {
		   // The ASCII bytes are the AES key as is, so the key must be 16, 24 or 32 characters;
		   // any other length makes init throw and the method return "".
		   final byte[] keyBytes = strkey.getBytes("ASCII");

		   // decrypt builds the same IV, so the two methods stay compatible only if they are
		   // changed together.
		   final IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
		   final Key key = new SecretKeySpec(keyBytes, "AES"); 
		   final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		   cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec); 

		   final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   final ByteArrayInputStream bis = new ByteArrayInputStream(cadena.getBytes());
		   final CipherOutputStream cos = new CipherOutputStream(bos, cipher);
		   final byte[] buffer = new byte[8192];
		   int bytesRead;
		   while((bytesRead = bis.read(buffer)) != -1) 
		   {
		      cos.write(buffer, 0, bytesRead);    
		   }
		   bis.close();
		   // Closing the cipher stream runs the final step that writes the last padded block, so
		   // bos must be read only after this.
		   cos.close();
		   String dev = Base64.encodeBytes(bos.toByteArray());
		   // Se eliminan los saltos de linea del Base64
		   StringBuffer sb = new StringBuffer("");
		   byte[] devo = dev.getBytes();
		   for (byte b : devo) {
			   // Drops LF and CR bytes so the Base64 text comes out as a single line.
			   if((b != 0x0A) && (b != 0x0D)) {
				   sb.append((char)b);
			   }
		   }
		   return sb.toString();
		} catch(Exception e) {		
		   e.printStackTrace();
		   return "";
		}
	}

	/**
	 * Metodo de desencriptacion que devuelve una cedena desencriptada
	 * 
	 * @param cadena Cadena a desencriptar
	 * @param strkey Clave de desencriptado
	 * @return String
	 */
	public String decrypt(String cadena, String strkey) {
		try {
			final byte[] keyBytes = strkey.getBytes("ASCII");
	
			final byte[] msg = Base64.decode(cadena);
			final Key key = new SecretKeySpec(keyBytes, "AES");
			final IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec); 
		
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final ByteArrayInputStream bis = new ByteArrayInputStream(msg);
			final CipherOutputStream cos = new CipherOutputStream(bos, cipher);
			final byte[] buffer = new byte[8192];
			int bytesRead;
			while((bytesRead = bis.read(buffer)) != -1) 
			{
			    cos.write(buffer, 0, bytesRead);    
			}
			bis.close();
			cos.close();
	 
			// Turns the plaintext into text with the platform default charset, the same one
			// encrypt used in getBytes.
			return bos.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
