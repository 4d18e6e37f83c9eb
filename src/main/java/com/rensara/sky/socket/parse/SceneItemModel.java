/*
 * Holds one step of a scene: which module, address and channel to drive, the command, a delay and
 * up to eight parameter bytes. It turns that step into a fixed-length integer list for the
 * instruction stream. A step is built from a device or from an appliance bean; both pick the
 * command and parameter layout from the module and type numbers, and remote-style devices take
 * their address and channel from the first stored button. irChannel and getIrChannel convert
 * between a button index and an address/channel pair, and the item travels as a Parcelable without
 * its device or room index.
 */
package com.rensara.sky.socket.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.model.BaseModel;
import com.rensara.sky.utils.Consts;

import java.util.ArrayList;

public class SceneItemModel extends BaseModel {
    private MingouApplication myApp = MingouApplication.getInstance();
    /**
     * Rebuilds items through the protected Parcel constructor, which must read the fields in the
     * same order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<SceneItemModel> CREATOR = new Parcelable.Creator<SceneItemModel>() {
        @Override
        public SceneItemModel createFromParcel(Parcel in) {
            return new SceneItemModel(in);
        }

        @Override
        public SceneItemModel[] newArray(int size) {
            return new SceneItemModel[size];
        }
    };

    private String name;
    private int module;         // 模块
    private int type;       // 设备类型
    private int lightSensor;//光照传感器
    private int address;//地址
    private int channel;//通道
    private int channelType; //通道类型
    private int cmd;
    private int delay;// 延时
    private int length;//参数长度
    private byte[] params;//参数
    private boolean isSelected;
    private int roomIndex;  // 所属房间坐标

    /**
     * Not written to the parcel, so an unparcelled item has a null device until setDevice is
     * called. irChannel and getIrChannel dereference it.
     */
    private transient device device;

    private String roomName;

    private String action;  // the label last chosen for this step
    /**
     * Counter shared by every instance; each new item takes the next value through the field
     * initializer below. The Parcel constructor still advances it but then replaces the id with
     * the parcelled one, so a restored item keeps its earlier id.
     */
    private static int sLastItemId;
    private int sceneItemId = ++sLastItemId;  // tells this step apart in EventBusCmd posts

    public SceneItemModel() {
        // Eight zero bytes, the size getInstruct needs to fill its sixteen-slot frame exactly;
        // length stays 0.
        params = new byte[8];
    }

    /**
     * Builds a step from a device with command 2, choosing the parameter layout by module and
     * placing the light-speed byte last.
     */
    public SceneItemModel(device device) {
        this.device = device;
        this.type = device.type;
        this.name = device.name;
        this.lightSensor = 0;
        // 如果模块是0，则说明是特殊的
        if (device.module == 0) {
            // In that case typeToModule supplies the module number from the device type.
            this.module = Consts.INSTANCE.typeToModule(device.type);
        } else {
            this.module = device.module;
        }
        this.address = device.addr;
        this.channelType = device.channelType;
        this.channel = device.channel;
        this.cmd = 2;
        this.delay = device.delay;
        this.length = 0;
        params = new byte[8];

        for (int i = 0; i < 8; i++) {
            params[i] = 0;
        }
        // The speed byte is (light speed + 1) * 16 narrowed to a byte. A speed of 2 gives 48, and
        // a result of 128 wraps to -128, which getInstruct turns back into 128 through its 0xff
        // mask.
        byte j = (byte) ((MingouApplication.getInstance().allDatas.getLight_Speed() + 1) * 16);
        // Module 3 gets two bytes [0, j], module 70 gets three bytes [0, 0, j], and module 71 gets
        // five bytes with j at index 4. Any other module gets two zero bytes and no speed.
        if (module == 3) {
            length = 2;
            params[0] = 0;
            params[1] = j;
        } else if (this.module == 70) {
            length = 3;
            params[0] = 0;
            params[1] = 0;
            params[2] = j;
        } else if (this.module == 71) {
            length = 5;
            params[0] = 0;
            params[1] = 0;
            params[2] = 0;
            params[3] = 0;
            params[4] = j;
        } else {
            length = 2;
            params[0] = 0;
            params[1] = 0;
        }
        // 遥控器类设备取第一个按钮的地址和通道
        if (this.module == 4) {
            if (device.getBean().yktbtns!=null&&device.getBean().yktbtns.size()>0) {
                YaokongqiBtnBean b=device.getBean().yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        } else if (this.type == 41) {
            // Type 41 and type 42 items also get a fixed channel type: 64 and 80 respectively.
            channelType = 64;
            if(device.getBean().yktbtns!=null&&device.getBean().yktbtns.size()>0) {
                YaokongqiBtnBean b=device.getBean().yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        } else if (this.type == 42) {
            channelType = 80;
            if(device.getBean().yktbtns!=null&&device.getBean().yktbtns.size()>0) {
                YaokongqiBtnBean b=device.getBean().yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        }

        // This runs last, so for types 48 to 52 a channel type of 0 and a channel of 1 override
        // anything set above.
        if (this.type == 48 || this.type == 49 || this.type == 50 || this.type == 51 || this.type == 52) {
            this.channelType = 0;
            this.channel = 1;
        }
    }


    // 红外遥控器按钮点击第二按钮用
    public void irChannel(int buttonId) {
        // Points the step at the stored button with index buttonId. When the button list is
        // missing or too short, only the channel changes (31 for index 1, otherwise 1), and the
        // address keeps its value.
        if (device.getBean().yktbtns == null || device.getBean().yktbtns.size() < buttonId + 1) {
            // 空调的开关用于第二个按钮功能时
            if (buttonId == 1) {
                this.channel = 31;
            }
            else {
                this.channel = 1;
            }

            return;
        }

        // Otherwise the button's address and channel are taken, and index 1 on any type except 41
        // then has its channel replaced by 31. For example, buttonId 1 on type 42 ends with the
        // button's address and channel 31.
        YaokongqiBtnBean b = device.getBean().yktbtns.get(buttonId);
        this.address = b.addr;
        this.channel = b.channel;

        // 空调的开关用于第二个按钮功能时
        if (buttonId == 1 && this.type != 41) {
            this.channel = 31;
        }
    }

    /**
     * Reverse of irChannel. Channel 31 always maps back to index 1 whatever the address, and a
     * matching address-and-channel pair gives that button's index. No list, or no match, gives 0.
     */
    public int getIrChannel(int address, int channel) {
        if (channel == 31)
            return 1;

        if (device.getBean().yktbtns==null)
        {
            return 0;
        }

        // The linear search returns the first match, so duplicate buttons resolve to the lower
        // index.
        for (int i = 0; i < device.getBean().yktbtns.size(); i++) {
            YaokongqiBtnBean b= device.getBean().yktbtns.get(i);
            if (address == b.addr && channel == b.channel) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds the frame for the instruction stream: eight header values (light sensor, module,
     * address, channel type, channel, cmd, delay, length), then each parameter byte as a value
     * from 0 to 255. With the usual eight-byte params that is exactly 16 entries; shorter params
     * are padded with zeros to 16, and longer params are not cut. Header values go in as full ints
     * without masking.
     */
    public ArrayList<Integer> getInstruct() {
        ArrayList<Integer> data = new ArrayList<>();
        data.add(lightSensor);
        data.add(module);
        data.add(this.address);
        data.add(this.channelType);
        data.add(this.channel);
        data.add(cmd);
        data.add(delay);

        data.add(length);
        // Every params byte is added, not just the first length of them.
        for (Byte b : params) {
            if (b != null) {
                data.add((int) b & 0xff);
            }
        }
        for (int i = data.size(); i < 16; i++) {
            data.add(0);
        }
        return data;
    }
    /**
     * Same layout without the light-sensor value, so seven header values plus eight params make 15
     * entries, and one zero pads the list to 16.
     */
    public ArrayList<Integer> getInstruct2() {
        ArrayList<Integer> data = new ArrayList<>();
        data.add(module);
        data.add(this.address);
        data.add(this.channelType);
        data.add(this.channel);
        data.add(cmd);
        data.add(delay);

        data.add(length);
        for (Byte b : params) {
            if (b != null) {
                data.add((int) b & 0xff);
            }
        }
        for (int i = data.size(); i < 16; i++) {
            data.add(0);
        }
        return data;
    }
    /**
     * Reads the fields in exactly the order that writeToParcel writes them; changing one side
     * without the other misreads every later field. The device and room index are not restored.
     */
    protected SceneItemModel(Parcel in) {
        type = in.readInt();
        name = in.readString();
        roomName = in.readString();
        lightSensor = in.readInt();
        module = in.readInt();
        address = in.readInt();
        channelType = in.readInt();
        channel = in.readInt();
        cmd = in.readInt();
        delay = in.readInt();
        length = in.readInt();
        params = in.createByteArray();
        isSelected = in.readByte() != 0;
        action = in.readString();
        sceneItemId = in.readInt();
    }

    /**
     * Builds a step from an appliance bean with command 1. The bean's own device supplies the
     * module fallback and the delay.
     */
    public SceneItemModel(DianqiBean bean) {
        this.device = bean.getDevice();
        this.type = bean.type;
        this.name = bean.name;
        this.lightSensor = 0;
        // 如果模块是0，则说明是特殊的
        if (bean.getDevice().module == 0) {
            this.module = Consts.INSTANCE.typeToModule(bean.type);
        } else {
            this.module = bean.getDevice().module;
        }

        this.address = bean.addr;
        this.channelType = bean.chlType;
        this.channel = bean.channel;
        this.cmd = 1;
        this.delay = ((device) bean.getDevice()).delay;
        this.length = 0;
        params = new byte[8];
        // Module 3 becomes command 7 with params [0, 1], types 48, 24, 49 and 39 get two zero
        // bytes, and other types keep length 0. Here types 41 and 42 are tested before module 4,
        // the reverse of the device constructor, and module 3 takes precedence over both.
        if (this.module == 3) {
            this.cmd = 7;
            this.length = 2;
            this.params[0] = 0;
            this.params[1] = 1;
        } else if(type==48||type==24||type==49||type==39){
            this.length = 2;
            this.params[0] = 0;
            this.params[1] = 0;
        }
        else if (this.type == 41) {
            channelType = 64;
            if (bean.yktbtns!=null&&bean.yktbtns.size()>0) {
                YaokongqiBtnBean b= bean.yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        } else if (this.type == 42) {
            channelType = 80;
            if (bean.yktbtns!=null&&bean.yktbtns.size()>0) {
                YaokongqiBtnBean b= bean.yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        } else if (module == 4) {
            if (bean.yktbtns != null && bean.yktbtns.size() > 0) {
                YaokongqiBtnBean b= bean.yktbtns.get(0);
                this.address = b.addr;
                this.channel = b.channel;
            }
        }

        // As in the device constructor, this runs after the branches, so types 48 to 52 always end
        // with channel type 0 and channel 1.
        if (this.type == 48 || this.type == 49 || this.type == 50 || this.type == 51 || this.type == 52) {
            this.channelType = 0;
            this.channel = 1;
        }

        // Clears bytes from index length to 7, leaving only the first length bytes as set above.
        for (int i = length; i < 8; i++) {
            params[i] = 0;
        }
    }

    public int getRoomIndex() {
        return roomIndex;
    }

    public void setRoomIndex(int roomIndex) {
        this.roomIndex = roomIndex;
    }

    public device getDevice() {
        return device;
    }

    public void setDevice(device device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getLightSensor() {
        return lightSensor;
    }

    public void setLightSensor(int lightSensor) {
        this.lightSensor = lightSensor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getSceneItemId() {
        return sceneItemId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract that the Parcel constructor reads. The device, room index and
     * myApp are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(roomName);
        dest.writeInt(lightSensor);
        dest.writeInt(module);
        dest.writeInt(address);
        dest.writeInt(channelType);
        dest.writeInt(channel);
        dest.writeInt(cmd);
        dest.writeInt(delay);
        dest.writeInt(length);
        // Pairs with createByteArray on the reading side, which recreates an array of the written
        // size.
        dest.writeByteArray(params);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(sceneItemId);
    }
}
