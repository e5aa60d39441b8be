/*
 * Time arithmetic over date text in the FULL_GUION pattern. getTime turns a date into localized
 * "ago" text measured against Common.currentHour, and getSecondsFromDate gives elapsed seconds
 * against the same clock. getTimeOffset shifts a date by an "HH:mm:ss" duration that
 * getMillisFromTime converts.
 */
package com.sytenex.mastve.utils;

import android.content.Context;

import com.sytenex.mastve.R;

import java.text.ParseException;
import java.util.Date;

import utils.Dates;

public class TimeCalculator {


	public static String getTime(String dateToConv, Context mCtx) {
		String sTiempo = "0";
		Date fecha = null, ahora = null;
		long t_ini;
		int time_result = 0, t_round = 0;
		String tipoTemp = "";
		

		try {
			if(dateToConv != null){
				fecha = Dates.StringToDate(dateToConv, common.Common.FULL_GUION);
				t_ini = fecha.getTime();
				
				ahora = Common.currentHour;
				// Before the first server time arrives, getTime uses a date saved in preferences
				// if Dates.getDate reports one. If neither is available, the result stays "0".
				if (com.sytenex.mastve.utils.Common.currentHour == null){
					if (Dates.getDate(mCtx)){
						String tiempo = Dates.getPreferencesDate(mCtx);
						ahora = new Date(tiempo);
					}
				}
				
				if (ahora != null){
					time_result = (int) ((ahora.getTime() - t_ini)/1000);
					
					if (time_result < 0){
						sTiempo = mCtx.getString(R.string.hace) + " " + "menos de un minuto";
					}else{
						if (time_result < com.sytenex.mastve.utils.Common.MINUTO) {
							tipoTemp = time_result + " " + (time_result > 1 ? mCtx.getString(R.string.segundos) : mCtx.getString(R.string.segundo));
						} else if ((com.sytenex.mastve.utils.Common.HORA > time_result) && (time_result >= com.sytenex.mastve.utils.Common.MINUTO)) {
							// time_result / MINUTO is integer division, so Math.round receives a
							// whole number and values truncate. For example, 119 seconds gives 1
							// minute and 7200 seconds gives 2 hours.
							t_round = Math.round(time_result / com.sytenex.mastve.utils.Common.MINUTO);
							tipoTemp = (t_round > 1 ? mCtx.getString(R.string.minutos) : mCtx.getString(R.string.minuto));
						} else if ((com.sytenex.mastve.utils.Common.DIA > time_result) && (time_result >= com.sytenex.mastve.utils.Common.HORA)) {
							t_round = Math.round(time_result / com.sytenex.mastve.utils.Common.HORA);
							tipoTemp = (t_round > 1 ? mCtx.getString(R.string.horas) : mCtx.getString(R.string.hora));
						} else if ((com.sytenex.mastve.utils.Common.SEMANA > time_result) && (time_result >= com.sytenex.mastve.utils.Common.DIA)) {
							t_round = Math.round(time_result / com.sytenex.mastve.utils.Common.DIA);
							tipoTemp = (t_round > 1 ? mCtx.getString(R.string.dias) : mCtx.getString(R.string.dia));
						} else {
							tipoTemp = mCtx.getString(R.string.supera_semana);
						}
							
						// The seconds band and the over-a-week band leave t_round at 0, so no
						// separate number is added. For seconds, the count is already inside
						// tipoTemp.
						if (t_round != 0 && t_round > 0){
							sTiempo = mCtx.getString(R.string.hace) + " " + t_round + " " + tipoTemp;
						}else{
							sTiempo = mCtx.getString(R.string.hace) + " " + tipoTemp;
						}
					}
				}
			}
		} catch (ParseException e) {
			sTiempo = "0";
			e.printStackTrace();
		} catch (Exception e) {
			sTiempo = "0";
			e.printStackTrace();
		}
		
		return sTiempo;  
	}

	/**
	 * bAntes true moves the date back and false moves it forward; an offset of "01:30:00" shifts
	 * it by 5 400 000 ms.
	 */
	public static String getTimeOffset(Date fechaInicio, String offset, boolean bAntes) {

		Date d_emision = null;
		
		
		if(!bAntes){
			d_emision = new Date(fechaInicio.getTime() + getMillisFromTime(offset));
		}else{
			d_emision = new Date(fechaInicio.getTime() - getMillisFromTime(offset));
		}
		
		return Dates.dateToString(d_emision, common.Common.FULL_GUION);
	}
	
	public static long getSecondsFromDate(String iniTime){
		Date fecha = null;
		long t_ini = 0;
		int time_result = 0;
		
		try {
			fecha = Dates.StringToDate(iniTime, common.Common.FULL_GUION);
			t_ini = fecha.getTime();
			// Requires Common.currentHour to be set. A parse failure returns 0.
			time_result = (int) ((com.sytenex.mastve.utils.Common.currentHour.getTime() - t_ini)/1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return time_result;
		
	}
	
	public static long getMillisFromTime(String tiempo){

		int horas = 0, minutos = 0, segundos = 0, milis = 0;

		if (tiempo != null) {
			String[] hora = tiempo.split(":");

			// Expects three colon-separated fields, hours first. "01:30:00" gives (0 + 1800 +
			// 3600) * 1000 = 5 400 000. The sum is computed in int, so durations of about 596
			// hours or more overflow.
			segundos = Integer.parseInt(hora[2]);
			minutos = Integer.parseInt(hora[1]) * com.sytenex.mastve.utils.Common.MINUTO;
			horas = Integer.parseInt(hora[0]) * com.sytenex.mastve.utils.Common.HORA;

			milis = ((segundos + minutos + horas) * 1000);
		}

		return milis;
	}
}
