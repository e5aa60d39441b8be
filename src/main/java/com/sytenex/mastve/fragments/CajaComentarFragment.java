/*
 * Shows a comment box that composes a post and hands it to a SendButton for sharing to up to four
 * social networks. onCreateView reads the arguments (title, hashtags, tipology, id, url, image),
 * fills the text with a link and the "vía @mas_TVE" tag, and opens the keyboard. onActivityCreated
 * then wires four network toggles whose checked state follows each manager's logged-in flag,
 * offering a login dialog when a network is not connected. On send, if no network is logged in the
 * host activity is switched to its login flow; otherwise the toggle states and a post model go to
 * the SendButton, which reports back through setComplete. The draft is kept in the default
 * preferences under "popup_text" between onPause and onResume.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sytenex.login.models.FBPostModel;
import com.sytenex.login.models.PostModel;
import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.login.views.SendButton;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import utils.Screens;

/**
 * Implements SendCompleteListener so the SendButton can report the end of a send through
 * setComplete, and OnClickListener because it takes over the send button's clicks in
 * initializeValuesToggles.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class CajaComentarFragment extends Fragment implements
		View.OnKeyListener,
		SendButton.SendCompleteListener, android.view.View.OnClickListener {

	public static final String FRAGMENT_NAME = "CajaComentar";
	private Button cerrar;
	private EditText cajaTexto;
	private TextView characters;
	private ImageButton borrarTexto;
	// Root of the inflated layout, set in onCreateView and read later by onActivityCreated,
	// initializeValuesToggles and onSoftKeyboardShown, so those must run after onCreateView.
	private View convertView;
	private SendButton mSend;
	// Compared against "EVENT" and "MOMMENT" with equals, so it must be non-null once onCreateView
	// has read it.
	private String mTipology = null;
	private String mId = null;
	private String mTitulo = null;
	// After onCreateView this is never null: a missing or "null" argument becomes either an empty
	// string or a link built from mId.
	private String mUrl = null;
	private String img = null;
	// Passed to SendButton.initData and also controls whether the image icon is shown.
	private boolean bImage;
	private ToggleButton rtve;
	private ToggleButton tw;
	private ToggleButton fb;
	private ToggleButton gp;
	// Starts as the default preferences and is replaced by "LOGIN_PREF" in
	// initializeValuesToggles; editor stays bound to the default preferences, where the draft is
	// stored.
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private String mHashtags = null;
	private String comment_retain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		convertView = (ViewGroup) inflater.inflate(
				R.layout.fragment_pop_comentar, container, false);
		// Returning true consumes every touch on the root, so touches on the box do not reach the
		// views beneath it.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = mSharedPreferences.edit();
		// The close button exists only on layouts that are not extra-large tablets; its handler
		// only hides the keyboard.
		if (!Screens.isTabletXLarge(getActivity())) {
			cerrar = (Button) convertView.findViewById(R.id.b_cerrar);
			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
		cajaTexto = (EditText) convertView.findViewById(R.id.editText1);
		characters = (TextView) convertView.findViewById(R.id.characters);
		cajaTexto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (cajaTexto != null && cajaTexto.getText() != null) {
					// Shows the current length against the 140 limit, for example 23 typed
					// characters give "23/140"; setSizeText installs the matching 140-character
					// filter.
					characters.setText(s.length() + "/140");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		borrarTexto = (ImageButton) convertView.findViewById(R.id.borrar);
		borrarTexto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cajaTexto.getText().clear();
			}
		});

		if (getArguments().containsKey("titulo"))
			mTitulo = getArguments().getString("titulo");
		else
			mTitulo = "";

		if (getArguments().containsKey("hashtags"))
			mHashtags = getArguments().getString("hashtags");

		// Neither tipology nor id is checked for presence; an "idComment" argument, when present,
		// replaces the id.
		mTipology = getArguments().getString("tipology");
		mId = getArguments().getString("id");
		// A reply goes to the comment it answers.
		if (getArguments().containsKey("idComment"))
			mId = getArguments().getString("idComment");
		mUrl = getArguments().getString("url");
		// The text "null" counts as no URL. A link is built only for tipology "MOMMENT" with an id
		// and a non-empty title; if the id or the title is missing, the title is also cleared.
		if (mUrl == null || mUrl.equals("null")) {
			mUrl = "";
			if (mId != null && mTitulo != null && !mTitulo.equals("")) {
				if (mTipology.equals("MOMMENT")) {
					mUrl = "http://www.rtve.es/mt/" + mId;
				}
			} else {
				mTitulo = "";
			}
		}

		// A non-null image shows the image area and loads it through the shared loader from
		// HomeActivity; a NullPointerException while loading is ignored, leaving the area empty.
		if (getArguments().containsKey("image")) {
			img = getArguments().getString("image");
			if (img != null) {
				convertView.findViewById(R.id.imageLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.videoImage).setVisibility(View.VISIBLE);
				try {
					if (HomeActivity.getImageLoader() != null && convertView != null)
						HomeActivity.getImageLoader().DisplayImage(
								img,
								(ImageView) convertView.findViewById(R.id.videoImage),
								Common.recursoListSabias);
				} catch (NullPointerException e) {
				}
			}
		}

		// A true "isImage" only makes the icon visible; false or absent leaves the icon hidden.
		if (getArguments().containsKey("isImage")) {
			bImage = getArguments().getBoolean("isImage");
			if (bImage) {
				convertView.findViewById(R.id.icono).setVisibility(View.VISIBLE);
			}
		}

		// Fills the box only when it is empty. Both branches build the same text, a leading space,
		// the URL, a space and the tag; with an empty mUrl that is "  vía @mas_TVE".
		if (cajaTexto.getText().length() == 0
				|| cajaTexto.getText() == null) {
			if (mTipology.equals("EVENT")) {
				cajaTexto
				.setText(" " + mUrl + " "
						+ "vía @mas_TVE");
			} else {
				cajaTexto
				.setText(" "
						+ mUrl + " " + "vía @mas_TVE");
			}
		}

		// ADJUST_RESIZE makes the window shrink above the keyboard instead of being covered by it.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		InputMethodManager inputMgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, showing it when hidden, before focus moves to the
		// text box.
		inputMgr.toggleSoftInput(0, 0);
		cajaTexto.requestFocus();
		// leave the cursor at the start of the text
		cajaTexto.setSelection(0);
		return convertView;

	}

	// Re-lays out the root as full width, content height and vertically centred when the keyboard
	// appears; a false argument changes nothing. Must only be called after onCreateView has set
	// convertView.
	public void onSoftKeyboardShown(boolean isShowing) {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		if (isShowing) {
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			convertView.setLayoutParams(layoutParams);
			convertView.invalidate();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StatsManage.sendView(getString(R.string.stats_login_comentar));

		fb = (ToggleButton) convertView.findViewById(R.id.ToggleFb);
		tw = (ToggleButton) convertView.findViewById(R.id.ToggleTw);
		rtve = (ToggleButton) convertView.findViewById(R.id.ToggleRtve);
		gp =	(ToggleButton) convertView.findViewById(R.id.ToggleGp);
		// Must run before setSizeText and the hashtag check below, because both read the toggles
		// this call finds and sets.
		initializeValuesToggles();
		setSizeText();
		// Hashtags are appended once at start only when the Twitter toggle came up checked; an
		// empty value or the text "null" is ignored.
		if (mHashtags != null && !mHashtags.equalsIgnoreCase("null")
				&& !mHashtags.equalsIgnoreCase("")) {
			if (tw.isChecked()) {
				cajaTexto.setText(cajaTexto.getText() + " "
						+ mHashtags);
			}
		}
	}

	// Each toggle's initial checked state mirrors its manager's logged-in flag, and each listener
	// keeps it that way: a toggle can only stay checked while its network is logged in.
	public void initializeValuesToggles() {
		mSharedPreferences = getActivity().getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
		// Indexes are 0 for the RtveManager toggle, 1 Facebook, 2 Twitter and 3 Google+; the same
		// array is passed to initData before the visibility checks below read it.
		boolean[] redes = { true, true, true, true };

		mSend = ((SendButton) convertView.findViewById(R.id.enviar));
		mSend.initData(getActivity().getString(R.string.app_facebook_id),
				getActivity().getString(R.string.consumer_key),
				getActivity().getString(R.string.consumer_secret),
				CajaComentarFragment.this,
				bImage, true, redes);
		mSend.setOnClickListener(this);

		if (redes[2] == false) {
			tw.setVisibility(View.GONE);
		} else {
			tw.setChecked(TwitterManager.newInstance().isTwitterLoggedInAlready());
		}

		if (redes[1] == false) {
			fb.setVisibility(View.GONE);
		} else {
			fb.setChecked(FacebookManager.newInstance().isFbLoggedInAlready());
		}

		// The RtveManager toggle is hidden for an "EVENT" that has a URL. For example tipology
		// "EVENT" with mUrl "" keeps it visible, and any other tipology always shows it.
		if (redes[0]
				&& (!mTipology.equals("EVENT") || mUrl == null || TextUtils
						.isEmpty(mUrl))) {
			rtve.setVisibility(View.VISIBLE);
			rtve.setChecked(RtveManager.newInstance().isRTVELoggedInAlready());
			rtve.setSelected(RtveManager.newInstance()
					.isRTVELoggedInAlready());

		} else {
			rtve.setVisibility(View.GONE);
		}

		if (redes[3] == false) {
			gp.setVisibility(View.GONE);
		} else {
			gp.setChecked(GPManager.newInstance().isGPLoggedInAlready());
		}

		// Whatever the user taps, the toggle is forced back to the logged-in state, with a login
		// offer when not logged in.
		rtve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!RtveManager.newInstance().isRTVELoggedInAlready()) {
					showAlert(getString(R.string.rtve));
				}
				rtve.setChecked(RtveManager.newInstance()
						.isRTVELoggedInAlready());
			}
		});

		// Checking keeps the toggle only when logged in; otherwise a login offer appears and the
		// toggle is unchecked. Unchecking needs no action.
		fb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked
						&& FacebookManager.newInstance()
								.isFbLoggedInAlready()) {
					fb.setChecked(isChecked);
				} else if (isChecked
						&& !FacebookManager.newInstance()
								.isFbLoggedInAlready()) {
					showAlert(getString(R.string.facebook));
					fb.setChecked(false);
				}
			}

		});

		gp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked
						&& GPManager.newInstance().isGPLoggedInAlready()) {
					gp.setChecked(isChecked);
				} else if (isChecked
						&& !GPManager.newInstance().isGPLoggedInAlready()) {
					showAlert(getString(R.string.google));
					gp.setChecked(false);
				}
			}

		});

		// Checking while logged in appends the hashtags if the text lacks them, and unchecking
		// removes them. For example with hashtags "#tve" and text "Hola", checking gives "Hola
		// #tve" and unchecking gives "Hola" again.
		tw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked
						&& TwitterManager.newInstance()
								.isTwitterLoggedInAlready()) {
					tw.setChecked(isChecked);
					String text = cajaTexto.getText().toString();
					if (mHashtags != null
							&& text.contains(mHashtags) == false) {
						text += (" " + mHashtags);
					}
					cajaTexto.setText(text);
					setSizeText();
				} else if (isChecked
						&& TwitterManager.newInstance()
								.isTwitterLoggedInAlready() == false) {
					showAlert(getString(R.string.twitter));
					tw.setChecked(false);
				} else if (isChecked == false && mHashtags != null) {
					tw.setChecked(false);
					String text = cajaTexto.getText().toString();
					if (mHashtags != null
							&& text.contains(mHashtags)) {
						text = text.replace(" " + mHashtags, "");
					}
					cajaTexto.setText(text);
					setSizeText();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enviar) {
			// With none of the four networks logged in, the post cannot be sent, so the box is
			// closed and the host activity is sent to login.
			if (!FacebookManager.newInstance().isFbLoggedInAlready()
					&& !TwitterManager.newInstance()
							.isTwitterLoggedInAlready()
					&& !RtveManager.newInstance()
							.isRTVELoggedInAlready() && !GPManager.newInstance().isGPLoggedInAlready()) {

				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1);

						} catch (InterruptedException e) {
						}

						// Only these two host activities are handled; each is flagged with enviar,
						// its comment box is closed through showComentar(null, null, false) and
						// then its login is shown.
						if (getActivity() instanceof CapturaActivity) {
							((CapturaActivity) getActivity()).enviar = true;
							((CapturaActivity) getActivity()).showComentar(
									null, null, false);
							MetodosComunes
									.showLogin((SlidingFragmentActivity) getActivity());
						} else if (getActivity() instanceof DetalleMomentoActivity) {
							((DetalleMomentoActivity) getActivity()).enviar = true;
							((DetalleMomentoActivity) getActivity())
									.showComentar(null, null, false);
							MetodosComunes
									.showLogin((SlidingFragmentActivity) getActivity());
						}
					}
				});

			} else {
				// Clears the stored draft before sending, so onResume will not restore text that
				// was already sent.
				editor.putString("popup_text", "").commit();
				// The post model travels as the view's tag and the toggle states are copied onto
				// the button before its own onClick runs.
				v.setTag(getPostModel());
				((SendButton) v).setGpChecked(gp.isChecked());
				// Posting through RtveManager is switched off for "EVENT" tipology, matching the
				// hidden toggle.
				if (mTipology.equals("EVENT") == false) {
					((SendButton) v).setRTVEChecked(rtve.isChecked());
				} else {
					((SendButton) v).setRTVEChecked(false);
				}
				((SendButton) v).setTwChecked(tw.isChecked());
				((SendButton) v).setFbChecked(fb.isChecked());
				((SendButton) v).onClick(v);
				// Strips the link and the tag to see if the user wrote anything. For example "
				// link vía @mas_TVE" is cut at the link, leaving " ", which trims to empty, so the
				// keyboard is not hidden here.
				String texto_rtve = cajaTexto.getText().toString();
				String aux = subsEntity(shortUrl(texto_rtve));

				String texto_rtveTrim = aux.trim();
				if (gp.isChecked() && !texto_rtveTrim.equals("")) {
					hide();
				}
			}
		}
	}

	// Both branches fill the same fields and differ only in setting the URL; since onCreateView
	// never leaves mUrl null, the first branch is the one taken after it.
	private PostModel getPostModel() {
		FBPostModel countModel;
		if (mUrl != null) {
			countModel = new FBPostModel();
			countModel.setCtvi(mId);
			countModel.setTipology(mTipology);
			countModel.setApp_entity("vía @mas_TVE");
			countModel.setHashTags(mHashtags);
			if (mUrl != null) {
				countModel.setUrl(mUrl);
			}
			countModel.setComentario(cajaTexto.getText().toString());
		} else {
			countModel = new FBPostModel();
			countModel.setCtvi(mId);
			countModel.setTipology(mTipology);
			countModel.setApp_entity("vía @mas_TVE");
			countModel.setHashTags(mHashtags);
			countModel.setComentario(cajaTexto.getText().toString());
		}
		return countModel;
	}

	@Override
	public void setComplete(final boolean isComplete) {
		// Returns when the fragment is no longer attached. On success the keyboard is hidden
		// unless Google+ was checked, a case onClick already handles; any exception, such as no
		// focused view, is ignored.
		if(getActivity()== null || this == null) return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (isComplete && !gp.isChecked()) {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						inputManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
				}
			}

		});
	}

	// Builds a non-cancelable dialog whose message inserts the network name. "Yes" hides the
	// keyboard, closes the box in a supported host activity and opens its login; "No" only
	// dismisses it.
	private void showAlert(String redSocial) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				String.format(
						getString(R.string.desea_conectarse),
						redSocial))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.exit_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {

								try {
									InputMethodManager inputManager = (InputMethodManager) getActivity()
											.getSystemService(Context.INPUT_METHOD_SERVICE);

									inputManager
											.hideSoftInputFromWindow(
													getActivity()
													.getCurrentFocus()
													.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);
								} catch (NullPointerException npe) {
								}

								if (getActivity() instanceof CapturaActivity) {
									try {
										((CapturaActivity) getActivity()).enviar = true;
										((CapturaActivity) getActivity()).showComentar(null, null, false);
										MetodosComunes.showLogin((SlidingFragmentActivity) getActivity());
										dialog.cancel();
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else if (getActivity() instanceof DetalleMomentoActivity) {
									((DetalleMomentoActivity) getActivity()).enviar = true;
									((DetalleMomentoActivity) getActivity())
									.showComentar(null, null, false);
									MetodosComunes
									.showLogin((SlidingFragmentActivity) getActivity());
									dialog.cancel();
								}
							}
						})
						.setNegativeButton(
								getString(R.string.exit_no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	// getCurrentFocus returns null when no view has focus; the resulting NullPointerException is
	// swallowed so hiding is skipped.
	private void hide() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!FacebookManager.newInstance().isFbLoggedInAlready()
					&& !TwitterManager.newInstance()
					.isTwitterLoggedInAlready()
					&& !RtveManager.newInstance()
					.isRTVELoggedInAlready() || GPManager.newInstance().isGPLoggedInAlready()) {
				// Because && binds tighter than ||, the draft is restored when none of Facebook,
				// Twitter or RTVE is logged in, or whenever Google+ is logged in. An empty draft
				// leaves the text as it is.
				// Read from the default preferences, where onPause writes it.
				comment_retain = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("popup_text", "");
				// Only a non-empty saved draft replaces the text, so the prefilled link and tag
				// stay when nothing was saved.
				if (cajaTexto != null && comment_retain != null
						&& comment_retain.length() != 0) {
					cajaTexto.setText(comment_retain);
				}

			}
		} catch (NullPointerException npe) {
			Log.e("CAJA_COMENTAR", npe.toString());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The draft is saved only when none of Facebook, Twitter or RtveManager is logged in;
			// the Google+ state is not checked here, unlike in onResume.
			if (!FacebookManager.newInstance().isFbLoggedInAlready()
					&& !TwitterManager.newInstance()
					.isTwitterLoggedInAlready()
					&& !RtveManager.newInstance()
					.isRTVELoggedInAlready()) {
				editor.putString("popup_text",
						cajaTexto.getText().toString()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Returning false leaves every key event to normal handling.
		return false;
	}

	// Both branches end by limiting the box to 140 characters, the same bound the counter shows,
	// whatever the host activity or toggle state.
	private void setSizeText() {
		if (getActivity() instanceof CapturaActivity){
			int size = 140 - cajaTexto.getText().toString().length();
			if (mHashtags != null && mHashtags.trim().length() > 0) {
				if (tw.isChecked()) {
					size -= mHashtags.length();
				}
			}
			cajaTexto.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		} else {
			String texto_mMomentModel = "vía @mas_TVE";
			int size = 140 - texto_mMomentModel.length();
			if (mHashtags != null && mHashtags.trim().length() > 0) {
				if (tw.isChecked()) {
					size -= mHashtags.length();
				}
			}
			cajaTexto.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		}
	}

	// Cuts the text at the first occurrence of the moment link prefix, dropping it and everything
	// after. For example "Hola " followed by the prefix and "123 vía @mas_TVE" becomes "Hola ".
	// Text without the prefix is returned unchanged.
	private String shortUrl(String texto) {
		if (texto.contains("http://www.rtve.es/mt/")) {
			texto = texto.replace("http://www.rtve.es/mt/",
					"&&&&");
			String URL_COMENTA = "&&&&";
			int inicio = texto.indexOf(URL_COMENTA);
			texto = texto.substring(0, inicio);
			return texto;
		} else {
			return texto;
		}

	}

	// Same cut for the tag: text up to its first occurrence is kept and the rest dropped, so "Hola
	// vía @mas_TVE #tve" becomes "Hola ".
	private String subsEntity(String texto) {
		String texto_mMomentModel = "vía @mas_TVE";
		if  (texto_mMomentModel != null && texto.contains(texto_mMomentModel)) {
			texto = texto.replace(texto_mMomentModel,
					"&&&&");
			String URL_COMENTA = "&&&&";
			int inicio = texto.indexOf(URL_COMENTA);
			texto = texto.substring(0, inicio);
			return texto;
		} else {
			return texto;
		}
	}

	// replaceAll treats mHashtags as a regular expression and removes every match. For example
	// "Hola #tve #tve" with "#tve" becomes "Hola  ". Null or empty hashtags return the comment
	// unchanged.
	private String deleteHashTags(String comment) {
		if (mHashtags != null && mHashtags.equals("") == false) {
			if (comment.contains(mHashtags) == true) {
				comment = comment.replaceAll(mHashtags, "");
				return comment;
			} else {
				return comment;
			}
		} else
			return comment;

	}
}
