/*
 * Holds one shared buffer that decodes incoming reply packets and can also build outgoing ones.
 * Byte 0 and byte 1 are the header. Then come module at 2, address at 3, channel type at 4,
 * channel at 5, command at 6, a delay or reply code at 7 and the parameter length at 8. Parameters
 * start at byte 9, and the last byte is a checksum. dePackage copies a received packet in, and the
 * getters then read fields from it.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class replyInstruction {
    public static replyInstruction _instance;
    
    public static final int INSTRUCTION_HEADER_1 = 0xc9;//201
    public static final int INSTRUCTION_HEADER_2 = 0x63;
    public static final int INSTRUCTION_TAIL = 0xa9;
    public static final int INSTRUCTION_MAX_LENGTH = 600;
    public static final int INSTRUCTION_NORMAL_MAX_LENGTH = 50;
    
    /**
     * One 600-byte buffer shared by every caller through singleInstance.
     */
    byte[] data = new byte[INSTRUCTION_MAX_LENGTH];
    public int dataLength;
    
    public static replyInstruction singleInstance(){
        if(_instance == null){
            _instance = new replyInstruction();
        }
        
        return _instance;
    }
    
    public void print(){
        StringBuilder builder = new StringBuilder();
        
        for(int i=0; i<dataLength; i++){
            builder.append(String.format("%02X ", data[i]));
        }
        
        Log.e("print " + dataLength, "makeMyInstruction的指令: " + builder.toString()); 
    }
    
    public void clear(){
        for(int i=0; i<INSTRUCTION_MAX_LENGTH; i++){
            data[i] = 0;
        }
    }
    
    public byte[] makePackage(){
        int cks = 0;
        
        data[0] = (byte)INSTRUCTION_HEADER_1;
        data[1] = (byte)INSTRUCTION_HEADER_2;
        
        // Length is 9 fixed bytes, the parameters and one checksum byte; 3 parameters give 13.
        dataLength = 10 + data[8];
        
        for(int i=0; i<dataLength; i++){
            cks += data[i];
        }
        
        // The low 8 bits of the running sum become the final byte.
        data[dataLength - 1] = (byte)cks;
        return data;
    }
    
    public void dePackage(byte[] ins){
        // Clearing first means a short packet leaves zeros in unused fields, not bytes from an
        // earlier packet.
        clear();
        if(ins == null || ins.length <= 8){
            dataLength = 0;
            return;
        }
        int len = 10 + (ins[8] & 0xff);
        // The copy is capped by the declared length, the received array and the buffer. With
        // parameter length 3 (declared 13) and only 11 bytes received, 11 are copied.
        dataLength = Math.min(len, Math.min(ins.length, INSTRUCTION_MAX_LENGTH));
        System.arraycopy(ins, 0, data, 0, dataLength);
    }
    
    /**
     * Getters return signed byte values, so a field above 127 comes back negative.
     */
    public int getModule(){
        return data[2];
    }
    
    public void setModule(int t){
        data[2] = (byte)t;
    }
    
    /**
     * Port and channel share byte 5, so setting one changes the other.
     */
    public int getPort() {
		return data[5];
	}
	
	public void setPort(int port) {
		data[5] = (byte) port;
	}
    
    public int getAddr(){
        return data[3];
    }
    public void setAddr(int addr){
        data[3] = (byte)addr;
    }
    
    public int getChannel(){
        return data[5];
    }
    public void setChannel(int channel){
        data[5] = (byte)channel;
    }
    
    public int getChannelType() {
		return data[4];
	}
	
	public void setChannelType(int type) {
		data[4] = (byte) type;
	}
    
    public int getCmd(){
        return data[6];
    }
    public void setCmd(int cmd){
        data[6] = (byte)cmd;
    }
    
    public int getDelay() {
		return data[7];
	}

	public void setDelay(int delay) {
		data[7] = (byte)delay;
	}

	
    public int getParamLength(){
        return data[8];
    }
    public void setParamLength(int length){
        data[8] = (byte)length;
    }
    
    public byte[] getParams(){
        byte[] ret = new byte[INSTRUCTION_MAX_LENGTH];
        // Returns a new 600-byte array with the parameters and all bytes after them at the front;
        // its last 9 bytes stay zero.
        System.arraycopy(data, 9, ret, 0, INSTRUCTION_MAX_LENGTH - 9);
        
        return ret;
    }
    public void setParams(int[] params){
        int index = 9;
        for(int i=0; i<params.length; i++)
        {
            data[index] = (byte)params[i];
            index++;
        }
        
        print();
    }
    
    /**
     * Byte 7 holds the reply code in received packets, the same byte setDelay writes; callers
     * treat nonzero as failure.
     */
    public int getReply(){
        return data[7];
    }
    
    public byte[] getData() {
		return data;
	}

}
