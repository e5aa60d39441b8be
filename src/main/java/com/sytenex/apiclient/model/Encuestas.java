/*
 * Builds a poll from one API item with optString, so a missing id or longTitle becomes an empty
 * string. links is never null, because Links.parse returns an empty Links when the key is absent.
 */
package com.sytenex.apiclient.model;

import org.json.JSONObject;

/**
 * A poll: its id, its question and the link to its options.
 */
public class Encuestas {

	private String id;
	private String longTitle;
	private Links links;

	public static Encuestas parse(JSONObject json) {
		Encuestas e = new Encuestas();
		e.id = json.optString("id");
		e.longTitle = json.optString("longTitle");
		e.links = Links.parse(json.optJSONObject("links"));
		return e;
	}

	public String getId() {
		return id;
	}

	public String getLongTitle() {
		return longTitle;
	}

	public Links getLinks() {
		return links;
	}
}
