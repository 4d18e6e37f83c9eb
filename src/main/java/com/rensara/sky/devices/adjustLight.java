/*
 * Light device that refreshes status with one brightness update.
 */
package com.rensara.sky.devices;

public class adjustLight extends lightDevice{

	public int getUpdateCount(){return 1;}
	public int updateStatus() {
		this.updateBrightness();
		return 1;
	}
}
