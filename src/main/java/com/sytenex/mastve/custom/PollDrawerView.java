/*
 * Builds a vertical list of poll results with one inflated row per answer. Each row shows the
 * percentage and the answer text, plus a bar whose width is that share of the given pixel width.
 * Only the static drawResultados does any work. Every list item is cast to Struct_Encuesta.
 */
package com.sytenex.mastve.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenex.mastve.R;
import com.sytenex.mastve.structs.AppConfiguratorModel;
import com.sytenex.mastve.structs.Struct_Encuesta;

import java.text.DecimalFormat;
import java.util.List;

public class PollDrawerView {

	public PollDrawerView() {

	}
	
	/**
	 * ancho is the full bar width in pixels, and each bar is scaled against it.
	 */
	public static View drawResultados(Context c, List<AppConfiguratorModel> lista, String respondido, int ancho) {
		LinearLayout mainLay = new LinearLayout(c);
		LinearLayout.LayoutParams mainLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLay.setLayoutParams(mainLayParams);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		
		
		for(int i = 0; i < lista.size(); i++) {
			LayoutInflater layInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layInflater.inflate(R.layout.item_resultado_encuesta, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			
			// Any item in the list that is not a Struct_Encuesta throws ClassCastException here.
			String resp = ((Struct_Encuesta) lista.get(i)).getText();
			float num = ((Struct_Encuesta) lista.get(i)).getPercent();
			
			// Always two decimals, in the default locale: 37.5 becomes "37.50% ", with a comma as
			// separator in locales that use one.
			DecimalFormat df = new DecimalFormat();
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			
			String perc = df.format(num) + "% ";
			// An answer with null text is skipped, so it gets no row.
			if (resp == null || perc == null) {
				continue;
			}
			else
				((TextView) view.findViewById(R.id.texto_opcion)).setText(perc + resp);
			lp.setMargins(0, 5, 0, 5);
			
			
			// Multiply, truncate to int, then integer-divide: 37.5% of 400 gives (int)15000 / 100
			// = 150 pixels, and 0% gives a zero-width bar.
			int porc = ((int) (((Struct_Encuesta)lista.get(i)).getPercent() * ancho ) / 100);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (porc, RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.findViewById(R.id.porcentaje).setLayoutParams(layoutParams);
			((ImageView) view.findViewById(R.id.porcentaje)).setBackgroundDrawable(c.getResources().getDrawable(R.drawable.fondo_ok_confot));
			
			mainLay.addView(view, lp);
		}
		return mainLay;
	}

}
