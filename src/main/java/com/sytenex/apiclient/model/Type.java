/*
 * Serializable type with no state; the fixed serialVersionUID keeps stored instances readable.
 */
package com.sytenex.apiclient.model;

import java.io.Serializable;

/**
 * Type of a video, held by Video.
 */
public class Type implements Serializable {

	private static final long serialVersionUID = 1L;
}
