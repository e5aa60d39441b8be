/*
 * Callback interface with two no-argument notifications, setTimerHourUpdate and
 * setTimerParrillaUpdate.
 */
package com.sytenex.mastve.observer;

public interface Observer_Parrilla {
	
	public void setTimerHourUpdate();

	public void setTimerParrillaUpdate();

}
