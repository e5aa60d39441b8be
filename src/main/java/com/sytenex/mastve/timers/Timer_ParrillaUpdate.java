/*
 * Repeating timer that asks an observer to refresh its schedule grid. inicioTimer fires at once
 * and then every Common.parrilla_Update milliseconds. Each tick posts to mainThreadHandler, and
 * the handler calls setTimerParrillaUpdate on whichever observer setObserver last stored.
 */
package com.sytenex.mastve.timers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sytenex.mastve.observer.Observer_Parrilla;
import com.sytenex.mastve.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

public class Timer_ParrillaUpdate {

	private static Timer					parrillaUpdate;
	private static int						frecuenciaTimer;
	private static Context 					contextoApp = null;
	private static Observer_Parrilla		mObserver = null;
	
	public static void setObserver(Observer_Parrilla observer){
		mObserver = observer;
	}
	
	static Handler mainThreadHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) { 
        		// Ticks that arrive while no observer is set are dropped, not queued.
        		if(mObserver != null){
        			mObserver.setTimerParrillaUpdate();
        		}
        } 
    }; 

	public static void inicioTimer(Context contexto){
		contextoApp = contexto;
		frecuenciaTimer = Common.parrilla_Update;
		parrillaUpdate = new Timer();
		// Delay 0 makes the first refresh request come right away; with the default period, later
		// ones follow every 30 seconds.
		parrillaUpdate.scheduleAtFixedRate(new TimerTask() {  
			@Override
			public void run() {
				mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, 0)); 
			}
		}, 0, frecuenciaTimer);
	}
	
	public static void finTimer(Context c){
		if(parrillaUpdate != null){
			parrillaUpdate.cancel();
			parrillaUpdate = null;
		}
	}
}
