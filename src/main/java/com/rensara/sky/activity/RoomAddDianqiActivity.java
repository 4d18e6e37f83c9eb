/*
 * Lets the user add a new DianqiBean to a room or edit an existing one, depending on whether the
 * DEVICEINDEX extra is negative. onContentChanged binds the views, then the listeners, then loads
 * the data. setViewByModule shows or hides form sections from deviceModule and dianqi.type, and
 * runs again whenever these change through the type picker, the guide list or the icon picker.
 * Several buttons build a device from the bean and send learn, send or study commands at once.
 * save checks the hex fields, writes them into the bean through setData and returns ROOMINDEX and
 * DEVICEINDEX; leaving any other way writes a snapshot taken at load time back into the room.
 * While open, the activity is the device manager's delegate, so protocol read replies reach the
 * custom-protocol dialog; onDestroy gives that role back.
 */
package com.rensara.sky.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.sky.R;
import com.rensara.sky.RedTVPanelActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiModuleBean;
import com.rensara.sky.data.TypeNodeDataBean;
import com.rensara.sky.data.WirelessZuanfaqiBean;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgrDelegate;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.devices.protocolCurtain;
import com.rensara.sky.devices.protocolZiDingYi;
import com.rensara.sky.devices.wirelessDevice;
import com.rensara.sky.devices.wirelessZuanfaqiDevice;
import com.rensara.sky.popuwindow.CustomProtocolPopupWindow;
import com.rensara.sky.ui.SpinnerImageAdapter;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.utils.GlideApp;
import com.rensara.sky.utils.StringUtils;
import com.rensara.sky.utils.Toasts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RoomAddDianqiActivity extends BaseActivity implements deviceMgrDelegate {
    private EditText name_text_edit;
    private LinearLayout addr_layout;
    private EditText addr_edit;
    private EditText channel_edit;
    private Button type_btn;
    private Spinner fenji_spinner;
    private Spinner pinlv_text_edit;
    private Spinner leixing_text_edit;
    private Spinner zhouqi_text_edit;
    private Spinner wireless_zhuanfa_function_spinner;
    private EditText dizhima1_text_edit, dizhima2_text_edit;
    private EditText shujuma_text_edit;
    private Button wireless_study_btn;
    private Button wireless_test_btn;
    private EditText zhuanfa_addr1_text_edit;
    private EditText zhuanfa_addr2_text_edit;
    private Spinner wireless_zhuanfa_channel_spinner;
    private EditText et_btn_name;
    private LinearLayout wuxianzdy_layout;
    private LinearLayout wireless_study_layout;
    private LinearLayout wireless_zhuanfa_red_layout;
    private EditText edit_chuanlian_length;
    /**
     * Both come from the launching intent. mRoomIndex defaults to 0 and mDeviceIndex to -1, and -1
     * means add mode. After a new bean is saved, mDeviceIndex holds its position in the room.
     */
    int mRoomIndex;
    int mDeviceIndex;
    private EditText edit_address;
    private EditText edit_channel;
    /**
     * In edit mode this is the bean returned by getRoomDianqiBean; in add mode it is a fresh
     * DianqiBean. Every handler reads and writes the form state through it.
     */
    private DianqiBean dianqi;
    /**
     * A copy-constructed snapshot taken before any edits in edit mode, and null in add mode.
     * onFinish writes it back into the room slot when the user leaves without saving.
     */
    private DianqiBean back_dianqi;

    private String getNameByType(int type) {
        // Looks up the display name for a type code from the shared TypeNodeDataBean, using this
        // activity as the context.
        return typeNodeData.getNameByType(this, type);
    }

    /**
     * Filled from assets/type.json in initDatas. It stays null if the file cannot be read or
     * parsed, because that exception is only printed.
     */
    private DianqiModuleBean[] nodeDatas;
    private List<String> fenji_list = new ArrayList<String>();
    private TypeNodeDataBean typeNodeData = new TypeNodeDataBean();
    /**
     * Becomes the last argument of setData in save. It is loaded from dianqi.chlType in edit mode,
     * then replaced by the type picker, the guide list, the advanced dialogs or initRedDevices.
     * save forces it to 0xFF for type 32 and 0xFE for type 35.
     */
    private int device_id;
    /**
     * Set from the bean's device module in edit mode and from the type picker's "module" extra. It
     * chooses branches in setViewByModule and showGaojiDlg; modules 1, 4, 8 and 33 are tested
     * explicitly.
     */
    private int deviceModule;        // 0为未设置
    private int device_iszdy = 0;
    private MingouApplication myApp;
    /**
     * Holds the inflated custom-protocol dialog view only while that dialog's data can still be
     * refreshed. updateViewHandler writes into it when it is non-null, and the dialog's OK button
     * clears it.
     */
    private View protocol_zidingyi_dialog_patchview;
    /**
     * Written only by setIcon, starting at 1. Types that setIcon does not list keep the previous
     * value, which save then stores as the icon string.
     */
    private int mIconIndex = 1;
    private Context context;
    private TextView tv_toolbar_title;
    private View ll_btn_name;
    private Button ykt_btn;
    private LinearLayout layout_chuanlian;
    private Button xiala_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // myApp must be assigned before setContentView, because setContentView triggers
        // onContentChanged, which runs all of the setup that dereferences myApp.
        myApp = MingouApplication.getInstance().setContext(this);
        setContentView(R.layout.activity_adddevice);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Toolbar toolbar = findViewById(R.id.toolbar);

        // 应用顶替原来的标题栏.
        setSupportActionBar(toolbar);
        // Turning on home-as-up makes the toolbar arrow arrive as android.R.id.home in
        // onOptionsItemSelected, which discards edits through onFinish. requireNonNull throws if
        // no action bar was installed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        initViews();
        initListeners();
        initDatas();
    }


    /**
     * Loads the form. In edit mode it copies the stored bean into the widgets; in add mode it
     * starts from an empty bean. Both paths call setViewByModule so that the visible sections
     * match the type.
     */
    private void initDatas() {
        // Finishes at once if the application state is missing, before any field that the rest of
        // the method relies on is touched.
        if (myApp == null || myApp.allDatas == null || myApp.setting == null) {
            finish();
            return;
        }

        // Routes device-manager callbacks to this activity, so instructionIsReply sees
        // custom-protocol read replies. onDestroy restores myApp.setting as the delegate.
        myApp.setting.devicemgr.delegate = this;

        // This Gson instance only maps fields annotated with @Expose, so any DianqiModuleBean
        // field without the annotation stays at its default value.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            nodeDatas = gson.fromJson(SBUtil.readFileFromAssets(this, "type.json"), new TypeToken<DianqiModuleBean[]>() {
            }.getType());
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
        }

        Intent i = getIntent();
        mRoomIndex = i.getIntExtra("ROOMINDEX", 0);
        mDeviceIndex = i.getIntExtra("DEVICEINDEX", -1);

        tv_toolbar_title.setText("新电器添加");
        // Edit branch. Numbers are shown as lowercase hex without padding, so addr 26 appears as
        // "1a" and channel 10 as "a". save parses them back with radix 16.
        if (mDeviceIndex >= 0) {
            tv_toolbar_title.setText("电器编辑");
            dianqi = myApp.getRoomDianqiBean(mRoomIndex, mDeviceIndex);
            back_dianqi = new DianqiBean(dianqi);
            String address = Integer.toHexString(dianqi.addr);
            addr_edit.setText(address);
            String channel = Integer.toHexString(dianqi.channel);
            channel_edit.setText(channel);

            String name = dianqi.name;
            // The literal passed to replace is removed wherever it appears in the name, not only
            // at the start. onActivityResult and guide_setting strip the same text.
            name = name.replace("红外", "");
            name_text_edit.setText(name);
            device_id = dianqi.chlType;
            // getDevice must return a non-null device here, or reading module throws.
            deviceModule = dianqi.getDevice().module;

            // Runs before the type-specific widgets are filled. For module 33 with type 32 it
            // installs the period adapter, which the zq selection below needs. For module 4 remote
            // types it clears myApp.yktbtns, which is why the refill below must come after it.
            setViewByModule();

            // For the remote-style types, the bean's stored button list is copied into the shared
            // myApp.yktbtns. The panel screens and save work on that shared list, not on
            // dianqi.yktbtns.
            if (dianqi.type == 17 ||
                    dianqi.type == 41 ||
                    dianqi.type == 42 ||
                    dianqi.type == 43 ||
                    dianqi.type == 45 ||
                    dianqi.type == 44) {
                myApp.yktbtns.clear();
                if (dianqi.yktbtns != null && dianqi.yktbtns.size() > 0) {
                    myApp.yktbtns.addAll(dianqi.yktbtns);
                }
            }
            // pinlv and lx are stored 1-based, because save writes position + 1. A stored 2
            // selects position 1 and any other value selects position 0. zq maps to position zq -
            // 1, so zq 3 selects the third period.
            if (dianqi.type == 32) {
                int pinlv_select = 0;
                if (dianqi.pinlv == 2)
                    pinlv_select = 1;
                pinlv_text_edit.setSelection(pinlv_select);

                int leixing_select = 0;
                if (dianqi.lx == 2)
                    leixing_select = 1;
                leixing_text_edit.setSelection(leixing_select);
                zhouqi_text_edit.setSelection(dianqi.zq - 1);
                String dizhima1 = Integer.toHexString(dianqi.dzm1);
                dizhima1_text_edit.setText(dizhima1);
                String dizhima2 = Integer.toHexString(dianqi.dzm2);
                dizhima2_text_edit.setText(dizhima2);
                String sjm = Integer.toHexString(dianqi.sjm);
                shujuma_text_edit.setText(sjm);
            } else if (dianqi.type == 35) {// 无线转发器
                if (dianqi.zuanfa != null) {
                    wireless_zhuanfa_function_spinner.setSelection(dianqi.zuanfa.func);
                    String dz1 = Integer.toHexString(dianqi.zuanfa.dz1);
                    zhuanfa_addr1_text_edit.setText(dz1);
                    String dz2 = Integer.toHexString(dianqi.zuanfa.dz2);
                    zhuanfa_addr2_text_edit.setText(dz2);
                    wireless_zhuanfa_channel_spinner.setSelection(dianqi.zuanfa.chl - 1);

                    int pinlv_select = 0;
                    if (dianqi.zuanfa.pinlv == 2)
                        pinlv_select = 1;
                    pinlv_text_edit.setSelection(pinlv_select);

                    int leixing_select = 0;
                    if (dianqi.zuanfa.lx == 2)
                        leixing_select = 1;
                    leixing_text_edit.setSelection(leixing_select);
                    zhouqi_text_edit.setSelection(dianqi.zuanfa.zq - 1);
                    String dizhima1 = Integer.toHexString(dianqi.zuanfa.dzm1);
                    dizhima1_text_edit.setText(dizhima1);
                    String dizhima2 = Integer.toHexString(dianqi.zuanfa.dzm2);
                    dizhima2_text_edit.setText(dizhima2);
                    String sjm = Integer.toHexString(dianqi.zuanfa.sjm);
                    shujuma_text_edit.setText(sjm);
                }
            }

            // The icon type is a numeric string that is 1-based, so "7" selects spinner position
            // 6. A non-numeric string makes parseInt throw NumberFormatException.
            int icontype = Integer.parseInt(dianqi.getIconType()) - 1;
            icon_spinner.setSelection(icontype);

            // The fenji spinner lists "1".."255", so channel c selects position c - 1. Its
            // listener then writes hex(position + 1) back into channel_edit, which is the same
            // value: channel 16 gives position 15, which writes "10".
            fenji_spinner.setSelection(dianqi.channel - 1);
            String type_name = getNameByType(dianqi.type);
            type_btn.setText(type_name);

        } else {
            // Add mode. There is no snapshot, so onFinish has nothing to restore.
            dianqi = new DianqiBean();
            back_dianqi = null;
            setViewByModule();
            type_btn.setText("开关1");
        }

    }

    /**
     * Picks one of three period lists from the leixing position (0, 1 or 2); any other position
     * keeps the current adapter. It then reselects dianqi.zq - 1, so a swap restores the bean's
     * stored period rather than the previous spinner choice.
     */
    private void setZhouqiByleixing() {
        // 对应无线控制器的周期 和转发器的周期不一样 。不同周期对应不同的界面。必须通过选择类型进行切换
        int leixing = leixing_text_edit.getSelectedItemPosition();
        if (leixing == 0) {
            ArrayAdapter<CharSequence> zhouqi_adapter = ArrayAdapter.createFromResource(
                    this, R.array.wuxianzdy_zhouqi_2262_type, android.R.layout.simple_list_item_1);
            zhouqi_text_edit.setAdapter(zhouqi_adapter);
        } else if (leixing == 1) {
            ArrayAdapter<CharSequence> zhouqi_adapter = ArrayAdapter.createFromResource(
                    this, R.array.wuxianzdy_zhouqi_1527_type, android.R.layout.simple_list_item_1);
            zhouqi_text_edit.setAdapter(zhouqi_adapter);
        } else if (leixing == 2) {
            ArrayAdapter<CharSequence> zhouqi_adapter = ArrayAdapter.createFromResource(
                    this, R.array.wuxianzdy_zhouqi_zhuanfa_type, android.R.layout.simple_list_item_1);
            zhouqi_text_edit.setAdapter(zhouqi_adapter);
        }
        zhouqi_text_edit.setSelection(dianqi.zq - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every reference is null-checked because initDatas may have finished the activity before
        // the delegate was ever set. Giving the delegate back to myApp.setting stops later replies
        // from reaching this destroyed screen.
        if (myApp != null && myApp.setting != null && myApp.setting.devicemgr != null) {
            myApp.setting.devicemgr.delegate = myApp.setting;
            myApp.setting.devicemgr.cleanTransaction();
        }
    }

    private Spinner icon_spinner;
    /**
     * Shared by several spinners to recolour the selected item text. The cast needs the item view
     * itself to be a TextView, as with the simple list item layouts used for these adapters.
     */
    private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TextView selView = (TextView) view;
            selView.setTextColor(ContextCompat.getColor(RoomAddDianqiActivity.this, R.color.text_while));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private Spinner protocol_light_channel_spinner;

    /**
     * Binds every view field once per content change and builds the fixed spinner lists. The
     * listeners set here on fenji_spinner and wireless_zhuanfa_function_spinner are replaced later
     * in initListeners.
     */
    protected void initViews() {
        layout_container = findViewById(R.id.layout_container);
        layout_icon = findViewById(R.id.layout_icon);
        layout_address = findViewById(R.id.layout_address);
        layout_channel = findViewById(R.id.layout_name);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_channel = (EditText) findViewById(R.id.edit_channel);
        et_btn_name = (EditText) findViewById(R.id.et_btn_name);
        ll_btn_name = findViewById(R.id.ll_btn_name);
        addr_layout = (LinearLayout) findViewById(R.id.addr_layout);
        wireless_zhuanfa_red_layout = (LinearLayout) findViewById(R.id.wireless_zhuanfa_red_layout);
        wuxianzdy_layout = (LinearLayout) findViewById(R.id.wuxianzdy_layout);
        wireless_study_layout = (LinearLayout) findViewById(R.id.wireless_study_layout);
        type_btn = (Button) findViewById(R.id.type_btn);
        addr_edit = (EditText) findViewById(R.id.addr_edit);
        channel_edit = (EditText) findViewById(R.id.channel_edit);
        name_text_edit = (EditText) findViewById(R.id.name_text_edit);
        edit_chuanlian_length = (EditText) findViewById(R.id.edit_chuanlian_length);

        icon_spinner = (Spinner) findViewById(R.id.icon_spinner);
        // SpinnerImageAdapter's item views contain a level_text child, so this listener looks the
        // child up instead of casting the item view as the shared listener does.
        icon_spinner.setAdapter(new SpinnerImageAdapter(this));
        icon_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selView = (TextView) view.findViewById(R.id.level_text);
                selView.setTextColor(ContextCompat.getColor(RoomAddDianqiActivity.this, R.color.text_while));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        channel_txtview = (TextView) findViewById(R.id.channel_txtview);
        ykt_btn = (Button) findViewById(R.id.ykt_btn);
        xiala_btn = (Button) findViewById(R.id.xiala_btn);
        study_btn = (Button) findViewById(R.id.study_btn);
        gaoji_btn = (TextView) findViewById(R.id.gaoji_btn);
        layout_chuanlian = (LinearLayout) findViewById(R.id.layout_chuanlian);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        fenji_spinner = (Spinner) findViewById(R.id.fenji_spinner);
        // This recolour-only listener is replaced in initListeners by one that also writes the
        // chosen channel into channel_edit.
        fenji_spinner.setOnItemSelectedListener(onItemSelectedListener);
        pinlv_text_edit = (Spinner) findViewById(R.id.pinlv_text_edit);
        pinlv_text_edit.setOnItemSelectedListener(onItemSelectedListener);
        // No listener is set on leixing_text_edit here. setViewByModule installs one only for
        // module 33 with type 32, and that listener also reloads the period list.
        leixing_text_edit = (Spinner) findViewById(R.id.leixing_text_edit);
        zhouqi_text_edit = (Spinner) findViewById(R.id.zhouqi_text_edit);
        zhouqi_text_edit.setOnItemSelectedListener(onItemSelectedListener);

        dizhima1_text_edit = (EditText) findViewById(R.id.dizhima1_text_edit);
        dizhima2_text_edit = (EditText) findViewById(R.id.dizhima2_text_edit);
        shujuma_text_edit = (EditText) findViewById(R.id.shujuma_text_edit);
        wireless_study_btn = (Button) findViewById(R.id.wireless_study_btn);
        wireless_test_btn = (Button) findViewById(R.id.wireless_test_btn);
        zhuanfa_addr1_text_edit = (EditText) findViewById(R.id.zhuanfa_addr1_text_edit);
        zhuanfa_addr2_text_edit = (EditText) findViewById(R.id.zhuanfa_addr2_text_edit);
        wireless_zhuanfa_channel_spinner = (Spinner) findViewById(R.id.wireless_zhuanfa_channel_spinner);
        wireless_zhuanfa_channel_spinner.setOnItemSelectedListener(onItemSelectedListener);
        // Entries "1".."50", so spinner position p stands for channel p + 1 wherever this spinner
        // is read or written.
        List<String> channel_entry = new ArrayList<String>();
        for (int i = 1; i <= 50; i++) {
            channel_entry.add("" + i);
        }
        ArrayAdapter<String> channel_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channel_entry);
        wireless_zhuanfa_channel_spinner.setAdapter(channel_adapter);
        wireless_zhuanfa_function_spinner = (Spinner) findViewById(R.id.wireless_zhuanfa_function_spinner);

        protocol_light_channel_spinner = (Spinner) findViewById(R.id.protocol_light_channel_spinner);
        protocol_light_channel_spinner.setOnItemSelectedListener(onItemSelectedListener);

        // Entries "1".."255", added to the fenji_list field on each call, with a drop-down layout
        // so the list opens as a scrolling menu.
        for (int i = 1; i <= 255; i++) {
            fenji_list.add("" + i);
        }
        ArrayAdapter<String> fenji_dapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fenji_list);
        fenji_dapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fenji_spinner.setAdapter(fenji_dapter);
    }

    /**
     * Resets the shared sections on every call and then applies the rules for the current
     * deviceModule and dianqi.type. Later blocks override earlier ones. For example, module 33
     * with type 33 first hides the channel row in the if-chain, then the module-8/33 block shows
     * it again labelled as fenji.
     */
    private void setViewByModule() {

        // Only updates mIconIndex; the icon image views are not touched here.
        setIcon(deviceModule, dianqi.type);
        layout_chuanlian.setVisibility(View.GONE);
        gaoji_btn.setVisibility(View.VISIBLE);
        ykt_btn.setVisibility(View.GONE);
        ll_btn_name.setVisibility(View.GONE);
        // Light-style types (1, 8, 3, 53, 54, 55) use their own address and channel editors plus
        // an icon picker. save copies these editors into addr_edit and channel_edit. Type 3 leaves
        // the icon row's visibility as it was.
        if (dianqi.type == 1 || dianqi.type == 8 ||
                dianqi.type == 3 || dianqi.type == 53 || dianqi.type == 54 ||
                dianqi.type == 55) {
            // The chosen icon name comes back in onActivityResult under REQUEST_CODE_ICON_LIGHT,
            // which stores it in dianqi.iconLight and calls this method again to reload the image.
            layout_icon.setOnClickListener(v -> IconLightActivity.Companion.start(this, REQUEST_CODE_ICON_LIGHT));
            GlideApp.with(this)
                    .load(dianqi.getIconLight(false))
                    .into(iv_icon);

            if (dianqi.type != 3)
                layout_icon.setVisibility(View.VISIBLE);
            layout_address.setVisibility(View.VISIBLE);
            layout_channel.setVisibility(View.VISIBLE);
            edit_address.setText(Integer.toHexString(dianqi.addr));
            edit_channel.setText(Integer.toHexString(dianqi.channel));
            gaoji_btn.setVisibility(View.GONE);
        } else {
            layout_icon.setVisibility(View.GONE);
            layout_address.setVisibility(View.GONE);
            layout_channel.setVisibility(View.GONE);
        }

        // No branch below shows the address row again, so it stays hidden for every type.
        setAddr_LayoutShown(false);
        setProtocol_Light_ChannelShown(dianqi.type == 26);
        setWireless_Zhuanfaqi_Shown(dianqi.type == 35);    // 无线转发器

        if (dianqi.type == 33) {
            wireless_study_layout.setVisibility(View.VISIBLE);
        } else {
            wireless_study_layout.setVisibility(View.GONE);
        }

        // Hidden by default; the type 37 branch is the only one that shows channel_edit itself in
        // place of the fenji spinner.
        channel_edit.setVisibility(View.GONE);
        // Module 33 with type 32 shows the wuxianzdy form. The period adapter is loaded before the
        // leixing listener is attached, so the first selection has entries to land on.
        if (deviceModule == 33 && dianqi.type == 32) {
            wuxianzdy_layout.setVisibility(View.VISIBLE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(false);
            setZhouqiByleixing();        // 根据类型决定周期
            leixing_text_edit.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView selView = (TextView) view;
                    selView.setTextColor(ContextCompat.getColor(RoomAddDianqiActivity.this, R.color.text_while));
                    setZhouqiByleixing();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (deviceModule == 33 && dianqi.type == 35) {        //无线转发器
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(false);
        } else if (deviceModule == 8 && dianqi.type == 34) {    // 协议自定义
            wuxianzdy_layout.setVisibility(View.GONE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(false);
            // Custom protocol (module 8, type 34) gets channel type 255 on the bean. The advanced
            // dialogs and the read path use the same value.
            dianqi.chlType = 255;
            findViewById(R.id.ll_btn_name).setVisibility(View.VISIBLE);
            et_btn_name.setText(dianqi.xyzdyName);
        } else if (dianqi.type == 33) {
            wuxianzdy_layout.setVisibility(View.GONE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(false);
        } else if (dianqi.type == 38) {
            wuxianzdy_layout.setVisibility(View.GONE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(false);
        } else if (dianqi.type == 37) {
            wuxianzdy_layout.setVisibility(View.GONE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.INVISIBLE);
            setChannel_LayoutShown(true);
            fenji_spinner.setVisibility(View.GONE);
            channel_edit.setVisibility(View.VISIBLE);
            channel_txtview.setText("通道:");
        } else {
            wuxianzdy_layout.setVisibility(View.GONE);
            TextView guide_btn = (TextView) findViewById(R.id.guide_btn);
            guide_btn.setVisibility(View.VISIBLE);
            setChannel_LayoutShown(true);
        }

        // For modules 8 and 33, and for types 72..76, the channel row becomes the fenji spinner,
        // except for types 32, 34 and 35, which kept it hidden above. Type 26 also restores its
        // stored light channel selection.
        if (deviceModule == 8 || deviceModule == 33 ||
                (dianqi.type >= 72 && dianqi.type <= 76)) {
            if (dianqi.type != 32 &&
                    dianqi.type != 34 &&
                    dianqi.type != 35) {
                channel_txtview.setText("分机:");
                setChannel_LayoutShown(true);
                fenji_spinner.setVisibility(View.VISIBLE);
            }
            if (dianqi.type == 26) {
                protocol_light_channel_spinner.setSelection(dianqi.lightChl);
            }
        } else if (deviceModule == 4) {
            if (dianqi.type == 17
                    || dianqi.type == 41
                    || dianqi.type == 42
                    || dianqi.type == 43
                    || dianqi.type == 45
                    || dianqi.type == 44) {
                myApp.yktbtns.clear();
                ykt_btn.setVisibility(View.VISIBLE);
                if (dianqi.type == 17) {
                    gaoji_btn.setVisibility(View.GONE);
                }
                setChannel_LayoutShown(false);
                setAddr_LayoutShown(false);
            } else if (dianqi.type == 33) {
                setChannel_LayoutShown(true);
            }
        } else {
            setChannel_LayoutShown(false);
        }

        // Types 22, 25, 76 and 23 show the study button and the length row. The drop-down offers
        // 1..120, and list position p writes p + 1 into the length field. The click listener is
        // replaced on each call, so only one is ever attached.
        if (dianqi.type == 22 || dianqi.type == 25 ||
                dianqi.type == 76 || dianqi.type == 23) {
            study_btn.setVisibility(View.VISIBLE);
            layout_chuanlian.setVisibility(View.VISIBLE);
            edit_chuanlian_length.setText("" + dianqi.chuanlian_length);

            xiala_btn.setOnClickListener(v -> {
                ListPopupWindow listPopupWindow = new ListPopupWindow(RoomAddDianqiActivity.this);
                List<Integer> lcodes = new ArrayList<>();
                for (int i = 1; i <= 120; i++) {
                    lcodes.add(i);
                }
                listPopupWindow.setAdapter(new ArrayAdapter<>(RoomAddDianqiActivity.this, android.R.layout.simple_list_item_1, lcodes));
                listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setModal(true);
                listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
                    edit_chuanlian_length.setText("" + (position + 1));
                    listPopupWindow.dismiss();
                });
                // anchorView锚点，或者说是中心View
                listPopupWindow.setAnchorView(edit_chuanlian_length);
                listPopupWindow.show();
            });
        } else {
            study_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the protocol light channel row only when asked; setViewByModule asks for it just for
     * type 26.
     */
    private void setProtocol_Light_ChannelShown(boolean isShow) {
        LinearLayout protocol_light_channel_layout = (LinearLayout) findViewById(R.id.protocol_light_channel_layout);
        if (isShow) {
            protocol_light_channel_layout.setVisibility(View.VISIBLE);
        } else {
            protocol_light_channel_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the wuxian_zhuanfaqi section and its red sub-layout together. The function
     * spinner listener can later flip the sub-layout on its own.
     */
    private void setWireless_Zhuanfaqi_Shown(boolean isShow) {
        LinearLayout protocol_light_channel_layout = (LinearLayout) findViewById(R.id.wuxian_zhuanfaqi_layout);
        if (isShow) {
            protocol_light_channel_layout.setVisibility(View.VISIBLE);
            wireless_zhuanfa_red_layout.setVisibility(View.VISIBLE);
        } else {
            protocol_light_channel_layout.setVisibility(View.GONE);
            wireless_zhuanfa_red_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The row that holds the fenji spinner or channel_edit; the view is looked up by id on each
     * call.
     */
    private void setChannel_LayoutShown(boolean isShow) {
        LinearLayout channel_layout = (LinearLayout) findViewById(R.id.channel_layout);
        if (isShow) {
            channel_layout.setVisibility(View.VISIBLE);
        } else {
            channel_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the address row up by id on each call. setViewByModule always passes false.
     */
    private void setAddr_LayoutShown(boolean isShow) {
        LinearLayout addr_layout = (LinearLayout) findViewById(R.id.addr_layout);
        if (isShow) {
            addr_layout.setVisibility(View.VISIBLE);
        } else {
            addr_layout.setVisibility(View.GONE);
        }
    }

    /**
     * For remote types 41, 45, 42, 43 and 44, this replaces the shared button list with a preset
     * set and sets device_id to a per-type constant. Every preset button has addr 1. Other types
     * leave both the list and device_id as they were.
     */
    private void initRedDevices() {
        if (dianqi.type == 41) {
            device_id = 0x40;
            myApp.yktbtns.clear();

            // Type 41 gets exactly four buttons, with channels 1..4. showRedProjectorDlg needs a
            // list of exactly four entries and maps its four views to positions 0..3 of this list.
            YaokongqiBtnBean btn = new YaokongqiBtnBean();
            btn.name = "开";
            btn.addr = 1;
            btn.channel = 1;
            btn.x = 17;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "关";
            btn.addr = 1;
            btn.channel = 2;
            btn.x = 67;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "HDMI1";
            btn.addr = 1;
            btn.channel = 3;
            btn.x = 17;
            btn.y = 18;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "HDMI2";
            btn.addr = 1;
            btn.channel = 4;
            btn.x = 67;
            btn.y = 18;
            myApp.yktbtns.add(btn);
        } else if (dianqi.type == 45) {
            device_id = 0x30;
            myApp.yktbtns.clear();

            YaokongqiBtnBean btn = new YaokongqiBtnBean();
            btn.name = "开";
            btn.addr = 1;
            btn.channel = 1;
            btn.x = 14;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "关";
            btn.addr = 1;
            btn.channel = 2;
            btn.x = 14;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "静音";
            btn.addr = 1;
            btn.channel = 3;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "播放暂停";
            btn.addr = 1;
            btn.channel = 5;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "切歌";
            btn.addr = 1;
            btn.channel = 7;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "原唱伴唱";
            btn.addr = 1;
            btn.channel = 8;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "重放";
            btn.addr = 1;
            btn.channel = 10;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量+";
            btn.addr = 1;
            btn.channel = 11;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量-";
            btn.addr = 1;
            btn.channel = 12;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "麦克风+";
            btn.addr = 1;
            btn.channel = 13;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "麦克风-";
            btn.addr = 1;
            btn.channel = 14;
            btn.x = 42;
            btn.y = 0;
            myApp.yktbtns.add(btn);
        } else if (dianqi.type == 42) {
            device_id = 0x50;
            myApp.yktbtns.clear();

            YaokongqiBtnBean btn = new YaokongqiBtnBean();
            btn.name = "开关";
            btn.addr = 1;
            btn.channel = 1;
            btn.x = 14;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "静音";
            btn.addr = 1;
            btn.channel = 2;
            btn.x = 42;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向上";
            btn.addr = 1;
            btn.channel = 3;
            btn.x = 70;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向下";
            btn.addr = 1;
            btn.channel = 4;
            btn.x = 14;
            btn.y = 18;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向左";
            btn.addr = 1;
            btn.channel = 5;
            btn.x = 42;
            btn.y = 18;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向右";
            btn.addr = 1;
            btn.channel = 6;
            btn.x = 70;
            btn.y = 18;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "OK";
            btn.addr = 1;
            btn.channel = 7;
            btn.x = 14;
            btn.y = 32;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "返回";
            btn.addr = 1;
            btn.channel = 8;
            btn.x = 42;
            btn.y = 32;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "调制音效";
            btn.addr = 1;
            btn.channel = 9;
            btn.x = 70;
            btn.y = 32;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "菜单";
            btn.addr = 1;
            btn.channel = 10;
            btn.x = 14;
            btn.y = 46;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量-";
            btn.addr = 1;
            btn.channel = 11;
            btn.x = 42;
            btn.y = 46;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量+";
            btn.addr = 1;
            btn.channel = 12;
            btn.x = 70;
            btn.y = 46;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "通道";
            btn.addr = 1;
            btn.channel = 13;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "hdmi1";
            btn.addr = 1;
            btn.channel = 14;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "hdmi2";
            btn.addr = 1;
            btn.channel = 15;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "hdmi3";
            btn.addr = 1;
            btn.channel = 16;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "hdmi4";
            btn.addr = 1;
            btn.channel = 17;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "hdmi5";
            btn.addr = 1;
            btn.channel = 18;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
        } else if (dianqi.type == 43) {
            device_id = 0x10;
            myApp.yktbtns.clear();

            YaokongqiBtnBean btn = new YaokongqiBtnBean();
            btn.name = "开关";
            btn.addr = 1;
            btn.channel = 1;
            btn.x = 14;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "静音";
            btn.addr = 1;
            btn.channel = 2;
            btn.x = 42;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向上";
            btn.addr = 1;
            btn.channel = 3;
            btn.x = 70;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向下";
            btn.addr = 1;
            btn.channel = 4;
            btn.x = 14;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向左";
            btn.addr = 1;
            btn.channel = 5;
            btn.x = 42;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向右";
            btn.addr = 1;
            btn.channel = 6;
            btn.x = 70;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "OK";
            btn.addr = 1;
            btn.channel = 7;
            btn.x = 14;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "返回";
            btn.addr = 1;
            btn.channel = 8;
            btn.x = 42;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "HOME";
            btn.addr = 1;
            btn.channel = 9;
            btn.x = 70;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "菜单";
            btn.addr = 1;
            btn.channel = 10;
            btn.x = 14;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量-";
            btn.addr = 1;
            btn.channel = 11;
            btn.x = 42;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量+";
            btn.addr = 1;
            btn.channel = 12;
            btn.x = 70;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "播放";
            btn.addr = 1;
            btn.channel = 13;
            btn.x = 14;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "暂停";
            btn.addr = 1;
            btn.channel = 14;
            btn.x = 42;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "字幕";
            btn.addr = 1;
            btn.channel = 15;
            btn.x = 70;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "语言";
            btn.addr = 1;
            btn.channel = 16;
            btn.x = 14;
            btn.y = 44;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "出仓";
            btn.addr = 1;
            btn.channel = 17;
            btn.x = 42;
            btn.y = 44;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "显示";
            btn.addr = 1;
            btn.channel = 18;
            btn.x = 70;
            btn.y = 44;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "硬盘";
            btn.addr = 1;
            btn.channel = 19;
            btn.x = 14;
            btn.y = 52;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "上一首";
            btn.addr = 1;
            btn.channel = 20;
            btn.x = 42;
            btn.y = 52;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "下一首";
            btn.addr = 1;
            btn.channel = 21;
            btn.x = 70;
            btn.y = 52;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "快退";
            btn.addr = 1;
            btn.channel = 22;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "快进";
            btn.addr = 1;
            btn.channel = 23;
            btn.x = 42;
            btn.y = 60;
            myApp.yktbtns.add(btn);
        } else if (dianqi.type == 44) {
            device_id = 0x20;
            myApp.yktbtns.clear();

            YaokongqiBtnBean btn = new YaokongqiBtnBean();
            btn.name = "开关";
            btn.addr = 1;
            btn.channel = 1;
            btn.x = 14;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "静音";
            btn.addr = 1;
            btn.channel = 2;
            btn.x = 42;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向上";
            btn.addr = 1;
            btn.channel = 3;
            btn.x = 70;
            btn.y = 4;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向下";
            btn.addr = 1;
            btn.channel = 4;
            btn.x = 14;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向左";
            btn.addr = 1;
            btn.channel = 5;
            btn.x = 42;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "向右";
            btn.addr = 1;
            btn.channel = 6;
            btn.x = 70;
            btn.y = 12;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "OK";
            btn.addr = 1;
            btn.channel = 7;
            btn.x = 14;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "返回";
            btn.addr = 1;
            btn.channel = 8;
            btn.x = 42;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "HOME";
            btn.addr = 1;
            btn.channel = 9;
            btn.x = 70;
            btn.y = 20;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "菜单";
            btn.addr = 1;
            btn.channel = 10;
            btn.x = 14;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量-";
            btn.addr = 1;
            btn.channel = 11;
            btn.x = 42;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "音量+";
            btn.addr = 1;
            btn.channel = 12;
            btn.x = 70;
            btn.y = 28;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "频道+";
            btn.addr = 1;
            btn.channel = 13;
            btn.x = 14;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "频道-";
            btn.addr = 1;
            btn.channel = 14;
            btn.x = 42;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "电视/视频";
            btn.addr = 1;
            btn.channel = 15;
            btn.x = 70;
            btn.y = 36;
            myApp.yktbtns.add(btn);

            btn = new YaokongqiBtnBean();
            btn.name = "-/--";
            btn.addr = 1;
            btn.channel = 16;
            btn.x = 14;
            btn.y = 44;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "0";
            btn.addr = 1;
            btn.channel = 17;
            btn.x = 42;
            btn.y = 44;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "1";
            btn.addr = 1;
            btn.channel = 18;
            btn.x = 70;
            btn.y = 44;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "2";
            btn.addr = 1;
            btn.channel = 19;
            btn.x = 14;
            btn.y = 52;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "3";
            btn.addr = 1;
            btn.channel = 20;
            btn.x = 42;
            btn.y = 52;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "4";
            btn.addr = 1;
            btn.channel = 21;
            btn.x = 70;
            btn.y = 52;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "5";
            btn.addr = 1;
            btn.channel = 22;
            btn.x = 14;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "6";
            btn.addr = 1;
            btn.channel = 23;
            btn.x = 42;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "7";
            btn.addr = 1;
            btn.channel = 24;
            btn.x = 70;
            btn.y = 60;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "8";
            btn.addr = 1;
            btn.channel = 25;
            btn.x = 14;
            btn.y = 68;
            myApp.yktbtns.add(btn);
            btn = new YaokongqiBtnBean();
            btn.name = "9";
            btn.addr = 1;
            btn.channel = 26;
            btn.x = 42;
            btn.y = 68;
            myApp.yktbtns.add(btn);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The icon picker's result counts only with RESULT_OK and data. The type picker's result
        // (request 1024, the 0x400 used in initListeners) is accepted whenever data is present,
        // whatever the result code.
        if (requestCode == REQUEST_CODE_ICON_LIGHT && data != null && resultCode == RESULT_OK) {
            dianqi.iconLight = data.getStringExtra("iconName");
            setViewByModule();
        } else if (requestCode == 1024 && data != null) {
            dianqi.type = data.getIntExtra("type", 0);
            deviceModule = data.getIntExtra("module", 0);
            String name = data.getStringExtra("name");
            device_id = data.getIntExtra("id", 0);
            L.d(" device_id = " + device_id + " deviceModule = " + deviceModule + "  dianqi.type=  " + dianqi.type);
            device_iszdy = data.getIntExtra("iszdy", 0);
            // Module 1 packs address and channel into the picked id: address = (id - 1) / 8 + 1
            // and channel = (id - 1) % 8. For example, id 11 gives address 2 and channel 2, and id
            // 8 gives address 1 and channel 7. device_id is then reset to 0.
            if (deviceModule == 1) {
                int address = (device_id - 1) / 8 + 1;
                int channel = (device_id - 1) % 8;
                addr_edit.setText(Integer.toHexString(address));
                String channel_s = Integer.toHexString(channel);
                channel_edit.setText(channel_s);
                device_id = 0;
            }

            // For types 48..52 the picked id is the address itself and the channel is fixed at
            // "1". device_id is then reset to 0.
            if (dianqi.type == 48 || dianqi.type == 49 ||
                    dianqi.type == 50 || dianqi.type == 51 ||
                    dianqi.type == 52) {
                int address = device_id;
                addr_edit.setText(Integer.toHexString(address));
                channel_edit.setText("1");
                device_id = 0;
            }
            // setViewByModule clears myApp.yktbtns for module 4 remote types, so initRedDevices
            // must run after it for the preset buttons to survive.
            setViewByModule();

            initRedDevices();        //如果设备有自定义按钮，则刷新自定义按钮列表 myApp.yktbtns

            String type_name = getNameByType(dianqi.type);
            type_btn.setText(type_name);
            // The picker's name goes through the same text stripping as in initDatas before it
            // fills the name field.
            name = name.replace("红外", "");
            name_text_edit.setText(name);
        }
    }

    /**
     * Maps a type code to an icon index; the module argument is not consulted. For example, type
     * 25 gives 3 and type 49 gives 15. save calls this on the final type, so its result is the
     * saved icon string.
     */
    private void setIcon(int module, int type) {
        switch (type) {
            case 1:
            case 3:
            case 23:
            case 24:
            case 26:
                mIconIndex = 1;
                break;
            case 2:
            case 37:
            case 72:
                mIconIndex = 2;
                break;
            case 22:
            case 25:
                mIconIndex = 3;
                break;
            case 4:
                mIconIndex = 4;
                break;
            case 7:
                mIconIndex = 5;
                break;
            case 8:
            case 13:
                mIconIndex = 6;
                break;
            case 17:
            case 33:
                mIconIndex = 7;
                break;
            case 9:
                mIconIndex = 8;
                break;
            case 28:
            case 44:
            case 52:
                mIconIndex = 9;
                break;
            case 31:
                mIconIndex = 12;
                break;
            case 38:
                mIconIndex = 13;
                break;
            case 41:
            case 48:
                mIconIndex = 14;
                break;
            case 30:
            case 32:
            case 34:
            case 35:
            case 39:
            case 42:
            case 49:
                mIconIndex = 15;
                break;
            case 40:
            case 43:
            case 50:
                mIconIndex = 16;
                break;
            case 45:
            case 46:
            case 51:
                mIconIndex = 17;
                break;
            case 29:
                mIconIndex = 18;
                break;
            case 27:
                mIconIndex = 19;
                break;
            default:
                // 其余类型保留上次选择的icon。
                break;
        }
    }

    /**
     * Request code for the icon picker, matched in onActivityResult; the type picker uses 0x400
     * and the panel screens use 512.
     */
    private static final int REQUEST_CODE_ICON_LIGHT = 0x1;

    private ImageView iv_icon;
    private Button study_btn;
    private TextView gaoji_btn;
    private View layout_address;
    private View layout_channel;
    private View layout_icon;
    private View layout_container;
    private TextView channel_txtview;

    /**
     * Builds the custom-protocol advanced dialog and keeps its view in a field, so
     * updateViewHandler can refill it when a read reply arrives. For type 34 it rebuilds the
     * device with channel type 255 and calls read(); instructionIsReply with function 59 then
     * copies speed, check and data into the bean.
     */
    private void showProtocol_ZIDINGYI_GaojiDlg() {
        LayoutInflater flater = LayoutInflater.from(this);
        AlertDialog.Builder tw_builder = new AlertDialog.Builder(this);
        protocol_zidingyi_dialog_patchview = flater.inflate(R.layout.layout_protocol_zidingyi_dialog, null);
        tw_builder.setTitle("协议自定义高级设置");

        final Spinner speed_spinner = (Spinner) protocol_zidingyi_dialog_patchview.findViewById(R.id.speed_spinner);
        final EditText addr_text_edit = (EditText) protocol_zidingyi_dialog_patchview.findViewById(R.id.addr_edit);
        final Spinner jiaoyan_spinner = (Spinner) protocol_zidingyi_dialog_patchview.findViewById(R.id.jiaoyan_spinner);
        final EditText data_text_edit = (EditText) protocol_zidingyi_dialog_patchview.findViewById(R.id.data_text_edit);
        final Spinner channel_spinner = (Spinner) protocol_zidingyi_dialog_patchview.findViewById(R.id.channel_spinner);

        data_text_edit.setText(dianqi.xyzdyData);
        speed_spinner.setSelection(dianqi.xyzdySpd);
        jiaoyan_spinner.setSelection(dianqi.xyzdyJY);

        if (dianqi.type == 34) {
            dianqi.chlType = 255;
            dianqi.getDevice().channelType = 255;
            dianqi.initDevice();
            protocolZiDingYi zdy = (protocolZiDingYi) dianqi.getDevice();
            zdy.read();
        }

        // Channel spinner with 64 entries, so a stored channel c selects position c - 1.
        List<String> channel_entry = new ArrayList<String>();
        for (int i = 1; i <= 64; i++) {
            channel_entry.add("" + i);
        }
        ArrayAdapter<String> channel_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channel_entry);
        channel_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channel_spinner.setAdapter(channel_adapter);
        channel_spinner.setSelection(dianqi.channel - 1);
        // Each channel selection parses the dialog's address as hex, stores it and the 1-based
        // channel in the bean, rebuilds the device and, for type 34, reads that channel again, so
        // the dialog shows the stored data of the chosen slot.
        OnItemSelectedListener onItemSeletedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int addr = Integer.parseInt(addr_text_edit.getText().toString().trim(), 16);

                dianqi.addr = addr;
                dianqi.channel = position + 1;
                dianqi.chlType = 255;
                dianqi.getDevice().channelType = 255;
                dianqi.initDevice();
                if (dianqi.type == 34) {
                    protocolZiDingYi zdy = (protocolZiDingYi) dianqi.getDevice();
                    zdy.read();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        channel_spinner.setOnItemSelectedListener(onItemSeletedListener);
        addr_text_edit.setText(addr_edit.getText().toString());
        tw_builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (dianqi.type == 34) {
                            Integer.parseInt(dizhima1_text_edit.getText().toString().trim(), 16);    // 遥控地址的检测。
                            addr_edit.setText(addr_text_edit.getText().toString());    // 使地址框编辑框会显示正确的地址值
                            // The chosen channel goes back to the main form as hex of position +
                            // 1, so position 15 becomes "10", matching save's radix-16 parse.
                            channel_edit.setText(Integer.toHexString(channel_spinner.getSelectedItemPosition() + 1));
                            int speed_select = speed_spinner.getSelectedItemPosition();
                            int jiaoyan_select = jiaoyan_spinner.getSelectedItemPosition();
                            dianqi.chlType = 255;
                            dianqi.getDevice().channelType = 255;
                            // The speed and check positions are stored as they are (0-based),
                            // along with the trimmed data text. The device is then rebuilt before
                            // save() so that it carries these values.
                            dianqi.setProtocolZiDINGYiData(speed_select, jiaoyan_select, data_text_edit.getText().toString().trim());
                            dianqi.initDevice();
                            protocolZiDingYi zdy = (protocolZiDingYi) dianqi.getDevice();
                            zdy.save();
                            // Clearing the field stops any later read reply from writing into this
                            // closed dialog's widgets.
                            protocol_zidingyi_dialog_patchview = null;
                        }
                    }
                });
        tw_builder.setNegativeButton("取消", null);
        AlertDialog tw_dialog = tw_builder.create();
        tw_dialog.setView(protocol_zidingyi_dialog_patchview, 0, 0, 0, 0);
        tw_dialog.show();
    }

    // 高级设置的时候协议自定义直接开始设置地址，并不弹出设置框。
    private void showGaojiDlg() {
        LayoutInflater flater;
        AlertDialog.Builder tw_builder;
        View patchview;
        // Custom protocol under module 8 opens a popup instead of a dialog. Its callback string
        // has the form "addr-channel" in decimal, rewritten as two-digit uppercase hex: "10-3"
        // gives "0A" and "03". A channel of 0 or less is raised to 1 before the popup opens.
        if (deviceModule == 8 && dianqi.type == 34) {
            int address = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
            int channel = Integer.parseInt(channel_edit.getText().toString().trim(), 16);
            if (channel <= 0) {
                channel = 1;
            }
            CustomProtocolPopupWindow.Companion.show(layout_container, address, channel, (s, o) -> {
                String[] values = ((String) o).split("-");
                int addrTemp = Integer.parseInt(values[0]);
                int channelTemp = Integer.parseInt(values[1]);
                addr_edit.setText(String.format("%02X", addrTemp));
                channel_edit.setText(String.format("%02X", channelTemp));
                dianqi.chlType = 255;
                dianqi.getDevice().channelType = 255;
            });
        } else {
            flater = LayoutInflater.from(this);
            tw_builder = new AlertDialog.Builder(this);

            // This group excludes modules 8 and 33 and types 33, 38 and 72..76. Inside it, type 37
            // edits address plus device id, remote types 41..45 edit only the address, and all
            // other types edit address plus channel. Everything excluded falls through to the
            // address-plus-device-id dialogs below.
            if (deviceModule != 8 &&
                    deviceModule != 33 &&
                    dianqi.type != 33 &&
                    dianqi.type != 38 &&
                    dianqi.type != 72 &&
                    dianqi.type != 74 &&
                    dianqi.type != 75 &&
                    dianqi.type != 73 &&
                    dianqi.type != 76) {
                if (dianqi.type == 37) {
                    patchview = flater.inflate(R.layout.layout_add_addr_channel_dialog, null);
                    TextView add_channel = (TextView) patchview.findViewById(R.id.channel_name_text);
                    add_channel.setText("设备编号");
                    final EditText addr_text_edit = (EditText) patchview.findViewById(R.id.addr_edit);
                    final EditText channel_text_edit = (EditText) patchview.findViewById(R.id.channel_edit);
                    addr_text_edit.setText(addr_edit.getText().toString());
                    // The device-number field is filled from the bean's chlType in hex. OK parses
                    // it back into device_id, not into the channel.
                    channel_text_edit.setText(Integer.toHexString(dianqi.chlType));

                    tw_builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    addr_edit.setText(addr_text_edit.getText().toString());
                                    device_id = Integer.parseInt(channel_text_edit.getText().toString().trim(), 16);
                                }
                            });
                } else if (dianqi.type != 41
                        && dianqi.type != 42
                        && dianqi.type != 43
                        && dianqi.type != 45
                        && dianqi.type != 44) {
                    patchview = flater.inflate(R.layout.layout_add_addr_channel_dialog, null);
                    final EditText addr_text_edit = (EditText) patchview.findViewById(R.id.addr_edit);
                    final EditText channel_text_edit = (EditText) patchview.findViewById(R.id.channel_edit);
                    addr_text_edit.setText(addr_edit.getText().toString());
                    channel_text_edit.setText(channel_edit.getText().toString());

                    tw_builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    addr_edit.setText(addr_text_edit.getText().toString());
                                    channel_edit.setText(channel_text_edit.getText().toString());
                                }
                            });
                } else {
                    patchview = flater.inflate(R.layout.layout_add_addr_dialog, null);
                    final EditText addr_text_edit = (EditText) patchview.findViewById(R.id.addr_edit);
                    addr_text_edit.setText(addr_edit.getText().toString());

                    tw_builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The new address is written to the main field and to every
                                    // button in the shared list, so later sends and learns from
                                    // the panels use it.
                                    int addr = Integer.parseInt(addr_text_edit.getText().toString().trim(), 16);
                                    addr_edit.setText(addr_text_edit.getText().toString());
                                    Iterator<YaokongqiBtnBean> iterator = myApp.yktbtns.iterator();
                                    while (iterator.hasNext()) {
                                        YaokongqiBtnBean obj = iterator.next();
                                        obj.addr = addr;        // 通道不改变。
                                    }
                                }
                            });
                }
            } else if (device_iszdy == 0) {
                // Picked for a zero iszdy flag. The device id is shown in hex, and on OK any text
                // that is not hex falls back to 1: "1f" gives 31, "zz" gives 1.
                patchview = flater.inflate(R.layout.layout_add_addr_deviceid_dialog, null);
                final EditText addr_text_edit = (EditText) patchview.findViewById(R.id.addr_edit);
                final EditText deviceid_text_edit = (EditText) patchview.findViewById(R.id.deviceid_text_edit);
                addr_text_edit.setText(addr_edit.getText().toString());
                String deviceid = Integer.toHexString(device_id);
                deviceid_text_edit.setText(deviceid);

                tw_builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                addr_edit.setText(addr_text_edit.getText().toString());
                                int deviceid = 1;
                                try {
                                    deviceid = Integer.parseInt(deviceid_text_edit.getText().toString(), 16);
                                } catch (NumberFormatException e) {
                                    deviceid = 1;
                                }
                                device_id = deviceid;
                            }
                        });
            } else {
                // Used when the iszdy flag is non-zero, with the same address and device-id
                // handling as the branch above.
                patchview = flater.inflate(R.layout.layout_add_addr_deviceid_dialog, null);
                final EditText addr_text_edit = (EditText) patchview.findViewById(R.id.addr_edit);
                final EditText deviceid_text_edit = (EditText) patchview.findViewById(R.id.deviceid_text_edit);
                addr_text_edit.setText(addr_edit.getText().toString());
                String deviceid = Integer.toHexString(device_id);
                deviceid_text_edit.setText(deviceid);

                tw_builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                addr_edit.setText(addr_text_edit.getText().toString());
                                int deviceid = 1;
                                try {
                                    deviceid = Integer.parseInt(deviceid_text_edit.getText().toString(), 16);
                                } catch (NumberFormatException e) {
                                    deviceid = 1;
                                }
                                device_id = deviceid;
                            }
                        });
            }
            tw_builder.setTitle("高级设置");
            tw_builder.setNegativeButton("取消", null);
            AlertDialog tw_dialog = tw_builder.create();
            tw_dialog.setView(patchview, 0, 0, 0, 0);
            tw_dialog.show();
        }
    }

    /**
     * Fills the form from an entry in myApp.allDatas.getGuides(), copying type, module, address
     * and channel into the bean. If the list is null or empty, a toast is shown and nothing
     * changes.
     */
    private void guide_setting() {
        List<DianqiBean> dianqis = myApp.allDatas.getGuides();
        if (dianqis == null || dianqis.size() < 1) {
            MingouApplication.toast("未设置电器列表，请先在设置页面‘电器列表向导’中设置");
            return;
        }
        int len = dianqis.size();
        String[] ds = new String[len];
        for (int i = 0; i < len; i++) {
            ds[i] = dianqis.get(i).name;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择电器");
        builder.setItems(ds, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String type = myApp.allDatas.getGuides().get(which).name;

                dianqi.type = myApp.allDatas.getGuides().get(which).type;

                deviceModule = myApp.allDatas.getGuides().get(which).getDevice().module;
                // A name with exactly one ':' keeps only the part after it, so "A:B" becomes "B";
                // "A:B:C" keeps the whole text.
                String[] ts = type.split(":");
                if (ts.length == 2)
                    type = ts[1];

                // Types 1, 8 and 3 get fixed button text and keep the current device_id. Every
                // other type takes the guide's name for the type and its chlType as device_id.
                if (dianqi.type == 1) {
                    type_btn.setText("开关");
                } else if (dianqi.type == 8) {
                    type_btn.setText("调光");
                } else if (dianqi.type == 3) {
                    type_btn.setText("点动");
                } else {
                    String type_name = getNameByType(dianqi.type);
                    type_btn.setText(type_name);
                    device_id = myApp.allDatas.getGuides().get(which).chlType;
                }
                type = type.replace("红外", "");
                name_text_edit.setText(type);

                String address = Integer.toHexString(myApp.allDatas.getGuides().get(which).addr);
                addr_edit.setText(address);
                String channel = Integer.toHexString(myApp.allDatas.getGuides().get(which).channel);
                channel_edit.setText(channel);
                dianqi.addr = myApp.allDatas.getGuides().get(which).addr;
                dianqi.channel = myApp.allDatas.getGuides().get(which).channel;
                // Called last, so the sections match the new type and module and the light editors
                // show the address and channel just copied into the bean.
                setViewByModule();
            }
        });

        builder.create().show();
    }

    /**
     * Opens the type 41 button dialog. The view's tag holds the mode: 1 send (the default), 2
     * edit, 3 learn, switched by the radio group. Unless the shared list has exactly four entries,
     * no button listeners are attached.
     */
    private void showRedProjectorDlg() {
        AlertDialog.Builder tw_builder = new AlertDialog.Builder(context);
        LayoutInflater flater = LayoutInflater.from(context);
        final View patchview = flater.inflate(R.layout.red_projector_dlg, null);
        AlertDialog tw_dialog = tw_builder.create();
        tw_dialog.setView(patchview, 0, 0, 0, 0);
        tw_dialog.show();
        patchview.setTag(1);
        RadioGroup radioGroup = (RadioGroup) patchview.findViewById(R.id.bottom_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) patchview.findViewById(radioButtonId);
                if (rb.getId() == R.id.edit_radiobutton) {
                    patchview.setTag(2);
                } else if (rb.getId() == R.id.study_radiobutton) {
                    patchview.setTag(3);
                } else if (rb.getId() == R.id.send_radiobutton) {
                    patchview.setTag(1);
                }

            }
        });
        if (dianqi != null) {
            TextView dialog_dianqiname = (TextView) patchview.findViewById(R.id.dialog_dianqiname);
            dialog_dianqiname.setText(dianqi.name);
        }
        if (myApp.yktbtns == null || myApp.yktbtns.size() != 4)
            return;

        OnClickListener bl = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The four views map to list positions 0..3 in the order of the type 41 preset:
                // two power buttons, then the two input buttons.
                int pos = 0;        // 按钮索引号
                switch (view.getId()) {
                    case R.id.text_tv_power:
                        pos = 0;
                        break;
                    case R.id.text_tv_power_off:
                        pos = 1;
                        break;
                    case R.id.hdmi1btn:
                        pos = 2;
                        break;
                    case R.id.hdmi2btn:
                        pos = 3;
                        break;
                }
                Integer action = (Integer) patchview.getTag();
                // Edit mode hides the name field, but it is pre-filled with the button's name, so
                // the name written back stays the same. The address is parsed as hex and the
                // channel as decimal; if either fails to parse, the button is left unchanged.
                if (action == 2) {// 编辑
                    AlertDialog.Builder tw_builder = new AlertDialog.Builder(context);
                    LayoutInflater flater = LayoutInflater.from(context);
                    View edit_view = flater.inflate(R.layout.layout_addyaokongqi_dialog, null);
                    final EditText addr_text_edit = (EditText) edit_view.findViewById(R.id.addr_edit);
                    final EditText channel_text_edit = (EditText) edit_view.findViewById(R.id.channel_edit);
                    final EditText name_text_edit = (EditText) edit_view.findViewById(R.id.name_text_edit);
                    name_text_edit.setVisibility(View.INVISIBLE);
                    TextView textView = (TextView) edit_view.findViewById(R.id.name_textview);
                    textView.setVisibility(View.INVISIBLE);

                    YaokongqiBtnBean b = myApp.yktbtns.get(pos);

                    name_text_edit.setText(b.name);
                    channel_text_edit.setText("" + b.channel);
                    addr_text_edit.setText(Integer.toHexString(b.addr));

                    tw_builder.setTitle("编辑");
                    tw_builder.setPositiveButton(R.string.str_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int addr;
                                    int channel;
                                    try {
                                        addr = Integer.parseInt(addr_text_edit.getText().toString().trim(), 16);
                                        channel = Integer.parseInt(channel_text_edit.getText().toString().trim());
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    String name = name_text_edit.getText().toString();
                                    b.name = name;
                                    b.addr = addr;
                                    b.channel = channel;
                                }
                            });
                    tw_builder.setNegativeButton(R.string.str_cancel, null);
                    AlertDialog tw_dialog = tw_builder.create();
                    tw_dialog.setView(edit_view, 0, 0, 0, 0);
                    tw_dialog.show();

                } else {
                    // Send and learn each create a new irDevice and use the button's stored
                    // address and channel.
                    YaokongqiBtnBean b = myApp.yktbtns.get(pos);
                    irDevice curDev = new irDevice();
                    if (action == 1) {        // 发送
                        curDev.sendInstruction(b.addr, b.channel);
                    } else {                // 学习
                        curDev.learnInstruction(b.addr, b.channel);
                    }
                }
            }
        };

        TextView btn_power_on = (TextView) patchview.findViewById(R.id.text_tv_power);
        btn_power_on.setOnClickListener(bl);
        TextView btn_power_off = (TextView) patchview.findViewById(R.id.text_tv_power_off);
        btn_power_off.setOnClickListener(bl);
        Button btn_power_hdmi1 = (Button) patchview.findViewById(R.id.hdmi1btn);
        btn_power_hdmi1.setOnClickListener(bl);
        Button btn_power_hdmi2 = (Button) patchview.findViewById(R.id.hdmi2btn);
        btn_power_hdmi2.setOnClickListener(bl);
    }

    private void initListeners() {
        // Request code 0x400 is the 1024 that onActivityResult matches for the type picker's
        // result.
        type_btn.setOnClickListener(v -> startActivityForResult(new Intent(this, CreateDianqiTypeActivity.class), 0x400));

        // Both study buttons and the test button set channel type 254 on the bean and its device
        // and rebuild the device before casting it. 254 is the 0xFE that save writes as device_id
        // for type 35. Both addresses are read as hex.
        findViewById(R.id.wireless_zhuanfaqi_study_btn).setOnClickListener(v -> {
            dianqi.chlType = 254;
            dianqi.getDevice().channelType = 254;
            dianqi.initDevice();
            wirelessZuanfaqiDevice curDev = (wirelessZuanfaqiDevice) dianqi.getDevice();

            int dizi1 = Integer.parseInt(zhuanfa_addr1_text_edit.getText().toString().trim(), 16);
            int dizi2 = Integer.parseInt(zhuanfa_addr2_text_edit.getText().toString().trim(), 16);
            curDev.zhuanfa_dizi1 = dizi1;
            curDev.zhuanfa_dizi2 = dizi2;
            curDev.addrStudy();
        });

        findViewById(R.id.wireless_zhuanfa_study_btn).setOnClickListener(v -> {
            dianqi.chlType = 254;
            dianqi.getDevice().channelType = 254;
            dianqi.initDevice();
            wirelessZuanfaqiDevice curDev = (wirelessZuanfaqiDevice) dianqi.getDevice();

            int dizi1 = Integer.parseInt(zhuanfa_addr1_text_edit.getText().toString().trim(), 16);
            int dizi2 = Integer.parseInt(zhuanfa_addr2_text_edit.getText().toString().trim(), 16);
            curDev.zhuanfa_dizi1 = dizi1;
            curDev.zhuanfa_dizi2 = dizi2;

            // The remote channel is spinner position + 1, in the range 1..50, the same mapping
            // save uses for zuanfa.chl.
            curDev.hongwai_channel = wireless_zhuanfa_channel_spinner.getSelectedItemPosition() + 1;    // 遥控器信号通道
            curDev.hongwaiStudy();
        });

        Button wireless_zhuanfa_test_btn = (Button) findViewById(R.id.wireless_zhuanfa_test_btn);
        wireless_zhuanfa_test_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dianqi.chlType = 254;
                dianqi.getDevice().channelType = 254;
                dianqi.initDevice();
                wirelessZuanfaqiDevice curDev = (wirelessZuanfaqiDevice) dianqi.getDevice();

                int dizi1 = Integer.parseInt(zhuanfa_addr1_text_edit.getText().toString().trim(), 16);
                int dizi2 = Integer.parseInt(zhuanfa_addr2_text_edit.getText().toString().trim(), 16);
                curDev.zhuanfa_dizi1 = dizi1;
                curDev.zhuanfa_dizi2 = dizi2;

                curDev.hongwai_channel = wireless_zhuanfa_channel_spinner.getSelectedItemPosition() + 1;    // 遥控器信号通道

                curDev.hongwaiSend();
            }
        });

        Button clear_btn = (Button) findViewById(R.id.clear_btn);
        clear_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                name_text_edit.setText("");
            }
        });

        TextView guide_bt = (TextView) findViewById(R.id.guide_btn);
        guide_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                guide_setting();
            }
        });

        gaoji_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 48..52 hand their hex address to CinemaSettingActivity instead of using
                // the advanced dialog.
                if (dianqi.type == 48
                        || dianqi.type == 49
                        || dianqi.type == 50
                        || dianqi.type == 51
                        || dianqi.type == 52) {
                    int addr = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
                    CinemaSettingActivity.Companion.start(RoomAddDianqiActivity.this, dianqi.type, addr);
                } else {
                    showGaojiDlg();
                }
            }
        });

        wireless_zhuanfa_function_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selView = (TextView) view;
                selView.setTextColor(ContextCompat.getColor(RoomAddDianqiActivity.this, R.color.text_while));
                // Position 0 shows the red layout and hides wuxianzdy; any other position does the
                // opposite. save stores this position as zuanfa.func without adding 1, unlike the
                // other spinners.
                if (position == 0) {        // 当是遥控器学习的时候
                    wireless_zhuanfa_red_layout.setVisibility(View.VISIBLE);
                    wuxianzdy_layout.setVisibility(View.GONE);
                } else {
                    wireless_zhuanfa_red_layout.setVisibility(View.GONE);
                    wuxianzdy_layout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ykt_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {        //红外遥控器自定义按钮面板

                // Types 44, 43, 42 and 45 open their panel screens with request 512, passing
                // indexes and the shared list size. Type 41 uses showRedProjectorDlg, and every
                // other type goes to YaokongqiSettingActivity.
                if (dianqi.type == 44) {
                    Intent intent = new Intent(RoomAddDianqiActivity.this, RedTVPanelActivity.class);
                    intent.putExtra("NAME", dianqi.name);
                    intent.putExtra("DIANQIINDEX", mDeviceIndex);
                    intent.putExtra("ROOMINDEX", mRoomIndex);
                    intent.putExtra("SIZE", myApp.yktbtns.size());
                    intent.putExtra("ISSETTING", 1);

                    startActivityForResult(intent, 512);

                } else if (dianqi.type == 41) {
                    showRedProjectorDlg();
                } else if (dianqi.type == 43) {
                    Intent intent = new Intent(RoomAddDianqiActivity.this, RedPlayerPanelActivity.class);
                    intent.putExtra("NAME", dianqi.name);
                    intent.putExtra("DIANQIINDEX", mDeviceIndex);
                    intent.putExtra("ROOMINDEX", mRoomIndex);
                    intent.putExtra("SIZE", myApp.yktbtns.size());
                    intent.putExtra("ISSETTING", 1);
                    startActivityForResult(intent, 512);
                } else if (dianqi.type == 42) {

                    Intent intent = new Intent(RoomAddDianqiActivity.this, RedGongfangPanelActivity.class);
                    intent.putExtra("NAME", dianqi.name);
                    intent.putExtra("DIANQIINDEX", mDeviceIndex);
                    intent.putExtra("ROOMINDEX", mRoomIndex);
                    intent.putExtra("SIZE", myApp.yktbtns.size());
                    intent.putExtra("ISSETTING", 1);
                    startActivityForResult(intent, 512);
                } else if (dianqi.type == 45) {
                    Intent intent = new Intent(RoomAddDianqiActivity.this, RedDiangePanelActivity.class);
                    intent.putExtra("NAME", dianqi.name);
                    intent.putExtra("DIANQIINDEX", mDeviceIndex);
                    intent.putExtra("ROOMINDEX", mRoomIndex);
                    intent.putExtra("SIZE", myApp.yktbtns.size());
                    intent.putExtra("ISSETTING", 1);
                    startActivityForResult(intent, 512);
                } else {
                    int size = myApp.yktbtns.size();
                    YaokongqiSettingActivity.start(RoomAddDianqiActivity.this, dianqi.type, size);
                }
            }
        });
        Button wireless_study_btn = (Button) findViewById(R.id.wireless_study_btn);
        wireless_study_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only type 33 acts. The device is rebuilt from the bean, and the hex address and
                // channel from the main fields override its own before learning; the test button
                // below does the same and then sends.
                if (dianqi.type == 33) {
                    dianqi.initDevice();
                    irDevice curDev = (irDevice) dianqi.getDevice();
                    int addr = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
                    int channel = Integer.parseInt(channel_edit.getText().toString().trim(), 16);
                    curDev.addr = addr;
                    curDev.channel = channel;
                    curDev.learnInstruction();
                }

            }
        });
        Button wireless_test_btn = (Button) findViewById(R.id.wireless_test_btn);
        wireless_test_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dianqi.type == 33) {
                    dianqi.initDevice();
                    irDevice curDev = (irDevice) dianqi.getDevice();
                    int addr = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
                    int channel = Integer.parseInt(channel_edit.getText().toString().trim(), 16);
                    curDev.addr = addr;
                    curDev.channel = channel;
                    curDev.sendInstruction();
                }

            }
        });

        study_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater flater = LayoutInflater.from(context);
                AlertDialog.Builder tw_builder = new AlertDialog.Builder(context);
                tw_builder.setNegativeButton("关闭", null);
                // Address and channel are parsed as hex before the type is checked. The device is
                // rebuilt so that clone() copies the current state, and the dialogs drive the
                // clone, so the bean's own device keeps its fields.
                int addr = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
                int channel = Integer.parseInt(channel_edit.getText().toString().trim(), 16);
                dianqi.initDevice();
                final wirelessDevice curDev;

                // Type 23 hides the first row of the dialog and relabels the third button, which
                // calls pingpong on the clone.
                if (dianqi.type == 23) {
                    curDev = (wirelessDevice) dianqi.getDevice().clone();
                    curDev.addr = addr;
                    curDev.channel = channel;
                    curDev.channelType = device_id;

                    View patchview = flater.inflate(R.layout.chuanglian_dlg, null);

                    AlertDialog tw_dialog = tw_builder.create();
                    tw_dialog.setView(patchview, 0, 0, 0, 0);
                    tw_dialog.show();

                    RelativeLayout firstLayout = (RelativeLayout) patchview.findViewById(R.id.firstlayout);
                    firstLayout.setVisibility(View.GONE);

                    Button kaiButton = (Button) patchview.findViewById(R.id.kaibtn);
                    kaiButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.open();
                        }
                    });
                    Button guanButton = (Button) patchview.findViewById(R.id.guanbtn);
                    guanButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.close();
                        }
                    });
                    Button zhantingButton = (Button) patchview.findViewById(R.id.zhantingbtn);
                    zhantingButton.setText("开关乒乓");
                    zhantingButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.pingpong();
                        }
                    });
                } else if (dianqi.type == 25) {
                    // Type 25 drives a protocolCurtain clone with scene and clone flags off. The
                    // direction buttons send 0 or 1, and the three extra buttons call
                    // studyWithXingchen with 1, 2 and 3.
                    protocolCurtain curtain = (protocolCurtain) dianqi.getDevice().clone();
                    curtain.isSceneMode = false;
                    curtain.isClone = false;
                    curtain.addr = addr;
                    curtain.channel = channel;
                    curtain.channelType = device_id;

                    View dlg_view = flater.inflate(R.layout.layout_protocol_chuanlian_study_guide_dialog, null);
                    AlertDialog tw_dialog = tw_builder.create();
                    tw_dialog.setView(dlg_view, 0, 0, 0, 0);
                    tw_dialog.show();
                    dlg_view.findViewById(R.id.zheng_button).setOnClickListener(v -> {
                        curtain.studyWithDirection(0);
                        SBUtil.showToast(study_btn, "设置分机号指令已发送");
                    });
                    dlg_view.findViewById(R.id.fan_button).setOnClickListener(v -> {
                        curtain.studyWithDirection(1);
                        SBUtil.showToast(study_btn, "方向更改指令已发送");
                    });

                    Button kaiButton = (Button) dlg_view.findViewById(R.id.kaibtn);
                    kaiButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.open();
                        }
                    });
                    Button guanButton = (Button) dlg_view.findViewById(R.id.guanbtn);
                    guanButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.close();
                        }
                    });
                    Button zhantingButton = (Button) dlg_view.findViewById(R.id.zhantingbtn);
                    zhantingButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.stop();
                        }
                    });
                    Button upButton = (Button) dlg_view.findViewById(R.id.upbtn);
                    upButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.studyWithXingchen(1);
                        }
                    });

                    Button downButton = (Button) dlg_view.findViewById(R.id.downbtn);
                    downButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.studyWithXingchen(2);
                        }
                    });

                    Button deleteButton = (Button) dlg_view.findViewById(R.id.deletebtn);
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curtain.studyWithXingchen(3);
                        }
                    });
                } else if (dianqi.type == 22) {
                    // Type 22 sends study(0) or study(1) from the direction radio buttons and
                    // open, close or stop from the others.
                    curDev = (wirelessDevice) dianqi.getDevice().clone();
                    curDev.addr = addr;
                    curDev.channel = channel;
                    curDev.channelType = device_id;

                    View patchview = flater.inflate(R.layout.layout_chuanlian_study_guide_dialog, null);

                    AlertDialog tw_dialog = tw_builder.create();
                    tw_dialog.setView(patchview, 0, 0, 0, 0);
                    tw_dialog.show();
                    RadioGroup directGroup = (RadioGroup) patchview.findViewById(R.id.direct_group);

                    RadioButton zhengButton = (RadioButton) patchview.findViewById(R.id.zheng_button);
                    zhengButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.study(0);        // 正向学习指令
                            SBUtil.showToast(study_btn, "正向学习指令已发送");
                        }
                    });
                    RadioButton fanButton = (RadioButton) patchview.findViewById(R.id.fan_button);
                    fanButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.study(1);        // 反向学习指令
                            SBUtil.showToast(study_btn, "反向学习指令已发送");
                        }
                    });


                    Button kaiButton = (Button) patchview.findViewById(R.id.kaibtn);
                    kaiButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.open();
                        }
                    });
                    Button guanButton = (Button) patchview.findViewById(R.id.guanbtn);
                    guanButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.close();
                        }
                    });
                    Button zhantingButton = (Button) patchview.findViewById(R.id.zhantingbtn);
                    zhantingButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            curDev.stop();
                        }
                    });
                }

            }
        });

        // Replaces the recolour-only listener set in initViews. The chosen 1-based value is
        // written into channel_edit as hex, so position 15 gives "10", which save parses back as
        // channel 16.
        fenji_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selView = (TextView) view;
                selView.setTextColor(ContextCompat.getColor(RoomAddDianqiActivity.this, R.color.text_while));
                String channel = Integer.toHexString(position + 1);
                channel_edit.setText(channel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Checks the input, writes it into the bean and returns. Each failed check shows a message and
     * returns, leaving the activity open. The name limit counts characters, so a 21-character name
     * is rejected.
     */
    private void save() {
        dianqi.xyzdyName = et_btn_name.getText().toString();
        if (name_text_edit.length() > 20) {
            SBUtil.showToast(name_text_edit, "电器名不能超过20个字！");
            return;
        }

        // For light-style types, the separate editors must hold hex and are copied into addr_edit
        // and channel_edit, which the common path below reads.
        if (dianqi.type == 1 ||
                dianqi.type == 8 ||
                dianqi.type == 3 ||
                dianqi.type == 53 ||
                dianqi.type == 54 ||
                dianqi.type == 55) {
            if (!StringUtils.isHexInt(edit_address.getText().toString())) {
                Toasts.show("请输入正确的16进制地址");
                return;
            }

            if (!StringUtils.isHexInt(edit_channel.getText().toString())) {
                Toasts.show("请输入正确的16进制通道");
                return;
            }
            addr_edit.setText(edit_address.getText().toString());
            channel_edit.setText(edit_channel.getText().toString());
        }

        // The length must be present and non-zero for the curtain-style types. Its text is parsed
        // as decimal, not hex.
        if (dianqi.type == 22 ||
                dianqi.type == 25 ||
                dianqi.type == 76 ||
                dianqi.type == 23) {
            String timeStr = edit_chuanlian_length.getText().toString();
            if (timeStr.length() == 0) {
                Toasts.show("请填写窗帘时间");
                return;
            }
            if (Integer.parseInt(timeStr) == 0) {
                Toasts.show("时间不可为0");
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("ROOMINDEX", mRoomIndex);
        // The saved icon index comes from setIcon on the final type (type 22 gives "3"), not from
        // icon_spinner.
        setIcon(deviceModule, dianqi.type);
        int iconIndex = mIconIndex;
        String name = name_text_edit.getText().toString();
        L.d("--- icon_index = " + iconIndex + "     icon_spinner = " + myApp.setting.getDianqiIconName("" + iconIndex));
        int type = dianqi.type;
        String string_edit = addr_edit.getText().toString().trim();
        if (!StringUtils.isHexInt(string_edit)) {
            Toasts.show("请输入正确的16进制地址");
            return;
        }
        int address = Integer.parseInt(string_edit, 16);
        String string_edit2 = channel_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(string_edit2) && !StringUtils.isHexInt(string_edit2)) {
            Toasts.show("请输入正确的16进制通道");
            return;
        }
        // An empty channel field saves as 0, while an address that is not hex stops the save.
        // Types 32 and 35 then replace the channel with 0 and device_id with 0xFF or 0xFE.
        int channel = Integer.parseInt(TextUtils.isEmpty(string_edit2) ? "0" : string_edit2, 16);
        if (dianqi.type == 32) {
            // Every spinner position here is stored 1-based, which is why initDatas subtracts 1
            // when it restores zq and chl.
            int pinlv = pinlv_text_edit.getSelectedItemPosition() + 1;
            int leixing = leixing_text_edit.getSelectedItemPosition() + 1;
            int zhouqi = zhouqi_text_edit.getSelectedItemPosition() + 1;
            int dzm1 = Integer.parseInt(dizhima1_text_edit.getText().toString().trim(), 16);
            int dzm2 = Integer.parseInt(dizhima2_text_edit.getText().toString().trim(), 16);
            int sjm = Integer.parseInt(shujuma_text_edit.getText().toString().trim(), 16);
            dianqi.setWireless_ZDYData(pinlv, leixing, zhouqi, dzm1, dzm2, sjm);
            channel = 0;
            device_id = 0xFF;
        } else if (dianqi.type == 35) {    // 转发器
            WirelessZuanfaqiBean zuanfa = new WirelessZuanfaqiBean();
            zuanfa.func = wireless_zhuanfa_function_spinner.getSelectedItemPosition();
            zuanfa.dz1 = Integer.parseInt(zhuanfa_addr1_text_edit.getText().toString().trim(), 16);
            zuanfa.dz2 = Integer.parseInt(zhuanfa_addr2_text_edit.getText().toString().trim(), 16);
            zuanfa.chl = wireless_zhuanfa_channel_spinner.getSelectedItemPosition() + 1;
            zuanfa.pinlv = pinlv_text_edit.getSelectedItemPosition() + 1;
            zuanfa.lx = leixing_text_edit.getSelectedItemPosition() + 1;
            zuanfa.zq = zhouqi_text_edit.getSelectedItemPosition() + 1;
            zuanfa.dzm1 = Integer.parseInt(dizhima1_text_edit.getText().toString().trim(), 16);
            zuanfa.dzm2 = Integer.parseInt(dizhima2_text_edit.getText().toString().trim(), 16);
            zuanfa.sjm = Integer.parseInt(shujuma_text_edit.getText().toString().trim(), 16);
            dianqi.setWireless_ZhuanfaqiData(zuanfa);
            channel = 0;
            device_id = 0xFE;
        } else if (dianqi.type == 26) {
            // The light channel is stored as the raw spinner position, matching the
            // setSelection(dianqi.lightChl) in setViewByModule.
            dianqi.setLightChannel(protocol_light_channel_spinner.getSelectedItemPosition());
        }

        // Copied for every type whenever the field has text, not only for the curtain-style types
        // checked above.
        if (edit_chuanlian_length.getText().toString().length() > 0) {
            dianqi.chuanlian_length = Integer.valueOf(edit_chuanlian_length.getText().toString());
        }

        dianqi.setData(name, "" + iconIndex, type, address, channel, device_id);

        if (type == 17
                || type == 41
                || type == 42
                || type == 43
                || type == 45
                || type == 44) {
            // A new list receives the shared buttons, so the bean keeps its own list object even
            // after myApp.yktbtns is cleared later.
            dianqi.yktbtns = new ArrayList<>();
            dianqi.yktbtns.addAll(myApp.yktbtns);
        }
        L.d("channelType = ", dianqi.chlType);
        // Only add mode inserts the bean. In edit mode the index from the intent is returned. If
        // the room held 3 entries, add returns 4 and the returned index is 3.
        if (mDeviceIndex < 0) {
            mDeviceIndex = myApp.allDatas.addRoomNewDianqi(mRoomIndex, dianqi);
            mDeviceIndex -= 1;        //由于add返回的是个数，最大索引值要减一。
        }
        intent.putExtra("DEVICEINDEX", mDeviceIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Leaves without saving. In edit mode the snapshot's device is rebuilt, and the snapshot
     * replaces the room slot, undoing anything written into the bean.
     */
    private void onFinish() {
        if (back_dianqi != null) {
            back_dianqi.initDevice();
            myApp.setRoomDianqiBean(mRoomIndex, mDeviceIndex, back_dianqi);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling runs first and onFinish then restores the snapshot, so
        // back discards edits just as the toolbar arrow does.
        super.onBackPressed();
        onFinish();
    }


    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow discards edits through onFinish; the single menu action saves.
        switch (id) {
            case android.R.id.home:
                onFinish();
                return true;
            case R.id.action:
                save();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action, menu);
        menu.findItem(R.id.action).setTitle("确定");
        return true;
    }

    /**
     * Launcher helper; pass a negative deviceIndex to open the screen in add mode.
     */
    public static void start(Activity activity, int deviceIndex, int roomIndex, int requestCode) {
        Intent intent = new Intent(activity, RoomAddDianqiActivity.class);
        intent.putExtra("DEVICEINDEX", deviceIndex);
        intent.putExtra("ROOMINDEX", roomIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Created with the activity, so its messages are handled on the main thread. It copies the
     * bean's custom-protocol fields into the open dialog's widgets and does nothing once the
     * dialog view field is cleared.
     */
    Handler updateViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (protocol_zidingyi_dialog_patchview != null) {
                EditText rec_data_text_edit = (EditText) protocol_zidingyi_dialog_patchview.findViewById(R.id.data_text_edit);
                Spinner speed_spinner = (Spinner) protocol_zidingyi_dialog_patchview.findViewById(R.id.speed_spinner);
                Spinner jiaoyan_spinner = (Spinner) protocol_zidingyi_dialog_patchview.findViewById(R.id.jiaoyan_spinner);
                rec_data_text_edit.setText(dianqi.xyzdyData);
                speed_spinner.setSelection(dianqi.xyzdySpd);
                jiaoyan_spinner.setSelection(dianqi.xyzdyJY);
            }
        }
    };

    /**
     * Only instructionIsReply acts on this screen; the connection, send and error callbacks do
     * nothing here.
     */
    @Override
    public void beforeReconnect(int count_run) {
    }

    @Override
    public void connected() {
    }

    @Override
    public void disconnectedWithError(String error) {
    }

    @Override
    public void instructionIsSent(device dev, int function) {
    }

    @Override
    public void instructionIsError(device dev, int function, String error) {
    }

    @Override
    public void instructionIsReply(device dev, int function, int result) {
        // Only function 59 is handled: the reply's speed, check and data string go into the bean,
        // then a message asks updateViewHandler to show them in the dialog. Other function codes
        // are ignored.
        switch (function) {
            case 59:    // 协议自定义数据读取的回复
                protocolZiDingYi zdy = (protocolZiDingYi) dev;
                L.d("--- zdy_speed = " + zdy.zdy_speed + " zdy_jiaoyan = " + zdy.zdy_jiaoyan + " data length = " + zdy.zdy_dataBytes.length);
                dianqi.xyzdySpd = zdy.zdy_speed;
                dianqi.xyzdyJY = zdy.zdy_jiaoyan;
                dianqi.xyzdyData = zdy.getDataString();
                Message mMsg = new Message();
                updateViewHandler.sendMessage(mMsg);
                L.d("数据: " + zdy.getDataString());
                break;
        }
    }

}
