/*
 * Runs HTTP GETs through a fresh CustomHttpClient and returns the body as UTF-8 text, with a
 * variant that retries on connection failures.
 */
package connection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Peticiones GET que devuelven el cuerpo de la respuesta.
 */
public class ConnectionManager {

	private static final int RETRIES = 3;

	/** El cuerpo de la respuesta, o null si el servidor no responde con exito. */
	public static String getExecuteHttp(String url) throws IOException {
		HttpResponse response = CustomHttpClient.getHttpClient().execute(new HttpGet(url));
		int status = response.getStatusLine().getStatusCode();
		// The body is read for every reply, but it is returned only for statuses 200 to 299.
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		return status >= 200 && status < 300 ? body : null;
	}

	/** Como getExecuteHttp, reintentando cuando falla la conexion. */
	public static String executeHttpGetWithRetry(String url) throws IOException {
		IOException last = null;
		// Only IOException is retried, up to RETRIES attempts; a null from a non-2xx reply returns
		// at once, and after three failures the last exception is thrown.
		for (int i = 0; i < RETRIES; i++) {
			try {
				return getExecuteHttp(url);
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}
}
