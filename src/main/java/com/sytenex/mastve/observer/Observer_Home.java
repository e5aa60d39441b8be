package com.sytenex.mastve.observer;

public interface Observer_Home {

	/**
	 * Establecer las Emisiones
	 * @param success
	 */
	public void setObserverEmisiones(boolean success);
	
	public void setTimerHourUpdate(boolean isEnabled);

	public void setTimerHomeUpdate();

}
