/*
 * Runs doInBackground on a new thread for each execute call, then posts the result through a
 * main-looper handler, so onPostExecute always runs on the main thread and only after the
 * background work has returned.
 */
package cache;

import android.os.Handler;
import android.os.Looper;

/**
 * Tarea en segundo plano: doInBackground corre en un hilo propio y onPostExecute en el hilo principal.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * Bound to the main looper when the task is created, so a task can be created on any thread
	 * and still deliver on the main one.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
		return this;
	}
}
