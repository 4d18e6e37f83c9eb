/*
 * Root of the Gson-serialized data model: settings, rooms with their devices and scenes, guide
 * devices, input devices and device timer groups. Settings accessors create a SettingsBean on
 * first use, so none of them sees a null settings object, and the list getters create empty lists
 * lazily. Room operations index into rooms directly, and rooms is never created here, so it must
 * already be set. Lookups scan rooms in order, return the first match and write that room's index
 * onto the found object.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;
import com.rensara.sky.model.PanelModel;
import com.rensara.sky.utils.Consts;

import java.util.ArrayList;
import java.util.List;

public class DataBean {

    @Expose
    public SettingsBean settings;

    @Expose
    public List<RoomBean> rooms;

    @Expose
    public List<DianqiBean> guides;

    @Expose
    public List<InputDianqiBean> inputs;

    @Expose
    public List<DeviceTimersBean> timers;

    /**
     * Creates an empty list lazily, so callers can add timers before any have been loaded.
     */
    public List<DeviceTimersBean> getTimers() {
        if (timers == null) {
            timers = new ArrayList<>();
        }
        return timers;
    }

    /**
     * A null argument is ignored and keeps the current list. Otherwise the field gets a new
     * ArrayList filled from the argument, so later adds or removes on the caller's list are not
     * seen here.
     */
    public void setTimers(List<DeviceTimersBean> timers) {
        if (timers == null) {
            return;
        }
        this.timers = new ArrayList<>(timers);
    }

    public List<DianqiBean> getGuides() {
        if (null == guides) {
            guides = new ArrayList<DianqiBean>();
        }
        return this.guides;
    }

    public List<InputDianqiBean> getInputs() {
        if (null == inputs) {
            inputs = new ArrayList<InputDianqiBean>();
        }
        return inputs;
    }

    /**
     * Searches linearly for the first input with the given address and channel, and returns null
     * when none matches.
     */
    public InputDianqiBean getInput(int addr, int chl) {
        if (null == inputs) {
            inputs = new ArrayList<InputDianqiBean>();
        }
        for (InputDianqiBean bean : inputs) {
            if (bean.addr == addr && bean.channel == chl) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Sums getTimesCount over every group: groups holding 2 and 3 timers give 5, and a null list
     * gives 0.
     */
    public int getTotalTimersCount() {
        if (timers == null) {
            return 0;
        }
        int res = 0;
        for (DeviceTimersBean deviceTimersBean : timers) {
            res += deviceTimersBean.getTimesCount();
        }
        return res;
    }

    public String getAdminPwd() {
        // Every settings accessor below repeats this lazy creation, so a parsed document without
        // settings still answers with a fresh SettingsBean's values.
        if (null == settings) {
            settings = new SettingsBean();
        }

        return settings.AdminPwd;
    }

    public boolean isSceneSecondConfirm() {
        if (null == settings) {
            settings = new SettingsBean();
        }

        // Stored as an int flag: only 1 reads as true, and any other stored value reads as false.
        return settings.sceneSecondConfirm == 1 ? true : false;
    }

    public void setSceneSecondConfirm(boolean sceneSecondConfirm) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        if (sceneSecondConfirm) {
            settings.sceneSecondConfirm = 1;
        } else {
            settings.sceneSecondConfirm = 0;
        }
    }

    public boolean isAutoplay_3G() {
        if (null == settings) {
            settings = new SettingsBean();
        }

        return settings.Autoplay_3G == 1 ? true : false;
    }

    public void setAutoplay_3G(boolean autoplay_3G) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        if (autoplay_3G) {
            settings.Autoplay_3G = 1;
        } else {
            settings.Autoplay_3G = 0;
        }
    }

    public void setLight_Speed(int light_Speed) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        settings.Light_Speed = light_Speed;
    }

    public int getLight_Speed() {
        if (null == settings) {
            settings = new SettingsBean();
        }
        // Values above 4 are reset to 2 and written back, so a stored 7 returns 2 and stays 2.
        // Values of 4 or less, negatives included, pass through unchanged.
        if (settings.Light_Speed > 4) settings.Light_Speed = 2;
        return settings.Light_Speed;
    }

    public void setDeviceIP(String ip) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        settings.DeviceIp = ip;
    }

    public void setDevicePort(String port) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        settings.DevicePort = port;
    }

    public String getDeviceIP() {
        if (null == settings) {
            settings = new SettingsBean();
        }
        return settings.DeviceIp;
    }

    public String getDevicePort() {
        if (null == settings) {
            settings = new SettingsBean();
        }
        return settings.DevicePort;
    }

    public String getRemoteId() {
        if (null == settings) {
            settings = new SettingsBean();
        }
        return settings.RemoteId;
    }

    public void setRemoteId(String remoteId) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        settings.RemoteId = remoteId;
    }

    public boolean getRemoteOn() {
        if (null == settings) {
            settings = new SettingsBean();
        }
        // Uses the same 1/0 int encoding as the other flags.
        return settings.RemoteOn == 1;
    }

    public void setRemoteOn(boolean isOn) {
        if (null == settings) {
            settings = new SettingsBean();
        }
        settings.RemoteOn = isOn ? 1 : 0;
    }


    /**
     * Returns the room's new device count, or 0 when roomIndex is past the end. Negative indexes
     * are not checked here.
     */
    public int addRoomNewDianqi(int roomIndex, DianqiBean dianqi) {
        if (roomIndex >= rooms.size()) {
            return 0;
        }
        rooms.get(roomIndex).devices.add(dianqi);
        return rooms.get(roomIndex).devices.size();
    }

    /**
     * Swaps the two devices rather than moving one, so the items between them keep their places:
     * swapping 0 and 2 in [A,B,C] gives [C,B,A].
     */
    public void changeIndexDianqi(int roomIndex, int fromIndex, int destIndex) {
        if (fromIndex == destIndex) return;
        DianqiBean dianqi = rooms.get(roomIndex).devices.get(fromIndex);
        DianqiBean dianqi2 = rooms.get(roomIndex).devices.get(destIndex);
        rooms.get(roomIndex).devices.set(fromIndex, dianqi2);
        rooms.get(roomIndex).devices.set(destIndex, dianqi);
    }

    public void changeIndexPanel(int roomIndex, int fromIndex, int destIndex) {
        if (fromIndex == destIndex) return;
        // Does the same swap on the room's panel list, casting each element to PanelModel.
        PanelModel dianqi = (PanelModel) rooms.get(roomIndex).getPanels().get(fromIndex);
        PanelModel dianqi2 = (PanelModel) rooms.get(roomIndex).getPanels().get(destIndex);
        rooms.get(roomIndex).getPanels().set(fromIndex, dianqi2);
        rooms.get(roomIndex).getPanels().set(destIndex, dianqi);
    }

    public void setRoomName(int roomIndex, String newName, String icon_id) {
        // Null or empty names and out-of-range indexes are ignored silently. Otherwise both the
        // name and the icon are set.
        if (newName == null || newName.length() < 1) return;
        if (roomIndex < 0 || roomIndex >= rooms.size()) return;
        rooms.get(roomIndex).name = newName;
        rooms.get(roomIndex).setIconName(icon_id);
    }

    /**
     * Swaps two rooms in place, the same way the device swap works.
     */
    public void changeIndexRoom(int fromIndex, int destIndex) {
        if (fromIndex == destIndex) return;
        RoomBean dianqi = rooms.get(fromIndex);
        RoomBean dianqi2 = rooms.get(destIndex);
        rooms.set(fromIndex, dianqi2);
        rooms.set(destIndex, dianqi);
    }

    /**
     * Works like setRoomName but stores a picture reference in place of an icon.
     */
    public void setRoomName2(int roomIndex, String newName, String roomPicture) {
        if (newName == null || newName.length() < 1) return;
        if (roomIndex < 0 || roomIndex >= rooms.size()) return;
        rooms.get(roomIndex).name = newName;
        rooms.get(roomIndex).roomPicture = roomPicture;
    }

    public void addNewRoom(String newName, String roomPicture) {
        // Null or empty names are rejected silently, and a valid room is appended at the end.
        if (newName == null || newName.length() < 1) return;
        rooms.add(new RoomBean(newName, roomPicture));
    }

    public void removeRoom(int roomIndex) {
        // Only the upper bound is checked.
        if (roomIndex >= rooms.size()) return;
        rooms.remove(roomIndex);
    }

    /**
     * Each match is wrapped in a new DianqiBean built from it, and that new bean's name becomes
     * room name, a colon, then device name: room Kitchen with device Lamp gives Kitchen:Lamp. The
     * stored bean's name field is not changed.
     */
    public List<DianqiBean> getDianqiByType(int type) {
        List<DianqiBean> dianqis = new ArrayList<DianqiBean>();
        for (RoomBean room : rooms) {
            for (DianqiBean bean : room.devices) {
                if (bean.type == type) {
                    DianqiBean cloneBean = new DianqiBean(bean);
                    cloneBean.name = room.name + ":" + bean.name;
                    dianqis.add(cloneBean);
                }

            }
        }

        return dianqis;
    }

    public int getRoomsSize() {
        return rooms.size();
    }

    public String getRoomName(int roomIndex) {
        // Returns an empty string for indexes past the end instead of throwing.
        if (roomIndex >= rooms.size()) {
            return "";
        } else {
            return rooms.get(roomIndex).name;
        }
    }

    public RoomBean getRoomBean(int roomIndex) {
        // There is no bounds check here, unlike getRoomName.
        return this.rooms.get(roomIndex);
    }

    public List<DianqiBean> getRoomDianqiBeans(int roomIndex) {
        // Returns the room's own devices list, so changes to it change the model. Returns null
        // when roomIndex is past the end.
        if (roomIndex >= rooms.size()) return null;
        return rooms.get(roomIndex).devices;
    }

    public DianqiBean getDeviceBean(int module, int addr, int chl) {
        for (int i = 0; i < rooms.size(); i++) {
            for (DianqiBean device : rooms.get(i).devices) {
                // A device matches when its own module, or the module Consts derives from its
                // type, equals module, and its address and channel also match. The room index is
                // written onto the device before it is returned.
                if ((device.getDevice().module == module || Consts.INSTANCE.typeToModule(device.getDevice().type) == module)
                        && (device.addr == addr) && (device.channel == chl)) {
                    device.roomIndex = i;
                    return device;
                }
            }
        }
        return null;
    }


    public DianqiBean getDeviceBean(int module, int addr, int chl, int chltype) {
        for (int i = 0; i < rooms.size(); i++) {
            for (DianqiBean device : rooms.get(i).devices) {
                // Works like the three-argument lookup but also requires chlType to match.
                if ((device.getDevice().module == module || Consts.INSTANCE.typeToModule(device.getDevice().type) == module)
                        && (device.addr == addr) && (device.channel == chl) && (device.chlType == chltype)) {
                    device.roomIndex = i;
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Matches scenes on address and channel only, across all rooms, and records the room index on
     * the scene that is found.
     */
    public SceneBean getSceneBean(int addr, int chl) {
        for (int i = 0; i < rooms.size(); i++) {
            for (SceneBean device : rooms.get(i).scenes) {
                if ((device.addr == addr) && (device.channel == chl)) {
                    device.setRoomIndex(i);
                    return device;
                }
            }
        }
        return null;
    }

    public DianqiBean getDianqiBean(int module, int addr, int chl, int type) {

        for (int i = 0; i < rooms.size(); i++) {
            for (DianqiBean device : rooms.get(i).devices) {
                // Matching depends on the module. For 8, address, channel and chlType must match;
                // for 4, address and chlType must match and the channel is ignored; otherwise
                // address and channel must match. Unlike getDeviceBean, only the device's own
                // module counts.
                if (8 == module) {
                    if (device.getDevice().module == module
                            && (device.addr == addr) && (device.channel == chl)
                            && (device.chlType == type)) {
                        device.roomIndex = i;
                        return device;
                    }
                    continue;
                }
                if (4 == module) {
                    if (device.getDevice().module == module
                            && (device.addr == addr) && device.chlType == type) {
                        device.roomIndex = i;
                        return device;
                    }
                    continue;
                }
                if (device.getDevice().module == module
                        && (device.addr == addr) && (device.channel == chl)) {
                    device.roomIndex = i;
                    return device;
                }
            }
        }
        return null;
    }


    public SceneBean getSceneBean(int module, int addr, int chl) {
        for (RoomBean roombean : rooms) {
            for (SceneBean device : roombean.scenes) {
                // Only module 5 can match, so any other module scans every scene and returns null.
                // This overload does not record the room index.
                if (5 == module) {
                    if (device.getDevice().module == module
                            && (device.addr == addr) && (device.channel == chl)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }


    public void addRoomNewScene(int roomIndex, SceneBean scene) {
        // Room indexes past the end are ignored silently.
        if (roomIndex >= rooms.size()) return;
        rooms.get(roomIndex).scenes.add(scene);
    }

    public List<SceneBean> getRoomSceneBeans(int roomIndex) {
        // Returns the room's own scenes list, or null when roomIndex is past the end.
        if (roomIndex >= rooms.size()) return null;
        return rooms.get(roomIndex).scenes;
    }


}
