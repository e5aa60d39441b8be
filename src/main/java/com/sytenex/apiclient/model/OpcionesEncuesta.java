/*
 * Built from one API item. A missing or non-numeric ctvId becomes 0, and a missing label or image
 * becomes an empty string, so none of the getters returns null.
 */
package com.sytenex.apiclient.model;

import org.json.JSONObject;

/**
 * An option of a poll: its id, its text and its image.
 */
public class OpcionesEncuesta {

	private int ctvId;
	private String label;
	private String image;

	public static OpcionesEncuesta parse(JSONObject json) {
		OpcionesEncuesta o = new OpcionesEncuesta();
		o.ctvId = json.optInt("ctvId");
		o.label = json.optString("label");
		o.image = json.optString("image", "");
		return o;
	}

	public int getCtvId() {
		return ctvId;
	}

	public String getLabel() {
		return label;
	}

	public String getImage() {
		return image;
	}
}
