/*
 * Single callback, updateFbBtn, that receives a boolean success result.
 */
package com.sytenex.mastve.observer;

public interface Observer_LoginFb {
	public void updateFbBtn(boolean success);

}
