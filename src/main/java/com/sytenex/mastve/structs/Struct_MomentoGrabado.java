/*
 * Holds one recorded moment: its id, a time string, a thumbnail image address and a video address,
 * plus a program id and a broadcast code that are set only through their setters. compareTo
 * reports every pair as equal.
 */
package com.sytenex.mastve.structs;

public class Struct_MomentoGrabado implements Comparable<Struct_MomentoGrabado> {

    private String id_Momento;
    private String time;
    private String imageThumbUrl;
    private String videoURL;
    private String idPrograma;
    private String codEmision;

    /**
     * Stores the four values as given; idPrograma and codEmision stay null until their setters
     * run.
     */
    public Struct_MomentoGrabado(String id_Momento, String time,
                                 String imageThumbUrl, String videoURL) {
        super();
        this.id_Momento = id_Momento;
        this.time = time;
        this.imageThumbUrl = imageThumbUrl;
        this.videoURL = videoURL;
    }


    public String getId_Momento() {
        return id_Momento;
    }


    public void setId_Momento(String id_Momento) {
        this.id_Momento = id_Momento;
    }


    public String getTime() {
        return time;
    }


    public void setTime(String time) {
        this.time = time;
    }


    public String getImageThumbUrl() {
        return imageThumbUrl;
    }


    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }


    public String getVideoURL() {
        return videoURL;
    }


    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }


    /**
     * Always returns 0, so a stable sort of a list of these keeps the order in which they were
     * added.
     */
    @Override
    public int compareTo(Struct_MomentoGrabado another) {
        return 0;
    }

    public String getIdPrograma() {
        return idPrograma;
    }

    public void setIdPrograma(String idPrograma) {
        this.idPrograma = idPrograma;
    }

    public String getCodEmision() {
        return codEmision;
    }

    public void setCodEmision(String codEmision) {
        this.codEmision = codEmision;
    }


}
