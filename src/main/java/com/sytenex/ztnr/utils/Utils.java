/*
 * Thin delegates to utils.Dates and utils.Screens for the ztnr code.
 */
package com.sytenex.ztnr.utils;

import java.text.ParseException;
import java.util.Date;

import android.content.Context;

import common.Common;
import utils.Dates;
import utils.Screens;

/** Fechas y pantalla para la firma de direcciones. */
public class Utils {

	/** Una fecha "dd-MM-yyyy HH:mm:ss". */
	public static Date StringToDate(String fecha) throws ParseException {
		// Parses with the Common.FULL_GUION pattern, non-lenient, after trimming; null input
		// throws ParseException.
		return Dates.StringToDate(fecha, Common.FULL_GUION);
	}

	/**
	 * Null until Dates.getDate has stored a server time.
	 */
	public static String getPreferencesDate(Context context) {
		return Dates.getPreferencesDate(context);
	}

	public static boolean getDate(Context context) {
		return Dates.getDate(context);
	}

	public static boolean isTableta(Context context) {
		return Screens.isTableta(context);
	}
}
