/*
 * Parcelable holder for a live channel's four text fields, so it can be passed between screens in
 * Intents.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live channel of a live-channel list: id, short title, description and image.
 */
public class Struct_Directo implements Parcelable {

	private String id;
	private String title;
	private String desc;
	private String image;

	public Struct_Directo() {
	}

	private Struct_Directo(Parcel in) {
		// Fields must be read in exactly the order that writeToParcel writes them (id, title,
		// desc, image); adding a field means changing both methods together.
		id = in.readString();
		title = in.readString();
		desc = in.readString();
		image = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields survive the round trip, since Parcel writes a null string as a marker that
		// readString turns back into null.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(image);
	}

	public static final Parcelable.Creator<Struct_Directo> CREATOR = new Parcelable.Creator<Struct_Directo>() {
		public Struct_Directo createFromParcel(Parcel in) {
			return new Struct_Directo(in);
		}

		public Struct_Directo[] newArray(int size) {
			return new Struct_Directo[size];
		}
	};
}
