/*
 * Abstract base that tracks whether input and output are started, using each Gate both as a lock
 * and as its engaged flag, and calls subclass hooks on each change. Start methods return false
 * when already started, and stop methods call their hook only when started, so repeated calls do
 * nothing more.
 */
package unnamed;

import com.fenreria.android.remote.lib.LoggerUtils;

import java.io.IOException;

public abstract class Transceiver {
	
	static {
		LoggerUtils.getInstance(Transceiver.class);
	}
	
    public Transceiver(ToneConfig sendConfig, ToneConfig recvConfig) {
        super();
        this.sendConfig = null;
        this.recvConfig = null;
        this.inputGate = new Gate();
        this.outputGate = new Gate();
        this.enabledGate = new Gate();
        this.listener = null;
        this.active = false;
        this.sendConfig = sendConfig;
        this.recvConfig = recvConfig;
	}

    /**
     * The gate is set before onInputStart runs, so an exception from the hook leaves input marked
     * started.
     */
    public final boolean startInput(Boolean flushEffect) {
    	synchronized(this.inputGate) {
    		if(this.inputGate.engaged) {
                return false;
            }
    		
    		this.inputGate.engaged = true;
    		onInputStart(flushEffect);
        }

        return true;
    }
    
    public final boolean isActive() {
        return this.active;
    }

    public final boolean startOutput(Boolean flushEffect) {
    	synchronized(this.outputGate) {
    		if(this.outputGate.engaged) {
    			return false;
    		}
    		
    		// Here the hook runs before the flag is set, so a failing onOutputStart leaves output
    		// not started.
    		onOutputStart(flushEffect);
    		this.outputGate.engaged = true;
        }

        return true;
    }
    
    public final void stopInput() {
    	synchronized(this.inputGate) {
    		if(this.inputGate.engaged) {
                this.inputGate.engaged = false;
                onInputStop();
            }
        }
    }

    public final void setEnabled(boolean enabled) {
    	synchronized(this.enabledGate) {
    		this.enabledGate.engaged = enabled;
        }
    }

    public final void stopOutput() {
    	synchronized(this.outputGate) {
    		if(this.outputGate.engaged) {
                this.outputGate.engaged = false;
                onOutputStop();
            }
        }
    }

    public final boolean isInputStarted() {
        return this.inputGate.engaged;
    }

    public final boolean isOutputStarted() {
        return this.outputGate.engaged;
    }
    
    /**
     * Clears the flag without taking the lock and without calling onInputStop.
     */
    public final void resetInput(boolean force) {
    	this.inputGate.engaged = false;
    }

    /**
     * Clears the flag without taking the lock and without calling onOutputStop.
     */
    public final void resetOutput(boolean force) {
    	this.outputGate.engaged = false;
    }

    public final void setListener(Listener listener) {
    	this.listener = listener;
    }
    
    public final ToneConfig getSendConfig() {
        return this.sendConfig;
    }

    public final ToneConfig getRecvConfig() {
        return this.recvConfig;
    }
    
    protected abstract void onInputStop();

    protected abstract void onInputStart(Boolean flushEffect);
    
    public abstract void write (byte[] stream, int length) throws IOException;
    
    protected abstract void onOutputStop();
    
    protected abstract void onOutputStart(Boolean flushEffect);
	
	protected boolean active;
	protected ToneConfig sendConfig;
    protected ToneConfig recvConfig;
    protected Gate inputGate;
    protected Gate outputGate;
    protected Gate enabledGate;
    protected Listener listener;
}
