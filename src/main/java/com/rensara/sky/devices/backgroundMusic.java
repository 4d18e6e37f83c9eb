/*
 * Models a background-music player that is driven through command frames. Each setter, query or
 * playback method loads the shared instruction singleton through makeMyInstruction, packs it, and
 * hands it to deviceMgr with a reply code. instructionIsReply later receives the device's answer
 * under that same code, updates onOff, source or volume, and forwards the result to the manager's
 * delegate. Pending setter values wait in tempSource and tempVolume until a reply commits them,
 * except on clones, which only change local fields. decodeCommand replays stored commands 20 and
 * 21 onto source and volume.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class backgroundMusic extends protocolDevice {
    private String TAG = "backgroundMusic";

    /**
     * Bounds used by settingVolume's clamp.
     */
    public static final int BGMUSIC_VOLUME_MIN = 0;
    public static final int BGMUSIC_VOLUME_MAX = 100;

    /**
     * Values passed to settingSource are clamped to BG_SOURCE_MP3..BG_SOURCE_AUX, but values read
     * from replies or decoded commands are stored as received.
     */
    public int source;
    public int volume;

    public backgroundMusic() {
        super();

        iconName = "yinyue";
        iconCount = 1;

        source = deviceDef.BG_SOURCE_MP3;
        volume = 10;
    }

    /**
     * The clone's source and volume are copied through the setters, which only write the fields
     * and send nothing when the clone's isClone is set.
     */
    public device startClone() {
        backgroundMusic clone = (backgroundMusic) super.startClone();

        clone.settingSource(source);
        clone.settingVolume(volume);

        return clone;
    }

    /**
     * cmd is the reply code given to sendInstruction, not the device command: 28/31 answer the
     * source/volume queries, 29/30 the source/volume settings, and 54, 55, 42, 43, 44 and 36 the
     * volume-step and playback actions.
     */
    public void instructionIsReply(int cmd, byte[] receiveData) {
        instruction ins = instruction.singleInstance();
        ins.dePackage(receiveData);

        // A nonzero reply goes to instructionIsError and leaves all state untouched.
        if (ins.getReply() != 0) {
            Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }

        // Only the two set replies forward a value to the delegate; every other reply forwards 0.
        int data = 0;

        switch (cmd) {
            case 1: {
                Log.e(TAG, "打开成功");
                onOff = 1;
                break;
            }
            case 2: {
                Log.e(TAG, "关闭成功");
                onOff = 0;
                break;
            }
            case 11: {
                Log.e(TAG, "查询开关成功,开关为:" + onOff);
                // Any nonzero byte 10 counts as on, so 0x05 gives onOff = 1.
                onOff = (receiveData[10] & 0xff) > 0 ? 1 : 0;
                break;
            }
            case 28: {
                source = receiveData[10] & 0xff;
                Log.e(TAG, "查询source成功,source为:" + source);
                break;
            }
            case 29: {
                // The value committed is whatever the latest settingSource call stored. If sources
                // 1 then 2 are sent back to back, both replies commit 2.
                data = tempSource;
                source = tempSource;
                Log.e(TAG, "设置source成功,source为:" + source);
                break;
            }
            case 31: {
                volume = receiveData[10] & 0xff;
                Log.e(TAG, "查询音量成功,音量:" + volume);
                break;
            }
            case 30: {
                data = tempVolume;
                volume = tempVolume;
                Log.e(TAG, "设置音量成功,音量:" + volume);
                break;
            }
            case 42: {
                Log.e(TAG, "开，暂停,向后，向前成功");
                break;
            }
            case 55: {
                Log.e(TAG, "设置音量加成功");
                break;
            }
            case 54: {
                Log.e(TAG, "设置音量减");
                break;
            }
            case 43: {
                Log.e(TAG, "开，暂停,向后，向前成功");
                break;
            }
            case 44: {
                Log.e(TAG, "开，暂停,向后，向前成功");
                break;
            }
            case 36: {
                Log.e(TAG, "开，暂停,向后，向前成功");
                break;
            }
            // An unrecognised code returns early, so neither dianqi nor the delegate hears about
            // it.
            default: {
                Log.e(TAG, "[backgroundMusic]instructionIsReply:bad cmd: " + cmd);
                return;
            }
        }

        // The on/off indicator is refreshed after every recognised reply, including volume and
        // source replies.
        if( dianqi != null) {
            dianqi.setOnOffState( onOff == 1);
        }

        deviceMgr manager = deviceMgr.singleInstance();
        if (manager.delegate != null)
            manager.delegate.instructionIsReply(this, cmd, data);
    }

    /**
     * Written by settingSource before sending and read back when reply 29 arrives.
     */
    int tempSource;

    /**
     * A source below BG_SOURCE_MP3 becomes BG_SOURCE_MP3 and one above BG_SOURCE_AUX becomes
     * BG_SOURCE_AUX. In scene mode the field is updated at once and the frame is still sent.
     */
    public void settingSource(int temp) {
        if (temp < deviceDef.BG_SOURCE_MP3) {
            temp = deviceDef.BG_SOURCE_MP3;
        } else if (temp > deviceDef.BG_SOURCE_AUX) {
            temp = deviceDef.BG_SOURCE_AUX;
        }

        tempSource = temp;
        if (isClone) {
            source = tempSource;
            return;
        }

        if (isSceneMode) {
            source = tempSource;
        }

        instruction ins = instruction.singleInstance();
        // Device command 20 with two parameter bytes: a leading 0, then the source value.
        makeMyInstruction(20, 2);
        ins.setParams(new int[]{0,
                temp,
        });

        deviceMgr.singleInstance().sendInstruction(this, 29,
                ins.makePackage(), ins.dataLength, true);
    }

    int tempVolume;

    /**
     * For example, 150 becomes 100 and -5 becomes 0. Like settingSource, it only writes the field
     * on a clone, and in scene mode it writes the field and still sends.
     */
    public void settingVolume(int temp) {
        // 音量限制在允许范围内
        if (temp >= BGMUSIC_VOLUME_MAX) {
            temp = BGMUSIC_VOLUME_MAX;
        } else if (temp < BGMUSIC_VOLUME_MIN) {
            temp = BGMUSIC_VOLUME_MIN;
        }

        tempVolume = temp;
        if (isClone) {
            volume = tempVolume;
            return;
        }

        if (isSceneMode) {
            volume = tempVolume;
        }

        instruction ins = instruction.singleInstance();
        // Device command 21 with params {0, volume}. The reply is expected under code 30.
        makeMyInstruction(21, 2);
        ins.setParams(new int[]{0,
                temp,
        });
        deviceMgr.singleInstance().sendInstruction(this, 30,
                ins.makePackage(), ins.dataLength, true);
    }

    /**
     * The reply 28 reads the source from byte 10.
     */
    public void updateSource() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(106, 2);

        deviceMgr.singleInstance().sendInstruction(this, 28, ins.makePackage(),
                ins.dataLength, true);
    }

    public void updateVolume() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(107, 2);

        deviceMgr.singleInstance().sendInstruction(this, 31, ins.makePackage(),
                ins.dataLength, true);
    }

    /**
     * Only steps the device's volume. The local volume field is not changed, so call updateVolume
     * to resync it.
     */
    public void volumeMinus() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(12, 2);
        deviceMgr.singleInstance().sendInstruction(this,
                54, ins.makePackage(),
                ins.dataLength, true);
    }

    /**
     * Mirror of volumeMinus using device command 11, with the reply expected under code 55.
     */
    public void vomumePlus() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(11, 2);
        deviceMgr.singleInstance().sendInstruction(this,
                55, ins.makePackage(),
                ins.dataLength, true);
    }

    /**
     * Device command 31. prevSong, pause and play differ only in their device command (30, 35, 34)
     * and reply code.
     */
    public void nextSong() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(31, 2);

        deviceMgr.singleInstance().sendInstruction(this, 42, ins.makePackage(),
                ins.dataLength, true);
    }

    public void asd() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(31, 2);
        deviceMgr.singleInstance().sendInstruction(this,
                84, ins.makePackage(),
                ins.dataLength, true);
    }

    public void prevSong() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(30, 2);

        deviceMgr.singleInstance().sendInstruction(this, 43, ins.makePackage(),
                ins.dataLength, true);
    }

    public void pause() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(35, 2);

        deviceMgr.singleInstance().sendInstruction(this, 44, ins.makePackage(),
                ins.dataLength, true);
    }

    public void play() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(34, 2);

        deviceMgr.singleInstance().sendInstruction(this, 36, ins.makePackage(),
                ins.dataLength, true);
    }

    /**
     * Sends the parent's open frame first, then a separate play command.
     */
    @Override
    public void open() {
        super.open();

        play();
    }

    /**
     * Issues two queries and returns 2, matching getUpdateCount. Source is not refreshed here.
     */
    public int updateStatus() {
        updateOnOff();
        updateVolume();

        return 2;
    }

    public int getUpdateCount() {
        return 2;
    }

    /**
     * Byte 0 of a stored frame is the command and byte 4 its value, matching the {0, value}
     * parameters the setters send.
     */
    public boolean decodeCommand(byte[] receiveData) {
        if( ! super.decodeCommand( receiveData)) {
            return false;
        }

        switch (receiveData[0] & 0xff) {
            case 20: {
                source = receiveData[4] & 0xff;
                break;
            }
            case 21: {
                volume = receiveData[4] & 0xff;
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * Clears bits 0, 5 and 4, which basedevice.mergeInstruction checks for commands 1/2, 20 and
     * 21. Those commands therefore stay unmerged until the bits are set again.
     */
    @Override
    public void initSceneStatus() {
        super.initSceneStatus();

        flag &=  ~(1 | (1 << 5) | (1 << 4));

    }

    @Override
    public void combineIntructions() {
        super.combineIntructions();

    }
}
