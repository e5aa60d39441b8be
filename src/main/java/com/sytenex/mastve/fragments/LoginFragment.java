/*
 * Runs the sign-in screen: it offers login through RtveManager's account form and through
 * Facebook, Twitter and Google+ buttons, and it keeps each button's label and selected state in
 * step with the managers. onCreateView inflates the frame, and onActivityCreated loads the
 * "LOGIN_PREF" preferences. It then calls replaceView, which swaps the slot held in aux between
 * the main button panel and the credential form, re-binds the widget fields and calls checkLogin.
 * Results from the buttons and managers come back through the listener methods, which post their
 * UI work with runOnUiThread. isLoginRt then refreshes the host activity's header and loads or
 * clears the user's own momentos and comentarios.
 */
package com.sytenex.mastve.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.login.stats.LoginStats;
import com.sytenex.login.utils.Delegados;
import com.sytenex.login.utils.RTVELoginDelegado;
import com.sytenex.login.utils.TextListener;
import com.sytenex.login.views.FacebookBtn;
import com.sytenex.login.views.GPBtn;
import com.sytenex.login.views.RtveBtn;
import com.sytenex.login.views.TwitterBtn;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.observer.Observer_LoginFb;
import com.sytenex.mastve.observer.Observer_LoginRtve;
import com.sytenex.mastve.observer.Observer_LoginTwitter;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Implements every listener interface the login buttons and managers report to, so this one
 * instance can be handed to each of them as the callback target.
 */
public class LoginFragment extends Fragment implements Observer_ShareComments, Observer_LoginFb, Observer_LoginTwitter, Observer_LoginRtve, View.OnTouchListener, View.OnClickListener ,Delegados.DelegadoListener, RTVELoginDelegado, RtveManager.RtveLoginListener, TextListener{

	public static final String FRAGMENT_NAME = "LoginFragment";

	private static final String INICIO = "INICIO";

	/**
	 * Static, so it is shared by every instance of the fragment and set in onActivityCreated. It
	 * is read for the stored display names under "FbName", "gpName", "TwitterName" and "rtveName",
	 * and an absent name reads as "".
	 */
	private static SharedPreferences mSharedPreferences;
	
	private EditText etUserRTVE, etPassRTVE, etTwitter;
	private ImageButton btnloginRTVE, btnClose, btnCanc;
	
	private RtveBtn btnLogRt;
	private FacebookBtn btnloginFacebook;
	/**
	 * Static, unlike the other buttons, so it keeps the last main panel's Google button across
	 * fragment instances until createMainLoginView reassigns it.
	 */
	private static GPBtn btnGoogleLogin;
	private TwitterBtn btnTwitterLogin;
	private ImageButton btnLogTw, btnRegister;
	

	private TextView txFacebook, txTwitter, txRTVE, txLoginRTVE, txLoginTwitter, txtLoginGoogle;


	/**
	 * The view in the panel slot: first the viewLogin placeholder from the frame layout, then
	 * whichever panel replaceView last inserted.
	 */
	private View aux;
	private View convertView;

	private static final String NAME_SCREEN = "LOGIN_";
	
	String FILENAME = "AndroidSSO_data";


	// TOMA TIME0
	private long start;

	/**
	 * 	CREACION DEL LAYOUT
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StatsManage.sendView(getString(R.string.stats_login_inicio));

		// The stat is sent only when none of the four managers reports an active session. The same
		// call is made on logout in onClick.
		if(!FacebookManager.newInstance().isFbLoggedInAlready() && !TwitterManager.newInstance().isTwitterLoggedInAlready() && !RtveManager.newInstance().isRTVELoggedInAlready() && !GPManager.newInstance().isGPLoggedInAlready()){
			LoginStats.getInstance(getActivity().getApplication()).sendStat(29, -1, INICIO, false, 0L);
		}
		// Pans the window instead of resizing it when the keyboard opens over the credential
		// fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_login_new, null);


		// onTouch returns true, so touches that reach the root are consumed and do not fall
		// through to views behind the fragment.
		convertView.setOnTouchListener(this);
		
		btnClose = (ImageButton)convertView.findViewById(R.id.btnCerrar);
		btnClose.setOnClickListener(this);
		
		return convertView;
	}
	
	/**
	 * Re-initialises the three social buttons and sets every label and selected state from the
	 * managers. It needs mSharedPreferences and the main panel's widgets, so it must not run
	 * before onActivityCreated. While the credential form is shown, it updates the last main
	 * panel's widgets, which are detached.
	 */
	public void checkLogin(){
		
	/* =======================================  FACEBOOK  =========================================	*/	
		btnloginFacebook.initData(getActivity().getString(R.string.app_facebook_id), false, getActivity());
	/* =======================================  FACEBOOK  =========================================	*/

		
	/* =======================================  GP  =========================================	*/	
		btnGoogleLogin.initData(false);
	/* =======================================  GP  =========================================	*/	


	/* =======================================  TWITTER  =========================================	*/	
		btnTwitterLogin.initData(getActivity().getString(R.string.consumer_key), getActivity().getString(R.string.consumer_secret), false);
	/* =======================================  TWITTER  =========================================	*/


		btnGoogleLogin.setRTVELogin(this, this);
		btnloginFacebook.setRTVELogin(this, this);
		btnTwitterLogin.setRTVELogin(this, this);

		// The label is the "logged" string, a space and the stored name. If no name is stored, it
		// ends in a trailing space.
		if(FacebookManager.newInstance().isFbLoggedInAlready()){
			txFacebook.setText(getString(R.string.logged) +" "+ mSharedPreferences.getString("FbName", ""));
			btnloginFacebook.setSelected(true);
		
		}else{
			txFacebook.setText(getString(R.string.icon_text) + " " + getString(R.string.facebook));
			btnloginFacebook.setSelected(false);
		}
		
		
		if(GPManager.newInstance().isGPLoggedInAlready()){
			// Google's label adds a literal "G+" between the "logged" text and the stored name.
			txtLoginGoogle.setText(getString(R.string.logged) + " "+  "G+" + " " + mSharedPreferences.getString("gpName", ""));
			btnGoogleLogin.setSelected(true);
		
		}else{
			txtLoginGoogle.setText(getString(R.string.icon_text) + " " + getString(R.string.google));
			btnGoogleLogin.setSelected(false);
		}
		
		
		if(TwitterManager.newInstance().isTwitterLoggedInAlready()){			
			txTwitter.setText(getString(R.string.logged) + " " + getString(R.string.twitter) + " " + mSharedPreferences.getString("TwitterName", ""));
			btnTwitterLogin.setSelected(true);
			
		}else{		
			txTwitter.setText(getString(R.string.icon_text) + " " + getString(R.string.twitter));
			btnTwitterLogin.setSelected(false);
		}	
		
		if(RtveManager.newInstance().isRTVELoggedInAlready()){
			
			btnloginRTVE.setSelected(true);													
			txRTVE.setText(getString(R.string.logged)+" "+getString(R.string.rtve)+ " " + mSharedPreferences.getString("rtveName", ""));			
			
		}else{
			txRTVE.setText(getString(R.string.icon_text)+ " " + getString(R.string.rtve));
			btnloginRTVE.setSelected(false);
		}
		
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must come before replaceView, because createMainLoginView passes these preferences
		// to RtveManager.initInstance.
		mSharedPreferences = getActivity().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
		
		// The placeholder whose position the first replaceView reuses.
		aux = convertView.findViewById(R.id.viewLogin);
		
		replaceView(R.layout.view_login);
		
		checkLogin();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-syncs the buttons each time the fragment becomes visible again, for example when the
		// user returns from the registration page.
		checkLogin();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	

	/**
	 * 	UPDATEUI Observador
	 */

	@Override
	public void setResult(final boolean result,final String ctvid,final String tipology,final int origen) {

		try {
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(origen != 2 && origen == 1){
						}
					}
				});

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the slot's content in place. The old view is found through aux.findViewById with its
	 * own id, which matches aux itself, so each panel layout's root needs an id. The new panel is
	 * added to convertView at the old index, so the slot must be a direct child of the root.
	 */
	private void replaceView(final int show){
		
		View old = aux.findViewById(aux.getId());
		ViewGroup parent = (ViewGroup) old.getParent();
		int index = parent.indexOfChild(old);
		parent.removeView(old);
		
		// Only two layouts are recognised. For any other id, aux still points to the removed view,
		// which is put back at the same index.
		if(show == R.layout.view_login){
			aux = createMainLoginView(parent);
			closeKeyboard();

		}else if(show == R.layout.view_login_rtve){
			aux = createLoginRtve(parent);
						
		}
			
		((ViewGroup)convertView).addView(aux, index);	
		
		// Runs after every swap, so labels reflect the managers' state even when no login event
		// arrived.
		checkLogin();
		
	}
	
	

	/**
	 * Builds the main panel. redes is indexed 0 RTVE, 1 Facebook, 2 Twitter, 3 Google. All four
	 * flags are true, so every button is initialised and the else branches that hide a button are
	 * not taken.
	 */
	private View createMainLoginView(ViewGroup parent){
		
		// Inflated against the parent for its layout params but not attached; replaceView attaches
		// it.
		View replacement = getActivity().getLayoutInflater().inflate(R.layout.view_login, parent, false);
		
		boolean[] redes = {true, true, true, true};

		/* ======== RTVE ===========  */
		btnloginRTVE = (ImageButton)replacement.findViewById(R.id.btnRTVELogin);
		
		/* ======== FACEBOOK ===========  */
		btnloginFacebook = (FacebookBtn)replacement.findViewById(R.id.btnFacebookLogin);
		
		/* ======== TWITTER ===========  */
		btnTwitterLogin = (TwitterBtn) replacement.findViewById(R.id.btnTwitterLogin);
		
		/* ======== REGISTRATION ===========  */
		btnRegister = (ImageButton)replacement.findViewById(R.id.registerButton);
		/* ======== GOOGLE PLUS  ===========  */
		btnGoogleLogin = (GPBtn)replacement.findViewById(R.id.btnGoogleLogin);


	/* =======================================  GP  =========================================	*/	
		if(redes[3]){
			btnGoogleLogin.initData(false);
		}else{
			btnGoogleLogin.setVisibility(View.GONE);
		}
	/* =======================================  GP  =========================================	*/	


		btnGoogleLogin.setRTVELogin(this, this);
		// The callback targets are set on the Facebook and Twitter buttons before their initData
		// calls further down.
		btnloginFacebook.setRTVELogin(this, this);
		btnTwitterLogin.setRTVELogin(this, this);

		
	/* =======================================  FACEBOOK  =========================================	*/	
		btnloginFacebook = (FacebookBtn)replacement.findViewById(R.id.btnFacebookLogin);
		if(redes[1]){
			btnloginFacebook.initData(getActivity().getString(R.string.app_facebook_id), false, getActivity());
		}else{
			btnloginFacebook.setVisibility(View.GONE);
		}
	/* =======================================  FACEBOOK  =========================================	*/
		
		
	/* =======================================  RTVE  =========================================	*/
		btnloginRTVE = (ImageButton)replacement.findViewById(R.id.btnRTVELogin);
		if(redes[0]){
			// The manager is initialised with the preferences before its logged-in state is read
			// for the button.
			RtveManager.newInstance().initInstance(getActivity(), null, mSharedPreferences);
			btnloginRTVE.setSelected(RtveManager.newInstance().isRTVELoggedInAlready());
		}else{
			btnloginRTVE.setVisibility(View.GONE);
		}
	/* =======================================  RTVE  =========================================	*/
		
		
	/* =======================================  TWITTER  =========================================	*/
		btnTwitterLogin = (TwitterBtn) replacement.findViewById(R.id.btnTwitterLogin);
		if(redes[2]){
			btnTwitterLogin.initData(getActivity().getString(R.string.consumer_key), getActivity().getString(R.string.consumer_secret), false);
		}else{
			btnTwitterLogin.setVisibility(View.GONE);
		}
	/* =======================================  TWITTER  =========================================	*/
		
	
		
		btnloginRTVE.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		// The labels are bound last, and checkLogin fills them once replaceView has inserted this
		// panel.
		txRTVE = (TextView)replacement.findViewById(R.id.textRTVE);
		txFacebook = (TextView)replacement.findViewById(R.id.textFacebook);
		txTwitter = (TextView)replacement.findViewById(R.id.textTwitter);
		txtLoginGoogle = (TextView)replacement.findViewById(R.id.textGp);
		
		return replacement;
	}
	
	/**
	 * Builds the credential form. Its cancel and submit buttons go to onClick, which reads
	 * etUserRTVE and etPassRTVE.
	 */
	private View createLoginRtve(ViewGroup parent){
		View replacement = getActivity().getLayoutInflater().inflate(R.layout.view_login_rtve, parent, false);

		txLoginRTVE = (TextView)replacement.findViewById(R.id.txRTVELogin);
		txLoginRTVE.setText(getString(R.string.acceso) + " " + getString(R.string.rtve));
		
		btnCanc = (ImageButton)replacement.findViewById(R.id.cancelar_rtve);
		btnLogRt = (RtveBtn)replacement.findViewById(R.id.loginRTVEButton);
		
		btnCanc.setOnClickListener(this);	
	
		// A tap on the submit button reaches onClick first, which validates the fields and only
		// then calls the button's own onClick(View).
		btnLogRt.setOnClickListener(this);
		
		etUserRTVE = (EditText)replacement.findViewById(R.id.editUser);
		etPassRTVE = (EditText)replacement.findViewById(R.id.editPass);

		return replacement;
	}
	
	
	

	/**
	 * 	Login Listener
	 */

	@Override
	public void updateRtveBtn(final boolean active) {
		// With active true, it clears the typed credentials and returns to the main panel;
		// otherwise it only re-syncs the labels.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(active){
						
						if(etUserRTVE != null && etPassRTVE != null){
							etUserRTVE.setText("");
							etPassRTVE.setText("");
						}
						
						replaceView(R.layout.view_login);	
					}else{
						checkLogin();
					}

				}
			});

		}

	}

	@Override
	public void updateTwitterBtn(final boolean active) {
		// Same flow as updateRtveBtn, clearing etTwitter when that field is set.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {


					if(active){


						if(etTwitter != null){
							etTwitter.setText("");
						}

						replaceView(R.layout.view_login);	
					}else{
						checkLogin();
					}

				}
			});

		}
	}

	@Override
	public void updateFbBtn(final boolean active) {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					
					// A Facebook change never swaps panels; it only re-syncs labels and button
					// states.
					checkLogin();

				}
			});

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The RTVE button toggles. Without a session it opens the credential form. With a session
		// it logs out and then taps every social button that still reports a session.
		if (v.getId() == R.id.btnRTVELogin) {
			if(!RtveManager.newInstance().isRTVELoggedInAlready()){
				replaceView(R.layout.view_login_rtve);


			}else{
				LoginStats.getInstance(getActivity().getApplication()).sendStat(29, -1, INICIO, false, 0L);

				/**
				 * CERRAR SOCIEDADES
				 */
				RtveManager.newInstance().logout();
				
				if(TwitterManager.newInstance().isTwitterLoggedInAlready()){
					btnTwitterLogin.performClick();
				}
				
				if(FacebookManager.newInstance().isFbLoggedInAlready()){
					btnloginFacebook.performClick();
				}
				if(GPManager.newInstance().isGPLoggedInAlready()){
					btnGoogleLogin.performClick();
				}
				
				// Deselecting before isLoginRt(false) matters, because isLoginRt only updates the
				// RTVE label and clears the user's own items while the button is unselected.
				btnloginRTVE.setSelected(false);
				isLoginRt(false);
			}

		} else if(v.getId() == R.id.loginRTVEButton){
			// Stamped before validation, so the reported time includes any earlier failed attempts
			// on the same press.
			start = System.currentTimeMillis();

			String user = etUserRTVE.getText().toString();
			String pass = etPassRTVE.getText().toString();
			// Checks run in order: both fields non-empty, then email format. Example: user "" with
			// pass "x" gives the user toast; user "a" with pass "" gives the password toast; a
			// non-empty user that isEmailValid rejects gives the format toast.
			if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
				if(MetodosComunes.isEmailValid(user)){
					btnLogRt.initData(etUserRTVE.getText().toString(), etPassRTVE.getText().toString(), this);
					btnLogRt.onClick(btnLogRt);
					closeKeyboard();

				}else{
					Toast.makeText(getActivity(), "El formato de correo electrónico no es correcto", Toast.LENGTH_SHORT).show();
				}
			} else {
				
				if(TextUtils.isEmpty(user)){
					Toast.makeText(getActivity(), "Introduzca un usuario por favor", Toast.LENGTH_SHORT).show();
					
				} else if(TextUtils.isEmpty(pass)){
					Toast.makeText(getActivity(), "Introduzca una contraseña por favor", Toast.LENGTH_SHORT).show();	
				}

			}
			
		} else if (v.getId() == R.id.cancelar_rtve || v.getId() == R.id.cancelar_tw) {
			closeKeyboard();
			replaceView(R.layout.view_login);
			
		} else if (v.getId() == R.id.btnCerrar) {
			// The host activity must be a SlidingFragmentActivity, or this cast throws.
			MetodosComunes.showLogin((SlidingFragmentActivity)getActivity());
			
		} else if (v.getId() == R.id.registerButton) {
			
			// Opens the url_alta address in whatever app handles ACTION_VIEW for it.
			Intent is = new Intent(Intent.ACTION_VIEW); 
			is.setData(Uri.parse(getString(R.string.url_alta))); 
			getActivity().startActivity(is); 
		}

	}

	/**
	 * Only origen 0 returns to the main panel, requests the "myperf" user data, sends the timing
	 * stat and shows a toast. Every origen re-syncs the RTVE button afterwards.
	 */
	@Override
	public void isLoginRTVE(final boolean success, int origen) {

		if(origen == 0){


			replaceView(R.layout.view_login);

			RtveManager.newInstance().getUserData("myperf", null, true, null);

			if(getActivity() != null){
				// Whole seconds by integer division: a 2500 ms login reports 2.
				long value = (System.currentTimeMillis() - start)/1000;
				LoginStats.getInstance(getActivity().getApplication()).sendStat(3, 0, success, value);
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						String s ;
						
						if(success){
							s = getActivity().getString(R.string.login_rtve);
						}else{
							s = getActivity().getString(R.string.error_login_rtve);
						}
						
						Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {



					// The manager is re-initialised with the preferences before its session state
					// is read, as in createMainLoginView.
					RtveManager.newInstance().initInstance(getActivity(), null , mSharedPreferences);
					btnloginRTVE.setSelected(RtveManager.newInstance().isRTVELoggedInAlready());
				}
			});
		}

	}
	
	/**
	 * 	Login/Logout Listener
	 */

	@Override
	public void isLoginDelegado() {
		// A delegated login is handled as a successful one.
		isLoginRt(true);
	}


	/**
	 * Hides the keyboard only while the input method is accepting text. The NullPointerException
	 * catch covers a fragment with no activity or a window with no focused view.
	 */
	private void closeKeyboard(){
		try{
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager.isAcceptingText()) {
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch(NullPointerException npe){

		}
	}


	@Override
	public void isLoginRt(final boolean success) {
		// A result that comes after the login screen was left has nothing to show.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
								
				// Refreshes the header of whichever of the three known host activities holds this
				// fragment; other hosts get no header update.
				if (getActivity() instanceof CapturaActivity) {
					((CapturaActivity) getActivity()).updateHeader();
				}
				if (getActivity() instanceof DetalleMomentoActivity) {
					((DetalleMomentoActivity) getActivity()).updateHeader();
				}
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).updateHeader();
				}
				
				
				// Does nothing more while the button is already selected, so a login already shown
				// is not reloaded. When the manager reports a session, it selects the button and
				// reloads the user's activity and EMISION comments with origin 2. Otherwise it
				// clears the cached own comments and momentos.
				if(!btnloginRTVE.isSelected()){
											
					if(RtveManager.newInstance().isRTVELoggedInAlready()){
						
						
						txRTVE.setText(getString(R.string.logged) + " " + getString(R.string.rtve) + " " + mSharedPreferences.getString("rtveName", ""));
						btnloginRTVE.setSelected(true);
						JsonParseMomento.parseoArrayMomentos(URLs.URL_MI_ACTIVIDAD, null, 2, true);
						JsonParseComentario.parseoComentarios("?tipology=EMISION", null, 2, true);
												
					}else{

						btnloginRTVE.setSelected(false);
						txRTVE.setText(getString(R.string.icon_text) + " " + getString(R.string.rtve));
						JsonParseComentario.clearMyComments();
						JsonParseMomento.clearMyMomments();
					}
				}
				
			}
		});

	}


	/**
	 * source 1 is Facebook, 2 Twitter and 3 Google; any other value changes nothing. Facebook and
	 * Twitter labels follow the manager's state, while Google's follows the success flag. A
	 * logged-in result also runs isLoginRt to refresh the header and RTVE state.
	 */
	@Override
	public void updateText(final boolean success,final int source) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				switch (source) {
				case 1:

					if(FacebookManager.newInstance().isFbLoggedInAlready()){
											
						txFacebook.setText(getString(R.string.logged) +" "+ mSharedPreferences.getString("FbName", ""));
						isLoginRt(success);
					
					}else{
						txFacebook.setText(getString(R.string.icon_text) + " " + getString(R.string.facebook));
					}
					
					break;

				case 2:
					
					if(TwitterManager.newInstance().isTwitterLoggedInAlready()){			
						txTwitter.setText(getString(R.string.logged)  + " " + getString(R.string.twitter) + " " + mSharedPreferences.getString("TwitterName", ""));
						isLoginRt(success);
						
					}else{		
						txTwitter.setText(getString(R.string.icon_text) + " " + getString(R.string.twitter));
					}	

					break;

				case 3:

					if(success){
						txtLoginGoogle.setText(getString(R.string.logged) + " "+  "G+" + " " + mSharedPreferences.getString("gpName", ""));
						isLoginRt(success);
					}else{
						txtLoginGoogle.setText(getString(R.string.icon_text) + " " + getString(R.string.google));
					}

					break;
				}
			}
		});
		
	}



	
}
