/*
 * Spinner adapter that lists room types, each with a label and an asset image. The constructor
 * pairs two string resource arrays by index into ListItem entries. getView binds one entry per
 * row, reusing a recycled row when given one, and loads the image with Glide.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;

public class RoomSpinnerImageAdapter extends BaseAdapter {
    private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();
    private final LayoutInflater mInflater;

    public RoomSpinnerImageAdapter(Context c) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] names =  c.getResources().getStringArray(R.array.room_type_icon);
        String[] text = c.getResources().getStringArray(R.array.room_names_icon);

        // Pairs the arrays by index over names; text must have at least as many entries, or
        // text[i] throws ArrayIndexOutOfBoundsException.
        for(int i = 0; i < names.length; ++i ){
            mItems.add(new ListItem(text[i],names[i]));
        }

    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem entry = mItems.get(position);
        // Rows are reused when possible, so both views are rebound on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_room, parent, false);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.tv_category);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_category);

        titleText.setText(entry.text);
        GlideApp.with(imageView)
                .load(entry.imagePath)
                .centerCrop()
                .into(imageView);
        return convertView;
    }

    public int getCount() {
        return mItems.size();
    }

    public class ListItem {
        String imagePath;
        CharSequence text;

        public ListItem(String text, String path) {
            this.text = text;
            if(path != null)
                this.imagePath = "file:///android_asset/" + path;
        }
    }
}
