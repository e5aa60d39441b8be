/*
 * Calls Observer_Eventos.setTimerEventoUpdate(false) at once and then every Common.evento_Update
 * ms, passing each tick from the Timer thread through mainThreadHandler to its Looper thread.
 * inicioTimer starts a Timer only when none is held; finTimer cancels it, so the next start makes
 * a new one.
 */
package com.sytenex.mastve.timers;

import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Eventos;
import com.sytenex.mastve.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_EmisionEvento {

    private static Observer_Eventos mObserver = null;
    private static int frecuenciaTimer;
    private static Timer eventoUpdate;

    /**
     * While the timer is running, a second call only swaps the observer. The first tick comes with
     * no delay.
     */
    public static void inicioTimer(Observer_Eventos observer) {
        mObserver = observer;
        frecuenciaTimer = Common.evento_Update;
        if (eventoUpdate == null) {
            eventoUpdate = new Timer();
            eventoUpdate.scheduleAtFixedRate(new TimerTask() {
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
            if (mObserver != null)
                mObserver.setTimerEventoUpdate(false);
        }
    };

    /**
     * The observer is kept, so a message already posted still calls it.
     */
    public static void finTimer() {
        if (eventoUpdate != null) {
            eventoUpdate.cancel();
            eventoUpdate = null;
        }
    }
}
