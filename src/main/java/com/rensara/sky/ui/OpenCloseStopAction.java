/*
 * Callback contract with three commands: open, close and stop.
 */
package com.rensara.sky.ui;

public interface OpenCloseStopAction {
	public void open();
	public void close();
	public void stop();
}
