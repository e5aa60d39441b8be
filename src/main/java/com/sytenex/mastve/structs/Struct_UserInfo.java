/*
 * Groups one user's data: an id, an avatar, login entries, three lists of strings (favoritos,
 * viendo, megusta), notifications and options. The constructor sets every field, and each field
 * has a plain getter and setter; no method reads or combines them.
 */
package com.sytenex.mastve.structs;

import java.util.ArrayList;

public class Struct_UserInfo implements Comparable<Struct_UserInfo> {

    private String id;
    private Struct_Avatar avatar;
    private ArrayList<Struct_Login> login;
    private ArrayList<String> favoritos;
    private ArrayList<String> viendo;
    private ArrayList<String> megusta;
    private ArrayList<Struct_Notificacion> notificaciones;
    private ArrayList<Struct_Opcion> opciones;

    /**
     * Keeps the list references passed in rather than copying them, so the caller and this object
     * share the same lists. Any argument may be null and is stored as null.
     */
    public Struct_UserInfo(String id, Struct_Avatar avatar,
                           ArrayList<Struct_Login> login, ArrayList<String> favoritos,
                           ArrayList<String> viendo, ArrayList<String> megusta,
                           ArrayList<Struct_Notificacion> notificaciones,
                           ArrayList<Struct_Opcion> opciones) {
        super();
        this.id = id;
        this.avatar = avatar;
        this.login = login;
        this.favoritos = favoritos;
        this.viendo = viendo;
        this.megusta = megusta;
        this.notificaciones = notificaciones;
        this.opciones = opciones;
    }


    /**
     * Returns 0 for every other user, so all instances compare equal and a stable sort leaves
     * their order unchanged.
     */
    @Override
    public int compareTo(Struct_UserInfo another) {
        return 0;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public Struct_Avatar getAvatar() {
        return avatar;
    }


    public void setAvatar(Struct_Avatar avatar) {
        this.avatar = avatar;
    }


    /**
     * Returns the stored list itself, so adding to it changes this object's data.
     */
    public ArrayList<Struct_Login> getLogin() {
        return login;
    }


    public void setLogin(ArrayList<Struct_Login> login) {
        this.login = login;
    }


    public ArrayList<String> getFavoritos() {
        return favoritos;
    }


    public void setFavoritos(ArrayList<String> favoritos) {
        this.favoritos = favoritos;
    }


    public ArrayList<String> getViendo() {
        return viendo;
    }


    public void setViendo(ArrayList<String> viendo) {
        this.viendo = viendo;
    }


    public ArrayList<String> getMegusta() {
        return megusta;
    }


    public void setMegusta(ArrayList<String> megusta) {
        this.megusta = megusta;
    }


    public ArrayList<Struct_Notificacion> getNotificaciones() {
        return notificaciones;
    }


    public void setNotificaciones(ArrayList<Struct_Notificacion> notificaciones) {
        this.notificaciones = notificaciones;
    }


    public ArrayList<Struct_Opcion> getOpciones() {
        return opciones;
    }


    public void setOpciones(ArrayList<Struct_Opcion> opciones) {
        this.opciones = opciones;
    }

}
