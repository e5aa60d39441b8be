/*
 * Binds a list of mixed entries, each either a moment (image, optional video marker, share count,
 * first comment) or a standalone comment, to the rows of a list. getView picks a tablet or phone
 * layout by screen class, and both paths reuse a recycled row through a ViewHolder, setting every
 * visibility on each bind because the row may last have shown the other kind of entry or a null
 * entry. Row clicks open DetalleMomentoActivity from the hosting CapturaActivity. setStreamList,
 * addItem, setNewData and setSoloVideos all end in the debounced notifyDataSetChanged.
 */
package com.sytenex.mastve.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.ion.Ion;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.custom.HorizontalListView;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Hibrido;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.TimeCalculator;

import java.util.ArrayList;
import java.util.HashMap;

import utils.Screens;

@SuppressLint("NewApi")
public class ListAdapterHibrido extends BaseAdapter {
	
	private static final String TAG = "ADAPTER_HIBRIDO";
	private Context mCtx;
	/**
	 * Backing list for getCount and getView. The four-argument constructor stores the caller's
	 * list itself, so later changes to that list show up here; setStreamList instead installs a
	 * new copy.
	 */
	private ArrayList<Struct_Hibrido> mData = new ArrayList<Struct_Hibrido>();
	protected LayoutInflater mLayoutInflater;
	private boolean flag=true;
	private boolean soloVideos=false;
	/**
	 * Selects the wording of the share count. When it is 2, the share grid and its counter are
	 * hidden and the "answers_miactividad" text is shown instead; any other value shows the grid
	 * and the formatted count.
	 */
	private int mOrigen;	

	/**
	 * Scratch fields, reassigned on every bind and only meaningful during one getView call; the
	 * click listeners never read them and take the entry from the row's ViewHolder instead.
	 */
	private Struct_Comentario comentario = null;
	private Struct_Momento momento = null;
	/**
	 * Created with new Handler(), so it is bound to the Looper of the thread that builds the
	 * adapter, and the delayed refresh runs on that thread.
	 */
	private Handler mDataSetChangedHandler;

	/**
	 * Calls BaseAdapter's notifyDataSetChanged directly, bypassing the override below; calling the
	 * override here would cancel and repost itself on every run instead of refreshing.
	 */
	private Runnable mDataSetChangedRunnable = new Runnable() {
		public void run() {
			ListAdapterHibrido.super.notifyDataSetChanged();
		}
	};

	private HashMap<String, Bitmap> mMomentThumbnailCache = new HashMap<String, Bitmap>();
	
	/**
	 * Starts with an empty list and origin 1. The list view argument is not stored.
	 */
	public ListAdapterHibrido(Context activity, PullToRefreshListView listView) {
		mCtx = activity;
		mLayoutInflater = LayoutInflater.from(mCtx);
		mDataSetChangedHandler = new Handler();
		mOrigen = 1;
	}
	/**
	 * Keeps the origin value as given; the list view argument is not stored.
	 */
	public ListAdapterHibrido(Context activity, ArrayList<Struct_Hibrido> data, PullToRefreshListView listView, int origen) {
		
		mCtx = activity;
		mData = data;
		mOrigen=origen;
		mLayoutInflater = LayoutInflater.from(mCtx);
		mDataSetChangedHandler = new Handler();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list raises NullPointerException, which is caught so null is returned.
		Object o=null;
		try{
			o= mData.get(position);
		}catch(NullPointerException e){
			
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable across insertions such as
		// setNewData, which shifts every entry down by one.
		return position;
	}
	

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// Both layouts use the same ViewHolder, and getView reports no separate view types.
		if(!Screens.isTabletXLarge(mCtx))
			return getViewMobile(position,cv,parent);
		else
			return getViewTablet(position,cv,parent);
	}
	
	/**
	 * Tablet binding. Order matters: the common visibilities are set first from the moment flag,
	 * then one of two content branches fills the row, and a null entry just hides the row.
	 */
	public View getViewTablet(int position, View cv, ViewGroup parent) {
		
		final Struct_Hibrido element = mData.get(position);
		ViewHolder holder;
		// A new row is inflated and given its holder only once; a recycled row keeps its holder
		// and only has the bound entry replaced.
		if (cv == null) {
			//Inflamos la vista desde el layout xml
			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			cv = inflater.inflate( R.layout.item_social_hibrido, parent, false );
			holder = new ViewHolder();
			holder.imageVideo = (ImageView)cv.findViewById( R.id.imageViewVideo );
			// On the tablet layout the foto_user2 view is hidden at inflation, and the avatar is
			// drawn into foto_user, which the holder keeps as user2.
			cv.findViewById(R.id.foto_user2).setVisibility(View.INVISIBLE);
			holder.user2 = (ImageView)cv.findViewById( R.id.foto_user );
			holder.element=element;
			cv.setTag( holder);
		}else{
			holder = (ViewHolder) cv.getTag();
			holder.element=element;
		}
		if(element!=null){
			// A view recycled from a null entry is shown again.
			cv.setVisibility(View.VISIBLE);
			// A comment row hides the second row and the moment block and shows the comment icon;
			// a moment row shows both rows and the moment block but starts with the icon
			// invisible.
			if(element!=null&&!element.isFlagMomento())
			{
				cv.findViewById(R.id.table_row2).setVisibility(View.GONE);
				cv.findViewById(R.id.momentoLayout).setVisibility(View.GONE);
				cv.findViewById(R.id.table_row).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.icono_comment).setVisibility(View.VISIBLE);
				
			}
			else if(element.isFlagMomento()){
				cv.findViewById(R.id.table_row2).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.table_row).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.icono_comment).setVisibility(View.INVISIBLE);
			}
			// A moment entry whose moment is null gets only the visibility changes above and no
			// content; a non-moment entry goes to the comment branch unless soloVideos is set.
			if(element.getMomento()!=null&&(element.isFlagMomento()))
			{
				momento = element.getMomento();
				cv.findViewById(R.id.index).setVisibility(View.INVISIBLE);
				cv.findViewById(R.id.title_social).setVisibility(View.INVISIBLE);
				// The play marker appears only for a non-empty video URL; both null and "" hide
				// it.
				if(momento.getVideoUrl()!= null && !TextUtils.isEmpty(momento.getVideoUrl()))
					cv.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
				else
					cv.findViewById(R.id.imagePlay).setVisibility(View.INVISIBLE);
				
				// Any exception from the shared image loader is logged and the row is still bound
				// without the picture.
				try{
					HomeActivity.getImageLoader().DisplayImage(momento.getImageUrl(), holder.imageVideo, Common.recursoMomento);
				}catch(Exception e){
					Log.e("ADAPTER_HIBRIDO",e.toString());
				}
				// The listener reads the entry through v.getTag() because the same row view is
				// rebound to other positions; the holder always holds the element of the latest
				// bind.
				cv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!Common.bBlockTouch)
						{
							ViewHolder holderTemp = (ViewHolder) v.getTag();
							Intent intent = new Intent(mCtx, DetalleMomentoActivity.class);
							intent.putExtra("emision", ((CapturaActivity)mCtx).getExtras());
							intent.putExtra("TITULO", ((CapturaActivity)mCtx).getTituloEmision());
							intent.putExtra("ORIGEN", mOrigen);
							intent.putExtra("momento", holderTemp.element.getMomento());
							// The intent carries the broadcast extras and title from the hosting
							// CapturaActivity, the origin and the moment itself, and is started
							// for a result with request code 0.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    ((CapturaActivity)mCtx).startActivityForResult(intent, 0);
						    ((CapturaActivity)mCtx).overridePendingTransition(R.anim.stay, R.anim.slide_out);
						}
					}
				});
				final HorizontalListView grid = (HorizontalListView) cv.findViewById(R.id.caritasLayout);
				final TextView answers= (TextView) cv.findViewById(R.id.answers_social);
				// A null or empty list of originals leaves the grid, counter and activity text
				// untouched on the tablet, so they keep whatever the recycled row last showed.
				if(momento.getOriginales()!=null&&momento.getOriginales().size()>0)
				{
					// A fresh GridImageAdapter is built on each bind and fed the originals list.
					if(mOrigen != 2)
					{
						cv.findViewById(R.id.answers_miactividad).setVisibility(View.GONE);
						cv.findViewById(R.id.lineavertical).setVisibility(View.VISIBLE);
						answers.setVisibility(View.VISIBLE);
						grid.setVisibility(View.VISIBLE);
						
						GridImageAdapter adapter = new GridImageAdapter(mCtx, null, false,null);
						adapter.setData(momento.getOriginales());
						grid.setAdapter(adapter);
						
					}else{
						grid.setVisibility(View.GONE);
						cv.findViewById(R.id.lineavertical).setVisibility(View.GONE);
						answers.setVisibility(View.GONE);
					}
				
					// Example: three originals with origin 2 give "Has interactuado 3 veces"; with
					// origin 1 the count "3" is passed as text into the answers_item_momento
					// format string.
					if(momento.getOriginales().size()==1)
					{
						if(mOrigen != 2)
							answers.setText("1 vez compartido");
						else{
							cv.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE);
							((TextView)cv.findViewById(R.id.answers_miactividad)).setText("Has interactuado una vez");
						}
					}
					else if(mOrigen != 2)
					{
						answers.setText(String.format(mCtx.getString(R.string.answers_item_momento), "" + momento.getOriginales().size()));
					}
					else{
						cv.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE);
						((TextView)cv.findViewById(R.id.answers_miactividad)).setText("Has interactuado "+momento.getOriginales().size()+" veces");
					}
				}
				// The time comes from the moment's creation date; a NullPointerException from the
				// calculator is logged with the date and position, and the old text stays.
				final TextView when= (TextView) cv.findViewById(R.id.when_social);
				try{
					when.setText(TimeCalculator.getTime(momento.getCreationDate(), mCtx));
				}catch(NullPointerException npe){
					Log.e(TAG,"creation date "+momento.getCreationDate()+" pos "+position);
				}
				// The moment's first comment supplies avatar, nick and text for the header.
				comentario = momento.getFirstComentario();
				if(comentario!=null)
				{
					MetodosComunes.getImageAvatar(comentario.getAvatar(),holder.user2,mCtx);
					holder.user2.setVisibility(View.VISIBLE);
					final TextView name= (TextView) cv.findViewById(R.id.name_user);
					name.setText(comentario.getNick());
					final TextView desc= (TextView) cv.findViewById(R.id.desc_social_item);
					desc.setText(comentario.getComentario());
					final ImageView icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);

					icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_respuesta));
					// Icon rule: a comment with no reply id hides the icon, but an id starting
					// with "TW" always shows the Twitter icon. Example: id "TW1" with no reply id
					// goes GONE, then VISIBLE. For a moment row the icon was made invisible above,
					// so it shows only for a "TW" comment.
					if(comentario.getIdRespuesta()==null)
						icono_comment.setVisibility(View.GONE);
					if(comentario.getId().startsWith("TW"))
					{
						icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_twitter));
						icono_comment.setVisibility(View.VISIBLE);
					}
				}
				
			}
			else if(!soloVideos && !element.isFlagMomento())
			{
				// A comment entry with a null comment keeps the recycled row's old texts and
				// listener.
				comentario = element.getComentario();
				if(comentario!=null)
				{	
					cv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The entry is read from the holder at click time, so the click acts
							// on the element currently shown.
							ViewHolder holderTemp = (ViewHolder) v.getTag();

							// Twitter comments do not open the detail screen
							if(!Common.bBlockTouch&& !holderTemp.element.getComentario().getId().startsWith("TW")){

								Intent intent = new Intent(mCtx, DetalleMomentoActivity.class);
								intent.putExtra("emision", ((CapturaActivity)mCtx).getExtras());
								intent.putExtra("TITULO", ((CapturaActivity)mCtx).getTituloEmision());
								intent.putExtra("ORIGEN", mOrigen);
								intent.putExtra("comment", holderTemp.element.getComentario());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							    ((CapturaActivity)mCtx).startActivityForResult(intent, 0);
							    ((CapturaActivity)mCtx).overridePendingTransition(R.anim.stay, R.anim.slide_out);
							}
						}
					});
					final TextView when= (TextView) cv.findViewById(R.id.when_social);
					when.setText(TimeCalculator.getTime(comentario.getDate(), mCtx));
					final TextView desc= (TextView) cv.findViewById(R.id.desc_social_item);
					desc.setText(comentario.getComentario());
					MetodosComunes.getImageAvatar(comentario.getAvatar(),holder.user2,mCtx);
					holder.user2.setVisibility(View.VISIBLE);
					final TextView name= (TextView) cv.findViewById(R.id.name_user);
					name.setText(comentario.getNick());
					final ImageView icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);
					icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_respuesta));
					if(comentario.getIdRespuesta()==null)
						icono_comment.setVisibility(View.GONE);
					if(comentario.getId().startsWith("TW"))
					{
						icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.tableta_twitter));
						icono_comment.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			// A null entry, such as the one added by setSoloVideos, gets an invisible row; the row
			// keeps its previous contents, and the next bind with data makes it visible again.
			cv.setVisibility(View.INVISIBLE);
		}

        return cv;
    }
	
	/**
	 * Phone binding, same structure as the tablet path but with the mobile_megaitem layout, Ion
	 * for the moment picture, phone icon drawables, and the first comment's date instead of the
	 * creation date.
	 */
	public View getViewMobile(int position, View cv, ViewGroup parent) {
		
		final Struct_Hibrido element = mData.get(position);
		ViewHolder holder;
		if (cv == null) {
			//Inflamos la vista desde el layout xml
			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// The title block is hidden once, at inflation, and is never shown again on this
			// layout.
			cv = inflater.inflate( R.layout.mobile_megaitem, parent, false );
			holder = new ViewHolder();
			holder.imageVideo = (ImageView)cv.findViewById( R.id.imageViewVideo );
			holder.user = (ImageView)cv.findViewById( R.id.foto_user );
			holder.element=element;
			cv.findViewById(R.id.tituloLayout).setVisibility(View.GONE);
			cv.setTag( holder);
		}else{
			holder = (ViewHolder) cv.getTag();
			holder.element=element;
		}
		if(element!=null){
			// A view recycled from a null entry is shown again.
			cv.setVisibility(View.VISIBLE);
			// A moment row also gets a transparent background.
			if(element.isFlagMomento())
			{
				cv.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				cv.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.icono_comment).setVisibility(View.INVISIBLE);
				
			}
			else{
				cv.findViewById(R.id.momentoLayout).setVisibility(View.GONE);
				cv.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
				cv.findViewById(R.id.icono_comment).setVisibility(View.VISIBLE);
				
			}
			if(element.getMomento()!=null&&(element.isFlagMomento()))
			{
				momento = element.getMomento();
				cv.findViewById(R.id.index).setVisibility(View.GONE);
				cv.findViewById(R.id.title_social).setVisibility(View.GONE);
				// Ion loads the URL into the image view and shows Common.recursoMomento both while
				// loading and on error; exceptions from the call are swallowed, and a null URL
				// makes the image invisible.
				if(momento.getImageUrl()!=null)
					try{
						holder.imageVideo.setVisibility(View.VISIBLE);
						Ion.with(holder.imageVideo)
						.placeholder(Common.recursoMomento)
						.error(Common.recursoMomento)						
						.load(momento.getImageUrl());
					}catch(Exception e){
						
					}
				else
					cv.findViewById(R.id.imageViewVideo).setVisibility(View.INVISIBLE);
					
				if(momento.getVideoUrl()!= null && !TextUtils.isEmpty(momento.getVideoUrl()))
					cv.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);
				else
					cv.findViewById(R.id.imagePlay).setVisibility(View.INVISIBLE);
					// This listener, like the others, checks Common.bBlockTouch at click time, so
					// clicks are ignored while that flag is set.
					cv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!Common.bBlockTouch)
							{
								ViewHolder holderTemp = (ViewHolder) v.getTag();
								Intent intent = new Intent(mCtx, DetalleMomentoActivity.class);
								intent.putExtra("emision", ((CapturaActivity)mCtx).getExtras());
								intent.putExtra("TITULO", ((CapturaActivity)mCtx).getTituloEmision());
								intent.putExtra("ORIGEN", mOrigen);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("momento", holderTemp.element.getMomento());
								intent.putExtra("ORIGEN",1);
							    ((CapturaActivity)mCtx).startActivityForResult(intent, 0);
							    ((CapturaActivity)mCtx).overridePendingTransition(R.anim.stay, R.anim.slide_out);
							}
						}
					});
				
					TextView answers= (TextView) cv.findViewById(R.id.answers_social);
				// Unlike the tablet path, an empty originals list still enters here, so zero
				// originals with origin 1 format the count "0"; a null list shows "1 vez
				// compartido".
				if(momento.getOriginales()!=null)
				{
					if(mOrigen != 2)
					{
						cv.findViewById(R.id.answers_miactividad).setVisibility(View.GONE);
						cv.findViewById(R.id.caritasLayout).setVisibility(View.VISIBLE);
						cv.findViewById(R.id.lineavertical).setVisibility(View.VISIBLE);
						answers.setVisibility(View.VISIBLE);
						
						HorizontalListView gallery = (HorizontalListView) cv.findViewById(R.id.caritasLayout);
						gallery.setVisibility(View.VISIBLE);
						
						GridImageAdapter adapter = new GridImageAdapter(mCtx, null, false,null);
						adapter.setData(momento.getOriginales());
						gallery.setAdapter(adapter);					
					}
					else{
						cv.findViewById(R.id.caritasLayout).setVisibility(View.GONE);
						cv.findViewById(R.id.lineavertical).setVisibility(View.GONE);
						answers.setVisibility(View.GONE);
					}
					
					if(momento.getOriginales().size()==1)
					{
						if(mOrigen != 2)
							answers.setText("1 vez compartido");
						else{
							cv.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE);
							((TextView)cv.findViewById(R.id.answers_miactividad)).setText("Has interactuado una vez");
						}
					}
					else if(mOrigen != 2)
					{
						answers.setText(String.format(mCtx.getString(R.string.answers_item_momento), "" + momento.getOriginales().size()));
					}
					else{
						cv.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE);
						((TextView)cv.findViewById(R.id.answers_miactividad)).setText("Has interactuado "+momento.getOriginales().size()+" veces");
					}
				}
				else{
					answers.setText("1 vez compartido");
				}
				
				// If the moment has no first comment, the avatar, name and icon keep the recycled
				// row's values, and the time text is cleared below.
				comentario = momento.getFirstComentario();
				if(comentario!=null)
				{
					MetodosComunes.getImageAvatar(comentario.getAvatar(),holder.user,mCtx);
					final TextView name= (TextView) cv.findViewById(R.id.name_user);
					name.setText(comentario.getNick());
					final ImageView icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);

					icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_respuesta));
					if(comentario.getIdRespuesta()==null)
						icono_comment.setVisibility(View.GONE);
					if(comentario.getId().startsWith("TW"))
					{
						icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_twitter));
						icono_comment.setVisibility(View.VISIBLE);
					}
				}
				final TextView when= (TextView) cv.findViewById(R.id.when_social);
				// The time and text are written only when the first comment and its date both
				// exist; otherwise the time is set to "" and the description is left as it was.
				if(comentario!=null && comentario.getDate()!=null)
				{
					when.setText(TimeCalculator.getTime(comentario.getDate(), mCtx));
					final TextView desc= (TextView) cv.findViewById(R.id.desc_social_item);
					desc.setText(comentario.getComentario());
				}else{
					when.setText("");
				}
					
			}
			else if(!soloVideos && !element.isFlagMomento())
			{
				// The listener is set even when the comment is null; the content fields are filled
				// only for a non-null comment.
				comentario = element.getComentario();
				
				cv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHolder holderTemp = (ViewHolder) v.getTag();
						
						// Twitter comments do not open the detail screen
						if(!Common.bBlockTouch&& !holderTemp.element.getComentario().getId().startsWith("TW")){
							Intent intent = new Intent(mCtx, DetalleMomentoActivity.class);
							intent.putExtra("emision", ((CapturaActivity)mCtx).getExtras());
							intent.putExtra("TITULO", ((CapturaActivity)mCtx).getTituloEmision());
							intent.putExtra("ORIGEN", mOrigen);
							intent.putExtra("comment", holderTemp.element.getComentario());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    ((CapturaActivity)mCtx).startActivityForResult(intent, 0);
						    ((CapturaActivity)mCtx).overridePendingTransition(R.anim.stay, R.anim.slide_out);
						}
					}
				});
				if(comentario!=null)
				{
					final TextView when= (TextView) cv.findViewById(R.id.when_social);
					when.setText(TimeCalculator.getTime(comentario.getDate(), mCtx));
					final TextView desc= (TextView) cv.findViewById(R.id.desc_social_item);
					desc.setText(comentario.getComentario());
					MetodosComunes.getImageAvatar(comentario.getAvatar(),holder.user,mCtx);
					final TextView name= (TextView) cv.findViewById(R.id.name_user);
					name.setText(comentario.getNick());
					final ImageView icono_comment = (ImageButton) cv.findViewById(R.id.icono_comment);

					icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_respuesta));
					if(comentario.getIdRespuesta()==null)
						icono_comment.setVisibility(View.GONE);	
					if(comentario.getId().startsWith("TW"))
					{
						icono_comment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.movil_twitter));
						icono_comment.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			// Same as the tablet path: a null entry hides the row without clearing it.
			cv.setVisibility(View.INVISIBLE);
		}

        return cv;
    }
	
	/**
	 * Holds the looked-up views and the current entry; user is filled only on the phone layout and
	 * user2 only on the tablet layout.
	 */
	public static class ViewHolder {
		ImageView imageVideo;
		ImageView user;
		ImageView user2;
		Struct_Hibrido element;
		
	}

	/**
	 * Appends to the end, even null, and requests a debounced refresh.
	 */
	public void addItem(Struct_Hibrido item) {
		mData.add(item);
		this.notifyDataSetChanged();
	}

	/**
	 * A non-null list is copied into a new ArrayList, so later changes by the caller do not reach
	 * the adapter.
	 */
	public void setStreamList(ArrayList<Struct_Hibrido> streamList, int origen) {
		if (streamList != null) {
			mData = new ArrayList<Struct_Hibrido>(streamList);
		}
		else if (streamList == null && mData != null) {
			// A null list replaces the data with an empty list, giving a count of 0.
			mData = new ArrayList<Struct_Hibrido>();
		}
		// -1 keeps the current origin
		if(origen != -1)
			mOrigen = origen;
		this.notifyDataSetChanged();
	}

	/**
	 * Coalesces refreshes. Each call cancels the pending refresh and posts a new one 10 ms later,
	 * so a burst of calls, such as addItem inside setSoloVideos, ends in a single real refresh.
	 * Every call also dismisses the progress bar, so mCtx must be a CapturaActivity or the cast
	 * throws ClassCastException.
	 */
	@Override
	public void notifyDataSetChanged() {
		mDataSetChangedHandler.removeCallbacks(mDataSetChangedRunnable);
		mDataSetChangedHandler.postDelayed(mDataSetChangedRunnable, 10);
		((CapturaActivity)mCtx).dismissProgressBar();
	}

	/**
	 * Inserts at position 0 so the new entry appears first; every other entry shifts one position
	 * down.
	 */
	public void setNewData(Struct_Hibrido newData){
		flag=false;
		mData.add(0,newData);
		notifyDataSetChanged();
	}
	
	public boolean isSoloVideos() {
		return soloVideos;
	}
	/**
	 * After the flag is set, non-moment entries get no content from either getView path.
	 */
	public void setSoloVideos(boolean soloVideos) {
		this.soloVideos = soloVideos;
		// Appends a null entry only to trigger a refresh through addItem; that entry shows as an
		// invisible row and stays in the list, and each call adds one more.
		this.addItem(null);
	}
}
