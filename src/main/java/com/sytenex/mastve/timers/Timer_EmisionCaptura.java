/*
 * Calls Observer_Grabando.setTimerCapturaUpdate on a fixed period of Common.captura_Update ms, the
 * first time after one full period. The Timer thread posts to mainThreadHandler, which calls the
 * observer on its Looper thread. The state is static, so one timer serves the process; finTimer
 * stops it, and isCancel reports whether none is running.
 */
package com.sytenex.mastve.timers;

import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Grabando;
import com.sytenex.mastve.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_EmisionCaptura {


    private static Observer_Grabando mObserver = null;
    private static int frecuenciaTimer;
    private static Timer capturaUpdate = null;

    /**
     * When the timer is already running, only the observer is replaced. A changed period takes
     * effect only after finTimer and a new start.
     */
    public static void inicioTimer(Observer_Grabando observer) {
        mObserver = observer;
        frecuenciaTimer = Common.captura_Update;
        if (capturaUpdate == null) {
            capturaUpdate = new Timer();
            capturaUpdate.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mainThreadHandler.sendMessage(Message.obtain(
                            mainThreadHandler, 0));
                }
            }, frecuenciaTimer, frecuenciaTimer);

        }
    }

    static Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mObserver != null)
                mObserver.setTimerCapturaUpdate();
        }

    };

    public static void finTimer() {
        if (capturaUpdate != null) {
            capturaUpdate.cancel();
            capturaUpdate = null;

        }
    }

    /**
     * True whenever no timer is held, including before the first start.
     */
    public static boolean isCancel() {
        boolean result = false;
        try {
            if (capturaUpdate == null)
                result = true;

        } catch (Exception e) {
        }
        return result;
    }
}
