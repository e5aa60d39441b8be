/*
 * Built from one API item by parse. A missing htmlUrl stays null, while a missing description or
 * foot becomes an empty string, so only the address needs a null check.
 */
package com.sytenex.apiclient.model;

import org.json.JSONObject;

/**
 * An image of a photo gallery: its address, its description (HTML) and its caption.
 */
public class Imagen {

	private String htmlUrl;
	private String description;
	private String foot;

	public static Imagen parse(JSONObject json) {
		Imagen i = new Imagen();
		i.htmlUrl = json.optString("htmlUrl", null);
		i.description = json.optString("description", "");
		i.foot = json.optString("foot", "");
		return i;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getFoot() {
		return foot;
	}
}
