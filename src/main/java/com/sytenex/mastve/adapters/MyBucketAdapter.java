/*
 * Binds a list of Struct_Momento items into rows for a bucketed list, where the BucketListAdapter
 * base calls getBucketElement for each element. New rows are inflated by inicHolder, which leaves
 * the view in the cv field for the caller to pick up. Recycled rows reuse the ViewHolder stored in
 * their tag. The origin code mOrigen, set by changeData, picks the row variant in setListAvatars
 * and setNumAnswers and decides which title updates setTitulo accepts. Tapping a row's image opens
 * DetalleMomentoActivity through the HomeActivity context, and title changes are written to both
 * mData and the matching static list in JsonParseMomento.
 */
package com.sytenex.mastve.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.DetalleMomentoActivity;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.custom.HorizontalListView;
import com.sytenex.mastve.observer.Observer_Titulo;
import com.sytenex.mastve.parsers.JsonParseMomento;
import com.sytenex.mastve.structs.Struct_Avatar;
import com.sytenex.mastve.structs.Struct_Momento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;
import com.sytenex.mastve.utils.TimeCalculator;
import com.cyrarex.bucket.BucketListAdapter;

import java.util.ArrayList;
import java.util.List;

import utils.Screens;

public class MyBucketAdapter  extends BucketListAdapter<Struct_Momento> implements Observer_Titulo,View.OnClickListener
{
	  /**
	   * Cast to HomeActivity in onClick and setTitulo, so the adapter must be built with that
	   * activity.
	   */
	  private Context mCtx;
	  /**
	   * Holds the caller's list itself, not a copy; the constructor casts the given List to
	   * ArrayList, so the list passed in must be an ArrayList.
	   */
	  private ArrayList<Struct_Momento> mData;
	  private static final String TAG="ADAPTER_TABLE";
	  /**
	   * Source code 0, 1 or 2, matching the three static lists handled in modifyStatics; 2 also
	   * switches rows to the answers_miactividad variant. It stays -1 until changeData sets it.
	   */
	  private int mOrigen;
	  private boolean loadingView;
	  /**
	   * Points at this adapter; it is what MetodosComunes.setTitulo receives, so title results can
	   * come back through setTitulo.
	   */
	  private Observer_Titulo observerTitulo;

	  /**
	   * Scratch slot written by inicHolder with the newly inflated row and read by
	   * getBucketElement right after; it is only meaningful between those two steps.
	   */
	  private View cv; 
	 public MyBucketAdapter(Activity ctx, List<Struct_Momento> listData, Integer sizeOfEachBucket)
	 {		
		super(ctx, listData, sizeOfEachBucket);
		
	    mCtx=ctx;
	    observerTitulo=this;
	    mOrigen=-1;
	    if (listData!=null)
	     mData=(ArrayList<Struct_Momento>) listData;
	    else
	    	mData=new ArrayList<Struct_Momento>();
	 }
	 
	 /**
	  * A non-empty list replaces mData by reference. Null or empty input swaps in a new empty
	  * list, so the list given earlier is left untouched. Either way the origin is updated before
	  * the redraw.
	  */
	 public void changeData(ArrayList<Struct_Momento> data, int origen)
	 {
		 mOrigen=origen;
		 if ((data!=null)&&(data.size()>0))
		 {
		        mData=data;
		 }
		 else
		 {
			 if (((data==null)||(data.size()==0))&&(mData!=null))
			 {
				 mData=new ArrayList<Struct_Momento>();
			 }
		 }
		 notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}
	 @Override
		public int getCount() 
		{ 
		 int numElements;
		 if (mData!=null)
		     numElements= mData.size();
		 else
			 numElements=0;
		    return numElements;
		}

		@Override
		public Struct_Momento getItem(int position) 
		{
			if ((mData!=null)&&(position<mData.size()))
			   return mData.get(position);
			else
				return null;
		}

		/**
		 * Ids are positions, so they shift whenever addData inserts at the front.
		 */
		@Override
		public long getItemId(int position) 
		{
		    return position;
		}	
	
		/**
		 * Fills one row from mData at the same position. It reuses the ViewHolder from a tagged
		 * view or builds a fresh row through inicHolder and cv. Positions past the end of mData
		 * return convertView as passed, and any exception is logged under TAG instead of thrown.
		 */
		@Override
		protected View getBucketElement(int position, Struct_Momento object,
				View convertView) 
		{
			
			try
			{

			 		if (position< mData.size())
			 		{
			 	      	 Struct_Momento data=mData.get(position);

			 			 ViewHolder holder;
			        	  // Check if an existing view is being reused, otherwise inflate the view
			        	 if ((convertView != null)&&(convertView.getTag()!=null))
			        	     {
			        		  holder=(ViewHolder) convertView.getTag();			        		 
			        		  // A recycled holder carries the position of the row it last showed;
			        		  // refreshing it keeps onClick and setTitulo aimed at this item.
			        		  holder.position=position;
			        	     }
			        	 else
			        	   {
			        		 //MIRAR SI ES TABLET O NO 
							 holder=inicHolder(convertView,position);
			        		 convertView=cv;			        		 
			        		 
			        	     }
			        		 
						 // Both branches set the play icon, because a recycled row would otherwise
						 // keep the previous item's icon.
						 if ((data.getVideoUrl()!=null)&&(!TextUtils.isEmpty(data.getVideoUrl())))
						 convertView.findViewById(R.id.imagePlay).setVisibility(View.VISIBLE);		 
						 else
					     convertView.findViewById(R.id.imagePlay).setVisibility(View.INVISIBLE);
							
						 
				        	 //index
				        	 holder.index.setText(position+1+"");
				        	 
				          	 //Titulo
				        	 holder.data_comment.setText("");
				            	
							 //IMAGE MOMENTO
				        	 Ion.with(holder.img_comment).placeholder(Common.recursoMomento)
				 			 .error(Common.recursoMomento)
				 			 .load(data.getImageUrl());

			 				//AVATAR SOCIAL
				        	 if (data.getFirstComentario()!=null)
				        		 MetodosComunes.getImageAvatar(data.getFirstComentario().getAvatar(), holder.foto_user, mCtx);
				        	 
	       		        	 //LISTA AVATARES
				        	 //Recorremos fuentes "íntimas" del momento para pintarlas
				        	 if (data.getOriginales()!=null)
				        	 {
				        	   // The avatar strip and share count refresh only when the item has
				        	   // an originals list.
				        	   setListAvatars(holder, convertView, data.getOriginales());
				        	   setNumAnswers(data.getOriginales().size(),holder,convertView);
				        	 }
				      	     
				      	 	  // The title is cleared just above, then filled here. The call gets
				      	 	  // observerTitulo, the row position, mOrigen and type 0, which
				      	 	  // setTitulo treats as a title update.
				      	 	  MetodosComunes.setTitulo(holder.data_comment,data.getTitulo(),data.getContentRef(),
				            			                     holder.position, mCtx,  observerTitulo, mOrigen, 0);		

				        	 if (data.getFirstComentario()!=null)
				        	 {
				        		 holder.name_user.setText(data.getFirstComentario().getNick());					
								 holder.desc.setText(data.getFirstComentario().getComentario());
		    				     holder.desc.setVisibility(View.VISIBLE);
				        	 }
				        	  
				        	 if (data.getFirstComentario()!=null && data.getFirstComentario().getDate()!=null)
				        	 { 
				        		 try
				        		 {
				        	     // Formats the moment's creation date. An exception from
				        	     // TimeCalculator is swallowed and leaves the text as it was.
				        	     holder.when.setText(TimeCalculator.getTime(data.getCreationDate(),mCtx));
				        		 }
				        		 catch (Exception e){}
								
				        	 } 
				        	 // The holder is tagged on the image so onClick can find the position,
				        	 // and on the row so the next bind can reuse it.
				        	 holder.img_comment.setTag(holder);
				        	 convertView.setTag(holder);								
							 holder.img_comment.setOnClickListener(this);	    
			 		}
			}
			catch (Exception e)	
			{Log.e(TAG,e.toString());}
		return convertView;
		}

		/**
		 * Caches a row's child views so binds skip findViewById; position is rewritten on every
		 * bind.
		 */
		public static class ViewHolder
		  {
			  
		  	      int position;
		  	      ImageButton btn;
		  	      ImageView img_comment,foto_user;
				  TextView data_comment,index,when,name_user;
				  TextView desc,answers;
				  HorizontalListView caritas;
		  	      View temp;

		      }	
		
		/**
		 * Inserts at the front without notifying, so the caller must call notifyDataSetChanged
		 * before the list redraws. Every existing item moves up one position.
		 */
		public void addData(Struct_Momento data)
		{
			mData.add(0,data);
		}
		
		public void setLoadingView(boolean loadingView)
		{
			this.loadingView=loadingView;
		}
		
		/**
		 * Acts only while Common.bBlockTouch is true and Common.bClose is false. It reads the
		 * ViewHolder from the tapped image's tag and passes its position, the title text as
		 * currently displayed, the origin and the item itself. It starts DetalleMomentoActivity
		 * with request code 5 so HomeActivity can match the result.
		 */
		@Override
		public void onClick(View v) 
		{
			if ((Common.bBlockTouch)&&(!Common.bClose))
					   {
					    ((HomeActivity)mCtx).showProgress();
						ViewHolder holder=(ViewHolder) v.getTag();																				
						Intent intent=new Intent(mCtx, DetalleMomentoActivity.class);								   
						  intent.putExtra("INDICE", holder.position);	    
						  intent.putExtra("TITULO",holder.data_comment.getText().toString());								  
						  intent.putExtra("ORIGEN",mOrigen);
						  intent.putExtra("isComentario", false);
						  intent.putExtra("momento",mData.get(holder.position));
						  ((HomeActivity)mCtx).startActivityForResult(intent, 5);

					   }
		}
		
		
	    /**
	     * Builds a new GridImageAdapter on every bind. Origin 2 hides the vertical line, the
	     * answers text and the avatar strip. Any other origin hides answers_miactividad and shows
	     * the line, the answers text and the strip with the avatars.
	     */
	    private void setListAvatars(ViewHolder holder,View convertView,ArrayList<Struct_Avatar> originales)
	    {
	    	    GridImageAdapter avatarsAdapter=new GridImageAdapter(mCtx,null,false,null);
				avatarsAdapter.setData(originales);
				
				if (mOrigen==2)
				{
				 convertView.findViewById(R.id.lineavertical).setVisibility(View.GONE);
				 holder.answers.setVisibility(View.GONE);
				}
				else
				{
					convertView.findViewById(R.id.answers_miactividad).setVisibility(View.GONE);
					convertView.findViewById(R.id.lineavertical).setVisibility(View.VISIBLE);
				    holder.answers.setVisibility(View.VISIBLE);
				}
				
				//MyActividad->VISTA ANSWERS
				if (mOrigen!=2)
				{
				 holder.caritas.setVisibility(View.VISIBLE);
				 holder.caritas.setAdapter(avatarsAdapter);
				}	
				else
				{
				 holder.caritas.setVisibility(View.GONE);
				}

	    }
	    
	    /**
	     * Exactly one entry gets a fixed singular text. Any other count, zero included, takes the
	     * plural form: for example 3 formats R.string.answers_item_momento with "3", or under
	     * origin 2 shows "Has interactuado 3 veces" in answers_miactividad.
	     */
	    private void setNumAnswers(int numElements,ViewHolder holder,View convertView)
	    {
	    	   //Rellenamos las respuestas
			   if (numElements==1)
			   { if (mOrigen!=2)
			     holder.answers.setText("1 vez compartido");
			     else
			     {
			    	convertView.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE); 
			    	((TextView)convertView.findViewById(R.id.answers_miactividad)).setText("Has interactuado una vez");
			     }
			   }
			   else
			   {
				   if (mOrigen!=2)
			       holder.answers.setText(String.format(mCtx.getString(R.string.answers_item_momento),numElements+""));
				   else
				   {
					 convertView.findViewById(R.id.answers_miactividad).setVisibility(View.VISIBLE); 
				     ((TextView)convertView.findViewById(R.id.answers_miactividad)).setText("Has interactuado "+numElements+" veces");
				   }
			   }  
	    }
	    
        /**
         * Inflates a new row. It uses mobile_megaitem, with the title, moment and comment sections
         * shown and the comment icon hidden, unless Screens.isTabletXLarge is true, in which case
         * it uses item_social_row. The view goes to cv instead of being returned. The holder gets
         * the child views, a description capped at two ellipsized lines, and the given position.
         */
        private ViewHolder inicHolder(View convertView, int position)
        {
			 ViewHolder holder=new ViewHolder();

        	 if (!Screens.isTabletXLarge(mCtx))
        	 {
             	       cv=View.inflate(mCtx,R.layout.mobile_megaitem,null);
        	    	   cv.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.icono_comment).setVisibility(View.INVISIBLE);
        	 }
        	 else
        	 {  
        		      cv=View.inflate(mCtx,R.layout.item_social_row,null);
        	 }

		     holder.caritas=(HorizontalListView)cv.findViewById(R.id.caritasLayout);
		     
        	 //Titulo/Texto
        	 holder.data_comment=(TextView)cv.findViewById(R.id.title_social);
        	 
        	 //Hace
			 holder.when=(TextView)cv.findViewById(R.id.when_social);	
 			 
 			 //Nombre
 			 holder.name_user=(TextView)cv.findViewById(R.id.name_user);
        	 
        	 //Respuestas 
        	 holder.answers=(TextView)cv.findViewById(R.id.answers_social);
        	 
        	 //Index
       	     holder.index=(TextView)cv.findViewById(R.id.index);
       	     
       	     //foto_user
       	     holder.foto_user=(ImageView)cv.findViewById(R.id.foto_user);
       	     
        	 //Primer comentario 
        	 holder.desc=(TextView)cv.findViewById(R.id.desc_social_item);  
	    	 holder.desc.setMaxLines(2);
	         holder.desc.setEllipsize(TextUtils.TruncateAt.END);
	         
	         //Imagen Momento
	         holder.img_comment=(ImageView)cv.findViewById(R.id.imageViewVideo);	

        	 holder.position=position;
        	 holder.index.setVisibility(View.VISIBLE);
        	 
        	 return holder;
        }

		/**
		 * Posts the work to the UI thread, so mData and notifyDataSetChanged are touched there
		 * whatever thread calls in. The update is dropped unless the source equals mOrigen, the
		 * list is non-empty, tipo is 0 and the position is in range. For example, a title for
		 * source 1 arriving while the adapter shows origin 0 is ignored.
		 */
		@Override
		public void setTitulo(final String titulo, final int source, final int position,final int tipo,String hashtags) 
		{
			 
			 ((HomeActivity) mCtx).runOnUiThread(new Runnable()
			 {
				@Override
				public void run() 
				{
					  if (source==mOrigen)
					  {
						  if ((mData!=null)&&(mData.size()>0))
						  {
							  if (tipo==0) //TITULO
							  {
								if (mData.size()>position) 
								{
						            mData.get(position).setTitulo(titulo);
						            // Keeps the static list in JsonParseMomento in step with the
						            // adapter's copy before the redraw.
						            modifyStatics(source,position,titulo);
						            notifyDataSetChanged();
								}
							  }
						  }
					  }
				}
			 });
		}

        /**
         * Maps source 0, 1 and 2 to getMomentos, getMomentosPopular and getMyMoments; any other
         * source changes nothing. A null static list raises NullPointerException, which is caught
         * and logged.
         */
        private void modifyStatics(int source,int position, String titulo)
        {
          switch (source)
          {
            case 0:
            {
            	try
            	{
            	 JsonParseMomento.getMomentos().get(position).setTitulo(titulo);
            	}
            	catch (NullPointerException e)
            	{
            		Log.e(TAG,e.toString());
            	}
              break;
            }
            case 1:
            {
            	try
            	{
            	 JsonParseMomento.getMomentosPopular().get(position).setTitulo(titulo);
            	}
            	catch (NullPointerException e)
            	{
            		Log.e(TAG,e.toString());
            	}
              break;
            }
            case 2:
            {
            	try
            	{
              	 JsonParseMomento.getMyMoments().get(position).setTitulo(titulo);	
              	}
              	catch (NullPointerException e)
              	{
              		Log.e(TAG,e.toString());
              	}
              	break;  
            }
          }
        }
        
}
