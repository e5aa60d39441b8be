/*
 * Carries one comment: its id, its text, a date kept as text, the author's nick, an avatar URL, a
 * reply id, a content reference, a tipology string, a title and a selection flag. Lists of
 * comments can be sorted through compareTo. As a Parcelable it can be passed between Android
 * components, and writeToParcel and readFromParcel must handle the same fields in the same order.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class Struct_Comentario implements Parcelable, Comparable<Struct_Comentario> {
	
	
	private String id;
	private String comment;
	private String readableDate;
	private String nick;
	private String avatarUrl;
	private String idRespuesta;
	private String contentRef;
	private String tipology;
	private String relatedComment;
	private String titulo;
	/**
	 * Starts false on every new object: both explicit constructors set it, and the Parcel
	 * constructor leaves the default.
	 */
	private boolean select;
	
	public Struct_Comentario(){
		select=false;
	}

	public Struct_Comentario (String id, String comentario, String date, String nick, String avatar, String tipology){
		this.id=id;
		this.comment=comentario;
		this.readableDate=date;
		this.nick=nick;
		this.avatarUrl=avatar;
		this.tipology=tipology;
		select=false;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getComentario() {
		return comment;
	}
	public void setComentario(String comentario) {
		this.comment = comentario;
	}
	public String getDate() {
		return readableDate;
	}
	public void setDate(String date) {
		this.readableDate = date;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatar() {
		return avatarUrl;
	}
	public void setAvatar(String avatar) {
		this.avatarUrl = avatar;
	}
	public String getIdRespuesta() {
		return idRespuesta;
	}
	public void setIdRespuesta(String idRespuesta) {
		this.idRespuesta = idRespuesta;
	}
	@Override
	public int compareTo(Struct_Comentario another) {
		// Compares the date strings as text with the operands swapped, so a sort puts the greater
		// string first, e.g. "b" before "a". Whether that means newest first depends on how the
		// date text is formatted.
		return another.getDate().compareTo(this.getDate());
	}
	/**
	 * True whenever idRespuesta is non-null, even when it holds an empty string.
	 */
	public boolean hasRespuestas() {		
		return this.idRespuesta != null ? true : false;
	}
	
	// Parcelling part
	public Struct_Comentario(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so the content flags are 0.
		return 0;
	}
	/**@return the contentRef*/
	public String getContentRef() {
		return contentRef;
	}
	/**@param contentRef the contentRef to set*/
	public void setContentRef(String contentRef) {
		this.contentRef = contentRef;
	}
	/**@return the tipology*/
	public String getTipology() {
		return tipology;
	}
	/**@param tipology the tipology to set*/
	public void setTipology(String tipology) {
		this.tipology = tipology;
	}
	/**@return the titulo*/
	public String getTitulo() {
		return titulo;
	}
	/**@param titulo the titulo to set*/
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	/**@return the select*/
	public boolean isSelect() {
		return select;
	}
	/**@param select the select to set*/
	public void setSelect(boolean select) {
		this.select = select;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes eight strings in a fixed order that readFromParcel reads back one by one. A
		// Parcel holds no field names, so a new field must go at the same position in both
		// methods, or every later value shifts.
		dest.writeString(id);
		dest.writeString(comment);
		dest.writeString(readableDate);
		dest.writeString(nick);
		dest.writeString(avatarUrl);
		dest.writeString(idRespuesta);
		dest.writeString(contentRef);
		dest.writeString(tipology);
	}
	
	/**
	 * Android rebuilds comments from a Parcel through this static CREATOR, which hands the Parcel
	 * to the Parcel constructor. newArray only allocates a typed array of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public Struct_Comentario createFromParcel(Parcel in) {  
            return new Struct_Comentario(in);  
        }
          
        public Struct_Comentario[] newArray(int size) {  
        	return new Struct_Comentario[size];  
        }  
    }; 
    
    private void readFromParcel(Parcel in) {  
    	id = in.readString();
    	comment = in.readString();
    	readableDate = in.readString();
    	nick = in.readString();
    	avatarUrl = in.readString();
    	idRespuesta = in.readString();
    	contentRef = in.readString();
    	tipology = in.readString();
	}	
}
