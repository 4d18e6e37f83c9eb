/*
 * Shows a list of rooms and, on a tap, opens RoomDianqisActivity for the chosen room. The list is
 * built from myApp.allDatas in onCreate and built again in each onResume, leaving out the room
 * named hideRoomName. Because that room is skipped, list positions can differ from data indices,
 * so each RoomBean gets its data index stored in room_index. The click handler sends that index
 * rather than the row position.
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
import com.rensara.sky.data.RoomBean;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoom extends Fragment {

	ListView listView;

	private LayoutInflater inflater;
	private BaseAdapter list_adapter;
	MingouApplication myApp = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	/**
	 * The visible rooms in data order; position here is not the room's index in allDatas.
	 */
	public List<RoomBean> rooms;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MingouApplication.getInstance();
		rooms = new ArrayList<RoomBean>();
		int room_size = myApp.allDatas.getRoomsSize();
		for (int i = 0; i < room_size; i++) {
			String n = myApp.allDatas.getRoomName(i);
			if (n.equals(MingouApplication.hideRoomName)){
				continue;
			}
			RoomBean r = myApp.allDatas.getRoomBean(i);
			// Records the allDatas index. For example, if the hidden room is at index 1, the room
			// at index 2 sits at list position 1 and keeps room_index 2.
			r.room_index = i;
			rooms.add(r);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_room, container,
				false);
		this.inflater = inflater;

		if (mOnItemClickListener == null) {
	        mOnItemClickListener = new ItemClickListener();
	    }
		
		listView = (ListView) view.findViewById(R.id.device_list);
		list_adapter = new RoomAdapter(getActivity());
		listView.setAdapter(list_adapter);
		listView.setOnItemClickListener(mOnItemClickListener);

		L.i("fragmentRoom ---- onCreateView");
		return view;
	}

	/*
	 * 界面从后台转向前台
	 */
	@Override
	public void onResume() {
        super.onResume();
        L.i("fragmentRoom ---- onResume");
        // Rebuilt on each resume to pick up room changes made in other screens, then the adapter
        // is notified.
        rooms = new ArrayList<RoomBean>();
        int room_size = myApp.allDatas.getRoomsSize();
		for (int i = 0; i < room_size; i++) {
			String n = myApp.allDatas.getRoomName(i);
			if (n.equals(MingouApplication.hideRoomName)){
				continue;
			}
			RoomBean r = myApp.allDatas.getRoomBean(i);
			r.room_index = i;
			rooms.add(r);
		}
        // 更新界面
        list_adapter.notifyDataSetChanged();
	}
	
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The instance is used only to get its class for the Intent.
			RoomDianqisActivity ree = new RoomDianqisActivity(); 
			Intent intent = new Intent(getActivity(), ree.getClass());
			// Sends the stored data index, not arg2, so the activity reads the correct room.
			intent.putExtra("INDEX", rooms.get(arg2).room_index);  // 房间的索引
		
			//启动Activity
			startActivityForResult(intent, 0x200);
		}
	}

	public final class ViewHolder {
		public ImageView iv_item;
		public TextView name;
	}

	private class RoomAdapter extends BaseAdapter {
		Context context;
		
		public RoomAdapter(Context context) {
			this.context = context;
			
		}
		
		public int getCount() {
			return rooms.size();
		}

		public Object getItem(int position) {
			
			return position;
		}

		public long getItemId(int position) {	
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listroom, null);		
			holder.name = (TextView) convertView.findViewById(R.id.name_txtview);
			holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			
			String cn = rooms.get(position).name;
			// 进行大写
			cn = cn.toUpperCase();
			holder.name.setText(cn);
			// Glide loads the room's icon from getIconName into the row.
			GlideApp.with(holder.iv_item).load(rooms.get(position).getIconName()).into(holder.iv_item);
			L.i(position + " / " + cn + " ： " + rooms.get(position).getIconName());
			convertView.setTag(holder);

			return convertView;

		}

	}
	

}
