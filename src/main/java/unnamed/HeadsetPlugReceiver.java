/*
 * Broadcast receiver for headset plug events that records in remote.devicestate whether a headset
 * is connected.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenreria.android.remote.comm.RemoteControlLib;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
    private RemoteControlLib remote;

    private HeadsetPlugReceiver (RemoteControlLib remote) {
        this.remote = remote;
    }

    /**
     * The byte argument is not used; it only passes remote to the private constructor.
     */
    public HeadsetPlugReceiver (RemoteControlLib remote, byte ignored) {
        this(remote);
    }
    
    @Override
    public final void onReceive (Context context, Intent intent) {
    	if(!intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
    		return;
    	
    	int state = intent.getExtras().getInt("state");
    	int microphone = intent.getExtras().getInt("microphone");
    	remote.logger.debug("----state:" + state + "microphone" + microphone);
    	// The combined plugged and microphone message is logged only when remote.state is 2.
    	if(remote.state == 2) {
    		String msg = "received ACTION_HEADSET_PLUG: ";

    		if(state == 0) {
        		msg = msg + "Unplugged";
    		}
    		else {
        		 msg = msg + "Plugged";
    		}

    		if(microphone == 1) {
        		msg = msg + " " + "Present";
    		}
    		else {
        		msg = msg + " " + "NotPresent";
    		}

    		remote.logger.debug(msg);
    	}

    	// State 0 clears devicestate, 1 sets it, and any other value leaves it unchanged;
    	// microphone affects only logging.
    	if(state == 0) {
    		remote.logger.debug("耳机拔出");
    		remote.devicestate = false;
    	}
    	else if(state == 1) {
    		remote.devicestate = true;
    		if(microphone == 1) {
    			remote.logger.debug("带麦克风的耳机插入");
    		}
    		else {
    			remote.logger.debug("无麦克风的耳机插入");
    		}
    	}
    }
}
