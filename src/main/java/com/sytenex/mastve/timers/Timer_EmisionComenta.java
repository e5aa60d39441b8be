/*
 * Calls Observer_Detalle_Emision.setTimerComentarUpdate every Common.comenta_Update ms, starting
 * one period after inicioTimer. Ticks pass from the Timer thread through mainThreadHandler to its
 * Looper thread, and finTimer cancels the Timer it holds.
 */
package com.sytenex.mastve.timers;

import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Detalle_Emision;
import com.sytenex.mastve.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_EmisionComenta {


    private static Observer_Detalle_Emision mObserver = null;
    private static int frecuenciaTimer;
    private static Timer comentaUpdate;

    /**
     * There is no running check: each call creates another Timer and overwrites the reference, and
     * finTimer cancels only the one stored last.
     */
    public static void inicioTimer(Observer_Detalle_Emision observer) {
        frecuenciaTimer = Common.comenta_Update;
        mObserver = observer;
        comentaUpdate = new Timer();
        comentaUpdate.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, 0));
            }
        }, frecuenciaTimer, frecuenciaTimer);
    }

    static Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mObserver != null)
                mObserver.setTimerComentarUpdate();
        }
    };

    /**
     * The observer is kept, so a tick already queued still reaches it.
     */
    public static void finTimer() {
        if (comentaUpdate != null) {
            comentaUpdate.cancel();
            comentaUpdate = null;
        }
    }

}
