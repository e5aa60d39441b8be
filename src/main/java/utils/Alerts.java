package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Dialogos de aviso. Se muestran en el hilo principal, aunque se pidan desde otro hilo.
 */
public class Alerts {

	/**
	 * Posting to a Handler on the main looper lets any thread call this; the dialog shows later,
	 * and since no listener is set, its button only dismisses it.
	 */
	public static void showAlertDialog(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(com.sytenex.utils.R.string.app_name)
						.setMessage(message)
						.setPositiveButton(com.sytenex.utils.R.string.aceptar, null)
						.show();
			}
		});
	}
}
