package com.sytenex.mastve.structs;

/**
 * A like or a share of a moment or comment: its id, the shared content and its tipology.
 */
public class Struct_Share {

	private String id;
	private Object share;
	private String tipology;

	public void setId(String id) {
		this.id = id;
	}

	public void setShare(Object share) {
		this.share = share;
	}

	public void setTipology(String tipology) {
		this.tipology = tipology;
	}
}
