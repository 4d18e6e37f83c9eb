/*
 * Supplies spinner rows for choosing an appliance type, each row a label plus an icon loaded from
 * the app's assets. The constructor pairs dianqi_icon_names and dianqi_type_icon by index and
 * skips the first entry of each array. getView inflates or recycles an item_add_room row and sets
 * its text and Glide-loaded image. Each item's id is its position.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;

public class SpinnerImageAdapter extends BaseAdapter {

	public static final int ITEM_SHORTCUT = 0;
	public static final int ITEM_APPWIDGET = 1;
	public static final int ITEM_LIVE_FOLDER = 2;
	public static final int ITEM_WALLPAPER = 3;

	public class ListItem {
		CharSequence text;
		String imagePath;

		public ListItem(String t, String path) {
			text = t;
			if (path != null) {
				imagePath = "file:///android_asset/" + path;
			}
		}
	}

	private final LayoutInflater mInflater;
	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	public SpinnerImageAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = context.getResources();
		String[] ic_names = res.getStringArray(R.array.dianqi_type_icon);
		String[] show_names = res.getStringArray(R.array.dianqi_icon_names);
		// Starting at 1 skips element 0 of both arrays, so adapter position 0 shows array element
		// 1. show_names must be at least as long as ic_names.
		for (int i = 1; i < ic_names.length; i++) {
			mItems.add(new ListItem(show_names[i], ic_names[i]));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = mItems.get(position);

		// Recycled rows are filled again in full every time, so no old text or image stays.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_add_room, parent,
					false);

		final TextView tv = (TextView) convertView
				.findViewById(R.id.textview_room);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.imageview_room);

		tv.setText(item.text);
		GlideApp.with(iv).load(item.imagePath).centerCrop()
				.into(iv);

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
