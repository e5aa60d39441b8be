/*
 * Single callback that delivers a success flag, share text, an image URL string and an int tipo.
 */
package com.sytenex.mastve.observer;

public interface Observer_ShareComments {
	public void setResult(boolean success, String shareText, String urlImage, int tipo );
	
}
