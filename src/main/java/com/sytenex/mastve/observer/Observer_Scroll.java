/*
 * Single no-argument callback, loadMore, for an implementer to act on.
 */
package com.sytenex.mastve.observer;

public interface Observer_Scroll {
	public void loadMore();
}
