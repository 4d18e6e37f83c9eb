/*
 * Callbacks through which connection changes, reconnect attempts, and the sending, reply or
 * failure of a device's instruction reach an implementing listener.
 */
package com.rensara.sky.devices;

public interface deviceMgrDelegate {

	public void connected();					    //connected
	
	public void disconnectedWithError(String error);//disconnected
	
	public void beforeReconnect(int iReconnectTime);//before connect time
	
	public void instructionIsSent(device Device, int instructionType);
	
	public void instructionIsReply(device Device, int instructionType, int state);//response
	
	public void instructionIsError(device Device, int instructionType, String errorMsg);//response error
}
