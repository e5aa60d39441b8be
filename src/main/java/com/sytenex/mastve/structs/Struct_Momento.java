/*
 * Holds one moment's data (id, first comment, dates, image and video addresses, content and
 * comments references, a title and a list of Struct_Avatar entries) and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel and readFromParcel must handle the same
 * fields in the same order, because a Parcel is read back by position. The Parcel constructor and
 * CREATOR both go through readFromParcel. Only id, firstComment, the five strings after it and
 * originales are written, so titulo and updateDate come back null on a copy rebuilt from a parcel.
 */
package com.sytenex.mastve.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Struct_Momento implements Parcelable, Comparable<Struct_Momento> {

    private String id;
    private Struct_Comentario firstComment;
    private String creationDate;
    private String imageUrl;
    private String videoUrl;
    private String contentRef;
    private String commentsRef;
    private String updateDate;
    private String titulo;

    /**
     * The no-argument constructor leaves every field null; fill them through the setters.
     */
    public Struct_Momento() {
    }

    /**
     * Stores the given references as they are; originales and titulo stay null until their setters
     * are called.
     */
    public Struct_Momento(String id, Struct_Comentario firstComment,
                          String creationDate, String updateDate, String imageUrl,
                          String videoUrl, String contentRef, String commentsRef) {
        this.id = id;
        this.firstComment = firstComment;
        this.creationDate = creationDate;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.contentRef = contentRef;
        this.commentsRef = commentsRef;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Struct_Comentario getFirstComentario() {
        return firstComment;
    }

    public void setFirstComent(Struct_Comentario firstComment) {
        this.firstComment = firstComment;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getContentRef() {
        return contentRef;
    }

    public void setContentRef(String contentRef) {
        this.contentRef = contentRef;
    }

    public String getCommentsRef() {
        return commentsRef;
    }

    public void setCommentsRef(String commentsRef) {
        this.commentsRef = commentsRef;
    }

    /**
     * Returns 0 for every pair, so all moments compare equal and a stable sort such as
     * Collections.sort leaves their order unchanged.
     */
    @Override
    public int compareTo(Struct_Momento another) {
        return 0;
    }

    public ArrayList<Struct_Avatar> getOriginales() {
        return originales;
    }

    public void setOriginales(ArrayList<Struct_Avatar> originales) {
        this.originales = originales;
    }

    private ArrayList<Struct_Avatar> originales;


    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Lets a Parcel or an Intent extra rebuild instances; the framework calls both methods, not
     * app code.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Struct_Momento createFromParcel(Parcel source) {
            return new Struct_Momento(source);
        }

        @Override
        public Struct_Momento[] newArray(int size) {
            return new Struct_Momento[size];
        }

    };

    /**
     * Used by CREATOR; reads the parcel from its current read position onward.
     */
    public Struct_Momento(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; keep it in step with readFromParcel. firstComment
     * is written as a nested Parcelable and originales as a generic list, so its elements must be
     * types that Parcel.writeList can write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(firstComment, flags);
        dest.writeString(creationDate);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(contentRef);
        dest.writeString(commentsRef);
        dest.writeList(originales);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The class loaders let the parcel create the
     * nested Struct_Comentario and the Struct_Avatar elements; readArrayList returns a new list.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        firstComment = (Struct_Comentario) in.readParcelable(Struct_Comentario.class.getClassLoader());
        creationDate = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        contentRef = in.readString();
        commentsRef = in.readString();
        originales = in.readArrayList(Struct_Avatar.class.getClassLoader());
    }

}
