/*
 * Binds Struct_Momento items into rows for an AdapterView and appends a loading footer row after
 * the items while loadingView is set. getView either builds that footer or binds an item row. New
 * rows are inflated through inicHolder, which leaves the view in the cv field, and recycled rows
 * reuse the ViewHolder stored in their tag. The origin code mOrigen picks the row variant and
 * filters title updates arriving through setTitulo, which also writes to the matching static list
 * in JsonParseMomento. Tapping a row's image opens DetalleMomentoActivity through the HomeActivity
 * context.
 */
package com.sytenex.mastve.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;

import utils.Screens;

 @SuppressLint("NewApi")
public class TableAdapterSocial extends BaseAdapter implements View.OnClickListener,Observer_Titulo
{
	  /**
	   * Must be the HomeActivity, since onClick and setTitulo cast it to that class.
	   */
	  private Context mCtx;
	  private int mOrigen;
	  /**
	   * Null after the one-argument constructor until changeData receives a non-empty list;
	   * getCount and getItem allow for that null.
	   */
	  private ArrayList<Struct_Momento> mData;
	  private static final String TAG="ADAPTER_TABLE";
	  /**
	   * When true and items exist, getCount reports one extra row, and getView renders that row as
	   * the loading footer.
	   */
	  private boolean loadingView;
	  private Observer_Titulo observerTitulo;

	  /**
	   * Set by inicHolder to the row it just inflated and read by getView straight after.
	   */
	  private View cv;


	  /**
	   * Two kinds of row can appear: item rows and the loading footer.
	   */
	  @Override
	    public int getViewTypeCount() 
	    {
	        return 2;
	    }

	    /**
	     * Leaves mData null and mOrigen at -1, so changeData has to supply both before item rows
	     * can bind.
	     */
	    public TableAdapterSocial(Context ctx)
	    {
	        mCtx=ctx;
	         
	        observerTitulo=this;
	        mOrigen=-1;
	        
	    }
	  /**
	   * Keeps the given list by reference, or an empty one if null. It also starts an Ion load of
	   * every item's image URL, with no target view, before any row is shown.
	   */
	  public TableAdapterSocial(Context ctx,ArrayList<Struct_Momento> data, int origen)
	  {
		mCtx=ctx; 
		observerTitulo=this;
		mOrigen=origen;
		if (data!=null)
		   mData=data;
		else
		   mData=new ArrayList<Struct_Momento>();	
		
		for (int i=0;i<mData.size();i++)
		{
		 Ion.with(ctx).load(mData.get(i).getImageUrl());			
		}
	   }
	 
	 /**
	  * A non-empty list replaces mData by reference. Null or empty input swaps in a new empty
	  * list, except while mData is still null, where it stays null.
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
		public int getCount() 
		{ 
		 int numElements;
		 if (mData!=null)
		 {   
		  // The loading flag adds one row for the footer, e.g. 20 items give a count of 21; an
		  // empty list has no footer, as getView builds none for it.
		  if (loadingView && mData.size()>0)
		     numElements= mData.size()+1;
		  else
			 numElements= mData.size();
		 }
		 else
		 {
			 numElements=0;
		 }		     
		    return numElements;
		}

		@Override
		public Object getItem(int position) 
		{
			if (mData!=null)
			 return mData.get(position);
			else
				return null;
		}

		/**
		 * Ids equal positions, so they shift when addData inserts at the front.
		 */
		@Override
		public long getItemId(int position) 
		{
		    return position;
		}	
	
		/**
		 * Position mData.size() is the footer when loadingView is on and the list is non-empty:
		 * with 20 items, position 20. Any position below the size binds an item row, reusing a
		 * tagged holder or building one through inicHolder and cv. A position beyond those returns
		 * convertView unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if ((loadingView)&&(position==mData.size())&&(mData.size()>0))
			{
	        	LayoutInflater inflater=(LayoutInflater)parent.getContext()
	        			                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	// The footer is inflated fresh each time and never tagged, so the reuse test for
	        	// item rows never mistakes it for an item row.
	        	convertView=inflater.inflate(R.layout.item_social_cargarmas,null);
	        	TextView data_comment = (TextView)convertView.findViewById(R.id.textoCargarMas);
	        	data_comment.setText(mCtx.getString(R.string.loading));	
			}
			else
			{
				if (position< mData.size())
				{
					
			      	 Struct_Momento data=mData.get(position);    	
	
					 ViewHolder holder;
			        	  // Check if an existing view is being reused, otherwise inflate the view
			        	 if ((convertView != null)&&(convertView.getTag()!=null))
			        	     {
			        		  holder=(ViewHolder) convertView.getTag();			        		 
			        		  // Refreshing the recycled holder's position keeps clicks and title
			        		  // callbacks aimed at this item, not the one the view showed before.
			        		  holder.position=position;
			        	     }
			        	 else
			        	   {
			        		 //MIRAR SI ES TABLET O NO 
							 holder=inicHolder(convertView, parent,position);
			        		 convertView=cv;
			        		
			        	     }
			        		 
						 // Set in both branches so a recycled row does not keep the last item's
						 // play icon.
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
				        	   // The avatars and the count are only refreshed when the item
				        	   // carries an originals list.
				        	   setListAvatars(holder, convertView, data.getOriginales());
				        	   setNumAnswers(data.getOriginales().size(),holder,convertView);
				        	 }
				      	     
				      	 	  // Type 0 marks this as a title request. The observer is this
				      	 	  // adapter, so a result can come back through setTitulo carrying this
				      	 	  // position and mOrigen.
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
				        	     // Formats the moment's creation date. Any exception is swallowed,
				        	     // leaving the text unchanged.
				        	     holder.when.setText(TimeCalculator.getTime(data.getCreationDate(),mCtx));
				        		 }
				        		 catch (Exception e){}
								
				        	 } 
				        	 // Tagging the image lets onClick recover the position. Tagging the
				        	 // row lets the next getView reuse the holder.
				        	 holder.img_comment.setTag(holder);
				        	 convertView.setTag(holder);								
							 holder.img_comment.setOnClickListener(this);	    
			 
				 
					
				    }
			}
			
			 return convertView;
		}

		/**
		 * Caches the child views of an item row; position is rewritten on every bind and read by
		 * onClick.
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
		 * Inserts at the front without notifying; the caller must call notifyDataSetChanged
		 * afterwards, and every existing item moves up one position.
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
		 * Does nothing unless Common.bBlockTouch is true and Common.bClose is false. It shows
		 * HomeActivity's progress indicator, then sends the holder's position, the displayed
		 * title, the origin and the item to DetalleMomentoActivity. The request code is 5.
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
	     * A new GridImageAdapter is created per bind. Origin 2 hides the line, the answers text
	     * and the strip. Other origins hide answers_miactividad and show the line, the answers
	     * text and the strip bound to the avatars.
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
	     * A count of 1 gets the singular text. Every other count, including 0, uses the plural
	     * form: 4 gives R.string.answers_item_momento formatted with "4", or "Has interactuado 4
	     * veces" under origin 2.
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
         * Inflates with the parent and attachToRoot false, so the row takes the parent's layout
         * parameters without being added to it. Non-XLarge screens get mobile_megaitem with three
         * sections shown and the comment icon hidden; XLarge tablets get item_social_row. The view
         * is stored in cv, and the returned holder carries the child views and the position.
         */
        private ViewHolder inicHolder(View convertView, ViewGroup parent,int position)
        {
 		    LayoutInflater inflater=(LayoutInflater)mCtx.getSystemService
 	    			(Context.LAYOUT_INFLATER_SERVICE);
        	 ViewHolder holder=new ViewHolder();

        	 if (!Screens.isTabletXLarge(mCtx))
        	 {
             	       cv=inflater.inflate(R.layout.mobile_megaitem,parent,false);
        	    	   cv.findViewById(R.id.tituloLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.momentoLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.comentarioLayout).setVisibility(View.VISIBLE);
             		   cv.findViewById(R.id.icono_comment).setVisibility(View.INVISIBLE);
        	 }
        	 else
        	 {  
        	          cv=inflater.inflate(R.layout.item_social_row, parent, false);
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
		 * Runs on the UI thread through HomeActivity. The update applies only when the source
		 * equals mOrigen, tipo is 0 and the position is below the list size, which also rules out
		 * an empty list.
		 */
		@Override
		public void setTitulo(final String titulo, final int source, final int position, final int tipo,String hashtags) 
		{
			 
			 ((HomeActivity) mCtx).runOnUiThread(new Runnable()
			 {
				@Override
				public void run() 
				{
					  if (source==mOrigen)
					  {
						  if (tipo==0) //TITULO
						  {
							if (mData.size()>position) 
							{
					            mData.get(position).setTitulo(titulo);
					            // Mirrors the new title into the JsonParseMomento list for this
					            // source before redrawing.
					            modifyStatics(source,position,titulo);
					            notifyDataSetChanged();
							}
						  }
					  }
				}
			 });
		}

        /**
         * Sources 0, 1 and 2 update getMomentos, getMomentosPopular and getMyMoments respectively;
         * other values are ignored. A NullPointerException from a missing static list is logged
         * under TAG.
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
