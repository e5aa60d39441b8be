/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a small
 * working replacement with the members the app calls. The menu ("behind" view) sits under the
 * content ("above" view) on the side given by setMode; toggle() slides the content aside to show
 * it, and back again.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int mode = LEFT;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		shadow = new View(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		shadow.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeBehind();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		placeBehind();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** The menu slides on toggle() alone, not on a drag, so the touch mode changes nothing. */
	public void setTouchModeAbove(int touchMode) {
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (menuShowing)
			showContent(animate);
		else
			showMenu(animate);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		slide(animate);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slide(animate);
	}

	/** Width of the menu: the whole width less the offset that the content keeps in sight. */
	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				placeBehind();
				slide(false);
			}
		});
	}

	private void placeBehind() {
		// Any mode but RIGHT puts the menu on the left in this stub, while the library also has a
		// mode with a menu on each side.
		int gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.width = getWidth() > 0 ? menuWidth() : LayoutParams.MATCH_PARENT;
		lp.gravity = gravity;
		behind.setLayoutParams(lp);
		LayoutParams slp = (LayoutParams) shadow.getLayoutParams();
		slp.gravity = gravity;
		shadow.setLayoutParams(slp);
	}

	private void slide(boolean animate) {
		int distance = menuWidth() * (mode == RIGHT ? -1 : 1);
		float target = menuShowing ? distance : 0;
		if (menuShowing) {
			behind.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.VISIBLE);
			behind.bringToFront();
			shadow.bringToFront();
		}
		shadow.setTranslationX(menuShowing ? (mode == RIGHT ? -menuWidth() : menuWidth()) : 0);
		above.animate().cancel();
		if (animate) {
			behind.setAlpha(menuShowing ? 1 - fadeDegree : 1);
			behind.animate().alpha(menuShowing ? 1 : 1 - fadeDegree).setDuration(250);
			above.animate().translationX(target).setDuration(250).withEndAction(new Runnable() {
				@Override
				public void run() {
					hideBehindIfClosed();
				}
			});
		} else {
			above.setTranslationX(target);
			behind.setAlpha(1);
			hideBehindIfClosed();
		}
	}

	private void hideBehindIfClosed() {
		if (!menuShowing) {
			behind.setVisibility(View.INVISIBLE);
			shadow.setVisibility(View.INVISIBLE);
			above.bringToFront();
		}
	}
}
