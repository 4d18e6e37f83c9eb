/*
 * A deprecated fragment that shows the device picked by room, scene and device index. newInstance
 * stores the three indexes in fields and in the arguments Bundle, and onCreate reads them back
 * from the arguments, so they also hold when the fragment is rebuilt from its Bundle. onCreateView
 * looks the scene and then the device up in the application's data. It inflates a switch layout
 * when the device is found and an empty layout otherwise, and binds no data to either.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.ui.BaseFragment;
import com.rensara.sky.util.L;

import java.util.List;

@Deprecated
public final class DianqiInSceneFragment extends BaseFragment {
	protected boolean isVisible;
	private device mDevice;
	private SceneBean mScene;
	/** 房间索引号 */
	private int mRoomIndex = 0;
	/** 该房间下场景的索引号 */
	private int mSecneIndex = 0;
	/** 该场景下设备的索引号 */
	private int mDeviceIndex = 0;
	MingouApplication myApp = null;

	/**
	 * The Bundle copy is what restores the indexes when the system recreates the fragment through
	 * its no-argument constructor.
	 */
	public static DianqiInSceneFragment newInstance(int id, int scene, int device) {
		DianqiInSceneFragment f = new DianqiInSceneFragment();
		f.mRoomIndex = id;
		f.mSecneIndex = scene;
		f.mDeviceIndex = device;
		Bundle args = new Bundle();
		args.putInt("roomIndex", id);
		args.putInt("sceneIndex", scene);
		args.putInt("deviceIndex", device);
		f.setArguments(args);

		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MingouApplication.getInstance();
		Bundle args = getArguments();
		if (args != null) {
			// Keys missing from the Bundle fall back to the current field values.
			mRoomIndex = args.getInt("roomIndex", mRoomIndex);
			mSecneIndex = args.getInt("sceneIndex", mSecneIndex);
			mDeviceIndex = args.getInt("deviceIndex", mDeviceIndex);
		}
		L.d("=============== DianqiInSceneFragment onCreate index = " + mRoomIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d("=============== DianqiInSceneFragment onCreateView index = " + mRoomIndex + " , "+mSecneIndex+" , "+mDeviceIndex);
		// Only the upper bound is checked: with scene index 3 and a list of 3 scenes, mScene stays
		// null and the empty layout is used. A negative index would throw.
		List<SceneBean> mLst = myApp.allDatas.getRoomSceneBeans(mRoomIndex);
		if (mSecneIndex < mLst.size())
			mScene = mLst.get(mSecneIndex);
		if (mScene != null && mDeviceIndex < mScene.getDevice().devices.size())
			mDevice = mScene.getDevice().devices.get(mDeviceIndex);
		View view;
		// A missing scene or an out-of-range device index both leave mDevice null.
		if (mDevice == null)
			view = inflater.inflate(R.layout.empty_dlg, container, false);
		else
			view = inflater.inflate(R.layout.switch_dlg, container, false);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Left empty, so the lazy-load hook inherited from BaseFragment does nothing here.
	 */
	@Override
	protected void lazyLoad() {

	}

}
