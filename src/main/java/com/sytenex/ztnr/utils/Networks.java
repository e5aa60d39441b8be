/*
 * Delegates to connection.Networks.checkTypeConnectionStatus, so both packages report the
 * connection type the same way.
 */
package com.sytenex.ztnr.utils;

import android.content.Context;

/** Tipo de la conexion activa ("WIFI", "3G", "ETHERNET" o null). */
public class Networks {

	public static String checkTypeConnectionType(Context context) {
		return connection.Networks.checkTypeConnectionStatus(context);
	}
}
