/*
 * Holds one shared 600-byte packet buffer and its framing. Bytes 0–1 are the header, 2 the module,
 * 3 the address, 4 the channel type and 5 the channel or port. Byte 6 is the command, 7 the delay
 * or reply code, 8 the parameter count, parameters start at byte 9 and a checksum ends the packet.
 * makePackage stamps the header and checksum, and dePackage loads a received packet for the
 * getters. makePackage returns the buffer itself, so a built packet is overwritten by the next
 * build unless it was copied.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.utils.Consts;

public class instruction {
    /**
     * The header bytes depend on Consts.INSTANCE.isNew() and are fixed when the class loads.
     */
    public static final int INSTRUCTION_HEADER_1 = (Consts.INSTANCE.isNew()?0xC9:0xA9);
    public static final int INSTRUCTION_HEADER_2 = (Consts.INSTANCE.isNew()?0x63:0x20);
    public static final int INSTRUCTION_MAX_LENGTH=600;
    public static final int INSTRUCTION_NORMAL_MAX_LENGTH=50;
    byte data[] = new byte[INSTRUCTION_MAX_LENGTH];

    public void print() {
        StringBuilder st = new StringBuilder();
        for (int i = 0; i < dataLength; i++) {
            st.append(String.format("%02X ", data[i]));
        }
        Log.e("print "+dataLength, "makeMyInstruction的指令: " + st.toString());
    }
    public int dataLength;

    public static instruction _instance = null;

    static public instruction singleInstance() {
        if (_instance == null) {
            _instance = new instruction();
        }
        return _instance;
    }
    public void clear() {
        for (int i = 0; i < INSTRUCTION_MAX_LENGTH; i++) {
            data[i] = 0;
        }
    }

    public byte[] makePackage() {
        data[0] = (byte) INSTRUCTION_HEADER_1;
        data[1] = (byte) INSTRUCTION_HEADER_2;
        // Length is 10 plus the parameter count, that is 9 fixed bytes, the parameters and a
        // checksum: 2 parameters give 12 bytes, with the checksum at index 11.
        dataLength = 10 + data[8];
        byte check = 0;
        // The sum includes the checksum slot's current content, which is 0 after clear.
        for (int i = 0; i < dataLength; i++) {
            check += data[i];
        }
        // On the new protocol the sum is negated, so with a zero slot all bytes add to 0 modulo
        // 256; otherwise the plain sum is stored.
        check = (Consts.INSTANCE.isNew()?(byte)-check:(byte)check);//取负
        data[dataLength - 1] = check;
        return data;
    }

    public void dePackage(byte[] _data) {
        clear();
        // Null or short input leaves a cleared buffer, so getReply returns 0.
        if (_data == null || _data.length < 9) {
            dataLength = 0;
            return;
        }
        dataLength = 10 + _data[8];
        // A packet whose declared length does not fit is not copied, leaving the buffer cleared
        // while dataLength keeps the claimed value.
        if(dataLength >= 0 && dataLength <= _data.length && dataLength <= INSTRUCTION_MAX_LENGTH) {
            System.arraycopy(_data, 0, data, 0, dataLength);
        }
    }

    /*  <非通用指令处理函数>   */
    public int getModule() {
        // Getters return signed bytes, so values above 127 come back negative.
        return data[2];
    }

    public void setModule(int module) {
        data[2] = (byte) module;
    }

    public int getPort() {  return data[5];  }
    public void setPort(int port) { data[5] = (byte) port; }

    public int getAddr() {
        return data[3];
    }

    public void setAddr(int addr) {
        data[3] = (byte) addr;
    }

    public int getChannel() {
        return data[5];
    }

    public void setChannel(int channel) {
        data[5] = (byte) channel;
    }

    public int getChannelType() {
        return data[4];
    }

    public void setChannelType(int channelType) {
        data[4] = (byte) channelType;
    }
    public int getCmd() {
        return data[6];
    }

    public void setCmd(int cmd) {
        data[6] = (byte) cmd;
    }

    public int getDelay() {
        return data[7];
    }

    public void setDelay(int delay) {
        data[7] = (byte) delay;
    }

    public int getParamLength() {
        return data[8];
    }

    public void setParamLength(int len) {
        data[8] = (byte) len;
    }

    public byte[] getParams() {
        byte[] _data = new byte[INSTRUCTION_MAX_LENGTH];
        // Returns a new 600-byte array holding the bytes from index 9 on, with the last nine
        // always zero.
        System.arraycopy(data, 9, _data, 0, INSTRUCTION_MAX_LENGTH -9);
        return _data;
    }

    public void setParams(byte[] send_data) {
        // Writes from byte 9 and does not change the count in byte 8.
        int index = 9;
        for (int i = 0; i < send_data.length; i++) {
            data[index++] = send_data[i];
        }
        print();
    }

    public void setParams(int[] send_data) {
        int index = 9;
        for (int i = 0; i < send_data.length; i++) {
            data[index++] = (byte)send_data[i];
        }
        print();
    }

    //回复码与延时共用第7字节
    public int getReply() {
        return data[7];
    }
    /*  </非通用指令处理函数>   */
    public byte[] getData() {
        return data;
    }
}
