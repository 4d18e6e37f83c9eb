/*
 * Shows one room's scenes in a three-column grid and lets the user add, edit and delete them
 * through dialogs. The room index comes from the factory methods' arguments. loadImage fills the
 * shared SceneAdapter from myApp.allDatas and appends an "add" entry last. A tap on that entry
 * offers a new scene or a new alarm entry. A tap on any other entry opens the scene or alarm
 * editor by its type, and a long press deletes the entry after confirmation. Each Save writes to
 * the bean or to myApp.allDatas first and then refreshes the grid through the adapter.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bluemor.reddotface.util.Callback;
import com.bluemor.reddotface.util.Invoker;
import com.bluemor.reddotface.view.SceneAdapter;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.ui.AddBufangLayout;
import com.rensara.sky.ui.AddSceneLayout;
import com.rensara.sky.ui.BaseFragment;
import com.rensara.sky.ui.PagerSlidingTabStrip;
import com.rensara.sky.util.L;

import java.util.List;

@Deprecated
public final class ScenesFragment extends BaseFragment {

	private static final String KEY_CONTENT = "RoomsFragment:Content";

    /**
     * Room whose scenes are shown, and the index passed to myApp.allDatas and to the dialog
     * layouts. onCreate replaces it with the "roomIndex" argument when arguments exist.
     */
    private int mRoomIndex = 0;
    /**
     * Created in onCreate, before any view, and kept across view recreation; the grid, the dialogs
     * and both listeners read positions and beans from it.
     */
    private SceneAdapter adapter = null;
    protected boolean isVisible;
    MingouApplication myApp = null;

	/**
	 * The room index is kept in the arguments Bundle too, so a fragment the system recreates
	 * shows the same room.
	 */
	public static ScenesFragment newInstance(int index) {
		ScenesFragment fragment = new ScenesFragment();
        fragment.mRoomIndex = index;
        Bundle args = new Bundle();
        args.putInt("roomIndex", index);
        fragment.setArguments(args);
		return fragment;
	}
    /**
     * Builds the same fragment as newInstance, with the room index in both the field and the
     * arguments.
     */
    public static ScenesFragment newSettingInstance(int index) {
        ScenesFragment fragment = new ScenesFragment();
        fragment.mRoomIndex = index;
        Bundle args = new Bundle();
        args.putInt("roomIndex", index);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	myApp = MingouApplication.getInstance();
        if (getArguments() != null) {
            // The field is the fallback, so a Bundle without "roomIndex" keeps the value set by
            // the factory method.
            mRoomIndex = getArguments().getInt("roomIndex", mRoomIndex);
        }
        adapter = new SceneAdapter(getActivity());
        L.d("=============== Roomsfragment onCreate index = " + mRoomIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("=============== Roomsfragment onCreateView index = " + mRoomIndex);
		View rootView;
		rootView = inflater.inflate(R.layout.fragment_room, container, false);

        GridView gridView = rootView.findViewById(R.id.dianqi_gv);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(new ItemLongClickListener());

        // Called after the adapter is attached to the grid, so the notifyDataSetChanged call in
        // loadImage redraws this grid.
        loadImage();

        PagerSlidingTabStrip tabs = rootView.findViewById(R.id.scene_bar);
        // The tab strip in this layout is hidden because the fragment shows a single room.
        tabs.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Edits an existing entry in place through setData when Save is pressed. The bean is the one
     * the adapter returned for the tapped position, so notifyDataSetChanged alone redraws it
     * without reloading.
     */
    private void modifyScene(final SceneBean scene, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AddSceneLayout dghLayout = new AddSceneLayout(getActivity(), scene, mRoomIndex, index);
        builder.setTitle("情景设置").setPositiveButton(R.string.str_save, (DialogInterface dialog, int which) -> {
            // Spinner positions start at 0 while icon names start at 1, so the first item gives
            // icon "1".
            int icon_index = dghLayout.icon_spinner.getSelectedItemPosition() + 1;
            // The address is typed in hex, so "1A" gives 26. Empty or non-numeric text closes the
            // dialog before the scene is changed.
            int addr;
            int channel;
            try {
                addr = Integer.parseInt(dghLayout.addr_edit.getText().toString().trim(), 16);
                // The channel is read as decimal, unlike the address, so "10" gives 10.
                channel = Integer.parseInt(dghLayout.channel_edit.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // The last argument is 0 here and 1 in the alarm dialogs; ItemClickListener sends
            // type-0 beans to modifyScene and all others to modifyBufang.
            scene.setData(dghLayout.name_text_edit.getText().toString(),
                    "" + icon_index,
                    addr,
                    channel,
                    0);
            adapter.notifyDataSetChanged();
        }).setNegativeButton(R.string.str_cancel,null);
        AlertDialog dghdialog = builder.create();
        dghdialog.setView(dghLayout, 0, 0, 0, 0);
        dghdialog.show();
    }

    private void modifyBufang(final SceneBean beanDevice, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog layout is given this copy rather than beanDevice, and Save below replaces
        // beanDevice's bufangs with the copy's list contents.
        SceneBean tmp = new SceneBean(beanDevice);

        LayoutInflater inflater = LayoutInflater.from( getActivity() );
        final AddBufangLayout dghLayout = new AddBufangLayout(getActivity(), tmp, mRoomIndex);
        builder.setTitle("报警设置").setPositiveButton(R.string.str_save, (DialogInterface dialog, int which) -> {
            int icon_index = dghLayout.getIcon_spinner().getSelectedItemPosition() + 1;
            // Alarm entries are saved with a fixed address of 1 and channel 0, whatever the dialog
            // holds.
            int addr = 1;
            int channel = 0;
            beanDevice.setData(dghLayout.getName_text_edit().getText().toString(),
                    "" + icon_index,
                    addr,
                    channel,
                    1);
            beanDevice.bufangs.clear();
            beanDevice.bufangs.addAll(tmp.bufangs);
            adapter.notifyDataSetChanged();
        }).setNegativeButton(R.string.str_cancel,null);
        AlertDialog dghdialog = builder.create();
        dghdialog.setView(dghLayout, 0, 0, 0, 0);
        dghdialog.show();
    }

    private void addBufang(){
        // Starts from a default alarm entry for the dialog to edit; it is stored in the room only
        // when Save is pressed.
        final SceneBean beanDevice = new SceneBean("新报警", "5", 0x01, 0x00, 0x01);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AddBufangLayout dghLayout = new AddBufangLayout(getActivity(), beanDevice, mRoomIndex);
        builder.setTitle("报警设置").setPositiveButton(R.string.str_save, (DialogInterface dialog, int which) -> {
            int icon_index = dghLayout.getIcon_spinner().getSelectedItemPosition() + 1;
            int addr = 1;
            int channel = 0;
            beanDevice.setData(dghLayout.getName_text_edit().getText().toString(),
                    "" + icon_index,
                    addr,
                    channel,
                    1);
            // Stored in the room's data first, so loadImage, which reads the room's list, picks up
            // the new entry.
            myApp.allDatas.addRoomNewScene(mRoomIndex, beanDevice);
            loadImage();
            adapter.notifyDataSetChanged();
        }).setNegativeButton(R.string.str_cancel,null);
        AlertDialog dghdialog = builder.create();
        dghdialog.setView(dghLayout, 0, 0, 0, 0);
        dghdialog.show();
    }

    private void addScene() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passes no scene and index 0, and builds the SceneBean only on Save, so Cancel adds
        // nothing.
        final AddSceneLayout dghLayout = new AddSceneLayout(getActivity(), null, mRoomIndex, 0);
        builder.setTitle("新情景添加").setPositiveButton(R.string.str_ok, (DialogInterface dialog, int which) -> {
            int icon_index = dghLayout.icon_spinner.getSelectedItemPosition() + 1;
            int addr;
            int channel;
            try {
                // Parses the same way as modifyScene: "1A" as the address gives 26. If either
                // field can't be parsed, nothing is added.
                addr = Integer.parseInt(dghLayout.addr_edit.getText().toString().trim(), 16);
                channel = Integer.parseInt(dghLayout.channel_edit.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // This constructor takes no type argument, unlike the alarm entries, which are saved
            // with 1.
            SceneBean bean = new SceneBean(dghLayout.name_text_edit.getText().toString(),
                    "" + icon_index,
                    addr,
                    channel);
            myApp.allDatas.addRoomNewScene(mRoomIndex, bean);
            loadImage();
            adapter.notifyDataSetChanged();
        }).setNegativeButton(R.string.str_cancel, null);
        AlertDialog dghdialog = builder.create();
        dghdialog.setView(dghLayout, 0, 0, 0, 0);
        dghdialog.show();
    }

	/**
	 * Fills the adapter through an Invoker. onRun copies the room's scenes into the adapter and
	 * then appends the add entry, and onAfter refreshes the grid.
	 */
	private void loadImage() {
		final Invoker invoker = new Invoker(new Callback() {
            @Override
			public void onBefore() {

			}

			@Override
			public boolean onRun() {
				List<SceneBean> totalDatas = myApp.allDatas.getRoomSceneBeans(mRoomIndex);
				adapter.addAll(totalDatas);

                // trailing "add" entry
                SceneBean bean = new SceneBean("添加", -1);
                // Appended after the room's scenes, so it takes the last position. The long-click
                // handler's last-position test depends on this.
                adapter.addDevice(bean);
				return adapter.isEmpty();
			}

			@Override
			public void onAfter(boolean result) {
                adapter.notifyDataSetChanged();
				if (!result) {
					String url = "file://" + adapter.getItem(0);
				}

			}
		});
		invoker.start();
	}

    @Override
    protected void lazyLoad(){}

    /**
     * Tap handling: a negative id marks the add entry, which loadImage builds with -1. Other
     * entries open the editor chosen by their type.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SceneBean bean = adapter.getDevice(position);
            L.d("pressed ======= index = " + position  + " name = " +  bean.name +
                    " icon = " + bean.getIconName());

            if (bean.id < 0) { // 添加
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("选择新建类型");
                String[] items = {"情景", "撤布防"};
                builder.setItems(items, (DialogInterface dialog, int which) -> {
                    // which is the index into items: 0 opens the scene dialog and 1 the alarm
                    // dialog.
                    if (which == 0) {
                        addScene();
                    } else if (which == 1){
                        addBufang();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                if (bean.type == 0) {
                    // The grid position is passed on as the index for the scene layout.
                    modifyScene(bean, position);
                } else {
                    modifyBufang(bean, position);
                }
            }
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
            L.d("LongClick ======= index = " + pos);
            // The last position is the add entry, which can't be deleted. Returning true still
            // consumes the long press.
            if (pos == (adapter.getCount() - 1)) return true;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("提醒");
            builder.setMessage("请确认是否要删除此情景");
            builder.setPositiveButton(R.string.str_ok,(DialogInterface dialog, int which) -> {
                // Removed from the adapter and from the room's list at the same pos. This works
                // because loadImage adds the room's scenes first, in list order, so grid positions
                // equal list indices.
                adapter.removeDevice(pos);
                myApp.allDatas.getRoomSceneBeans(mRoomIndex).remove(pos);
                adapter.notifyDataSetChanged();
            }).setNegativeButton(R.string.str_cancel,null);
            builder.show();
            return true;
        }
    }
}
