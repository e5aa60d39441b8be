/*
 * Feeds comment rows to a list, choosing a phone or tablet row layout on each call from the screen
 * size, and can append a loading row after the last item. Row titles are filled by
 * MetodosComunes.setTitulo with this adapter as observer. When a title comes back through
 * setTitulo, the matching item and the same index in JsonParseComentario's static list for mOrigen
 * are updated, then the list is redrawn. changeData sets both the data and the origin. Tapping a
 * row opens DetalleMomentoActivity from a HomeActivity host, and ids starting with "TW" get a
 * distinct icon and do nothing when tapped.
 */
package com.sytenex.mastve.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonParseComentario;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.TimeCalculator;

import java.util.ArrayList;

import utils.Screens;

public class ListAdapterSocial extends BaseAdapter implements Observer_Titulo{

	private Context mCtx;
	private ArrayList<Struct_Comentario> mData = null;
	/**
	 * When true, getCount adds one row past the data, which both getView paths render as a loading
	 * indicator.
	 */
	private boolean loadingView;

	protected LayoutInflater mLayoutInflater;
	private static final String TAG = "LIST_SOCIAL"; 

	/**
	 * This adapter, kept so the row binding code can pass it as the title observer.
	 */
	private Observer_Titulo get;
	/**
	 * While true, the tablet path shows the default avatar instead of loading the real one.
	 */
	private boolean bScrolling;
	/**
	 * Origin of the current data, passed to setTitulo and checked when titles come back; -1 until
	 * changeData runs.
	 */
	private int mOrigen;

	// Constructor
	public ListAdapterSocial(Context context) {
		mCtx = context;
		mLayoutInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		get = this;
		mOrigen = -1;
	}

	public void changeData(ArrayList<Struct_Comentario> data, int origen){
		mOrigen = origen;		
		// A non-empty list replaces the data. A null or empty list replaces earlier data with a
		// single placeholder whose id is "-1", which the row code hides. With no earlier data
		// mData stays null and getCount stays 0.
		if(data !=null && data.size() > 0){
			mData = data;	
		}else if((data == null || data.size() ==0 ) && mData != null ){
			mData = new ArrayList<Struct_Comentario>();
			Struct_Comentario aux = new Struct_Comentario();
			aux.setId("-1");
			mData.add(aux);
		}
		notifyDataSetChanged();
	}	

	@Override
	public int getViewTypeCount() {
		// Two row kinds exist, the comment row and the loading row. Both getView paths reuse a
		// view only when it carries a holder tag, which the loading row never has.
		return 2;
	}

	@Override
	public int getCount() {
		// For example, 10 comments with loadingView set give 11 rows, the last being the loading
		// row.
		return mData != null ? 
			(loadingView ? mData.size() + 1: mData.size())
			 : 0;
	}

	@Override
	public Object getItem(int position) {
		Object o;
		try {
			// Without data it returns an empty comment instead of null.
			o = mData.get(position);
		} catch(NullPointerException e) {
			o = new Struct_Comentario();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		long l = 0;
		try {
			// Numeric ids are used as they are; the placeholder gives -1, and non-numeric ids such
			// as "TW" ones, or missing data, give 0.
			l =  Long.parseLong(mData.get(position).getId());
		} catch (Exception e) {
			l = 0;
		}
		return l;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View cvTemp;		
		// Phones and tablets use different row layouts and bindings.
		if (!Screens.isTabletXLarge(mCtx)) {
			cvTemp = getViewMobile(position, cv, parent);			
		} else {
			cvTemp = getViewTablet(position, cv, parent);
		}
		return cvTemp;
	}


	public View getViewTablet(final int position, View cv, ViewGroup parent){   
		// The position equal to the data size is the extra loading row. It is inflated fresh and
		// left without a tag, so it is never rebound as a comment.
		if (loadingView && position == mData.size()){
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv = inflater.inflate(R.layout.item_social_cargarmas, null);
			((TextView) cv.findViewById(R.id.textoCargarMas)).setText(mCtx.getString(R.string.loading));
		}else{
			Struct_Comentario element = mData.get(position);        
			final ViewHolder holder;
			// Views without a holder tag, such as the loading row, are not reused.
			if (cv == null || cv.getTag() == null) {   
				LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cv = inflater.inflate(R.layout.item_social_list, parent,false);      
				holder = new ViewHolder();      			
				holder.icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);
				holder.title= ((TextView) cv.findViewById(R.id.title_social));
				holder.foto_user= ((ImageView) cv.findViewById(R.id.foto_user));
				holder.when= ((TextView) cv.findViewById(R.id.when_social));
				holder.desc= ((TextView) cv.findViewById(R.id.desc_social_item));      
				holder.name_user= ((TextView) cv.findViewById(R.id.name_user));
				holder.comment = element;
				holder.position = position;
				cv.setTag(holder);
			} else {
				holder = (ViewHolder) cv.getTag();
				try{holder.comment = element;}catch (Exception e) {}
				holder.position = position;
			}
			//Obtenemos el Titulo

			MetodosComunes.setTitulo(holder.title, 
					element.getTitulo(),//titulo
					element.getContentRef(),//movCode
					holder.position,//positionAdapter
					mCtx,
					get,//observador
					mOrigen,//ORIGEN
					1);//TIPO																					
			// While scrolling, only the default avatar is set; setScrolling(false) redraws so the
			// real avatars load.
			if(!bScrolling)
				MetodosComunes.getImageAvatar(element.getAvatar(), holder.foto_user, mCtx);
			else
				holder.foto_user.setImageResource(Common.recursoAvatar);
			// The reply icon is set first and hidden for comments without a reply id. Ids starting
			// with "TW" then switch it to the Twitter icon and show it.
			holder.icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_respuesta));

			if (element.getIdRespuesta() == null){
				holder.icono_comment.setVisibility(View.GONE);
			} 
			if (element.getId().startsWith("TW"))
				holder.icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_respuesta));   
			if (element.getIdRespuesta() == null){
				holder.icono_comment.setVisibility(View.GONE);
			} 
			if (element.getId().startsWith("TW")){
				holder.icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_twitter));
				holder.icono_comment.setVisibility(View.VISIBLE);
			}


			// A tap opens the detail only for non-"TW" ids, and only while Common.bBlockTouch is
			// set and Common.bClose is not.
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {							
					if(!holder.comment.getId().startsWith("TW"))
						if(Common.bBlockTouch && !Common.bClose)
							showCommentDetail(v); 
				}
			});
			holder.icono_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {							
					if(!holder.comment.getId().startsWith("TW"))
						if(Common.bBlockTouch && !Common.bClose)
							showCommentDetail(v); 
				}
			});
			if (element.getDate() != null){
				try {
					holder.when.setText((TimeCalculator.getTime(element.getDate(),mCtx)));
				} catch (Exception e) {}
			}
			holder.name_user.setText(element.getNick());
			holder.desc.setText(element.getComentario());
			holder.icono_comment.setTag(holder); 
			// Hides the placeholder item that changeData inserts for empty data.
			if(element.getId().equals("-1"))
				cv.setVisibility(View.GONE);
			else
				cv.setVisibility(View.VISIBLE);
		}
		return cv;
	}  

	public View getViewMobile(final int position, View cv, ViewGroup parent){
		// Same loading-row handling as the tablet path.
		if (loadingView && position == mData.size()){			
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv = inflater.inflate(R.layout.item_social_cargarmas, null);
			((TextView) cv.findViewById(R.id.textoCargarMas)).setText(mCtx.getString(R.string.loading));
		}else{			
			final Struct_Comentario element = mData.get(position);	    
			if(element != null){			
				final ViewHolder holder;
				if (cv == null || cv.getTag() == null) {   
					LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Showing the title and comment sections and hiding the moment section makes
					// this shared layout act as a comment row.
					cv = inflater.inflate(R.layout.mobile_megaitem, null);     
					holder = new ViewHolder();      		
					holder.icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);
					holder.foto_user= ((ImageView) cv.findViewById(R.id.foto_user));
					holder.when= ((TextView) cv.findViewById(R.id.when_social));
					holder.desc= ((TextView) cv.findViewById(R.id.desc_social_item));      
					holder.name_user= ((TextView) cv.findViewById(R.id.name_user));
					holder.comment = element;
					holder.position = position;
					holder.title = (TextView) cv.findViewById(R.id.title_social);
					cv.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
					cv.findViewById(R.id.momentoLayout).setVisibility(View.GONE);
					cv.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
					cv.setTag(holder);
				} else {
					holder = (ViewHolder) cv.getTag();
					try{holder.comment = element;}catch (Exception e) {}
					holder.position = position;
				}
				// Twitter ids always show the Twitter icon; otherwise the reply icon shows only
				// when there is a reply id.
				if(element.getId().startsWith("TW")){
					holder.icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_twitter));
					holder.icono_comment.setVisibility(View.VISIBLE);
				} else if (element.getIdRespuesta() == null){
					holder.icono_comment.setVisibility(View.GONE);
				}else{
					holder.icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_respuesta));
					holder.icono_comment.setVisibility(View.VISIBLE);	
				}	
				// Unlike the tablet path, the avatar loads even while scrolling.
				MetodosComunes.getImageAvatar(element.getAvatar(), holder.foto_user, mCtx);
				MetodosComunes.setTitulo(holder.title, element.getTitulo(), element.getContentRef(), holder.position, mCtx,get, mOrigen, 1);

				// Rows get no click handlers when the host is DetalleMomentoActivity itself.
				if(!(mCtx instanceof DetalleMomentoActivity)){
					cv.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {						
							if(!holder.comment.getId().startsWith("TW"))
								if(Common.bBlockTouch && !Common.bClose)
									showCommentDetail(v);
						}
					});
					holder.icono_comment.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {							
							if(!holder.comment.getId().startsWith("TW"))
								if(Common.bBlockTouch && !Common.bClose)
									showCommentDetail(v);
						}
					});
				}

				if (element.getDate() != null){
					try {
						holder.when.setText((TimeCalculator.getTime(element.getDate(),mCtx)));
					} catch (Exception e) {}
				}
				holder.name_user.setText(element.getNick());
				holder.desc.setText(element.getComentario());
				holder.icono_comment.setTag(holder); 
				if(element.getId().equals("-1"))
					cv.setVisibility(View.GONE);
				else
					cv.setVisibility(View.VISIBLE);
			}
		}
		return cv;
	}  



	public void addLastItem(Struct_Comentario item){	    	
		// Appends at the end; mData must already be non-null, so changeData must have been called
		// with data first.
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addFirstItem(Struct_Comentario param ){               
		// Inserts at the top, moving every existing item one index down.
		mData.add(0,param);
		notifyDataSetChanged();
	}

	/**
	 * Only a HomeActivity host opens the detail. v's tag must be a ViewHolder, which holds for
	 * both the row and its icon button. The result returns to HomeActivity with request code 5.
	 */
	public void showCommentDetail(View v){
		if (mCtx instanceof HomeActivity){
			Intent act = new Intent(mCtx, DetalleMomentoActivity.class);
			act.putExtra("TITULO", mData.get(((ViewHolder) v.getTag()).position).getTitulo());
			act.putExtra("ORIGEN", mOrigen);	    
			act.putExtra("INDICE",0);
			act.putExtra("comment", ((ViewHolder) v.getTag()).comment);
			act.putExtra("isComentario", true);
			((HomeActivity) mCtx).startActivityForResult(act, 5); 	
			((HomeActivity) mCtx).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
		}
	}

	/**
	 * Row views plus the comment and position currently bound; stored as the tag of both the row
	 * and its icon so click handlers can find the item.
	 */
	public static class ViewHolder {	
		TextView name_user;
		TextView title;
		TextView desc;
		TextView when;
		ImageButton icono_comment;
		ImageView foto_user;
		Struct_Comentario comment;
		int position;	
	}

	public void setScrolling(boolean b) {
		bScrolling = b;
		// Ending a scroll redraws so the tablet rows load the avatars they skipped.
		if(!b)
			notifyDataSetChanged();
	}

	public void setLoadingView(boolean b){
		// Does not notify; the caller must trigger a redraw for the loading row to appear or
		// disappear.
		loadingView = b;		
	}

	/**
	 * Observer callback for titles requested through MetodosComunes.setTitulo. The update is
	 * posted to the host Activity's UI thread, so mCtx must be an Activity.
	 */
	@Override
	public void setTitulo(final String titulo, final int source,  final int position, final int tipo, String hashtags) {

		((android.app.Activity)mCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Results for another origin, or a tipo other than 1, are ignored. This happens
				// after mOrigen is changed by changeData, or when the list has since become shorter.
				if(source == mOrigen && tipo == 1 && position < mData.size()){
					mData.get(position).setTitulo(titulo);
					// Writes the same title into JsonParseComentario's static list for this
					// origin.
					modifyStatics(source, position, titulo);
					notifyDataSetChanged();
				}

			}



		});

	}

	/**
	 * Sources 0, 1 and 2 select getComentarios, getComentariosPopular and getMisComentarios; any
	 * other source changes nothing. The position is used as an index into that list unchanged.
	 */
	private void modifyStatics(int source, int position, String titulo){
		switch (source) {
			case 0: 
				JsonParseComentario.getComentarios().get(position).setTitulo(titulo);
				break;

			case 1: 
				JsonParseComentario.getComentariosPopular().get(position).setTitulo(titulo);
				break;

			case 2:
				JsonParseComentario.getMisComentarios().get(position).setTitulo(titulo);
				break;



			default:
				break;
		}




	}	





}
