/*
 * Binds a DianqiBean to an ImageView and a TextView. Each constructor registers itself on the bean
 * through setIconView, and updateIcon loads the bean's getIconNameWithState URL with Glide, then
 * refreshes the name text.
 */
package com.rensara.sky.data;

import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.sky.utils.GlideApp;

/**
 * 电器图标
 * 
 */
public class DianqiIconView {
    /**
     * Copied from the bean's name at construction; a later rename of the bean appears only after
     * setName and updateName.
     */
    private String name;

    private int room_index;

    private int dianqi_index;

    public ImageView imgView = null;
    public TextView nameView = null;
    public DianqiBean bean;

    public DianqiIconView(DianqiBean bean) {
        this.bean = bean;
        this.name = bean.name;
        bean.setIconView(this);
    }

    public DianqiIconView(DianqiBean bean, String name, int room_index, int dianqi_index) {
        super();
        this.bean = bean;
        this.name = name;
        this.room_index = room_index;
        this.dianqi_index = dianqi_index;
        bean.setIconView(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * nameView must be non-null, since setText is called on it straight away.
     */
    public void setNameView(TextView nameView) {
        this.nameView = nameView;
        this.nameView.setText(this.name);
    }

    public void updateName() {
        if (nameView != null) {
            nameView.setText(this.name);
        }
    }

    public void setIconView(ImageView imgView) {
        this.imgView = imgView;
        updateIcon();
    }

    public void updateIcon() {
        if (imgView != null) {
            GlideApp.with(imgView).load(bean.getIconNameWithState()).into(imgView);
        }
        updateName();
    }

    public int getRoomIndex() {
        return room_index;
    }

    public int getDianqiIndex() {
        return dianqi_index;
    }

}
