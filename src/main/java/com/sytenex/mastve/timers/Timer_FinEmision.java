/*
 * Calls Observer_FinEmision.setTimerFinEmision once, timeframe milliseconds after inicioTimer, and
 * then releases the Timer. The Timer thread posts to mainThreadHandler, and the callback runs on
 * that handler's Looper thread.
 */
package com.sytenex.mastve.timers;

import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_FinEmision;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_FinEmision {

    private static int frecuenciaTimer;
    private static Timer finEmision;
    private static Observer_FinEmision mObserver;

    /**
     * timeframe is a delay in ms; for example, 5000 fires once after five seconds. Each call
     * creates a new Timer and replaces the held reference without cancelling the previous one.
     */
    public static void inicioTimer(int timeframe, Observer_FinEmision observer) {
        frecuenciaTimer = timeframe;
        finEmision = new Timer();
        mObserver = observer;
        finEmision.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            mainThreadHandler
                                                    .sendMessage(Message.obtain(mainThreadHandler, 0));
                                        }
                                    },

                frecuenciaTimer);
    }

    static Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // mObserver must be set when the message arrives. The finTimer call after it cancels
            // the finished Timer so its thread ends.
            mObserver.setTimerFinEmision();
            finTimer();
        }

    };

    public static void finTimer() {
        if (finEmision != null) {
            finEmision.cancel();
            finEmision = null;
        }
    }
}
