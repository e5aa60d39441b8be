/*
 * Shows one comment in detail with its replies, and lets the user like it or answer it.
 * onCreateView reads the comment from the arguments and starts JsonParseComentario requests. Their
 * results come back through the observer callbacks, which post UI work with runOnUiThread. When
 * the comment is itself a reply, the parent is fetched first, and findViews waits until
 * setObserverComentario stores that parent in mComentario. The send button loads
 * DetalleMomentoActivity with the target's type, id, date and hashtags before opening its
 * composer; the hashtags exist only once setTitulo has run.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.sytenex.mastve.adapters.ListAdapterSocial;
import com.sytenex.mastve.observer.Observer_Comentarios;
import com.sytenex.mastve.observer.Observer_Detalle;
import com.sytenex.mastve.observer.Observer_Emision;
import com.sytenex.mastve.observer.Observer_ShareComments;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonEmisionData;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.URLs;
import com.sytenex.stats.StatsManage;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import connection.Networks;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DetailCommentSocialFragment extends Fragment implements Observer_Detalle, Observer_ShareComments, Observer_Titulo, Observer_Comentarios, Observer_Emision {
	private static final String TAG = "DETALLE_COMENTARIO_FRAGMENT";
	/**
	 * Root view inflated in onCreateView; every callback looks up its widgets through it.
	 */
	private View convertView;
	private ImageButton like, enviar;
	private ListView listComments;
	/**
	 * Replaced by the parent comment when setObserverComentario answers, so from then on like,
	 * send and stats all act on the parent.
	 */
	private Struct_Comentario mComentario;
    private Struct_Emision mEmision;
	/**
	 * Replaced as a whole by the list handed to setObserverComentariosRespuestas.
	 */
	private ArrayList<Struct_Comentario> respuestas=new ArrayList<Struct_Comentario>();
	private ListAdapterSocial adapter;
	private String mTitulo;
	/**
	 * True when the argument comment is a reply; findViews is then left to setObserverComentario.
	 */
	private boolean respuesta;
    /**
     * Text of the success toast; null means the current publish has not yet reported success in
     * setResult.
     */
    private String mensaje = null;
    /**
     * Filled by setTitulo and passed to the activity in enviar; it stays null if no title lookup
     * has answered.
     */
    private String mHashtags = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // With a null parent, the inflater does not apply the layout_ attributes of the layout's
        // root.
        convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_detalle_comentario, null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        enviar=(ImageButton)convertView.findViewById(R.id.coment_small);
        enviar.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				
				if (Networks.isOnline(getActivity())) {
                    if (mEmision != null) {
                        // Long.parseLong needs a numeric comment id; the event label is the
                        // programme name when setEmision has answered, otherwise the comment id
                        // again.
                        StatsManage.sendEvent(getActivity().getString(R.string.stats_comentario_respuesta), mEmision.getEmision_Name(), Long.parseLong(mComentario.getId()));
                    } else {
                        StatsManage.sendEvent(getActivity().getString(R.string.stats_comentario_respuesta), mComentario.getId(), Long.parseLong(mComentario.getId()));
                    }

					enviar();
				} else {
					Toast.makeText(getActivity(),getString(R.string.no_net),Toast.LENGTH_LONG).show();
				}				
			}
		});
        like=(ImageButton)convertView.findViewById(R.id.like_small);
        like.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				if (Networks.isOnline(getActivity())) {
					// "MOMMENT" is the same tipology string that setResult checks for its capture
					// message.
					sendLike(mComentario.getId(), "MOMMENT");
				} else {
					Toast.makeText(getActivity(),getString(R.string.no_net),Toast.LENGTH_LONG).show();
				}
			}
		});

    	// Both keys are optional here, but the code below reads mComentario unconditionally, so
    	// callers pass "comentario".
    	if(getArguments().containsKey("titulo"))
			mTitulo = getArguments().getString("titulo");
    	
		
		if(getArguments().containsKey("comentario")){
			mComentario = getArguments().getParcelable("comentario");
            StatsManage.sendView(String.format(getString(R.string.stats_comentario), mComentario.getId()));
        }
		
		// A top-level comment loads its own replies and fills the views at once. A reply fetches
		// its parent and the parent's replies; only this branch appends ".json" to the URLs.
		if(mComentario.getIdRespuesta()==null){
			respuesta=false;
			if(mComentario !=null){
				// The {id} placeholder takes the comment id, so id 123 yields the replies URL for
				// comment 123.
				String url = URLs.URL_DETALLECOMENTARIO_RESPUESTAS.replace("{id}", mComentario.getId());
				JsonParseComentario.parseoComentariosRespuestas(url, false, this,0);
			}
		}
		else 
		{
			respuesta=true;
			String url= URLs.URL_DETALLE_COMENTARIO.replace("{id}", mComentario.getIdRespuesta());
			JsonParseComentario.parseoComentario(url+".json", this);
			url = URLs.URL_DETALLECOMENTARIO_RESPUESTAS.replace("{id}", mComentario.getIdRespuesta());
			JsonParseComentario.parseoComentariosRespuestas(url+".json", false, this,0);
		}
		
		// For a reply, findViews runs later from setObserverComentario with the parent.
		if(!respuesta)
        findViews();
		
        return convertView;
    }
	
	/**
	 * Any of the three logins is enough, but the like itself always goes through RtveManager.
	 * Without a login, the login screen opens, which needs the host activity to be a
	 * SlidingFragmentActivity.
	 */
	private void sendLike(String ctvid, String tipology)
	{
		if (FacebookManager.newInstance().isFbLoggedInAlready() 
				|| TwitterManager.newInstance().isTwitterLoggedInAlready()
				|| RtveManager.newInstance().isRTVELoggedInAlready())
		{
			RtveManager.newInstance().sendLike(ctvid, tipology);
			// Shown as soon as the like is handed off, before any server answer.
			Toast.makeText(getActivity(), "Te gusta", Toast.LENGTH_SHORT).show();
		}
		else
		{
			MetodosComunes.showLogin((SlidingFragmentActivity) getActivity());
		}
	}
	
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Fills avatar, nick, text and title from mComentario, and asks JsonEmisionData for the
	 * programme behind the content ref; that answer arrives in setEmision.
	 */
	public void findViews() {
		ImageView user = (ImageView)convertView.findViewById(R.id.foto_user);
		MetodosComunes.getImageAvatar(mComentario.getAvatar(), user, getActivity());
		TextView userName=(TextView)convertView.findViewById(R.id.name_user);
		userName.setText(mComentario.getNick());
		
		// Rewrites every "emisiones" in the ref to "emision", e.g. "/emisiones/55" becomes
		// "/emision/55". This changes mComentario itself, so enviar later splits the rewritten
		// ref.
		if(mComentario.getContentRef().contains("emisiones"))
			mComentario.setContentRef(mComentario.getContentRef().replace("emisiones", "emision"));				
		String content = URLs.URL_BASE_EVENTOS+mComentario.getContentRef();
		
		JsonEmisionData.getEmision(this, content);

		
		TextView desc=(TextView)convertView.findViewById(R.id.desc_comment_item);
		desc.setText(mComentario.getComentario());
		
		// A title carried by the comment takes precedence over the "titulo" argument.
		if(mComentario.getTitulo() != null)
		{
			((DetalleMomentoActivity)getActivity()).showEmision(true);
			mTitulo = mComentario.getTitulo();
		}
		
		// With no title known, it is requested asynchronously and setTitulo fills it in; the
		// custom font is set only in this branch.
		if(mTitulo==null || TextUtils.isEmpty(mTitulo))
		{
			((TextView)convertView.findViewById(R.id.titulo_emision)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaITCRTVESerif-Bd.ttf"));
			JsonEmisionData.GetTitulo(0, 4, getActivity(), this, content, 1);
		}
		else
		{
			((DetalleMomentoActivity)getActivity()).showEmision(true);
			((TextView)convertView.findViewById(R.id.titulo_emision)).setText(mTitulo);
		}

	}
	
	@Override
	public void setTimerHourUpdate() {
	}
	@Override
	public void setObserverComentariosRespuestas(
			final ArrayList<Struct_Comentario> comentarios,int origen) {
		// Skipped when the fragment is detached; getActivity is checked again inside because the
		// Runnable runs later.
		if(getActivity() !=null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The progress indicator is hidden whatever the result; a null or empty list
					// shows the "no replies" view instead.
					convertView.findViewById(R.id.listprogress).setVisibility(View.GONE);
					if(comentarios!=null && getActivity() !=null && comentarios.size()>0){
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.GONE);
						listComments=(ListView)convertView.findViewById(R.id.list_comentarios);
						respuestas=comentarios;					
						adapter=new ListAdapterSocial(getActivity());	
						adapter.changeData(respuestas, 4);	
                        listComments.setAdapter(adapter);
					}else{
						convertView.findViewById(R.id.sinRespuestas).setVisibility(View.VISIBLE);
					}				
				}
			});
		}
	}
	/**
	 * Needs a content ref with at least four "/" segments: "/a/b/c" splits into ["", "a", "b",
	 * "c"], so "b" gives the tipology and "c" the id.
	 */
	public void enviar(){
		String[] ct=mComentario.getContentRef().split("/");
		((DetalleMomentoActivity)getActivity()).setTipology(((DetalleMomentoActivity)getActivity()).getTipology(ct[2]));
		((DetalleMomentoActivity)getActivity()).setId(ct[3]);
		((DetalleMomentoActivity)getActivity()).setIdComentario(mComentario.getId());
		((DetalleMomentoActivity)getActivity()).setDateComentario(mComentario.getDate());
		((DetalleMomentoActivity)getActivity()).setHashTags(mHashtags);
		// A new publish: its first success shows the message and shares.
		mensaje = null;
		((DetalleMomentoActivity)getActivity()).showComentar(null, null, false);

	}
    @Override
    public void setResult(boolean result, final String ctvid, final String tipology, final int origen) {
        // mensaje is set once a publish, as opening the composer clears it. Later results of the
        // same publish fall into the last branch, which shows a toast only for origen 4.
        if(result && origen != 4 && mensaje == null){ //resultado OK

            // A tipology outside these four leaves mensaje null, so the next success enters this
            // branch again.
            if (tipology.equals("MOMMENT")){
                mensaje = getActivity().getString(R.string.captura_publicado_correctamente);
            }else if (tipology.equals("COMMENT")||tipology.equals("EVENT")||tipology.equals("EMISION")){
                mensaje = getActivity().getString(R.string.comentario_publicado_correctamente);
            }
            // Toasts only for origen 1, 2 and 3, all with the same text; other origen values show
            // nothing here but still share.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(origen == 2){
                        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                    }else if (origen == 1){
                        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                    }else if (origen == 3){
                        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Sent once for each success that enters this branch, from the calling thread.
            RtveManager.newInstance().SendShare(ctvid, tipology);
            // getCurrentFocus is null when no view has focus; the caught NullPointerException just
            // skips hiding the keyboard.
            try{
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (NullPointerException e){}
        }
        else if(!result){ //resultado error
            // A failure shows its toast and hides the keyboard but leaves mensaje unchanged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.publicado_erroneamente), Toast.LENGTH_SHORT).show();
                }
            });
            try{
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (NullPointerException e){}
        }
        else{ //LIKE enviado
            // Only origen 4 gets "Te gusta"; repeated successes of a publish stay silent.
            if(origen == 4)
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Te gusta", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            try{
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (NullPointerException e){}
        }
    }
    @Override
	public void setTitulo(final String text, int source, int pos, int origen, final String hashtags) {
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHashtags = hashtags;
					((DetalleMomentoActivity)getActivity()).showEmision(true);
					((TextView)convertView.findViewById(R.id.titulo_emision)).setText(text);
				}
			});
		}
	}
	@Override
	public void setObserverComentariosEmision(ArrayList<Struct_Comentario> comentarios, int origen) {
	}

	@Override
	public void setObserverComentariosNuevosEmision(int comentarios, int origen) {
	}

	@Override
	public void setObserverComentario(final Struct_Comentario comentario) {
        // Stored even when detached, so the like and send buttons still target the parent.
        mComentario = comentario;
		// A parent that comes after the screen was left has no views to fill.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// mComentario now holds the parent, so the parent's avatar, text and title are
				// shown.
				findViews();
			}
		});
		
	}

    @Override
    public void setEmision(Struct_Emision emision) {
        // Null until JsonEmisionData answers; the send button uses it only to label its stats
        // event.
        mEmision = emision;
    }

    public Struct_Emision getEmision() {
        return mEmision;
    }

}
