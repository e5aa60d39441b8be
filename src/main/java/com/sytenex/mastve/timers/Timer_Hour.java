/*
 * Keeps a shared clock in step with a server. A java.util.Timer fires every Common.time_Update
 * milliseconds, and its task posts a message to mainThreadHandler, which calls getDate with a URL
 * from the string resources if a context is set and the device is online. getDate runs the HTTP
 * request on a fresh thread. It reads the server's Date header and a body holding an hour offset,
 * converts the time through parseRTVEDatePrueba, and writes Common.time_CurrentString and
 * Common.currentHour. The observer passed to inicioTimer is told after each request whether
 * currentHour is set. inicioTimer must run before any tick does work, and finTimer stops the ticks
 * and allows a later restart.
 */
package com.sytenex.mastve.timers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sytenex.mastve.R;
import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.utils.Common;

import connection.CustomHttpClient;
import connection.Networks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

import utils.Dates;

public class Timer_Hour {

	private static Timer					hourUpdate;
	private static int						frecuenciaTimer;
	/**
	 * Guards against creating a second Timer; inicioTimer sets it and finTimer clears it.
	 */
	private static boolean					iniciado = false;
	private static Context 					contextoApp;
	private static Observer_Home			mObserver;

	/**
	 * Created when the class loads, so it posts to the looper of the thread that loaded it. The
	 * timer thread only sends messages here, and the context and network checks run on that
	 * looper's thread.
	 */
	static Handler mainThreadHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) { 
        	if (contextoApp != null){
	        	if(Networks.isOnline(contextoApp)){
	            	getDate(contextoApp.getString(R.string.dateConsumer));
	        	}
        	}

        } 
    }; 

	/**
	 * Each call replaces the context, period and observer, but only the first call after a stop
	 * creates the Timer. A running Timer keeps the period it was scheduled with. Delay 0 makes the
	 * first check run at once, then every 30 000 ms with the default Common.time_Update. A null
	 * context leaves everything untouched.
	 */
	public static synchronized void inicioTimer(Context contexto, Observer_Home observer){
		if (contexto != null){
			contextoApp = contexto;
			frecuenciaTimer = Common.time_Update;
			mObserver = observer;
			if(!iniciado){
				iniciado = true;	
				hourUpdate = new Timer();
				hourUpdate.scheduleAtFixedRate(new TimerTask() {  
	                  @Override
	                  public void run() {
	                	  mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, 0)); 
	                  }  
					}, 0, frecuenciaTimer);
			}
		}
	}
	
	public static void finTimer(){
		if(hourUpdate != null){
			// The observer is cleared first so that a request still in flight finishes without
			// notifying anyone, because the request thread reads mObserver only at its end.
			mObserver = null;
			// Reset so the next inicioTimer builds a new Timer, since a cancelled Timer cannot be
			// scheduled again.
			iniciado = false;
			try{
				hourUpdate.cancel();
			}catch (Exception e) {
				Log.e("TIMER_HOUR", e.toString());
			}
			hourUpdate = null;
		}
	}
	
	/**************************************************************************************************************************************
	 * CONEXION CON EL SERVIDOR PARA CONSUMIR LA HORA CENTRALIZADA
	 *************************************************************************************************************************************/
	/**
	 * ACCESO A LA URL CON LA HORA ACTUAL, HACE EL PARSEO Y LA GUARDA
	 * EN Common.currentHour
	 * @param direccion URL A CONSULTAR
	 */
	private static void getDate(final String direccion) {
		// Each tick starts its own thread, which keeps the network call off the handler's thread.
		// Ticks that overlap a slow request run in parallel.
		Thread hilo=new Thread(new Runnable(){
		    public void run(){
				String[] strings = null;
				HttpClient httpclient = CustomHttpClient.getHttpClient();
				// With redirects off, a 3xx answer comes back as is and falls outside the switch,
				// so only status 200 changes the stored time.
				HttpClientParams.setRedirecting(httpclient.getParams(), false);
				HttpGet httpget = new HttpGet(direccion);
				try {
		 
					HttpResponse response;
					String gmt_string = null;
		 
					response = httpclient.execute(httpget);
					int responseStatus = response.getStatusLine().getStatusCode();
		 
					switch (responseStatus) {
	
					case HttpStatus.SC_OK:

						String date_string = null;
						Header[] headers = null;
		 
						// Only the first Date header is used; if there is none, the device clock
						// is stored instead.
						headers = response.getHeaders("Date");
						if (headers != null && headers.length != 0) {
							date_string = headers[0].getValue();
						}
		 
						if (date_string != null) {
							StringBuffer stringbuffer = new StringBuffer();
							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent(); 
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							String result=""; 
							// Lines are joined without separators, so a body of "1" becomes the
							// target zone "GMT+1".
							while ((result=reader.readLine()) != null) {
								stringbuffer.append(result);
							}
		 
							is.close();
							gmt_string = stringbuffer.toString();
		 
							// A header shaped "Day, dd Mon yyyy hh:mm:ss GMT" splits into three
							// parts: the time text with a trailing space, the origin zone "GMT",
							// and the target zone built from the body. A header without "GMT"
							// makes indexOf return -1, substring throws, and the generic catch
							// logs it, leaving the stored time unchanged.
							strings = new String[] {
									date_string.substring(0,(date_string.indexOf("GMT"))),
									date_string.substring(date_string.indexOf("GMT"),date_string.length()),
									"GMT+"+gmt_string };
		
						    if(strings!=null && strings[0] != null){
						        // The server time is converted to text in the target zone, then
						        // parsed back into currentHour with the same FULL_GUION pattern. A
						        // failure in that parse is printed, and the new text stays in
						        // time_CurrentString.
						        Common.time_CurrentString = parseRTVEDatePrueba(strings[1], strings[2], strings[0]);
						    	try {
									Common.currentHour = Dates.StringToDate(Common.time_CurrentString, common.Common.FULL_GUION);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
						    }else{
						    	Common.currentHour = new Date();
						    	Common.time_CurrentString = Dates.dateToString(Common.currentHour, common.Common.FULL_GUION);
						    }
						} else {
						    	Common.currentHour = new Date();
						    	Common.time_CurrentString = Dates.dateToString(Common.currentHour, common.Common.FULL_GUION);
						}
					}
					
				} catch (UnknownHostException e) {
					Log.e("FECHA", e.toString());
				} catch (ClientProtocolException e) {
					Log.e("FECHA", e.toString());
				} catch (IOException e) {
					Log.e("FECHA", e.toString());
				} catch (Exception e){
					Log.e("FECHA", e.toString());
				}
				
				// Runs whether or not the request succeeded, so true can also reflect a
				// currentHour kept from an earlier tick.
				if (mObserver != null) {
					mObserver.setTimerHourUpdate((Common.currentHour != null));
				}
		    }
		});
		hilo.start();
	}
	
	/**
	 * FUNCIÓN DE PARSEO DE LA FECHA OFICIAL PARA PASARLA DE LA ZONA HORARIA
	 * DE ORIGEN A LA ZONA HORARIA DE DESTINO
	 * @return LA FECHA EN FORMATO dd-MM-yyyy HH:mm:ss, O null SI NO SE PUDO PARSEAR
	 */
	public static String parseRTVEDatePrueba(String origin_time_zone,String target_time_zone,String time){
		// Parsing uses Locale.US so that English day and month names parse on any device locale.
		// Control characters are stripped first, and parse ignores text after the seconds.
		// TimeZone.getTimeZone falls back to GMT for an ID it cannot read, so a malformed offset
		// yields GMT output. Example: 08:12:31 in "GMT" formatted for "GMT+1" gives 09:12:31. A
		// ParseException returns null.
		TimeZone tz_gmt=TimeZone.getTimeZone(origin_time_zone);
		SimpleDateFormat df=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",Locale.US);
		df.setTimeZone(tz_gmt);
		Date date=null;
		SimpleDateFormat date_format_gmt;
		String dia_gmt=null;
		try {
			date = df.parse(time.replaceAll("\\p{Cntrl}", ""));
			date_format_gmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			date_format_gmt.setTimeZone(TimeZone.getTimeZone(target_time_zone));
			dia_gmt = date_format_gmt.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dia_gmt;
	}
}
