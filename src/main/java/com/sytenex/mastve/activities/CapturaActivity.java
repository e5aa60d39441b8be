/*
 * Shows one broadcast, passed in as the "emision" Parcelable extra, with three sections: an event
 * list, comments and capture. On phones the sections are three fragments in one container,
 * switched by tabs, with a settings menu sliding in from the right. On extra-large tablets they
 * are pages of a ViewPager fed by AdapterFragmentEmision. onCreate builds the header, the live and
 * like buttons and the end-of-broadcast timer. onResume builds or restores the sections and the
 * chosen tab, and starts the clock and home timers that onPause stops. Timers, the network
 * receiver and social managers report back through the observer interfaces, and shared state lives
 * in static fields of Common and the JSON parsers.
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.adapters.AdapterFragmentEmision;
import com.sytenex.mastve.animations.ScaleListenerPager;
import com.sytenex.mastve.custom.ViewPagerCustomDuration;
import com.sytenex.mastve.fragments.CajaComentarFragment;
import com.sytenex.mastve.fragments.CapturarFragment;
import com.sytenex.mastve.fragments.ComentarFragment;
import com.sytenex.mastve.fragments.LoginFragment;
import com.sytenex.mastve.fragments.Opciones_Mobile_Fragment;
import com.sytenex.mastve.fragments.SabiasFragment;
import com.sytenex.mastve.fragments.SabiasListFragment;
import com.sytenex.mastve.fragments.SabiasSideBarFragment;
import com.sytenex.mastve.observer.Observer_FinEmision;
import com.sytenex.mastve.observer.Observer_Home;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.parsers.JsonParseHibrido;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.parsers.JsonParseMomentoGrabado;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.timers.Timer_EmisionCaptura;
import com.sytenex.mastve.timers.Timer_EmisionComenta;
import com.sytenex.mastve.timers.Timer_EmisionEvento;
import com.sytenex.mastve.timers.Timer_FinEmision;
import com.sytenex.mastve.timers.Timer_HomeUpdate;
import com.sytenex.mastve.timers.Timer_Hour;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.NetworkReceiver;
import connection.Networks;

import java.text.ParseException;
import java.util.Date;

import observers.NetworkObserver;

import utils.Dates;
import utils.Screens;

/**
 * Much of the code reads mEmision without a null check, so the activity expects the "emision"
 * extra on every launch.
 */
public class CapturaActivity extends SlidingFragmentActivity implements Observer_FinEmision, NetworkObserver,
		 Observer_Home, Observer_ShareComments  {

	private static final String TAG = "CAPTURA_ACTIVITY";

	/**
	 * Only set on extra-large tablets, by initializaPager; phones use the three fragment fields
	 * instead.
	 */
	private ViewPager pager = null;
	private ImageView halo = null;
	private boolean bRepaint = false;

	/**
	 * Set by other code while a login view is open; onBackPressed and the Facebook branch of
	 * onActivityResult read it.
	 */
	public boolean bShowLogin;

	private FragmentManager fragManager;
	private ScaleGestureDetector mScaleDetector;
	private String titulo;
	private Bundle extras;
	private RelativeLayout header;
	private RelativeLayout headerAux;
	private boolean isHome;

	public ComentarFragment comentarFragment;
	private CapturarFragment capturarFragment;
	private SabiasListFragment sabiasListFragment;
	private SabiasSideBarFragment sabiasSideBarFragment;

	private LoginFragment login;

	private ImageButton opciones;
	private Button pestanna1;
	private ImageButton mGusta;
	public Button pestanna2;
	private Button pestanna3;
	/**
	 * Filled from the saved "actual" value on recreation.
	 */
	private int mActual = -1;
	/**
	 * True while the soft keyboard is up for the comment box; the global layout listener sets and
	 * clears it, and onBackPressed uses it to close the box.
	 */
	public boolean bComentar = false;
	private ScaleListenerPager scaleListener;

	private boolean bFullScreen = false;
	/**
	 * Index of the phone tab last shown: 0 event list, 1 comments, 2 capture, -1 none yet. The tab
	 * listeners write it, onActivityResult may set it, and onResume and onSaveInstanceState read
	 * it.
	 */
	private int mOrigen = -1;

	private boolean bRemovingSideBar;

	private String tipology;
	private String mId;

	private Typeface type;

	private boolean bConection = true;

	private boolean bAlertShow = false;

	private ImageButton directo;

	private Struct_Emision mEmision;

	private Opciones_Mobile_Fragment sideMenu;

	/**
	 * True while the activity is being rebuilt or is coming back from another activity. Page-view
	 * stats and showProgress are skipped while it is set, so re-selecting the current tab is not
	 * counted again. onResume clears it at the end.
	 */
	private boolean bResumed = false;

	private SharedPreferences.Editor editor;

	/**
	 * When true, onBackPressed does not reopen the login view; the keyboard listener resets it
	 * when the keyboard closes.
	 */
	public boolean enviar = false;

	/**
	 * Selected item index from setSelectedItem, saved as "selectItem" when it is not -1.
	 */
	private int mIndex = -1;
	private TextView title;
	private CajaComentarFragment comentar;
	private ProgressBar pb;

	/**
	 * Shows the header spinner only on a fresh start, not during a restore or a return from
	 * another activity.
	 */
	public void showProgress() {
		if(!bResumed){		
			findViewById(R.id.headerPb).setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		findViewById(R.id.headerPb).setVisibility(View.INVISIBLE);
	}

	public AdapterFragmentEmision mPagerAdapter;

	/**
	 * Parses the intent and builds the screen. The sections themselves are created later, in
	 * onResume.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		bResumed = false;

		super.onCreate(savedInstanceState);
		Common.bBlockTouch = false;

		// Static parser data from an earlier screen is cleared before this broadcast's data is
		// loaded.
		JsonParseHibrido.clearData();
		JsonParseMomento.clearParticipacionData();

		Common.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = Common.mSharedPreferences.edit();

		setContentView(R.layout.activity_captura);
		setBehindContentView(R.layout.menu_frame);
		pb = (ProgressBar) findViewById(R.id.headerPb);
		// On recreation (rotation, process restore) on a phone, the three section fragments are
		// found again by tag or in the saved bundle. onResume builds new ones only when all three
		// are still null, so this avoids stacking duplicates in the container.
		if (savedInstanceState != null) {

			if (!Screens.isTabletXLarge(CapturaActivity.this)) {
				bResumed = true;
				comentarFragment = (ComentarFragment) getSupportFragmentManager()
						.findFragmentByTag("Comentar");
				capturarFragment = (CapturarFragment) getSupportFragmentManager()
						.findFragmentByTag("Capturar");
				sabiasListFragment = (SabiasListFragment) getSupportFragmentManager()
						.getFragment(savedInstanceState, "SabiasList");
				sabiasSideBarFragment = (SabiasSideBarFragment) getSupportFragmentManager()
						.findFragmentByTag("SabiasSide");
				dismissProgressBar();
			} 
				// This runs on phones and tablets alike, whenever a saved state is present.
				mActual = savedInstanceState.getInt("actual");
			
		}

		if (Screens.isTabletXLarge(CapturaActivity.this)) {
			findViewById(R.id.tutorialBton).setVisibility(View.INVISIBLE);
		}

		setKeyboardObserver();

		
		extras = getIntent().getExtras();
		

		// Any extras without an "origen" key mean the screen was opened from home; a present
		// "origen" key makes isHome false.
		if (extras != null && !extras.isEmpty()) {

			if (extras.containsKey("origen")) {
				isHome = false;
			} else {
				isHome = true;
			}

			if (extras.containsKey("emision")) {

				mEmision = (Struct_Emision) extras.getParcelable("emision");
				
				try {
					// The end timer is armed only when the current time lies strictly between
					// start and end. Its delay is end minus now in ms, e.g. start 21:00, end
					// 22:00, now 21:30 gives 1,800,000 ms. The cast to int holds up to
					// Integer.MAX_VALUE ms, about 24.8 days. A parse failure or a null date leaves
					// the timer unarmed.
					Date ahora = Common.currentHour;
					Date finemison = Dates.StringToDate(
							mEmision.getFecha_Final() + " " + mEmision.getHora_Final(), common.Common.FULL_GUION);
					Date inicio = Dates.StringToDate(
							mEmision.getFecha_Inicio() + " "+ mEmision.getHora_Inicio(), common.Common.FULL_GUION);
					if (ahora.before(finemison) &&  ahora.after(inicio)) {
						Timer_FinEmision.inicioTimer((int) (finemison.getTime() - ahora.getTime()), this);
					}
					
				} catch (ParseException | NullPointerException e) {
					
				}
			}
		}
			header = (RelativeLayout) findViewById(R.id.header);
			if (!Screens.isTabletXLarge(CapturaActivity.this)) {
				// Phone layout: the options menu fragment goes into the sliding menu frame.
				// commitAllowingStateLoss only schedules the transaction, so headerAux is read
				// from the fragment before the transaction has run.
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();
				sideMenu = new Opciones_Mobile_Fragment();
				t.replace(R.id.menu_frame, sideMenu);
				t.commitAllowingStateLoss();
				headerAux = sideMenu.getHeader();

				// customize the SlidingMenu
				SlidingMenu sm = getSlidingMenu();
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setShadowWidthRes(R.dimen.slidingmenuWidth);
				sm.setBehindOffsetRes(R.dimen.slidingmenuOffset);
				sm.setFadeDegree(0.35f);
				// The menu slides in from the right, and TOUCHMODE_MARGIN lets only a drag from
				// the screen edge open it.
				sm.setMode(SlidingMenu.RIGHT);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				
				setSlidingActionBarEnabled(true);

				title = (TextView) findViewById(R.id.titulo);
				title.setVisibility(View.VISIBLE);
			} else {
				// On tablets the activity's own header serves as headerAux. The channel logo is
				// chosen by exact name match; any other name keeps the layout's default
				// background.
				headerAux = header;
				title = (TextView) findViewById(R.id.title_program);
				ImageView logo = (ImageView) findViewById(R.id.logo);
				
				if (mEmision.getId_CanalName().equals("LA1")) {
					logo.setBackgroundResource(R.drawable.la1);
				} else if (mEmision.getId_CanalName().equals("LA2")) {
					logo.setBackgroundResource(R.drawable.la2);
				} else if (mEmision.getId_CanalName().equals("Teledeporte")) {
					logo.setBackgroundResource(R.drawable.tdp);
				} else if (mEmision.getId_CanalName().equals("24h")) {
					logo.setBackgroundResource(R.drawable.h24);
				}
			}

			MetodosComunes.headerInicialize(headerAux, CapturaActivity.this);
			if (headerAux != null)
				MetodosComunes.manageCanales(headerAux, CapturaActivity.this);

			if (mEmision != null) {
				titulo = mEmision.getEmision_Name();
				title.setText(titulo);
				title.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/OfficinaITCRTVESerif-Rg.ttf"));
			}

		
		scaleListener = new ScaleListenerPager(this);
		mScaleDetector = new ScaleGestureDetector(this, scaleListener);

		fragManager = getSupportFragmentManager();

		type = Typeface.createFromAsset(getAssets(),
				"fonts/OfficinaITCRTVESerif-Bd.ttf");
		halo = (ImageView) findViewById(R.id.halo);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				halo.setVisibility(View.INVISIBLE);
			}
		}, 300);

		directo = (ImageButton) findViewById(R.id.direct);

		// Maps the channel name, ignoring case, to its key in Common.directos: "Teledeporte"
		// becomes "TDP" and "24h" becomes "24H". An unknown channel leaves the live streams unset.
		if (mEmision.getId_CanalName().equalsIgnoreCase("LA1")) {
			mEmision.setDirectos(Common.directos.get("LA1"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("LA2")) {
			mEmision.setDirectos(Common.directos.get("LA2"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("Teledeporte")) {
			mEmision.setDirectos(Common.directos.get("TDP"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("24h")) {
			mEmision.setDirectos(Common.directos.get("24H"));

		}
		
		if (mEmision.getId_CanalName().equalsIgnoreCase("LA1")) {
			mEmision.setDirectos(Common.directos.get("LA1"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("LA2")) {
			mEmision.setDirectos(Common.directos.get("LA2"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("Teledeporte")) {
			mEmision.setDirectos(Common.directos.get("TDP"));
		} else if (mEmision.getId_CanalName().equalsIgnoreCase("24h")) {
			mEmision.setDirectos(Common.directos.get("24H"));

		}

		// The live button is active only when there is a stream value, it is not the literal text
		// "null", and the broadcast's momento is 1. Otherwise the button stays invisible and has
		// no listener.
		if (mEmision.getDirectos() != null
				&& !mEmision.getDirectos().equals("null")
				&& mEmision.getMomento() == 1) {
			directo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Networks.isOnline(CapturaActivity.this)) {

							String gaString = String.format(getString(R.string.stats_directo), mEmision.getEmision_Name(), mEmision.getId_Programa());
							StatsManage.sendView(gaString);
							
						String stats_multimedia = String.format(getString(R.string.stats_multimedia), getString(R.string.stats_video),getString(R.string.stats_live));
						StatsManage.sendEvent(stats_multimedia, mEmision.getId_CanalName(), 0);
							Intent video;
						// The player activity depends on the "VITAMIO" preference matching
						// "vitamio" in any case. A missing preference reads as "" and so opens
						// VideoDirectoActivity. The stream value and programme name go along as
						// extras.
						if (Common.mSharedPreferences.getString("VITAMIO", "")
								.equalsIgnoreCase("vitamio")) {
							video = new Intent(CapturaActivity.this, VideoDirectoVitamioActivity.class);
						} else {
							video = new Intent(CapturaActivity.this, VideoDirectoActivity.class);
						}
						video.putExtra("url", mEmision.getDirectos());
						video.putExtra("namePrograma", mEmision.getEmision_Name());
						startActivity(video);
					} else {
						Toast.makeText(CapturaActivity.this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
					}
				}
			});
			directo.setVisibility(View.VISIBLE);
		} else {
			directo.setVisibility(View.INVISIBLE);
		}

		@SuppressWarnings("unused")
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Common.anchoPager,  Common.altoPager + 70);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		
		mGusta = (ImageButton) findViewById(R.id.like);

		// A like needs a network connection; sendLike then checks the login state.
		mGusta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Networks.isOnline(CapturaActivity.this)){
				sendLike(mEmision.getId_Emision(), "EMISION");
				}else{
					Toast.makeText(CapturaActivity.this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Phones hide the RTVE logo in the header; tablets keep it.
		if (!Screens.isTabletXLarge(CapturaActivity.this)) {
			header.findViewById(R.id.logoRtve).setVisibility(View.GONE);
		}

		ImageButton tve_logo = (ImageButton) header.findViewById(R.id.seeing);
		// The header logo goes back to home. CLEAR_TOP drops the activities above an existing
		// HomeActivity, "TUTO" set to "NO" goes along as an extra, and this activity finishes with
		// a fade.
		tve_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String stats_logo = getString(R.string.stats_logo);		
				StatsManage.sendEvent(stats_logo, "", 0);
				showProgressBar();
				Intent home = new Intent(CapturaActivity.this, HomeActivity.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.putExtra("TUTO", "NO");
				startActivity(home);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}	
		});

		if (!Screens.isTabletXLarge(CapturaActivity.this)) {
			// The options button exists only in the phone header. It opens or closes the sliding
			// menu set up above.
			opciones = (ImageButton) header.findViewById(R.id.opciones);
			opciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String gaString = getString(R.string.stats_menu);
					StatsManage.sendView(gaString);
					toggle();
				}
			});
		}
	}

	/**
	 * Redraws the header through MetodosComunes, for example after the login state changes.
	 */
	public void updateHeader() {
		MetodosComunes.headerInicialize(headerAux, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MetodosComunes.initData(this);
		if(GPManager.newInstance().isGPLoggedInAlready()){
		GPManager.newInstance().refreshToken();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Registers as network observer and sets up the sections. On phones they are built once, when
	 * no fragment was recovered; on tablets the pager is built once and then only moved back to
	 * the saved page. The phone tabs are rewired on every resume, and their default selection runs
	 * first. The mOrigen block below then overrides it in a later transaction, so the tab the user
	 * last chose is restored.
	 */
	public void onResume() {
		super.onResume();
		NetworkReceiver.setObserver(this);
		if(bResumed) dismissProgressBar();
		if (!Screens.isTabletXLarge(CapturaActivity.this)
				&& comentarFragment == null
				&& capturarFragment == null
				&& sabiasListFragment == null) {
			initializaFragments();
		} else{
			if (Screens.isTabletXLarge(CapturaActivity.this)) {
				String gaString = String.format(getString(R.string.stats_detalle_emision), mEmision.getEmision_Name(), mEmision.getId_Programa());
				StatsManage.sendView(gaString);
				if (pager == null) {
					initializaPager();
				} else if (mOrigen != -1) {
					pager.setCurrentItem(mOrigen);
				}
			}
		}
		if (!Screens.isTabletXLarge(CapturaActivity.this)) {
			try {
				managePestanasMobile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mOrigen != -1) {
				FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
				// This switch shows the saved section and sends its page view. The next switch
				// sets the final selection on all three tabs, overriding the partial selection set
				// here. A value outside 0–2 commits an empty transaction.
				switch (mOrigen) {
				case 0:
					String actionString3 = String.format(getString(R.string.stats_eventos), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(actionString3);
					fragmentTransaction.show(sabiasListFragment);
					fragmentTransaction.hide(comentarFragment);
					fragmentTransaction.hide(capturarFragment);
					pestanna1.setSelected(true);
					pestanna2.setSelected(false);
					break;
				case 1:
					String actionString2 = String.format(getString(R.string.stats_comenta), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(actionString2);
					fragmentTransaction.show(comentarFragment);
					fragmentTransaction.hide(sabiasListFragment);
					fragmentTransaction.hide(capturarFragment);
					pestanna1.setSelected(true);
					pestanna2.setSelected(false);
					break;
				case 2:
					String actionString = String.format(getString(R.string.stats_captura), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(actionString);
					fragmentTransaction.hide(comentarFragment);
					fragmentTransaction.hide(sabiasListFragment);
					fragmentTransaction.show(capturarFragment);
					pestanna1.setSelected(false);
					pestanna2.setSelected(false);
					pestanna3.setSelected(true);
					break;
				default:
					break;
				}
				switch (mOrigen) {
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
				default:
					break;
				}
				fragmentTransaction.commitAllowingStateLoss();
			} 
		}
		
		StatsManage.resumeActivity(this);
		
		// The clock timer always starts. The home update timer needs a connection, and
		// stateConection starts it once the network returns.
		Timer_Hour.inicioTimer(CapturaActivity.this, this);
		if (Networks.isOnline(this))
			Timer_HomeUpdate.inicioTimer(null, this);
		bResumed = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			if (!Screens.isTabletXLarge(CapturaActivity.this)) {
				outState.putInt("actual", mOrigen);
			} else {
				outState.putInt("actual", pager.getCurrentItem());
			}
			if (mIndex != -1) {
				outState.putInt("selectItem", mIndex);
			}
			if (getSupportFragmentManager().findFragmentByTag("SabiasList") != null) {
					getSupportFragmentManager().putFragment(outState,"SabiasList", sabiasListFragment);
					if (MetodosComunes.login != null) {
						getSupportFragmentManager().putFragment(outState,"LoginFragment", MetodosComunes.login);
					}
			}
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Stops the timers started in onResume so they do not run in the background.
	 */
	public void onPause() {
		super.onPause();
		Timer_Hour.finTimer();
		Timer_HomeUpdate.finTimer(this);
		StatsManage.pauseActivity();
	}

	@Override
	protected void onStop() {
		super.onStop();
		JsonParseMomentoGrabado.clearData();
		JsonParseMomento.clearParticipacionData();
		if(GPManager.newInstance().isGPLoggedInAlready()){
			GPManager.newInstance().disconnect();
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JsonParseMomentoGrabado.clearData();
	}

	/**
	 * Phone-only setup. Every section is created with an "activo" flag from the broadcast (extra,
	 * capturable, comenta), which tells the fragment whether its feature is on. The list and
	 * capture fragments are added to FragmentContainer under the tags "SabiasList" and "Capturar"
	 * that onCreate searches for. A non-capturable broadcast gives capture only the thumbnail
	 * image.
	 */
	private void initializaFragments() {
		fragManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragManager.beginTransaction();

		Bundle args = new Bundle();

		if (mEmision.isExtra()) {
			args.putBoolean("activo", true);
		} else {
			args.putBoolean("activo", false);
		}

		if (mEmision != null)
			args.putParcelable("emision", mEmision);

		sabiasListFragment = new SabiasListFragment();
		Bundle args3 = new Bundle();
		args3.putParcelable("emision", mEmision);
		args3.putBoolean("activo", mEmision.isExtra());
		sabiasListFragment.setArguments(args3);

		fragmentTransaction.add(R.id.FragmentContainer, sabiasListFragment, "SabiasList");

		Bundle args2;
		args2 = new Bundle();
		if (mEmision.isCapturable()) {
			args2.putBoolean("activo", true);
			args2.putString("canal", mEmision.getId_Canal());
			args2.putString("namePrograma", mEmision.getEmision_Name());
			args2.putString("imgUrl", mEmision.getImage_Thumb());
			args2.putInt("momento", mEmision.getMomento());
			args2.putString("idEmision", mEmision.getId_Emision());

		} else {
			args2.putBoolean("activo", false);
			args2.putString("imgUrl", mEmision.getImage_Thumb());
		}
		capturarFragment = new CapturarFragment();
		capturarFragment.setArguments(args2);
		fragmentTransaction.add(R.id.FragmentContainer, capturarFragment,
				"Capturar");
		fragmentTransaction.commitAllowingStateLoss();

		// The comments fragment gets the broadcast id and programme name and uses the tag
		// "Comentar".
		args = new Bundle();
		if (mEmision.isComenta()) {
			args.putBoolean("activo", true);
				} else {
			args.putBoolean("activo", false);
				}
		args.putString("idEmision", mEmision.getId_Emision());
		args.putString("namePrograma", mEmision.getNombrePrograma());

		comentarFragment = new ComentarFragment();
		comentarFragment.setArguments(args);
		fragmentTransaction.add(R.id.FragmentContainer, comentarFragment, "Comentar");		
		
		// The side panel fragment is prepared with the broadcast name only. showFragment later
		// creates and shows a new one for each event.
		args2 = new Bundle();
		args2.putString("namePrograma", mEmision.getEmision_Name());
		sabiasSideBarFragment = new SabiasSideBarFragment();
		sabiasSideBarFragment.setArguments(args2);

	}

	
	/**
	 * Page count rule: all three features give 3; capture with comments, or comments with the
	 * extra list, gives 2; anything else gives 1. For example, capturable and comenta without
	 * extra gives 2. The count is used as the offscreen page limit, so that many pages beside the
	 * current one stay alive.
	 */
	private void initializaPager() {
		int items = 1;
		if (mEmision.isCapturable() && mEmision.isComenta()
				&& mEmision.isExtra()) {
			items = 3;
		} else if ((mEmision.isCapturable() && mEmision.isComenta())
				|| (mEmision.isComenta() && mEmision.isExtra())) {
			items = 2;
		} 
		pager = (ViewPagerCustomDuration) findViewById(R.id.pager);
	
		((ViewPagerCustomDuration) pager).setScrollDurationFactor(100);

		mPagerAdapter = new AdapterFragmentEmision(getSupportFragmentManager(),this);
		mPagerAdapter.addFragment(mEmision, null);
		
		pager.setAdapter(mPagerAdapter);
		pager.setOffscreenPageLimit(items);

		// With three pages the pager first jumps to page 2 with a slow scroll factor. A second
		// later it settles on the right page, takes the capture and list fragments from the
		// adapter, and restores normal scroll speed. The fragments are read after the delay so the
		// adapter has had time to create them.
		if(!bRepaint && items==3){
			pager.setCurrentItem(2);
			pager.invalidate();
			((ViewPagerCustomDuration) pager).setScrollDurationFactor(10);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mEmision.isCapturable()) {
						pager.setCurrentItem(2);
						capturarFragment = (CapturarFragment) mPagerAdapter
								.getItem(2);
					} else {
						pager.setCurrentItem(0);
					}

					if (mEmision.isExtra()) {
						sabiasListFragment = ((SabiasFragment) mPagerAdapter
								.getItem(0)).getListFragment();
					}
					((ViewPagerCustomDuration) pager).setScrollDurationFactor(1);
				}
			}, 1000);
		}else{
			
			if(mEmision.isExtra()){
				pager.setCurrentItem(0);
			}else if(mEmision.isCapturable()){
				pager.setCurrentItem(2);
				capturarFragment = (CapturarFragment) mPagerAdapter.getItem(2);
			}
			
			if (mEmision.isExtra()) {
				sabiasListFragment = ((SabiasFragment) mPagerAdapter.getItem(0)).getListFragment();
			}
		}		
	}

	/**
	 * Phone tabs: each click marks its tab, shows one of the three fragments, hides the other two,
	 * and stores its index in mOrigen. Page views are sent only when bResumed is false. The first
	 * tab shows the broadcast's lema in capitals, but only when the lema is non-null, non-empty
	 * and has no "null" text in it.
	 */
	public void managePestanasMobile() {

		pestanna1 = (Button) findViewById(R.id.pestannna1);

		pestanna1.setTypeface(type);
		if(mEmision.getLema() != null && !mEmision.getLema().contains("null") && !TextUtils.isEmpty(mEmision.getLema()) ) pestanna1.setText(mEmision.getLema().toUpperCase());
		pestanna1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!bResumed){
					String gaString = String.format(getString(R.string.stats_eventos), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(gaString);	
				}

				pestanna1.setSelected(true);
				pestanna2.setSelected(false);
				pestanna3.setSelected(false);
				
				FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
				fragmentTransaction.show(sabiasListFragment);
				fragmentTransaction.hide(comentarFragment);
				fragmentTransaction.hide(capturarFragment);
				fragmentTransaction.commitAllowingStateLoss();
				
				mOrigen = 0;
			}
		});
		pestanna2 = (Button) findViewById(R.id.pestannna2);
		pestanna2.setTypeface(type);

		pestanna2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!bResumed){
					String gaString = String.format(getString(R.string.stats_comenta), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(gaString);	
				}

				pestanna1.setSelected(false);
				pestanna2.setSelected(true);
				pestanna3.setSelected(false);
				
				FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
				fragmentTransaction.hide(sabiasListFragment);
				fragmentTransaction.hide(capturarFragment);
				fragmentTransaction.show(comentarFragment);
				fragmentTransaction.commitAllowingStateLoss();
				mOrigen = 1;
				
			}
		});

		pestanna3 = (Button) findViewById(R.id.pestannna3);
		pestanna3.setTypeface(type);

		pestanna3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!bResumed){
					String gaString = String.format(getString(R.string.stats_captura), mEmision.getEmision_Name(), mEmision.getId_Programa());
					StatsManage.sendView(gaString);
				}
				
				pestanna1.setSelected(false);
				pestanna2.setSelected(false);
				pestanna3.setSelected(true);
				FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
				fragmentTransaction.hide(sabiasListFragment);
				fragmentTransaction.hide(comentarFragment);
				fragmentTransaction.show(capturarFragment);
				fragmentTransaction.commitAllowingStateLoss();
				// show/hide does not run fragment lifecycle callbacks, so onResume is called by
				// hand once capture is visible: the commit is applied first, or a reply that comes
				// before it finds the fragment hidden and is dropped.
				fragManager.executePendingTransactions();
				capturarFragment.onResume();
				mOrigen = 2;
				
			}
		});
		
		// Default section when the tabs are wired: the extra list if present, else capture if
		// allowed, else comments. Each choice sends its page view unless bResumed is set.
		FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
		if (mEmision.isExtra()) {
			fragmentTransaction.show(sabiasListFragment);
			fragmentTransaction.hide(capturarFragment);
			fragmentTransaction.hide(comentarFragment);
			pestanna1.setSelected(true);
			if(!bResumed){
				String gaString = String.format(getString(R.string.stats_eventos), mEmision.getEmision_Name(), mEmision.getId_Programa());
				StatsManage.sendView(gaString);
			}
		} else if (mEmision.isCapturable()) {
			fragmentTransaction.hide(sabiasListFragment);
			fragmentTransaction.show(capturarFragment);
			fragmentTransaction.hide(comentarFragment);
			pestanna3.setSelected(true);
			if(!bResumed){
				String gaString = String.format(getString(R.string.stats_captura), mEmision.getEmision_Name(), mEmision.getId_Programa());
				StatsManage.sendView(gaString);
			}
		} else {
			fragmentTransaction.hide(sabiasListFragment);
			fragmentTransaction.hide(capturarFragment);
			pestanna2.setSelected(true);
			fragmentTransaction.show(comentarFragment);
			if(!bResumed){
				String gaString = String.format(getString(R.string.stats_comenta), mEmision.getEmision_Name(), mEmision.getId_Programa());
				StatsManage.sendView(gaString);
			}
		}
		fragmentTransaction.commitAllowingStateLoss();
		
	
	}

	/**
	 * A like needs at least one of the Facebook, Twitter or RTVE logins; with none the login view
	 * opens instead. The stats event parses id_Programa with Long.parseLong, so that id must be
	 * numeric. The toast appears at once, and setResult later reports how the request went.
	 */
	private void sendLike(String ctvid, String tipology) {

		if (!FacebookManager.newInstance().isFbLoggedInAlready()
				&& !TwitterManager.newInstance().isTwitterLoggedInAlready()
				&& !RtveManager.newInstance().isRTVELoggedInAlready()) {
			MetodosComunes.showLogin(CapturaActivity.this);
		} else {
			String gaString = getString(R.string.stats_programa_like);
			StatsManage.sendEvent(gaString, mEmision.getEmision_Name(), Long.parseLong(mEmision.getId_Programa()));
			RtveManager.newInstance().sendLike(ctvid, tipology);
			Toast.makeText(this, "Te gusta", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same login rule as sendLike, but it sends the programme id as a favourite.
	 */
	private void sendFavorito(String idPrograma) {

		if (!FacebookManager.newInstance().isFbLoggedInAlready()
				&& !TwitterManager.newInstance().isTwitterLoggedInAlready()
				&& !RtveManager.newInstance().isRTVELoggedInAlready()) {
			MetodosComunes.showLogin(CapturaActivity.this);
		} else {
			RtveManager.newInstance().sendFavorito(
					mEmision.getId_Programa(), null);
		}
	}

	/**
	 * Every touch goes to the pinch detector first and then through normal dispatch. The
	 * detector's result is ignored, so pinches never stop other views from getting the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set first so the onResume that follows skips repeated page views and progress display.
		bResumed = true;
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1){
			if (resultCode == Activity.RESULT_OK) {
				String rawVerifier = (String) data.getExtras().get("oauth_verifier");
				TwitterManager.newInstance().authorize(rawVerifier);
			}
		}else if(requestCode == 9000){
			if (resultCode == Activity.RESULT_OK) {
				GPManager.newInstance().authorize(requestCode, resultCode);
			}
		}else if(requestCode == 32665){
			if (bShowLogin) {
				FacebookManager.newInstance().authorize(requestCode, resultCode, data);
			}
		}else if(requestCode == 6 || requestCode == 7 ||requestCode == 8){
			bFullScreen = true;
		}else if(data != null && data.hasExtra("ORIGEN")){
			try{
				mOrigen = (Integer) data.getExtras().get("ORIGEN");
				if(mOrigen==2 && !Screens.isTabletXLarge(CapturaActivity.this)){
					capturarFragment.setItem((Integer) data.getExtras().get("position"));
				}else if(mOrigen == 8){
					pestanna1.performClick();
				}else{
					pestanna2.performClick();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		// When the keyboard is not up, any comment box still attached is removed, so returning
		// from another activity shows no stale empty box.
		if(!bComentar){
			CajaComentarFragment existingFragment = (CajaComentarFragment) fragManager.findFragmentByTag("CajaComentar");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(existingFragment!=null){
				comentar = existingFragment;
				if(comentar.isAdded()){
					ft.remove(comentar);
					ft.commitAllowingStateLoss();
					bComentar = false;
				}
			}
		}			
	}
	
	/**
	 * Opens or closes the comment box. An existing box that is detached is added back without a
	 * container, and one that is attached is popped and removed. A new box gets its arguments and
	 * is added into texto_comentar on the back stack. The list adapter is switched off while the
	 * box is open and back on when it closes. For "EMISION" the id is the broadcast's; otherwise
	 * it is the id set through setId. Offline, only a toast is shown.
	 */
	public void showComentar(String url, String img, boolean bVideo) {
		if (Networks.isOnline(this)) {
			CajaComentarFragment existingFragment = (CajaComentarFragment) fragManager.findFragmentByTag("CajaComentar");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(existingFragment!=null){
				comentar = existingFragment;
				if(!comentar.isAdded()){
					ft.setCustomAnimations(R.anim.slide_in, R.anim.stay);
					ft.add(comentar, "CajaComentar");
					if("EMISION".equals(tipology)) mId = mEmision.getId_Emision();
					if(sabiasListFragment!=null) sabiasListFragment.setAdapter(false);
					ft.commit();
				}else{
					fragManager.popBackStack();
					if(sabiasListFragment!=null) sabiasListFragment.setAdapter(true);
					ft.remove(comentar);
					ft.commit();
				}
			}else{
				comentar = new CajaComentarFragment();
				if("EMISION".equals(tipology)) mId = mEmision.getId_Emision();
				if(sabiasListFragment!=null) sabiasListFragment.setAdapter(false);
					Bundle arguments = new Bundle();
					arguments.putString("tipology", tipology);
					arguments.putString("id", mId);
					arguments.putString("url", url);
					arguments.putString("titulo", titulo);
					arguments.putString("hashtags", mEmision.getEmision_hashtag());
					arguments.putString("time", mEmision.getFecha_Inicio() + " " + mEmision.getHora_Inicio());
					arguments.putBoolean("isImage", bVideo);
					if (img != null) {
						arguments.putString("image", img);
					}
					comentar.setArguments(arguments);
					ft.addToBackStack(null);
					ft.setCustomAnimations(R.anim.slide_in,R.anim.stay);
					ft.add(R.id.texto_comentar, comentar, "CajaComentar");
					ft.commitAllowingStateLoss();

			}
		} else {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Back closes the top layer first, in this order: the login view, then the comment box with
	 * its keyboard, then the event side panel, then a full-screen detail. Only when none is open
	 * does it clear the popup text, the touch block and the parser data and then finish.
	 */
	public void onBackPressed() {
		if (MetodosComunes.login != null && bShowLogin) {
			if (!enviar) {
				MetodosComunes.showLogin(CapturaActivity.this);
			}
		} else if (bComentar) {
			try {
			    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			try{
			showComentar(null, null, false);
			}catch (Exception e){
			}
		} else if (sabiasSideBarFragment != null && !Screens.isTabletXLarge(CapturaActivity.this)&& sabiasSideBarFragment.isVisible() && !bRemovingSideBar ) {
			// bRemovingSideBar blocks a second removal of the side panel until the posted runnable
			// has removed it and reloaded the list.
			bRemovingSideBar = true;
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					editor.putString("popup_text", "").commit();
					FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.stay, R.anim.slide_out_to_bottom);
					fragmentTransaction.remove(sabiasSideBarFragment);
					fragmentTransaction.commitAllowingStateLoss();
					sabiasListFragment.recargar();
					bRemovingSideBar = false;
				}
			});
		} else if (!Screens.isTabletXLarge(CapturaActivity.this)&& bFullScreen) {
			// The full-screen detail is whatever fragment is in detalleEvento. The flag is cleared
			// even when no fragment is found.
			FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.stay, R.anim.slide_out_to_bottom);
			Fragment f = fragManager.findFragmentById(R.id.detalleEvento);
			if (f != null && fragmentTransaction != null) {
				fragmentTransaction.remove(f);
				fragmentTransaction.commitAllowingStateLoss();
			}
			bFullScreen = false;
		} else {
			editor.putString("popup_text", "").commit();
			Common.bBlockTouch = false;
			JsonParseHibrido.clearData();
			JsonParseMomento.clearParticipacionData();
			finish();	
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	public String getTituloEmision() {
		return titulo;
	}

	public void stopTimers() {
		Timer_EmisionEvento.finTimer();
		Timer_EmisionCaptura.finTimer();
		Timer_EmisionComenta.finTimer();
	}

	public void setTipology(String tipology) {
		this.tipology = tipology;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 * showProgressBar and dismissProgressBar work on the same headerPb view as showProgress and
	 * hideProgress, but without the bResumed check.
	 */
	public void showProgressBar() {
		pb.setVisibility(View.VISIBLE);
	}

	public void dismissProgressBar() {
		try {
			if (pb != null && pb.isShown()) {
				pb.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * May be called off the main thread, so all fragment work is posted to the UI thread. A null
	 * event clears the tablet detail, or on phones closes an open side panel and stops its timer,
	 * or otherwise reloads the list. A non-null event is marked in the phone list and then shown.
	 */
	public void manageFragment(final Struct_Evento event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (event == null) {
					if (Screens.isTabletXLarge(CapturaActivity.this)) {
						mPagerAdapter.setDataFragment(null, null, null);
					} else {
						if (sabiasSideBarFragment != null && sabiasSideBarFragment.isVisible()) {
							onBackPressed();
							sabiasSideBarFragment.cancelTimerDirectos();
						} else{
							sabiasListFragment.recargar();
						}
					}
				} else {
					if (!Screens.isTabletXLarge(CapturaActivity.this)) 	sabiasListFragment.setActualElement(event);
					showFragment(event);
				}
			}
		});
	}

	/**
	 * Tablets pass the event and the parsed start and end to the pager adapter. Phones replace
	 * detalleEvento with a new side panel tagged "SabiasSide". setElement is posted 100 ms later
	 * so the scheduled replace has run first. If a date fails to parse, nothing is shown.
	 */
	public void showFragment(final Struct_Evento nuevo) {
		if (nuevo != null) {
			try {
				final Date inicio = Dates.StringToDate(mEmision.getFecha_Inicio() + " " + mEmision.getHora_Inicio(), common.Common.FULL_GUION);
				final Date fin = Dates.StringToDate(mEmision.getFecha_Final() + " " + mEmision.getHora_Final(), common.Common.FULL_GUION);
				if (Screens.isTabletXLarge(CapturaActivity.this)) {
					mPagerAdapter.setDataFragment(nuevo, inicio, fin);
				} else {
					FragmentTransaction fragmentTransaction = fragManager	.beginTransaction();
					Bundle args2;
					args2 = new Bundle();
					args2.putString("namePrograma", mEmision.getEmision_Name());
					sabiasSideBarFragment = new SabiasSideBarFragment();
					sabiasSideBarFragment.setArguments(args2);

					fragmentTransaction.setCustomAnimations(	R.anim.slide_in_from_bottom, R.anim.stay);
					fragmentTransaction.replace(R.id.detalleEvento, sabiasSideBarFragment,	"SabiasSide");

					fragmentTransaction.commitAllowingStateLoss();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sabiasSideBarFragment.setElement(nuevo, inicio, fin);
						}
					}, 100);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setTimerFinEmision() {
		if (Screens.isTabletXLarge(CapturaActivity.this)) {
			((CapturarFragment) mPagerAdapter.getItem(2)).cancelarCaptura();
		} else {
			capturarFragment.cancelarCaptura();
		}
	}

	/**
	 * Returns Dates.getTimeInt of the milliseconds left before the broadcast starts. Once it has
	 * started, or when parsing fails or any exception occurs, it returns a new all-zero int[3].
	 * For example, 90 s before the start it passes 90,000 ms.
	 */
	public int[] getTiempo() {
		int[] t = null;
		try {
			Date ahora =  Common.currentHour;
			Date inicio = Dates.StringToDate(mEmision.getFecha_Inicio() + " " + mEmision.getHora_Inicio(), common.Common.FULL_GUION);
			float tiempo = 0;

			if (ahora.before(inicio)) {
				tiempo = inicio.getTime() - ahora.getTime();
				t = Dates.getTimeInt((int) tiempo);
			} else {
				t = new int[3];
			}
		} catch (ParseException e) {
			e.printStackTrace();
			t = new int[3];
		} catch(Exception e){
			e.printStackTrace();
			t = new int[3];
		} 
		return t;
	}

	/**
	 * Network callback. It reads the connection state itself: offline blocks touches and stops the
	 * clock and home timers, and online unblocks touches, allows the alert again and restarts both
	 * timers.
	 */
	public void stateConection(boolean estado) {
		Common.bBlockTouch = !Networks.isOnline(this);
		if (!Common.bBlockTouch) {
			bAlertShow = false;
		}

		if (!Networks.isOnline(this)) {
			Timer_Hour.finTimer();
			Timer_HomeUpdate.finTimer(this);
		} else {
			Timer_Hour.inicioTimer(CapturaActivity.this, this);
			Timer_HomeUpdate.inicioTimer(null, this);
		}
	}

	/**
	 * Tablet only: page 0 of the adapter holds the SabiasFragment.
	 */
	public void setVeladoSabias(boolean b) {
		((SabiasFragment) mPagerAdapter.getItem(0)).setVelado(b);
	}

	/**
	 * The home and hour observer callbacks need no action on this screen.
	 */
	@Override
	public void setObserverEmisiones(boolean ok) {
	}

	@Override
	public void setTimerHomeUpdate() {
	}
	
	@Override
	public void setTimerHourUpdate(boolean ok) {
	}

	@Override
	public void setResult(final boolean b, String ctvid, String tipology, final int origen) {

		runOnUiThread(new Runnable() {
			public void run() {
				if(b && origen == 4){
					Toast.makeText(CapturaActivity.this, "Te gusta", Toast.LENGTH_SHORT).show();
				}else if(!b){
					Toast.makeText(CapturaActivity.this, "Problemas al enviar me gusta", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Treats the keyboard as shown when the root view is more than 100 px taller than the activity
	 * layout, e.g. 1920 − 1100 = 820. On that first change it tells the comment box and sets
	 * bComentar. When the gap drops under 100 px while bComentar is set, it runs the back logic to
	 * close the box and resets both flags. A gap of exactly 100 changes nothing.
	 */
	public void setKeyboardObserver(){
		final View activityRootView = findViewById(R.id.parent);
		
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
		        if (heightDiff > 100) { 
		            if (comentar!= null && !bComentar) {
		            	comentar.onSoftKeyboardShown(true);
		            	bComentar = true;
		            }
		        }
		        else if(bComentar && heightDiff < 100){
		        	onBackPressed();
		        	enviar = false;
		        	bComentar = false;
		        }
		    }
		});
	}

	/**
	 * Tablet path: adds the side bar page to the adapter before showFragment fills it.
	 */
	public void showSabias(Struct_Evento nuevo) {
		mPagerAdapter.addSideBar();
		showFragment(nuevo);		
	}

	public Bundle getExtras() {
		return extras;
	}

	public RelativeLayout getHeader(){
		return headerAux;
	}

	public void setSelectedItem(int i){
		mIndex = i;
	}

	public Struct_Emision getEmision(){
		return mEmision;
	}
}
