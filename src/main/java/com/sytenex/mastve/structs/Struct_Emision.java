/*
 * Carries one broadcast. It holds ids for the broadcast, its program and its channel, plus a
 * channel name. It also holds texts such as the name, description, motto and hashtag, start and
 * end dates and hours, a duration, a thumbnail, a video URL, a comment count and several flags.
 * Callers fill it through the long constructor or the setters and read it back through the
 * getters. writeToParcel and readFromParcel let Android copy it between components, and toString
 * gives a short one-line label.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Struct_Emision implements Parcelable {

	private String id_Emision;
	private String id_Programa;
	private String id_Canal;
	private String id_CanalName;
	
	/**
	 * Starts as an empty string rather than null when the no-argument constructor is used. The
	 * other constructors overwrite it, and the Parcel one may set it to null.
	 */
	private String emision_Name = "";
	private String emision_Programa;
	private String emision_Descripcion;
	/**
	 * Explicitly null, the same as the field default, so getDirectos returns null until a setter
	 * or a parcel fills it.
	 */
	private String directos=null;
	private String nombrePrograma;
	private String fichaTecnica;
	/**
	 * Defaults to 0 and travels through the parcel as an int.
	 */
	private int numeroComentarios; 
	private String lema;
	private String emision_hashtag=null;

	private String fecha_Inicio;
	private String fecha_Final;
	private String hora_Inicio;
	private String hora_Final;
	private String duracion;
	
	private String image_Thumb; 
	private String video_URL;
	private boolean extra;
	private boolean comenta;
	private String cod_emi;
	private boolean capturable;
	/**
	 * An int set through setMomento or read from a parcel, where it sits right after
	 * nombrePrograma.
	 */
	private int momento;
	private int id_Estado;
	

	/**
	 * Leaves every field at its default, with emision_Name as the empty string.
	 */
	public Struct_Emision() {

	}

	public Struct_Emision(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Fields with no matching parameter, such as cod_emi, capturable, momento and id_Estado, keep
	 * their defaults until their setters are called.
	 */
	public Struct_Emision(
			String id_Emision, 
			String id_Programa,
			String id_Canal,
			String id_CanalName,			
			String emision_Name,
			String emision_Programa,
			String emision_Descripcion,
			String emision_Number,
			String emision_Tipo,
			String emision_URL,
			String emision_hashtag,
			String fecha_Inicio,
			String fecha_Final,
			String duracion,
			String hora_Inicio,
			String hora_Final,
			Date publicationDate,
			String image,
			String image_Thumb, 
			String video_URL,
			boolean extra,
			boolean popular,
			boolean destacado,
			boolean comenta){

		this.id_Emision = id_Emision;
		this.id_Programa = id_Programa;
		this.id_Canal = id_Canal;
		this.id_CanalName = id_CanalName;
		
		this.emision_Name = emision_Name;
		this.emision_Programa = emision_Programa;		
		this.emision_Descripcion = emision_Descripcion;
		
		this.fecha_Inicio = fecha_Inicio;
		this.fecha_Final = fecha_Final;
		this.hora_Inicio = hora_Inicio;
		this.hora_Final = hora_Final;
		this.duracion = duracion;
		this.image_Thumb = image_Thumb;  
		this.video_URL = video_URL;
		this.extra = extra;
		this.comenta = comenta;
	}
	public String getId_Emision() {
		return id_Emision;
	}
	public void setId_Emision(String id_Emision) {
		this.id_Emision = id_Emision;
	}
	public String getId_Programa() {
		return id_Programa;
	}
	
	/**
	 * The int passed here becomes id_Estado, which getId_Estado returns.
	 */
	public void setId_Estado(int id_Emision){
		this.id_Estado=id_Emision;
	}
	
	public int getId_Estado(){
		return this.id_Estado;
	}
	
	
	public void setId_Programa(String id_Programa) {
		this.id_Programa = id_Programa;
	}
	public String getId_Canal() {
		return id_Canal;
	}
	public void setId_Canal(String id_Canal) {
		this.id_Canal = id_Canal;
	}
	
	public String getNombrePrograma() {
		return nombrePrograma;
	}
	public void setNombrePrograma(String nombrePrograma) {
		this.nombrePrograma = nombrePrograma;
	}
	public String getFichaTecnica() {
		return fichaTecnica;
	}
	public void setFichaTecnica(String fichaTecnica) {
		this.fichaTecnica = fichaTecnica;
	}
	public int getNumeroComentarios() {
		return numeroComentarios;
	}
	public void setNumeroComentarios(int numeroComentarios) {
		this.numeroComentarios = numeroComentarios;
	}
	public String getLema() {
		return lema;
	}
	public void setLema(String lema) {
		this.lema = lema;
	}
	public String getDirectos() {
		return directos;
	}
	public void setDirectos(String directos) {
		this.directos = directos;
	}
	public String getId_CanalName() {
		return id_CanalName;
	}
	public void setId_CanalName(String id_CanalName) {
		this.id_CanalName = id_CanalName;
	}
	public String getEmision_Name() {
		return emision_Name;
	}
	public void setEmision_Name(String emision_Name) {
		this.emision_Name = emision_Name;
	}
	public String getEmision_Programa() {
		return emision_Programa;
	}
	public void setEmision_Programa(String emision_Programa) {
		this.emision_Programa = emision_Programa;
	}
	public String getEmision_Descripcion() {
		return emision_Descripcion;
	}
	public void setEmision_Descripcion(String emision_Descripcion) {
		this.emision_Descripcion = emision_Descripcion;
	}
	public String getEmision_hashtag() {
		return emision_hashtag;
	}
	public void setEmision_hashtag(String emision_hashtag) {
		this.emision_hashtag = emision_hashtag;
	}
	public String getFecha_Inicio() {
		return fecha_Inicio;
	}
	public void setFecha_Inicio(String fecha_Inicio) {
		this.fecha_Inicio = fecha_Inicio;
	}
	public String getFecha_Final() {
		return fecha_Final;
	}
	public void setFecha_Final(String fecha_Final) {
		this.fecha_Final = fecha_Final;
	}
	public String getHora_Inicio() {
		return hora_Inicio;
	}
	public void setHora_Inicio(String hora_Inicio) {
		this.hora_Inicio = hora_Inicio;
	}
	public String getHora_Final() {
		return hora_Final;
	}
	public void setHora_Final(String hora_Final) {
		this.hora_Final = hora_Final;
	}
	public String getDuracion() {
		return duracion;
	}
	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}
	public String getImage_Thumb() {
		return image_Thumb;
	}
	public void setImage_Thumb(String image_Thumb) {
		this.image_Thumb = image_Thumb;
	}
	public String getVideo_URL(){
		return video_URL;
	}
	
	public void setVideo_URL(String video_URL){
		this.video_URL = video_URL;
	}
	public boolean isExtra() {
		return extra;
	}
	public void setExtra(boolean extra) {
		this.extra = extra;
	}
	public boolean isComenta() {
		return comenta;
	}
	public void setComenta(boolean comenta) {
		this.comenta = comenta;
	}
	public String getCod_emi() {
		return cod_emi;
	}
	public void setCod_emi(String cod_emi) {
		this.cod_emi = cod_emi;
	}
	public boolean isCapturable() {
		return capturable;
	}
	public void setCapturable(boolean capturable) {
		this.capturable = capturable;
	}
	/**
	 * Nothing special such as a file descriptor is written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes strings, the int comment count, three flags as ints, more strings and the int
		// momento, in exactly the order readFromParcel reads them. Both methods must keep the same
		// order and types, because a Parcel holds no field names and one mismatch shifts every
		// later value.
		dest.writeString(id_Emision);
		dest.writeString(cod_emi);
		dest.writeString(image_Thumb);
		dest.writeString(hora_Inicio);
		dest.writeString(fecha_Inicio);
		dest.writeString(hora_Final);
		dest.writeString(fecha_Final);
		dest.writeString(emision_Name);
		dest.writeString(emision_Programa);
		dest.writeString(emision_Descripcion);
		dest.writeString(id_CanalName);
		dest.writeString(id_Canal);
		dest.writeString(directos);
		dest.writeInt(numeroComentarios);
		dest.writeString(lema);
		// Each flag goes as an int, 1 for true and 0 for false. readFromParcel turns any non-zero
		// value back into true.
		dest.writeInt(extra? 1 : 0);
		dest.writeInt(comenta? 1:0);
		dest.writeInt(capturable? 1:0);
		dest.writeString(id_Programa);
		dest.writeString(nombrePrograma);
		dest.writeInt(momento);
		dest.writeString(emision_hashtag); 
		
	}

	/**
	 * Android builds instances from a Parcel through this static CREATOR. newArray only allocates
	 * a typed array of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
		public Struct_Emision createFromParcel(Parcel in) {  
			return new Struct_Emision(in);  
		}

		public Struct_Emision[] newArray(int size) {  
			return new Struct_Emision[size];  
		}  
	}; 

	/**
	 * Reads the values back in the order writeToParcel wrote them, from id_Emision first to
	 * emision_hashtag last.
	 */
	private void readFromParcel(Parcel in) {  
		id_Emision = in.readString();
		cod_emi = in.readString();
		image_Thumb = in.readString();
		hora_Inicio = in.readString();
		fecha_Inicio = in.readString();
		hora_Final = in.readString();
		fecha_Final = in.readString();
		emision_Name = in.readString();
		emision_Programa = in.readString();
		emision_Descripcion = in.readString();
		id_CanalName = in.readString();
		id_Canal = in.readString();
		directos = in.readString();
		numeroComentarios = in.readInt();
		lema = in.readString();
		extra = in.readInt()!=0;
		comenta = in.readInt()!=0;
		capturable = in.readInt()!=0;
		id_Programa=in.readString();
		nombrePrograma=in.readString();
		momento=in.readInt();
		emision_hashtag = in.readString();
	}
	@Override
	public String toString () {
		// Joins four fields with single spaces, and a null field shows as "null". For example, id
		// "7", no start hour, name "News" and channel "One" give "7 null News One".
		return id_Emision+" "+hora_Inicio+" "+emision_Name+" "+id_CanalName;
	}
	/**@return the momento*/
	public int getMomento() {
		return momento;
	}
	/**@param momento the momento to set*/
	public void setMomento(int momento) {
		this.momento = momento;
	}
}
