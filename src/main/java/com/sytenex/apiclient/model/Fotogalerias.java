/*
 * Built from one API item. A missing htmlUrl stays null, and links is always a Links object, empty
 * when the item has no links.
 */
package com.sytenex.apiclient.model;

import org.json.JSONObject;

/**
 * A photo gallery: its page and the link to its images.
 */
public class Fotogalerias {

	private String htmlUrl;
	private Links links;

	public static Fotogalerias parse(JSONObject json) {
		Fotogalerias f = new Fotogalerias();
		f.htmlUrl = json.optString("htmlUrl", null);
		f.links = Links.parse(json.optJSONObject("links"));
		return f;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public Links getLinks() {
		return links;
	}
}
