/*
 * Single callback, updateTwitterBtn, that receives a boolean success result.
 */
package com.sytenex.mastve.observer;

public interface Observer_LoginTwitter {
	public void updateTwitterBtn(boolean success);

}
