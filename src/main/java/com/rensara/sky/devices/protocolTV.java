/*
 * Sends numbered commands to a TV through the shared instruction builder and passes successful
 * replies to the device manager's delegate. It has nothing to poll: updateStatus and
 * getUpdateCount both return 0.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolTV extends protocolDevice{
    private String TAG = "protocolCurtain";
    
    public protocolTV(){
        iconName = "protocolTV";
        iconCount = 1;
    }
    
    @Override
    public int getUpdateCount(){
        return 0;
    }
    
    public void send(int index){
        instruction ins = instruction.singleInstance();
        
        // makeMyInstruction must run before makePackage because both work on the one shared
        // instruction object. The packet goes out under tag 76 and asks for a reply.
        makeMyInstruction(index, 2);
        deviceMgr.singleInstance().sendInstruction(this, 76, ins.makePackage(), ins.dataLength, true);
    }
    
    @Override
    public int updateStatus(){
        return 0;
    }
    
    @Override
    public void instructionIsReply(int cmd, byte[] data){
        instruction reply = instruction.singleInstance();
        reply.dePackage(data);
        int e = reply.getReply();
        if(e != 0){
            Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }
        
        deviceMgr mgr = deviceMgr.singleInstance();
        if(mgr.delegate != null){
            mgr.delegate.instructionIsReply(this, cmd, 0);
        }
    }

}
