/*
 * Initializes the native camera layer with a fixed parameter string, waits three seconds, then
 * posts an empty message so the owner's camera handler calls initCamera on its thread; any
 * exception is swallowed silently.
 */
package com.rensara.sky;

import android.os.Message;

import vstc2.nativecaller.NativeCaller;

class CameraInitRunnable implements Runnable {
	final MainActivity owner;
	CameraInitRunnable(MainActivity _owner){
		this.owner = _owner;
	}

	@Override
	public void run() {
		try {
			NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
			
			Thread.sleep(3000);
			
			Message msg = new Message();
			owner.mCameraHandler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
}
