/*
 * Binds a list of Struct_Evento items to rows that show a resized remote image, a type icon, a
 * category label with a relative time, and the title. On extra-large tablets one row is marked as
 * selected with an arrow. actualPos holds its index, getView shows the arrow on that row and
 * remembers its holder in actual, and onClick moves the selection, informs the hosting
 * CapturaActivity and redraws. Unless touches are blocked, a click passes the tapped item to
 * CapturaActivity.manageFragment, so the Context must be a CapturaActivity. The shown time is
 * computed from fechaInicio or fechaFinal, depending on the item's moment.
 */
package com.sytenex.mastve.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.TimeCalculator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import utils.Screens;

@SuppressLint("NewApi")
public class ListAdapterSabias extends BaseAdapter implements View.OnClickListener {
	
	private Context mCtx;
	private ArrayList<Struct_Evento> mData;
	private Date fechaInicio; 
	private Date fechaFinal;
	/**
	 * Holder of the row last drawn at actualPos on tablets; onClick hides its arrow before moving
	 * the selection.
	 */
	private ViewHolder actual;
	/**
	 * Index of the selected row; -1 means the data-less constructor was used and setData has not
	 * run yet.
	 */
	public int actualPos;
	/**
	 * Holders keyed by item title, filled when a recycled row is rebound; a later item with the
	 * same title replaces the earlier entry.
	 */
	private HashMap<String, ViewHolder> holders;
	
	/**
	 * Cached views of one row plus the list position it currently shows; it is stored as the row's
	 * tag so onClick can recover the position.
	 */
	public static class ViewHolder {
		public ImageView imagen;
		public ImageView flecha;
		public int position;
	}
	
	
    // Constructor
    public ListAdapterSabias(Context ctx, ArrayList<Struct_Evento> data, Date fechaInicio,  Date fechaFinal) {
        super();
        mCtx = ctx;		
        mData = data;
        this.fechaInicio = fechaInicio;
        this.fechaFinal = fechaFinal;
        // Data is available right away, so the first row starts selected.
        actualPos = 0;
        holders = new HashMap<String, ViewHolder>();
    }

    public ListAdapterSabias(Context ctx,  Date fechaInicio,  Date fechaFinal) {
        super();       
        mCtx = ctx;
        this.fechaInicio = fechaInicio;
        this.fechaFinal = fechaFinal;
        // -1 marks that there is no data yet; setData turns it into 0 the first time data arrives.
        actualPos = -1;
        holders = new HashMap<String, ViewHolder>();
    }

    public void setData(ArrayList<Struct_Evento> data){
    	mData = data;
    	// Selects the first row only on the first call; later calls keep the current selection
    	// index.
    	if(actualPos == -1)
    		actualPos = 0;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until data is supplied, so the list can be attached before setData.
        return (mData!=null  ? mData.size() : 0);
    }

    /***
     * Getter method to get a Data Object from the List. 
     */
    @Override
    public Object getItem(int position) {   
    	// Returns null when no data list has been set.
    	Object o = null;
        try {
            o = mData.get(position);
        } catch(NullPointerException e) { }
        return o;

    }

    /***
     * Getter method to get Item's id can be used to get an object calling
     * getItem(id).
     */
    @Override
    public long getItemId(int position) {        
        return position;
    }

    @Override
    public View getView(final int position, View cv, ViewGroup parent) {     
    	if (mData.size()==position|| position < mData.size()){
    		Struct_Evento element = mData.get(position);
	    	ViewHolder holder;
	        // A row is inflated only when none is recycled; otherwise the holder stored in its tag
	        // by an earlier bind is reused.
	        if (cv == null) {   
	        	holder = new ViewHolder();
	            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cv = inflater.inflate(R.layout.item_sabias_list, parent,false);	
				holder.imagen= ((ImageView) cv.findViewById(R.id.img_sabias));	
				holder.flecha= ((ImageView) cv.findViewById(R.id.flecha));
				// On phones the arrow is never shown, so it is hidden once when the row is
				// created.
				if(!Screens.isTabletXLarge(mCtx))
					holder.flecha.setVisibility(View.INVISIBLE);
	        } else {
	        	holder = (ViewHolder) cv.getTag();	   
	        	holders.put(element.getTitle(), holder);
	        }
	        
	        // Updated on every bind because recycled rows move to different positions.
	        holder.position = position;	 
	        TextView data_comment = ((TextView) cv.findViewById(R.id.title_sabias_item));
	        TextView when= ((TextView) cv.findViewById(R.id.when_sabias));
	        TextView desc= ((TextView) cv.findViewById(R.id.data_sabias_item));                        
			// Ion loads the remote image with the default resource as both placeholder and error
			// image; items without an image URL show that resource directly.
			if (element.getImageUrl()!= null ){
				Ion.with(holder.imagen)
				.placeholder(Common.recursoDetailSabias)
				.error(Common.recursoDetailSabias)
				.load(getUrlImageResize(element));
			}else{							
				holder.imagen.setImageResource(Common.recursoDetailSabias);
			}
			if(Screens.isTabletXLarge(mCtx)){
				// Marks the row at actualPos as selected and keeps its holder so the next click
				// can hide its arrow.
				if(holder.position == actualPos){
					holder.flecha.setVisibility(View.VISIBLE);				
					element.setSelected(true);		
					actual = holder;
				}else
					holder.flecha.setVisibility(View.INVISIBLE);
			}				
			// Icon drawables are decoded here, so an out-of-memory error is logged and the row is
			// still shown.
			try {
				this.chooseIcon(element, (ImageView) cv.findViewById(R.id.icon_sabias));
			}catch (OutOfMemoryError e) {
				Log.e("LIST_SABIAS_ADAPTER", e.toString());
			}
			// The adapter is the click listener for every row; the holder set as tag below tells
			// onClick which row was tapped.
			cv.setOnClickListener(this);
			String tiempo = "";
			// The moment is compared case-insensitively with localized strings. 'durante' and
			// 'antes' offset the minute from the start date, with antes passing true; 'despues'
			// offsets it from the end date. Without the needed date or minute the time stays
			// empty.
			if (element.getMomento().equalsIgnoreCase(mCtx.getString(R.string.durante))){
				if(fechaInicio !=null && element.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(fechaInicio,element.getMinuto(),false);
					tiempo = TimeCalculator.getTime(time_offset,mCtx);
				}	
			}else if (element.getMomento().equalsIgnoreCase(mCtx.getString(R.string.antes))){
				if(fechaInicio !=null && element.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(fechaInicio,element.getMinuto(),true);	
					tiempo = TimeCalculator.getTime(time_offset,mCtx);
				}
			}else if (element.getMomento().equalsIgnoreCase(mCtx.getString(R.string.despues))){
				if(fechaFinal !=null && element.getMinuto() != null){
					String time_offset = TimeCalculator.getTimeOffset(fechaFinal,element.getMinuto(),false);	
					tiempo = TimeCalculator.getTime(time_offset,mCtx);
				}
			}
			// Tablets show the time in its own view. Phones hide that view and append the time to
			// the upper-cased category after " / ", leaving a bare trailing separator when the
			// time is empty.
			if(Screens.isTabletXLarge(mCtx)){			
				when.setText(tiempo);				
				data_comment.setText((element.getClaseEvento()).toUpperCase());				
			}else{
				when.setVisibility(View.INVISIBLE);
				data_comment.setText((element.getClaseEvento().toUpperCase()).concat(" / " + tiempo));			
			}
			desc.setText(element.getTitle());
			// The tag is set after binding, so onClick reads the holder with the current position.
			cv.setTag(holder); 		
        }   
        return cv;
    }
        
    public void addItem(Struct_Evento item){	    	
    	// New items go to the top, which shifts every index by one; actualPos is left unchanged.
    	mData.add(0,item);
    	notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {		
		// Ignores taps while the shared touch-block flag is set.
		if (!Common.bBlockTouch){
			ViewHolder element = (ViewHolder) v.getTag();
			int position = element.position;
			if(Screens.isTabletXLarge(mCtx)){
				// Clears the previous selection only when its index is still inside the list.
				if(actualPos < mData.size() && mData.get(actualPos)!= null)
					mData.get(actualPos).setSelected(false);
				mData.get(position).setSelected(true);
				actual.flecha.setVisibility(View.INVISIBLE);
				actualPos = element.position;
				((CapturaActivity)mCtx).setSelectedItem(actualPos);
				// The redraw lets getView place the arrow on the newly selected row.
				notifyDataSetChanged();
			}
			((CapturaActivity) mCtx).manageFragment(mData.get(position));
		}
	}
		
	
	/**
	 * Sets the icon background from the item's class id, with ids 9 and 12 sharing one drawable.
	 * For id 4 or any unlisted id the background is left as it was.
	 */
	public void chooseIcon(Struct_Evento element,ImageView btn) {
		switch (element.getIdClaseEvento()) {
		case 1:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.btn_icono_encuesta));
			break;
		case 2:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.btn_icono_fotogaleria));
			break;
		case 3:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_video));
			break;
		case 5:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_noticia));
			break;
		case 6:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_enlace_externo));
			break;
		case 7:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_enlace_interno)); 
			break;
		case 8:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_foto));
			break;
		case 9:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_quiz));
			break;			
		case 10:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.btn_icono_audio));
			break;		
		case 11:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.play));
			break;
		case 12:
			btn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.icono_quiz));
			break;		
		default:			
			break;
		}
	}
	
	public int getActualPos() {
		return actualPos;
	}

	public void setActualPos(int actualPos) {
		this.actualPos = actualPos;
	}	
	
	
	/**
	 * Builds the image-resizing service URL from the item image size dimens. Each dimen is read as
	 * its formatted string and its last five characters are dropped before parsing; for example
	 * "120.0dip" (8 chars) becomes 120.
	 */
	private String getUrlImageResize(Struct_Evento elemento){
    	int stringLength = mCtx.getResources().getString(R.dimen.sabias_item_img_width).length();
        String stringDimensions =
                mCtx.getResources().getString(R.dimen.sabias_item_img_width);
        int width = Integer.parseInt(stringDimensions.substring(0, stringLength - 5));
    	stringLength = mCtx.getResources().getString(R.dimen.sabias_item_img_height).length();
        String stringDimensions2 =
        		mCtx.getResources().getString(R.dimen.sabias_item_img_height);
        int height = Integer.parseInt(stringDimensions2.substring(0, stringLength - 5));
                		
    				
		String patronImagenes = "http://img.images.example/i/?w={id1}&h={id2}&i={id3}&crop=no";	
				
		patronImagenes = patronImagenes.replace("{id1}",width+"");
		// The requested height is 20 more than the dimen; for example 80 becomes 100.
		patronImagenes = patronImagenes.replace("{id2}", (height+20)+"");
		// The item's image URL is inserted as is into the query.
		patronImagenes = patronImagenes.replace("{id3}", elemento.getImageUrl());
								
								
		return patronImagenes;
	}
    
	/**
	 * Downloads and decodes an image synchronously, so it has to run off the main thread. It
	 * returns null on an I/O error, and otherwise whatever decodeStream yields, which is null for
	 * undecodable data.
	 */
	public static Bitmap getBitmapFromURL(String src) {	    
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);	       
	        return myBitmap;
	    } catch (IOException e) {	       
	        e.printStackTrace();
	        return null;
	    }
	}
    
}
