/*
 * Holds a like or share as set by its setters; share is typed Object so any kind of shared content
 * fits, and the date stays an unparsed string.
 */
package com.sytenex.mastve.structs;

/**
 * A like or a share of a moment or comment: its id, the shared content, its tipology and when it
 * was added.
 */
public class Struct_Share {

	private String id;
	private Object share;
	private String tipology;
	private String dateOfAdded;

	public void setId(String id) {
		this.id = id;
	}

	public void setShare(Object share) {
		this.share = share;
	}

	public void setTipology(String tipology) {
		this.tipology = tipology;
	}

	public void setDateOfAdded(String dateOfAdded) {
		this.dateOfAdded = dateOfAdded;
	}
}
