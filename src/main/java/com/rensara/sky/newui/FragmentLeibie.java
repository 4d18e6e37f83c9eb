/*
 * Shows a list of device categories and, on a tap, opens LeibieDianqisActivity for the chosen
 * category. A category is listed only if at least one device in a room other than the hidden room
 * matches its type or its alternate type. On each view creation, loadTypes passes a fixed set of
 * candidates through addType and hasTypeDianqi, which search myApp.allDatas. The types list is
 * shared by the adapter and the click listener, so a row's position is also its index into types.
 */
package com.rensara.sky.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class FragmentLeibie extends Fragment {

	ListView listView;

	/**
	 * Kept from onCreateView for RoomAdapter.getView, so rows can only be built after the view
	 * exists.
	 */
	private LayoutInflater inflater;
	private BaseAdapter list_adapter;
	MingouApplication myApp = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	/**
	 * Categories that passed the device check, in loadTypes order; filled only through addType.
	 */
	private List<TypeBean> types = new ArrayList<>();

	public class TypeBean {
		public String name;
		public String icon_name;
		public int type;
		/**
		 * A second device type counted as the same category; a negative value means there is none,
		 * because hasTypeDianqi skips it when it is below zero.
		 */
		public int type2;  // 备用type

		public TypeBean(String name, String icon_name, int type, int type2) {
			this.name = name;
			this.icon_name = icon_name;
			this.type = type;
			this.type2 = type2;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onCreateView, since loadTypes reads myApp.allDatas.
		myApp = MingouApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_leibie, container,
				false);
		this.inflater = inflater;

		// The listener is created once and reused if the view is created again.
		if (mOnItemClickListener == null) {
	        mOnItemClickListener = new ItemClickListener();
	    }
		
		listView = (ListView) view.findViewById(R.id.device_list);
		list_adapter = new RoomAdapter(getActivity());
		listView.setAdapter(list_adapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		// Clearing first stops a recreated view from adding every category a second time.
		types.clear();
		loadTypes();
		list_adapter.notifyDataSetChanged();

		return view;
	}

	/*
	 * 界面从后台转向前台
	 */
	@Override
	public void onResume() {
        super.onResume();
        // 更新界面
        list_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Scans rooms in index order, skipping the one named hideRoomName, and stops at the first
	 * device whose type equals type.type or, when type2 is zero or more, type.type2. For example,
	 * a category built with (2, 37) matches a device of type 37. Each match is logged with its
	 * room and device indices.
	 */
	private boolean hasTypeDianqi(TypeBean type) {
		boolean exist = false;
		int room_size = myApp.allDatas.getRoomsSize();
		for (int room_index = 0; room_index < room_size; room_index++) {
			String rn = myApp.allDatas.getRoomName(room_index);
			if (rn.equals(MingouApplication.hideRoomName)){
				continue;
			}
			List<DianqiBean> dianqis = myApp.allDatas.getRoomDianqiBeans(room_index);
			int dianqi_size = dianqis.size();
			for (int j=0; j<dianqi_size; j++) {
				DianqiBean dianqi = dianqis.get(j);
				if (dianqi.type == type.type) {
					String str = rn + dianqi.name + " (" + room_index + ","+j +")";
					L.i(str);
					return true;
				} else {
					// A negative type2 turns off the alternate match, so only the primary type
					// counts.
					if(type.type2 >= 0){
						if(dianqi.type == type.type2){
							String str = rn + dianqi.name + " (" + room_index + ","+j +")";
							L.i(str);
							return true;
						}
					}
				}
			}
		}
		// Reached only when nothing matched, so it returns false.
		return exist;
	}
	
	/**
	 * Only categories that have at least one matching device are added to the list.
	 */
	private void addType(TypeBean type) {
		boolean exist = hasTypeDianqi(type);
		if (exist) {
			types.add(type);
		}
	}
	
	/*
	 * 加载类别
	 */
	private void loadTypes() {
		
		// The call order here sets the display order. Each entry gives a label, an asset image
		// URI, a primary type and an alternate type, where -1 means no alternate.
		addType(new TypeBean("开关", "file:///android_asset/simpledeng_1.png", 1, -1));
		addType(new TypeBean("空调", "file:///android_asset/kongtiao_1.png", 2, 37));
		addType(new TypeBean("窗帘", "file:///android_asset/chuanglian_1.png", 3, 25));
		addType(new TypeBean("地暖", "file:///android_asset/dinuan_1.png", 4, -1));
		addType(new TypeBean("新风", "file:///android_asset/xinfengji_1.png", 7, -1));
		addType(new TypeBean("调光灯", "file:///android_asset/dengdai_1.png", 8, -1));
		addType(new TypeBean("红外", "file:///android_asset/hongwai_1.png", 33, -1));
		addType(new TypeBean("音乐", "file:///android_asset/yinyue_1.png", 9, -1));
		addType(new TypeBean("环境", "file:///android_asset/wendu_1.png", 31, -1));
		addType(new TypeBean("播放器", "file:///android_asset/bofangqi_1.png", 40, 43));
		addType(new TypeBean("投影仪", "file:///android_asset/touyin_1.png", 41, 24));
		addType(new TypeBean("点歌机", "file:///android_asset/diange_1.png", 45, 46));
		addType(new TypeBean("电视机", "file:///android_asset/TV_1.png", 44, 28));
		addType(new TypeBean("功放", "file:///android_asset/gongfang_1.png", 39, 42));
	}


	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getActivity(), LeibieDianqisActivity.class);
			// arg2 is the row position, which indexes types directly because getCount returns
			// types.size().
			intent.putExtra("TYPE", types.get(arg2).type);
			intent.putExtra("NAME", types.get(arg2).name);
			intent.putExtra("TYPE2", types.get(arg2).type2);
		
			//启动Activity
			startActivityForResult(intent, 0x200);//分类里边有电器的才启动LeibieDianqisActivity
		}
	}

	public final class ViewHolder {
		public ImageView iv_item;
		public TextView name;
	}

	/**
	 * getItem and getItemId both return the position; the row data is read from types.
	 */
	private class RoomAdapter extends BaseAdapter {
		Context context;
		
		public RoomAdapter(Context context) {
			this.context = context;
			
		}
		
		public int getCount() {
			return types.size();
		}

		public Object getItem(int position) {
			
			return position;
		}

		public long getItemId(int position) {	
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on each call, and the holder is stored as the row's tag.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listroom, null);		
			holder.name = (TextView) convertView.findViewById(R.id.name_txtview);
			holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			
			String cn = types.get(position).name;
			holder.name.setText(cn);
			// Glide loads the category's asset URI into the row's icon.
			GlideApp.with(holder.iv_item).load(types.get(position).icon_name).into(holder.iv_item);

			convertView.setTag(holder);

			return convertView;

		}

	}
	
}
