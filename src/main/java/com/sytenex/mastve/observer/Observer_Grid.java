/*
 * Single callback, updateView, that receives an int starting index.
 */
package com.sytenex.mastve.observer;

public interface Observer_Grid {
	 public void updateView( int startIndex );
}
