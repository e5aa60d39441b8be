/*
 * Keeps text per address as UTF-8 files in a json folder under the app's cache directory;
 * setStringToFile overwrites, and getStringFromFile reads back, returning null on a miss or a read
 * error.
 */
package imageloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

import android.content.Context;

/**
 * Cache en disco de textos (respuestas JSON), un fichero por direccion.
 */
public class FileCacheJson {

	private final File cacheDir;

	public FileCacheJson(Context context) {
		cacheDir = new File(context.getCacheDir(), "json");
		cacheDir.mkdirs();
	}

	private File getFile(String url) {
		// The name joins the hex hash and the length: a hash of 255 and 20 characters gives ff_20.
		// Two addresses share a file only if both parts match.
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/** El texto guardado para la direccion, o null si no hay ninguno. */
	public String getStringFromFile(String url) {
		File f = getFile(url);
		if (!f.exists())
			return null;
		try {
			InputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// Reads in 8 KB chunks until read returns -1 at the end of the file.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setStringToFile(String content, String url) {
		try {
			OutputStream out = new FileOutputStream(getFile(url));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
