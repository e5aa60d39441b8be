/*
 * Builds a DefaultHttpClient whose connect timeout and read timeout are both TIMEOUT.
 */
package connection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Cliente HTTP con tiempos de espera. Cada llamada da un cliente nuevo, de modo que quien cambie
 * sus parametros no afecta a los demas.
 */
public class CustomHttpClient {

	/**
	 * In milliseconds, so connecting or a stalled read gives up after 20 seconds with an
	 * IOException.
	 */
	private static final int TIMEOUT = 20000;

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
