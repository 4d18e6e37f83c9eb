/*
 * Binds a SceneBean to an ImageView and TextView, registering itself on the bean. It refreshes
 * both views from the bean's state-aware name and icon getters, and loads the icon through Glide.
 */
package com.rensara.sky.data;

import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.sky.utils.GlideApp;

public class SceneIconView {
    public SceneBean bean;
    public ImageView imgView = null;
    public TextView nameView = null;

    /**
     * Registers this object on the bean so bean.getIconView() returns it.
     */
    public SceneIconView(SceneBean bean) {
        this.bean = bean;
        bean.setIconView(this);
    }

    /**
     * Shows the plain name, not the state name, until updateName runs.
     */
    public void setNameView(TextView name) {
        nameView = name;
        nameView.setText(bean.name);
    }

    public void updateName() {
        if (nameView != null)
            nameView.setText(bean.getBeanNameWithState());
    }

    public void setIconView(ImageView imgView) {
        this.imgView = imgView;
        updateIcon();
    }

    /**
     * Refreshing the icon also refreshes the name. getIconNameWithState may store "1" into a null
     * iconname.
     */
    public void updateIcon() {
        if (imgView != null) {
            String result = bean.getIconNameWithState();
            GlideApp.with(imgView).load(result).into(imgView);
        }
        updateName();
    }
}
