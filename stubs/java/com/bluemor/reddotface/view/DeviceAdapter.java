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

import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a room's devices: each cell is the device's icon over its name, bound through a
 * DianqiIconView. The list may be refilled from a background thread: changes swap in a new list.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private volatile List<DianqiIconView> devices = new ArrayList<>();
    private int roomIndex;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /** Room of the devices added from now on. */
    public void setRoomIndex(int roomIndex) {
        this.roomIndex = roomIndex;
    }

    /** Replaces the devices with these. */
    public void addAll(List<DianqiBean> beans) {
        List<DianqiIconView> next = new ArrayList<>();
        for (DianqiBean bean : beans) {
            next.add(new DianqiIconView(bean, bean.name, roomIndex, next.size()));
        }
        devices = next;
    }

    public void addDevice(DianqiBean bean) {
        List<DianqiIconView> next = new ArrayList<>(devices);
        next.add(new DianqiIconView(bean, bean.name, roomIndex, next.size()));
        devices = next;
    }

    public void removeDevice(int position) {
        List<DianqiIconView> next = new ArrayList<>(devices);
        next.remove(position);
        devices = next;
    }

    public DianqiIconView getDevice(int position) {
        return devices.get(position);
    }

    /** Redraws every bound icon and name from its device's state. */
    public void updateIcons() {
        for (DianqiIconView device : devices) {
            device.updateIcon();
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A new cell each time, so a cell is never bound to two devices. */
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
        DianqiIconView device = devices.get(position);
        device.setNameView(name);
        device.setIconView(icon);
        return cell;
    }
}
