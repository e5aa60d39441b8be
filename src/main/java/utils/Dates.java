/*
 * Converts between text and Date using a table of patterns chosen by integer code, shifts dates by
 * seconds, minutes or hours, and fetches the server's time to store in SharedPreferences. getDate
 * writes the value that getPreferencesDate later reads.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import connection.CustomHttpClient;

/**
 * Conversion de fechas entre texto y Date con los codigos de formato de common.Common,
 * y la fecha del servidor guardada en preferencias.
 */
public class Dates {

	private static final String PREFS = "DATES_PREF";
	private static final String KEY_DATE = "serverDate";

	/** Patrones por codigo: API, FULL, ONLY_TIME, ONLY_DATE, FULL_GUION, ONLY_HOUR, FULL_GUION_INVERSE, FULL_NO_GUION. */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "HH:mm",
			"dd/MM/yyyy", "dd-MM-yyyy HH:mm:ss", "HH", "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss" };

	/**
	 * Creates a new formatter per call, since SimpleDateFormat is not thread-safe; a code outside
	 * 0 to 7 throws ArrayIndexOutOfBoundsException. Non-lenient parsing rejects impossible values
	 * such as day 31 of February.
	 */
	private static SimpleDateFormat format(int code) {
		SimpleDateFormat f = new SimpleDateFormat(PATTERNS[code], Locale.US);
		f.setLenient(false);
		return f;
	}

	public static Date StringToDate(String fecha, int code) throws ParseException {
		if (fecha == null)
			throw new ParseException("null date", 0);
		return format(code).parse(fecha.trim());
	}

	public static String dateToString(Date fecha, int code) {
		return format(code).format(fecha);
	}

	/**
	 * Suma cantidad unidades (common.Common SECONDS, MINUTES u HOURS) a la fecha y la devuelve con el formato API.
	 */
	public static String modify(Date fecha, int unidad, int cantidad) {
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		// Unknown unit codes fall back to seconds; Calendar carries over, so 10:59:30 plus 45
		// seconds gives 11:00:15.
		c.add(unidad == common.Common.HOURS ? Calendar.HOUR_OF_DAY
				: unidad == common.Common.MINUTES ? Calendar.MINUTE : Calendar.SECOND, cantidad);
		return dateToString(c.getTime(), common.Common.API);
	}

	/** Horas, minutos y segundos de un tiempo en milisegundos. */
	public static int[] getTimeInt(int ms) {
		// Sub-second parts are dropped and hours are not capped: 3 725 000 ms gives {1, 2, 5}.
		int s = ms / 1000;
		return new int[] { s / 3600, (s / 60) % 60, s % 60 };
	}

	/** La fecha del servidor guardada por getDate, "dd-MM-yyyy HH:mm:ss", o null. */
	public static String getPreferencesDate(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DATE, null);
	}

	/**
	 * Pide la hora al servidor (R.string.dateConsumer: cabecera Date y desfase GMT en el cuerpo)
	 * y la guarda en preferencias. Devuelve si se ha podido.
	 */
	public static boolean getDate(Context context) {
		try {
			HttpResponse response = CustomHttpClient.getHttpClient().execute(
					new HttpGet(context.getString(com.sytenex.utils.R.string.dateConsumer)));
			Header header = response.getFirstHeader("Date");
			// The body is read before the header is checked; it carries the offset from GMT that
			// is applied below.
			String body = org.apache.http.util.EntityUtils.toString(response.getEntity()).trim();
			if (header == null)
				return false;
			SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			Date date = rfc.parse(header.getValue());
			SimpleDateFormat out = format(common.Common.FULL_GUION);
			// An all-digit body such as 1 gives GMT+1, one hour ahead; an empty, negative or other
			// body falls back to GMT.
			out.setTimeZone(TimeZone.getTimeZone(body.matches("\\d+") ? "GMT+" + body : "GMT"));
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_DATE, out.format(date));
			// commit writes synchronously, so getPreferencesDate sees the value as soon as this
			// method returns true.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
