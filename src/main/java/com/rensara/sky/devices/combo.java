/*
 * A plain device whose only own setting is type code 17.
 */
package com.rensara.sky.devices;

public class combo extends device {

	public combo() {
		super();
		  
		type = 17;

	}
}
