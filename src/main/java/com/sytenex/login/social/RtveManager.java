/*
 * Holds the account session for the whole app as a single shared instance. initInstance must
 * supply the SharedPreferences first, because login, the data requests and the posts read or write
 * the rtveToken stored there. Requests use HttpURLConnection: a form-encoded POST or a plain GET,
 * built by open and post and answered by read. Each request runs on its own thread except
 * getMyData and sendComment, which block the caller. A request succeeds only on a 2xx status;
 * otherwise read gives null, which login, the data calls and sendComment treat as failure.
 */
package com.sytenex.login.social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytenex.login.utils.RTVELoginDelegado;

/**
 * Sesion en la cuenta del usuario en el servicio de la cadena: inicio y cierre de sesion, datos
 * del usuario ("myperf", "mycomme", "mymome"), me gusta, compartidos y favoritos. La sesion se
 * guarda en las preferencias LOGIN_PREF (rtveToken, rtveName, rtveAvatar).
 */
public class RtveManager {

	public static final String URL_BASE = "http://www.broadcaster.example";
	public static final String URL_LOGIN = URL_BASE + "/api/usuarios/login";
	public static final String URL_PERFIL = URL_BASE + "/api/usuarios/perfil";
	public static final String URL_MIS_COMENTARIOS = URL_BASE + "/api-social/usuarios/comentarios";
	public static final String URL_MIS_MOMENTOS = URL_BASE + "/api/usuarios/momentos";
	public static final String URL_LIKE = URL_BASE + "/api-social/likes";
	public static final String URL_SHARE = URL_BASE + "/api-social/compartidos";
	public static final String URL_FAVORITO = URL_BASE + "/api/usuarios/favoritos";
	public static final String URL_COMENTAR = URL_BASE + "/api-social/comentarios";

	private static final String TAG = "RtveManager";
	/**
	 * Created lazily by newInstance and shared by every caller.
	 */
	private static RtveManager instance;

	/**
	 * Null until initInstance. isRTVELoggedInAlready and logout check for it, but login, urlFor,
	 * sendComment and postAsync's thread read it directly, so initInstance must come first.
	 */
	private SharedPreferences prefs;
	/**
	 * Kept when a later initInstance call passes null, so such a call does not drop the current
	 * delegate.
	 */
	private RTVELoginDelegado delegado;

	/** Aviso del resultado de un inicio de sesion; origen 0 es el formulario de la cuenta. */
	public interface RtveLoginListener {
		void isLoginRTVE(boolean success, int origen);
	}

	/** Entrega de los datos pedidos con getUserData; tipo es la clave pedida. */
	public interface RtveDataListener {
		void getDataRt(String result, String tipo);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized RtveManager newInstance() {
		if (instance == null)
			instance = new RtveManager();
		return instance;
	}

	public void initInstance(Activity activity, RTVELoginDelegado delegado, SharedPreferences prefs) {
		this.prefs = prefs;
		if (delegado != null)
			this.delegado = delegado;
	}

	public boolean isRTVELoggedInAlready() {
		// A missing or empty token, or no prefs yet, counts as logged out. Nothing here asks the
		// service whether the token is still valid.
		return prefs != null && prefs.getString("rtveToken", "").length() > 0;
	}

	/** Inicia la sesion en un hilo propio y avisa al oyente, en el hilo principal, con el resultado. */
	public void login(final String user, final String pass, final RtveLoginListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false when the answer is not 2xx (body null), when it lacks token
				// (getString throws), or on a network error.
				boolean ok = false;
				try {
					String body = post(URL_LOGIN, "user=" + enc(user) + "&password=" + enc(pass));
					if (body != null) {
						JSONObject json = new JSONObject(body);
						// The name falls back to the user as typed and the avatar to empty when
						// the answer lacks them. commit writes to storage before returning, on
						// this worker thread.
						prefs.edit().putString("rtveToken", json.getString("token"))
								.putString("rtveName", json.optString("nombre", user))
								.putString("rtveAvatar", json.optString("avatar", "")).commit();
						ok = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "login", e);
				}
				final boolean success = ok;
				// Both callbacks run on the main thread: the listener first, with origen 0, then
				// the delegate.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.isLoginRTVE(success, 0);
						if (delegado != null)
							delegado.isLoginRt(success);
					}
				});
			}
		}).start();
	}

	public void logout() {
		// Removes exactly the three keys that login stores, then tells the delegate the session
		// has ended. With no prefs, only the delegate is told.
		if (prefs != null)
			prefs.edit().remove("rtveToken").remove("rtveName").remove("rtveAvatar").commit();
		if (delegado != null)
			delegado.isLoginRt(false);
	}

	/**
	 * Chooses the endpoint for a data key: "mycomme" and "mymome" have their own, and any other
	 * key falls back to the profile. The token is joined with ? or &, depending on whether the URL
	 * already holds a ?. For example, "mymome" with query "?page=2" gives URL_MIS_MOMENTOS +
	 * "?page=2&token=", and with a null query it gives URL_MIS_MOMENTOS + "?token=".
	 */
	private String urlFor(String key, String query) {
		String base = "mycomme".equals(key) ? URL_MIS_COMENTARIOS : "mymome".equals(key) ? URL_MIS_MOMENTOS : URL_PERFIL;
		String url = base + (query == null ? "" : query);
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "token=" + enc(prefs.getString("rtveToken", ""));
	}

	/** Los datos del usuario de la clave dada, pedidos en este hilo; null si no hay sesion o falla. */
	public String getMyData(String key, boolean auth, String query) {
		// Checked first, so no request goes out without a stored token.
		if (!isRTVELoggedInAlready())
			return null;
		try {
			// Blocks the calling thread on the network, so it belongs off the main thread, as
			// getUserData runs it. A non-2xx answer also gives null.
			return get(urlFor(key, query));
		} catch (IOException e) {
			Log.e(TAG, "getMyData " + key, e);
			return null;
		}
	}

	/**
	 * Pide los datos del usuario en un hilo propio y los entrega al oyente. Los del perfil
	 * ("myperf") actualizan ademas el nombre y la imagen guardados.
	 */
	public void getUserData(final String key, final RtveDataListener listener, final boolean auth, final String query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is called on this worker thread, not on the main thread as login's
				// is.
				String result = getMyData(key, auth, query);
				// Only a profile answer refreshes the stored name and avatar, and fields missing
				// from it keep their stored values. Invalid JSON leaves both unchanged and is only
				// logged; the raw result still goes to the listener.
				if ("myperf".equals(key) && result != null) {
					try {
						JSONObject json = new JSONObject(result);
						prefs.edit().putString("rtveName", json.optString("nombre", prefs.getString("rtveName", "")))
								.putString("rtveAvatar", json.optString("avatar", prefs.getString("rtveAvatar", ""))).commit();
					} catch (Exception e) {
						Log.e(TAG, "myperf", e);
					}
				}
				// Receives null when there is no session or the request failed.
				if (listener != null)
					listener.getDataRt(result, key);
			}
		}).start();
	}

	public void sendLike(String ctvid, String tipology) {
		postAsync(URL_LIKE, "ctvid=" + enc(ctvid) + "&tipology=" + enc(tipology));
	}

	public void SendShare(String ctvid, String tipology) {
		postAsync(URL_SHARE, "ctvid=" + enc(ctvid) + "&tipology=" + enc(tipology));
	}

	public void sendFavorito(String idPrograma, RtveDataListener listener) {
		postAsync(URL_FAVORITO, "idPrograma=" + enc(idPrograma));
	}

	/** Publica un comentario de la cuenta; devuelve si el servicio lo ha aceptado. */
	public boolean sendComment(String ctvid, String tipology, String comentario, String hashtags, String url) {
		// Posts on the caller's thread and returns true only for a 2xx answer, false for any other
		// status or an IOException. It does not check the session first, so without one an empty
		// token is sent; null text fields go as empty values through enc.
		try {
			return post(URL_COMENTAR, "ctvid=" + enc(ctvid) + "&tipology=" + enc(tipology) + "&comentario="
					+ enc(comentario) + "&hashtags=" + enc(hashtags) + "&url=" + enc(url) + "&token="
					+ enc(prefs.getString("rtveToken", ""))) != null;
		} catch (IOException e) {
			Log.e(TAG, "sendComment", e);
			return false;
		}
	}

	/**
	 * Used by the like, share and favourite calls. Without a session it silently does nothing;
	 * otherwise it posts on a new thread with the token appended. The answer is discarded, and
	 * only IOExceptions are logged.
	 */
	private void postAsync(final String url, final String form) {
		if (!isRTVELoggedInAlready())
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The token is read when the thread runs, so a logout in between sends an
					// empty token.
					post(url, form + "&token=" + enc(prefs.getString("rtveToken", "")));
				} catch (IOException e) {
					Log.e(TAG, url, e);
				}
			}
		}).start();
	}

	/**
	 * Form-encodes a value as UTF-8, treating null as empty; for example, "a b&c" becomes
	 * "a+b%26c". The catch only satisfies the checked UnsupportedEncodingException, which UTF-8
	 * never raises.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String get(String url) throws IOException {
		return read(open(url));
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read both time out after 20 seconds, so a server that stops answering ends
		// in an IOException instead of blocking for good.
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		return con;
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection con = open(url);
		// Enabling output makes HttpURLConnection send a body and use POST.
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		// The form is already URL-encoded ASCII, so its UTF-8 bytes match the charset declared in
		// the header.
		out.write(form.getBytes("UTF-8"));
		out.close();
		return read(con);
	}

	/** El cuerpo de una respuesta con exito, o null. */
	private static String read(HttpURLConnection con) throws IOException {
		int status = con.getResponseCode();
		// Non-2xx answers return null without reading the body; getResponseCode itself throws
		// IOException on a network failure.
		if (status < 200 || status >= 300)
			return null;
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads 8 KiB chunks until the end of the stream, where read returns -1. The body is
		// decoded as UTF-8 only after all bytes are in, so a multi-byte character split across
		// chunks stays intact.
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
