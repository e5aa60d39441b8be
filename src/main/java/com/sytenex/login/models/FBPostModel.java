/*
 * Adds the app signature, hashtags and link to a PostModel. SendButton reads the hashtags and the
 * link from it when sending; app_entity has a setter but no getter.
 */
package com.sytenex.login.models;

/** Publicacion con firma de la aplicacion, etiquetas y enlace, para las redes sociales. */
public class FBPostModel extends PostModel {

	private String app_entity;
	private String hashTags;
	private String url;

	public void setApp_entity(String app_entity) {
		this.app_entity = app_entity;
	}

	public String getHashTags() {
		return hashTags;
	}

	public void setHashTags(String hashTags) {
		this.hashTags = hashTags;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
