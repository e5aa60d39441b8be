/*
 * Parsed from an item's links object by the model factories in this package. A null object gives a
 * Links whose two references are null, and so does an absent key.
 */
package com.sytenex.apiclient.model;

import org.json.JSONObject;

/**
 * Links of an API item to its related lists: the images of a gallery, the options of a poll.
 */
public class Links {

	private String multimediasRef;
	private String optionsRef;

	static Links parse(JSONObject json) {
		Links links = new Links();
		if (json != null) {
			links.multimediasRef = json.optString("multimediasRef", null);
			links.optionsRef = json.optString("optionsRef", null);
		}
		return links;
	}

	public String getMultimediasRef() {
		return multimediasRef;
	}

	public String getOptionsRef() {
		return optionsRef;
	}
}
