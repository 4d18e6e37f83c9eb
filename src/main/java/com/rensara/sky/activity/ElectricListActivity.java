/*
 * Lists the devices gathered by the setup guide and lets the user rename them, switch them or set
 * their brightness. Rows come from the application's shared data, and the adapter picks one of
 * four row providers by device type. Providers report user actions back through onAction using the
 * TYPE_ADAPTER keys. Those actions open a rename dialog that can also put a copy of the device
 * into a room, or they send on/off or brightness values to the device object. Leaving through the
 * home button writes the data file, and the menu action restarts the guide.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.adapter.GuideKeyProvider;
import com.rensara.sky.adapter.GuideLightProvider;
import com.rensara.sky.adapter.GuideNormalProvider;
import com.rensara.sky.adapter.GuideSimpleLightProvider;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.devices.adjustLight;
import com.rensara.sky.devices.switcherDevice;
import com.rensara.sky.inter.OnActionListListener;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.Toasts;
import com.rensara.sky.widget.SimpleDividerItemDecoration2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;

public class ElectricListActivity extends BaseActivity implements
        OnActionListListener {
    /**
     * The adapter holds this same list, so adding to it and calling notifyDataSetChanged is how
     * rows appear.
     */
    private List<DianqiBean> mItems;
    private MultiTypeAdapter mMultiTypeAdapter;
    /**
     * Keys that the row providers pass to onAction to say which action a row raised.
     */
    public static final String TYPE_ADAPTER = "TYPE_ADAPTER";
    public static final String TYPE_ADAPTER_2 = "TYPE_ADAPTER_2";
    public static final String TYPE_ADAPTER_3 = "TYPE_ADAPTER_3";
    private String lastRoomName = "房间";
    /**
     * The room index that the rename dialog's OK button adds the device copy to.
     */
    private int mRoomIndex = 0;
    private MingouApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // myApp, the list and the adapter must exist before setContentView. That call triggers
        // onContentChanged, which registers providers on the adapter and reads myApp.
        myApp = MingouApplication.getInstance().setContext(this);
        mItems = new ArrayList<>();
        mMultiTypeAdapter = new MultiTypeAdapter(mItems);

        setContentView(R.layout.activity_guideresult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device manager's pending transaction is cleared whenever this screen is destroyed.
        myApp.setting.devicemgr.cleanTransaction();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);//左上角添加返回图标
        ((TextView) findViewById(R.id.toolbar_title)).setText("电器列表");

        // One bean class is mapped to four providers, and the linker below picks one per item by
        // its type field.
        mMultiTypeAdapter.register(DianqiBean.class)
                .to(new GuideSimpleLightProvider(this),
                        new GuideLightProvider(this),
                        new GuideKeyProvider(this),
                        new GuideNormalProvider(this)
                )
                .withClassLinker((position, item) -> {
                    // For example, type 8 gets GuideLightProvider, while any type not listed, such
                    // as 5, gets GuideNormalProvider.
                    if (item.type == 1) {// 简单照明灯  调光调色灯
                        return GuideSimpleLightProvider.class;
                    } else if (item.type == 8) {//调光灯  可调节亮度的灯
                        return GuideLightProvider.class;
                    } else if (item.type == 3) {//无线解码器
                        return GuideKeyProvider.class;
                    } else {
                        return GuideNormalProvider.class;
                    }
                });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mMultiTypeAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration2(this));

        initDatas();
    }

    private void initDatas() {
        // With no loaded application data there is nothing to list, so the screen closes.
        if (myApp == null || myApp.allDatas == null) {
            this.finish();
            return;
        }
        mItems.addAll(myApp.allDatas.getGuides());
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the dialog for the row at index. The bottom button saves only a new device name, and
     * OK also prefixes a room and adds a copy of the device to that room.
     */
    private void modifyName(final int index) {
        LayoutInflater factory = LayoutInflater.from(ElectricListActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ElectricListActivity.this);

        // 窗口标题
        builder.setTitle("电器名称修改");
        View modifyname_view = factory.inflate(
                R.layout.extend_modifyname_dlg, null);

        // These default appliance names fill the first popup list.
        final String[] DIAN_QI_NAME_ITEMS = getResources().getStringArray(R.array.dianqi_default_names);
        L.i("itmes count = " + DIAN_QI_NAME_ITEMS.length);

        final EditText roomText = (EditText) modifyname_view
                .findViewById(R.id.room_text_edit);
        final EditText dianqiText = (EditText) modifyname_view
                .findViewById(R.id.dianqi_text_edit);

        Button popupClearBtn = (Button) modifyname_view
                .findViewById(R.id.clear_btn);
        Button popupDropBtn = (Button) modifyname_view
                .findViewById(R.id.drop_btn);

        // 初始化按钮事件
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, DIAN_QI_NAME_ITEMS));
        listPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setModal(true);

        // 需要设置一个dropdown anchor
        listPopupWindow.setAnchorView(dianqiText);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            dianqiText.setText(DIAN_QI_NAME_ITEMS[position]);
            listPopupWindow.dismiss();
        });
        // The button found by clear_btn opens the default-name popup, and picking an entry copies
        // it into the appliance field.
        popupClearBtn.setOnClickListener(v -> listPopupWindow.show());

        // The room list is taken from the shared data each time the dialog opens.
        int roomSize = myApp.allDatas.getRoomsSize();
        String[] roomItems = new String[roomSize];

        for (int i = 0; i < roomSize; i++) {
            roomItems[i] = myApp.allDatas.getRoomName(i);
        }

        // Reset on each open. It changes only when a room is picked from the popup, so typing a
        // room name by hand leaves the index at its last picked value or at 0.
        mRoomIndex = 0;
        // 初始化按钮事件
        final ListPopupWindow listPopupWindow2 = new ListPopupWindow(this);
        listPopupWindow2.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, roomItems));
        listPopupWindow2.setWidth(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow2.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow2.setModal(true);

        // 需要设置一个dropdown anchor
        listPopupWindow2.setAnchorView(roomText);
        listPopupWindow2.setOnItemClickListener((parent, view, position, id) -> {
            roomText.setText(myApp.allDatas.getRoomName(position));
            listPopupWindow2.dismiss();
            mRoomIndex = position;
        });
        popupDropBtn.setOnClickListener(v -> listPopupWindow2.show());
        // Names are stored as room:device. For example, 客厅:灯 fills both fields, while a plain 灯
        // gets the first room's name. A name with two or more colons fills neither field.
        String[] str = mItems.get(index).name.split(":");

        if (str.length == 2) {
            roomText.setText(str[0]);
            dianqiText.setText(str[1]);
        } else if (str.length == 1) {
            roomText.setText(myApp.allDatas.getRoomName(0));
            dianqiText.setText(str[0]);
        }

        // Saves the bare appliance name, with no room prefix, into both the list and the guide
        // data, then writes the data file.
        builder.setNeutralButton("保存信息", (dialog, which) -> {
            String dianqiName = dianqiText.getText().toString();

            if (dianqiName.isEmpty()) {
                Toasts.show("未设置电器名");
                return;
            }
            mItems.get(index).name = dianqiName;
            myApp.allDatas.getGuides().get(index).name = dianqiName;
            mMultiTypeAdapter.notifyDataSetChanged();
            myApp.saveDataFile();
        });
        builder.setNegativeButton("取消", null);
        // For example, room 客厅 with appliance 灯 shows 客厅:灯 in the list. A clone named just 灯 is
        // then added to the room at mRoomIndex, which comes from the popup, not from the typed
        // room text.
        builder.setPositiveButton("确定", (dialog, which) -> {
            DianqiBean tmpDianqi = mItems.get(index);
            String roomName = roomText.getText().toString();
            String dianqiName = dianqiText.getText().toString();

            if (roomName.isEmpty()) {
                Toasts.show("未设置房间名");
                return;
            }

            if (dianqiName.isEmpty()) {
                Toasts.show("未设置电器名");
                return;
            }

            tmpDianqi.name = roomName + ":" + dianqiName;
            mMultiTypeAdapter.notifyDataSetChanged();
            DianqiBean clonedDianqi = tmpDianqi.clone();
            clonedDianqi.name = dianqiName;
            myApp.allDatas.addRoomNewDianqi(mRoomIndex, clonedDianqi);
        });
        AlertDialog alertDialog = builder.create();// 创建对话框
        alertDialog.setView(modifyname_view, 0, 0, 0, 0);// 设置边距为0
        alertDialog.show();// 显示对话框
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The data file is written before the screen closes.
                myApp.saveDataFile();
                ElectricListActivity.this.finish();
                return true;
            case R.id.action:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getResources().getString(
                        R.string.exit_show));
                builder.setMessage("请确认是否重新开始设置向导！");
                // Confirming launches the guide again and closes this list.
                builder.setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    ElectricGuideActivity2.Companion.start(this);
                    finish();
                });
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.show();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action, menu);
        // The menu item's title is replaced at runtime after the menu is inflated.
        menu.findItem(R.id.action).setTitle("新向导");
        return true;
    }

    @Override
    public void onAction(String type, Object object, int position) {
        if (TYPE_ADAPTER.equals(type)) {
            modifyName(position);
        } else if (TYPE_ADAPTER_2.equals(type)) {
            DianqiBean tmpDianqi = mItems.get(position);
            // The switch state arrives as a Boolean. True is sent as 1 and false as 0, after also
            // being stored in onOff.
            boolean checked = (boolean) object;
            int status = checked ? 1 : 0;
            ((switcherDevice) tmpDianqi.getDevice()).onOff = status;
            ((switcherDevice) tmpDianqi.getDevice()).settingOnOff(status);
        } else if (TYPE_ADAPTER_3.equals(type)) {
            DianqiBean tmpDianqi = mItems.get(position);
            // The provider's value is doubled before use. For example, 40 becomes brightness 80,
            // stored through setTempBrightness and then sent.
            int progress = 2 * (int) object;
            ((adjustLight) tmpDianqi.getDevice()).setTempBrightness(progress);
            ((adjustLight) tmpDianqi.getDevice()).settingBrightness(progress);
        }
    }

    /**
     * Convenience launcher for this screen from any Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ElectricListActivity.class);
        context.startActivity(intent);
    }
}
