/*
 * Models one kind of controller device: each request builds a command in the shared `instruction`
 * singleton and hands the package to `deviceMgr` with a group number, and `instructionIsReply`
 * later dispatches the device's answer by that same group. Replies update this object's fields,
 * such as `version`, `dingweiAddr`/`dingweiChannel`, `jihuoCodeStr` and `msg`, and then notify the
 * manager's delegate. Timers make a round trip. `write_timer` stores the list in `timers`, and
 * `mergeInstructions` packs it into a 512-byte block with a checksum. `read_timer` asks for the
 * block back; the group 73 reply goes through `decodeTimerData`, which rebuilds `TimerBean`s and
 * hands them to the weakly held `Callback`.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.TimerBean;
import com.rensara.sky.utils.Consts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class yitijiDevice extends device{
    /**
     * Firmware version, taken from parameter byte 9 of the group 50 reply to `read_firm_version`.
     */
    int version;

    private String TAG = "yitijiDevice";
    /**
     * Held weakly, so registering a listener does not keep it alive; `getCallback` yields null
     * when none is set or the listener was collected.
     */
    private WeakReference<Callback> mCallback = null;

    public static short  YITIJI = 1,XIAOGUANJIA = 2,YITIJI_FUJI = 3;

    /**
     * Filled from reply bytes 9 and 10 when the group 53 answer to `dingwei` arrives.
     */
    public int dingweiAddr,dingweiChannel;

    /**
     * Twelve reply bytes (11 to 22) of the group 79 answer, rendered as 24 uppercase hex
     * characters.
     */
    public String jihuoCodeStr;

    /**
     * The list last passed to `write_timer`; `mergeInstructions` reads it, so it must be set
     * before that method runs.
     */
    public List<TimerBean> timers;

    public yitijiDevice(){
        onOff = 0;
        module = 32;
        type = 20;
        addr = channel = 1;
    }

    public interface Callback {
        void readSuccess(List<TimerBean> timers);
        void readFailed();
    }

    /**
     * Returns without sending when flag 64 is set; otherwise sends command 0x61 with no parameters
     * under group 11.
     */
    public void updateOnOff(){
        if (hasFlag(64)){
            return;
        }
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x61, 0);
        deviceMgr.singleInstance().sendInstruction(this, 11, instruction.makePackage(), instruction.dataLength, true);
    }

    //查询固件版本
    public void read_firm_version() {
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x69, 0);
        deviceMgr.singleInstance().sendInstruction(this, 50, instruction.makePackage(), instruction.dataLength, true);
    }

    /**
     * Reads the decimal digits as hex to get packed BCD, e.g. 23 becomes "23", parsed as 0x23 =
     * 35. Only inputs from 0 to 99 fit one byte.
     */
    private  int getBCDValue(int origin){
        return Integer.valueOf(Integer.parseInt(Integer.toString(origin), 16));
    }

    //修改远程密码
    public void modifyPwd(String oldPwd,String newPwd){
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x02, 12);
        int []params = new int[12];
        int i=0;
        char []old = oldPwd.toCharArray();
        for (i=0;i<old.length;i++){
            params[i] = old[i];
        }
        char [] newpsw = newPwd.toCharArray();
        for (i=0;i<newpsw.length;i++){
            params[i+6] = newpsw[i];
        }
        instruction.setParams(params);
        deviceMgr.singleInstance().sendInstruction(this, 71, instruction.makePackage(), instruction.dataLength, true);
    }

    //校时
    public void jiaoShi(int year,int month,int day,int hour,int minute,int weekday){
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x06, 7);
        instruction.setParams(new int[]{
                (getBCDValue(year % 2000)),(getBCDValue(month + 1)),(getBCDValue(day)),
                (getBCDValue(hour)),(getBCDValue(minute)),(getBCDValue(0)),(getBCDValue(weekday-1))
        });
        deviceMgr.singleInstance().sendInstruction(this, 52, instruction.makePackage(), instruction.dataLength, true);
    }

    //定位
    public void dingwei(){
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x6d, 1);
        instruction.setParams(new int[]{
                60,0,0,0,0,0
        });

        // Uses the send overload with an extra argument of 30; the answer arrives as group 53 and
        // sets `dingweiAddr` and `dingweiChannel`.
        deviceMgr.singleInstance().sendInstruction(this, 53, instruction.makePackage(), instruction.dataLength, true,30);
    }

    //查询激活码
    public void query_jihuo(){
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x81, 0);
        // The group 79 reply sets `msg` to the licence status and fills `jihuoCodeStr`.
        deviceMgr.singleInstance().sendInstruction(this, 79, instruction.makePackage(), instruction.dataLength, true,1);
    }

    /**
     * Parses the first eight characters as four hex byte pairs, e.g. "1A2B3C4D" gives 0x1A, 0x2B,
     * 0x3C, 0x4D; characters past eight are ignored. The `(byte)` cast makes pairs above 7F
     * negative ints, e.g. C0 becomes -64. Non-hex text raises `NumberFormatException`, which is
     * caught before anything is sent.
     */
    public void jihuo(String jihuoma){
        if (jihuoma.length() < 8){
            return;
        }
        char []charmac = jihuoma.toCharArray();
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x82, 4);
        try {
            int[] params = {
                    (byte) (0xFF & (Integer.parseInt(jihuoma.substring(0, 2),16))),
                    (byte) (0xFF & (Integer.parseInt(jihuoma.substring(2, 4),16))),
                    (byte) (0xFF & (Integer.parseInt(jihuoma.substring(4, 6),16))),
                    (byte) (0xFF & (Integer.parseInt(jihuoma.substring(6, 8),16)))
            };
            instruction.setParams(params);
            deviceMgr.singleInstance().sendInstruction(this, 78, instruction.makePackage(), instruction.dataLength, true);
        } catch (NumberFormatException e){
            // invalid activation code: nothing is sent
        }

    }

    //查询定时指令
    public void read_timer() {
        // Command 0x66 with no parameters; the group 73 reply is decoded by `decodeTimerData`.
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x66, 0);
        deviceMgr.singleInstance().sendInstruction(this, 73, instruction.makePackage(), instruction.dataLength, true);
    }

    public final void setCallback(Callback callback) {
        mCallback = new WeakReference<Callback>(callback);
    }

    public Callback getCallback() {
        if (mCallback != null) {
            return mCallback.get();
        }
        return null;
    }

    //写定时
    public void write_timer(List<TimerBean> timers) {
        if (timers == null){
            return;
        }
        this.timers = timers;
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        makeMyInstruction(0x17, YITIJIDEVICE_TIMER_CONTENT_SIZE);
        byte []data = instruction.getData();
        data[0] = (byte) instruction.INSTRUCTION_HEADER_1;
        data[1] = (byte)instruction.INSTRUCTION_HEADER_2;
        data[8] = 15;
        byte []timerData = new byte[data.length];
        System.arraycopy(data,9,timerData,0, data.length - 9);
        // Logs the package before the timers are merged in, so the dump shows the unfilled block.
        addrprintReceiveData(data,522);
        boolean success = mergeInstructions(timerData);
        // `mergeInstructions` as written always returns true, so this early return is not reached
        // today; if it were, nothing would be sent.
        if (!success){
            System.arraycopy(timerData,0,data,9, data.length - 9);
            return;
        }
        System.arraycopy(timerData,0,data,9, data.length - 9);
        deviceMgr.singleInstance().printInstruction(data,data.length);
        deviceMgr.singleInstance().sendInstruction(this, 51, data, 522, true);
    }

    /**
     * Logs the first `length` bytes as space-separated hex; `length` must not exceed the buffer
     * size.
     */
    private void addrprintReceiveData(byte[] buffer, int length) {
        if (buffer != null && length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append(String.format("%02X ", buffer[i]));
            }
            Log.e(TAG, "数据: ".concat(builder.toString()));
        }
    }

    /**
     * Timer block size; the checksum byte sits right after it at index 512.
     */
    public static final int YITIJIDEVICE_TIMER_CONTENT_SIZE = 512;
    public static final int YITIJIDEVICE_ONE_TIMER_LENGTH = 20;
    public static final int YITIJIDEVICE_MAX_TIMER_SIZE = 24;

    /**
     * Presets all 512 bytes to 0xFF, then writes one 20-byte record per timer. A record holds
     * onOff, weekCircle, BCD hour and BCD minute, then bytes 1 to 15 of the target device's single
     * serialized instruction in record bytes 4 to 18; byte 19 stays 0. Bytes are summed modulo
     * 256, and each padding byte adds 0xFF (that is -1); with one timer, 492 padding bytes add 20.
     * The sum is stored at index 512, negated when `Consts.INSTANCE.isNew()` holds, e.g. a sum of
     * 0x34 becomes 0xCC.
     */
    public boolean mergeInstructions(byte []timerContent){
        boolean success = true;

        for (int i=0;i<YITIJIDEVICE_TIMER_CONTENT_SIZE;i++){

            timerContent[i] = (byte)0xff;
        }

        ArrayList set = null;
        int checksum = 0;
        int filled = 0;
        for (int i=0;i<timers.size();i++){

            TimerBean timer = timers.get(i);
            // Each timer must have either `dianqi` or `scene`; this log and the device lookup
            // below dereference `scene` when `dianqi` is null.
            if(timer.dianqi != null){
                Log.e(TAG, "type = " + timer.dianqi.type + " addr = " + timer.dianqi.addr + " channel = " + timer.dianqi.channel);
            }else{
                Log.e(TAG, "type = scene " + timer.scene.name  + " addr = " + timer.scene.addr + " channel = " + timer.scene.channel);
            }

            byte []aTimer =  new byte[YITIJIDEVICE_ONE_TIMER_LENGTH];

            aTimer[0] = (byte)timers.get(i).onOff;
            aTimer[1] = (byte)timers.get(i).weekCircle;
            aTimer[2] = (byte)(getBCDValue(timers.get(i).hour));
            aTimer[3] = (byte)(getBCDValue(timers.get(i).minute));

            set = null;
            device device = timer.dianqi != null ? timer.dianqi.getDevice() : timer.scene.getDevice();
            // Devices with nonzero `needCheck` first rebuild their merged set and use
            // `orgInstructionSet`; the rest use `instructionSet` directly.
            if (device.needCheck != 0) {
                device.mergeInstruction();
                set = device.orgInstructionSet;
            } else {
                set = device.instructionSet;
            }
            Log.e("add timer", "set.size() = " + set.size() + " / " + device.isSceneMode);
             // Only a set with exactly one instruction is copied; any other size leaves record
             // bytes 4 to 18 at zero. Serialized byte 0 is skipped.
             if (set.size() == 1){
                 byte []data = ByteToObjectUtils.ObjectToByte(set.get(0));
                 for (int k=0;k<15;k++){
                     aTimer[4+k] = data[k+1];
                 }
             }
            System.arraycopy(aTimer, 0, timerContent, filled, YITIJIDEVICE_ONE_TIMER_LENGTH);
            filled += YITIJIDEVICE_ONE_TIMER_LENGTH;
            for (int k=0;k<YITIJIDEVICE_ONE_TIMER_LENGTH;k++){
                checksum += aTimer[k] & 0xff;
                checksum &= 0xff;
            }
            // Stops once the block is full so no later timers are packed.
            if (filled >= YITIJIDEVICE_TIMER_CONTENT_SIZE){
                break;
            }

        }

        // Counts the untouched 0xFF padding into the checksum so it covers the whole 512 bytes.
        while (filled < YITIJIDEVICE_TIMER_CONTENT_SIZE){
            checksum += 0xff;
            checksum &= 0xff;
            filled++;
        }

        timerContent[YITIJIDEVICE_TIMER_CONTENT_SIZE] = (byte)((Consts.INSTANCE.isNew() ? -checksum : checksum) & 0xff);

        return success;
    }

    @Override
    public device startClone(){
        return (yitijiDevice) super.startClone();
    }

    /**
     * `data` starts at the reply's parameter bytes, and `dataLength / 20` bounds the number of
     * records. The first three bytes are only logged. Reading stops at the first record whose
     * first two bytes are both 0x00 or both 0xFF, which matches the 0xFF padding
     * `mergeInstructions` writes.
     */
    public void decodeTimerData(byte []data,int dataLength){
        Callback callback = getCallback();
        List<TimerBean> timers = new ArrayList<>();
        int index = data[0];
        int count = data[1];
        int sum = data[2];
        Log.e(TAG, "len = " + dataLength + " / " + index + " / " + count + " / " + sum);
        for (int i=0;i<(dataLength / YITIJIDEVICE_ONE_TIMER_LENGTH);i++){
            if ( (((0xFF & data[i * YITIJIDEVICE_ONE_TIMER_LENGTH + 0]) == 0) && ((0xFF & data[i * YITIJIDEVICE_ONE_TIMER_LENGTH + 1]) == 0))
                    || (((0xFF & data[i * YITIJIDEVICE_ONE_TIMER_LENGTH + 0]) == 0xff) && ((0xFF & data[i * YITIJIDEVICE_ONE_TIMER_LENGTH + 1]) == 0xff))
                    ){
                break;
            }
            TimerBean timer = new TimerBean();
            timer.onOff = data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+0];
            timer.weekCircle = data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+1];
            // Unpacks BCD, e.g. 0x23 gives 2*10+3 = 23.
            timer.hour = (data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+2]/16 * 10 + data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+2]%16);
            timer.minute = (data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+3]/16 * 10 + data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+3]%16);

            int type = (0xff) & data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+4];
            int addr = (0xff) & data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+5];
            int channel = (0xff) & data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+7];
            int subchannel = (0xff) & data[i*YITIJIDEVICE_ONE_TIMER_LENGTH+8];
            MingouApplication app  = MingouApplication.getInstance();
            // Type 5 looks up a scene, and any other type looks up an appliance with a trailing 0.
            // A match is copied and its device is put in scene mode with its instructions
            // combined. A timer whose target is not found is still added with neither set.
            if (type == 5){
                SceneBean scene = app.allDatas.getSceneBean(type, addr, channel);
                if (scene != null){
                    timer.scene = new SceneBean(scene);
                    timer.scene.getDevice().isSceneMode = true;
                    timer.scene.getDevice().combineIntructions();
                }
            } else {
                DianqiBean dianqi = app.allDatas.getDianqiBean(type, addr, channel, 0);
                if (dianqi != null){
                    timer.dianqi = new DianqiBean(dianqi);
                    timer.dianqi.getDevice().isSceneMode = true;
                    timer.dianqi.getDevice().combineIntructions();
                }
            }
            timers.add(timer);
        }

        // Only success is reported here; with no live callback the decoded list is dropped.
        if (callback != null){
            callback.readSuccess(timers);
        }

    }

    @Override
    public void instructionIsReply(int group, byte []data){
        int len = 0;
        instruction instruction = com.rensara.sky.devices.instruction.singleInstance();
        instruction.dePackage(data);
        if (instruction.getReply() != 0) {
            Log.e(TAG,  "instructionIsReply:reply fail:" + group);
            if (group == 71){
                MingouApplication.getInstance().toast("修改远程密码失败");
                return;
            }
            instructionIsError(group, null);
            return;
        }
        len = instruction.getParamLength();
        switch (group) {
            case 2:
                onOff = 0;
                Log.e(TAG,"关闭成功");
                break;
            case 53:
                // Parameters start at byte 9, the same offset `write_timer` uses.
                dingweiAddr = 0xFF & data[9];
                dingweiChannel = 0xFF & data[10];
                Log.e(TAG,"定位数据返回");
                break;
            case 79:
                int status = 0xff & data[9];
                String statusString = "出厂状态";
                int day =  (0xff & data[10]);
                // Status 0 leaves the factory text, 1 means a trial with the days left from byte
                // 10, and any other value means the full version.
                switch (status){
                    case 0:
                        break;
                    case 1:
                        statusString = "试用版,距到期还有" + day + "天";
                        break;
                    default:
                        statusString = "正式版";
                }
                msg = statusString;

                byte []code = new byte[12];
                System.arraycopy(data,11,code,0,12);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < code.length; i++) {
                    builder.append(String.format("%02X", code[i]));
                }
                this.jihuoCodeStr = builder.toString();
                break;
            case 78:
                Log.e(TAG, "激活成功");
                // Byte 7 equal to 0 means activation succeeded; byte 9 picks the status text (0
                // factory, 1 trial with days from byte 10, 2 full, anything else empty).
                int active = 0xff & data[7];
                int flag = (int) (0xff & data[9]);
                statusString = "出厂状态";
                if (flag == 1){
                    statusString = "试用版,距到期还有" + (int) (0xff & data[10]) + "天";
                } else if (flag != 0){
                    statusString = "";
                }

                if (flag == 2){
                    statusString = "正式版";
                }
                if (active == 0){
                    msg = "激活成功" + ",已是" + statusString;
                } else {
                    msg = "激活失败";
                }
                break;
            case 73:
                byte []timer = new byte[data.length];
                System.arraycopy(data,9,timer,0, data.length - 9);
                // The payload copied from byte 9 onward is handed on for record decoding.
                decodeTimerData(timer, data.length - 8);
                Log.e(TAG, "读取定时成功");
                break;
            case 51:
                Log.e(TAG, "写定时成功");
                break;
            case 11:
                Log.e(TAG, "查询开关状态成功");
                break;
            case 52:
                Log.e(TAG, "校时成功");
                break;
            case 71:
                Log.e(TAG, "修改远程密码成功");
                // This branch is reached only with a zero reply code, yet it still chooses the
                // toast by byte 7.
                if ((data[7]&0xff) == 0){
                    com.rensara.sky.application.MingouApplication.getInstance().
                            toast("修改远程密码成功");
                } else {
                    com.rensara.sky.application.MingouApplication.getInstance().
                            toast("修改远程密码失败");
                }
                break;
            case 50:
                version = 0xff & data[0+9];
                Log.e(TAG, "读取固件版本");
                break;
            default:
                Log.e(TAG,  "instructionIsReply:bad cmd:" + group);
                return;
        }
        deviceMgr.singleInstance().delegate.instructionIsReply(this, group, 0);
    }

    @Override
    public boolean decodeCommand(byte []cmdData) {
        if (!super.decodeCommand(cmdData)){
            return false;
        }
        switch (0xff & cmdData[0]) {
            case 0x01:
                onOff = 1;
                break;
            case 0x02:
                onOff = 0;
                break;
            case 0x04:
                onOff = 0;
                break;
            default:
                break;
        }

        return true;
    }
}
