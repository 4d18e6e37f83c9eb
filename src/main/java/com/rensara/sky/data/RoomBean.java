/*
 * Holds one room's name, icon or picture, devices, scenes and panels, with a UUID as its identity.
 * The constructor creates the lists and the UUID. getPanels and getUuid also fill these in lazily
 * when they are null or empty, as on instances not made through this constructor; devices and
 * scenes have no such fallback.
 */
package com.rensara.sky.data;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.model.PanelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 房间信息
 *
 */
public class RoomBean {
    @Expose
    public String name;
    @Expose
    public List<DianqiBean> devices;
    @Expose
    public List<SceneBean> scenes;

    @Expose
    private String iconname;
    public int room_index; // 室内索引
    @Expose
    public String roomPicture; // 室内图片
    @Expose
    private List<PanelModel> panelBoards;

    public List<PanelModel> getPanels() {
        if (panelBoards == null) {
            panelBoards = new ArrayList<>();
        }
        return panelBoards;
    }

    public void setPanels(List<PanelModel> panelBoards) {
        this.panelBoards = panelBoards;
    }

    @Expose
    private String uuid;

    /**
     * The first read of an empty uuid generates and stores one, so later reads return the same
     * value.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RoomBean(String name, String roomPic) {
        super();
        this.name = name;
        // A picture starting with http is kept as roomPicture and leaves iconname null; any other
        // value, null included, becomes iconname.
        if (roomPic != null && roomPic.startsWith("http")) { // 自定义图片
            roomPicture = roomPic;
        } else {
            this.setIconName(roomPic); // 图标
        }

        devices = new ArrayList<DianqiBean>();
        scenes = new ArrayList<SceneBean>();
        panelBoards = new ArrayList<>();
        this.uuid = UUID.randomUUID().toString();

    }

    /**
     * Unlike getIconName, this stores the default "1".
     */
    public String getIconType() {
        if (iconname == null)
            setIconName("1");
        return iconname;
    }

    public String getIconName() {
        if (iconname == null)
            return "file:///android_asset/" + "room_1.png";
        Resources resource = MingouApplication.getInstance().setting.getContext().getResources();
        String[] imageList = resource.getStringArray(R.array.room_type_icon);

        // iconname counts from 1, so "1" picks index 0 of room_type_icon; a non-numeric name
        // throws NumberFormatException.
        return "file:///android_asset/" + imageList[Integer.parseInt(iconname) - 1];
    }

    public void setIconName(String iconname) {
        this.iconname = iconname;
    }

}
