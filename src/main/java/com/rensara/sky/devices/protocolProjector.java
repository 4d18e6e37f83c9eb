/*
 * Tracks a projector's on/off state and a small command index from decoded command frames, and
 * passes successful replies to the device manager's delegate. decodeCommand lets the base class
 * check the frame first. It then maps command byte 1 or 2 to on/off with index 0 or 1, and maps a
 * command 16 frame with id 2 to index 2 or 3 from its data byte. updateStatus polls through
 * updateOnOff and reports one update, which matches getUpdateCount.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolProjector extends protocolDevice{
    private String TAG = "protocolLight";
    
    /**
     * Index of the last recognised command: 0 for on, 1 for off, 2 or 3 from a command 16 frame;
     * any other frame leaves it as it was.
     */
    public int curCmdIndex;
    
    public protocolProjector(){
        iconName = "projector";
        iconCount = 1;
        curCmdIndex = 0;
    }
    
    @Override
    public boolean decodeCommand(byte[] ins){
        if(super.decodeCommand(ins) == false)
            return false;
        
        int cmd = ins[0] & 0xff;
        switch (cmd){
        case 1:
            onOff = 1;
            curCmdIndex = 0;
            break;
        case 2:
            onOff = 0;
            curCmdIndex = 1;
            break;
        case 16:
            // Byte 2 carries an id and byte 4 a value, so the frame must hold at least five bytes.
            // Only id 2 with value 1 or 2 changes the index.
            int id = ins[2] & 0xff;
            if(id == 2){
                int data = ins[4] & 0xff;
                if(data == 1){
                    curCmdIndex = 2;
                }
                else if(data == 2){
                    curCmdIndex = 3;
                }
            }
            break;
        }

        return true;
    }
    
    @Override
    public int updateStatus(){
        updateOnOff();
        
        return 1;
    }
    
    @Override
    public void instructionIsReply(int cmd, byte[] data){
        instruction reply = instruction.singleInstance();
        reply.dePackage(data);
        int e = reply.getReply();
        // A nonzero reply code goes to the error path and the delegate is not told.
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
    
    @Override
    public int getUpdateCount(){
        return 1;
    }
    
}
