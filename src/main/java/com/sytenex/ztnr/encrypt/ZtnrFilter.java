/*
 * Builds playback URLs by encrypting a token of the form id_es_timestamp and appending it to a
 * prefix chosen by device type, media type and connection, and decrypts such tokens for logging.
 * getZtnrClient must run first: it fills the static ZtnrHolder fields that every call shares, and
 * getURLZtnr returns null while mZtnr is still unset. The tablet or mobile key is picked on each
 * call from Utils.isTableta, so desencriptToken must get the same answer to decrypt what
 * getURLZtnr produced.
 */
package com.sytenex.ztnr.encrypt;

import android.content.Context;
import android.util.Log;

import com.sytenex.ztnr.utils.Networks;
import com.sytenex.ztnr.utils.TokenDateException;
import com.sytenex.ztnr.utils.TokenException;
import com.sytenex.ztnr.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

public class ZtnrFilter {

	private final static String TAG = "ZTNR";

	/**
	 * Set only by getZtnrClient; a non-null value means the holder fields have been loaded.
	 */
	private static ZtnrHolder mZtnr;

	private ZtnrFilter() {
	}

	/**
	 * Se cargan los prefijos de las URLs y las claves privadas.
	 * 
	 * @param urlPrefix
	 *            Array con los prefijos
	 * @param keys
	 *            Array con las claves privadas
	 */
	public synchronized static void getZtnrClient(String[] urlPrefix,
			String[] keys) {

		mZtnr = new ZtnrHolder();

		// urlPrefix needs at least four entries and keys at least two, in this order, or an
		// ArrayIndexOutOfBoundsException is thrown after mZtnr is already set.
		ZtnrHolder.urlPrefixVideoMovil = urlPrefix[0];
		ZtnrHolder.urlPrefixVideoTablet = urlPrefix[1];
		ZtnrHolder.urlPrefixAudioMovil = urlPrefix[2];
		ZtnrHolder.urlPrefixAudioTablet = urlPrefix[3];
		ZtnrHolder.CLAVE_PRIVADA_MOVIL = keys[0];
		ZtnrHolder.CLAVE_PRIVADA_TABLET = keys[1];

	}

	/**
	 * Método para evitar que la clase se clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Genera la URL para el servidor ZTNR con el token encriptado
	 * 
	 * @param context
	 * @param id
	 *            id del video a reproducir
	 * @param isVideo
	 *            indica si es audio o video
	 * @param calidad
	 *            calidad de video
	 * @param timestamp
	 *            fecha a usar en el token; si es null se usa la guardada en
	 *            preferencias
	 * @return URL del servidor ZTNR
	 * @throws IOException
	 * @throws TokenDateException
	 * @throws TokenException
	 */
	public static String getURLZtnr(Context context, String id,
			Boolean isVideo, String calidad, String timestamp)
			throws IOException, TokenDateException, TokenException {

		if (mZtnr == null) {
			Log.e(TAG, "No se han inicializado las claves ni los prefijos");
			return null;

		}

		BlowFishEncrypt encr = new BlowFishEncrypt();
		Date dateCon;
		String token;
		String urlStr = null;
		URL url = null;
		String tipoInternet = null;
		String fecha = null;

		// A null connection type stops here with null, before any date or token work.
		tipoInternet = Networks.checkTypeConnectionType(context);

		if (tipoInternet == null) {
			return null;
		}
		// Generamos el token y el timestamp

		if (timestamp != null) {
			try {
				dateCon = Utils.StringToDate(timestamp);

			} catch (ParseException e) {
				throw new TokenDateException("Obtención de la fecha");

			}

		} else {

			try {
				// Fecha de preferencias; si no existe se solicita y se vuelve
				// a leer
				fecha = Utils.getPreferencesDate(context);
				// When no date is stored, Utils.getDate is asked to obtain one, and the preference
				// is read again only if it reports success.
				if (fecha == null) {
					if (Utils.getDate(context)) {
						fecha = Utils.getPreferencesDate(context);

					}
				}
				dateCon = Utils.StringToDate(fecha);

			} catch (NullPointerException e) {
				// NullPointerException and ParseException from this block are both reported as
				// TokenDateException.
				throw new TokenDateException("Obtención de la fecha");

			} catch (ParseException e) {
				throw new TokenDateException("Obtención de la fecha");

			}

		}

		if (dateCon == null) {
			return null;
		}

		Long tsLong = dateCon.getTime();

		// A non-numeric id throws NumberFormatException, which is not caught here.
		Long idLong = Long.valueOf(id);

		// cadena id_es_timestamp

		String txttoken = idLong + "_" + "es" + "_" + tsLong;

		// Se genera el token encriptándolo y se le añade al prefijo de la URL

		try {

			// Example: id "42" and a date of 1000 ms give the plain text 42_es_1000, encrypted
			// with the tablet or mobile key; any encryption failure becomes TokenException.
			if (Utils.isTableta(context)) {
				token = encr.encrypt(txttoken,
						ZtnrFilter.ZtnrHolder.CLAVE_PRIVADA_TABLET);

			} else {

				token = encr.encrypt(txttoken,
						ZtnrFilter.ZtnrHolder.CLAVE_PRIVADA_MOVIL);

			}

		} catch (Exception e) {
			throw new TokenException("Generación del token");

		}

		// Creamos la URL

		try {
			// isTableta is queried again, so the prefix family matches the key chosen above only
			// if its answer does not change.
			url = createURL(isVideo, Utils.isTableta(context), tipoInternet,
					token, calidad);

		} catch (MalformedURLException e) {
			throw new TokenException("Generación del token");
		}

		urlStr = url.toString();

		return urlStr;
	}

	/**
	 * Crea la URL sustituyendo el prefijo, según sea tablet o movil y sea audio
	 * o video
	 * 
	 * @param isVideo
	 * @param esTablet
	 * @param tipoConexion
	 * @param token
	 * @param calidad
	 * @return URL generada
	 * @throws MalformedURLException
	 */
	private static URL createURL(boolean isVideo, boolean esTablet,
			String tipoConexion, String token, String calidad)
			throws MalformedURLException {

		URL url;
		String prefix;

		if (isVideo) {
			// Video
			if (esTablet) {
				// tablet
				prefix = ZtnrFilter.ZtnrHolder.urlPrefixVideoTablet;

			} else {
				// movil
				prefix = ZtnrFilter.ZtnrHolder.urlPrefixVideoMovil;
			}
			// 3G forces the media folder whatever calidad says; for example calidad "alta" on 3G
			// yields prefix + "media/" + token.
			if (tipoConexion != null
					&& ("media".equalsIgnoreCase(calidad) || (tipoConexion
							.equalsIgnoreCase("3G")))) {

				prefix = prefix + "media" + "/";

			} else if (tipoConexion != null && "alta".equalsIgnoreCase(calidad)) {

				// "alta" is added only on WIFI or ETHERNET; other values of calidad, or alta on
				// other connections, keep the bare prefix.
				if (tipoConexion.equalsIgnoreCase("WIFI")
						|| tipoConexion.equalsIgnoreCase("ETHERNET")) {
					prefix = prefix + "alta" + "/";
				}
			}

			// A prefix without a valid protocol makes new URL throw MalformedURLException, which
			// getURLZtnr turns into TokenException.
			url = new URL(prefix + token);

		} else {
			// Audio
			if (esTablet) {
				// tablet
				prefix = ZtnrFilter.ZtnrHolder.urlPrefixAudioTablet;

			} else {
				// movil
				prefix = ZtnrFilter.ZtnrHolder.urlPrefixAudioMovil;
			}
			// Audio URLs ignore calidad and the connection type.
			url = new URL(prefix + token);

		}

		return url;

	}

	/**
	 * Desencripta el token
	 * 
	 * @param context
	 * @param token
	 *            Token
	 * @param i
	 *            número que se muestra en el log
	 * @return Cadena con el token desencriptado
	 * @throws Exception
	 */
	public static String desencriptToken(Context context, String token, int i)
			throws Exception {

		BlowFishEncrypt encr = new BlowFishEncrypt();
		String textoDes;

		// Unlike getURLZtnr, mZtnr is not checked; if getZtnrClient was never called the key is
		// null and decrypt throws.
		if (Utils.isTableta(context)) {
			textoDes = encr.decrypt(token, ZtnrFilter.ZtnrHolder.CLAVE_PRIVADA_TABLET);

		} else {

			textoDes = encr.decrypt(token, ZtnrFilter.ZtnrHolder.CLAVE_PRIVADA_MOVIL);

		}

		String[] datos = textoDes.split("_");
		Log.i(TAG, "TOKEN DESENCRIPTADO " + i + " " + textoDes);
		// Only a three-part result (id, es, milliseconds) is logged field by field, and a
		// non-numeric third part throws NumberFormatException; the full decrypted text is returned
		// either way.
		if (datos.length == 3) {

			Log.i(TAG, "ID " + datos[0]);

			Date date = new Date(Long.parseLong(datos[2]));
			Log.i(TAG, "timestamp " + date.toString());
		}
		return textoDes;

	}

	/**
	 * Clase que contiene los prefijos de las url y las claves privadas
	 * 
	 */
	static class ZtnrHolder {

		/**
		 * Prefijo de la URL ZTNR para video movil
		 */
		static String urlPrefixVideoMovil;
		/**
		 * Prefijo de la URL ZTNR para video tablet
		 */
		static String urlPrefixVideoTablet;
		/**
		 * Prefijo de la URL ZTNR para audio movil
		 */
		static String urlPrefixAudioMovil;
		/**
		 * Prefijo de la URL ZTNR para audio tablet
		 */
		static String urlPrefixAudioTablet;
		/**
		 * Clave privada utilizada para encriptar el token
		 */
		static String CLAVE_PRIVADA_MOVIL;

		/**
		 * Key for tablets, used when Utils.isTableta is true in both encryption and decryption.
		 */
		static String CLAVE_PRIVADA_TABLET;

	}

}
