/*
 * Supplies spinner rows for choosing a scene type, each row a label plus an icon loaded from the
 * app's assets. The constructor pairs the scene_type_name and scene_type_icon string arrays by
 * index into ListItem entries. getView inflates or recycles an item_add_room row and fills its
 * text and image through Glide. Each item's id is its position.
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
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;

public class SceneSpinnerImageAdapter extends BaseAdapter {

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

	MingouApplication myApp = null;

	public SceneSpinnerImageAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myApp = (MingouApplication) MingouApplication.getInstance();
		Resources res = context.getResources();
		String[] ic_names = res.getStringArray(R.array.scene_type_icon);
		String[] show_names = res.getStringArray(R.array.scene_type_name);
		// The loop is bounded by the icon array only, so show_names needs at least as many
		// entries. For example, 5 icons with 4 names throws ArrayIndexOutOfBoundsException at i =
		// 4.
		for (int i = 0; i < ic_names.length; i++) {
			mItems.add(new ListItem(show_names[i], ic_names[i]));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = mItems.get(position);

		// A recycled convertView still holds the previous item's content, so the text and image
		// are set again on every call, not only after inflating.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_add_room, parent,
					false);

		final TextView tv = (TextView) convertView
				.findViewById(R.id.textview_room);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.imageview_room);

		tv.setText(item.text);
		// centerCrop scales the icon to fill the ImageView and crops whatever overflows.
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
