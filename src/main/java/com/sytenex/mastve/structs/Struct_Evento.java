package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.util.Date;

/**
 * Timeline event. bSelect and bExtra are not parcelled, so a copy read back from a Parcel has both
 * false.
 */
public class Struct_Evento implements Parcelable, Comparable<Struct_Evento>{
	
	private int idEvento;
	private int idEmision;
	private String minuto;
	private String momento;
	private String title;
	private int idClaseEvento;
	private String claseEvento;
	private String desc;
	private String urlFeed;
	private String imageUrl;
	private boolean bSelect =false;
	private Date dateTime;
	private boolean bExtra;
	
	/**Instancia sólo con el id de emisión*/
	 public Struct_Evento (int idEvento){
		
		 // The single int goes into idEmision, the field that getIdEventoAsociado returns.
		 // idEvento stays 0.
		 this.idEmision = idEvento;
	 }
	 
	 
	/**
	 * numComments is accepted but not stored. dateTime stays null until setDateTime is called.
	 */
	public Struct_Evento (int idEventoAsociado, int idEvento, String minuto, String momento,String title, int idClaseEvento, String claseEvento, String urlFeed, String numComments, String imageUrl, String desc, boolean bExtra,
			boolean bSelect){
		
		this.idEmision =idEventoAsociado;
		this.idEvento=idEvento;
		this.minuto = minuto;
		this.momento=momento;
		this.title=title;
		this.idClaseEvento=idClaseEvento;
		this.claseEvento=claseEvento;
		this.urlFeed=urlFeed;
		this.imageUrl=imageUrl;
		this.desc=desc;
		this.bExtra= bExtra;
		this.bSelect=bSelect;
	}
	 
	 // Parcelling part
	 public Struct_Evento(Parcel in) {
	 	readFromParcel(in);
	 }
	 	
	
	/**@return the title*/
	public String getTitle() {
		return title;
	}
	/**@param title the title to set*/
	public void setTitle(String title) {
		this.title = title;
	}
	/**@return the imageUrl*/
	public String getImageUrl() {
		return imageUrl;
	}
	/**@param imageUrl the imageUrl to set*/
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**@return the desc*/
	public String getDesc() {
		return desc;
	}
	/**@param desc the desc to set*/
	@SuppressWarnings("deprecation")
	public void setDesc(String desc) {
		// Se guarda el texto sin las etiquetas HTML
	     Spanned styledText = Html.fromHtml(desc);
		
		
		// Only the plain text is kept, so any markup in desc is lost for good. readFromParcel
		// restores the stored text without passing through here.
		this.desc = styledText.toString();
	}	
	/**@return the bExtra*/
	public boolean isExtra() {
		return bExtra;
	}
	/**@param bExtra the bExtra to set*/
	public void setExtra(boolean bExtra) {
		this.bExtra = bExtra;
	}
	/**@return the idEvento*/
	public int getIdEvento() {
		return idEvento;
	}
	/**@param idEvento the idEvento to set*/
	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}
	/**@return the bSelect*/
	public boolean isSelected() {
		return bSelect;
	}
	/**@param bSelect the bSelect to set*/
	public void setSelected(boolean bSelect) {
		this.bSelect = bSelect;
	}
	/**@return the idEventoAsociado*/
	public int getIdEventoAsociado() {
		return idEmision;
	}
	/**@param idEventoAsociado the idEventoAsociado to set*/
	public void setIdEventoAsociado(int idEventoAsociado) {
		this.idEmision = idEventoAsociado;
	}
	/**@return the minuto*/
	public String getMinuto() {
		return minuto;
	}
	/**@param minuto the minuto to set*/
	public void setMinuto(String minuto) {
		this.minuto = minuto;
	}
	/**@return the momento*/
	public String getMomento() {
		return momento;
	}
	/**@param momento the momento to set*/
	public void setMomento(String momento) {
		this.momento = momento;
	}
	/**@return the idClaseEvento*/
	public int getIdClaseEvento() {
		return idClaseEvento;
	}
	/**@param idClaseEvento the idClaseEvento to set*/
	public void setIdClaseEvento(int idClaseEvento) {
		this.idClaseEvento = idClaseEvento;
	}
	/**@return the claseEvento*/
	public String getClaseEvento() {
		return claseEvento;
	}
	/**@param claseEvento the claseEvento to set*/
	public void setClaseEvento(String claseEvento) {
		this.claseEvento = claseEvento;
	}
	/**@return the urlFeed*/
	public String getUrlFeed() {
		return urlFeed;
	}
	/**@param urlFeed the urlFeed to set*/
	public void setUrlFeed(String urlFeed) {
		this.urlFeed = urlFeed;
	}
	/**@return the bExtra*/
	public boolean isbExtra() {
		return bExtra;
	}
	/**@param bExtra the bExtra to set*/
	public void setbExtra(boolean bExtra) {
		this.bExtra = bExtra;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order and types must match readFromParcel exactly.
		dest.writeInt(idEmision);
		dest.writeInt(idEvento);
		dest.writeString(title);
		dest.writeString(minuto);
		dest.writeString(momento);
		dest.writeInt(idClaseEvento);
		dest.writeString(claseEvento);
		dest.writeString(urlFeed);
		dest.writeString(imageUrl);
		dest.writeString(desc);
		// dateTime must be set before parcelling, because a null value throws NullPointerException
		// here. The time travels as epoch milliseconds.
		dest.writeLong(dateTime.getTime());
	}
	private void readFromParcel(Parcel in) {  
		idEmision = in.readInt();
		idEvento = in.readInt();
		title = in.readString();
		minuto = in.readString();
		momento = in.readString();
		idClaseEvento = in.readInt();
		claseEvento = in.readString();
		urlFeed = in.readString();
		imageUrl = in.readString();
		desc = in.readString();
		dateTime = new Date(in.readLong());
	 }
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public Struct_Evento createFromParcel(Parcel in) {  
            return new Struct_Evento(in);  
        }
          
        public Struct_Evento[] newArray(int size) {  
        	return new Struct_Evento[size];  
        }  
    }; 
	/**@return the dateTime*/
	public Date getDateTime() {
		return dateTime;
	}
	/**@param dateTime the dateTime to set*/
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	@Override
	public int compareTo(Struct_Evento another) {
		// Newest first: the argument is compared with this, which reverses Date order. Both
		// dateTimes must be non-null.
		return another.getDateTime().compareTo(this.getDateTime());
	}
	
}
