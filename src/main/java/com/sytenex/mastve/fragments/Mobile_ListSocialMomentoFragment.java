/*
 * Shows one of three moment lists, chosen by source 0, 1 or 2, each fetched from its own URL
 * constant through JsonParseMomento. The parser's static lists and totals are shared state, and
 * items points at whichever one is on screen. Requests go out through parseoArrayMomentos, and
 * results come back through the Observer_Momentos callbacks, which switch to the UI thread and
 * apply only results for the current source. Scrolling near the end loads older pages using a "to"
 * date built by getUrl, while update refreshes the current list. onCreateView must run before
 * onActivityCreated, because it sets the list view and the source.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;

import com.sytenex.login.social.RtveManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.adapters.TableAdapterSocial;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import utils.Screens;

import customViews.NativeListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import utils.Dates;

/**
 * Fragment que contiene la lista de momentos sociales
 */
@SuppressLint("ValidFragment")
public class Mobile_ListSocialMomentoFragment extends ListFragment implements Observer_Momentos {

	/**
	 * Holds the same list object the parser getters return, or the one a callback delivers, and
	 * may become null when a getter returns null.
	 */
	private ArrayList<Struct_Momento> items;

	private TableAdapterSocial adapter;

	public static final String FRAGMENT_NAME = "MOMENTO_SOCIAL";

	// Fuente de informacion para saber los datos que debemos mostrar
	private int mSource;

	// true mientras se cargan momentos previos
	private boolean running;

	private NativeListView listMoments;
	private View convertView;

	/**
	 * Set by update(true) so that the next matching result scrolls to the top; it is cleared after
	 * that.
	 */
	private boolean bButton;

	/**
	 * Stays -1 until the first scroll event, which the paging check treats as "no position yet".
	 */
	private int myLastVisiblePos = -1;
	private int myFirstVisible = 0;

	/**
	 * Starts empty, not null, until onActivityCreated replaces it with a shared parser list.
	 */
	public Mobile_ListSocialMomentoFragment() {
		items = new ArrayList<Struct_Momento>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments, mSource keeps its default of 0.
		convertView = getActivity().getLayoutInflater().inflate(R.layout.social_table_fragment, null);
		if (getArguments() != null)
			mSource = getArguments().getInt("source");

		listMoments = (NativeListView) convertView.findViewById(android.R.id.list);
		return convertView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JsonParseMomento jpm = new JsonParseMomento();
		// Only when the shared list for source 0 is missing or empty are all lists requested;
		// source 2 is requested only for a logged-in user.
		if (jpm.getMomentos() == null || jpm.getMomentos().size() == 0) {
			/** LLamada inicial para pedir json de momentos */
			JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_ULTIMOS_SOCIAL, this, 0, true);
			JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL, this, 1, true);
			if (RtveManager.newInstance().isRTVELoggedInAlready()) {
				JsonParseMomento.parseoArrayMomentos(URLs.URL_MI_ACTIVIDAD, this, 2, true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/** seteo de informacion en caso de haber info en las clases */
		switch (mSource) {
		case 0:
			items = JsonParseMomento.getMomentos();
			break;
		case 1:
			items = JsonParseMomento.getMomentosPopular();
			break;
		case 2:
			items = JsonParseMomento.getMyMoments();
			break;
		default:
			items = JsonParseMomento.getMomentos();
			break;
		}

		// A new adapter is built each time the activity is created; when the shared list is still
		// null, data arrives later through setObserverArrayMomentos.
		adapter = new TableAdapterSocial(getActivity());
		listMoments.setAdapter(adapter);

		inicializaLista();

		if (items != null) {
			adapter.changeData(items, mSource);
		}
	}

	/**
	 * Switches the visible list to source and requests it when its cache is empty. The adapter
	 * receives whatever is cached right away, even null or empty, and the callback fills it in
	 * later. If adapter is null, only the activity progress is shown and mSource is left
	 * unchanged.
	 */
	public void changeData(int source) {
		((HomeActivity) getActivity()).showProgress();
		if (adapter != null) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(200);
			convertView.startAnimation(anim);
			switch (source) {
			case 0:
				if (JsonParseMomento.getMomentos() == null || JsonParseMomento.getMomentos().size() == 0) {
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_ULTIMOS_SOCIAL, this, 0, true);
					// The in-fragment spinner stays up until a matching callback or a later call
					// with data hides it.
					convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);

				}
				items = JsonParseMomento.getMomentos();
				adapter.changeData(items, source);
				// Extra-large tablets send no view statistic from here.
				if (!Screens.isTabletXLarge(getActivity())) {
					StatsManage.sendView(getString(R.string.stats_mom_ult));
				}
				break;
			case 1:
				if (JsonParseMomento.getMomentosPopular() == null || JsonParseMomento.getMomentosPopular().size() == 0) {
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL, this, 1, true);
					convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);

				}
				items = JsonParseMomento.getMomentosPopular();
				adapter.changeData(items, source);
				if (!Screens.isTabletXLarge(getActivity())) {
					StatsManage.sendView(getString(R.string.stats_mom_pop));
				}
				break;
			case 2:
				if (JsonParseMomento.getMyMoments() == null || JsonParseMomento.getMyMoments().size() == 0) {
					JsonParseMomento.parseoArrayMomentos(URLs.URL_MI_ACTIVIDAD, this, 2, true);
					convertView.findViewById(R.id.progress_social).setVisibility(View.VISIBLE);
				}
				items = JsonParseMomento.getMyMoments();
				adapter.changeData(items, source);
				if (!Screens.isTabletXLarge(getActivity())) {
					StatsManage.sendView(getString(R.string.stats_mom_mi));
				}
				break;
			default:
				break;
			}
			// Progress is hidden only when cached data exists; otherwise the pending request's
			// callback hides it.
			if (items != null && items.size() > 0) {

				// The comparison uses the previous mSource, which is why mSource is assigned last;
				// the list scrolls to the top only on a real source change.
				if (mSource != source) {
					scrollToFirst();
				}
				((HomeActivity) getActivity()).hideProgress();
				convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
			}
			mSource = source;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * Resets running and installs the paging scroll listener; a later call replaces the previous
	 * listener.
	 */
	public void inicializaLista() {
		running = false;// para poder obtener actualizaciones
		listMoments.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				myLastVisiblePos = listMoments.getLastVisiblePosition();
				myFirstVisible = listMoments.getFirstVisiblePosition();
				// vemos si ahy que ocultar el botn
				if (myFirstVisible == 0)
					if (((HomeActivity) getActivity()).isNuevosVisible())
						((HomeActivity) getActivity()).showNewContent(false);

				// Paging needs at least 20 items, a last visible position within the last four
				// items, no page already loading, and fewer items than the server total. Example:
				// with 20 items, last visible position 16 satisfies 16 >= 16.
				if (items != null && items.size() > 19 && myLastVisiblePos != -1 && myLastVisiblePos >= items.size() - 4 && !running) {
					if (items.size() < getTotal(mSource)) {
						String direccion = "";
						// Set before the request so that further scroll events do not send
						// duplicates; any observer callback clears it.
						running = true;
						try {
							direccion = getUrl(true, mSource);
						} catch (ParseException e) {}
						adapter.setLoadingView(true);
						// bNew is false for older pages.
						JsonParseMomento.parseoArrayMomentos(direccion, Mobile_ListSocialMomentoFragment.this, mSource, false);
						((HomeActivity) getActivity()).showProgress();

					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null view means onCreateView already ran, so the listener can be reattached and
		// running cleared.
		if (convertView != null) {
			inicializaLista();
		}
	}

	@Override
	public void setObserverArrayMomentos(final ArrayList<Struct_Momento> momentos, final int source, boolean bNew) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					running = false;
					if (source == mSource) {
						convertView.findViewById(R.id.progress_social).setVisibility(View.GONE);
						adapter.setLoadingView(false);
						if (getActivity() != null) {
							((HomeActivity) getActivity()).hideProgress();
						}
						if (momentos != null) {
							items = momentos;
							adapter.changeData(items, source);
						}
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
	 * Refreshes the current source. With a cached list, the URL comes from getUrl(false, ...),
	 * which adds a date only when the fragment's own items are empty. Without a cached list, the
	 * base URL is requested with bNew false, and source 2 passes null.
	 */
	public void update(boolean isButton) {
		bButton = isButton;
		if (bButton)
			((HomeActivity) getActivity()).showProgress();
		switch (mSource) {
		case 0:
			if (JsonParseMomento.getMomentos() != null && JsonParseMomento.getMomentos().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(false, 0);
				} catch (ParseException e) {}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 0, true);

			} else {
				JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_ULTIMOS_SOCIAL, Mobile_ListSocialMomentoFragment.this, 0, false);
			}

			break;
		case 1:
			if (JsonParseMomento.getMomentosPopular() != null && JsonParseMomento.getMomentosPopular().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(false, 1);
				} catch (ParseException e) {}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 1, true);
			} else {
				JsonParseMomento.parseoArrayMomentos(URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL, Mobile_ListSocialMomentoFragment.this, 1, false);
			}

			break;

		case 2:
			if (JsonParseMomento.getMyMoments() != null && JsonParseMomento.getMyMoments().size() > 0) {
				String direccion = "";
				try {
					direccion = getUrl(false, 2);
				} catch (ParseException e) {}
				JsonParseMomento.parseoArrayMomentos(direccion, this, 2, true);
			} else {
				JsonParseMomento.parseoArrayMomentos(null, Mobile_ListSocialMomentoFragment.this, 2, false);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Re-applies the current source and reinstalls the scroll listener.
	 */
	public void updateView() {
		changeData(mSource);
		inicializaLista();
	}

	/**
	 * Se va a crear la url que se solicitara cuando se actualice la lista, si
	 * se va a cargar momentos nuevo o antiguos
	 * 
	 * @param moreUpdate
	 * @throws ParseException
	 */
	private String getUrl(boolean moreUpdate, int mActualTipo) throws ParseException {
		// The date goes into the URL only when moreUpdate holds.
		String direccion;
		String fecha;
		int last = 0;

		/** seteo de la fecha en caso de haber info en las clases */
		if (moreUpdate) {
			// With moreUpdate, items must be non-null, because size is read before the null check.
			last = items.size() - 1;
		}
		// Paging uses the last item's date minus one second, so the next page starts just before
		// it; otherwise the first item's date is shifted forward one second.
		if (items != null && items.size() > 0) {
			Struct_Momento lastdata = items.get(last);
			fecha = lastdata.getCreationDate();
			try {
				Date lastDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);

				if (!moreUpdate)
					fecha = Dates.modify(lastDate, common.Common.SECONDS, 1);
				else
					fecha = Dates.modify(lastDate, common.Common.SECONDS, -1);

				// Parsed and printed again so the query always carries format API.
				fecha = Dates.dateToString(Dates.StringToDate(fecha, common.Common.API), common.Common.API);
			} catch (ParseException e) {
				// On a parse failure, fecha keeps the raw creation date.
				e.printStackTrace();
			}
		} else {
			// With no items, the current time is used and moreUpdate is forced on, so a date is
			// always appended; a parse failure here propagates to the caller.
			moreUpdate = true;
			fecha = Common.time_CurrentString;
			Date ahora = Dates.StringToDate(fecha, common.Common.FULL_GUION);
			fecha = Dates.dateToString(ahora, common.Common.API);
		}

		switch (mActualTipo) {
		case 0:
			direccion = URLs.URL_MOMENTOS_ULTIMOS_SOCIAL;
			if (moreUpdate)
				direccion += "?to=" + fecha;
			break;
		case 1:
			direccion = URLs.URL_MOMENTOS_MAS_POPULARES_SOCIAL;
			if (moreUpdate)
				direccion += "?to=" + fecha;
			break;

		case 2:
			// Source 2 returns only the query part "?to=..." without a base URL, or null when no
			// date is added.
			direccion = null;
			if (moreUpdate)
				direccion = "?to=" + fecha;
			break;
		default:
			direccion = URLs.URL_MOMENTOS_ULTIMOS_SOCIAL;
			if (moreUpdate)
				direccion += "?to=" + fecha;
			break;
		}

		return direccion;
	}

	/**
	 * An unknown source yields 0, so items.size() < 0 fails and paging never starts.
	 */
	private int getTotal(int mSource) {
		int total = 0;
		switch (mSource) {
		case 0:
			total = JsonParseMomento.totalUltimos;
			break;
		case 1:
			total = JsonParseMomento.totalPopular;
			break;
		case 2:
			total = JsonParseMomento.totalMismomentos;
			break;
		}
		return total;
	}

	/**
	 * Lleva la lista al primer elemento
	 */
	public void scrollToFirst() {
		listMoments.setSelection(0);
	}

	/**
	 * Situa la lista en la posicion indicada
	 */
	public void setPosition(int position) {
		listMoments.setSelection(position);
	}

	/**
	 * Single-moment results are ignored by this list.
	 */
	@Override
	public void setObserverMomento(Struct_Momento momento, int source) {
	}

	@Override
	public void setObserverMomentoNuevo(final int momentos, final int source) {
		// Posted to the UI thread because showNewContent changes activity views.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The new-content button appears only for the source on screen and a positive
					// count, while the fragment still has its activity.
					if (source == mSource && momentos > 0 && getActivity() != null)
						((HomeActivity) getActivity()).showNewContent(true);
				}
			});
		}
	}
}
