package com.sytenex.mastve.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.adapters.AdapterFragmentPagerSocial;
import com.sytenex.mastve.animations.DephPageTransformer;
import com.sytenex.mastve.fragments.CajaComentarFragment;
import com.sytenex.mastve.fragments.DetailCommentSocialFragment;
import com.sytenex.mastve.fragments.DetailMomentSocialFragment;
import com.sytenex.mastve.fragments.LoginFragment;
import com.sytenex.mastve.fragments.Mobile_DetalleMoment_Fragment;
import com.sytenex.mastve.fragments.Opciones_Mobile_Fragment;
import com.sytenex.mastve.observer.Observer_DetalleFragment;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.timers.Timer_HomeUpdate;
import com.sytenex.mastve.timers.Timer_Hour;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.NetworkReceiver;
import connection.Networks;

import java.util.ArrayList;

import observers.NetworkObserver;

import utils.Screens;

public class DetalleMomentoActivity extends SlidingFragmentActivity implements
		OnPageChangeListener, Observer_Momentos, NetworkObserver {
	
	private static final String TAG = "DETALLE";
	
	// Interfaz
	private Button pUltimos, pPopular,  goEmision;
	public Button pActividad;
	private ImageButton opciones,full_screen;
	private RelativeLayout header,headerAux;
	private TextView numcomen;
	
	// Informacion momentos
	private AdapterFragmentPagerSocial mPagerAdapter;
	private ViewPager mViewPager;
	public static boolean bFrom;
	
	// Informacion comentario
	private CajaComentarFragment comentar;
	
	// Informacion intent
	private Intent mIntent;
	private Bundle extras;
	private int mOrigen, mIndex = -1;
	
	// Etiquetas
	public boolean bComentar;
	public boolean bShowLogin = false;
	
	private boolean bComentario = false;
	private Struct_Comentario comment = null;
	private Struct_Momento momento = null;
	
	private String titulo;
	private LoginFragment login;
	private Opciones_Mobile_Fragment sideMenu;
	private FragmentManager fragManager;
	
	private String tipology, mId, mCommentId, mDate, mHashtags;
	private SharedPreferences.Editor editor;
	public boolean enviar =false;

	/**
	 * Creacion de la activity del detalle de moment con el que 
	 * se recuperan elementos como los extras con la informacion 
	 * del momento o comentario. Despues se controla en cada caso 
	 * que hacer con los datos recuperados.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 		 
		// Inicializar clase con los metodos para el parseo del moment
		new JsonParseMomento();
	    Common.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    editor = Common.mSharedPreferences.edit();
	 	
		// Recuperamos el intent y los extras para montar la interfaz
		mIntent = getIntent();
		
		extras = mIntent.getExtras();
		// Configuramos la activity y controlamos las posibles entradas
		setContentView(R.layout.activity_detail_moment);
		// SlidingFragmentActivity needs a behind view; R.id.menu_frame inside it receives the side
		// menu fragment.
		setBehindContentView(R.layout.menu_frame);
		header = (RelativeLayout)findViewById(R.id.header);	
		
		goEmision = (Button)findViewById(R.id.header_detalle).findViewById(R.id.goEmision);
		// The button stays hidden until showEmision(true) is called.
		goEmision.setVisibility(View.INVISIBLE);
		goEmision.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DetalleMomentoActivity.this, CapturaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// Controlar las entradas desde tablet o Movil.
				Struct_Emision emision = null;
				boolean bSourceEmision = false;
				if(mViewPager!=null){
					Fragment f = mPagerAdapter.getItem(mViewPager.getCurrentItem());
					if (f instanceof DetailMomentSocialFragment)
					{
						// Momento.
						emision = ((DetailMomentSocialFragment) f).getEmision();
					}
					else
						if (f instanceof DetailCommentSocialFragment)
						{
							// Comentario.
							emision = ((DetailCommentSocialFragment) f).getEmision();
						}
					
				}
				else{

					FragmentManager fragmentManager = getSupportFragmentManager();

					// Si es Dark (Movil) buscamos el Fragment por id
					if(((Mobile_DetalleMoment_Fragment)fragmentManager.findFragmentById(R.id.fragment))!=null){
						emision = ((Mobile_DetalleMoment_Fragment)fragmentManager.findFragmentById(R.id.fragment)).getEmision();
					}
					else{
						// Se considera otro caso con pantallas grandes ya que si la entrada es desde el detalle de la Emision no se controla mViewPager. Ni mIndex
						if(fragmentManager.findFragmentByTag("DetailMoment")!=null){
							bSourceEmision = true;
							emision = ((DetailMomentSocialFragment)fragmentManager.findFragmentByTag("DetailMoment")).getEmision();

						}else{
							if(fragmentManager.findFragmentByTag("DetailComment")!=null){
								// Si es un comentario buscamos el fragmento que esta presente.
								bSourceEmision = true;
								emision = ((DetailCommentSocialFragment)fragmentManager.findFragmentByTag("DetailComment")).getEmision();

							}
						}
					}
				}

				findViewById(R.id.headerPb).setVisibility(View.VISIBLE);
				if (emision!=null) {
					// Ids must parse as long; a non-numeric id makes parseLong throw.
					if (!bComentario)
						StatsManage.sendEvent(getString(R.string.stats_momento_emision), emision.getEmision_Name(), Long.parseLong(momento.getId()));
					else
						StatsManage.sendEvent(getString(R.string.stats_comentario_emision), emision.getEmision_Name(), Long.parseLong(comment.getId()));
				}
				// If the detail came from the broadcast screen, the activity only finishes,
				// returning to that screen instead of opening a new capture.
				if (!bSourceEmision && emision!=null) {
					intent.putExtra("emision", emision);
					// Starting Emision activity
					startActivity(intent);
				}
				// The activity finishes even when no broadcast was found and nothing was started.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		// headerAux defaults to the activity header. On smaller screens it is replaced by the side
		// menu header, which updateHeader and getHeader then use.
		headerAux = header;
		
		if(!Screens.isTabletXLarge(this)){
			// Montamos el side menu 
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			sideMenu = new Opciones_Mobile_Fragment();
			t.replace(R.id.menu_frame, sideMenu);
			// State loss is allowed so the menu commit cannot throw if the state has already been
			// saved.
			t.commitAllowingStateLoss();
	
			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setShadowWidthRes(R.dimen.slidingmenuWidth);
			sm.setBehindOffsetRes(R.dimen.slidingmenuOffset);
			sm.setFadeDegree(0.35f);
			sm.setMode(SlidingMenu.RIGHT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			setSlidingActionBarEnabled(true);
			
			headerAux = sideMenu.getHeader();
		}

		if(!Screens.isTabletXLarge(this)){
			header.findViewById(R.id.logoRtve).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.tutorialBton).setVisibility(View.INVISIBLE);

			// Si la pantalla es de tablet grande mostramos el header.
			MetodosComunes.headerInicialize(headerAux, this);
			MetodosComunes.manageCanales(headerAux, this);
		}
		// Iniciamos los elementos del header
		ImageButton tve_logo = (ImageButton) header.findViewById(R.id.seeing);
		tve_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsManage.sendEvent(getString(R.string.stats_logo), "", 0);
				showProgress();
				Intent i = new Intent(DetalleMomentoActivity.this, HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		if(!Screens.isTabletXLarge(this)){
			opciones = (ImageButton) header.findViewById(R.id.opciones);
			opciones.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Screens.isTabletXLarge(DetalleMomentoActivity.this)){
						headerAux = sideMenu.getHeader();
						MetodosComunes.headerInicialize(headerAux, DetalleMomentoActivity.this);
						MetodosComunes.manageCanales(headerAux, DetalleMomentoActivity.this);
					}
					StatsManage.sendView(getString(R.string.stats_menu));
					toggle();
				}
			});
		}
		// Recuperamos el contenido guardado del intent
		if(savedInstanceState!=null) 
			extras = savedInstanceState.getBundle("extras");

		// Recuperamos la informacion con la que hay que montar los momentos o los comenarios
		if (extras != null && !extras.isEmpty()) {
			// Si tenemos un titulo lo guardamos en nuestra variable para asignarlo al 
			// fragment
			if (extras.containsKey("TITULO"))
				titulo = extras.getString("TITULO");
			
			// Almacenamos el origen desde el cual estan los elementos a visualizar 
			// para tener los objetos momento en los adaptadores de los fragment
			if (extras.containsKey("ORIGEN"))
				mOrigen = extras.getInt("ORIGEN");	
			
			// Miramos si tenemos un comentario
			if (extras.containsKey("comment")){
				comment = extras.getParcelable("comment");
				bComentario = true;
			}
			// No hay comentario asique trabajamos con un momento
			else if (extras.containsKey("momento"))
				momento = extras.getParcelable("momento");
			
			// Recuperamos el indice para que el adaptador sepa el primer objeto a visualizar
			if (extras.containsKey("INDICE"))
				mIndex = extras.getInt("INDICE");
			else
			{
				// With no index, the activity shows one item and its tabs are hidden. On large
				// tablets, this single moment's view stat is sent immediately because no page
				// change will send it.
				mIndex = -1;
				// Si se recupera un unico momento en tablet se envia el stat
				if (momento != null)
					if(Screens.isTabletXLarge(this))
						StatsManage.sendView(String.format(getString(R.string.stats_momento), momento.getId()));
			}
		}

		// Instanciamos y controlamos los elementos del Pager y cada uno de los fragment
		if (mIndex != -1 && Screens.isTabletXLarge(this)) {
			// Titulo numero comentarios
			numcomen = (TextView) findViewById(R.id.titleProgram);
			
			// Controlamos si sale o no el menu de visualizacion
			managePestannas(mOrigen);
			
			fragManager 	 = getSupportFragmentManager();
			LinearLayout ly = (LinearLayout) findViewById(R.id.content_pager_social);
			LayoutParams lp = null;
			
			// Controlamos la mala forma de el modelo nexus 10 para 
			// que no aparezca tan cortado el video
			if(Build.MODEL.equals("Nexus 10"))
				lp = new LayoutParams(Common.anchoPager, Common.altoPager + 100);
			else
				lp = new LayoutParams(Common.anchoPager, Common.altoPager + 70);
				
			ly.setLayoutParams(lp);
			ly.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			viewPagerInicialize();
			
			// Gestionamos el boton que hace que se termine la activity 
			// y pasemos a ver solo el momento actual a pantalla completa
			full_screen = (ImageButton) findViewById(R.id.full_screen);
			full_screen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					onBackPressed();
				}
			});
		}
		else
			if (Screens.isTabletXLarge(this)){
				Fragment f;
				fragManager = getSupportFragmentManager();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				
				if (momento != null) {
					Bundle arguments = new Bundle();
					arguments.putString("titulo", titulo);
					arguments.putParcelable("momento", momento);
					 f = new DetailMomentSocialFragment();
					f.setArguments(arguments);
					
					findViewById(R.id.content_pager_social).setVisibility(View.GONE);
					// The tag "DetailMoment" is how the broadcast button finds this fragment
					// later.
					ft.replace(R.id.content_pager, f,"DetailMoment");
					ft.commit();
				
					// Pasamos al fragment la orden de inicializar todo
					Handler handler = new Handler(getMainLooper());
					// The 100 ms delay lets the committed transaction attach the fragment before
					// it is initialised.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Si recibimos un comentario no se lanza al iniciar	
							if (bComentario || mIndex == -1)
								mIndex = -1;
							
							((Observer_DetalleFragment) f).onShowedFragment();
							if (!bFrom)
								((DetailMomentSocialFragment)f).iniciarVideo();
						}
					}, 100);
				}
				else if (comment != null) {
						// Es un comentario de un Momento.
						if (comment.getIdRespuesta()!= null && comment.getContentRef().contains("momentos")){
							Bundle arguments = new Bundle();
							arguments.putString("titulo", titulo);

							// Recuperamos el id del momento
							String[] idmoment = comment.getContentRef().split("/");
							// The content reference is split on "/" and the fourth segment is
							// taken as the moment id. For example, "/a/momentos/42" splits into
							// ["", "a", "momentos", "42"], giving "42". The reference needs at
							// least four segments.
							String id1 = idmoment[3];
							arguments.putString("id", id1);

							f = new DetailMomentSocialFragment();
							f.setArguments(arguments);

							findViewById(R.id.content_pager_social).setVisibility(View.GONE);
							ft.replace(R.id.content_pager, f, "DetailMoment");
							ft.commit();

							// Pasamos al fragment la orden de inicializar todo
							Handler handler = new Handler(getMainLooper());
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Si recibimos un comentario no se lanza al iniciar
									if (bComentario || mIndex == -1)
										mIndex = -1;

									((Observer_DetalleFragment) f).onShowedFragment();
									if (!bFrom)
										((DetailMomentSocialFragment) f).iniciarVideo();
								}
							}, 100);
						}
						else {
							Bundle arguments = new Bundle();
							arguments.putString("titulo", titulo);
							arguments.putParcelable("comentario", comment);

							f = new DetailCommentSocialFragment();
							f.setArguments(arguments);

							findViewById(R.id.content_pager_social).setVisibility(View.GONE);
							// The tag "DetailComment" is how the broadcast button finds this
							// fragment later.
							ft.replace(R.id.content_pager, f,"DetailComment");
							ft.commit();
						}
				}
			}
		setKeyboardObserver();
	}

	public void setKeyboardObserver() {
	    final View activityRootView = findViewById(R.id.parent);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            // The decor root spans the whole window, while R.id.parent shrinks when the soft
	            // keyboard pushes the layout up, so their gap approximates the keyboard height.
	            // For example, 1920 - 1100 = 820 px counts as shown, and a gap of 40 px counts as
	            // hidden.
	            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	            
	            // CONTROLAMOS QUE UNA VEZ QUE PONGA HACIA ABAJO EL TECLADO 
	            // NO SE VUELVA A OCULTAR PARA EVITAR FALLOS DE SALTOS
	            if (heightDiff > 100 && comentar!=null && !bComentar && !bShowLogin) 
	            {
	                comentar.onSoftKeyboardShown(true);
	                bComentar = true;
	            } 
	            else 
		            if (bComentar && heightDiff < 100)
		            {
		            	 {
		            		onBackPressed();
		            		bComentar = false;
		            		enviar = false;
		            	 }
		            }
	        }
	    });
	}

	/**
	 * Ocultamos el progreso, fijamos la orientacion del 
	 * dispositivo sin seguir al sensor y reanudamos las estadisticas.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity, each time it comes to the front, to receive connectivity
		// changes in stateConection.
		NetworkReceiver.setObserver(this);
		findViewById(R.id.headerPb).setVisibility(View.INVISIBLE);
		// The orientation is fixed so that rotating the device does not rebuild the detail screen.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		StatsManage.resumeActivity(this);
	}
	

	/**
	 * Almacenamos el estado de la activity y del contenido de el intent
	 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The current pager page is written back into the same extras bundle. onCreate reads that
    	// bundle from savedInstanceState, so a recreated activity reopens on this page.
    	if(mViewPager!=null) extras.putInt("INDICE", mViewPager.getCurrentItem());
         outState.putBundle("extras", extras);         
        super.onSaveInstanceState(outState);
    }

    @Override
   	protected void onPause() {
    	super.onPause();
    	StatsManage.pauseActivity();
      }
    
    /**
     * Controlamos que pestañas son las que se tienen que 
     * ver en funcionde si es un momento o comentario.
     * Segun el origen seleccionamos que boton aparecera 
     * por defecto pulsado.
     */
    private void managePestannas(int origen)
	{
		// Tabs are shown only for moments; a comment hides all three.
		pUltimos = (Button) findViewById(R.id.pestanna1);
		pPopular = (Button) findViewById(R.id.pestanna2);
		pActividad = (Button) findViewById(R.id.pestanna3);
		findViewById(R.id.handle_bottom).setBackgroundResource(R.drawable.footer_sin);
		
		if (!bComentario) {
			// Si la activity ha sido creada para ver solo un momento 
			// quitamos las pestañas y el numero de comentarios
			if (mIndex == -1) {
				pUltimos.setVisibility(View.GONE);
				pPopular.setVisibility(View.GONE);
				pActividad.setVisibility(View.GONE);
				numcomen.setVisibility(View.GONE);
			}
			else {
				// Instanciamos los eventos para cada boton del menu 
				// superior para reorganizar el contenido del Pager
				pUltimos.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the tab that is already active does nothing, which avoids
						// reloading the same list.
						if (mOrigen != 0)
						{
							// Cambiamos el contenido del Pager a los ultimos momentos
							mPagerAdapter.changeContents(JsonParseMomento.getMomentos());
							mOrigen = 0;
							mIndex 	= 0;

							// When page 0 is already current, setCurrentItem would raise no page
							// change, so the stat for the first moment is sent here instead.
							if(mViewPager.getCurrentItem()!=0){
								mViewPager.setCurrentItem(0);
							}
							else if(JsonParseMomento.getMomentos().get(0) != null)
								StatsManage.sendView(String.format(getString(R.string.stats_momento), 
										JsonParseMomento.getMomentos().get(0).getId()));
							
							// Pasamos al fragment la orden de inicializar todo
							Handler handler = new Handler(getMainLooper());
							// This runs after a 50 ms delay so the fragment for the new contents
							// exists before onShowedFragment is called.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Fragment fragment = (Fragment) mPagerAdapter.
											instantiateItem(mViewPager, mIndex);
									
									if (fragment instanceof Observer_DetalleFragment)
										((Observer_DetalleFragment) fragment).onShowedFragment();
								}
							}, 50);

							pUltimos.setSelected(true);
							pPopular.setSelected(false);
							pActividad.setSelected(false);
						}
					}
				});
		
				pPopular.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) 
					{						
						if (mOrigen != 1) {
							mPagerAdapter.changeContents(JsonParseMomento.getMomentosPopular());
							mOrigen = 1;
							mIndex  = 0;
							// If the popular list is empty, the origin still switches but the
							// pager is neither moved nor notified.
							if(JsonParseMomento.getMomentosPopular() != null
									&& JsonParseMomento.getMomentosPopular().size() > 0) {
								
								// Controlamos que el fragment actual no sea el principal 
								// para activamos el fragment 
								if(mViewPager.getCurrentItem()!=0){
									mViewPager.setCurrentItem(0);
								}
								else if(JsonParseMomento.getMomentosPopular().get(0) != null)
									StatsManage.sendView(String.format(getString(R.string.stats_momento), 
											JsonParseMomento.getMomentosPopular().get(0).getId()));
								
								// Pasamos al fragment la orden de inicializar todo
								Handler handler = new Handler(getMainLooper());
								handler.postDelayed(new Runnable() {
		
									@Override
									public void run() {
										Fragment fragment = (Fragment) mPagerAdapter.
												instantiateItem(mViewPager, mIndex);
										
										if (fragment instanceof Observer_DetalleFragment)
											((Observer_DetalleFragment) fragment).onShowedFragment();
									}
								}, 50);
							}
							pUltimos.setSelected(false);
							pPopular.setSelected(true);
							pActividad.setSelected(false);
						}
					}
				});
		
				pActividad.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						// An empty list of the user's own moments triggers a parse with source 2.
						// The pager is switched later, when the result arrives through
						// setObserverArrayMomentos.
						if (JsonParseMomento.getMyMoments() != null && JsonParseMomento.getMyMoments().size() == 0)
						{
							JsonParseMomento.parseoArrayMomentos(null, DetalleMomentoActivity.this,  
									2, true);
						}
						else 
						{
							mPagerAdapter.changeContents(JsonParseMomento.getMyMoments());
							mOrigen = 2;
							mIndex  = 0;
	
							if (mViewPager.getCurrentItem() != 0)
								mViewPager.setCurrentItem(0);
							else if(JsonParseMomento.getMyMoments().get(0) != null)
								StatsManage.sendView(String.format(getString(R.string.stats_momento), 
										JsonParseMomento.getMyMoments().get(0).getId()));
							
							if (JsonParseMomento.getMyMoments() != null && JsonParseMomento.getMyMoments().size() > 0) 
							{
								// Pasamos al fragment la orden de inicializar todo
								Handler handler = new Handler(getMainLooper());
								handler.postDelayed(new Runnable() {
		
									@Override
									public void run() {
										Fragment fragment = (Fragment) mPagerAdapter.
												instantiateItem(mViewPager, mIndex);
										
										if (fragment instanceof Observer_DetalleFragment)
											((Observer_DetalleFragment) fragment).onShowedFragment();
									}
								}, 50);
							}
						}
						// The activity tab is marked selected in both branches, including while
						// its list is still loading.
						pUltimos.setSelected(false);
						pPopular.setSelected(false);
						pActividad.setSelected(true);
					}
				});
				
				// Dependiendo del origen elegimos que boton tiene 
				// que aparecer por defecto pulsado
				switch (origen) {
				// Origin values: 0 is the latest list, 1 the popular list and 2 the user's own
				// moments. Any other value leaves every tab unselected.
				case 0:
					pUltimos.setSelected(true);
					pPopular.setSelected(false);
					pActividad.setSelected(false);
					break;
		
				case 1:
					pUltimos.setSelected(false);
					pPopular.setSelected(true);
					pActividad.setSelected(false);
					break;
					
				case 2:
					pUltimos.setSelected(false);
					pPopular.setSelected(false);
					pActividad.setSelected(true);
					break;
		
				default:
					break;
				}
			}
			// The activity tab is shown only when the device is online and an RTVE session already
			// exists. This applies even when the other tabs are hidden for a single moment.
			if ((Networks.isOnline(this) && RtveManager.newInstance().isRTVELoggedInAlready()))
				pActividad.setVisibility(View.VISIBLE);
			else
				pActividad.setVisibility(View.GONE);
		}
		else {
			// Si es un comentario se ocultan las pestañas
			pUltimos.setVisibility(View.GONE);
			pPopular.setVisibility(View.GONE);
			pActividad.setVisibility(View.GONE);
		}
	}

	/**
	 * Refrescamos el token de G+ en el onStart para que los botones de 
	 * compartir ya tengan el logueo realizado
	 */
	@Override
	protected void onStart() {
		super.onStart();
		MetodosComunes.initData(this);
		// Refreshing the G+ token at start means the share buttons already have a valid session;
		// onStop disconnects again.
		if(GPManager.newInstance().isGPLoggedInAlready())
			GPManager.newInstance().refreshToken();
	}
	
	/**
	 * En el onStop nos desconectamos de G+
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(GPManager.newInstance().isGPLoggedInAlready())
			GPManager.newInstance().disconnect();
	}
	
	/**
	 * Viewpager que contendra todos los momentos del origen
	 * que se haya elegido desde cualquier activity
	 */
	public void viewPagerInicialize() {

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setPageMargin(50);
		mViewPager.setHorizontalFadingEdgeEnabled(true);
		mViewPager.setFadingEdgeLength(30);
		mViewPager.setOnPageChangeListener(this);		
		newAdapterAssing();
		// The off-screen limit equals the page count, so every page is kept alive. onPageSelected
		// relies on this when it reaches the neighbouring fragments to stop their videos.
		mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
		mViewPager.setPageTransformer(true, new DephPageTransformer());
		
		// Index -1 means a single item was opened, so no page is selected explicitly.
		if(mIndex!=-1)
			mViewPager.setCurrentItem(mIndex);
		
		// Page 0 is already current after setAdapter, so selecting it raises no page change. Its
		// view stat is therefore sent here rather than from onPageSelected.
		if(mIndex == 0 && !bComentario && mPagerAdapter.getMomentos().get(mIndex) != null) 
			StatsManage.sendView(String.format(getString(R.string.stats_momento), 
					mPagerAdapter.getMomentos().get(mIndex).getId()));

		// Pasamos al fragment la orden de inicializar todo
		Handler handler = new Handler(getMainLooper());
		// The 100 ms delay gives the pager time to attach its fragments before the visible one is
		// told it is shown. A comment or a single moment always uses page 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Si recibimos un comentario no controlar por el indice.
				if (bComentario || mIndex == -1)
					mIndex = 0;

				Fragment fragment;
				try
				{
					fragment = (Fragment) mPagerAdapter.instantiateItem(mViewPager, mIndex);
				}
				catch (NullPointerException e) // Si falla la instanciacion se recupera del adaptador.
				{
					fragment = mPagerAdapter.getItem(mIndex);
					mViewPager.setCurrentItem(mIndex);
				}
				
				if (fragment instanceof Observer_DetalleFragment) {
					((Observer_DetalleFragment) fragment).onShowedFragment();
					// bFrom is static and shared by every instance. While it is true, the video is
					// not started automatically.
					if (!bFrom)
						((DetailMomentSocialFragment)fragment).iniciarVideo();
				}
			}
		}, 100);
	}

	/**
	 * Creacion del adaptador que recibe el array 
	 * de momentos para ser visualizado. Segun el origen 
	 * esto cambiara y el contenido sera diferente.
	 */
	public void newAdapterAssing()
	{
		mPagerAdapter = new AdapterFragmentPagerSocial(getSupportFragmentManager(), this);
		
		// Miramos cual es el array que hay que asignar al adaptador del viewPager
		if (!bComentario && momento != null && mIndex == -1)
			mPagerAdapter.addFragment(momento, titulo);
		else
			if (mIndex != -1 && mOrigen == 0 && !bComentario)
				mPagerAdapter.addFragments(JsonParseMomento.getMomentos());
			else
				if (mIndex != -1 && mOrigen == 1 && !bComentario)
					mPagerAdapter.addFragments(JsonParseMomento.getMomentosPopular());
				else
					if (bComentario && comment != null)
						mPagerAdapter.addFragment(comment, titulo);
					else
						if (mIndex != -1 && mOrigen == 2 && !bComentario)
							mPagerAdapter.addFragments(JsonParseMomento.getMyMoments());
						else
							if (bComentario && comment != null)
								mPagerAdapter.addFragment(comment, titulo);
		
		// Asignamos el adaptador al viewPager
		mViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Cuando elegimos la accion de back sobre el dispositivo 
	 * y se sale de DetalleMomento a Home se envia de vuelta 
	 * el origen,el indice y el boolean comentario para su 
	 * correcta gestion
	 */
	@Override
	public void onBackPressed() {
		// Si el login esta visible se gestiona, si no se cierra la caja de comentario o se sale de la activity
		if(MetodosComunes.login!=null && bShowLogin){
			// While the login is visible, back is passed to MetodosComunes.showLogin instead of
			// closing anything.
			MetodosComunes.showLogin(this);
		}else{
			if (bComentar) {
				showComentar(null, null, false);
				// Hide keyboard.
				try
				{
					InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch (Exception e){}
			}
			else {
				// Quitamos el valor del nombre para entrar en los perfiles
				editor.putString("popup_text", "").commit();

				// Enviamos el origen y el indice recibido para que todo vuelva a estar como se instancio
				mIntent.putExtra("ORIGEN", mOrigen);
				mIntent.putExtra("isComentario", bComentario);

				if(mViewPager!=null){
					mIntent.putExtra("indice", mViewPager.getCurrentItem());
				}else
					mIntent.putExtra("indice", mIndex);

				setResult(RESULT_OK, mIntent);
				// The exit animation is set before finish and uses the same slide resource as the
				// comment box entrance.
				overridePendingTransition(R.anim.stay,R.anim.slide_in);
				finish();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) 
	{

	}

	/**
	 * Al seleccionar una pagina paramos los videos de las paginas 
	 * contiguas y avisamos al fragment actual
	 */
	@Override
	public void onPageSelected(int position) {
		// Controlamos el fragment que esta actualmente en el
		// viewpager para parar el video
		Fragment fragment = (Fragment) mPagerAdapter.
				instantiateItem(mViewPager, position);
		
		// Every selected page sends its own view stat; page 0 at start-up is handled in
		// viewPagerInicialize.
		if (mPagerAdapter.getMomentos().get(position) != null)
			StatsManage.sendView(String.format(getString(R.string.stats_momento), 
					mPagerAdapter.getMomentos().get(position).getId()));

		// Miramos si es un fragment a detalle de momento para
		// controlarlo correctamente
		if (fragment instanceof DetailMomentSocialFragment) 
		{
			// Se para el video anterior
			if (position != 0) 
			{
				DetailMomentSocialFragment previous = (DetailMomentSocialFragment) mPagerAdapter
						.getItem(position - 1);
				previous.stopVideo();
			}

			// Se para el video siguiente
			if (position != mPagerAdapter.getCount() - 1)
			{
				DetailMomentSocialFragment next = (DetailMomentSocialFragment) mPagerAdapter
						.getItem(position + 1);
				next.stopVideo();
			}
		}
		
		// Pasamos al fragment la orden de inicializar todo
		if (fragment instanceof Observer_DetalleFragment)
			((Observer_DetalleFragment) fragment).onShowedFragment();
	}
	

	/**
	 * Instanciamos el fragment de comentario para poder 
	 * visualizar todo lo de la caja que introduce comentario
	 */
	public void showComentar(String url, String img, boolean bVideo) 
	{
	    // When offline, only a toast is shown and the comment box is left as it is.
	    if(Networks.isOnline(this)){
	    	fragManager = getSupportFragmentManager();
			CajaComentarFragment existingFragment = (CajaComentarFragment) fragManager
					.findFragmentByTag("CajaComentar");
			
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
	
			// Gestionamos si ya hay un fragment de comentario para quitarlo o ponerlo
			if (existingFragment != null) {
				
				comentar = existingFragment;
				
				// Lo ponemos
				if (!existingFragment.isAdded()) {
					ft.setCustomAnimations(R.anim.slide_in, R.anim.stay);
					ft.add(comentar, "CajaComentar");
					ft.commitAllowingStateLoss();
				} 
				// Lo quitamos
				else {
					ft.remove(comentar);
					ft.commitAllowingStateLoss();
				}
			}
			else {
				// Sino existe un fragment de comentario creamos uno nuevo, 
				// le enviamos el id del material y ponemos la animacion 
				comentar = new CajaComentarFragment();
				Bundle arguments = new Bundle();
				arguments.putString("tipology", tipology);
				arguments.putString("id", mId);
				
				// Si hay url de video lo introducimos
				if (url != null)
					arguments.putString("url", url);
				
				arguments.putBoolean("isImage", bVideo);
				arguments.putString("hashtags", mHashtags);
				
				arguments.putString("titulo", titulo);
				if (img != null)
					arguments.putString("image", img);
				
				// Si hay id del comentario hacemos referencia a un  comentario y no al momento
				if (mCommentId != null)
					arguments.putString("idComment", mCommentId);
				
				arguments.putString("time", mDate);
				comentar.setArguments(arguments);
				comentar.setArguments(arguments);

				// The new box goes on the back stack so system back can remove it.
				ft.addToBackStack(null);
				ft.setCustomAnimations(R.anim.slide_in, R.anim.stay);
				ft.add(R.id.texto_comentar, comentar, "CajaComentar");
				ft.commit();
			}
	    }
	    else{
	    	Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Vuelve a inicializar el header
	 */
	public void updateHeader(){
		MetodosComunes.headerInicialize(headerAux, this);
	}
	
	/**
	 * Cuando se hace un login en twitter se obtiene el oauth verificacion
	 * que hay que pasarle al manager; tambien se gestionan G+ y Facebook
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The Twitter login result must carry "oauth_verifier" in its extras; it is passed
				// to TwitterManager to finish authorisation.
				String oauthVerifier = (String) data.getExtras().get("oauth_verifier"); 
				TwitterManager.newInstance().authorize(oauthVerifier);
			}
		}
		else 
			if (requestCode == 9000) {
				if (resultCode == RESULT_OK)
					GPManager.newInstance().authorize(requestCode, resultCode);
		}
		else 
			if (requestCode == 32665 && bShowLogin)
		{
			FacebookManager.newInstance().authorize(requestCode, resultCode,data);
		}
	}
	
	public Bundle getExtras()
	{
		return extras;
	}
	
	/**
	 * Metodo que nos ayuda a poder poner la tipologia para poder 
	 * distribuir el material y poder enviarcelo desde la caja de comentario
	 */
	public void setTipology(String tipology)
	{
		this.tipology = tipology;
	}
	
	/**
	 * Metodo que nos ayuda a poder poner el identificado para poder 
	 * distribuir el material y poder enviarcelo desde la caja de comentario
	 */
	public void setId(String id)
	{
		mId = id;
	}
	
	/**
	 * Metodo que nos ayuda a poder poner el identificado del comentario 
	 * si este en en fragment de CajaComentario
	 */
	public void setIdComentario(String id)
	{
		mCommentId = id;
	}
	
	/**
	 * Metodo que nos ayuda a poder poner la fecha para poder 
	 * distribuir el material y poder enviarcelo desde la caja de comentario
	 */
	public void setDateComentario(String date)
	{
		mDate = date;
	}
	
	/**
	 * Metodo que nos ayuda a poder poner los hasttag
	 * para poder distribuir el material y poder enviarcelo desde la caja de comentario
	 */
	public void setHashTags(String hashtags)
	{
		mHashtags = hashtags;
	}
	
	/**
	 * Metodo que nos ayuda a obtener la tipologia
	 * para poder distribuir el material y poder enviarcelo desde la caja de comentario
	 */
	public String getTipology(String value)
	{
		String tipology = "";
		
		// "emision" is matched anywhere in the value, while the other types must match exactly. An
		// unknown value returns an empty string.
		if (value.contains("emision"))
			tipology = "EMISION";
		else if (value.equals("momentos"))
				tipology = "MOMMENT";
			else
				if (value.equals("eventos"))
					tipology = "EVENT";
				else
					if (value.equals("multimedias"))
						tipology = "ASSET";
					else
						if (value.equals("noticias"))
							tipology = "RTV_NOTICIA";
						else
							if (value.equals("encuestas"))
								tipology = "T_POLL";
		
		return tipology;
	}

	@Override
	public void setObserverArrayMomentos(ArrayList<Struct_Momento> momentos,
			int source, boolean bNew) {
		// A non-null list only triggers the switch; the contents are read from
		// JsonParseMomento.getMyMoments(), and the pager moves to origin 2, page 0.
		if (momentos != null) 
		{
			mPagerAdapter.changeContents(JsonParseMomento.getMyMoments());
			mOrigen = 2;
			mIndex  = 0;
			mViewPager.setCurrentItem(0);
		}
	}
	
	@Override
	public void setObserverMomentoNuevo(int momentos, int source) {}

	@Override
	public void setObserverMomento(Struct_Momento momento, int source) {}
	
	public void showProgress(){
		findViewById(R.id.headerPb).setVisibility(View.VISIBLE);
	}

	public void hideProgress(){
		findViewById(R.id.headerPb).setVisibility(View.INVISIBLE);
	}

	public RelativeLayout getHeader() {
		return headerAux;
	}

	@Override
	public void stateConection(boolean connect) {
		// Connectivity is rechecked here. The update timers are stopped while offline and
		// restarted once online.
		if(!Networks.isOnline(this)){
			Timer_Hour.finTimer();
			Timer_HomeUpdate.finTimer(this);
		}
		else{
			Timer_Hour.inicioTimer(this, null);
			Timer_HomeUpdate.inicioTimer(null, this);
		}
	}

	public void showEmision(boolean show){
		goEmision.setVisibility(show?View.VISIBLE:View.GONE);
	}

}
