/*
 * Mutable holder of a post: the content id and typology it answers, and its text. It is filled
 * through setters and read by SendButton when it sends the comment.
 */
package com.sytenex.login.models;

/** Una publicacion: el contenido al que responde (ctvi y tipologia) y el texto. */
public class PostModel {

	private String ctvi;
	private String tipology;
	private String comentario;

	public String getCtvi() {
		return ctvi;
	}

	public void setCtvi(String ctvi) {
		this.ctvi = ctvi;
	}

	public String getTipology() {
		return tipology;
	}

	public void setTipology(String tipology) {
		this.tipology = tipology;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
}
