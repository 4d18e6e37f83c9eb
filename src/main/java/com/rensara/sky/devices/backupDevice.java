/*
 * Sends a string to a device as a series of fixed-size frames and reads a stored copy back. backup
 * splits the characters into PACKAGE_SIZE chunks plus one final padded chunk and schedules each
 * send on a Handler, four seconds apart per index. sendData writes the chunk index into channel,
 * and backup sets channelType to the total chunk count, so makeMyInstruction carries both in each
 * frame header. restore requests the data back. Its reply is gunzipped into restoredStr before the
 * delegate is told.
 */
package com.rensara.sky.devices;

import android.os.Handler;
import android.util.Log;

import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

public class backupDevice extends device {
    private String TAG = "backupDevice";
    public String restoredStr;

    /**
     * Payload bytes per frame. A frame is 2 header bytes plus 7 more, then 512 payload bytes at
     * offset 9, then one trailing byte, for 522 bytes in total.
     */
    public static final int PACKAGE_SIZE = 512;

    public backupDevice() {
        super();

        onOff = 0;

        module = 64;
        type = 47;
        addr = 1;
        channel = 1;
    }

    /**
     * Each char is cast to a byte, keeping only its low 8 bits. For 1100 chars, count is 2: chunks
     * 1 and 2 go at 0 ms and 4000 ms, and chunk 3 holds the last 76 chars with the rest 0xff and
     * goes at 12000 ms. For exactly 1024 chars, the last chunk is all 0xff.
     */
    public void backup(String backupStr) {
        char[] bytesFormStr = backupStr.toCharArray();

        int count = bytesFormStr.length / PACKAGE_SIZE;

        L.i("str length = " + bytesFormStr.length + " count = " + count);

        int pos = 0;
        // Total frame count, including the final chunk that is always sent.
        channelType = count + 1;

        for (int i = 0; i < count; i++) {
            int index = i + 1;

            L.i(i + "    copy from " + pos);

            final byte[] buffer = new byte[PACKAGE_SIZE];

            for (int n = 0; n < PACKAGE_SIZE; n++) {
                buffer[n] = (byte) 0xff;
            }

            for (int j = 0; j < PACKAGE_SIZE; j++) {
                char testChar = bytesFormStr[j + pos];
                buffer[j] = (byte) testChar;
            }

            pos += PACKAGE_SIZE;

            // new Handler() binds to the calling thread's Looper, so backup must run on a thread
            // that has one.
            Handler handler = new Handler();
            final int indexFinal = index;

            handler.postDelayed(new Runnable() {
                public void run() {
                    sendData(buffer, indexFinal);
                }
            }, i * 4000);
        }

        int remains = bytesFormStr.length - pos;

        L.i("pos = " + pos + " remain = " + remains);

        final byte[] bufferLast = new byte[PACKAGE_SIZE];

        // 初始化数据
        for (int i = 0; i < PACKAGE_SIZE; i++) {
            bufferLast[i] = (byte) 0xff;
        }

        for (int i = 0; i < remains; i++) {
            char testChar = bytesFormStr[i + pos];
            bufferLast[i] = (byte) testChar;
        }

        Handler handlerLast = new Handler();

        handlerLast.postDelayed(new Runnable() {
            public void run() {
                sendData(bufferLast, count + 1);
            }
        }, (count + 1) * 4000);
    }

    /**
     * Sets channel before makeMyInstruction so the frame header carries this chunk's index.
     */
    public void sendData(byte[] datas, int index) {
        channel = index;

        instruction ins = instruction.singleInstance();
        makeMyInstruction(1, PACKAGE_SIZE);

        byte[] data = ins.getData();
        data[0] = (byte) instruction.INSTRUCTION_HEADER_1;
        data[1] = (byte) instruction.INSTRUCTION_HEADER_2;

        // The payload is copied straight into the instruction's data array. The frame is sent with
        // an explicit length of 522 instead of going through makePackage.
        data[8] = (byte) 1;

        System.arraycopy(datas, 0, data, 9, datas.length);

        data[521] = (byte) 0x9a;

        deviceMgr.singleInstance().sendInstruction(this, 80, data, 522, true);
    }

    /**
     * Device command 2 with no parameters. Its reply arrives as code 81.
     */
    public void restore() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(2, 0);
        deviceMgr.singleInstance().sendInstruction(this, 81, ins.makePackage(),
                ins.dataLength, true);
    }

    public void instructionIsReply(int cmd, byte[] receiveData) {
        // 解析字节数据
        instruction ins = instruction.singleInstance();
        ins.dePackage(receiveData);

        if (ins.getReply() != 0) {
            Log.e(TAG, "instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }

        ins.getParamLength();

        switch (cmd) {
            case 80: {
                Log.e(TAG, "写备份成功");
                break;
            }

            case 81: {
                L.i("读取备份 bytes.length = " + receiveData.length);

                // The buffer is one byte longer than the copy, so its last byte stays 0. The
                // reply's first 9 bytes and its last byte are skipped.
                byte[] bytes = new byte[receiveData.length - 9];

                System.arraycopy(receiveData, 9, bytes, 0, (receiveData.length - 10));
                String resultStr = new String(bytes);

                L.i("解压前字符串 = " + resultStr);
                deviceMgr.singleInstance().printInstruction(bytes, bytes.length);

                // ungzipString may give null, and restoredStr is then left null without trimming.
                restoredStr = SBUtil.ungzipString(resultStr);
                if(restoredStr != null) {
                    restoredStr = restoredStr.trim();
                }
                L.i("解压后字符串 = " + restoredStr);
                break;
            }

            default: {
                Log.e(TAG, "instructionIsReply:bad cmd:" + cmd);
                return;
            }
        }

        deviceMgr manager = deviceMgr.singleInstance();
        manager.delegate.instructionIsReply(this, cmd, 0);
    }

    /**
     * Stored command 1 sets on, and 2 or 4 set off.
     */
    public boolean decodeCommand(byte[] receiveData) {
        if( ! super.decodeCommand( receiveData)) {
            return false;
        }

        switch (receiveData[0] & 0xff) {
            case 1: {
                onOff = 1;
                break;
            }
            case 2:
            case 4: {
                onOff = 0;
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * Intentionally empty, so status refreshes send no on/off query for this device.
     */
    public void updateOnOff() {
    }
}
