/*
 * Builds its whole view in code: a black, untitled, full-screen window holding one ImageView that
 * Ion fills from the URL extra, with a placeholder drawable shown until the load ends. A tap sets
 * RESULT_OK and finishes, so a caller that started it for a result sees OK when the user closes it
 * this way.
 */
package com.sytenex.mastve.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.sytenex.mastve.R;

/**
 * Shows the image at the "URL" extra on the whole screen; a tap closes it.
 */
public class FullScreenImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		Ion.with(image).placeholder(R.drawable.recurso_detalle_momento).load(getIntent().getStringExtra("URL"));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
