/*
 * Polls a list of live items from a URL at a fixed period and hands the parsed list to an
 * Observer_Directos, and closes the playing item through a listener when that item drops out of
 * the list. inicioTimer stores the observer, context and URL in static fields and starts the Timer
 * only once. Each tick posts to mainThreadHandler, which starts one worker thread at a time to
 * fetch, parse with parseDirectos and run checkDelete. setCLoseListener registers the watched item
 * and its listener, and finTimer stops the ticks. All state is static, so one polling loop serves
 * the whole process.
 */
package com.sytenex.mastve.timers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sytenex.mastve.observer.Observer_Directos;
import com.sytenex.mastve.observer.Observer_closefull;
import com.sytenex.mastve.structs.Struct_Directo;
import com.sytenex.mastve.utils.Common;

import connection.ConnectionManager;
import connection.Networks;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Timer_Directos {


    /**
     * These fields are written on the caller's thread and read on the worker thread without
     * synchronization.
     */
    static Context contextoApp = null;
    static Observer_Directos mObserver = null;
    private static Boolean iniciado = false;
    private static int frecuenciaTimer;
    private static Timer directos;
    static String mUrl;

    private static Struct_Directo mCurrent;
    static Observer_closefull mListener;
    static Thread hilo;

    /**
     * While the timer is running, later calls only replace the observer, context and URL, and the
     * next tick picks them up. The period from Common.time_Update applies only when a new Timer is
     * created. The first tick fires at once (delay 0).
     */
    public static void inicioTimer(Observer_Directos observer, Context context, String url) {
        frecuenciaTimer = Common.time_Update;
        mObserver = observer;
        contextoApp = context;
        mUrl = url;

        if (!iniciado) {
            iniciado = true;

            directos = new Timer();
            directos.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mainThreadHandler.sendMessage(Message.obtain(
                            mainThreadHandler, 0));
                }
            }, 0, frecuenciaTimer);
        }
    }


    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first loads this class, and handleMessage runs there; ticks from the Timer thread are passed
     * on through it.
     */
    static Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A tick is skipped when there is no context, the device is offline or the previous
            // fetch thread is still alive, so requests never overlap.
            if (contextoApp != null && Networks.isOnline(contextoApp) && (hilo == null || !hilo.isAlive())) {


                 hilo = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ArrayList<Struct_Directo> lista = null;

                            String result = ConnectionManager.getExecuteHttp(mUrl);

                            // When the request fails, lista stays null. checkDelete then does
                            // nothing and the observer is not called.
                            if (result != null)
                                lista = parseDirectos(result);

                            if (mListener != null)
                                checkDelete(lista);

                            // Runs on the worker thread, not on the handler's thread. lista is
                            // null when the page reports zero elements.
                            if (mObserver != null && result != null)
                                mObserver.setDirectos(lista);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                hilo.start();
            }
        }
    };

    /**
     * Does nothing if the timer was never started. mListener, mCurrent and a fetch thread already
     * running are left alone; if that thread reaches the observer call after this, it finds
     * mObserver null and skips the call.
     */
    public static void finTimer() {
        if (directos != null) {
            mObserver = null;
            directos.cancel();
            iniciado = false;
            directos = null;
            contextoApp = null;
        }
    }

    /**
     * Either argument may be null, which turns checkDelete off.
     */
    public static void setCLoseListener(Struct_Directo current, Observer_closefull listener) {

        mListener = listener;
        mCurrent = current;

    }

    /**
     * Calls cerrarVideo when no element has mCurrent's id. For example, current id "7" against ids
     * ["3","9"] closes the video, and against ["3","7"] it does not. A null list does nothing, but
     * an empty list closes the video.
     */
    static void checkDelete(ArrayList<Struct_Directo> lista) {

        if (mListener != null && lista != null && mCurrent != null) {
            boolean encontrado = false;
            for (int i = 0; i < lista.size(); ) {
                if (lista.get(i).getId().equals(mCurrent.getId()))
                    encontrado = true;
                i++;
            }
            if (!encontrado)
                mListener.cerrarVideo();

        }
    }

    /**
     * Reads {"page":{"numElements":n,"items":[...]}}. Each item's optional id, longTitle,
     * shortTitle and image go to id, desc, title and image. Returns null when numElements is 0. On
     * any JSON error it logs a warning and returns the list built so far, so malformed text gives
     * an empty, non-null list, and an error at item 3 keeps items 1 and 2.
     */
    static ArrayList<Struct_Directo> parseDirectos(String json) {

        JSONObject video;
        ArrayList<Struct_Directo> lista = new ArrayList<Struct_Directo>();

        try {
            video = new JSONObject(json);
            JSONObject items = video.getJSONObject("page");

            if (items.getInt("numElements") == 0) {
                lista = null;
            } else {

                // Getting Array JSOn
                JSONArray array = items.getJSONArray("items");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    Struct_Directo toSearch = new Struct_Directo();
                    String temp;

                    if (item.has("id")) {
                        temp = item.getString("id");
                        toSearch.setId(temp);
                    }
                    if (item.has("longTitle")) {
                        temp = item.getString("longTitle");
                        toSearch.setDesc(temp);

                    }
                    if (item.has("shortTitle")) {
                        temp = item.getString("shortTitle");
                        toSearch.setTitle(temp);

                    }
                    if (item.has("image")) {
                        temp = item.getString("image");
                        toSearch.setImage(temp);

                    }

                    if (toSearch != null)
                        lista.add(toSearch);
                }
            }

        } catch (Exception e) {
            Log.w("DIRECTOS", e.toString());
        }
        return lista;
    }

}
