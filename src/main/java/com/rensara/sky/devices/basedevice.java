/*
 * Base model shared by devices: addressing fields, scene and clone state, and two lists of
 * serialized instruction frames. writeToParcel and the Parcel constructor move the fields in one
 * fixed order. makeMyInstruction loads this device's header fields into the shared instruction
 * singleton. While a scene is edited, addInstruction keeps one frame per command in
 * instructionSet. mergeInstruction then moves the frames whose command is enabled by flag bits
 * into orgInstructionSet, replacing older frames with the same command, and clears instructionSet.
 * Static helpers split and join bytes and test bits.
 */
package com.rensara.sky.devices;

import android.os.Parcel;

import com.rensara.sky.model.BaseModel;

import java.util.ArrayList;

public class basedevice extends BaseModel {
    /**
     * Any value above 0 counts as on in isOn.
     */
    public int onOff = 0;
    public int delay = 0;
    public int module;
    public int type = 0;
    public int imagetype;
    public String id = null;
    public String name = null;
    public String remark;
    public int addr = 0;
    public int channel = 0;
    public int channelType = 0;

    public String imagePath;
    public String iconName;
    public int iconCount;

    public int x, y;
    public int lightSensor;
    public boolean isSceneMode = false;
    public boolean isUpdated;
    public ArrayList<Object> instructionSet = new ArrayList<>();
    public ArrayList<Object> orgInstructionSet = new ArrayList<>();
    public boolean isClone = false;

    /**
     * Bit flags gate merging in mergeInstruction. The default 0x01 enables only the on/off pair.
     */
    public int flag = 0x01;
    public int needCheck = 0;

    public basedevice() {
    }

    public void settingOnOff(int power) {
        onOff = power;
    }

    public String getName() {
        return this.name;
    }

    public boolean isOn() {
        return onOff > 0;
    }

    /**
     * For example, (0x12, 0x34) gives 0x1234. low is not masked, so a value above 255 spills into
     * the high byte.
     */
    public static int combineBytes(int high, int low) {
        int data = (high << 8);
        data += low;
        return data;
    }

    public static int getLowByte(int value) {
        return value & 0xff;
    }

    /**
     * 0x1234 gives 0x12. Bits above 15 are dropped.
     */
    public static int getHighByte(int value) {
        return (value & 0xff00) >> 8;
    }

    public static int getBit(int value, int bit) {
        return ((value & (1 << bit)) == 0) ? 0 : 1;
    }

    public static int setBit(int value, int bit) {
        return value | (1 << bit);
    }

    /**
     * length must not exceed fromData.length, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] copyBytes(byte[] fromData, int length) {
        byte[] toData = new byte[length];
        for (int i = 0; i < length; i++) toData[i] = (byte) fromData[i];
        return toData;
    }

    public static byte[] makeBytes(int length) {
        byte[] toData = new byte[length];
        for (int i = 0; i < length; i++) toData[i] = (byte) 0;
        return toData;
    }

    public static void cleanBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) data[i] = (byte) 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one must go
     * in the same position in the other.
     */
    protected basedevice(Parcel in) {
        super();
        module = in.readInt();
        type = in.readInt();
        imagetype = in.readInt();
        id = in.readString();
        name = in.readString();
        remark = in.readString();
        addr = in.readInt();
        channel = in.readInt();
        channelType = in.readInt();
        x = in.readInt();
        y = in.readInt();
        imagePath = in.readString();
        iconName = in.readString();
        iconCount = in.readInt();
        isSceneMode = (in.readByte() != 0);
        isClone = in.readByte() != 0;
        isUpdated = in.readByte() != 0;

        lightSensor = in.readInt();
        needCheck = in.readInt();
        instructionSet = new ArrayList<>();
        in.readList(this.instructionSet, Object.class.getClassLoader());
        orgInstructionSet = new ArrayList<>();
        in.readList(this.orgInstructionSet, Object.class.getClassLoader());
        flag = in.readInt();
        onOff = in.readInt();
        delay = in.readInt();
    }

    //HEC字符串转整数, 如08 转为8
    public static int hexStringToInt(String hex) {
        // Throws NumberFormatException for text that is not hexadecimal.
        return Integer.parseInt(hex, 16);
    }

    public void addFlag(int bitFlag) {
        flag = flag |= bitFlag;
    }

    public void clrFlag(int bitFlag) {
        flag &= ~bitFlag;
    }

    public boolean hasFlag(int bitFlag) {
        return ((flag & bitFlag) != 0);
    }

    /**
     * Clears and refills the single shared instruction, so a caller must pack and send it before
     * another device builds one.
     */
    public void makeMyInstruction(int cmd, int len) {
        instruction ins = instruction.singleInstance();

        ins.clear();
        ins.setModule(module);
        ins.setAddr(addr);
        ins.setChannelType(channelType);
        ins.setChannel(channel);
        ins.setCmd(cmd);
        ins.setDelay(delay);
        ins.setParamLength(len);

        ins.print();
    }

    //打印字节数据
    private void printReceiveData(byte[] receiveData, int dataLength) {
        if (receiveData == null || dataLength <= 0) return;

        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < dataLength; i++) {
            sBuilder.append(String.format("%02X ", receiveData[i]));
        }
    }

    public void clearInsruction() {
        instructionSet.clear();
    }

    /**
     * Byte 5 of a frame is its command. The first stored frame with the same command is replaced,
     * and commands 1 and 2 count as the same. For example, adding an off frame (2) removes a
     * stored on frame (1).
     */
    public void addInstruction(byte[] instruction, int length) {
        byte cmdNumber = instruction[5];

        int count = instructionSet.size();
        for (int i = 0; i < count; i++) {
            byte[] parsed = ByteToObjectUtils.ObjectToByte(instructionSet.get(i));
            if (basedevice.codeIsSame(parsed[5], cmdNumber)) {
                instructionSet.remove(i);
                break;
            }
        }

        byte[] bytes = basedevice.copyBytes(instruction, length);
        printReceiveData(instruction, length);
        Object object = ByteToObjectUtils.ByteToObject(bytes);
        instructionSet.add(object);
    }

    /**
     * 1 and 2 match each other as well as themselves, so on and off share one slot.
     */
    public static boolean codeIsSame(int code1, int code2) {
        return (code1 == code2 || ((code1 == 1) && (code2 == 2)) || ((code1 == 2) && (code2 == 1)));
    }

    public static boolean commandIsSame(int cmd1, int cmd2) {
        return (cmd1 == cmd2 || ((cmd1 == 1) && (cmd2 == 2)) || ((cmd1 == 2) && (cmd2 == 1)));
    }

    /**
     * Flag bits enable merging per command: bit 0 for 1/2, bits 1-3 for 16-18, bit 5 for 20 and
     * bit 4 for 21. Frames that are not merged are dropped when instructionSet is cleared.
     */
    public void mergeInstruction() {
        for (Object object : instructionSet) {
            byte command = ByteToObjectUtils.ObjectToByte(object)[5];
            boolean needReplace = false;
            // Commands 65, 69 and 70 always replace. Any other command is not merged.
            switch (command) {
                case 1:
                case 2: {
                    if (hasFlag((1 << 0))) { //开关需要merge
                        needReplace = true;
                    }
                    break;
                }
                case 16:
                    if (hasFlag((1 << 1))) {
                        needReplace = true;
                    }
                    break;
                case 17:
                    if (hasFlag((1 << 2))) {
                        needReplace = true;
                    }
                    break;
                case 18:
                    if (hasFlag((1 << 3))) {
                        needReplace = true;
                    }
                    break;
                case 20:
                    if (hasFlag((1 << 5))) {
                        needReplace = true;
                    }
                    break;
                case 21:
                    if (hasFlag((1 << 4))) {
                        needReplace = true;
                    }
                    break;
                case 65:
                case 69:
                case 70:
                    needReplace = true;
                    break;
                default:
                    break;
            }

            if (!needReplace) {
                continue;
            }

            // 先删除源命令
            int size = orgInstructionSet.size();
            // Only the first matching original is removed. The break stops the loop before the
            // shrunken list can be indexed past its end.
            for (int i = 0; i < size; i++) {
                Object orgObject = orgInstructionSet.get(i);
                byte orgCommand = ByteToObjectUtils.ObjectToByte(orgObject)[5];
                if (basedevice.codeIsSame(orgCommand, command)) {
                    orgInstructionSet.remove(i);
                    break;
                }
            }

            // 再添加新命令
            orgInstructionSet.add(object);
        }

        instructionSet.clear();
    }

    /**
     * With flag at 0, only commands 65, 69 and 70 merge until bits are set through setModeFlag or
     * addFlag.
     */
    public void initSceneStatus() {
        flag = 0;
    }

    /**
     * Rebuilds orgInstructionSet from each instructionSet entry's bytes, discarding what it held
     * before.
     */
    public void saveOrgInstructionSet() {
        orgInstructionSet.clear();
        for (Object object : instructionSet) {
            byte[] bytes = ByteToObjectUtils.ObjectToByte(object);

            Object newObject = ByteToObjectUtils.ByteToObject(bytes);
            orgInstructionSet.add(newObject);
        }
    }

    /**
     * Two hex digits make one byte, and an odd trailing digit is ignored. "0A1B" writes 0x0A and
     * 0x1B from index 0 and adds 2 to len, so simpledata.ins must hold length / 2 bytes.
     */
    public void decodeSimpleInstruction(simpleData simpledata, String hexString) {
        int index = 0;
        int length = hexString.length();

        for (int i = 0; i < length - 1; i += 2) {
            String bitStr = hexString.substring(i, i + 2);
            int intBit = hexStringToInt(bitStr);

            simpledata.ins[index] = (byte) intBit;
            simpledata.len++;

            index++;
        }
    }

    /**
     * Sets or clears the given bits in flag, for example the bits that gate mergeInstruction.
     */
    public void setModeFlag(boolean enabled, int bitFlag) {
        if (enabled) {
            flag |= bitFlag;
        } else {
            flag &= ~bitFlag;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(module);
        dest.writeInt(type);
        dest.writeInt(imagetype);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeInt(addr);
        dest.writeInt(channel);
        dest.writeInt(channelType);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeString(imagePath);
        dest.writeString(iconName);
        dest.writeInt(iconCount);
        dest.writeByte((byte) (isSceneMode ? 1 : 0));
        dest.writeByte((byte) (isClone ? 1 : 0));
        dest.writeByte((byte) (isUpdated ? 1 : 0));
        dest.writeInt(lightSensor);
        dest.writeInt(needCheck);
        dest.writeList(instructionSet);
        dest.writeList(orgInstructionSet);
        dest.writeInt(flag);
        dest.writeInt(onOff);
        dest.writeInt(delay);
    }
}
