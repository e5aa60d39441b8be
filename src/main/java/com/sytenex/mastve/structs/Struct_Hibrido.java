/*
 * Wraps one item that is either a moment or a comment so that both kinds can sit in one list.
 * Callers check the flag to know which getter to use. It is Parcelable, writing the flag and then
 * each wrapped object together with its class name. It is also Comparable, though every comparison
 * reports the two items as equal.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class Struct_Hibrido implements Parcelable, Comparable<Struct_Hibrido>{

	private boolean flagMomento;//false = comentario, true = momento
	private Struct_Momento momento;
	private Struct_Comentario comentario;
	
	public Struct_Hibrido(boolean flagMomento, Struct_Momento momento, Struct_Comentario comentario){
		this.flagMomento=flagMomento;
		this.momento=momento;
		this.comentario=comentario;
	}
	/**@return the flagMomento*/
	public boolean isFlagMomento() {
		return flagMomento;
	}
	/**@param flagMomento the flagMomento to set*/
	public void setFlagMomento(boolean flagMomento) {
		this.flagMomento = flagMomento;
	}
	/**@return the momento*/
	public Struct_Momento getMomento() {
		return momento;
	}
	/**@param momento the momento to set*/
	public void setMomento(Struct_Momento momento) {
		this.momento = momento;
	}
	/**@return the comentario*/
	public Struct_Comentario getComentario() {
		return comentario;
	}
	/**@param comentario the comentario to set*/
	public void setComentario(Struct_Comentario comentario) {
		this.comentario = comentario;
	}
	/**
	 * Because every pair compares equal, a stable sort such as Collections.sort leaves the items
	 * in the order they were added.
	 */
	@Override
	public int compareTo(Struct_Hibrido another) {
		//CUIDADO CON AFECTAR A LA ORDENACIÓN
		return 0;
	}
	
	// Parcelling part
	public Struct_Hibrido(Parcel in){
		readFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes first as 1 or 0. Each child then goes through writeParcelable, which also
		// records the child's class name and accepts null.
		dest.writeInt(flagMomento ? 1 : 0);
		dest.writeParcelable(momento, flags);			
		dest.writeParcelable(comentario, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public Struct_Hibrido createFromParcel(Parcel in) {  
            return new Struct_Hibrido(in);  
        }
          
        public Struct_Hibrido[] newArray(int size) {  
        	return new Struct_Hibrido[size];  
        }  
    }; 
    
    private void readFromParcel(Parcel in) {  
    	flagMomento = in.readInt() != 0;
    	// readParcelable needs the class loader of the expected type to find each child's CREATOR.
    	// The read order matches writeToParcel.
    	momento = in.readParcelable(Struct_Momento.class.getClassLoader());
    	comentario = in.readParcelable(Struct_Comentario.class.getClassLoader());
	}
}
