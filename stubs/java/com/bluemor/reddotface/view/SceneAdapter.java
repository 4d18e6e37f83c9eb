// Stand-in for the RedDotFace demo helpers (com.bluemor.reddotface), written for this project.
package com.bluemor.reddotface.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.SceneIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a room's scenes: each cell is the scene's icon over its name, bound through a
 * SceneIconView. The list may be refilled from a background thread: changes swap in a new list.
 */
public class SceneAdapter extends BaseAdapter {
    private final Context context;
    private volatile List<SceneBean> scenes = new ArrayList<>();

    public SceneAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the scenes with these. */
    public void addAll(List<SceneBean> beans) {
        scenes = new ArrayList<>(beans);
    }

    public void addDevice(SceneBean bean) {
        List<SceneBean> next = new ArrayList<>(scenes);
        next.add(bean);
        scenes = next;
    }

    public void removeDevice(int position) {
        List<SceneBean> next = new ArrayList<>(scenes);
        next.remove(position);
        scenes = next;
    }

    public SceneBean getDevice(int position) {
        return scenes.get(position);
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Object getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A new cell each time, bound to a new SceneIconView of the scene. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        ImageView icon = new ImageView(context);
        int size = (int) (56 * density);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        SceneIconView view = new SceneIconView(scenes.get(position));
        view.setNameView(name);
        view.setIconView(icon);
        return cell;
    }
}
