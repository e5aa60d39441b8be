/*
 * Shows one moment, either an image or a video, with a grid of its comments and, below, the
 * replies to whichever comment is selected. The moment comes in the arguments or, given only an
 * id, is fetched and delivered to setObserverMomento. onShowedFragment requests the first 60
 * comments, which arrive in setObserverComentariosEmision. updateView then fills the header from
 * one comment and requests that comment's replies, which arrive in
 * setObserverComentariosRespuestas. Reaching the end of a full grid pages in older comments
 * through getUrl. The reply and reshare buttons hand their data to the hosting
 * DetalleMomentoActivity, and setResult reports the outcome; the fragment also drives its
 * CustomMediaController by delegating to the NativeVideoView.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.adapters.GridImageGrandeAdapter;
import com.sytenex.mastve.adapters.ListAdapterSocial;
import com.sytenex.mastve.custom.CustomMediaController;
import com.sytenex.mastve.observer.Observer_Comentarios;
import com.sytenex.mastve.observer.Observer_Detalle;
import com.sytenex.mastve.observer.Observer_DetalleFragment;
import com.sytenex.mastve.observer.Observer_Emision;
import com.sytenex.mastve.observer.Observer_Grid;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonEmisionData;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.TimeCalculator;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.Networks;

import customViews.NativeVideoView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import utils.Dates;

/**
 * Fragmento con la vista de DETALLE MOMENTO (imagen o video)
 *
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class DetailMomentSocialFragment extends Fragment implements Observer_Grid, Observer_Detalle,
Observer_DetalleFragment, Observer_ShareComments, Observer_Comentarios, Observer_Momentos,
CustomMediaController.MediaPlayerControl, View.OnTouchListener, Observer_Titulo, AbsListView.OnScrollListener,
Observer_Emision {

	// Log tag for every message written here.
	private static final String TAG = "DETALLE_MOMENTO_FRAGMENT";
	// Moment on display; null until the arguments or setObserverMomento supply it, and many
	// methods dereference it directly.
	private Struct_Momento mMomento;
	// Set by setEmision once the lookup started in onActivityCreated returns; while null, the
	// reply stats event is labelled with the moment id instead of the broadcast name.
	private Struct_Emision mEmision;
	private ListAdapterSocial adapter;
	private View convertView = null;
	private ListView listComments;
	// Index from the arguments; shown in the header when non-zero, and reply results tagged with a
	// different index are treated as having no replies.
	private int mIndex;
	private String mTitulo;
	// Replies of the selected comment as last delivered, handed to the list adapter.
	private ArrayList<Struct_Comentario> respuestas = new ArrayList<Struct_Comentario>();
	// Comments in the grid. The first non-empty delivery replaces this list, and later pages are
	// appended only while running is set. updateView(int) indexes into it.
	private ArrayList<Struct_Comentario> originales = new ArrayList<Struct_Comentario>();
	// Static, so all instances share one reference; each onCreateView assigns it again.
	private static SharedPreferences mSharedPreferences;
	private GridView grid;
	private GridImageGrandeAdapter gAdapter;
	// Only read here. With its initial true, iniciarVideo pauses when the video is playing and
	// otherwise starts it, and the prepare listener shows the controller instead of stopping.
	private boolean bIniciado = true;
	private NativeVideoView videoView;
	private ImageButton play, like, reshare, enviar;
	private String mensaje;
	private CustomMediaController controller;
	// Last visible grid position, -1 until onScroll first runs; after a page is appended the grid
	// scrolls to this value plus 2.
	private int myLastVisiblePos = -1;
	// True while a next-page request is pending. It blocks further requests in onScroll and is
	// cleared when the page is appended in setObserverComentariosEmision.
	private boolean running = false;
	// Hashtags received in setTitulo, passed to the activity when the user replies.
	private String mHashtags = null;
	

	/*
	 * LifeCycle
	 */

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent; convertView is kept because every later callback looks its
		// views up through it.
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_pager_social, null);

		// Keeps the soft keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		enviar = (ImageButton) convertView.findViewById(R.id.coment_small);
		enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reply stats event parses the moment id as a long, so an id that is not
				// numeric throws NumberFormatException.
				if (Networks.isOnline(getActivity())) {
					enviar();
					if (mEmision != null){
						StatsManage.sendEvent(getActivity().getString(R.string.stats_momento_resp),mEmision.getEmision_Name(),Long.parseLong(mMomento.getId()));
					}
					else{
						StatsManage.sendEvent(getActivity().getString(R.string.stats_momento_resp),mMomento.getId(),Long.parseLong(mMomento.getId()));
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		});
		// The like button is wired up once here, but its target comment is read on each click.
		like = (ImageButton) convertView.findViewById(R.id.like_small);
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Networks.isOnline(getActivity())) {
					// Likes the comment currently shown in the header, which findViewVideo sets;
					// before the comments have come there is none to like.
					if (comentarioOriginal != null)
						sendLike(comentarioOriginal.getId(), "MOMMENT");
				} else {
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		});
		reshare = (ImageButton) convertView.findViewById(R.id.icono_reshare_small);
		reshare.setVisibility(View.VISIBLE);
		reshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Networks.isOnline(getActivity())) {
					reshare();
				} else {
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Static counter on the parser, zeroed both here and in onDestroyView.
		JsonParseComentario.totalOtros = 0;

		// LLego un INDICE o un MOMENTO
		if (getArguments().containsKey("index")) {
			mIndex = getArguments().getInt("index");
		}
		if (getArguments().containsKey("momento")) {
			mMomento = getArguments().getParcelable("momento");

		} else if (getArguments().containsKey("id")) {
			final String idmomento = getArguments().getString("id");
			// The {id} placeholder takes the moment id, so an id of 123 yields the detail URL for
			// moment 123.
			final String url3 = URLs.URL_DETALLE_MOMENTO.replace("{id}", idmomento);
			Log.v(TAG, "DIRECCION de MOMENTO UNICO: " + url3);
			JsonParseMomento.parseoMomento(url3, this);
		}
		if (getArguments().containsKey("titulo")) {
			mTitulo = getArguments().getString("titulo");
		}

		// IMAGEN O VIDEO??
		videoView = ((NativeVideoView) convertView.findViewById(R.id.videoView));

		play = (ImageButton) convertView.findViewById(R.id.imagePlay);
		// The play icon and preview are shown only when the moment is already known and has a
		// video URL; setObserverMomento repeats this check for a fetched moment.
		if (mMomento != null && mMomento.getVideoUrl() != null) {
			convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
		} else {
			play.setVisibility(View.INVISIBLE);
		}

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		return convertView;
	}

/**
 * Checks users is already logged in or not. If not, shows the login screen
 * 
 */

	private void sendLike(String ctvid, String tipology) {
		// Logging in through any of the three managers is enough; otherwise the login screen
		// opens. The toast is shown as soon as the like is sent, before any result is known.
		if (FacebookManager.newInstance().isFbLoggedInAlready()|| TwitterManager.newInstance().isTwitterLoggedInAlready()
				|| RtveManager.newInstance().isRTVELoggedInAlready()) {
			
				RtveManager.newInstance().sendLike(ctvid, tipology);
				Toast.makeText(getActivity(), "Te gusta", Toast.LENGTH_SHORT).show();
			} else {
				MetodosComunes.showLogin((SlidingFragmentActivity) getActivity());
	
			}
		
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final TextView txttitle = (TextView) convertView.findViewById(R.id.data_comment_item);

		// Opened with an id alone, the moment is still being fetched; setObserverMomento fills the
		// title when it comes.
		if (mMomento == null)
			return;
		// Built from the base URL and the moment's content reference, and used for both the title
		// lookup and the broadcast lookup.
		final String content = URLs.URL_BASE_EVENTOS + mMomento.getContentRef();
		// Title precedence is the argument title first, then the moment's own title. A moment with
		// no title also triggers GetTitulo, whose answer lands in setTitulo.
		if (mTitulo != null) {
			txttitle.setText(mTitulo);

		} else {
			if (mMomento != null && mMomento.getTitulo() != null) {
				txttitle.setText(mMomento.getTitulo());
			}
		}
		if (mMomento != null && mMomento.getTitulo() == null) {
			JsonEmisionData.GetTitulo(mIndex, 4, getActivity(), this, content, 1);
		}
		// The result comes back through setEmision.
		JsonEmisionData.getEmision(this, content);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Any playback left over is stopped whenever the fragment resumes.
		if (videoView != null) {
			stopVideo();
		}

		// When comments are already loaded, the grid gets a fresh adapter and scroll listener, and
		// the first comment is selected again.
		if (originales != null && originales.size() > 0) {
			grid = (GridView) convertView.findViewById(R.id.grid_friends);
			gAdapter = new GridImageGrandeAdapter(getActivity(), originales, this, true);
			grid.setOnScrollListener(this);
			grid.setAdapter(gAdapter);
			updateView(0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Always saves false under VIDEO, whatever the player state.
	    outState.putBoolean("VIDEO", false);
	}

	@Override
	public void onPause() {

		// stopVideo acts only if the video is playing.
		if (videoView != null) {
			stopVideo();
		}

		super.onPause();
	}

	@Override
	public void onStop() {

		// The view's own onStop runs first; the view is then marked as started so the next prepare
		// goes through the start path.
		if (videoView != null) {
			videoView.onStop();
			stopVideo();
			videoView.setIniciado(true);
		}
		super.onStop();

	}

	@Override
	public void onDestroy() {

		if (videoView != null) {
			// Lets the video view release what it holds before the fragment is destroyed.
			videoView.onDestroy();
		}
		super.onDestroy();
	}

	/*
	 * Fin LifeCycle
	 */
	// Relleno la vista superior del video
	public void findViewVideo(final Struct_Comentario comentario) {

		// The header comment is stored here because the like button and enviar read its id.
		comentarioOriginal = comentario;

		final ImageView user = (ImageView) convertView.findViewById(R.id.foto_user);
		MetodosComunes.getImageAvatar(comentarioOriginal.getAvatar(), user, getActivity());
		final TextView userName = (TextView) convertView.findViewById(R.id.name_user);
		userName.setText(comentarioOriginal.getNick());

		String fecha;
		final TextView when = (TextView) convertView.findViewById(R.id.when_comment);
		// The raw date is turned into display text by TimeCalculator. A null result leaves the old
		// text in place, and any exception is only logged.
		if (comentario.getDate() != null) {
			try {
				fecha = comentario.getDate();
				fecha = TimeCalculator.getTime(fecha, getActivity());
				if (fecha != null) {
					when.setText(fecha);
				}
			} catch (final NullPointerException e) {
				Log.e(TAG, "Null " + e.getLocalizedMessage());
			} catch (final Exception e) {
				Log.v(TAG, "Exception " + e.getMessage());
			}
		}

		final TextView answers = (TextView) convertView.findViewById(R.id.answers);
		// The reply count shows 0 until setObserverComentariosRespuestas writes the real number.
		answers.setText(String.format(getActivity().getString(R.string.answers_item_comment), "0"));

		final TextView desc = (TextView) convertView.findViewById(R.id.desc_comment_item);
		desc.setText(comentarioOriginal.getComentario());

		final TextView index = (TextView) convertView.findViewById(R.id.indice);
		// The index appears only when it is non-zero; otherwise the view is hidden.
		if (mIndex != 0)
			index.setText("" + mIndex);
		else
			index.setVisibility(View.INVISIBLE);

		// The listener is set again on every header refresh; tapping play toggles playback through
		// iniciarVideo.
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iniciarVideo();

			}
		});

		// Imagen si tenemos
		final ImageView img = (ImageView) convertView.findViewById(R.id.imageViewVideo);
		// Tapping the preview plays the video when there is one; otherwise it opens the image full
		// screen, and it does nothing when neither URL is set.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mMomento.getVideoUrl() != null) {
					iniciarVideo();
				} else if (mMomento.getImageUrl() != null) {
					final Intent fullScreenIntent = new Intent(getActivity(), FullScreenImageActivity.class);
					fullScreenIntent.putExtra("URL", mMomento.getImageUrl());
					fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

					getActivity().startActivity(fullScreenIntent);
				}
			}
		});
		if (mMomento != null) {
			try {
				// Loads the moment image with Common.recursoMomento as the placeholder resource;
				// any loading exception is ignored.
				HomeActivity.getImageLoader().DisplayImage(mMomento.getImageUrl(), img, Common.recursoMomento);
			} catch (final Exception ignored) {
			}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	// Comment shown in the header; null until findViewVideo or updateView(int) sets it.
	private Struct_Comentario comentarioOriginal;

	// Toggles playback. A playing video is paused and flagged as not started. Otherwise a new
	// controller and new listeners are set up and playback starts from the current position. A
	// NullPointerException anywhere is swallowed.
	public void iniciarVideo() {
		try{
			if (videoView != null && (videoView.isPlaying() || !bIniciado)) {
				if (videoView != null && videoView.isPlaying()) {
					videoView.setIniciado(false);
					videoView.pause();
				}
			} else {

				
				// The view is looked up again from convertView before it is set up for playback.
				videoView = ((NativeVideoView) convertView.findViewById(R.id.videoView));
				videoView.setIniciado(false);
				// Any touch shows the controller; returning false lets the touch go on to other
				// handlers.
				videoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						controller.show();
						return false;
					}
				});
				controller = new CustomMediaController(getActivity());

				if (mMomento.getVideoUrl() != null) {
					
					String action = String.format(getActivity().getString(R.string.stats_multimedia),getActivity().getString(R.string.stats_video),getActivity().getString(R.string.stats_vod));
					// Stats are sent only for moments with a video URL, valued with the moment id
					// parsed as a long.
					StatsManage.sendEvent(action,mMomento.getId(),Long.parseLong(mMomento.getId()));
					// Starts from the view's current position, so a paused video resumes where it
					// stopped.
					videoView.iniciarVideo(mMomento.getVideoUrl(), false, Common.time_CurrentString,
							videoView.getCurrentPosition());

					// On prepare, the controller is anchored to the player_control frame and the
					// preview and play icon are hidden.
					videoView.setOnPrepareListener(new NativeVideoView.NativeVideoViewPrepareListener() {
						@Override
						public void onPrepareListener() {
							if (!bIniciado) {
								stopVideo();
							} else {
								controller.setMediaPlayer(DetailMomentSocialFragment.this);
								controller.setAnchorView((FrameLayout) convertView
										.findViewById(R.id.player_control));
								controller.show();
								convertView.findViewById(R.id.imageViewVideo).setVisibility(View.INVISIBLE);
								convertView.findViewById(R.id.imagePlay).setVisibility(View.INVISIBLE);

							}
						}
					});

					// On an error, the preview and play icon come back so the user can try again.
					videoView.setOnErrorListener(new NativeVideoView.NativeVideoViewErrorListener() {

						@Override
						public void onErrorListener() {
							convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
						}
					});

					// On completion, playback stops and rewinds to 0, so the next tap starts from
					// the beginning.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(final MediaPlayer mp) {

							convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
							videoView.stopPlayback();
							videoView.seekTo(0);
						}
					});
					
					
				}
			}
		}catch(NullPointerException nPE){
			
		}
		

	}

	@Override
	public void updateView(final int indice) {

		// Refreshes in three cases: nothing is shown yet, the comment at indice differs from the
		// shown one, or the shown one differs from the moment's first comment. For example, the
		// first call with an empty grid takes the moment's first comment. A later call with index
		// 0 equal to both changes nothing. An indice past the list size throws.
		if (comentarioOriginal == null
				|| (originales != null && originales.size() > 0 && originales.get(indice) != null && (!originales.get(
						indice).equals(comentarioOriginal) || !mMomento.getFirstComentario().equals(comentarioOriginal)))) {
			// The grid item wins; the moment's first comment is the fallback when no grid is
			// loaded.
			if (originales != null && originales.size() > 0) {
				comentarioOriginal = originales.get(indice);
			} else {
				if (mMomento != null && mMomento.getFirstComentario() != null) {
					comentarioOriginal = mMomento.getFirstComentario();
				}
			}
			
			if (comentarioOriginal != null) {
				updateView(comentarioOriginal);
			}
		}
	}

	public void updateView(final Struct_Comentario comentario) {

		// Hides the previous replies until the new ones arrive.
		if (listComments != null)
			listComments.setVisibility(View.GONE);
		try {
			findViewVideo(comentario);

			// The moment id fills {id} and the comment id fills {id2}; moment 12 and comment 34
			// give the replies URL for that pair.
			final String url = URLs.URL_DETALLE_MOMENTO_RESPUESTAS.replace("{id}", mMomento.getId());
			final String urlF = url.replace("{id2}", comentario.getId());

			// mIndex travels with the request so the callback can drop results meant for another
			// page.
			JsonParseComentario.parseoComentariosRespuestas(urlF, false, this, mIndex);
			// The spinner is shown and the no-replies label hidden until the result arrives. A
			// NullPointerException, such as one from a null moment, is swallowed.
			convertView.findViewById(R.id.listprogress).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.sinRespuestas).setVisibility(View.GONE);
		} catch (final NullPointerException e) {

		}

	}

	@Override
	public void setTimerHourUpdate() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Zeroes the parser counter that onCreateView also resets.
		JsonParseComentario.totalOtros = 0;
	}

	@Override
	public void setObserverComentariosRespuestas(final ArrayList<Struct_Comentario> comentarios, final int index) {
		// Results may arrive on another thread and after detach, so they are dropped when there is
		// no activity and otherwise applied on the UI thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					convertView.findViewById(R.id.listprogress).setVisibility(View.GONE);
					// Only a non-empty list whose index matches mIndex is shown; an empty list,
					// null or a mismatched index shows the no-replies label.
					if (comentarios != null && comentarios.size() > 0 && index == mIndex) {
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.GONE);
						final TextView answers = (TextView) convertView.findViewById(R.id.answers);
						// The count is the list size, so 3 replies display as 3.
						answers.setText(String.format(getActivity().getString(R.string.answers_item_comment),
								"" + comentarios.size()));// cuenta de respuestas al momento

						listComments = (ListView) convertView.findViewById(R.id.list_comentarios);

						listComments.setVisibility(View.VISIBLE);

						respuestas = comentarios;
						adapter = new ListAdapterSocial(getActivity());
						adapter.changeData(respuestas, 4);

						listComments.setAdapter(adapter);

						// New replies fade in over 1.2 seconds.
						final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(1200);
						listComments.startAnimation(anim);
					} else {
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	// Fragment visible
	@Override
	public void onShowedFragment() {

		// Requests the first page of up to 60 comments of type 4, answered in
		// setObserverComentariosEmision. The updateView(0) call then fills the header from the
		// moment's first comment while the grid is still empty.
		if (mMomento != null) {
			final String url = URLs.URL_DETALLE_MOMENTO_COMMENTS.replace("{id}", mMomento.getId());
			JsonParseComentario.parseoComentarios(url + "?size=60", this, 4, false);
		}

		updateView(0);
	}

	// Hands the reply context to the activity and opens its composer. Both mMomento and
	// comentarioOriginal must be non-null, since both are dereferenced.
	public void enviar() {

		((DetalleMomentoActivity) getActivity()).setTipology("MOMMENT");

		((DetalleMomentoActivity) getActivity()).setId(mMomento.getId());
		((DetalleMomentoActivity) getActivity()).setIdComentario(comentarioOriginal.getId());
		((DetalleMomentoActivity) getActivity()).setHashTags(mHashtags);
		((DetalleMomentoActivity) getActivity()).setDateComentario(mMomento.getCreationDate());

		// A new publish: its first success shows the message and shares.
		mensaje = null;
		((DetalleMomentoActivity) getActivity()).showComentar(null, null, false);
	}

	@Override
	public void setResult(final boolean result, final String ctvid, final String tipology, final int origen) {

		// Origen 4 is a like. mensaje is set once a publish, as opening the composer clears it, so
		// later results of the same publish reach the last branch, which only hides the keyboard.
		if (result && origen != 4 && mensaje == null) {// Hemos respondido a un momento
			// Mensaje por origen

			if (tipology.equals("MOMMENT")) {
				// Picks the success message by tipology. An unknown tipology leaves mensaje null,
				// so the next success result enters this branch again.
				mensaje = getActivity().getString(R.string.captura_publicado_correctamente);
			} else if (tipology.equals("COMMENT") || tipology.equals("EVENT") || tipology.equals("EMISION")) {
				mensaje = getActivity().getString(R.string.comentario_publicado_correctamente);
			}

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only origins 1, 2 and 3 get a toast, and all three show the same message.
					if (origen == 2) {
						Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
					} else if (origen == 1) {
						Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
					} else if (origen == 3) {
						Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
					}
				}
			});

			// On success the share is sent as well, using the id and tipology from the result.
			RtveManager.newInstance().SendShare(ctvid, tipology);
			try {
				final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard needs a focused view; with none, the NullPointerException is
				// caught.
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			} catch (final NullPointerException e) {
			}
		} else if (!result) {
			// Any failure, whatever its origin, shows the failure toast and hides the keyboard.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(getActivity(),
							getActivity().getString(R.string.publicado_erroneamente), Toast.LENGTH_SHORT).show();

				}
			});

			try {
				final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			} catch (final NullPointerException e) {
			}
		} else {

			// Only a like result shows a toast in this branch.
			if (origen == 4) {// Escribiendo "Te gusta"
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), "Te gusta", Toast.LENGTH_SHORT).show();
					}
				});
			}

			try {
				final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			} catch (final NullPointerException e) {
			}

		}

	}

	public void stopVideo() {
		// Acts only while the video is playing: it stops playback, shows the preview and marks the
		// view as started.
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
			convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
			videoView.setIniciado(true);
		}
	}

	@Override
	public void setObserverComentariosEmision(final ArrayList<Struct_Comentario> comentarios, final int tipo) {
		// Actualizamos el listado de comentarios para el mommento
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Hay comentarios devueltos??
					if (comentarios != null && tipo == 4) {
						// Si es el primero, habia mensaje, paro la barra
						// progreso cabecera
						if (getActivity() != null) {
							((DetalleMomentoActivity) getActivity()).hideProgress();
						}

						// The first non-empty delivery, or any delivery when the list is null,
						// becomes the grid. Later deliveries are appended only when they answer a
						// page request from onScroll, and all others are dropped.
						if (originales == null || (originales.size() == 0 && comentarios.size() > 0)) {
							originales = comentarios;

							// Ponemos el listado de comentarios para el
							// momento
							grid = (GridView) convertView.findViewById(R.id.grid_friends);
							grid.setOnScrollListener(DetailMomentSocialFragment.this);
							gAdapter = new GridImageGrandeAdapter(getActivity(), comentarios,
									DetailMomentSocialFragment.this, true);
							grid.setAdapter(gAdapter);
						}
						// Tenemos comentarios y ya hay comentarios en la
						// lista. Aniadimos los menores a los existentes
						else if (running && comentarios.size() > 0 && originales.size() > 0) {
							// For example, with 60 comments the user scrolls to position 59, and
							// the next 60 are appended for 120 in all. The grid then scrolls to
							// position 61.
							running = false;
							originales.addAll(comentarios);
							gAdapter.notifyDataSetChanged();
							grid.smoothScrollToPosition(myLastVisiblePos + 2);
						}
					}
				}
			});
		}
	}

	// CustomMediaController

	@Override
	public void setObserverComentariosNuevosEmision(int comentarios, int tipo) {

	}

	@Override
	public boolean canPause() {
		// The controller may pause and seek in both directions.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// Always reports 0, so no buffer progress is shown.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// This and the following delegates need a non-null videoView; they are called only after
		// the controller is attached in the prepare listener.
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void seekTo(int position) {
		videoView.seekTo(position);
	}

	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public boolean isFullScreen() {
		// The controller is told the player is never full screen; toggling opens a separate
		// activity instead.
		return false;
	}

	@Override
	public void toggleFullScreen() {
		// Opens the full-screen player with the URL, the current position and ORIGEN 3, using
		// request code 3.
		if (videoView != null) {
			final Intent intent = new Intent(getActivity(), VideoDirectoActivity.class);
			intent.putExtra("url", mMomento.getVideoUrl());
			intent.putExtra("progress", videoView.getCurrentPosition());
			intent.putExtra("ORIGEN", 3);
			getActivity().startActivityForResult(intent, 3);
		}
	}

	@Override
	public void setTitulo(final String title, final int source, int position, final int tipo, final String hashtags) {
		if (getActivity() != null) {

			// Applied on the UI thread. The hashtags are saved for enviar, and the activity is
			// told to show the broadcast.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((DetalleMomentoActivity) getActivity()).showEmision(true);
					mHashtags = hashtags;
					final TextView txttitle = (TextView) convertView.findViewById(R.id.data_comment_item);
					txttitle.setText(title);
				}
			});

		}

	}

	@Override
	public void setObserverComentario(Struct_Comentario comentario) {
	}

	@Override
	public void setObserverArrayMomentos(ArrayList<Struct_Momento> momentos, int source, boolean isNew) {

	}

	@Override
	public void setObserverMomento(Struct_Momento momento, int source) {
		// A fetched moment arrives after onCreateView and onActivityCreated have run, so their
		// play icon and title logic is repeated here.
		mMomento = momento;

		play = (ImageButton) convertView.findViewById(R.id.imagePlay);
		if (mMomento != null && mMomento.getVideoUrl() != null) {
			convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
		} else {
			play.setVisibility(View.INVISIBLE);
		}
		final TextView txttitle = (TextView) convertView.findViewById(R.id.data_comment_item);

		// The title order matches onActivityCreated, and the activity shows the broadcast only
		// when a title is actually set.
		if (mTitulo != null) {
			((DetalleMomentoActivity) getActivity()).showEmision(true);
			txttitle.setText(mTitulo);

		} else {
			if (mMomento != null && mMomento.getTitulo() != null) {
				((DetalleMomentoActivity) getActivity()).showEmision(true);
				txttitle.setText(mMomento.getTitulo());
			}
		}
		if (mMomento != null && mMomento.getTitulo() == null) {
			final String content = URLs.URL_BASE_EVENTOS + mMomento.getContentRef();
			JsonEmisionData.GetTitulo(mIndex, 4, getActivity(), this, content, 1);
		}
		// If comments arrived before the moment, the grid is rebuilt and the first comment
		// selected.
		if (originales != null && originales.size() > 0) {
			grid = (GridView) convertView.findViewById(R.id.grid_friends);
			gAdapter = new GridImageGrandeAdapter(getActivity(), originales, this, true);
			grid.setAdapter(gAdapter);
			updateView(0);
		}
	}

	@Override
	public void setObserverMomentoNuevo(int momentos, int source) {

	}

	// Builds the URL of the next comment page. With moreUpdate, the date comes from the last grid
	// item minus one second. Otherwise it comes from the first item plus one second, but no query
	// is added. An empty list uses the current time plus one second and forces the query.
	private String getUrl(boolean moreUpdate, int mActualTipo) throws ParseException {
		String fecha = "";
		int last = 0;
		if (moreUpdate) {
			last = originales.size() - 1;
		} else {
			last = 0;
		}

		if (originales != null && originales.size() > 0 && originales.get(last) != null) {
			Struct_Comentario lastdata = originales.get(last);
			fecha = lastdata.getDate();// ponerfecha inicio
			try {
				// A last item at 10:00:05 gives 10:00:04, so the next page starts just before it.
				// A ParseException leaves the raw date string in fecha.
				final Date lastDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
				if (moreUpdate) {
					fecha = Dates.modify(lastDate, common.Common.SECONDS, -1);
				} else {
					fecha = Dates.modify(lastDate, common.Common.SECONDS, 1);
				}
				// The shifted date is reparsed and reformatted in the API format for the query.
				fecha = Dates.dateToString(Dates.StringToDate(fecha, common.Common.API), common.Common.API);
			} catch (ParseException e) {

			}
		} else {
			fecha = Common.time_CurrentString;
			final Date currentDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
			moreUpdate = true;
			fecha = Dates.dateToString(Dates.StringToDate(Dates.modify(currentDate, common.Common.SECONDS, 1), common.Common.API), common.Common.API);
		}

		String url = URLs.URL_DETALLE_MOMENTO_COMMENTS.replace("{id}", mMomento.getId());

		if (moreUpdate) {
			// Pages are requested with the to date and a size of 60.
			url = url + "?to=" + fecha + "&size=60";
		}

		return url;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Read on every scroll event so that the page append can scroll relative to it.
		myLastVisiblePos = grid.getLastVisiblePosition();

		// Loads more only when at least 60 comments are loaded, the last visible position is the
		// last item and no request is pending. With 60 items and position 59 visible it fires;
		// with 45 items it never does.
		if (originales != null && (originales.size() > 59) && (myLastVisiblePos != -1)
				&& (myLastVisiblePos >= (originales.size() - 1)) && !running) {
			String direccion = "";
			// Set before the request so that repeated scroll events cannot start a second one.
			running = true;
			try {
				direccion = getUrl(true, 4);
			} catch (ParseException e) {

			}
			JsonParseComentario.parseoComentarios(direccion, this, 4, false);
			((DetalleMomentoActivity) getActivity()).showProgress();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/***
	 * Reshare button click-event triggers share screen
	 * 
	 */
	public void reshare() {
		// Does nothing without a moment. Otherwise the composer opens with share text built from
		// the moment id, the image URL and a video flag.
		if(mMomento!=null){
		((DetalleMomentoActivity) getActivity()).setTipology("MOMMENT");
		((DetalleMomentoActivity) getActivity()).setId(mMomento.getId());
		boolean bVideo = false;
		// The video flag is true only for a non-empty video URL.
		if (mMomento.getVideoUrl() != null & !TextUtils.isEmpty(mMomento.getVideoUrl())) {
			bVideo = true;
		}
		// A new publish: its first success shows the message and shares.
		mensaje = null;
		((DetalleMomentoActivity) getActivity()).showComentar("http://www.broadcaster.example/mt/" + mMomento.getId() + " ",
				mMomento.getImageUrl(), bVideo);
	}
	}

	@Override
	public void setEmision(Struct_Emision emision) {
		// Receives the broadcast requested in onActivityCreated; the reply stats event uses its
		// name.
		mEmision = emision;
	}
	public Struct_Emision getEmision() {
		return mEmision;
	}

}
