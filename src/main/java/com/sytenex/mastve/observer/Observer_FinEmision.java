package com.sytenex.mastve.observer;

public interface Observer_FinEmision {
	/**
	 * Fin del directo
	 */
	public void setTimerFinEmision();
}
