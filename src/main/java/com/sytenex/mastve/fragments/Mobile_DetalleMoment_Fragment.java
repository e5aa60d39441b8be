/*
 * Shows the detail screen of either one comment or a moment (a capture with an image or video plus
 * the comments people left on it), inside DetalleMomentoActivity, and takes its input from that
 * activity's extras. onCreateView picks the mode from the extras and starts asynchronous loads
 * through JsonParseComentario, JsonParseMomento and JsonEmisionData. Their results come back
 * through the observer methods, most of which hop to the UI thread before touching views. For a
 * moment, its comments fill a horizontal avatar gallery, the chosen comment fills the header
 * through updateView and its replies fill a list below, while loadMore pages in older comments by
 * date. Like, reply and reshare hand ids to the activity's composer, and setResult reports each
 * publish outcome. The shared state is comentarioOriginal, mMomento, originales, the comentario
 * mode flag, the running guard and the static JsonParseComentario.totalOtros, which onCreateView
 * zeroes.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.FullScreenImageActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.activities.VideoDirectoActivity;
import com.sytenex.mastve.adapters.GridImageAdapter;
import com.sytenex.mastve.adapters.ListAdapterSocial;
import com.sytenex.mastve.custom.HorizontalListView;
import com.sytenex.mastve.observer.Observer_Comentarios;
import com.sytenex.mastve.observer.Observer_Detalle;
import com.sytenex.mastve.observer.Observer_DetalleFragment;
import com.sytenex.mastve.observer.Observer_Emision;
import com.sytenex.mastve.observer.Observer_Grid;
import com.sytenex.mastve.observer.Observer_Momentos;
import com.sytenex.mastve.observer.Observer_Scroll;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonEmisionData;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Avatar;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import utils.Dates;

/**
 * The fragment passes itself as the callback target to each parser it starts, so it implements one
 * observer interface per kind of result; several of those methods are empty because this screen
 * has no use for that result.
 */
@SuppressLint("ValidFragment")
public class Mobile_DetalleMoment_Fragment extends Fragment implements
		Observer_Grid, Observer_Detalle, Observer_DetalleFragment, Observer_ShareComments, Observer_Comentarios, Observer_Titulo, Observer_Momentos ,Observer_Scroll, Observer_Emision
{
	/**
	 * Log tag for the errors this fragment logs.
	 */
	private static final String TAG = "DETALLE_MOMENTO_FRAGMENT";
	private View convertView;
	private GridImageAdapter gAdapter;
	private ListAdapterSocial adapter;
	/**
	 * Inline video position in milliseconds; onStart and onResume seek to it, and it starts at 0
	 * unless onActivityCreated reads a saved "restartTime".
	 */
	int currentPos;
	
	/**
	 * Index from the "INDICE" extra: shown in the index label when nonzero, sent with each replies
	 * request, and compared in setObserverComentariosRespuestas so that replies tagged with
	 * another index are not drawn.
	 */
	private  int mIndex;
	/**
	 * Read by loadMore, which will not page while it is -1, and used as the gallery scroll target
	 * (plus 2) after a page is appended.
	 */
	private int myLastVisiblePos;

	/**
	 * Container of the reply rows; it stays null until the first non-empty replies arrive, then it
	 * is emptied on every replies callback before new rows go in.
	 */
	private LinearLayout listComments;
	private ArrayList<Struct_Comentario> respuestas = new ArrayList<Struct_Comentario>();
	/**
	 * True when the screen shows a single comment (the "comment" extra), false for a moment; it
	 * selects the stats labels, the reshare button and the wording of the empty-replies text.
	 */
	private  boolean comentario = false;
	/**
	 * True when the comment on screen is itself a reply; the header then waits for the parent
	 * comment from setObserverComentario instead of being drawn in onCreateView.
	 */
	private boolean respuesta = false;
	/**
	 * Comment currently in the header, and the target of like and reply; updateView and
	 * setObserverComentario replace it.
	 */
	private Struct_Comentario comentarioOriginal;
	private Struct_Momento mMomento;
	private ImageView play;
	private ImageButton reshare;
	private String mTitulo;
	private TextView txttitle;
	private ImageButton enviar;
	private ImageButton like;
	private VideoView  videoView;
	/**
	 * Success message of the current publish; null means no success has been handled yet, and
	 * enviar and reshare reset it before opening the composer.
	 */
	private String mensaje;
	/**
	 * Comments of the moment in gallery order; the first non-empty page becomes this list and
	 * later pages are appended to it.
	 */
	private ArrayList<Struct_Comentario> originales = new ArrayList<Struct_Comentario>();
	private HorizontalListView gallery;
	/**
	 * True while a loadMore request is in flight, so only one page is fetched at a time; only an
	 * appended non-empty page clears it.
	 */
	private boolean running;
	/**
	 * Hashtags that arrive with the title in setTitulo, passed to the activity by enviar.
	 */
	private String mHashtags = null;
	/**
	 * Broadcast data set by setEmision; when present, its name becomes the stats label in enviar.
	 */
	private Struct_Emision mEmision;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated with no parent; the fields and callbacks below all look views up in this one
		// tree.
		convertView=  getActivity().getLayoutInflater().inflate(R.layout.mobile_detalle_fragment, null);
		

		// Keeps the soft keyboard closed when the screen opens, even though it has a reply button.
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		like = (ImageButton) convertView.findViewById(R.id.like_small);
		like.setVisibility(View.VISIBLE);
		like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// Before the comments have come there is no shown comment to like.
				if ( Networks.isOnline(getActivity()))
				{
					if (comentarioOriginal != null)
						sendLike(comentarioOriginal.getId(), "MOMMENT");
				}
				else
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();

				
			}
		});

		// The static comment total is shared with the parser; zeroing it here keeps a count left
		// from an earlier screen out of loadMore's limit and out of the answers label.
		JsonParseComentario.totalOtros = 0;
		
		
		// The generic comment icon is hidden, and the detail icon below is the one that replies.
		convertView.findViewById(R.id.icono_comment).setVisibility(View.GONE);
		
		enviar = (ImageButton) convertView.findViewById(R.id.icono_comment_detail);
		enviar.setVisibility(View.VISIBLE);
		enviar.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if ( Networks.isOnline(getActivity()))
					enviar();
				else
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();
			}
		});
		
		// When the extras hold both keys, "comment" wins because the moment branch is an else-if;
		// with neither key, both mMomento and comentarioOriginal stay null.
		Bundle extras = ((DetalleMomentoActivity)getActivity()).getExtras();
		if ( extras != null && !extras.isEmpty())
		{
			if ( extras.containsKey("TITULO"))
				mTitulo = extras.getString("TITULO");

			if ( extras.containsKey("comment"))
			{
				convertView.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.momentoLayout).setVisibility(View.GONE);
				convertView.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
				comentario = true;
				comentarioOriginal = extras.getParcelable("comment");
			}
			else if ( extras.containsKey("momento"))
			{
				mMomento =  extras.getParcelable("momento");
				convertView.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
				comentario = false;
			}
			
			if ( extras.containsKey("INDICE"))
				mIndex = extras.getInt("INDICE"); 
			
		}
		
		// Type 4 tags the moment's comments, so they land in setObserverComentariosEmision's tipo
		// == 4 branch, which builds the gallery.
		if ( mMomento!= null)
			JsonParseComentario.parseoComentarios(URLs.URL_DETALLE_MOMENTO_COMMENTS.replace("{id}", mMomento.getId()), this, 4, false);
		
		// Only a moment can be reshared, so the button is wired in moment mode alone.
		if ( !comentario)
		{
			reshare = (ImageButton)convertView.findViewById(R.id.icono_reshare_small);
			reshare.setVisibility(View.VISIBLE);
			reshare.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					if ( Networks.isOnline(getActivity()))
						reshare();
					else
						Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			});
			
		}
		
		if ( comentario )
		{
			if ( comentarioOriginal != null )
			{
				// A top-level comment: its replies are requested with index 0, which the replies
				// callback compares with mIndex.
				if (comentarioOriginal.getIdRespuesta() == null )
				{
					respuesta = false;
					
					JsonParseComentario.parseoComentariosRespuestas(URLs.URL_DETALLECOMENTARIO_RESPUESTAS.replace("{id}", comentarioOriginal.getId()) , false, this,  0);
				}
				else
				{
					respuesta = true;
					// A reply inside a broadcast: fetch the parent comment (which arrives in
					// setObserverComentario and redraws the header) and the parent's replies, both
					// from ".json" URLs.
					if ( comentarioOriginal.getContentRef() != null && comentarioOriginal.getContentRef().contains("emision"))
					{
						String url = URLs.URL_DETALLE_COMENTARIO.replace("{id}", comentarioOriginal.getIdRespuesta());
						JsonParseComentario.parseoComentario(url+".json", this);
	
						String url3 = URLs.URL_DETALLECOMENTARIO_RESPUESTAS.replace("{id}", comentarioOriginal.getIdRespuesta());
						JsonParseComentario.parseoComentariosRespuestas(url3+".json", false, this,  0);
					}
					else if ( comentarioOriginal.getContentRef() != null)
					{
						// The content ref is split on "/" and part 3 is the moment id, e.g.
						// "/a/b/123" gives ["", "a", "b", "123"], since a leading slash makes an
						// empty first part; the ref needs at least four parts.
						String[] values = comentarioOriginal.getContentRef().split("/");
						String id = values[3];

						JsonParseComentario.parseoComentarios(URLs.URL_DETALLE_MOMENTO_COMMENTS.replace("{id}", id), this, 4, false);
						
						// The moment itself is fetched 200 ms later through a Handler on this
						// thread; it arrives in setObserverMomento, which switches the screen to
						// moment mode.
						final String url = URLs.URL_DETALLE_MOMENTO.replace("{id}", id);
				        Handler handler2 = new Handler();
						handler2.postDelayed(new Runnable() 
				        {
				            @Override
				            public void run() 
				            {
				            	JsonParseMomento.parseoMomento(url, Mobile_DetalleMoment_Fragment.this);
				            }
				        }, 200L);
					}
				}
			}

			
			// Only a top-level comment is known in full from the extras; a reply's header is drawn
			// when its parent arrives.
			if ( !respuesta)
				findViewComentario();
		}
		else
		{
			// Moment mode: the play icon and preview are shown only when the moment has a video
			// URL.
			play = (ImageView)convertView.findViewById(R.id.imagePlay);

			if ( mMomento != null && mMomento.getVideoUrl() != null)
			{
				convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
			}
			else
				play.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Opens the full-screen player with the moment's video URL, the inline position when a
	 * VideoView exists, and the title; mMomento must be non-null.
	 */
	public void setFullScreen()
	{
		Intent intent;
		
		intent = new Intent(getActivity(), VideoDirectoActivity.class);
		intent.putExtra("url", mMomento.getVideoUrl());
		
		if (videoView != null)
			intent.putExtra("progress", videoView.getCurrentPosition());

		intent.putExtra("namePrograma", mTitulo);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Runs after onCreateView, so convertView and the mode flags are already set here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	
		txttitle = (TextView) convertView.findViewById(R.id.title_social);
		
		if (comentario)
		{
			// Comment mode needs comentarioOriginal here, since its id and content ref are read
			// without a null check.
			StatsManage.sendView(String.format(getString(R.string.stats_comentario), comentarioOriginal.getId()));
			
			String mUrl = URLs.URL_BASE_EVENTOS+comentarioOriginal.getContentRef();			
			// The broadcast is looked up by base URL plus content ref, and the result comes back
			// through setEmision.
			JsonEmisionData.getEmision(this, mUrl);
			
			// Title order for a comment: the "TITULO" extra, then the comment's own title.
			if ( mTitulo == null || TextUtils.isEmpty(mTitulo) || mTitulo.equals("") )
			{
				if ( comentarioOriginal.getTitulo() != null )
				{
					mTitulo = comentarioOriginal.getTitulo();
					((DetalleMomentoActivity) getActivity()).showEmision(true);
				}
			}
			
			if ( mTitulo == null || TextUtils.isEmpty(mTitulo) || mTitulo.equals("") )
			{
				// With no title known, MetodosComunes.setTitulo is given this fragment, so the
				// title can be loaded and delivered later.
				MetodosComunes.setTitulo(txttitle, mTitulo, mUrl, 0, getActivity(), this, 4,1);
			}
			else
			{
				txttitle.setText(mTitulo);
				((DetalleMomentoActivity) getActivity()).showEmision(true);
			}
		}
		else
		{
			// Moment mode reads mMomento's id and ref before any null check, so a moment must have
			// come in the extras.
			StatsManage.sendView(String.format(getString(R.string.stats_momento), mMomento.getId()));
			videoView = (VideoView) convertView.findViewById(R.id.videoViewTV);
			String mUrl = URLs.URL_BASE_EVENTOS+mMomento.getContentRef();			
			JsonEmisionData.getEmision(this, mUrl);

			
			// The moment's own title overrides the "TITULO" extra; the first comment's title is
			// tried only when both are empty.
			if ( mMomento != null && mMomento.getTitulo() != null )
				mTitulo = mMomento.getTitulo();
			
			if ( mTitulo == null || TextUtils.isEmpty(mTitulo) || mTitulo.equals("") )
			{
				if ( mMomento.getFirstComentario().getTitulo() != null )
				{
					mTitulo = mMomento.getFirstComentario().getTitulo();
					((DetalleMomentoActivity) getActivity()).showEmision(true);
				}
			}
			
			
			if ( mTitulo == null || TextUtils.isEmpty(mTitulo) || mTitulo.equals("") )
			{
				MetodosComunes.setTitulo(txttitle, mTitulo, mUrl, 0, getActivity(), this, 4,1);
			}
			else
			{
				((DetalleMomentoActivity) getActivity()).showEmision(true);
				txttitle.setText(mTitulo);
			}
			
			// The position written by onSaveInstanceState under "restartTime" is restored only
			// while the video is playing.
			if (videoView != null && videoView.isPlaying() )
			{
				currentPos = savedInstanceState.getInt("restartTime");
				videoView.seekTo(currentPos);				
			}
		}		
	}

	/**
	 * Resumes the inline video from the saved position when it is not already playing.
	 */
	@Override
	public void onStart() 
	{
		if ( videoView != null && !videoView.isPlaying() )
		{
			videoView.seekTo(currentPos);
			videoView.start();
		}
		super.onStart();
	}
	

	/**
	 * Only seeks, so the frame shown matches the saved position; onStart is what starts playback.
	 */
	@Override
	public void onResume() 
	{
		if ( videoView != null && !videoView.isPlaying() )
			videoView.seekTo(currentPos);
		super.onResume();
	}
	
	
	/**
	 * The position is saved only while playing, so a paused video leaves no "restartTime".
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		if (videoView != null && videoView.isPlaying())
			savedInstanceState.putInt("restartTime", videoView.getCurrentPosition());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	@Override
	public void onPause() 
	{
		if ( videoView != null && videoView.isPlaying() )
			videoView.pause();
		super.onPause();
	}
	
	
	@Override
	public void onStop() 
	{
		if ( videoView != null && videoView.isPlaying() )
			videoView.pause();
		super.onStop();
		
	}
	
	
	/**
	 * Playback is stopped only when the video is playing and can be paused.
	 */
	@Override
	public void onDestroy() 
	{
		if ( videoView != null && videoView.isPlaying() && videoView.canPause() )
			videoView.stopPlayback();
		super.onDestroy();
	}
	
	/**
	 * Fills the header from comentarioOriginal, which must be non-null: avatar, nick, text and a
	 * relative time when the comment has a date; its title also becomes mTitulo.
	 */
	public void findViewComentario()
	{
	
		ImageView user = (ImageView)convertView.findViewById(R.id.foto_user);		
		MetodosComunes.getImageAvatar(comentarioOriginal.getAvatar(), user, getActivity());
	 	TextView userName = (TextView)convertView.findViewById(R.id.name_user);
		userName.setText(comentarioOriginal.getNick());		
		TextView desc = (TextView)convertView.findViewById(R.id.desc_social_item);
		desc.setText(comentarioOriginal.getComentario());	
		
		if ( comentarioOriginal.getTitulo() != null)
			mTitulo = comentarioOriginal.getTitulo();
	    TextView txtwhen = (TextView)convertView.findViewById(R.id.when_social);	
		if ( comentarioOriginal.getDate() != null)	
			txtwhen.setText(TimeCalculator.getTime(comentarioOriginal.getDate(), getActivity()));
	}

	/**
	 * Moment-mode header: makes the given comment current, fills the same views as
	 * findViewComentario, then wires the play icon and the preview image; play must already be
	 * looked up, which the moment branch of onCreateView or setObserverMomento does.
	 */
	public void findViewVideo(Struct_Comentario comentario )
	{
		comentarioOriginal = comentario;
		
	    ImageView user = (ImageView)convertView.findViewById(R.id.foto_user);
		
		MetodosComunes.getImageAvatar(comentarioOriginal.getAvatar(), user, getActivity());
		
	 	TextView userName = (TextView)convertView.findViewById(R.id.name_user);
		userName.setText(comentarioOriginal.getNick());
		TextView desc = (TextView)convertView.findViewById(R.id.desc_social_item);
		desc.setText(comentarioOriginal.getComentario());
	    
		TextView index = (TextView)convertView.findViewById(R.id.index);
		// An index of 0 hides the label rather than showing "0".
		if ( mIndex != 0)
			index.setText(String.valueOf(mIndex));
		else 
			index.setVisibility(View.INVISIBLE);
		
		play.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String stat = String.format(getActivity().getString(R.string.stats_multimedia), getActivity().getString(R.string.stats_video), getActivity().getString(R.string.stats_vod));
				
				// The moment id is parsed as a long for the stats value, so a non-numeric id
				// throws NumberFormatException here.
				StatsManage.sendEvent(stat, mMomento.getId(), Long.parseLong(mMomento.getId()));
				
				setFullScreen();				
			}
		});
		
		ImageView img = (ImageView) convertView.findViewById(R.id.imageViewVideo);
		if ( mMomento != null)
		{
			// Any failure while loading the preview or wiring its click is logged and leaves the
			// image as it was.
			try
			{	
				HomeActivity.getImageLoader().DisplayImage(mMomento.getImageUrl(), img, Common.recursoMomento);
				
				img.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						// A video opens the player; with no video but an image, the image opens
						// full screen; with neither, the tap does nothing.
						if ( mMomento.getVideoUrl() != null)
						{
							setFullScreen();
						}
						else if ( mMomento.getImageUrl()!= null)
						{
							Intent fullScreenIntent = new Intent( getActivity(), FullScreenImageActivity.class);
							fullScreenIntent.putExtra("URL", mMomento.getImageUrl());
							fullScreenIntent.setFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							getActivity().startActivity(fullScreenIntent);
						}
					}
				});

			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}
		
		
		
		
		TextView txtwhen = (TextView)convertView.findViewById(R.id.when_social);		
		if ( comentario.getDate() != null)	
		{
			// A date the time formatter cannot handle leaves the "when" text unchanged.
			try
			{
				txtwhen.setText(TimeCalculator.getTime(comentario.getDate(), getActivity() ));
			}
			catch ( Exception e){}
		}
	}
	
	/**
	 * Makes the comment at indice in originales current (falling back to the moment's first
	 * comment when the list is empty), redraws the header, and requests that comment's replies;
	 * indice must be inside the list and mMomento non-null.
	 */
	@Override
	public void updateView(int indice) 
	{
		if ( originales != null && originales.size() > 0)
			comentarioOriginal = originales.get(indice);
		else
			comentarioOriginal = mMomento.getFirstComentario();
			
		findViewVideo(comentarioOriginal);
		
		// Both placeholders are filled: e.g. moment "55" and comment "7" put "55" in {id} and "7"
		// in {id2}.
		String url =  URLs.URL_DETALLE_MOMENTO_RESPUESTAS.replace("{id}", mMomento.getId());
		String urlF = url.replace("{id2}", comentarioOriginal.getId());
		
		JsonParseComentario.parseoComentariosRespuestas(urlF, false, this,  mIndex);
	}
	
	/**
	 * Same as the index version but for a given comment, or the moment's first comment when null.
	 */
	public void updateView(Struct_Comentario comentario)
	{
		if (comentario != null)
			comentarioOriginal = comentario;
		else
			comentarioOriginal = mMomento.getFirstComentario();

		findViewVideo(comentarioOriginal);
		
		String url = URLs.URL_DETALLE_MOMENTO_RESPUESTAS.replace("{id}", mMomento.getId());
		String urlF = url.replace("{id2}", comentarioOriginal.getId());
		JsonParseComentario.parseoComentariosRespuestas(urlF, false, this,  mIndex);
	}

	@Override
	public void setTimerHourUpdate() {}



	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}


	/**
	 * Delivered by the replies parser; the work hops to the UI thread and does nothing once the
	 * fragment has no activity.
	 */
	@Override
	public void setObserverComentariosRespuestas(final ArrayList<Struct_Comentario> comentarios, final int index) 
	{
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					// Old rows are removed before the index check, so a result for another index
					// clears the list and shows the no-replies text.
					convertView.findViewById(R.id.listprogress).setVisibility(View.GONE);
					if ( listComments != null)
					{
						listComments.removeAllViews();
						listComments.invalidate();
					}
					
					if ( comentarios != null && comentarios.size() > 0 && index == mIndex && (getActivity() != null))
					{
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.GONE);
						
						listComments = (LinearLayout)convertView.findViewById(R.id.list_comentarios);
						listComments.setVisibility(View.VISIBLE);
						
						// Rows are built one by one with getView and added to the LinearLayout;
						// the adapter only receives the same data.
						respuestas = comentarios;				
						adapter = new ListAdapterSocial(getActivity());
						adapter.changeData(respuestas, 4);
																																										
						if (respuestas != null)
							for ( int i = 0; i<respuestas.size(); i++)
								listComments.addView(getView(respuestas.get(i)));
											
						// Fades the new rows in over 1.2 seconds.
						AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);                                        
					    anim.setDuration(1200);
					    listComments.startAnimation(anim);
				    
					}
					else
					{  
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.VISIBLE);
						if ( !comentario)
						{
							TextView t = (TextView)convertView.findViewById(R.id.sinRespuestas);
							// In moment mode the no-replies text is reworded from comment to
							// capture terms by replacing words in its current text, so later calls
							// find nothing left to replace.
							t.setText(t.getText().toString().replace("Este comentario", "Esta captura").replace("respuestas", "comentarios"));
						}
					}
				}
			});
	}


	

	/**
	 * Redraws the header and reloads replies for the current comment; any exception, such as in
	 * comment mode with no moment loaded, is dropped.
	 */
	@Override
	public void onShowedFragment() 
	{
		try {
			updateView(comentarioOriginal);
		} catch (Exception e) {}
		
	}

	/**
	 * A like needs a session with one of the three login managers; otherwise the login screen
	 * opens and nothing is sent. The confirmation toast is shown right after the request, without
	 * waiting for its result.
	 */
	private void sendLike(String ctvid, String tipology) 
	{
		if ( !FacebookManager.newInstance().isFbLoggedInAlready() && !TwitterManager.newInstance().isTwitterLoggedInAlready() && !RtveManager.newInstance().isRTVELoggedInAlready())
			MetodosComunes.showLogin((SlidingFragmentActivity) getActivity());
		else
		{
			RtveManager.newInstance().sendLike(ctvid, tipology);
			Toast.makeText(getActivity(), "Te gusta", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reply button: logs a stats event, then gives the activity the current comment's typology,
	 * content id, comment id, date and hashtags before opening the composer.
	 */
	public void enviar()
	{		
		if ( !comentario )
		{
			if (mEmision != null)
			{
				// The stats value is the moment id parsed as a long; the label is the broadcast
				// name when it has loaded, else the id itself.
				StatsManage.sendEvent(getString(R.string.stats_momento_resp), mEmision.getEmision_Name(), Long.parseLong(mMomento.getId()));
			}
			else
			{
				StatsManage.sendEvent(getString(R.string.stats_momento_resp), mMomento.getId(), Long.parseLong(mMomento.getId()));				
			}
		}
		else
		{
			if (mEmision != null)
			{
				StatsManage.sendEvent(getString(R.string.stats_comentario_respuesta), mEmision.getEmision_Name(), Long.parseLong(comentarioOriginal.getId()));			
			}
			else
			{				
				StatsManage.sendEvent(getString(R.string.stats_comentario_respuesta), comentarioOriginal.getId(), Long.parseLong(comentarioOriginal.getId()));				
			}
		}
		
		boolean bException = false;
		
		if ( comentario)
		{
			try
			{
				// Part 2 of the content ref gives the typology through the activity and part 3 the
				// content id, e.g. "/a/b/123" gives "b" and "123".
				String[] contentRefValuesC = comentarioOriginal.getContentRef().split("/"); 
				((DetalleMomentoActivity)getActivity()).setTipology(((DetalleMomentoActivity) getActivity()).getTipology(contentRefValuesC[2]));
				((DetalleMomentoActivity)getActivity()).setId(contentRefValuesC[3]);
				((DetalleMomentoActivity)getActivity()).setIdComentario(String.valueOf(comentarioOriginal.getId()));
				((DetalleMomentoActivity)getActivity()).setDateComentario(comentarioOriginal.getDate());
				((DetalleMomentoActivity)getActivity()).setHashTags(mHashtags);
			}
			catch ( NullPointerException e)
			{
				// Only a NullPointerException, such as a comment or ref not loaded yet, is caught;
				// it shows a wait message and the composer does not open.
				Toast.makeText(getActivity(), "Por favor espera a que se carguen los datos", Toast.LENGTH_SHORT).show();
				bException = true;
			}
		}
		else
		{
			try
			{
				// Moment mode also replies to the comment currently in the header, not to the
				// moment object.
				String[] contentRefValuesM = comentarioOriginal.getContentRef().split("/");
				((DetalleMomentoActivity)getActivity()).setTipology(((DetalleMomentoActivity) getActivity()).getTipology(contentRefValuesM[2]));				
				((DetalleMomentoActivity)getActivity()).setId(contentRefValuesM[3]);
				((DetalleMomentoActivity)getActivity()).setIdComentario(comentarioOriginal.getId());
				((DetalleMomentoActivity)getActivity()).setHashTags(mHashtags);
				((DetalleMomentoActivity)getActivity()).setDateComentario(comentarioOriginal.getDate());
			}
			catch ( NullPointerException e)
			{
				Toast.makeText(getActivity(), "Por favor espera a que se carguen los datos", Toast.LENGTH_SHORT).show();
				bException = true;
			}
		}

		if ( !bException )
		{
			
			// A new publish: its first success shows the message and shares.
			mensaje = null;
			((DetalleMomentoActivity)getActivity()).showComentar(null, null, false);
		}
	}
		
	
	/**
	 * Outcome of a publish or like: origen 4 marks a like, while 1, 2 and 3 show the success
	 * message. The typology picks that message: MOMMENT for a capture, and COMMENT, EVENT or
	 * EMISION for a comment.
	 */
	@Override
	public void setResult(boolean result, String ctvid, String tipology, final int origen )
	{
		if (getActivity() != null)
		{			
			// mensaje is set at most once a publish, as opening the composer clears it. Later
			// results of the same publish with origen other than 4 fall to the else branch below.
			// That branch only hides the keyboard: it shows no toast and calls no SendShare.
			if ( result && origen != 4 && mensaje == null)
			{

				if (tipology.equals("MOMMENT"))
					mensaje = getActivity().getString(R.string.captura_publicado_correctamente);
				else if ( tipology.equals("COMMENT") || tipology.equals("EVENT") || tipology.equals("EMISION"))
					mensaje = getActivity().getString(R.string.comentario_publicado_correctamente);
			
				getActivity().runOnUiThread(new Runnable() {
					public void run() 
					{
						if (origen == 2)
						{
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();		
						}
						else if (origen == 1)
						{
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						}
						else if ( origen == 3)
						{
							Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// A successful publish is also shared through the RTVE manager with the same id
				// and typology.
				RtveManager.newInstance().SendShare(ctvid, tipology);
				try
				{
			        // getCurrentFocus can be null when no view has focus, which this catch
			        // absorbs.
			        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch ( NullPointerException e){}
			}
			else
			{
				// Any failure, of a publish or a like, shows the generic error toast.
				if ( !result )
				{
					getActivity().runOnUiThread(new Runnable() {
						public void run() 
						{
							Toast.makeText(getActivity(), getActivity().getString(R.string.publicado_erroneamente),  Toast.LENGTH_SHORT).show();
						}
					});
					
					try
					{
				        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					catch ( NullPointerException e){}
				}
				else
				{
					// A successful like confirms with a toast; other successes that reach here
					// only hide the keyboard.
					if ( origen == 4)
					{
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "Te gusta",  Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					try
					{
				        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					catch ( NullPointerException e){}
				}
			}
		}
	}

	/**
	 * Stops the inline video and shows the play icon and preview again; does nothing when the
	 * video is not playing.
	 */
	public void stopVideo() 
	{
		if (videoView != null && videoView.isPlaying() ){
			videoView.setBackgroundResource(android.R.color.white);
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pages of the moment's comments (tipo 4): the first non-empty page builds the gallery, later
	 * pages from loadMore are appended, and the answers label shows the total.
	 */
	@Override
	public void setObserverComentariosEmision(final ArrayList<Struct_Comentario> comentarios, final int tipo)
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				
				@Override
				public void run() 
				{
					TextView answers = (TextView)convertView.findViewById(R.id.answers_social);
					((DetalleMomentoActivity)getActivity()).hideProgress();
			 		
					if ( comentarios != null &&  tipo == 4 ) 
					{
						// First page: the incoming list becomes originales, one avatar per comment
						// feeds the gallery, and updateView(0) puts the first comment in the
						// header.
						if ( originales == null || ((originales.size() == 0) && (comentarios.size() > 0)) )
						{
							originales = comentarios;
										
							gallery = (HorizontalListView) convertView.findViewById(R.id.caritasLayout);
							
							ArrayList<Struct_Avatar> avatares = new ArrayList<Struct_Avatar>();
							for (int i=0; i < originales.size(); i++)
							{
								Struct_Avatar aux = new Struct_Avatar();
								aux.setImageUrl(originales.get(i).getAvatar());
								avatares.add(aux);
							}
							
							gAdapter = new GridImageAdapter(getActivity(),  Mobile_DetalleMoment_Fragment.this, true, Mobile_DetalleMoment_Fragment.this);
							gAdapter.setData(avatares);
							gallery.setAdapter(gAdapter);

							try {
							updateView(0);
							}catch (Exception e) {}

						}
						else if ( (comentarios.size() > 0) && (originales.size() > 0) && running){
							
							running = false;
							originales.addAll(comentarios);
							ArrayList<Struct_Avatar> avatares = new ArrayList<Struct_Avatar>();
							// Every avatar is rebuilt from the whole grown list and handed to the
							// same adapter.
							for (int i=0; i<originales.size(); i++){
								Struct_Avatar aux = new Struct_Avatar();
								aux.setImageUrl(originales.get(i).getAvatar());
								avatares.add(aux);
							}
				
							gAdapter.setData(avatares);
							gallery.scrollTo(myLastVisiblePos  + 2);
						}
						
						// The label uses the static total rather than the list size, e.g. a total
						// of 1 shows the singular text and 12 is formatted into the plural string.
						if( JsonParseComentario.totalOtros == 1)
							answers.setText( "1 vez compartido" );
						else
							answers.setText(String.format(getString(R.string.answers_item_momento), String.valueOf(JsonParseComentario.totalOtros)));
					}					
					else
						answers.setText("Sin respuestas");
				}
			});
		}
	}
	
	/**
	 * Builds one reply row without a parent: avatar, relative time when dated, nick and text; the
	 * row's comment icon is INVISIBLE, so it still takes its space.
	 */
	public View getView(Struct_Comentario element)
	{

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cv = inflater.inflate(R.layout.item_social_list, null, false);

		cv.findViewById(R.id.icono_comment).setVisibility(View.INVISIBLE);
		ImageView foto_user = (ImageView) cv.findViewById(R.id.foto_user);
		TextView when = (TextView) cv.findViewById(R.id.when_social);
		TextView desc = (TextView) cv.findViewById(R.id.desc_social_item);
		TextView name_user = (TextView) cv.findViewById(R.id.name_user);
		
		MetodosComunes.getImageAvatar(element.getAvatar(), foto_user, getActivity());
		if (element.getDate() != null)
			when.setText(TimeCalculator.getTime(element.getDate(), getActivity()));
		name_user.setText(element.getNick());
		desc.setText(element.getComentario());
    	
    	
		return cv;
	}

	@Override
	public void setObserverComentariosNuevosEmision(int comentarios, int tipo) {}



	/**
	 * Stores the title and its hashtags, the latter read by enviar, then shows the broadcast strip
	 * and the title.
	 */
	@Override
	public void setTitulo(final String title, int source, final int position, int tipo, final String hashtags) 
	{
		// A title that comes after the screen was left has nothing to fill.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mTitulo = title;
				mHashtags = hashtags;
				((DetalleMomentoActivity) getActivity()).showEmision(true);
				((TextView)convertView.findViewById(R.id.title_social)).setText(title);
			}
		});
	}



	/**
	 * Parent comment of a reply; it becomes the header and the target of likes and replies.
	 */
	@Override
	public void setObserverComentario(final Struct_Comentario comentario)
	{
		// A comment that comes after the screen was left has no views to fill.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				comentarioOriginal = comentario;
				findViewComentario();
			}
		});
	}



	@Override
	public void setObserverArrayMomentos(ArrayList<Struct_Momento> momentos,
			int source, boolean isNew) 
	{
		
	}



	/**
	 * Moment fetched in the reply branch of onCreateView: switches the screen to moment mode, so
	 * enviar then uses the moment stats labels, and shows the play icon only for a video.
	 */
	@Override
	public void setObserverMomento(Struct_Momento momento, int source) 
	{
		mMomento = momento;
		
		convertView.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
		comentario = false;
		
		play = (ImageView)convertView.findViewById(R.id.imagePlay);

		if ( mMomento != null && mMomento.getVideoUrl() != null)
		{
			convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewVideo).setVisibility(View.VISIBLE);
		}
		else
			play.setVisibility(View.INVISIBLE);
		// Comments that came before the moment fill the header now, on the main thread.
		if (originales != null && originales.size() > 0 && getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView(0);
				}
			});
	}
	
	

	@Override
	public void setObserverMomentoNuevo(int momentos, int source) {
		
	}

	/**
	 * Builds the URL for a page of the moment's comments. With moreUpdate, the cursor is the last
	 * comment's date minus one second, e.g. 10 comments give index 9, and it is added as "?to=".
	 * Otherwise the first comment's date plus one second is worked out, but the query is added
	 * only when moreUpdate is true.
	 */
	private String getUrl(boolean moreUpdate, int mActualTipo) throws ParseException
	{

		int last = 0;
		if ( moreUpdate )
			last = originales.size() - 1;

		String fecha;
		
		if ( originales != null && originales.size()>0 && originales.get(last) != null )
		{
			Struct_Comentario lastdata = originales.get(last);
			fecha = lastdata.getDate();
			Date lastDate;
			try
			{
				// If a date fails to parse, fecha keeps the last comment's raw date string.
				lastDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
				if (moreUpdate)
					fecha = Dates.modify(lastDate, common.Common.SECONDS, -1);
				else
					fecha = Dates.modify(lastDate, common.Common.SECONDS, 1);
				// Dates.modify's result is read with the API pattern and written back in it.
				fecha = Dates.dateToString(Dates.StringToDate(fecha, common.Common.API), common.Common.API);
			}
			catch (ParseException e){}
		}
		else
		{
			// No comments yet: the cursor is the shared current time plus one second, and
			// moreUpdate is forced so the query is always added.
			moreUpdate = true;
			fecha = Common.time_CurrentString;
			Date currentDate = Dates.StringToDate(fecha, common.Common.FULL_GUION);
			fecha = Dates.modify(currentDate, common.Common.SECONDS, 1);
			fecha= Dates.dateToString(Dates.StringToDate(fecha, common.Common.API), common.Common.API);
		}
		
		
		String url =  URLs.URL_DETALLE_MOMENTO_COMMENTS.replace("{id}", mMomento.getId());
		if (moreUpdate)
		{
			url = url +  "?to="+fecha;
		}
		
		return url;
	}

	/**
	 * Pages in older comments only when more than 8 are loaded, the last visible position is
	 * known, no request is running, and the server total is larger than the list, e.g. 10 loaded
	 * of 25 fetches, 10 of 10 does not.
	 */
	@Override
	public void loadMore()
	{
		if ( originales != null && originales.size() > 8 && myLastVisiblePos != -1 && !running && JsonParseComentario.totalOtros > originales.size())
		{
			
			String direccion = "";

			// Set before the request so that a second call cannot start another page;
			// setObserverComentariosEmision clears it.
			running = true;
			try
			{
				direccion = getUrl(true, 4);
			}
			catch (ParseException e) 
			{
				// A date error is logged and the request still goes out, with an empty address.
				Log.e(TAG, e.toString());
			}

			
			JsonParseComentario.parseoComentarios(direccion, this, 4, false);
			((DetalleMomentoActivity)getActivity()).showProgress();
		}
	}
	
	/**
	 * Sets up a MOMMENT publish of this moment and opens the composer prefilled with a share link
	 * (ending in a space), the image URL and whether the moment has a video; without a moment,
	 * nothing happens.
	 */
	public void reshare()
	{
		if ( mMomento != null )
		{
			((DetalleMomentoActivity)getActivity()).setTipology("MOMMENT");
			((DetalleMomentoActivity)getActivity()).setId(mMomento.getId());
			boolean bVideo = false;

			if ( mMomento.getVideoUrl() != null && !TextUtils.isEmpty(mMomento.getVideoUrl()))
				bVideo = true;
			
			// A new publish: its first success shows the message and shares.
			mensaje = null;
			((DetalleMomentoActivity)getActivity()).showComentar("http://www.broadcaster.example/mt/"+mMomento.getId()+" ", mMomento.getImageUrl(), bVideo);
		}
	}

	/**
	 * Broadcast data from JsonEmisionData, read by enviar for stats labels.
	 */
	@Override
	public void setEmision(Struct_Emision emision) {
		mEmision = emision;
		
	}
	/**
	 * Returns the broadcast data, or null until setEmision has run.
	 */
	public Struct_Emision getEmision(){
		return mEmision;
	}

	

}
