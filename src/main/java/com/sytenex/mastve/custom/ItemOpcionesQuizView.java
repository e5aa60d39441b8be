/*
 * A poll or quiz answer row. init inflates the option layout into this LinearLayout, and setData
 * sets the option text and id. The three background setters recolour the row, its inner layout and
 * the tick to show a selected, right or wrong answer. getId returns the option id instead of the
 * view id, so callers can read the answer back from the row itself. recycle frees the image's
 * bitmap when the row is dropped.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.mastve.R;

@SuppressLint("NewApi")
public class ItemOpcionesQuizView extends LinearLayout {
	private Context context;
	private TextView textoOpcion;
	private ImageView imagen;
	private View view;
	private ImageButton tick;
	private ProgressDialog pd;

	private String TAG = "QUIZ";
	/**
	 * Set by setData and returned by getId; it is 0 until setData runs.
	 */
	private int optionId;
	private int idEncuesta;

	public ItemOpcionesQuizView(Context context) {
		super(context);
		init(context);
	}

	public ItemOpcionesQuizView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called from both constructors. The layout is inflated with no parent, so the params built
	 * here set the row's full width, wrapped height and 5-pixel top and bottom margins.
	 */
	private synchronized void init(Context context) {
		this.context = context;

		LayoutInflater layInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layInflater.inflate(R.layout.item_opcion_encuesta, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 5);
		
		this.addView(view, lp);
		imagen = (ImageView) view.findViewById(R.id.imagen);
		textoOpcion = (TextView) view.findViewById(R.id.texto_opcion);
		// The typeface is loaded from the assets folder for every row built; createFromAsset
		// throws if the font file is not there.
		textoOpcion.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/OfficinaITCRTVESerif-Bd.ttf"));
		tick = (ImageButton) view.findViewById(R.id.tick);
		

	}

	/**
	 * Overrides View.getId, so callers of getId get the option id passed to setData rather than an
	 * id from setId or XML.
	 */
	@Override
	public int getId() {
		return optionId;
	}

	public int getIdEncuesta() {
		return idEncuesta;

	}

	/**
	 * Stores the id for getId, shows the text in white and hides the image, so the row shows text
	 * only.
	 */
	public void setData(String opcion, int id, int total) {
		optionId = id;
		textoOpcion.setText(opcion);
		textoOpcion.setTextColor(context.getResources().getColor(android.R.color.white));
		imagen.setVisibility(View.GONE);

	}

	/**
	 * The drawable is cast to BitmapDrawable before its bitmap is checked, so any drawable set on
	 * the image must be one. The isRecycled check keeps a second call from recycling the bitmap
	 * twice.
	 */
	public void recycle() {
		if (imagen.getDrawable() != null
				&& ((BitmapDrawable) imagen.getDrawable()).getBitmap() != null) {
			Bitmap bm = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
			if (!bm.isRecycled())
				bm.recycle();
		}
	}
	

	/**
	 * The selected and correct states use the same drawables, so they look alike. The tick gets
	 * radio_on in all three states; only the wrong state swaps the row background.
	 */
	public void setSelectedBackground() {
		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fondo_ok_confot));
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_ok_confot));
		tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_on));
	}

	public void setCorrectBackground() {
		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fondo_ok_confot));
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_ok_confot));
		tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_on));

	}

	public void setWrongBackground() {
		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fondo_mal_confoto));
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fondo_mal_confoto));
		tick.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_on));
		

	}

}
