/*
 * Static helpers shared by the app's screens: they bind broadcast items to list rows, resolve
 * titles and avatar images, open and close the login panel and refresh the header, handle the
 * channel buttons and read the live-stream feed. The methods share static state in Common
 * (drawable ids, the emission cache, the channel-to-stream map, touch and close flags) and the
 * login field here. The placeholder ids that setData, getImageAvatar and setTitulo read from
 * Common are the ones inicializaRecursos assigns. parserXML fills the stream map that
 * onClickCanales copies onto emissions. showLogin refreshes the header through headerInicialize,
 * whose button listener calls showLogin again.
 */
package com.sytenex.mastve.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.custom.CustomSlidingDrawer;
import com.sytenex.mastve.custom.ViewPagerCustomDuration;
import com.sytenex.mastve.fragments.ComentarFragment;
import com.sytenex.mastve.fragments.LoginFragment;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonEmisionData;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.parsers.JsonParseHibrido;
import com.sytenex.mastve.structs.Directo;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.Networks;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import utils.Screens;

public class MetodosComunes {
	/**
	 * Reassigned on every showLogin call, so it ends up referencing the fragment registered under
	 * the "LoginFragment" tag, whether that fragment was just shown, hidden or created.
	 */
	public static LoginFragment login;

	/**
	 * Row view lookups cached in the row's tag by getViewByPosition, so findViewById runs only on
	 * the first bind of a recycled row; momento copies the bound item's moment value.
	 */
	public static class ViewHolder {
		ImageView img;
		ImageView icon;
		public TextView title;
		public TextView desc;
		public int momento;
	}

	/**
	 * Case-insensitive lookup of a channel name to its logo drawable; any other name returns 0,
	 * and a null name throws NullPointerException.
	 */
	public static int getImageChannel(String canal) {
		int ch = 0;
		if (canal.equalsIgnoreCase("LA1")) {
			ch = R.drawable.la1;
		} else if (canal.equalsIgnoreCase("LA2")) {
			ch = R.drawable.la2;
		} else if (canal.equalsIgnoreCase("Teledeporte")) {
			ch = R.drawable.tdp;
		} else if (canal.equalsIgnoreCase("24h")) {
			ch = R.drawable.h24;
		}
		return ch;
	}

	/**
	 * Returns the holder kept in the row's tag, creating and tagging one on first use; a row whose
	 * tag is set to something other than a ViewHolder makes the cast throw ClassCastException.
	 */
	private static ViewHolder getViewByPosition(View v, Context ctx) {
		ViewHolder holder = null;
		if (v.getTag() == null) {
			holder = new ViewHolder();
			holder.img = (ImageView) v.findViewById(R.id.image);

			holder.icon = (ImageView) v.findViewById(R.id.imageChannel);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.desc = (TextView) v.findViewById(R.id.desc_comment_item);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		return holder;
	}

	/**
	 * Binds one emission to a row: thumbnail, channel icon, composed title, description, extras
	 * and capture badges, then sets the view id to indice so handlers can read the position back.
	 * bAhora selects the "now" format (hour only, capture badge allowed) and bHigh the highlighted
	 * layout (full channel name, alternate capture badge). A NullPointerException stops binding
	 * partway and is printed, leaving the row partly filled.
	 */
	public static void setData(View v, final Struct_Emision temp, final int indice, Context context, boolean bAhora, boolean bHigh) {
		try {
			final int indicePos = indice;
			final Context ctx = context;

			String nombre = "";
			String hora = "";
			String canal = "";

			final ViewHolder holder = MetodosComunes.getViewByPosition(v,
					context);
			holder.momento = temp.getMomento();

			// The thumbnail URL carries the view's measured pixel size, which is zero before
			// layout, so loading waits for the first global layout pass; a 320×180 view puts w=320
			// and h=180 in the query.
			final View activityRootView = holder.img;
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							try {
								String url =

								"http://img.media.example/i/?w={id1}&h={id2}&i={id3}&crop=si".replace(
										"{id1}", ""
												+ activityRootView
														.getMeasuredWidth())
										.replace(
												"{id2}",
												""
														+ activityRootView
																.getMeasuredHeight())
										.replace("{id3}",
												temp.getImage_Thumb());
								Ion.with(holder.img)
										.placeholder(
												Common.recursoNestedHighlight)
										.error(Common.recursoNestedHighlight)
										.load(url);

								// API levels below 16 only have the older
								// removeGlobalOnLayoutListener name; removing the listener makes
								// the load run once per attached listener.
								if (Build.VERSION.SDK_INT < 16) {
									holder.img.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									holder.img.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							} catch (Exception e) {
							}
						}

					});

			// Both a Java null and the literal string "null" count as absent and leave that part
			// of the title empty.
			if (temp.getNombrePrograma() != null
					&& !temp.getNombrePrograma().equalsIgnoreCase("null")) {
				nombre = temp.getNombrePrograma();
			}

			// Outside "now" mode the date and hour are shown, the first five characters of each: a
			// date "12/03/2014" and time "21:30:00" give "12/03 / 21:30h".
			if (temp.getHora_Inicio() != null
					&& !temp.getHora_Inicio().equalsIgnoreCase("null")
					&& !bAhora) {

				hora = temp.getFecha_Inicio().substring(0, 5) + " / "
						+ temp.getHora_Inicio().substring(0, 5) + "h";
			} else if (temp.getHora_Inicio() != null
					&& temp.getHora_Inicio().length() > 0) {
				try {
					hora = temp.getHora_Inicio().substring(0, 5) + "h";
				} catch (Exception e) {
				}
			}

			if (temp.getId_CanalName() != null
					&& !temp.getId_CanalName().equalsIgnoreCase("null")) {
				canal = temp.getId_CanalName();
				holder.icon.setImageResource(getImageChannel(canal));
				// The icon was already picked from the full name; only the displayed text is
				// shortened in the non-highlighted layout.
				if (canal.equals("Teledeporte")) {
					if (!bHigh) {
						canal = "TDP";
					}
				}
			}

			// The title_small resource receives channel, hour and name in that order.
			String titulo = String.format(ctx.getString(R.string.title_small),
					canal, hora, nombre);
			if (!bAhora) {
				titulo.substring(0, titulo.length() - 2);
			}
			holder.title.setText(titulo);
			// The title row is hidden only when all three parts are empty.
			if (canal.equals("") && hora.equals("") && nombre.equals("")) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
			}

			// The null is replaced on the shared struct itself, so later readers of the same
			// object also see "".
			if (temp.getEmision_Name() == null) {
				temp.setEmision_Name("");
			}
			holder.desc.setText(temp.getEmision_Name());

			// INVISIBLE keeps the badge's space, so rows keep the same layout whether or not the
			// item has extras.
			if (!temp.isExtra()) {
				v.findViewById(R.id.extras).setVisibility(View.INVISIBLE);
			} else {
				v.findViewById(R.id.extras).setVisibility(View.VISIBLE);
				Ion.with((ImageView) v
						.findViewById(R.id.extras))
						.placeholder(null)
						.error(null)
						.load("http://img.media.example/css/mobile/app/i/icono_eventos.png");
			}

			// Capture badge only for capturable items in "now" mode. In the small layout the icon
			// loads into captura; in the highlighted layout, on screens below extra-large, at
			// positions 1 or 2 and with fewer than four current emissions, the icon moves to
			// captura2 when that view exists and captura is hidden. Other highlighted cases leave
			// captura visible without loading an icon here.
			if (temp.isCapturable() && bAhora) {
				v.findViewById(R.id.captura).setVisibility(View.VISIBLE);
				if (!bHigh) {
					Ion.with((ImageView) v.findViewById(R.id.captura))
							.placeholder(null)
							.error(null)
							.load("http://img.media.example/css/mobile/app/i/icono_capturable.png");
				} else if (bAhora && bHigh && !Screens.isTabletXLarge(context)
						&& (indicePos == 1 || indicePos == 2)) {
					if (JsonParseEmision.getEmisionesAhora().size() < 4) {
						if (v.findViewById(R.id.captura2) != null) {
							v.findViewById(R.id.captura2).setVisibility(
									View.VISIBLE);
						}
						v.findViewById(R.id.captura).setVisibility(
								View.INVISIBLE);

						if (bHigh) {
							Ion.with((ImageView) v
									.findViewById(R.id.captura2))
									.placeholder(Common.recursoNestedHighlight)
									.error(Common.recursoNestedHighlight)
									.load("http://img.media.example/css/mobile/app/i/icono_capturable.png");
						}
					}
				}
			} else {
				v.findViewById(R.id.captura).setVisibility(View.INVISIBLE);
			}

			v.setId(indicePos);
		}

		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or "null" URL shows the default avatar, as a background below API 14 and as the image
	 * from 14 on. A relative path is prefixed with URLs.URL_BASE_EVENTOS, and the default avatar
	 * doubles as placeholder and error image for the download.
	 */
	public static void getImageAvatar(String urlPerfil, ImageView perfil,
			Context mCtx) {
		String urlAvatar = null;
		if (urlPerfil == null || urlPerfil.equals("null")) {
			if (Build.VERSION.SDK_INT < 14) {
				perfil.setBackgroundDrawable(mCtx.getResources().getDrawable(
						Common.recursoAvatar));
			} else {
				perfil.setImageResource(Common.recursoAvatar);
			}

		} else {
			if (!urlPerfil.startsWith("http")) {
				urlAvatar = URLs.URL_BASE_EVENTOS + urlPerfil;
			} else {
				urlAvatar = urlPerfil;
			}

			try {
				Ion.with(perfil).placeholder(Common.recursoAvatar)
						.error(Common.recursoAvatar).load(urlAvatar);
			} catch (Exception e) {
				perfil.setImageResource(Common.recursoAvatar);
			}
		}
	}

	/**
	 * Shows "emission/channel" for a content reference containing "emision", taken from the
	 * Common.mapEmisiones cache when present or fetched through JsonEmisionData.GetTitulo, which
	 * reports to the observer. tipo 1 appends the first five characters of the start date, so
	 * emission "News" on channel "C1" gives "News/C1" with tipo 0. With mOrigen 4 the text goes to
	 * the observer with the hashtag instead of into the TextView. A reference without "emision"
	 * hides the TextView, and IllegalStateException is swallowed.
	 */
	public static void setTitulo(final TextView titulo, String title,
			String contentRef, final int position, final Context mCtx,
			final Observer_Titulo get, final int mOrigen, final int tipo) {
		try {
			if (contentRef != null && contentRef.contains("emision")) {
				String content;
				if (!contentRef.startsWith("http")) {
					content = URLs.URL_BASE_EVENTOS + contentRef;
				} else {
					content = contentRef;
				}

				// The cache is keyed by absolute URL, so a relative reference is prefixed before
				// lookup here and before fetching below.
				if (Common.mapEmisiones.containsKey(content)) {

					Struct_Emision result = Common.mapEmisiones
							.get(content);

					String s = "";

					if (result != null) {

						// Normalizes the cached struct in place so "null" never appears in the
						// composed text for later lookups either.
						if (result.getEmision_Name() == null
								|| result.getEmision_Name().equalsIgnoreCase(
										"null")) {
							result.setEmision_Name("");
						}
						if (result.getId_CanalName() == null
								|| result.getId_CanalName().equalsIgnoreCase(
										"null")) {
							result.setId_CanalName("");
						}

						if (tipo == 1) {
							s = result.getEmision_Name()
									+ "/"
									+ result.getId_CanalName()
									+ " "
									+ result.getFecha_Inicio().substring(
											0, 5);
						} else

							s = result.getEmision_Name() + "/"
									+ result.getId_CanalName();

						if (mOrigen == 4) {
							try {
								get.setTitulo(s, mOrigen, position, tipo,
										result.getEmision_hashtag());
							} catch (Exception e) {
							}
						} else {
							titulo.setText(s);
							titulo.setVisibility(View.VISIBLE);
						}

					}
				} else {
					// Without an observer a cache miss does nothing, and the TextView keeps
					// whatever text it had.
					if (get != null) {
						// Clears text left from a recycled row while the asynchronous fetch is
						// pending.
						titulo.setText("");
						String url;
						if (!contentRef.startsWith("http")) {
							url = URLs.URL_BASE_EVENTOS
									+ contentRef;
						} else {
							url = contentRef;
						}
						JsonEmisionData.GetTitulo(position, mOrigen, mCtx,
								get, url, tipo);

					}
				}
			} else {
				titulo.setVisibility(View.GONE);

			}
		} catch (IllegalStateException ex) {
		}

	}

	/**
	 * Stores the drawable ids the other helpers read from Common; recursoCapturaSmall and
	 * recursoListSabias get the same drawable.
	 */
	public static void inicializaRecursos() {

		Common.recursoHighlight = R.drawable.recurso_home_hightlight;
		Common.recursoNestedHighlight = R.drawable.recurso_home_nested;
		Common.recursoSmallHighlight = R.drawable.recurso_home_small;
		Common.recursoCapturaHihglight = R.drawable.recurso_captura_highlight;
		Common.recursoCapturaSmall = R.drawable.recurso_list_sabias;
		Common.recursoListSabias = R.drawable.recurso_list_sabias;
		Common.recursoDetailSabias = R.drawable.recurso_detail_sabias;
		Common.recursoMomento = R.drawable.recurso_detalle_momento;
		Common.recursoAvatar = R.drawable.recurso_avatar;
		Common.recursoAvatarMini = R.drawable.recurso_avatar_mini;
		Common.recursoFotogaleria = R.drawable.recurso_fotogaleria_highlight;
		Common.recursoFotogaleriaSmall = R.drawable.recurso_fotogaleria_small;

		Common.recursoDetailMoment = R.drawable.recurso_detail_moment;

	}

	/**
	 * Toggles the login panel: creates and adds it when absent, shows it when hidden, hides it
	 * when visible. The activity's flag fields are copied into locals, changed, and written back
	 * at the end. On HomeActivity, showing cancels emission loading, locks the pager and drawer,
	 * shows the overlay and deselects and disables the three tab buttons; hiding reverses this.
	 * Afterwards the "my activity" panel follows the login state and the header is refreshed.
	 */
	public static void showLogin(final SlidingFragmentActivity act) {
		Boolean bFirstTimeLogin = null;
		Boolean bShowLogin = null;
		Boolean bComentar = null;
		Boolean enviar = null;
		RelativeLayout header = null;

		FragmentManager fragManager = act.getSupportFragmentManager();
		LoginFragment existingFragment = (LoginFragment) fragManager
				.findFragmentByTag("LoginFragment");

		ImageButton now = null;
		ImageButton before = null;
		ImageButton after = null;
		ViewPagerCustomDuration mViewPager = null;
		CustomSlidingDrawer radioBottomSlide = null;
		ImageView velado = null;

		// The exact class is compared, so a subclass or any other activity leaves all views and
		// flags null and only the fragment is toggled.
		if (act.getClass().equals(HomeActivity.class)) {
			header = ((HomeActivity) act).getHeader();
			mViewPager = (ViewPagerCustomDuration) act.findViewById(R.id.pager);
			radioBottomSlide = (CustomSlidingDrawer) act
					.findViewById(R.id.slide_bottom);
			velado = (ImageView) act.findViewById(R.id.velado);
			now = (ImageButton) act.findViewById(R.id.now);
			before = (ImageButton) act.findViewById(R.id.before);
			after = (ImageButton) act.findViewById(R.id.after);
			bFirstTimeLogin = ((HomeActivity) act).bFirstTimeLogin;
			bShowLogin = ((HomeActivity) act).bShowLogin;
		} else if (act.getClass().equals(CapturaActivity.class)) {
			header = ((CapturaActivity) act).getHeader();
			bComentar = ((CapturaActivity) act).bComentar;
			enviar = ((CapturaActivity) act).enviar;
			bShowLogin = ((CapturaActivity) act).bShowLogin;
		} else if (act.getClass().equals(DetalleMomentoActivity.class)) {
			header = ((DetalleMomentoActivity) act).getHeader();
			bShowLogin = ((DetalleMomentoActivity) act).bShowLogin;
			bComentar = ((DetalleMomentoActivity) act).bComentar;
		}
		// Ends an in-progress comment: hides the keyboard and clears bComentar and enviar so that
		// state is not kept across login; a missing focused view throws and is ignored.
		if (bComentar != null && bComentar == true) {
			try {
				InputMethodManager inputManager = (InputMethodManager) act
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(act.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			bComentar = false;
			enviar = false;

		}
		FragmentTransaction ft = act.getSupportFragmentManager()
				.beginTransaction();

		if (existingFragment != null) {

			if (!existingFragment.isVisible()) {

				bShowLogin = true;
				login = existingFragment;
				if (act.getClass().equals(HomeActivity.class)) {
					// On screens below extra-large the sliding menu is toggled unless this is the
					// first login shown on HomeActivity.
					if (!bFirstTimeLogin && !Screens.isTabletXLarge(act)) {
						act.toggle();

					}
					bFirstTimeLogin = false;
					JsonParseEmision.cancelAsync();
					Common.bClose = false;
					mViewPager.setEnabled(false);
					radioBottomSlide.lock();
					Common.bBlockTouch = true;
					velado.setVisibility(View.VISIBLE);

					now.setSelected(false);
					before.setSelected(false);
					after.setSelected(false);
					now.setClickable(false);
					before.setClickable(false);
					after.setClickable(false);

				}

				// Showing goes on the back stack so Back reverses it; hiding does not add an
				// entry.
				ft.addToBackStack(null);
				ft.setCustomAnimations(R.anim.slide_in, R.anim.stay);
				ft.show(existingFragment);
				existingFragment.checkLogin();

			}

			else {
				bShowLogin = false;
				login = existingFragment;
				ft.setCustomAnimations(R.anim.stay, R.anim.slide_out_to_bottom);
				if (existingFragment != null)
					ft.hide(existingFragment);
				if (act.getClass().equals(HomeActivity.class)) {
					Common.bBlockTouch = false;
					Common.bClose = true;
					mViewPager.setEnabled(true);
					radioBottomSlide.close();
					velado.setVisibility(View.INVISIBLE);
					// Reselects the tab matching the pager page: 0 is before, 1 is now, 2 is
					// after.
					switch (mViewPager.getCurrentItem()) {
					case 0:
						now.setSelected(false);
						before.setSelected(true);
						after.setSelected(false);
						break;

					case 1:
						now.setSelected(true);
						before.setSelected(false);
						after.setSelected(false);
						break;
					case 2:
						now.setSelected(false);
						before.setSelected(false);
						after.setSelected(true);
						break;

					default:
						break;
					}
					now.setClickable(true);
					before.setClickable(true);
					after.setClickable(true);
				}

				try {
					InputMethodManager inputManager = (InputMethodManager) act
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(act.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException e) {

				}
			}
		} else {
			bShowLogin = true;
			login = new LoginFragment();
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.slide_in, R.anim.stay);
			// Added under the same tag that findFragmentByTag uses above, so the next call finds
			// this instance and takes the show or hide path.
			ft.add(R.id.content_login, login, "LoginFragment");
			if (act.getClass().equals(HomeActivity.class)) {

				Common.bClose = false;
				JsonParseEmision.cancelAsync();
				bFirstTimeLogin = false;
				mViewPager.setEnabled(false);
				radioBottomSlide.lock();
				velado.setVisibility(View.VISIBLE);
				velado.setVisibility(View.VISIBLE);

				now.setSelected(false);
				before.setSelected(false);
				after.setSelected(false);
				Common.bBlockTouch = true;
				now.setClickable(false);
				before.setClickable(false);
				after.setClickable(false);

			}

		}

		ft.commit();

		// Panel visibility follows the login state: on extra-large tablets CapturaActivity uses
		// the comment fragment at adapter page 1 and DetalleMomentoActivity its pActividad view;
		// on smaller screens CapturaActivity uses its comentarFragment field; HomeActivity always
		// uses the bottom drawer.
		if (RtveManager.newInstance().isRTVELoggedInAlready()) {
			if (Screens.isTabletXLarge(act)) {
				if (act.getClass().equals(CapturaActivity.class)){
					((ComentarFragment)((CapturaActivity) act).mPagerAdapter.getItem(1)).showMiActivity(true);
				} else if (act.getClass().equals(DetalleMomentoActivity.class)) {
					if (((DetalleMomentoActivity)act).pActividad!=null) {
						((DetalleMomentoActivity)act).pActividad.setVisibility(View.VISIBLE);	
					}
					
				}
				
			} else if (act.getClass().equals(CapturaActivity.class))
				((CapturaActivity) act).comentarFragment.showMiActivity(true);
			if (act.getClass().equals(HomeActivity.class))
				radioBottomSlide.showMiActivity(true);
		} else {

			if (Screens.isTabletXLarge(act)) {
				if (act.getClass().equals(CapturaActivity.class)){
					((ComentarFragment)((CapturaActivity) act).mPagerAdapter.getItem(1)).showMiActivity(false);
				} else if (act.getClass().equals(DetalleMomentoActivity.class)) {
					if (((DetalleMomentoActivity)act).pActividad!=null) {
						((DetalleMomentoActivity)act).pActividad.setVisibility(View.GONE);	
					}
					
				}
				
			} else if (act.getClass().equals(CapturaActivity.class)) {
				((CapturaActivity) act).comentarFragment.showMiActivity(false);
			}

			if (act.getClass().equals(HomeActivity.class))
				radioBottomSlide.showMiActivity(false);
		}

		// A null header, as for activities not handled above, ends headerInicialize through its
		// caught NullPointerException.
		headerInicialize(header, act);

		// Locals were copies of the Boolean fields, so the new state only takes effect once
		// written back here.
		if (act.getClass().equals(HomeActivity.class)) {

			((HomeActivity) act).bFirstTimeLogin = bFirstTimeLogin;
			((HomeActivity) act).bShowLogin = bShowLogin;
		} else if (act.getClass().equals(CapturaActivity.class)) {

			((CapturaActivity) act).bComentar = bComentar;
			((CapturaActivity) act).enviar = enviar;
			((CapturaActivity) act).bShowLogin = bShowLogin;
		} else if (act.getClass().equals(DetalleMomentoActivity.class)) {
			((DetalleMomentoActivity) act).bComentar = bComentar;
			((DetalleMomentoActivity) act).bShowLogin = bShowLogin;
		}

	}

	/**
	 * Sets the login or logout button art by login state and screen size and, below extra-large,
	 * fills name and avatar from the LOGIN_PREF preferences (rtveName, rtveAvatar). The button's
	 * click listener, if the device is online, records a stats event, toggles the login panel
	 * through showLogin and toggles the sliding menu on smaller screens; offline it shows a toast.
	 * A NullPointerException, such as from a null header, ends the method silently.
	 */
	public static void headerInicialize(View view, final Activity act) {
		try {

			ImageButton loginBtn = (ImageButton) view.findViewById(R.id.logout);
			SharedPreferences mSharedPreferences = act.getSharedPreferences(
					"LOGIN_PREF", Context.MODE_PRIVATE);

			if (RtveManager.newInstance().isRTVELoggedInAlready()) {
				if (!Screens.isTabletXLarge(act)) {
					loginBtn.setBackgroundResource(R.drawable.logout_btn_small);
				} else {
					loginBtn.setBackgroundResource(R.drawable.logout_btn);
				}
				loginBtn.setSelected(true);
			} else {
				if (!Screens.isTabletXLarge(act)) {
					loginBtn.setBackgroundResource(R.drawable.btn_login_peq);
				} else {
					loginBtn.setBackgroundResource(R.drawable.btn_login);
				}
			}

			// Logged in but with no stored avatar falls to the else branch, so the header shows
			// the placeholder icon and an empty name.
			if (RtveManager.newInstance().isRTVELoggedInAlready()
					&& !mSharedPreferences.getString("rtveAvatar", "").equals("")) {
				if (!Screens.isTabletXLarge(act)) {

					TextView user = (TextView) view.findViewById(R.id.user);
					user.setText(mSharedPreferences.getString("rtveName", ""));

					getImageAvatar(mSharedPreferences.getString("rtveAvatar", ""),
							(ImageView) view.findViewById(R.id.perfil), act);

				}
			}
			else {
				if (!Screens.isTabletXLarge(act)) {

					((ImageView) view.findViewById(R.id.perfil))
							.setImageResource(R.drawable.sin_notificaciones_icon);
					((TextView) view.findViewById(R.id.user)).setText("");
				}
			}

			loginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Networks.isOnline(act)) {
						StatsManage.sendEvent(
								act.getString(R.string.stats_login), "", 0L);
						// The cast requires act to be a SlidingFragmentActivity; otherwise the
						// click throws ClassCastException.
						showLogin((SlidingFragmentActivity) act);
						if (!Screens.isTabletXLarge(act)) {
							((SlidingFragmentActivity) act).toggle();
						}
					} else {
						Toast.makeText(act, act.getString(R.string.no_net),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (NullPointerException e) {

		}
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Tags each channel button with the name that onClickCanales compares against emission channel
	 * names, and makes the channel-list button fade the list in or out.
	 */
	public static void manageCanales(final View content, final Activity mCtx) {
		final LinearLayout lyCanales = (LinearLayout) content
				.findViewById(R.id.lycanales);
		ImageButton btnLa1 = (ImageButton) content.findViewById(R.id.la1);
		btnLa1.setTag("LA1");

		btnLa1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCanales(mCtx, v);
			}
		});
		ImageButton btnLa2 = (ImageButton) content.findViewById(R.id.la2);
		btnLa2.setTag("LA2");
		btnLa2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCanales(mCtx, v);
			}
		});

		ImageButton btnTdp = (ImageButton) content.findViewById(R.id.tdp);
		btnTdp.setTag("Teledeporte");
		btnTdp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCanales(mCtx, v);
			}
		});

		ImageButton btn24h = (ImageButton) content.findViewById(R.id.h24);
		btn24h.setTag("24h");
		btn24h.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCanales(mCtx, v);
			}
		});

		Button btnCanales = (Button) content.findViewById(R.id.canales);
		btnCanales.setVisibility(View.VISIBLE);
		// The custom font is used only on extra-large tablets and is loaded from assets on each
		// call.
		if (Screens.isTabletXLarge(mCtx)) {
			Typeface officinaBlack = Typeface.createFromAsset(
					mCtx.getAssets(), "fonts/OfficinaITCRTVESerif-Bd.ttf");
			btnCanales.setTypeface(officinaBlack);
		}
		btnCanales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only INVISIBLE counts as hidden, so a VISIBLE or GONE list fades out and ends
				// INVISIBLE.
				if (lyCanales.getVisibility() == View.INVISIBLE) {
					showCanales(true, lyCanales);
				} else {
					showCanales(false, lyCanales);
				}
			}
		});
	}

	/**
	 * Offline shows a toast. Online, it records a stats event and searches the current emissions
	 * for the tapped channel with extras or comments, opening CapturaActivity for the first match.
	 * Failing that, it searches upcoming emissions and announces the first enriched one. Otherwise
	 * it shows no_existe.
	 */
	private static void onClickCanales(Activity mCtx, View v) {

		if (Networks.isOnline(mCtx)) {

			boolean bSalir = false;

			StatsManage.sendEvent(mCtx.getString(R.string.stats_cadena),
					(String) v.getTag(), 0L);

			String canal = (String) v.getTag();
			// momento ahora
			int i = 0;
			// Live stream URLs are attached only up to the first matching emission, since the
			// loop stops there.
			while (!bSalir && i < JsonParseEmision.getEmisionesAhora().size()) {
				Struct_Emision aux = null;
				aux = JsonParseEmision.getEmisionesAhora().get(i);
				// Copies the stream URL from Common.directos onto each inspected emission, using
				// the keys that parserXML stores; a channel without a stored stream gets null.
				if (JsonParseEmision.getEmisionesAhora().get(i)
						.getId_CanalName().equalsIgnoreCase("LA1")) {
					JsonParseEmision.getEmisionesAhora().get(i)
							.setDirectos(Common.directos.get("LA1"));
				} else if (JsonParseEmision.getEmisionesAhora().get(i)
						.getId_CanalName().equalsIgnoreCase("LA2")) {
					JsonParseEmision.getEmisionesAhora().get(i)
							.setDirectos(Common.directos.get("LA2"));
				} else if (JsonParseEmision.getEmisionesAhora().get(i)
						.getId_CanalName().equalsIgnoreCase("Teledeporte")) {
					JsonParseEmision.getEmisionesAhora().get(i)
							.setDirectos(Common.directos.get("TDP"));
				} else if (JsonParseEmision.getEmisionesAhora().get(i)
						.getId_CanalName().equalsIgnoreCase("24h")) {
					JsonParseEmision.getEmisionesAhora().get(i)
							.setDirectos(Common.directos.get("24H"));
				}
				if (aux.getId_CanalName().equalsIgnoreCase(canal)) {
					if (aux.isExtra() || aux.isComenta()) {
						bSalir = true;

						// Clears the hybrid parser's data before opening the capture screen, which
						// starts from empty lists.
						JsonParseHibrido.clearData();
						Intent intent = new Intent(mCtx, CapturaActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						// The struct travels as an intent extra, so it is serialized or parcelled
						// and the new activity receives a copy.
						intent.putExtra("emision", aux);
						mCtx.startActivity(intent);
						// A programme screen whose lists were just cleared closes; Back leads Home.
						if (mCtx instanceof CapturaActivity)
							mCtx.finish();
					}
				}
				i++;
			}

			// momento proximo
			if (!bSalir) {
				i = 0;
				while (!bSalir
						&& i < JsonParseEmision.getEmisionesDespues().size()) {
					Struct_Emision aux = null;
					aux = JsonParseEmision.getEmisionesDespues().get(i);
					if (aux.getId_CanalName().equalsIgnoreCase(canal)) {
						if (aux.isExtra() || aux.isComenta()) {
							bSalir = true;
							// Message fields are name, start date and the first five characters of
							// the start time, e.g. "21:30" from "21:30:00".
							Toast.makeText(
									mCtx,
									String.format(
											mCtx.getString(R.string.proxima_enriquecida),
											aux.getEmision_Name(), aux.getFecha_Inicio(), aux.getHora_Inicio().substring(0, 5)),
											Toast.LENGTH_SHORT).show();

						}
					}

					i++;
				}
			}
			if (!bSalir) {
				Toast.makeText(mCtx, mCtx.getString(R.string.no_existe),
						Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(mCtx, mCtx.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A 1000 ms alpha fade; the view becomes VISIBLE at the start of a fade-in and INVISIBLE only
	 * at the end of a fade-out, so it stays on screen through both animations.
	 */
	protected static void showCanales(final boolean bShow, final View lyCanales) {
		float inicio = 0;
		float fin = 0;
		if (bShow) {
			inicio = 0;
			fin = 1;
		} else {
			inicio = 1;
			fin = 0;
		}
		AlphaAnimation anim = new AlphaAnimation(inicio, fin);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				if (bShow) {
					lyCanales.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!bShow) {
					lyCanales.setVisibility(View.INVISIBLE);
				}

			}
		});
		lyCanales.startAnimation(anim);
	}

	/**
	 * Downloads and parses the live-stream feed synchronously, so it blocks the calling thread for
	 * the whole network read. Each media element builds a Directo, and its stream URL is stored in
	 * Common.directos under the first key found in the URL. A pvista child's text becomes that
	 * item's statistics URL. Any exception ends the parse quietly, keeping the entries stored so
	 * far.
	 */
	public static void parserXML() {
		final String ATTR_ICONO = "icon";
		final String ATTR_TITULO = "title";
		final String ATTR_ACTIVO = "active";
		final String ATTR_HORA_INICIO = "inicio";
		final String ATTR_STREAM = "stream";
		final String ATTR_ID = "id";
		final String ATTR_MOMENTO_ALERTA = "alerta";
		final String ATTR_DESTACADO = "featured";
		final String ATTR_STAT_REPEAT = "repeat";
		final String TAG_PVISTA = "pvista";
		final String TAG_MEDIA = "media";
		final String ATTR_LBLBUTTON = "labelbutton";


		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// Turns off external entity loading so the feed cannot pull in outside resources; a
			// parser that lacks these features throws, and parsing continues with its defaults.
			try {
				parser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser without these features: parse with its defaults
			}
			parser.parse("http://www.media.example/rss/mobile/iphone/directos/tv_directo.xml", new DefaultHandler() {
				private StringBuffer texto = new StringBuffer();
				private Directo directoEnCurso = null;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase(TAG_MEDIA)) {
						directoEnCurso = new Directo();
						directoEnCurso.setActivo("yes"
								.equalsIgnoreCase(attributes
										.getValue(ATTR_ACTIVO)));
						directoEnCurso
								.setUrlImagenNoticia(attributes
										.getValue(ATTR_ICONO));
						directoEnCurso.setTituloNoticia(attributes
								.getValue(ATTR_TITULO));
						directoEnCurso.setHoraNoticia(attributes
								.getValue(ATTR_HORA_INICIO));
						directoEnCurso.setUrlStream(attributes
								.getValue(ATTR_STREAM));
						directoEnCurso
								.setId(attributes.getValue(ATTR_ID));
						directoEnCurso.setMomentoAlerta(attributes
								.getValue(ATTR_MOMENTO_ALERTA));
						directoEnCurso.setDestacado("yes"
								.equalsIgnoreCase(attributes
										.getValue(ATTR_DESTACADO)));
	                    directoEnCurso.setBanner(("BANNER").equalsIgnoreCase(attributes.getValue(ATTR_LBLBUTTON)));

						// Keys are tried in this order and the first substring found wins; a media
						// element without a stream attribute makes getUrlStream null, and the
						// NullPointerException ends the whole parse.
						if (directoEnCurso.getUrlStream().contains("LA1")) {
							Common.directos.put("LA1",
									directoEnCurso.getUrlStream());
						} else if (directoEnCurso.getUrlStream().contains(
								"LA2")) {
							Common.directos.put("LA2",
									directoEnCurso.getUrlStream());
						} else if (directoEnCurso.getUrlStream().contains(
								"TDP")) {
							Common.directos.put("TDP",
									directoEnCurso.getUrlStream());
						} else if (directoEnCurso.getUrlStream().contains(
								"24H")) {
							Common.directos.put("24H",
									directoEnCurso.getUrlStream());
						}
					}

					// pvista is read only after a media element has started; resetting texto
					// discards text gathered before it, so only the element's own text is
					// collected.
					if (directoEnCurso != null) {
						if (localName.equalsIgnoreCase(TAG_PVISTA)) {
							texto = new StringBuffer();
							directoEnCurso.setEstadisticaRepeticion(attributes
									.getValue(ATTR_STAT_REPEAT));
						}
					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// Setting texto to null stops collecting characters until the next pvista
					// starts.
					if (localName.equals(TAG_PVISTA)) {
						directoEnCurso.setEstadisticaUrl(texto.toString()
								.trim());
						texto = null;
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (texto != null)
						texto.append(ch, start, length);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Turns an event moment into epoch milliseconds: time 0 (before) subtracts the offset from the
	 * event date, 1 (during) adds it to the event date, 2 (after) adds it to the end date, and any
	 * other value returns the event date. If getMillisFromTime yields 300000, an event at 20:00
	 * gives 19:55 for case 0 and 20:05 for case 1.
	 */
	public static long getTimeByMoment(Date fechaFin, Date fechaEvento,
			int time, String minutoEvento) {
		long momentoRecibido = 0;
		switch (time) {
		case 0:
			momentoRecibido = fechaEvento.getTime()
					- TimeCalculator.getMillisFromTime(minutoEvento);
			break;
		case 1:
			momentoRecibido = fechaEvento.getTime()
					+ TimeCalculator.getMillisFromTime(minutoEvento);
			break;
		case 2:
			momentoRecibido = fechaFin.getTime()
					+ TimeCalculator.getMillisFromTime(minutoEvento);

			break;
		default:
			momentoRecibido = fechaEvento.getTime();
			break;
		}
		return momentoRecibido;
	}

	/**
	 * Maps the event's moment text to 0, 1 or 2 by comparing, ignoring case, with the localized
	 * antes, durante and despues strings; an unmatched or null moment returns -1.
	 */
	public static int getMoment(Activity act, Struct_Evento evento) {
		int i = -1;
		try {
			if (evento.getMomento().equalsIgnoreCase(act.getString(R.string.antes))) {
				i = 0;
			} else if (evento.getMomento().equalsIgnoreCase(act.getString(R.string.durante))) {
				i = 1;
			} else if (evento.getMomento().equalsIgnoreCase(act.getString(R.string.despues))) {
				i = 2;
			}
		} catch (NullPointerException e) {

		}
		return i;
	}

	
	/**
	 * Initializes the four login managers with the same LOGIN_PREF preferences that
	 * headerInicialize reads the stored name and avatar from.
	 */
	public static void initData(Activity act) {
		// INICIAR GESTOR DE LOGINS
				SharedPreferences mSharedPreferences = act.getSharedPreferences(
						"LOGIN_PREF", Context.MODE_PRIVATE);
				TwitterManager.newInstance().initTwitter(act,
						act.getString(R.string.consumer_key),
						act.getString(R.string.consumer_secret),
						mSharedPreferences);
				FacebookManager.newInstance().initFb(act, mSharedPreferences);
				RtveManager.newInstance().initInstance(act, null, mSharedPreferences);
				GPManager.newInstance().initInstance(act, null, mSharedPreferences);
	}

	/**
	 * uri is a package name; getPackageInfo throws NameNotFoundException when no package by that
	 * name is installed, which returns false.
	 */
	public static boolean appInstalledOrNot(String uri, Activity act) {
		PackageManager pm = act.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

}
