/*
 * Runs the app's home screen: a three-page pager of earlier, current and later broadcasts, a
 * bottom sliding drawer of social fragments, a right-hand sliding menu on phones, a first-run web
 * tutorial, and push-message handling. onCreate starts push, sets up caches and preferences, and
 * registers the connectivity receiver. It then restores the pager fragments and builds the views
 * through setSliding and inicView. onStart and onResume refresh data, start the timers and
 * register the push receivers; onPause and onDestroy undo them. State is shared through static
 * fields in Common (bBlockTouch, bClose, altoPager, anchoPager, mSharedPreferences), which follow
 * the drawer's open state and the network. Phones switch between a moment list and a comment list
 * in one frame, while extra-large tablets show a table and a list side by side.
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.adapters.AdapterFragmentPager;
import com.sytenex.mastve.animations.ZoomOutPageTransformer;
import com.sytenex.mastve.custom.CustomSlidingDrawer;
import com.sytenex.mastve.custom.ViewPagerCustomDuration;
import com.sytenex.mastve.fragments.AfterFragment;
import com.sytenex.mastve.fragments.BeforeFragment;
import com.sytenex.mastve.fragments.ListSocialFragment;
import com.sytenex.mastve.fragments.LoginFragment;
import com.sytenex.mastve.fragments.Mobile_ListSocialMomentoFragment;
import com.sytenex.mastve.fragments.NowFragment;
import com.sytenex.mastve.fragments.Opciones_Mobile_Fragment;
import com.sytenex.mastve.fragments.TableSocialFragment;
import com.sytenex.mastve.observer.Observer_Emision;
import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.parsers.JsonEmisionData;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.timers.Timer_HomeUpdate;
import com.sytenex.mastve.timers.Timer_Hour;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.NetworkReceiver;
import connection.Networks;

import imageloader.FileCacheJson;
import imageloader.ImageLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import observers.NetworkObserver;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Alerts;
import utils.Screens;

/**
 * Lint checks are turned off for version-gated calls such as removeOnGlobalLayoutListener and for
 * the JavaScript bridge that manageTutorial adds to the tutorial WebView.
 */
@SuppressLint({ "NewApi", "JavascriptInterface" })
public class HomeActivity extends SlidingFragmentActivity implements OnPageChangeListener, OnClickListener,
		Observer_Home, NetworkObserver, Observer_Emision {

	// Starts true; the first time the drawer opens, its listener builds the social fragments for
	// tab 0 instead of refreshing them. fragmentManagement also clears it, so a drawer opened
	// after an origin extra only refreshes.
	private boolean bFirstTime = true;

	private LinearLayout content;
	// rl sizes the bottom frame on tablets (pager width, pager height plus an extra strip,
	// bottom-aligned); lp sizes the pager itself below header_state. Both are rebuilt in
	// setMeasure once real heights are known.
	private LayoutParams rl;
	private LayoutParams lp;

	public RelativeLayout header;

	// The header that manageCanales and headerInicialize act on. It starts as the main header,
	// switches to the side menu's header when the options button opens the menu, and goes back to
	// header after each setMeasure layout pass.
	private RelativeLayout headerAux;
	// Sum of the heights of header, header_state and the drawer handle. It is 0 before the first
	// layout pass, so setMeasure and onPause recompute it from the laid-out views.
	private int tamCabFot;
	// tamCabFot plus the extra-large padding picked in inicView.
	private int tam;

	// Margin subtracted from the pager height before the 16:9 width is worked out, so the width
	// fits the height that is actually left over.
	private int tamMargins;

	// Bottom drawer holding the social fragments. Its open state is mirrored into
	// Common.bBlockTouch (true while open) and Common.bClose (true while closed) by onStart, its
	// listeners and stateConection.
	private CustomSlidingDrawer radioBottomSlide;
	private RelativeLayout handler;

	private ImageButton before;
	private ImageButton now;
	private ImageButton after;
	// False while the tutorial is being shown and true once hideTutorial runs, so a page load that
	// finishes after dismissal does not make the WebView visible again.
	private boolean dontShow = false;

	private FragmentManager fragManager;
	private FragmentTransaction fragTransaction;
	private ListSocialFragment listFragment;
	private TableSocialFragment tableFragment;

	private Mobile_ListSocialMomentoFragment momentolistFragment;

	private GridView grid;
	private boolean bSoloVideo = true;
	private FrameLayout table, list;
	private NetworkReceiver receiver;

	// Static, so it is replaced by each onCreate and getFileCacheJson returns the one from the
	// latest creation.
	private static FileCacheJson filecacheJson;
	private Opciones_Mobile_Fragment sideMenu;

	public WebView tutorial;

	public ImageButton irApp, opciones;
	// Static like filecacheJson: rebuilt in each onCreate and handed out by getImageLoader.
	private static ImageLoader imageLoader;
	// Read here only in onActivityResult, where it decides whether a request-code 32665 result
	// goes to FacebookManager.
	public boolean bShowLogin;
	// Stays true on the first launch; onCreate sets it false whenever the FIRSTTIME preference is
	// already false.
	public boolean bFirstTimeLogin = true;
	private SlidingMenu sm;
	private Button solo_videos;
	private RelativeLayout header_state;
	// Ensures the hour-timer failure alert is shown once; stateConection clears it so a later
	// failure can alert again.
	private boolean bAlert = false;

	private Bundle extras;
	// APP_ID and SENDER_ID go to PushManager in onCreate; TAG labels log lines.
	private static final String TAG = "HOME", APP_ID = "PUSH_APP_ID", SENDER_ID = "PUSH_SENDER_ID", NAME_SCREEN = "HOME";

	private SharedPreferences.Editor editor;

	// Set when stateConection sees the device offline; the next online call re-runs
	// MetodosComunes.initData once and clears it.
	private boolean bWasLost;

	// While this overlay is visible, the before/now/after buttons close the drawer but do not move
	// the pager.
	private ImageView velado;

	// Defaults to "novitamio", is replaced by the VITAMIO launch extra when present, and is always
	// written back to preferences under the same key.
	private String vitamio = "novitamio";
	private ImageView imChannel;

	// Drawer tab index used for fragment arguments, stats and updates. -1 means no "origen" extra;
	// inicView turns -1 into 0, otherwise opening the drawer on that tab. setTimerHomeUpdate skips
	// refreshes when it is 2.
	private int mSource = -1;

	private LoginFragment login;

	/* Inicio módulo vertical */

	private ViewPagerCustomDuration mViewPager;

	// Holds before, now and after at indexes 0, 1 and 2; several methods cast getItem results by
	// index, so this order must not change.
	private AdapterFragmentPager mPagerAdapter;

	// Replaced by an ArrayList in viewPagerInicialize; the Vector created in onCreate is never
	// given to the adapter.
	private List<Fragment> fragments = null;

	// -1 means no saved page, and the pager then starts on page 1. It is restored from the "page"
	// key and set in inicia before leaving, so a later viewPagerInicialize returns to the same
	// page.
	private int currentPage = -1;

	// May come back from saved state in onCreate; viewPagerInicialize checks only this one for
	// null and, if it is null, creates all three pages anew.
	private BeforeFragment beforeFr;

	private NowFragment nowFr;

	private AfterFragment afterFr;

	// Push
	boolean broadcastPush = true;
	// Set when an intent handed to checkMessage carries a push event.
	private boolean bPush;
	// Title of the last push message; setEmision uses it as the dialog text.
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		// Push is started before the rest of setup, and the launch intent is checked for a pending
		// push message straight away.
		PushManager pushManager = new PushManager(this, APP_ID,
		SENDER_ID);
		pushManager.onStartup(this);
		checkMessage(getIntent());
		

		// The caches are rebuilt on every creation, and the static getters hand out the newest
		// ones.
		filecacheJson = new FileCacheJson(this);

		MetodosComunes.inicializaRecursos();
		imageLoader = new ImageLoader(this, this);
		// Must be set before the editor at 221 and the FIRSTTIME checks below read it.
		Common.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		extras = getIntent().getExtras();

		// Both keys are optional; only the ones present overwrite the defaults (vitamio and
		// Common.tutorialFlag).
		if ((extras != null) && (!extras.isEmpty())) {
			if (extras.containsKey("VITAMIO")) {
				vitamio = extras.getString("VITAMIO");
			}
			if (extras.containsKey("TUTO")) {
				Common.tutorialFlag = extras.getString("TUTO");
			}
		}

		editor = Common.mSharedPreferences.edit();

		editor.putString("VITAMIO", vitamio).commit();

		// Unlike the push receivers, which follow onResume and onPause, this connectivity receiver
		// stays registered until onDestroy.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkReceiver();
		this.registerReceiver(receiver, filter);

		/* Inicio módulo vertical */
		fragments = new Vector<Fragment>();

		// Keys match those written by onSaveInstanceState, so the three pager pages come back as
		// the same instances after recreation.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("page");
			beforeFr = (BeforeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "BEFORE");
			afterFr = (AfterFragment) getSupportFragmentManager().getFragment(savedInstanceState, "AFTER");
			nowFr = (NowFragment) getSupportFragmentManager().getFragment(savedInstanceState, "NOW_FRAGMENT");
		}

		/* Fin módulo vertical */
		setContentView(R.layout.home_activity);
		// The sliding menu's behind view must be set before setSliding places the options fragment
		// into menu_frame.
		setBehindContentView(R.layout.menu_frame);
		// An "origen" extra means the drawer should reopen on that tab, so touch is blocked and
		// the drawer is treated as open before inicView opens it.
		if ((getIntent() != null) && (getIntent().getExtras() != null) && getIntent().getExtras().containsKey("origen")) {
			Common.bBlockTouch = true;
			Common.bClose = false;
			mSource = getIntent().getExtras().getInt("origen");
		} else {
			mSource = -1;
		}
		header = (RelativeLayout) findViewById(R.id.header);
		headerAux = header;
		header_state = (RelativeLayout) findViewById(R.id.header_state);
		handler = (RelativeLayout) findViewById(R.id.handle_bottom);
		content = (LinearLayout) findViewById(R.id.content_slide);

		// Order matters: setSliding looks up the options button inside header, and inicView needs
		// header, header_state and handler, all found above.
		setSliding();

		inicView();

		ImageButton tve_logo = (ImageButton) header.findViewById(R.id.seeing);
		// Tapping the logo sends a stat and then acts exactly like pressing the "now" button.
		tve_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsManage.sendEvent(getString(R.string.stats_logo), "", 0);
				now.performClick();
			}
		});

		// On first launch the tutorial is posted 100 ms later, after onCreate returns. FIRSTTIME
		// is cleared at 280 before onStart runs, so onStart sees false and shows the options
		// button, and the delayed showTutorial then hides it again.
		if (Common.mSharedPreferences.getBoolean("FIRSTTIME", true)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					showTutorial(true);
				}
			}, 100);
		} else {
			bFirstTimeLogin = false;

		}
		editor.putBoolean("FIRSTTIME", false).commit();

		// Channel data is parsed on a background thread only when online and Common.directos is
		// still empty, so later creations do not parse it again.
		if (Networks.isOnline(this)) {
			if (Common.directos.isEmpty()) {
				Thread parserThread = new Thread(new Runnable() {
					public void run() {
						MetodosComunes.parserXML();
					}
				});
				parserThread.start();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If mViewPager or mPagerAdapter is still null, the exception is swallowed and no pager
		// state is saved; super still runs below.
		try {
			/* Inicio módulo vertical */
			outState.putInt("page", mViewPager.getCurrentItem());

			// Fragments are stored only when none is tagged "BEFORE", and the keys match the
			// getFragment calls in onCreate.
			if (getSupportFragmentManager().findFragmentByTag("BEFORE") == null) {
				getSupportFragmentManager().putFragment(outState, "BEFORE", mPagerAdapter.getItem(0));
				getSupportFragmentManager().putFragment(outState, "NOW_FRAGMENT", mPagerAdapter.getItem(1));
				getSupportFragmentManager().putFragment(outState, "AFTER", mPagerAdapter.getItem(2));
				if (MetodosComunes.login != null) {
					getSupportFragmentManager().putFragment(outState, "LoginFragment", MetodosComunes.login);
				}
			}
			/* Fin módulo vertical */
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Data is refreshed on every start. The Google+ token is refreshed only when already
		// logged in, matching the disconnect in onStop.
		MetodosComunes.initData(this);
		if (GPManager.newInstance().isGPLoggedInAlready()) {
			GPManager.newInstance().refreshToken();
		}

		Common.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Phones only: during the first run the options button stays hidden and irApp points at
		// the header's first-time button.
		if (!Screens.isTabletXLarge(this)) {
			try {
				if (Common.mSharedPreferences.getBoolean("FIRSTTIME", true)) {
					opciones.setVisibility(View.INVISIBLE);
					irApp = (ImageButton) header.findViewById(R.id.firstTime);
				} else {
					opciones.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Hides the progress bar that inicia and initDetailMoment show before launching another
		// activity.
		findViewById(R.id.headerPb).setVisibility(View.INVISIBLE);

		if (radioBottomSlide != null) {
			if (Networks.isOnline(this) && RtveManager.newInstance().isRTVELoggedInAlready()) {
				radioBottomSlide.showMiActivity(true);
			} else {
				radioBottomSlide.showMiActivity(false);
			}
			if (RtveManager.newInstance().isRTVELoggedInAlready()) {
				radioBottomSlide.showMiActivity(true);
			}
			MetodosComunes.headerInicialize(headerAux, this);

			// Brings the shared touch flags in line with the drawer's real state after returning
			// to the screen.
			if (radioBottomSlide.isOpened()) {
				Common.bBlockTouch = true;
				Common.bClose = false;

			} else {
				Common.bBlockTouch = false;
				Common.bClose = true;
			}
			// Rebuilds or refreshes the social fragments for the current tab; firstTime false lets
			// existing tagged fragments be reused.
			fragmentManagement(mSource, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity becomes the network observer before the push receivers are registered;
		// registerReceivers is undone by unregisterReceivers in onPause.
		NetworkReceiver.setObserver(this);
		registerReceivers();
		StatsManage.resumeActivity(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		hideProgress();
		// Online starts both timers with this activity as observer. Offline shows an alert and
		// runs stateConection(false), which marks the connection lost, blocks touch and hides the
		// drawer.
		if (Networks.isOnline(this)) {
			try {
				Timer_HomeUpdate.inicioTimer(this, this);
				Timer_HomeUpdate.setObserver(this);
				Timer_Hour.inicioTimer(this, this);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		} else {
			try {
				Alerts.showAlertDialog(this, getString(R.string.no_net));
				stateConection(false);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ((header != null) && (handler != null) && (header_state != null)) {
			// Stores the header heights while the views are still laid out, for use while the
			// screen is paused.
			tamCabFot = (header.getHeight() + header_state.getHeight() + handler.getHeight());
		}
		// Timers are stopped and the observer cleared so timer callbacks stop reaching a paused
		// activity; emission parsing is cancelled too.
		Timer_HomeUpdate.finTimer(this);
		Timer_HomeUpdate.setObserver(null);
		Timer_Hour.finTimer();
		JsonParseEmision.cancelAsync();
		unregisterReceivers();
		StatsManage.pauseActivity();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (GPManager.newInstance().isGPLoggedInAlready()) {
			GPManager.newInstance().disconnect();
		}

	}

	public void updateHeader() {
		// Re-applies header state to whichever header headerAux currently points at, the main
		// header or the side menu's.
		MetodosComunes.headerInicialize(headerAux, this);

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update timer and parsing are stopped again here, and the connectivity receiver
		// registered in onCreate is released.
		Timer_HomeUpdate.finTimer(this);
		Timer_HomeUpdate.setObserver(null);
		JsonParseEmision.cancelAsync();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public static FileCacheJson getFileCacheJson() {

		return filecacheJson;
	}

	public void setSliding() {

		// The sliding menu is used only on phones, opening from the right. TOUCHMODE_MARGIN limits
		// the swipe-to-open gesture to the screen edge; tablets get no sliding action bar.
		if (!Screens.isTabletXLarge(HomeActivity.this)) {

			sm = getSlidingMenu();
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setShadowWidthRes(R.dimen.slidingmenuWidth);
			sm.setBehindOffsetRes(R.dimen.slidingmenuOffset);
			sm.setFadeDegree(0.35f);
			sm.setMode(SlidingMenu.RIGHT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			sideMenu = new Opciones_Mobile_Fragment();
			t.replace(R.id.menu_frame, sideMenu);
			// Committed allowing state loss, so the menu fragment is placed even if state has
			// already been saved.
			t.commitAllowingStateLoss();

			opciones = (ImageButton) header.findViewById(R.id.opciones);
			OnClickListener menuListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Screens.isTabletXLarge(HomeActivity.this)) {
						// Before the menu opens, headerAux switches to the menu fragment's header
						// so channel and header setup draw into the menu; toggle then opens or
						// closes it.
						headerAux = sideMenu.getHeader();
						StatsManage.sendView(getString(R.string.stats_menu));
						MetodosComunes.manageCanales(headerAux, HomeActivity.this);
						MetodosComunes.headerInicialize(headerAux, HomeActivity.this);
						toggle();
					}
				}
			};
			opciones.setOnClickListener(menuListener);
			setSlidingActionBarEnabled(true);
		} else {
			setSlidingActionBarEnabled(false);
		}
	}

	public static ImageLoader getImageLoader() {

		return imageLoader;
	}

	// showLogin is true on the first-run path from onCreate and false from the tablet tutorial
	// button; it decides whether login appears after the tutorial is dismissed.
	public void showTutorial(final Boolean showLogin) {
		StatsManage.sendView(getString(R.string.stats_ayuda));
		dontShow = false;
		tutorial = (WebView) findViewById(R.id.tutorial);

		// Channel views are hidden while the tutorial covers the screen; the dismiss handler
		// brings lycanales back.
		if (header.findViewById(R.id.lycanales) != null) {
			header.findViewById(R.id.lycanales).setVisibility(View.GONE);
		}
		if (header.findViewById(R.id.rayita1) != null) {
			header.findViewById(R.id.rayita1).setVisibility(View.GONE);
		}
		irApp = (ImageButton) findViewById(R.id.firstTime);
		findViewById(R.id.content_home).setVisibility(View.GONE);
		// Must follow the assignment at 484, because manageTutorial configures and loads this
		// WebView.
		manageTutorial();
		irApp.setVisibility(View.VISIBLE);
		irApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Loading a blank page stops the tutorial content before the screen is hidden;
				// tutorialFlag "NO" records that it was dismissed.
				tutorial.loadUrl("about:blank");
				Common.tutorialFlag = "NO";
				irApp.setVisibility(View.GONE);
				if (Screens.isTabletXLarge(HomeActivity.this)) {
					findViewById(R.id.canales).setVisibility(View.VISIBLE);
					findViewById(R.id.logout).setVisibility(View.VISIBLE);
				} else {
					opciones.setVisibility(View.VISIBLE);
				}
				if (header.findViewById(R.id.lycanales) != null) {
					header.findViewById(R.id.lycanales).setVisibility(View.VISIBLE);
				}

				hideTutorial();
				// The 800 ms delay comes after hideTutorial's 700 ms fade, so the login appears
				// once the tutorial has faded out.
				if (showLogin) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							MetodosComunes.showLogin(HomeActivity.this);

						}
					}, 800);

				}

			}
		});

		// While the tutorial is up, tablets hide their channel, logout and tutorial buttons and
		// phones hide the options button; the dismiss handler restores them.
		if (Screens.isTabletXLarge(this)) {
			findViewById(R.id.canales).setVisibility(View.INVISIBLE);
			findViewById(R.id.logout).setVisibility(View.INVISIBLE);
			findViewById(R.id.tutorialBton).setVisibility(View.INVISIBLE);
		} else {
			opciones.setVisibility(View.INVISIBLE);
		}
	} 

	// Persists FIRSTTIME false. A visible tutorial fades out over 700 ms and is then hidden; one
	// still loading is stopped and hidden at once, and the tutorial button reappears. Both paths
	// show content_home and re-measure.
	private void hideTutorial() {
		dontShow = true;
		Common.mSharedPreferences.edit().putBoolean("FIRSTTIME", false).commit();
		if (tutorial != null && tutorial.getVisibility() == View.VISIBLE) {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(700);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.content_home).setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					tutorial.setVisibility(View.INVISIBLE);
					findViewById(R.id.content_home).setVisibility(View.VISIBLE);
					// content_home was GONE while the tutorial showed, so the header-based sizes
					// are measured again after the next layout.
					ViewTreeObserver observer = header.getViewTreeObserver();
					if (observer.isAlive()) {
						setMeasure(observer);
					}
				}
			});
			tutorial.startAnimation(anim);

		} else {
			findViewById(R.id.content_home).setVisibility(View.VISIBLE);
			tutorial = (WebView) findViewById(R.id.tutorial);
			tutorial.stopLoading();
			tutorial.setVisibility(View.INVISIBLE);
			findViewById(R.id.tutorialBton).setVisibility(View.VISIBLE);
			ViewTreeObserver observer = header.getViewTreeObserver();
			if (observer.isAlive()) {
				setMeasure(observer);
			}
		}

	}

	private void inicView() {
		// Screen size is stored in Common because the pager size and other shared code read it
		// from there.
		Common.ancho = Screens.getAnchoPantalla(HomeActivity.this);
		Common.alto = Screens.getAltoPantalla(HomeActivity.this);

		table = (FrameLayout) findViewById(R.id.detailFragment);
		list = (FrameLayout) findViewById(R.id.listFragment);
		int alto = Common.alto;
		int ancho = Common.ancho;

		// Heights are usually 0 here because layout has not run yet. With alto 800, tamCabFot 0
		// and tamMargins 20, altoPager is 800 and anchoPager is (780*16)/9 = 1386 by integer
		// division. setMeasure replaces both after layout.
		tamCabFot = header.getHeight() + header_state.getHeight() + handler.getHeight();
		ViewTreeObserver observer = header.getViewTreeObserver();
		if (observer.isAlive()) {

			setMeasure(observer);
		}
		int tamPadMar = 0;
		// When no heights are known yet on extra-large screens, the first drawer tab is
		// preselected and extra padding is added to tam.
		if ((tamCabFot == 0) && Screens.isXlarge(this)) {

			handler.findViewById(R.id.pestanna1).setSelected(true);
			tamPadMar = (int) getResources().getDimension(R.dimen.highlight_padding_general);

		}

		tam = (tamCabFot + tamPadMar);

		tamMargins = (int) getResources().getDimension(R.dimen.highlight_margin_small);
		int h_extra = Math.round(Screens.convertDpToPixel(Common.hextra, this));
		Common.altoPager = Common.alto - tamCabFot;

		Common.anchoPager = (((Common.altoPager - tamMargins) * 16) / 9);

		// Height uses a fixed 120 px extra here; setMeasure rebuilds it with Common.hextra
		// converted from dp.
		rl = new LayoutParams(Common.anchoPager, Common.altoPager + 120);
		// The drawer starts closed, so touch is unblocked until it opens.
		Common.bBlockTouch = false;
		lp = new LayoutParams(Common.anchoPager, Common.altoPager);
		lp.addRule(RelativeLayout.BELOW, R.id.header_state);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);

		before = (ImageButton) findViewById(R.id.before);
		before.setOnClickListener(this);
		now = (ImageButton) findViewById(R.id.now);

		// With no saved page, the "now" button starts highlighted to match the pager's default
		// page 1.
		if (currentPage == -1) {
			now.setSelected(true);
		}

		now.setOnClickListener(this);
		after = (ImageButton) findViewById(R.id.after);
		after.setOnClickListener(this);

		velado = (ImageView) findViewById(R.id.velado);
		if (Screens.isTabletXLarge(this)) {
			((RelativeLayout) findViewById(R.id.frameLayoutBottom)).setLayoutParams(rl);

		}

		// Must follow lp's creation, since the tablet branch applies lp to the pager; the drawer
		// listeners below use mViewPager when they fire.
		viewPagerInicialize();
		radioBottomSlide = (CustomSlidingDrawer) findViewById(R.id.slide_bottom);

		radioBottomSlide.findViews();

		radioBottomSlide.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// The first open builds the fragments for tab 0; later opens refresh whichever
				// social fragments are visible. Opening always blocks touch and disables paging
				// under the drawer.
				if (bFirstTime) {
					fragmentManagement(0, false);
					bFirstTime = false;
				} else {

					if ((listFragment != null) && (listFragment.isVisible())) {
						listFragment.updateView();

					}
					if ((momentolistFragment != null) && (momentolistFragment.isVisible())) {
						momentolistFragment.updateView();

					}
					if ((tableFragment != null) && (tableFragment.isVisible())) {
						tableFragment.updateView();

					}
				}

				Common.bBlockTouch = true;

				mViewPager.setEnabled(false);

				Common.bClose = false;
			}
		});

		radioBottomSlide.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				Common.bClose = true;

				Common.bBlockTouch = false;

				mViewPager.setEnabled(true);

				// Closing re-enables the pager and re-runs onPageSelected so the button highlight
				// and page-view stat match the current page again.
				onPageSelected(mViewPager.getCurrentItem());

			}
		});
		if (Screens.isTabletXLarge(this)) {
			mViewPager.setLayoutParams(lp);
			mViewPager.invalidate();
		}

		// An origin tab from the launch intent opens the drawer on that tab; otherwise the tab
		// defaults to 0.
		if (mSource != -1) {

			radioBottomSlide.open();
			radioBottomSlide.setPestannaSelected(mSource);

		} else {
			mSource = 0;
		}
		if (Screens.isTabletXLarge(this)) {
			findViewById(R.id.tutorialBton).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showTutorial(false);

				}
			});
		}

	}

	// Adds a one-shot global layout listener that recomputes tamCabFot, the pager size and the
	// tablet layout params from the real view heights, then removes itself. A NullPointerException
	// is swallowed, and in that case the listener is not removed.
	public void setMeasure(ViewTreeObserver observer) {
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					tamCabFot = (header_state.getHeight() + header.getHeight() + handler.getHeight());
					// The pager height is adjusted for one device model: 30 px less there and 10
					// px more elsewhere. With alto 1600, tamCabFot 200 and tamMargins 20 on other
					// devices, altoPager is 1410 and anchoPager is (1390*16)/9 = 2471.
					if (Build.MODEL.equals("Nexus 10")) {
						Common.altoPager = (Common.alto - (tamCabFot) - 30);
					} else {
						Common.altoPager = ((Common.alto - (tamCabFot)) + 10);
					}

					Common.anchoPager = (((Common.altoPager - tamMargins) * 16) / 9);
					Resources r = HomeActivity.this.getResources();
					float h_extra = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Common.hextra,
							r.getDisplayMetrics());
					rl = new LayoutParams(Common.anchoPager, (int) (Common.altoPager + h_extra));
					lp = new LayoutParams(Common.anchoPager, Common.altoPager);
					lp.addRule(RelativeLayout.BELOW, R.id.header_state);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
					if (Screens.isTabletXLarge(HomeActivity.this)) {
						((RelativeLayout) findViewById(R.id.frameLayoutBottom)).setLayoutParams(rl);
						((RelativeLayout) findViewById(R.id.frameLayoutBottom)).invalidate();
					}

					// Before API 16 only the older remove method exists; removing the listener
					// keeps each setMeasure call to a single recomputation.
					if (android.os.Build.VERSION.SDK_INT < 16) {
						header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					if (Screens.isTabletXLarge(HomeActivity.this)) {
						mViewPager.setLayoutParams(lp);
						mViewPager.invalidate();
					}
					// After layout the main header is used again, and channels and header state
					// are redrawn into it.
					headerAux = header;
					MetodosComunes.manageCanales(headerAux, HomeActivity.this);
					MetodosComunes.headerInicialize(headerAux, HomeActivity.this);
				} catch (NullPointerException n) {
				}

			}
		});
	}

	public void fragmentManagement(final int source, boolean firstTime) {
		// Records the tab and clears bFirstTime so the drawer's open listener refreshes instead of
		// rebuilding, then picks the phone or extra-large tablet layout.
		mSource = source;
		bFirstTime = false;
		if (!Screens.isTabletXLarge(HomeActivity.this)) {
			fragmentManagementMvl(source, firstTime);
		} else {
			fragmentManagementTablet(source, firstTime);
		}
	}

	public void fragmentManagementMvl(final int source, boolean firstTime) {
		fragManager = getSupportFragmentManager();
		fragTransaction = fragManager.beginTransaction();

		// The moment-list path runs when the moment list doesn't exist yet, is currently visible,
		// or firstTime is forced. The else branch runs when the moment list exists but is hidden,
		// so only the comment list gets the new tab.
		if ((momentolistFragment == null) || (momentolistFragment.isVisible()) || firstTime) {

			Mobile_ListSocialMomentoFragment momentoTest = (Mobile_ListSocialMomentoFragment) fragManager
					.findFragmentByTag("MOMENTO_SOCIAL");

			// With no fragment tagged "MOMENTO_SOCIAL", both fragments are added to the same frame
			// with one shared arguments bundle, and the comment list is hidden so the moment list
			// shows.
			if (momentoTest == null) {
				Bundle arguments = new Bundle();
				arguments.putInt("source", mSource);

				momentolistFragment = new Mobile_ListSocialMomentoFragment();
				fragTransaction.add(R.id.detailFragment, momentolistFragment, "MOMENTO_SOCIAL");
				momentolistFragment.setArguments(arguments);

				listFragment = new ListSocialFragment();

				listFragment.setArguments(arguments);
				fragTransaction.add(R.id.detailFragment, listFragment, "ListFragment");

				fragTransaction.hide(listFragment);

				fragTransaction.commitAllowingStateLoss();
				// The videos-only button is selected because the moment list is the one showing.
				inicButton();

			} else {
				inicButton();
				try {
					momentolistFragment = momentoTest;
					// An existing but hidden moment list is shown again and the comment list is
					// hidden, whether it is held in the field or found by its tag.
					if ((momentolistFragment != null) && (!momentolistFragment.isVisible())) {
						if (listFragment == null) {
							listFragment = (ListSocialFragment) fragManager.findFragmentByTag("ListFragment");
						}
						if (listFragment != null) {
							fragTransaction.hide(listFragment);
						}
						fragTransaction.show(momentolistFragment);
						fragTransaction.commitAllowingStateLoss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reloads the moment list for the requested tab, whether the fragment is new or
				// reused.
				momentolistFragment.changeData(source);

			}

		} else if (listFragment != null) {
			if ((momentolistFragment != null) && (momentolistFragment.isVisible())) {
				fragTransaction.show(listFragment);
				fragTransaction.hide(momentolistFragment);
				fragTransaction.commitAllowingStateLoss();
				solo_videos.setSelected(false);
			}
			listFragment.changeData(source);

		}

	}

	// Videos-only toggle for phones: selected means the moment list is showing, unselected means
	// the comment list. Each tap swaps which one is visible and reloads it for mSource. Opening
	// the comment list sends a stat for tabs 0 to 2, and the transaction is committed at the end.
	public void inicButton() {
		solo_videos = (Button) content.findViewById(R.id.solo_videos);
		solo_videos.setSelected(true);
		solo_videos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragManager = getSupportFragmentManager();
				fragTransaction = fragManager.beginTransaction();
				if (listFragment.isVisible()) {
					solo_videos.setSelected(true);
					fragTransaction.hide(listFragment);

					fragTransaction.show(momentolistFragment);

					momentolistFragment.changeData(mSource);

				} else {
					solo_videos.setSelected(false);
					fragTransaction.hide(momentolistFragment);
					fragTransaction.show(listFragment);

					listFragment.changeData(mSource);
					switch (mSource) {
						case 0:
							if (!Screens.isTabletXLarge(getApplicationContext())) {
								StatsManage.sendView(getString(R.string.stats_com_ult));
							}
							break;
						case 1:
							if (!Screens.isTabletXLarge(getApplicationContext())) {
								StatsManage.sendView(getString(R.string.stats_com_pop));
							}
							break;
						case 2:
							if (!Screens.isTabletXLarge(getApplicationContext())) {
								StatsManage.sendView(getString(R.string.stats_com_mi));
							}
							break;
						default:
							break;
					}

				}
				fragTransaction.commitAllowingStateLoss();
			}
		});
	}

	// Tablets add the table (argument key "origen") and the list (key "source") side by side and
	// put the transaction on the back stack. When the table already exists, both fragments are
	// found by tag and reloaded on the UI thread.
	public void fragmentManagementTablet(final int source, boolean firstTime) {
		fragManager = getSupportFragmentManager();
		TableSocialFragment tableTest = (TableSocialFragment) fragManager.findFragmentByTag("TABLE_SOCIAL");
		if ((tableTest == null) || firstTime) {
			fragTransaction = fragManager.beginTransaction();
			tableFragment = new TableSocialFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("origen", source);
			tableFragment.setArguments(arguments);
			fragTransaction.add(R.id.detailFragment, tableFragment, "TABLE_SOCIAL");

			listFragment = new ListSocialFragment();
			arguments = new Bundle();
			arguments.putInt("source", source);
			listFragment.setArguments(arguments);
			fragTransaction.add(R.id.listFragment, listFragment, "ListFragment");
			fragTransaction.addToBackStack(null);
			fragTransaction.commitAllowingStateLoss();
			solo_videos = (Button) content.findViewById(R.id.solo_videos);
			solo_videos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					manageList();
				}
			});
		} else {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listFragment = (ListSocialFragment) fragManager.findFragmentByTag("ListFragment");
					listFragment.changeData(source);
					tableFragment = (TableSocialFragment) fragManager.findFragmentByTag("TABLE_SOCIAL");
					tableFragment.changeData(source);

				}
			});

		}

	}

	// Toggles the tablet comment list. Hiding it gives the table the full width with 3 columns;
	// showing it gives a 2:1 split with 2 columns, applied through changeWeightSocial.
	public void manageList() {
		fragTransaction = fragManager.beginTransaction();
		listFragment = (ListSocialFragment) fragManager.findFragmentByTag("ListFragment");
		if (listFragment != null) {
			if (listFragment.isVisible()) {
				solo_videos.setSelected(true);
				fragTransaction.hide(listFragment);
				changeWeightSocial(3);
			} else {
				solo_videos.setSelected(false);
				fragTransaction.show(listFragment);
				changeWeightSocial(2);
			}
		} else {
			changeWeightSocial(2);
			solo_videos.setSelected(false);
			fragTransaction.setCustomAnimations(R.anim.left_right, R.anim.right_left);
			if (listFragment != null) {
				fragTransaction.add(R.id.listFragment, listFragment, "ListFragment");
			}
		}
		fragTransaction.commitAllowingStateLoss();
	}

	// The first call finds the pager, builds the three-page adapter and restores the page. Later
	// calls only refresh the adapter and restore the page.
	public void viewPagerInicialize() {

		if (mViewPager == null) {
			mViewPager = (ViewPagerCustomDuration) this.findViewById(R.id.pager);
			if (Screens.isTabletXLarge(this)) {
				mViewPager.setLayoutParams(lp);
				mViewPager.invalidate();
				mViewPager.setPageMargin(50);
				mViewPager.setHorizontalFadingEdgeEnabled(true);
				mViewPager.setFadingEdgeLength(30);

			}

			fragments = new ArrayList<Fragment>();
			if (beforeFr == null) {
				beforeFr = new BeforeFragment();
				beforeFr.setRetainInstance(false);
				nowFr = new NowFragment();
				nowFr.setRetainInstance(false);
				afterFr = new AfterFragment();
				afterFr.setRetainInstance(false);
			}
			fragments.add(beforeFr);
			fragments.add(nowFr);
			fragments.add(afterFr);
			mPagerAdapter = new AdapterFragmentPager(getSupportFragmentManager(), fragments);
			mViewPager.setAdapter(mPagerAdapter);
			// A limit of 3 keeps all three pages alive, so the page updates in
			// setObserverEmisiones can reach every page.
			mViewPager.setOffscreenPageLimit(3);
			if (currentPage != -1) {
				mViewPager.setCurrentItem(currentPage);
			} else {
				mViewPager.setCurrentItem(1);
			}
			// With currentPage -1 this hits the default case and changes nothing; the "now" button
			// was already highlighted in inicView.
			onPageSelected(currentPage);
			mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			mViewPager.setOnPageChangeListener(this);
			if (Common.bBlockTouch) {
				Alerts.showAlertDialog(this, "Datos obsoletos por fallo en su conexión");
			}

			// Emissions come from the cache when none are in memory, so the pages have something
			// to show before the network update.
			if ((JsonParseEmision.getEmisionesAhora() == null) || (JsonParseEmision.getEmisionesAhora().size() <= 0)) {
				JsonParseEmision.setEmisionesFromCache();
			}

			// When the now page's data differs from the current emission data, all three pages are
			// updated immediately.
			if ((mViewPager != null) && (!((NowFragment) mPagerAdapter.getItem(1)).equalsArray())) {
				setObserverEmisiones(true);
			}

		} else {

			mPagerAdapter.notifyDataSetChanged();
			if (currentPage != -1) {
				mViewPager.setCurrentItem(currentPage);
			} else {
				mViewPager.setCurrentItem(1);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Highlights the button that matches the page and sends that page's view stat; other
		// positions, such as -1, do nothing.
		switch (position) {
			case 0:
				StatsManage.sendView(getString(R.string.stats_home_antes));
				
				now.setSelected(false);
				before.setSelected(true);
				after.setSelected(false);
				break;
			case 1:
				StatsManage.sendView(getString(R.string.stats_home_ahora));
				now.setSelected(true);
				before.setSelected(false);
				after.setSelected(false);
				break;
			case 2:
				StatsManage.sendView(getString(R.string.stats_home_despues));
				now.setSelected(false);
				before.setSelected(false);
				after.setSelected(true);
				break;
			default:
				break;
		}

	}

	private void setClickable(boolean click) {
		now.setClickable(click);
		before.setClickable(click);
		after.setClickable(click);
	}

	@Override
	public void onClick(View v) {
		// While the drawer is open (bBlockTouch), a page button first re-enables the pager and
		// animates the drawer closed. The jump to page 0 is made with the scroll duration factor
		// at 8, which is then set back to 1.
		if (v.getId() == before.getId()) {
			if (Common.bBlockTouch) {
				mViewPager.setEnabled(true);
				radioBottomSlide.animateClose();
			}
			if (velado.getVisibility() != View.VISIBLE) {
				mViewPager.setScrollDurationFactor(8);
				mViewPager.setCurrentItem(0, true);
				mViewPager.setScrollDurationFactor(1);
			}
		} else if (v.getId() == now.getId()) {
			if (Common.bBlockTouch) {
				mViewPager.setEnabled(true);
				radioBottomSlide.animateClose();
			}
			if (velado.getVisibility() != View.VISIBLE) {
				mViewPager.setScrollDurationFactor(8);
				mViewPager.setCurrentItem(1, true);
				mViewPager.setScrollDurationFactor(1);
			}
		} else if (v.getId() == after.getId()) {
			if (Common.bBlockTouch) {
				mViewPager.setEnabled(true);
				radioBottomSlide.animateClose();
			}
			if (velado.getVisibility() != View.VISIBLE) {
				mViewPager.setScrollDurationFactor(8);
				mViewPager.setCurrentItem(2, true);
				mViewPager.setScrollDurationFactor(1);
			}
		}
	}

	@Override
	public void setTimerHomeUpdate() {
		// The update-timer tick refreshes the visible social fragments only when online, with the
		// pager built, the tab not 2 and the drawer open.
		if (Networks.isOnline(this) && mViewPager != null && mSource != 2 && radioBottomSlide.isOpened()) {
			updateViews(false);
		}
	}

	// Needs tableFragment to be non-null. For num 2 the table and list get weights 2 and 1 at zero
	// width, so about two thirds and one third; any other value gives the table weight 3 and the
	// list 0, the full width.
	public void changeWeightSocial(int num) {

		tableFragment.setNumColumns(num);
		if (num == 2) {

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
			table.setLayoutParams(param);

			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			list.setLayoutParams(param1);
			table.invalidate();
			list.invalidate();
		} else {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3);
			table.setLayoutParams(param);

			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0);
			list.setLayoutParams(param1);
			table.invalidate();
			list.invalidate();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		hideProgress();

		// Request 1 returns the Twitter OAuth verifier from the result extras.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String verifier = (String) data.getExtras().get("oauth_verifier");
				TwitterManager.newInstance().authorize(verifier);
			}
		} else if (requestCode == 1 || requestCode == 9000) {
			if (resultCode == RESULT_OK) {
				GPManager.newInstance().authorize(requestCode, resultCode);
			}
		} else if (requestCode == 5) {
			Common.bBlockTouch = true;
			Common.bClose = false;
			radioBottomSlide.open();
			int origen = 0, indice = 0;
			boolean bComentario = false;
			// Missing extras leave origen and indice at 0 and bComentario false.
			if ((data != null) && (data.getExtras().containsKey("ORIGEN"))) {
				origen = (Integer) data.getExtras().get("ORIGEN");
			}
			if ((data != null) && (data.getExtras().containsKey("indice"))) {
				indice = (Integer) data.getExtras().get("indice");
			}
			if ((data != null) && (data.getExtras().containsKey("isComentario"))) {
				bComentario = (Boolean) data.getExtras().get("isComentario");
			}
			// Both tabs are selected in turn, so mSource's tab is the one left selected.
			radioBottomSlide.setPestannaSelected(origen);
			radioBottomSlide.setPestannaSelected(mSource);
			if ((tableFragment != null) && (tableFragment.isVisible()) && (!bComentario)) {

				tableFragment.setPosition(indice);

			} else if ((momentolistFragment != null) && (momentolistFragment.isVisible()) && (!bComentario)) {
				momentolistFragment.setPosition(indice);
			}

		} else if (requestCode == 32665) {
			// The Facebook result is forwarded only while bShowLogin is set.
			if (bShowLogin) {
				FacebookManager.newInstance().authorize(requestCode, resultCode, data);
			}

		}

	}

	// Opens the moment detail at index 0 for request code 5, which onActivityResult handles;
	// without any moments it only shows a toast.
	public void initDetailMoment() {
		if (JsonParseMomento.getMomentos() != null) {
			Intent intent = new Intent(this, DetalleMomentoActivity.class);
			intent.putExtra("INDICE", 0);
			intent.putExtra("ORIGEN", mSource);
			startActivityForResult(intent, 5);
			showProgress();
			overridePendingTransition(R.anim.slide_in, R.anim.stay);
		} else {
			Toast.makeText(this, getString(R.string.no_moments), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {

		// Back is handled in priority order: visible login, open drawer, open phone menu;
		// otherwise it asks to exit.
		if ((MetodosComunes.login != null) && (MetodosComunes.login.isVisible())) {
			MetodosComunes.showLogin(this);
		} else if (radioBottomSlide.isOpened()) {
			radioBottomSlide.close();
		} else if ((!Screens.isTabletXLarge(HomeActivity.this)) && (sm.isMenuShowing())) {

			sm.toggle(true);
		} else {
			doExit();
		}
	}

	// Pushes new emission data into the three pages, cast by their fixed adapter positions 0, 1
	// and 2.
	@Override
	public void setObserverEmisiones(boolean result) {

		// controlamos que no se ha borrado la pantalla
		if ((mViewPager != null) && (mPagerAdapter != null)) {
			((BeforeFragment) mPagerAdapter.getItem(0)).updateEmisionesBefore();
			((NowFragment) mPagerAdapter.getItem(1)).updateEmisionesNow(this);
			((AfterFragment) mPagerAdapter.getItem(2)).updateEmisionesAfter();
		} else if ((mViewPager != null) && (!result)) {
			((NowFragment) mPagerAdapter.getItem(1)).updateDuration(this);
		}

	}

	@Override
	public void setTimerHourUpdate(boolean result) {
		// A failed hour-timer check blocks touch and alerts once until stateConection resets
		// bAlert.
		if (!result) {

			if (bAlert == false) {
				Common.bBlockTouch = true;
				bAlert = true;
				Alerts.showAlertDialog(HomeActivity.this, getString(R.string.no_net));
			}
		}
	}

	// Delegates to the drawer, which holds the videos-only state.
	public boolean isSoloVideos() {

		return radioBottomSlide.isSoloVideos();
	}

	// Called by the network receiver. Online restarts the update timer, re-runs initData after a
	// loss, syncs the touch flags with the drawer and shows the drawer. Offline marks the loss,
	// blocks touch, cancels parsing and hides the drawer.
	@Override
	public void stateConection(boolean connect) {
		bAlert = false;
		if (Networks.isOnline(this)) {
			Timer_HomeUpdate.setObserver(this);
			Timer_HomeUpdate.inicioTimer(this, this);
			if (bWasLost) {
				MetodosComunes.initData(this);
				bWasLost = false;
			}
			if (radioBottomSlide != null) {
				if (radioBottomSlide.isOpened()) {
					Common.bClose = false;
					Common.bBlockTouch = true;
				} else {
					Common.bClose = true;
					Common.bBlockTouch = false;
				}
				radioBottomSlide.setVisibility(View.VISIBLE);
			}
		} else {
			bWasLost = true;
			Common.bBlockTouch = true;
			JsonParseEmision.cancelAsync();
			if (radioBottomSlide != null) {
				radioBottomSlide.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void doExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog can't be dismissed without choosing. "Yes" sends the close stat, stops the
		// hour timer, clears comment and moment data, sends the user to the home screen and
		// finishes; if any of that throws, the process exits.
		builder.setMessage(getString(R.string.exit_message)).setCancelable(false)
				.setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						try {
							StatsManage.appClose();
							Timer_Hour.finTimer();
							JsonParseComentario.clearData();
							JsonParseMomento.clearData();
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addCategory(Intent.CATEGORY_HOME);
							HomeActivity.this.startActivity(intent);
							HomeActivity.this.finish();
						} catch (Exception e) {
							System.runFinalizersOnExit(true);
							System.exit(0);
						}

					}
				}).setNegativeButton(getString(R.string.exit_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// Opens the capture screen for a broadcast only when online. It stores the current page for
	// the return trip, stops update callbacks and parsing, and shows the progress bar, which
	// onStart and onResume hide again.
	public void inicia(Struct_Emision emision) {
		if (Networks.isOnline(this)) {
			currentPage = mViewPager.getCurrentItem();
			Timer_HomeUpdate.setObserver(null);
			JsonParseEmision.cancelAsync();
			findViewById(R.id.headerPb).setVisibility(View.VISIBLE);
			Intent intent = new Intent(HomeActivity.this, CapturaActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("emision", emision);
			startActivity(intent);

			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			Toast.makeText(HomeActivity.this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
			hideProgress();
		}
	}

	// Sends the close stat, waits 500 ms on the calling thread and then finishes.
	public void finalizarApp() {
		StatsManage.appClose();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
	}

	// Shows the header progress bar; hideProgress hides it again.
	public void showProgress() {

		findViewById(R.id.headerPb).setVisibility(View.VISIBLE);
	}

	public void hideProgress() {

		findViewById(R.id.headerPb).setVisibility(View.INVISIBLE);
	}

	// Picks the tablet or phone tutorial page and configures the WebView: JavaScript on, wide
	// viewport fitted to the screen, no zoom and the screen kept on. Any exception shows an error
	// dialog whose button finishes the activity.
	public void manageTutorial() {
		String url;
		if (Screens.isTabletXLarge(this)) {
			url = "http://tutorials.example/contenidos/tutoriales/tablet.htm";
		} else {
			url = "http://tutorials.example/contenidos/tutoriales/android.htm";
		}
		try {
			tutorial.setInitialScale(1);
			tutorial.getSettings().setJavaScriptEnabled(true);
			tutorial.getSettings().setLoadWithOverviewMode(true);
			tutorial.getSettings().setUseWideViewPort(true);
			tutorial.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			tutorial.setScrollbarFadingEnabled(false);

			tutorial.getSettings().setSupportZoom(false);
			tutorial.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			tutorial.setKeepScreenOn(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tutorial.addJavascriptInterface(this, "android");
			}
			tutorial.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
				}
			});

			tutorial.setWebViewClient(new HelloWebViewClient());
			tutorial.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();

			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setMessage(getString(R.string.error));
			ad.setButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					HomeActivity.this.finish();
					return;
				}
			});
			ad.show();

		}
	}

	// Keeps tutorial navigation inside the WebView and reveals it only once a page has finished
	// loading.
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;

		}

		public void onPageFinished(WebView view, String url) {
			// dontShow stops a page that finishes after dismissal from making the tutorial visible
			// again.
			if (!dontShow) {
				tutorial.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// The tutorial's account goes to the tutorial's own host alone.
			if ("tutorials.example".equalsIgnoreCase(host))
				handler.proceed("TUTORIAL_USER", "TUTORIAL_PASSWORD");
			else
				handler.cancel();

		}

		/**
		 * Any load error shows a short toast with the WebView's error description.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(HomeActivity.this, "No hubo respuesta del servidor." + description, Toast.LENGTH_SHORT)
					.show();

		}
	}

	@SuppressWarnings("unused")
	private void pauseBrowser() {
		callHiddenWebViewMethod(tutorial, "onPause");
		tutorial.setVisibility(View.INVISIBLE);
	}

	private void callHiddenWebViewMethod(WebView wv, String name) {
		try {
			if (tutorial == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			Method method = WebView.class.getMethod(name);
			method.invoke(tutorial);
		} catch (Exception e) {

		}
	}

	// Null-checked because it may be called before inicView has found the drawer.
	public void showNewContent(boolean show) {
		if (radioBottomSlide != null) {
			radioBottomSlide.showNewContent(show);
		}
	}

	// Reports false until the drawer exists.
	public boolean isNuevosVisible() {
		if (radioBottomSlide != null) {
			return radioBottomSlide.isNuevosVisible();
		}
		return false;
	}

	// Only visible social fragments are scrolled back to their first item.
	public void scrollToFirst() {
		if ((tableFragment != null) && (tableFragment.isVisible())) {
			tableFragment.scrollToFirst();
		}
		if ((listFragment != null) && (listFragment.isVisible())) {
			listFragment.scrollToFirst();
		}
		if ((momentolistFragment != null) && (momentolistFragment.isVisible())) {
			momentolistFragment.scrollToFirst();
		}

	}

	public RelativeLayout getHeader() {
		return headerAux;
	}

	// Passes isButton to every visible social fragment; the update timer passes false.
	public void updateViews(boolean isButton) {
		if ((tableFragment != null) && (tableFragment.isVisible())) {
			tableFragment.update(isButton);
		}
		if ((listFragment != null) && (listFragment.isVisible())) {
			listFragment.update(isButton);
		}
		if ((momentolistFragment != null) && (momentolistFragment.isVisible())) {
			momentolistFragment.update(isButton);
		}
	}

	/*
	 * 
	 * Inicio PUSH ANDROID BASED
	 */

	@Override
	public void onNewIntent(Intent intent) {
		// Intents delivered to the running activity go through the same push check as the launch
		// intent in onCreate.
		super.onNewIntent(intent);
		checkMessage(intent);
	}

	// The push-message action is prefixed with the package name and registered only while
	// broadcastPush is true; the registration receiver is always registered. Both are undone in
	// unregisterReceivers.
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName()
				+ ".action.PUSH_MESSAGE_RECEIVE");

		if (broadcastPush)
			registerReceiver(mReceiver, intentFilter);

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
				+ "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// unregisterReceiver throws when the receiver isn't registered, for example when
		// broadcastPush was false, so each call is guarded separately.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass.
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// pass through
		}
	}

	// Registration broadcasts from the push library go through the same extra check as incoming
	// intents.
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	// Marks bPush and handles the payload when the push extra is present. resetIntentValues then
	// clears extras from getIntent(), the activity's stored intent, not necessarily the intent
	// passed in here.
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				bPush = true;
				doOnMessageReceive(intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT"));

			}
			resetIntentValues();
		}

	}

	// A push received while registered carries its JSON payload under "pw_data_json_string".
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			doOnMessageReceive(intent.getExtras().getString(
					"pw_data_json_string"));
		}
	};

	// The payload needs a "title"; without it a JSONException is thrown and nothing is shown. With
	// "u", the nested JSON string is parsed and an "idemision" is appended to URL_BASE_EMISION, so
	// {"title":"X","u":"{\"idemision\":\"42\"}"} fetches URL_BASE_EMISION + "42". Without "u",
	// only a title dialog appears.
	public void doOnMessageReceive(String message) {

		try {
			JSONObject messageJson = new JSONObject(message);

			title = messageJson.getString("title");
			// compruebo que el campo u trae informacion
			if (messageJson.has("u")) {

				JSONObject customJson = new JSONObject(
						messageJson.getString("u"));
				// compruebo que el campo u trae la informacion que necesito
				if (customJson.has("idemision")) {
					String content = URLs.URL_BASE_EMISION
							+ customJson.getString("idemision");
					JsonEmisionData.getEmisionNotificaciones(this, content);
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(title)
						.setTitle("+TVE")
						.setCancelable(false)
						.setPositiveButton("Aceptar",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (JSONException e) {
		}
	}

	// Only the first matching push key, in the order listed, is removed per call; the intent is
	// then stored back with setIntent.
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	// Asks for confirmation using the title of the last push message; "Aceptar" opens the capture
	// screen for the given broadcast and "Cancelar" just closes the dialog.
	@Override
	public void setEmision(final Struct_Emision emision) {

		final Intent intent = new Intent(HomeActivity.this,
				CapturaActivity.class);

		intent.putExtra("emision", emision);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title)
				.setTitle("+TVE")
				.setCancelable(false)
				.setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(intent);
							}
						})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/* Fin PUSH */
}
