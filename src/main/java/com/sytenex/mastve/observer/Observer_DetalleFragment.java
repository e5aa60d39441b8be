/*
 * Single no-argument callback, onShowedFragment, for an implementer to act on.
 */
package com.sytenex.mastve.observer;

public interface Observer_DetalleFragment {
	public void onShowedFragment();
}
