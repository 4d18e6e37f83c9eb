/*
 * Adds a quality level from 0 to 5 on top of protocolDevice. settingQuality clamps a level, stages
 * it in tempQuality and sends it, and instructionIsReply commits it when reply type 33 arrives.
 * Query replies set on/off, and decodeCommand applies incoming level changes. The ratio helpers
 * map between a 0–100 percentage and a level.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class xinfeng extends protocolDevice {
    private String TAG = "xinfeng";
    public static final int XINFENG_QUALITY_RANGE_MIN = 0;
    public static final int XINFENG_QUALITY_RANGE_MAX = 5;

    public int quality;
    /**
     * Staged level; a type 33 reply with parameters commits it to quality, while clones and scene
     * mode commit it at once.
     */
    int tempQuality;

    public xinfeng() {
        super();
        iconName = "xinfengji";
        iconCount = 8;
        quality = 0;
    }

    @Override
    public device startClone() {
        xinfeng device = (xinfeng) super.startClone();
        device.settingQuality(quality);

        return device;
    }

    @Override
    public void instructionIsReply(int type, byte[] rec_data) {
        instruction ist = instruction.singleInstance();
        ist.dePackage(rec_data);
        if (ist.getReply() != 0) {
            Log.e(TAG, "[lightDevice]instructionIsReply:reply fail: " + type);
            instructionIsError(type, null);
            return;
        }

        int length = ist.getParamLength();
        int para = 0;
        switch (type) {
            case 1:                    //打开
                onOff = 1;
                break;
            case 2:                    //关闭
                onOff = 0;
                break;
            case 33:                   //设置档位
                if (length > 0) {
                    quality = tempQuality;
                    para = tempQuality;
                } else {
                    quality = 0;
                }
                break;
            case 11:                   //查询
                if (length > 0) {
                    // The query answer is read from byte 10; any nonzero value means on, and it is
                    // also passed on to the delegate as para.
                    para = rec_data[10] & 0xff;
                    onOff = (para > 0) ? 1 : 0;
                } else {
                    onOff = 0;
                }


                break;
            default:
                Log.e(TAG, "[xinfeng]instructionIsReply:bad cmd: " + type);
                return;
        }

        deviceMgr dm = deviceMgr.singleInstance();
        if (dm.delegate != null) {
            dm.delegate.instructionIsReply(this, type, para);
        }
    }

    public void settingQuality(int quality) {
        // Out-of-range input is clamped, so 9 becomes 5 and -1 becomes 0; the clamped local, not
        // the field, is what gets sent.
        if (quality < XINFENG_QUALITY_RANGE_MIN) {
            quality = XINFENG_QUALITY_RANGE_MIN;
        } else if (quality > XINFENG_QUALITY_RANGE_MAX) {
            quality = XINFENG_QUALITY_RANGE_MAX;
        }
        tempQuality = quality;

        // Clones only record the level and send nothing; scene mode records it immediately and
        // still sends.
        if (isClone) {
            this.quality = tempQuality;
            return;
        }

        if (isSceneMode) {
            this.quality = tempQuality;
        }


        instruction ist = instruction.singleInstance();
        makeMyInstruction(17, 2);
        int[] val = {0, quality};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();
        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 33, data, ist.dataLength, true);

    }


    @Override
    public int updateStatus() {
        updateOnOff();
        return 1;
    }

    @Override
    public boolean decodeCommand(byte[] command) {

        if (!super.decodeCommand(command)) {
            return false;
        }

        int control = command[0] & 0xff;
        switch (control) {
            case 17:
                // A control byte of 17, the same command settingQuality sends, carries the level
                // in byte 4.
                quality = command[4] & 0xff;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void combineIntructions() {
        super.combineIntructions();
    }


    public int getValueByRatio(int ratio) {
        // Rounds half up: ratio 50 gives 2.5 + 0.5 = 3, and ratio 30 gives 1.5 + 0.5 = 2.
        return (int) ((XINFENG_QUALITY_RANGE_MAX - 0) * ratio * 1.0f / 100.0f + 0.5f) + XINFENG_QUALITY_RANGE_MIN;
    }

    public float getRatioValue(int level) {
        // Adds 0.5 so that a later truncation rounds: level 3 gives 60 + 0.5 = 60.5.
        return 100.0f * (level - 0) / (XINFENG_QUALITY_RANGE_MAX - 0) + 0.5f;
    }

    @Override
    public int getUpdateCount() {
        return 1;
    }
}
