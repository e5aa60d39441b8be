/*
 * Parcelable holder for an avatar's image address and its selected flag, so it can travel in
 * Intents and Bundles.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Avatar of a user in a moment's strip, and whether it is the selected one.
 */
public class Struct_Avatar implements Parcelable {

	private String imageUrl;
	private boolean select;

	public Struct_Avatar() {
	}

	private Struct_Avatar(Parcel in) {
		imageUrl = in.readString();
		// Reads in the same order that writeToParcel writes; the flag travels as an int, 1 for
		// selected and 0 otherwise.
		select = in.readInt() != 0;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeInt(select ? 1 : 0);
	}

	/**
	 * Required by Parcelable; it rebuilds single avatars and sizes arrays of them.
	 */
	public static final Parcelable.Creator<Struct_Avatar> CREATOR = new Parcelable.Creator<Struct_Avatar>() {
		public Struct_Avatar createFromParcel(Parcel in) {
			return new Struct_Avatar(in);
		}

		public Struct_Avatar[] newArray(int size) {
			return new Struct_Avatar[size];
		}
	};
}
