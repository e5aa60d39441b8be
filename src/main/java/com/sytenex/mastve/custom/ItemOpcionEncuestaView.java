/*
 * Row view for one poll option. It inflates its own layout, shows the option label in a custom
 * font, and shows an optional image loaded through HomeActivity's shared image loader. It reports
 * the option's ctvId as its id, so callers can match a row to its option. setData must run before
 * getId or getIdEncuesta mean anything; both stay 0 until then.
 */
package com.sytenex.mastve.custom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.apiclient.model.OpcionesEncuesta;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.Common;

@SuppressLint("NewApi")
public class ItemOpcionEncuestaView extends LinearLayout {

	private String TAG = "ITEMOPCIONENCUESTA";

	private int ctvId;
	private int idEncuesta;
	private Context context;
	private TextView textoOpcion;
	private ImageView imagen;
	private ImageButton tick;
	private View view;
	private ProgressDialog pd;
	
	public ItemOpcionEncuestaView(Context context) {
		super(context);
		init(context);
	}

	public ItemOpcionEncuestaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private synchronized void init(Context context) {
		this.context = context;
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added as the single child at full width with 5-pixel top
		// and bottom margins; setMargins takes raw pixels, not dp.
		view = inflator.inflate(R.layout.item_opcion_encuesta, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 5, 0, 5);
		addView(view, params);
		imagen = (ImageView) view.findViewById(R.id.imagen);
		textoOpcion = (TextView) view.findViewById(R.id.texto_opcion);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OfficinaITCRTVESerif-Bd.ttf"); 
		textoOpcion.setTypeface(tf);
		tick = (ImageButton) view.findViewById(R.id.tick);
	}

	/**
	 * Sobreescribir el getId de LinearLayout para devolver el ctvId de la opción
	 */
	@Override
	public int getId() {
		return ctvId;
	}

	/**
	 * Getter del idEncuesta
	 */
	public int getIdEncuesta() {
		return idEncuesta;
	}

	/**
	 * Setear datos de cada vista
	 * 
	 * @param encuesta
	 *            opción de la encuesta
	 */
	public void setData(OpcionesEncuesta encuesta, int idEncuesta, int index, int size) {
		this.ctvId = encuesta.getCtvId();
		this.idEncuesta = idEncuesta;
		textoOpcion.setText(encuesta.getLabel());
		// A null or empty image address hides the image view entirely. Otherwise the view fades in
		// while the loader fills it, with Common.recursoAvatar passed along.
		if (encuesta.getImage() != null && !encuesta.getImage().equals("")) {
			imagen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			HomeActivity.getImageLoader().DisplayImage(encuesta.getImage(), imagen, Common.recursoAvatar);
		} else
			imagen.setVisibility(View.GONE);
	}

	/**
	 * Liberar memoria de la imagen
	 */
	public void recycle() {
		Bitmap bm;
		// Assumes the drawable is a BitmapDrawable, since any other type makes the cast throw; a
		// bitmap already recycled is skipped.
		if (imagen.getDrawable() != null) {
			bm = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
			if (bm != null)
				if (!bm.isRecycled())
					bm.recycle();
		}
	}
	
	/**
	 * Setear el background de la opción checada
	 */
	@SuppressWarnings("deprecation")
	public void setSelectedBackground() {
		// Marks the row as chosen: both this layout and its inflated child get the selected
		// background and the tick shows as on. Nothing shown here reverts it.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_ok_confot));
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_ok_confot));
		tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_on));
	}
	
}
