/*
 * Shows one room's devices in a three-column grid, with an optional bar of that room's scenes
 * above it. The static factories set the room index, scene mode and click listeners on a fresh
 * instance before it is attached. onCreate builds the DeviceAdapter, and onCreateView binds it to
 * the grid. loadImage fills the adapter through an Invoker Callback, both from onCreateView and
 * again from lazyLoad. Callers read back the bean under a tapped cell with getDianqiBean.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bluemor.reddotface.util.Callback;
import com.bluemor.reddotface.util.Invoker;
import com.bluemor.reddotface.view.DeviceAdapter;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.ui.BaseFragment;
import com.rensara.sky.ui.MyGridView;
import com.rensara.sky.ui.PagerSlidingTabStrip;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

public final class SceneAddDianqiFragment extends BaseFragment {

	private DeviceAdapter adapter;
	private static final String KEY_CONTENT = "RoomsFragment:Content";
	/**
	 * Set only by the factories and never written to a Bundle, so after the system recreates the
	 * fragment it falls back to room 0, non-scene mode and null listeners.
	 */
	private int mRoomIndex = 0;
	private boolean mIsSceneMode = false;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	private View.OnClickListener mSceneOnClickListener = null;
	MingouApplication myApp = null;
	PagerSlidingTabStrip scenebar;

	/**
	 * Leaves scene mode off and both listeners null, so the scene bar is still shown and loaded
	 * but reacts to nothing.
	 */
	public static SceneAddDianqiFragment newInstance(int index) {
		SceneAddDianqiFragment f = new SceneAddDianqiFragment();
		f.mRoomIndex = index;

		return f;
	}

	/**
	 * Scene mode stays off, so onCreateView loads the room's scenes into the bar and routes bar
	 * clicks to createScene; grid taps go to cb.
	 */
	public static SceneAddDianqiFragment newTimerAddDianqiInstance(int index,
			AdapterView.OnItemClickListener cb, View.OnClickListener createScene) {
		SceneAddDianqiFragment f = new SceneAddDianqiFragment();

		f.mIsSceneMode = false;
		f.mRoomIndex = index;
		f.mOnItemClickListener = cb;
		f.mSceneOnClickListener = createScene;
		return f;
	}

	/**
	 * Scene mode on hides the scene bar entirely; only grid taps, delivered to cb, remain.
	 */
	public static SceneAddDianqiFragment newSceneAddDianqiInstance(int index,
			AdapterView.OnItemClickListener cb) {
		SceneAddDianqiFragment f = new SceneAddDianqiFragment();

		f.mRoomIndex = index;
		f.mOnItemClickListener = cb;
		f.mIsSceneMode = true;
		return f;
	}

	/**
	 * Out-of-range positions give null rather than throwing; with 4 devices, position 4 or -1
	 * returns null. The adapter is created in onCreate, so this must not be called before that.
	 */
	public DianqiBean getDianqiBean(int position) {
		if (position >= 0 && position < adapter.getCount()) {
			return adapter.getDevice(position).bean;
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter exists from here on, before onCreateView binds it to the grid.
		myApp = MingouApplication.getInstance();
		adapter = new DeviceAdapter(getActivity());
		L.d("=============== Roomsfragment onCreate index = "
				+ mRoomIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d("=============== Roomsfragment onCreateView index = "
				+ mRoomIndex);
		View v = inflater.inflate(R.layout.fragment_room, container, false);
		scenebar = (PagerSlidingTabStrip) v.findViewById(R.id.scene_bar);

		// Scene mode hides the bar; otherwise the bar gets the creation listener, 15 of horizontal
		// tab padding and the room's scenes.
		if (mIsSceneMode) {
			scenebar.setVisibility(View.GONE);
		} else {
			scenebar.setOnClickListener(mSceneOnClickListener);
			scenebar.setTabPaddingLeftRight(15);
			loadScene();
		}

		MyGridView gridview = (MyGridView) v.findViewById(R.id.dianqi_gv);
		gridview.setNumColumns(3);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(mOnItemClickListener);
		gridview.setLongClickable(true);

		loadImage();

		return v;
	}

	/**
	 * Hides the bar when the room has no scene list or an empty one, so an empty strip is never
	 * shown.
	 */
	private void loadScene() {
		List<SceneBean> sceneBeans = myApp.allDatas
				.getRoomSceneBeans(mRoomIndex);
		if (sceneBeans == null || sceneBeans.isEmpty()) {
			scenebar.setVisibility(View.GONE);
		} else {
			scenebar.addAll(sceneBeans);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The null check lets callers ask for a refresh before onCreate has created the adapter.
	 */
	public void updateView() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadImage() {
		new Invoker(new Callback() {
			@Override
			public void onBefore() {
			}

			@Override
			public boolean onRun() {
				List<DianqiBean> dianqiList = myApp.allDatas
						.getRoomDianqiBeans(mRoomIndex);
				List<DianqiBean> l = new ArrayList<DianqiBean>();
				// Beans whose type is 31 or 17 are left out of the grid; for types 5, 17 and 31
				// only the type-5 bean is added.
				for (DianqiBean bean : dianqiList) {
					if (bean.type != 31 && bean.type != 17) {
						l.add(bean);
					}
				}
				adapter.addAll(l);
				// Reports emptiness of the whole adapter after adding, not of the filtered batch
				// alone.
				return adapter.isEmpty();
			}

			@Override
			public void onAfter(boolean isEmpty) {
				adapter.notifyDataSetChanged();
				if (!isEmpty) {
					String path = "file://" + adapter.getItem(0);
				}
			}
		}).start();
	}

	/**
	 * Any message, whatever its content, makes the adapter refresh its icons.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.i(" === updateIcon roomindex : " + mRoomIndex);
			adapter.updateIcons();
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Marks the fragment as visible before the base class handles activity creation.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void lazyLoad() {
		L.d("=============== Roomsfragment lazyLoad index = "
				+ mRoomIndex + " count = " + adapter.getCount());
		loadImage();
	}
}
