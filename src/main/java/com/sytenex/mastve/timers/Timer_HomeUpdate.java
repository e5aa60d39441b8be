/*
 * Refreshes the home screen at once and then every Common.home_Update ms. On each tick,
 * mainThreadHandler starts a JsonParseEmision request to URLs.URL_EMISIONES when the device is
 * online, then calls setTimerHomeUpdate on the observer. The state is static, so there is one loop
 * per process: inicioTimer starts it once, setObserver redirects the results and finTimer stops
 * it.
 */
package com.sytenex.mastve.timers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;

import connection.Networks;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_HomeUpdate {

	private static Observer_Home mObserver = null;
	private static Context contextoApp = null;
	private static int frecuenciaTimer;
	private static Timer homeUpdate;
	private static Boolean iniciado = false;

	/**
	 * Swaps the receiver without touching the Timer. A null observer stops the callbacks, but
	 * requests still go out while a context is set.
	 */
	public static void setObserver(Observer_Home observer) {
		mObserver = observer;
	}

	public static void inicioTimer(Observer_Home observer, Context context) {
		frecuenciaTimer = Common.home_Update;
		mObserver = observer;
		contextoApp = context;
		if (!iniciado) {
			iniciado = true;

			homeUpdate = new Timer();
			homeUpdate.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mainThreadHandler.sendMessage(Message.obtain(
							mainThreadHandler, 0));
				}
			}, 0, frecuenciaTimer);
		}
	}

	static Handler mainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (contextoApp != null
					&& Networks.isOnline(contextoApp))
				JsonParseEmision.hacerPeticion(URLs.URL_EMISIONES, mObserver);
			// Called on every tick, whether or not a request was sent.
			if (mObserver != null)
				mObserver.setTimerHomeUpdate();
		}
	};

	/**
	 * Clears the observer before cancelling, so a tick already queued still sends a request (the
	 * context is kept) but skips setTimerHomeUpdate.
	 */
	public static void finTimer(Context c) {
		if (homeUpdate != null) {
			mObserver = null;
			homeUpdate.cancel();
			iniciado = false;
			homeUpdate = null;
		}
	}
}
