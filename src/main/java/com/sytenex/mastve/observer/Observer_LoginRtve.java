/*
 * Single callback, updateRtveBtn, that receives a boolean success result.
 */
package com.sytenex.mastve.observer;

public interface Observer_LoginRtve {
	public void updateRtveBtn(boolean success);

}
