package com.sytenex.mastve.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.adapters.ListAdapterSocial;
import com.sytenex.mastve.observer.Observer_Comentarios;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import utils.Screens;

import customViews.NativeListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import utils.Dates;

public class ListSocialFragment extends ListFragment implements Observer_Comentarios {

	public static final String TAG = "LIST_FRAGMENT";
	public static final String FRAGMENT_NAME = "ListFragment";

	private ArrayList<Struct_Comentario> data = new ArrayList<Struct_Comentario>();
	private boolean running;
	private NativeListView listComments;
	private View convertView;
	private int mSource = -1;
	private static final String NAME_SCREEN = "SOCIAL";
	private int myLastVisiblePos = -1, myFirstVisible = -1;
	private int nuevosEn = -1;
	private boolean bButton;
	private ListAdapterSocial adapter;

	@Override
	/**
	 * Creates Fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//If data = 0, load data
		if (JsonParseComentario.getComentarios() == null || JsonParseComentario.getComentarios().size() == 0) {
			JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_ULTIMOS_SOCIAL, this, 0, true);
			JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_MAS_POPULARES_SOCIAL, this, 1, true);
			if (RtveManager.newInstance().isRTVELoggedInAlready()) {
				JsonParseComentario.parseoComentarios("?tipology=EMISION", this, 2, true);
			}
		}

	}

	@Override
	/**
	 * Create view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = getActivity().getLayoutInflater().inflate(R.layout.social_list_fragment, null);

		//Search source
		if (getArguments() != null && getArguments().containsKey("source")) {
			mSource = getArguments().getInt("source");
		} else {
			mSource = 0;
		}
		
		listComments = (NativeListView) convertView.findViewById(android.R.id.list);

		//Adapter of list
		adapter = new ListAdapterSocial(getActivity());
		inicializaListScroll();
		listComments.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Listener with lists scroll
	 * Hides the new content notice and downloads more comments.
	 *
	 */
	public void inicializaListScroll() {
		// Resetting running here means a page request still pending when the listener is
		// reinstalled in onResume no longer blocks a new one.
		running = false;

		listComments.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				myLastVisiblePos = listComments.getLastVisiblePosition();
				myFirstVisible = listComments.getFirstVisiblePosition();

				//If the first item is visible, hide the new content notice
				if (myFirstVisible == 0
						&& ((HomeActivity) getActivity()).isNuevosVisible()
						&& nuevosEn == mSource) {
					((HomeActivity) getActivity()).showNewContent(false);
				}

				//Downloads older comments when close to the end of the list
				if (data != null && data.size() > 8 && (myLastVisiblePos != -1)) {
					// Prefetches once the last visible row is within 10 of the end. For example,
					// with 30 items that happens from position 20. Lists of 8 or fewer items never
					// page.
					if (myLastVisiblePos >= data.size() - 10) {
						// running blocks duplicate page requests until a response for the current
						// source arrives in setObserverComentariosEmision.
						if (!running && data.size() < getTotal(mSource)) {
							String direccion = "";
							running = true;
							try {
								direccion = getUrl(false, mSource);
							} catch (ParseException e) {
							}

							adapter.setLoadingView(true);

							JsonParseComentario.parseoComentarios(direccion,
									ListSocialFragment.this, mSource, false);
							((HomeActivity) getActivity()).showProgress();
						}
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While scrolling, the adapter is told to hold back. When the list goes idle, it
				// is refreshed so held rows are drawn.
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.setScrolling(true);
				} else {
					adapter.setScrolling(false);
					adapter.notifyDataSetChanged();
				}
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (convertView != null) {
			inicializaListScroll();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is bound to the source of the arguments, which changeData does only on a change.
		int source = mSource;
		mSource = -1;
		changeData(source);
	}

	/**
	 * Change data
	 * 
	 * @param source
	 *            //Comentarios source
	 */
	public void changeData(int source) {
		if (adapter != null) {
			//If_New content is here
			if (nuevosEn == mSource) {
				((HomeActivity) getActivity()).showNewContent(true);
			} else {
				((HomeActivity) getActivity()).showNewContent(false);
			}
			
			//In Select tab, create stats
			if (this.isVisible()) {
				// Views are only counted when the fragment is visible and the screen is not an
				// extra-large tablet.
				switch (source) {
				case 0:
					if (!Screens.isTabletXLarge(getActivity())) {
						StatsManage.sendView(getString(R.string.stats_com_ult));
					}
					break;
				case 1:
					if (!Screens.isTabletXLarge(getActivity())) {
						StatsManage.sendView(getString(R.string.stats_com_pop));
					}
					break;
				case 2:
					if (!Screens.isTabletXLarge(getActivity())) {
						StatsManage.sendView(getString(R.string.stats_com_mi));
					}
					break;
				}
			}

			// Lists are only swapped when the source actually changes. Calling this with the
			// current source only refreshes the notice and stats.
			if (source != mSource) {
				mSource = source;

				adapter.setLoadingView(false);
				// A page asked for by the tab left is dropped when it comes, so it blocks no paging
				// here.
				running = false;

				switch (source) {

				case 0:
					if (JsonParseComentario.getComentarios() == null
							|| JsonParseComentario.getComentarios().size() == 0) {
						JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_ULTIMOS_SOCIAL, this, 0, true);
						convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
					}

					// data points at the parser's shared list for this source. It is used for
					// paging and date cursors.
					data = JsonParseComentario.getComentarios();
					adapter.changeData(JsonParseComentario.getComentarios(), source);
					break;

				case 1:
					if (JsonParseComentario.getComentariosPopular() == null
							|| JsonParseComentario.getComentariosPopular().size() == 0) {
						JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_MAS_POPULARES_SOCIAL, this, 1, true);
						convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
					}

					data = JsonParseComentario.getComentariosPopular();
					adapter.changeData(JsonParseComentario.getComentariosPopular(), source);
					break;
				case 2:
					if (JsonParseComentario.getMisComentarios() == null
							|| JsonParseComentario.getMisComentarios().size() == 0) {
						JsonParseComentario.parseoComentarios("?tipology=EMISION", this, 2, true);
						convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
					}

					data = JsonParseComentario.getMisComentarios();
					adapter.changeData(JsonParseComentario.getMisComentarios(), source);
					break;
				}

				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(200);
				convertView.startAnimation(anim);
				listComments.setSelection(0);

				// The spinner is hidden here only if the cache already had items. Otherwise it
				// stays until the observer delivers data.
				if (data != null && data.size() > 0) {
					((HomeActivity) getActivity()).hideProgress();
					convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
				}
			}// if
		}

	}// changeData

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void setObserverComentario(final Struct_Comentario comentario) {
		//Nothing to do in list
	}

	@Override
	public synchronized void setObserverComentariosEmision(final ArrayList<Struct_Comentario> comentarios, final int tipo) {
		if (getActivity() != null) {
			// Observer calls may come from a background thread, so view and adapter work is posted
			// to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Responses for a tab other than the one shown are dropped, so a late reply
					// cannot overwrite the visible list.
					if (tipo == mSource) {
						convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
						running = false;
						
						// An empty or null response keeps the previous data, but still clears the
						// spinners and the running flag.
						if (comentarios != null && comentarios.size() > 0) {

							data = comentarios;
							
							adapter.setLoadingView(false);
							adapter.changeData(comentarios, tipo);
						}
						// A page with nothing further hides the paging progress too.
						try {
						((HomeActivity) getActivity()).hideProgress();
						} catch (NullPointerException e) {
						}
						// Set by update(true). Only the first matching response after a button
						// press scrolls back to the top.
						if (bButton) {
							scrollToFirst();
							bButton = false;
						}
					}
				}
			});
		}

	}

	/**
	 * Marks that new comments are available for the given source
	 */
	@Override
	public void setObserverComentariosNuevosEmision(final int cuantos, final int tipo) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cuantos > 0) {
					// nuevosEn holds the source index that has unseen comments, and -1 means none.
					// It is cleared in scrollToFirst. The user may have left Home since this was posted.
					nuevosEn = tipo;
					if (tipo == mSource && !isHidden() && getActivity() != null) {
						((HomeActivity) getActivity()).showNewContent(true);
					}
				}
			}
		});
	}

	/**
	 * Requests new data
	 * @param isButton
	 */
	public void update(boolean isButton) {
		// Remembered so the matching response can scroll to the first item.
		this.bButton = isButton;
		switch (mSource) {
		case 0:
			if (JsonParseComentario.getComentarios() != null
					&& JsonParseComentario.getComentarios().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(true, 0);
				} catch (ParseException e1) {
				}
				JsonParseComentario.parseoComentarios(direccion, this, 0, true);
			} else {
				JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_ULTIMOS_SOCIAL, this, 0, true);
			}
			break;

		case 1:

			if (JsonParseComentario.getComentariosPopular() != null
					&& JsonParseComentario.getComentariosPopular().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(true, 1);
				} catch (ParseException e1) {
				}
				JsonParseComentario.parseoComentarios(direccion, this, 1, true);
			} else {
				JsonParseComentario.parseoComentarios(URLs.URL_COMENTARIOS_MAS_POPULARES_SOCIAL, this, 1, true);
			}
			break;
		case 2:
			if (JsonParseComentario.getMisComentarios() != null
					&& JsonParseComentario.getMisComentarios().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(true, 2);
				} catch (ParseException e1) {
				}

				JsonParseComentario.parseoComentarios(direccion + "&tipology=EMISION", this, 2, true);
			} else {
				JsonParseComentario.parseoComentarios(null,
						this, 2, true);
			}
			break;
		}

	}

	/**
	 * Check if there are any new event
	 * @param comentarios: New list of coments
	 */
	public void checkNews(ArrayList<Struct_Comentario> comentarios) {
		Date last;
		try {
			// Compares the newest item of the current list with the newest item of the new list,
			// both parsed with date format FULL_GUION.
			last = Dates.StringToDate(data.get(0).getDate(), common.Common.FULL_GUION);
			Date nuevo = Dates.StringToDate(comentarios.get(0).getDate(), common.Common.FULL_GUION);

			if (last.before(nuevo)) {
				((HomeActivity) getActivity()).showNewContent(true);
			}
		} catch (ParseException e) {
		}
	}

	/**
	 * Returns url
	 * @throws ParseException
	 */
	private String getUrl(boolean bUpdate, int mActualTipo) throws ParseException {
		String fecha = "";
		String url = "";

		int last = 0;
		// Paging (bUpdate false) starts from the last element. Updates start from index 0.
		if (!bUpdate) {// update del principio o actualizar al pulsar el boton
						// de las actualizaciones del scroll
			last = data.size() - 1;
		}

		if (data != null && data.size() > 0) {
			Struct_Comentario lastdata = data.get(last);
			fecha = lastdata.getDate();

			try {
				Date lastDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);

				if (bUpdate) {
					fecha = Dates.modify(lastDate, common.Common.SECONDS, 1);
				} else {
					fecha = Dates.modify(lastDate, common.Common.SECONDS, -1);
				}

				fecha = Dates.dateToString(
						Dates.StringToDate(fecha, common.Common.API), common.Common.API);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// With no data there is no cursor, so the current time is used and bUpdate is forced
			// off, which makes the "to" parameter get appended below.
			bUpdate = false;
			fecha = Common.time_CurrentString;
			Date currentDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
			fecha = Dates.dateToString(currentDate, common.Common.API);
		}

		switch (mActualTipo) {
		case 0:
			url = URLs.URL_COMENTARIOS_ULTIMOS_SOCIAL;
			if (!bUpdate) {
				url += "?to=" + fecha;
			}
			break;
		case 1:
			// The popular list never gets a date parameter, whatever bUpdate is.
			url = URLs.URL_COMENTARIOS_MAS_POPULARES_SOCIAL;
			break;
		case 2:
			url = "?tipology=EMISION";
			if (!bUpdate) {
				url += "&to=" + fecha;
			}
			break;
		default: 
			url = URLs.URL_COMENTARIOS_ULTIMOS_SOCIAL;
			if (!bUpdate) {
				url += "?to=" + fecha;
			}
		}
		return url;
	}

	/**
	 * Updates List View
	 */
	public void updateView() {
		changeData(mSource);
	}

	/**
	 * Get total number of comments available
	 * @param mSource Comentarios source
	 */
	private int getTotal(int mSource) {
		// Upper bound used by the scroll listener to decide whether another page exists.
		int i = 0;
		switch (mSource) {
		case 0:
			// When bTotalPopular is false, the result is always data.size() + 2 (for example 22
			// for 20 items), so the "data.size() < total" check passes and paging continues. When
			// it is true, it equals data.size() and paging stops.
			if (!JsonParseComentario.bTotalPopular) {
				i = data.size() + 2;
			} else {
				i = data.size();
			}
			break;
		case 1:
			i = JsonParseComentario.totalPopular;
			break;
		case 2:
			i = JsonParseComentario.totalMismomentos;
			break;
		}

		return i;
	}

	/**
	 * Makes an auto scroll until first data
	 */
	public void scrollToFirst() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					nuevosEn = -1;
					changeData(mSource);
					listComments.setSelection(0);
				}
			});
		}
	}

	/**
	 * Selects the given list position
	 * @param position
	 */
	public void setPosition(int position) {
		listComments.setSelection(position);
	}
}// ListFragment
