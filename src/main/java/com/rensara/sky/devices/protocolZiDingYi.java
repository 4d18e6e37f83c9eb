/*
 * Holds a user-defined instruction made of a speed byte, a check byte and a list of data bytes,
 * and can write, trigger or read it on the device. save packs all three into a parameter block
 * sent as command 64 under tag 57. send fires command 65 with the device delay, and read issues
 * command 66 under tag 59. instructionIsReply fills the fields from a read reply and tells the
 * manager's delegate when the reply succeeds. Every outgoing call first sets channelType to 255,
 * as the constructor does.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.util.L;

public class protocolZiDingYi extends protocolDevice{
    private String TAG = "protocolZiDingYi";
    
    public int zdy_speed;
    public int zdy_jiaoyan;
    /**
     * Each entry is 0 to 255; stays null until setData or a read reply fills it.
     */
    public int[] zdy_dataBytes;

    public protocolZiDingYi(){
        iconName = "protocolzdy";
        channelType = 255;
    }
    
    /**
     * dataStr is space-separated hex, e.g. "0A 1F" gives 10 and 31; each value is kept to one
     * byte, 0 to FF, as a read reply stores it. Null or empty input leaves zdy_dataBytes
     * unchanged. A non-hex token throws NumberFormatException.
     */
    public void setData(int speed, int jiaoyan, String dataStr){
        this.zdy_speed = speed;
        this.zdy_jiaoyan = jiaoyan;
        
        if(dataStr != null && dataStr.length() >= 1){
            final String separator = " ";
            String[] parts = dataStr.split(separator);
            zdy_dataBytes = new int[parts.length];
            for(int i=0; i<parts.length; i++){
                L.i(" i = "+i+" / "+parts[i]);
                zdy_dataBytes[i] = Integer.parseInt(parts[i].trim(), 16) & 0xff;
            }
        }
    }
    
    /**
     * Upper-case two-digit hex, each followed by a space, so 10 and 31 give "0A 1F ".
     * zdy_dataBytes must already be set.
     */
    public String getDataString(){
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<zdy_dataBytes.length; i++){
            builder.append(String.format("%02X ", zdy_dataBytes[i]));
        }
        return builder.toString();
    }
    
    public void save(){
        channelType = 255;
        
        instruction ins = instruction.singleInstance();

        int nDataLength = 0;
        if(zdy_dataBytes != null && zdy_dataBytes.length > 0){
            nDataLength = zdy_dataBytes.length;
        }
        
        // Parameter length is the data count plus the speed and check bytes; three data bytes give
        // 5.
        int len = nDataLength + 2;
        makeMyInstruction(64, len);
  
        int[] tempData = new int[len];
        tempData[0] = zdy_speed;
        tempData[1] = zdy_jiaoyan;
        if(zdy_dataBytes != null && zdy_dataBytes.length > 0){
            System.arraycopy(zdy_dataBytes, 0, tempData, 2, zdy_dataBytes.length);
        }
        // setParams writes into the same shared instruction that makeMyInstruction just prepared,
        // so the order makeMyInstruction, setParams, makePackage has to hold.
        ins.setParams(tempData);
        
        deviceMgr.singleInstance().sendInstruction(this, 57, ins.makePackage(), ins.dataLength, true);
    }
    
    public void send(){
        channelType = 255;
        instruction ins = instruction.singleInstance();
        
        makeMyInstruction(65, 0);
        
        // Puts this device's delay into the packet before it is framed.
        ins.setDelay(this.delay);
        deviceMgr.singleInstance().sendInstruction(this, 57, ins.makePackage(), ins.dataLength, true);
    }

    public void read(){
        channelType = 255;
        instruction ins = instruction.singleInstance();
        makeMyInstruction(66, 0);
        deviceMgr.singleInstance().sendInstruction(this, 59, ins.makePackage(), ins.dataLength, true);
    }
    
    @Override
    public device startClone(){
        protocolZiDingYi dev = (protocolZiDingYi)super.startClone();
        return dev;
    }
    
    @Override
    public void instructionIsReply(int cmd, byte[] data){
        instruction reply = instruction.singleInstance();
        reply.dePackage(data);
        Log.e(TAG, "instructionIsReply");
        int e = reply.getReply();
        if(e != 0){
            Log.e(TAG, "[lightDevice]instructionIsReply:reply fail: " + cmd);
            instructionIsError(cmd, null);
            return;
        }
        int len = reply.getParamLength();
        
        switch (cmd) {
        // Replies to tags 57 and 58 carry nothing to decode.
        case 57:
        case 58:
            break;
        case 59:
            // A read reply has speed at byte 9, check at byte 10 and data from byte 11. len counts
            // speed and check too, so len 5 gives three data bytes, and the packet must hold len +
            // 9 bytes. With len 2 or less, or a short packet, the fields keep their old values.
            if(len > 2 && data.length >= len + 9){
                zdy_speed = data[9] & 0xff;
                zdy_jiaoyan = data[10] & 0xff;
                zdy_dataBytes = new int[len - 2];
                for(int i=0; i<zdy_dataBytes.length; i++){
                    zdy_dataBytes[i] = data[i + 11] & 0xff;
                }
            }
            break;
        // Unknown commands are logged and do not reach the delegate.
        default:
            Log.e(TAG, "[xinfeng]instructionIsReply:bad cmd: " + cmd);
            return;
        }
        deviceMgr mgr = deviceMgr.singleInstance();
        if(mgr.delegate != null){
            mgr.delegate.instructionIsReply(this, cmd, 0);
        }
    }
    
    @Override
    public boolean decodeCommand(byte[] ins){
        if(super.decodeCommand(ins) == false)
            return false;
        
        int cmd = ins[0] & 0xff;
        switch(cmd){
        default:
            break;
        }
        return true;
    }
    
    @Override
    public void combineIntructions(){
        Log.e(TAG, "combineIntructions");
        send();
    }
    
}
