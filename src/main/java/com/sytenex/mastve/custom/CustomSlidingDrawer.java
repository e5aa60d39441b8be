/*
 * Bottom sliding drawer of the home screen whose handle holds three tabs and whose content holds
 * filter, full-screen, refresh and new-content buttons, each forwarding to HomeActivity. The
 * context must be a HomeActivity, and findViews must run after the layout is inflated and before
 * any other method, because every view field stays null until then. onInterceptTouchEvent
 * hit-tests a press against the three tabs itself and switches the fragment shown through
 * fragmentManagement. While the drawer is open it locks the drawer so the tap does not drag or
 * toggle it; other touches go to the normal SlidingDrawer handling.
 */
package com.sytenex.mastve.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;

import utils.Screens;

@SuppressLint("NewApi") 
public class CustomSlidingDrawer extends SlidingDrawer {

	private static final String TAG = "SLIDING_DRAWER";

	private RelativeLayout handler;
	private LinearLayout content;
	private ImageButton full_screen, nuevo_contenido, btnUpdate;
	private Button solo_videos;
	private LinearLayout pestannas;
	private Button pestanna1, pestanna2, pestanna3;
	/**
	 * Guards the refresh button: true from a refresh click until 4000 ms later, so repeat clicks
	 * in that window do nothing.
	 */
	private boolean parar = false;
	private Context mCtx;
	
	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
	}

	/**
	 * Looks up views in the activity and in the drawer content and wires their click listeners. It
	 * also marks the first tab selected, so getPestannaSelected returns 0 until another tab is
	 * chosen.
	 */
	public void findViews() {
		handler = (RelativeLayout) ((HomeActivity)mCtx).findViewById(R.id.handle_bottom);
		content = (LinearLayout) ((HomeActivity)mCtx).findViewById(R.id.content_slide);
		pestannas = (LinearLayout) ((HomeActivity)mCtx).findViewById(R.id.pestannas);
		solo_videos = (Button) content.findViewById(R.id.solo_videos);
		solo_videos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter only toggles while Common.bBlockTouch is set; on extra-large tablets
				// the home list is then rebuilt.
				if (Common.bBlockTouch) {
					changeSoloVideos();
					if (Screens.isTabletXLarge(mCtx))
						((HomeActivity)mCtx).manageList();
				}
			}
		});
		full_screen = (ImageButton) content.findViewById(R.id.fullscreenslide);
		full_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)mCtx).initDetailMoment();
			}
		});
		nuevo_contenido = (ImageButton) content.findViewById(R.id.nuevo_contenido);
		btnUpdate = (ImageButton) content.findViewById(R.id.btnupdate);
		try {
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts a progress display and a view update, then clears parar after 4
					// seconds through a Handler bound to the calling thread's looper.
					if (!parar) {
						parar = true;
						((HomeActivity)mCtx).showProgress();
						((HomeActivity)mCtx).updateViews(true);
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								parar = false;
							}
						}, 4000);
					}
				}
			});
		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
		}
		// Jumps the list back to the first item and hides this button again.
		nuevo_contenido.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)mCtx).scrollToFirst();
				showNewContent(false);
			}
		});
		pestanna1 = (Button) pestannas.findViewById(R.id.pestanna1);
		pestanna1.setSelected(true);
		pestanna2 = (Button) pestannas.findViewById(R.id.pestanna2);
		pestanna3 = (Button) pestannas.findViewById(R.id.pestanna3);
		// Only extra-large tablets get the custom font on the handle title.
		if (Screens.isTabletXLarge(mCtx)) {
			Typeface tf = Typeface.createFromAsset(mCtx.getAssets(), "fonts/OfficinaITCRTVESerif-Bd.ttf"); 
			((TextView) handler.findViewById(R.id.titleProgram)).setTypeface(tf);
		}
	}

	/**
	 * Selects exactly one tab: 1 and 2 pick the second and third tab, and 0 or any other value
	 * picks the first.
	 */
	public void setPestannaSelected(int origen) {
		switch (origen) {
			case 0:
				pestanna1.setSelected(true);
				pestanna2.setSelected(false);
				pestanna3.setSelected(false);
				break;
			case 1:
				pestanna1.setSelected(false);
				pestanna2.setSelected(true);
				pestanna3.setSelected(false);
				break;
			case 2:
				pestanna1.setSelected(false);
				pestanna2.setSelected(false);
				pestanna3.setSelected(true);
				break;
			default: // pestanna1
				pestanna1.setSelected(true);
				pestanna2.setSelected(false);
				pestanna3.setSelected(false);
				break;
		}
	}

	/**
	 * Reads the selection back as 0, 1 or 2. The first tab wins: if it is selected the answer is 0
	 * whatever the others say, and if no tab is selected the answer is also 0.
	 */
	public int getPestannaSelected() {
		int res = 0;
		if (!pestanna1.isSelected())
			if (pestanna2.isSelected())
				res = 1;
			else if (pestanna3.isSelected())
				res = 2;
		return res;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Build.VERSION.SDK is a string, so it is parsed here; from API level 11 the tab bounds
		// come from getX and getY, which that level provides.
		if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
			// A tab is hit when the touch lies strictly inside its horizontal span, offset by the
			// tab strip's x, and below the tab's y by less than the strip's height. Example: with
			// strip x 100, tab x 80 and width 60, touches with x above 180 and below 240 match.
			if (((int)pestannas.getX() + pestanna1.getX()) < (int) event.getX() && event.getX() < (int)pestanna1.getX() + pestanna1.getWidth() + (int)pestannas.getX() && pestanna1.getY() < (int) event.getY() && event.getY() < (int) pestanna1.getY() + pestannas.getHeight()) {
				// Only the press acts; moves and releases over a tab fall through to the end of
				// the method.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna1.setSelected(true);
					pestanna2.setSelected(false);
					pestanna3.setSelected(false);
					((HomeActivity)mCtx).fragmentManagement(0, false);
					// While the drawer is open it is locked so the tap cannot drag or close it.
					// The first and third tabs then return false, whereas the second returns true,
					// so the drawer intercepts the rest of that gesture.
					if (this.isOpened()) {
						lock();
						return false;
					}
					// When the drawer is closed it stays unlocked, so the press can still open it.
					unlock();
				}
			} else if (((int)pestannas.getX() + pestanna2.getX()) < (int) event.getX() && event.getX() < (int)pestanna2.getX() + pestanna2.getWidth() + (int)pestannas.getX() && pestanna2.getY() < (int) event.getY() && event.getY() < (int) pestanna2.getY() + pestannas.getHeight()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna2.setSelected(true);
					pestanna1.setSelected(false);
					pestanna3.setSelected(false);
					((HomeActivity)mCtx).fragmentManagement(1, false);
					if (this.isOpened()) {
						lock();
						return true;
					}
					unlock();
				}
			} else if (((int)pestannas.getX() + pestanna3.getX()) < (int) event.getX() && event.getX() < (int)pestanna3.getX() + pestanna3.getWidth() + (int)pestannas.getX() && pestanna3.getY() < (int) event.getY() && event.getY() < (int) pestanna3.getY() + pestannas.getHeight()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna3.setSelected(true);
					pestanna2.setSelected(false);
					pestanna1.setSelected(false);
					// The third tab needs the login checked by RtveManager. Without one, the
					// drawer closes and the login screen opens instead of a fragment switch,
					// though the tab stays selected.
					if (RtveManager.newInstance().isRTVELoggedInAlready())
						((HomeActivity)mCtx).fragmentManagement(2, false);
					else {
						close();
						MetodosComunes.showLogin((HomeActivity)mCtx);
					}
					if (this.isOpened()) {
						lock();
						return false;
					}
					unlock();
				}
			} else {
				// Fallback when no tab matched by getX: the same test is repeated with layout
				// positions from getLeft and getTop, which ignore any translation.
				if ((pestannas.getLeft() + pestanna1.getLeft()) < (int) event.getX() && event.getX() < pestanna1.getLeft() + pestanna1.getWidth() + pestannas.getLeft() && pestanna1.getTop() < (int) event.getY() && event.getY() < pestanna1.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna1.setSelected(true);
						pestanna2.setSelected(false);
						pestanna3.setSelected(false);
						((HomeActivity)mCtx).fragmentManagement(0, false);
						if (this.isOpened()) {
							lock();
							return false;
						}
						unlock();
					}
				} else if ((pestannas.getLeft() + pestanna2.getLeft()) < (int) event.getX() && event.getX() < pestanna2.getLeft() + pestanna2.getWidth() + pestannas.getLeft() && pestanna2.getTop() < (int) event.getY() && event.getY() < pestanna2.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna2.setSelected(true);
						pestanna1.setSelected(false);
						pestanna3.setSelected(false);
						((HomeActivity)mCtx).fragmentManagement(1, false);
						if (this.isOpened()) {
							lock();
							return true;
						}
						unlock();
					}
				} else if ((pestannas.getLeft() + pestanna3.getLeft()) < (int) event.getX() && event.getX() < pestanna3.getLeft() + pestanna3.getWidth() + pestannas.getLeft() && pestanna3.getTop() < (int) event.getY() && event.getY() < pestanna3.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna3.setSelected(true);
						pestanna2.setSelected(false);
						pestanna1.setSelected(false);
						if (RtveManager.newInstance().isRTVELoggedInAlready())
							((HomeActivity)mCtx).fragmentManagement(2, false);
						else {
							close();
							MetodosComunes.showLogin((HomeActivity)mCtx);
						}
						if (this.isOpened()) {
							lock();
							return false;
						}
						unlock();
					}
				}
			}
		} else {
			// Below API level 11 the same tests use scroll offsets in place of positions, then
			// fall back to getLeft and getTop as above.
			if ((pestannas.getScrollX() + pestanna1.getScrollX()) < (int) event.getX() && event.getX() < pestanna1.getScrollX() + pestanna1.getWidth() + pestannas.getScrollX() && pestanna1.getScrollY() < (int) event.getY() && event.getY() < pestanna1.getScrollY() + pestannas.getHeight()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna1.setSelected(true);
					pestanna2.setSelected(false);
					pestanna3.setSelected(false);
					((HomeActivity)mCtx).fragmentManagement(0, false);
					if (this.isOpened()) {
						lock();
						return false;
					}
					unlock();
				}
			} else if ((pestannas.getScrollX() + pestanna2.getScrollX()) < (int) event.getX() && event.getX() < pestanna2.getScrollX() + pestanna2.getWidth() + pestannas.getScrollX() && pestanna2.getScrollY() < (int) event.getY() && event.getY() < pestanna2.getScrollY() + pestannas.getHeight()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna2.setSelected(true);
					pestanna1.setSelected(false);
					pestanna3.setSelected(false);
					((HomeActivity)mCtx).fragmentManagement(1, false);
					if (this.isOpened()) {
						lock();
						return true;
					}
					unlock();
				}
			} else if ((pestannas.getScrollX() + pestanna3.getScrollX()) < (int) event.getX() && event.getX() < pestanna3.getScrollX() + pestanna3.getWidth() + pestannas.getScrollX() && pestanna3.getScrollY() < (int) event.getY() && event.getY() < pestanna3.getScrollY() + pestannas.getHeight()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pestanna3.setSelected(true);
					pestanna2.setSelected(false);
					pestanna1.setSelected(false);
					if (RtveManager.newInstance().isRTVELoggedInAlready())
						((HomeActivity)mCtx).fragmentManagement(2, false);
					else {
						close();
						MetodosComunes.showLogin((HomeActivity)mCtx);
					}
					if (this.isOpened()) {
						lock();
						return false;
					}
					unlock();
				}
			} else {
				if ((pestannas.getLeft() + pestanna1.getLeft()) < (int) event.getX() && event.getX() < pestanna1.getLeft() + pestanna1.getWidth() + pestannas.getLeft() && pestanna1.getTop() < (int) event.getY() && event.getY() < pestanna1.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna1.setSelected(true);
						pestanna2.setSelected(false);
						pestanna3.setSelected(false);
						((HomeActivity)mCtx).fragmentManagement(0, false);
						if (this.isOpened()) {
							lock();
							return false;
						}
						unlock();
					}
				} else if ((pestannas.getLeft() + pestanna2.getLeft()) < (int) event.getX() && event.getX() < pestanna2.getLeft() + pestanna2.getWidth() + pestannas.getLeft() && pestanna2.getTop() < (int) event.getY() && event.getY() < pestanna2.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna2.setSelected(true);
						pestanna1.setSelected(false);
						pestanna3.setSelected(false);
						((HomeActivity)mCtx).fragmentManagement(1, false);
						if (this.isOpened()) {
							lock();
							return true;
						}
						unlock();
					}
				} else if ((pestannas.getLeft() + pestanna3.getLeft()) < (int) event.getX() && event.getX() < pestanna3.getLeft() + pestanna3.getWidth() + pestannas.getLeft() && pestanna3.getTop() < (int) event.getY() && event.getY() < pestanna3.getTop() + pestannas.getHeight()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pestanna3.setSelected(true);
						pestanna2.setSelected(false);
						pestanna1.setSelected(false);
						if (RtveManager.newInstance().isRTVELoggedInAlready())
							((HomeActivity)mCtx).fragmentManagement(2, false);
						else {
							close();
							MetodosComunes.showLogin((HomeActivity)mCtx);
						}
						if (this.isOpened()) {
							lock();
							return false;
						}
						unlock();
					}
				}
			}
		}
		// Any touch not consumed above unlocks the drawer before normal handling, even if an
		// earlier press locked it.
		unlock();
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	// Listener para cuando se pulsa el botón general/solo videos
	public void changeSoloVideos() {
		if (solo_videos.isSelected()) {
			solo_videos.setSelected(false);
			if (Screens.isTabletXLarge(mCtx))
				solo_videos.setText("Sólo capturas");
		} else {
			solo_videos.setSelected(true);
			if (Screens.isTabletXLarge(mCtx))
				solo_videos.setText("Todos");
		}
	}

	public void showMiActivity(boolean show) {
		// GONE removes the third tab from the layout, so the other tabs take its space.
		if (show)
			pestanna3.setVisibility(View.VISIBLE);
		else
			pestanna3.setVisibility(View.GONE);
	}
	
	public void showNewContent(boolean show) {
		// INVISIBLE keeps the button's space, so the content layout does not shift when the button
		// appears.
		if (show)
			nuevo_contenido.setVisibility(View.VISIBLE);
		else
			nuevo_contenido.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * True only while the new-content button is VISIBLE, that is after showNewContent(true) and
	 * before it is hidden again.
	 */
	public boolean isNuevosVisible() {
		return nuevo_contenido.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The filter state is the button's own selected flag, which changeSoloVideos toggles.
	 */
	public boolean isSoloVideos() {
		return solo_videos.isSelected();
	}
	
}
