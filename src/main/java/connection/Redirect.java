/*
 * Resolves an address by requesting it with automatic redirects turned off and following Location
 * headers by hand, up to MAX_REDIRECTS hops.
 */
package connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sigue las redirecciones de una direccion hasta la final.
 */
public class Redirect {

	private static final int MAX_REDIRECTS = 5;

	public static String getData(String url) throws IOException {
		String current = url;
		for (int i = 0; i < MAX_REDIRECTS; i++) {
			HttpURLConnection con = (HttpURLConnection) new URL(current).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			int status = con.getResponseCode();
			String location = con.getHeaderField("Location");
			con.disconnect();
			// A non-3xx status, or a 3xx without Location, ends the walk; after five hops the last
			// target is returned without being requested.
			if (status < 300 || status >= 400 || location == null)
				return current;
			// Relative Location values are resolved against the current address.
			current = new URL(new URL(current), location).toString();
		}
		return current;
	}
}
