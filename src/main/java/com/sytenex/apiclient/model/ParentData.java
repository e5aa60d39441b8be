/*
 * Plain holder, set and read only through its accessors, of the address a model was requested from
 * and a long for when that request was made. Both start as null and 0.
 */
package com.sytenex.apiclient.model;

/**
 * Base of the stored API models: the address each was fetched from and when.
 */
public class ParentData {

	private String urlPetition;
	private long lastPetition;

	public String getUrlPetition() {
		return urlPetition;
	}

	public void setUrlPetition(String urlPetition) {
		this.urlPetition = urlPetition;
	}

	public long getLastPetition() {
		return lastPetition;
	}

	public void setLastPetition(long lastPetition) {
		this.lastPetition = lastPetition;
	}
}
