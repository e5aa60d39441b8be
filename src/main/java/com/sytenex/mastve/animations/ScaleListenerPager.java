/*
 * Reacts to the end of a pinch on the screen whose activity was passed in. A pinch that shrinks
 * (scale factor below 1) on the capture screen opens the home screen with a zoom transition. A
 * pinch that stays level or grows on the home screen hands the emission set through setEmision to
 * HomeActivity.inicia, but only when it is an extra or carries comments.
 */
package com.sytenex.mastve.animations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ScaleGestureDetector;

import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.structs.Struct_Emision;

/**
 * Pinch listener for the home and capture screens, built with the screen's activity as context.
 */
public class ScaleListenerPager extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private Context mCtx;
	private Struct_Emision mEmision;
	/**
	 * Static, so every instance shares it: onScaleBegin sets it and onScaleEnd clears it once it
	 * acts on a capture or home screen.
	 */
	public static boolean isScale;
	
	public ScaleListenerPager(Context ctx){
		mCtx = ctx;
	}
	
	public void setEmision(Struct_Emision emision){
		mEmision = emision;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return super.onScale(detector);
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		isScale = super.onScaleBegin(detector);
		return isScale;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (detector.getScaleFactor() < 1) {
			if (mCtx instanceof CapturaActivity) {
				Intent i = new Intent(mCtx, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCtx.startActivity(i);
				((Activity)mCtx).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				isScale = false;
			}
		} else {
			if (detector.getScaleFactor() >= 1 && mEmision != null) {
				if (mCtx instanceof HomeActivity) {
					if (mEmision.isExtra() || mEmision.isComenta()) {
						((HomeActivity)mCtx).inicia(mEmision);
					}
					isScale = false;
				}
			}
		}
		super.onScaleEnd(detector);
	}

}
