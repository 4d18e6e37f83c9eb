/*
 * A 50-byte command buffer with a used length, zeroed on creation and by clean through
 * basedevice.cleanBytes.
 */
package com.rensara.sky.devices;

public class simpleData{
	public static final int INSTRUCTION_SIMPLE_MAX_LENGTH = 50;
	
    public byte[] ins = new byte[INSTRUCTION_SIMPLE_MAX_LENGTH];
    public int len;
    
    public simpleData(){
    	basedevice.cleanBytes(ins);
        len = 0;
    }
    
    public void clean(){
    	basedevice.cleanBytes(ins);
        len = 0;
    }
}
