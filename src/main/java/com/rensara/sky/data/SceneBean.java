/*
 * Scene record: Gson-exposed fields, an addrDevice kept in step with the scene's name, addr and
 * channel, and Android Parcel support. Every constructor except the Parcel one runs the no-arg
 * constructor first, so bufangs and dev always exist before setData or setAddrChannel write values
 * into both the bean and dev. initScene re-syncs dev when the public fields were assigned
 * directly. The icon getters turn a numeric iconname into an asset URL through 1-based lookups in
 * resource string arrays, and SceneIconView reads the name and icon getters to draw the scene.
 */
package com.rensara.sky.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.devices.addrDevice;
import com.rensara.sky.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SceneBean extends BaseModel {
    @Expose
    public int type;
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public int addr;
    @Expose
    public int channel;
    @Expose
    public String iconname;
    /**
     * 1 means on and 0 means off, as written by setOnOffState; getBeanNameWithState picks its
     * suffix from this for non-normal types.
     */
    @Expose
    public int isOn = 1;

    @Expose
    public List<BufangBean> bufangs;

    /**
     * Back-reference installed by the SceneIconView constructor; transient, so Gson's default
     * rules and Java serialization skip it, and it is not written to the Parcel either.
     */
    private transient SceneIconView iconView;

    private int roomIndex;

    private addrDevice dev;

    /**
     * Values for type; constructors without a type argument leave it at NOROMAL_SCENE.
     */
    public static final int NOROMAL_SCENE = 0;
    public static final int CHEBUFANG = 1;

    private String roomName;

    public int getRoomIndex() {
        return roomIndex;
    }

    public void setRoomIndex(int index) {
        roomIndex = index;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SceneBean setRoomName(String name) {
        roomName = name;
        return this;
    }

    public String getRoomName() {
        return roomName;
    }

    public SceneIconView getIconView() {
        return iconView;
    }

    public void setIconView(SceneIconView iconView) {
        this.iconView = iconView;
    }

    public SceneBean() {
        type = NOROMAL_SCENE;
        bufangs = new ArrayList<>();
        dev = new addrDevice();
    }

    public void setData(String name, String iconname, int addr, int channel, int type) {
        // A null or empty name becomes "未命名", and the same value goes into dev.name.
        this.name = (name == null || name.length() < 1 ? "未命名" : name);
        this.iconname = iconname;
        this.addr = addr;
        this.channel = channel;
        this.type = type;
        dev.name = this.name;
        dev.addr = this.addr;
        dev.channel = channel;
    }

    /**
     * Copies name, icon, addr, channel, type and the bufangs elements into a new list; id, isOn,
     * roomName and roomIndex keep their defaults, and dev is a fresh addrDevice, not the source's.
     */
    public SceneBean(SceneBean bean) {
        this();
        setData(bean.name, bean.iconname, bean.addr, bean.channel, bean.type);
        bufangs.addAll(bean.bufangs);
    }

    public void setAddrChannel(int addr, int channel) {
        this.addr = addr;
        this.channel = channel;
        dev.addr = addr;
        dev.channel = channel;
    }

    /**
     * Chosen over the int overload when the last argument is boolean; it leaves type unchanged.
     * With isClone true, dev is flagged as scene mode and clone; with false, those dev flags keep
     * whatever they held.
     */
    public void setData(String name, String iconname, int addr, int channel, boolean isClone) {
        this.name = (name == null || name.length() < 1 ? "未命名" : name);
        this.iconname = iconname;
        this.addr = addr;
        this.channel = channel;
        dev.name = this.name;
        dev.addr = this.addr;
        dev.channel = channel;
        if (isClone) {
            dev.isSceneMode = true;
            dev.isClone = true;
        }
    }

    public void setSector(int sectorIndex) {
        dev.sector = sectorIndex;
    }

    public addrDevice getDevice() {
        return dev;
    }

    public SceneBean(String name, String iconName, int Addr, int Channel) {
        this();
        setData(name, iconName, Addr, Channel, NOROMAL_SCENE);
    }

    public SceneBean(String name, String iconName, int Addr, int Channel, int type) {
        this();
        setData(name, iconName, Addr, Channel, type);
    }

    /**
     * Needed after name, addr or channel are assigned directly, because those public fields do not
     * update dev on their own.
     */
    public void initScene() {
        dev.addr = addr;
        dev.channel = channel;
        dev.name = name;
    }

    public void setOnOffState(boolean onOff) {
        if (onOff) isOn = 1;
        else isOn = 0;
    }

    public void setDevice(addrDevice dev) {
        this.dev = dev;
    }

    /**
     * Assigns name as given, without the "未命名" fallback and without touching dev, so dev.name
     * stays unset until initScene or setData.
     */
    public SceneBean(String name, int id) {
        this();
        this.name = name;
        this.id = id;
    }

    /**
     * Reads in exactly the order writeToParcel writes. It does not call this(), and roomIndex and
     * iconView are not carried, so they come back as 0 and null; dev is rebuilt from the parcel.
     */
    protected SceneBean(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        addr = in.readInt();
        channel = in.readInt();
        iconname = in.readString();
        isOn = in.readInt();
        bufangs = in.createTypedArrayList(BufangBean.CREATOR);
        roomName = in.readString();
        dev = in.readParcelable(addrDevice.class.getClassLoader());
    }

    /**
     * Side effect: a null iconname is replaced by "1" and kept on the bean.
     */
    public String getIconType() {
        if (iconname == null)
            iconname = "1";
        return iconname;
    }

    public String getIconName() {
        if (iconname == null) {
            return "file:///android_asset/add_dianqi.png";
        } else {
            String sceneIconName = getSceneIconName(iconname);
            if (sceneIconName != null)
                return "file:///android_asset/" + sceneIconName;
            return iconname;
        }
    }

    /**
     * Treats icon as a 1-based index into the scene_type_icon array from app resources.
     * Non-numeric text returns null, as does a number above the array length; with 6 entries, "4"
     * returns array[3] and "7" returns null.
     */
    public String getSceneIconName(String icon) {
        int id = 0;
        try {
            id = Integer.parseInt(icon);
        } catch (NumberFormatException e) {
            return null;
        }

        String array[] = MingouApplication.getInstance().setting.getContext().getResources().getStringArray(R.array.scene_type_icon);
        if (id > array.length) {
            return null;
        }

        return array[id - 1];
    }
    public String getBeanNameWithState() {
        String name;
        // Normal scenes show the plain name; other types get "布防" appended when isOn is 1 and "撤防"
        // otherwise.
        if (type == NOROMAL_SCENE) {
            name = this.name;
            return name;
        } else {
            if (isOn == 1)
                name = this.name + "布防";
            else
                name = this.name + "撤防";
            return name;
        }
    }

    /**
     * Unlike getIconName, a null iconname is stored as "1", so the first call returns the add
     * asset but later calls resolve entry 1 of scene_type_icon.
     */
    public String getIconNameWithState() {
        if (iconname == null) {
            iconname = "1";
            return "file:///android_asset/add_dianqi.png";
        } else {
            String sceneIconName = getSceneIconName(iconname);
            if (sceneIconName != null)
                return "file:///android_asset/" + sceneIconName;
            return iconname;
        }
    }

    /**
     * Same flow as getIconNameWithState, but it looks up scene_type_banner, and the null fallback
     * is scene_1_1.png.
     */
    public String getIconNameWithState2() {
        if (iconname == null) {
            iconname = "1";
            return "file:///android_asset/scene_1_1.png";
        } else {
            String icon = getSceneIconName2(iconname);
            if (icon != null)
                return "file:///android_asset/" + icon;
            return iconname;
        }
    }

    public String getSceneIconName2(String icon) {
        int id = 0;
        try {
            id = Integer.parseInt(icon);
        } catch (NumberFormatException e) {
            return null;
        }

        String array[] = MingouApplication.getInstance().setting.getContext().getResources().getStringArray(R.array.scene_type_banner);
        if (id > array.length) {
            return null;
        }

        return array[id - 1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field; adding a field means
     * adding it at the same position in both, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(addr);
        dest.writeInt(channel);
        dest.writeString(iconname);
        dest.writeInt(isOn);
        dest.writeTypedList(bufangs);
        dest.writeString(roomName);
        dest.writeParcelable(dev, flags);
    }

    public static final Parcelable.Creator<SceneBean> CREATOR = new Parcelable.Creator<SceneBean>() {
        @Override
        public SceneBean createFromParcel(Parcel in) {
            return new SceneBean(in);
        }

        @Override
        public SceneBean[] newArray(int size) {
            return new SceneBean[size];
        }
    };
}
