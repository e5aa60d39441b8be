/*
 * Layout for one highlighted emission. It pulses briefly on every touch and, when touches are
 * allowed, feeds them to a pinch detector loaded with the emission this view stands for, so that a
 * pinch can open it through ScaleListenerPager.
 */
package com.sytenex.mastve.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytenex.mastve.R;
import com.sytenex.mastve.animations.ScaleListenerPager;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;

public class CustomHighlight extends RelativeLayout {

	private ScaleGestureDetector mScaleDetector;
	private ScaleListenerPager scaleListener;
	private Context mCtx;
	
	public CustomHighlight(Context context) {
		super(context);
		mCtx = context;
		scaleListener = new ScaleListenerPager(context);
		mScaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	public CustomHighlight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		scaleListener = new ScaleListenerPager(context);
		mScaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Grows the view by 5% around its centre over 100 ms and then snaps back, because the end
		// state is not kept.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(100);
		animation.setFillAfter(false);
		startAnimation(animation);
		if (!Common.bBlockTouch
				&& ((MetodosComunes.ViewHolder) getTag()) != null) {
			// The tag's momento picks the list (0, 1 or 2) and the view's own id is the key into
			// it; any other momento leaves the emission null, so the detector is not fed.
			int momento = ((MetodosComunes.ViewHolder) getTag()).momento;
			Struct_Emision s_emision = null;
			try {
				switch (momento) {
				case 0:
					s_emision = JsonParseEmision
							.getEmisionesAntes().get(getId());
					break;
				case 1:
					s_emision = JsonParseEmision
							.getEmisionesAhora().get(getId());
					break;
				case 2:
					s_emision = JsonParseEmision
							.getEmisionesDespues().get(getId());
					break;
				}
				if (s_emision != null) {
					scaleListener.setEmision(s_emision);
					mScaleDetector.onTouchEvent(ev);
				}
			} catch (Exception e) {
				// If a lookup throws, the touch still reaches the normal dispatch path.
				super.dispatchTouchEvent(ev);
			}
		} else {
			// Touch is blocked or the view has no tag: the only effect is a network warning toast,
			// and only when Common.bClose is set.
			if (Common.bClose)
				Toast.makeText(mCtx, mCtx.getString(R.string.no_net),
						Toast.LENGTH_LONG).show();
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
