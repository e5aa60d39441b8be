/*
 * One-shot timer that tells an events observer once that it is time to refresh. inicioTimer
 * schedules a task after the given delay in milliseconds, the task posts to mainThreadHandler, and
 * the handler calls setTimerEventoUpdate(true) and then finTimer to release the Timer.
 */
package com.sytenex.mastve.timers;

import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Eventos;
import com.sytenex.mastve.structs.Struct_Evento;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_NextEvento {
	
	private static Timer						nextEvento;
	private static Observer_Eventos				mObserver;
	private static Struct_Evento				mEvento;
	private static int 							frecuenciaTimer;
		
	static Handler mainThreadHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) { 
        		mObserver.setTimerEventoUpdate(true);
        		// Cancelling ends the Timer's background thread, which would otherwise stay alive
        		// after its single task has run.
        		finTimer();
        } 
    }; 
	
	public static void inicioTimer(int next, Observer_Eventos observer, Struct_Evento evento){
		frecuenciaTimer = next;
		nextEvento = new Timer();
		mObserver = observer;
		mEvento = evento;
		nextEvento.schedule(new TimerTask() {  
              @Override
              public void run() {
      			  mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, 0) );
              }  
			}, frecuenciaTimer);
	}
	
	public static void finTimer(){
		if(nextEvento != null){
			nextEvento.cancel();
			nextEvento = null;
		}	
	}
}
