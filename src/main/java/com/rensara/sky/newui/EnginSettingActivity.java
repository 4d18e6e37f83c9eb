/*
 * Engineering settings screen whose rows either open other settings screens or run data actions on
 * the app-wide data in myApp.allDatas. The backup path serializes that data with Gson, keeping
 * only @Expose fields, gzips it, hands it to a backupDevice and shows a wait dialog. That dialog
 * is closed later in DeviceUpdatedNotify when a type 80 update arrives whose channel equals its
 * channelType. The template path parses one of two built-in JSON strings into a DataBean, replaces
 * myApp.allDatas with it and saves. The activity registers itself as myApp.setting.delegate in
 * onCreate so these device callbacks reach it, and unregisters in onDestroy.
 */
package com.rensara.sky.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensara.sky.BaseActivity;
import com.rensara.sky.DianqiSettingActivity;
import com.rensara.sky.GuideSettingActivity;
import com.rensara.sky.R;
import com.rensara.sky.SceneSettingActivity;
import com.rensara.sky.SystemSettingsDelegate;
import com.rensara.sky.activity.ElectricListActivity;
import com.rensara.sky.activity.InputSettingActivity;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.devices.backupDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.util.DialogUtil;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SystemSettingsDelegate so the shared settings object can report device events here;
 * of its nine callbacks only SceneModeReaded and DeviceUpdatedNotify act, and both do so by
 * closing the wait dialog.
 */
public class EnginSettingActivity extends BaseActivity implements View.OnClickListener, SystemSettingsDelegate{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration replaces whatever delegate was set before, so while this screen lives the
		// backup and scene callbacks arrive here rather than at the previous screen.
		myApp.setting.delegate = this;
	}

	@Override
	protected void onDestroy() {
		// Only clears the delegate if it still points here, so a screen that registered itself
		// after this one keeps its registration when this activity is destroyed.
		if (myApp.setting.delegate == this) {
			myApp.setting.delegate = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "工程设置");
	}
	
	@Override
	protected void initLayouts() {
		// The layout must contain every id looked up in initListeners; findViewById returns null
		// for a missing id and the following setOnClickListener call would then throw.
		setContentView(R.layout.activity_engine_setting);
	}
	
    @Override
    protected void initListeners() {
            super.initListeners();
            RelativeLayout view1 = (RelativeLayout)findViewById(R.id.dianqi_setting);
            view1.setOnClickListener(this);
            RelativeLayout view2 = (RelativeLayout)findViewById(R.id.scene_setting);
            view2.setOnClickListener(this);
            // view2 is reused for the input and upload rows; every row gets this activity as its
            // listener, so all taps meet in onClick and are told apart by view id.
            view2 = (RelativeLayout)findViewById(R.id.input_setting);
            view2.setOnClickListener(this);
            view2 = (RelativeLayout)findViewById(R.id.upload_setting);
            view2.setOnClickListener(this);
            RelativeLayout view3 = (RelativeLayout)findViewById(R.id.template_setting);
            view3.setOnClickListener(this);
            RelativeLayout view4 = (RelativeLayout)findViewById(R.id.remote_backup_setting);
            view4.setOnClickListener(this);
            RelativeLayout addr_search = (RelativeLayout)findViewById(R.id.addr_search);
            addr_search.setOnClickListener(this);
            RelativeLayout guide_setting = (RelativeLayout)findViewById(R.id.guide_setting);
            guide_setting.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Ids not matched below fall through to super.onClick, so views wired by the base class
		// keep their own handling.
		switch(v.getId()){
		case R.id.dianqi_setting:
                startActivity(new Intent(EnginSettingActivity.this, DianqiSettingActivity.class));
                break;
		case R.id.scene_setting:
			startActivity(new Intent(EnginSettingActivity.this, SceneSettingActivity.class));
			break;
		case R.id.input_setting:
			startActivity(new Intent(EnginSettingActivity.this, InputSettingActivity.class));
			break;
		case R.id.upload_setting:
		{
			// Backing up overwrites data on the host, so it needs a confirmation; only the
			// positive button calls doBackup, and the negative button has no listener, so it just
			// dismisses the dialog.
			AlertDialog.Builder   builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.exit_show));
			builder.setMessage("请确认是否备份数据到主机！");
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					doBackup();
				}
			});
			
			builder.setNegativeButton(R.string.str_cancel,null);
			builder.show();
			break;
		}
		case R.id.template_setting:
			showTemplateList();
			break;
		case R.id.remote_backup_setting:
		{
			doRemoteBackUp();
		}
		break;
                case R.id.guide_setting:
                {
                    // With no guide beans yet the user is sent to GuideSettingActivity to create
                    // them; otherwise each bean is prepared with initDevice before the list screen
                    // opens, so that screen gets beans already set up.
                    List<DianqiBean> beans = myApp.allDatas.getGuides();
                    if (beans == null || beans.size() < 1) {
                        startActivity(new Intent(EnginSettingActivity.this,GuideSettingActivity.class));
                    } else {
                        for(DianqiBean b : beans) {
                            b.initDevice();
                        }
                        startActivity(new Intent(EnginSettingActivity.this, ElectricListActivity.class));
                    }
                }
                break;
                case R.id.addr_search:
                {
                    // JihuoActivity lives in this same package, which is why it has no import.
                    startActivity(new Intent(EnginSettingActivity.this, JihuoActivity.class));
                }
                break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Builds a name and password dialog from a custom layout. The field named pwd is bound to
	 * R.id.edit_name and its text is read as the user name; the field named name is bound to
	 * R.id.edit_pwd and read as the password.
	 */
	private void doRemoteBackUp()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = null;
        v = inflater.inflate(R.layout.layout_name_pwd_dialog, null);
        final EditText pwd = (EditText)v.findViewById(R.id.edit_name);
        final EditText name = (EditText)v.findViewById(R.id.edit_pwd);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String username = pwd.getText().toString();
                String pwdstr = name.getText().toString();
                // If either field is empty, a toast asks for both values; the dialog still closes,
                // because AlertDialog buttons dismiss by default, so the user must reopen it to
                // retry.
                if (username == null || username.length() <= 0
                        || pwdstr == null || pwdstr.length() <= 0) {
                    SBUtil.showToast(null, "请输入用户名密码！");
                } else {
                    HttpUtil.getClient();
                    // The entered values are packed as "password" and "name" keys; put can only
                    // throw JSONException here for a null key, so the catch just logs.
                    JSONObject params = new JSONObject();
					try {
						params.put("password", pwdstr);
						params.put("name", username);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
        });
        builder.setTitle("请输入用户名密码");
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        // The zero spacing arguments make the custom view fill the dialog without the default
        // padding.
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
	}

	private void doUploading(String userID)
	{
		showWaitDialog("传输中，请等待");
		
		String dataStr = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(myApp.allDatas);
		HttpUtil.getClient();
		JSONObject params = new JSONObject();
		
		try {
			params.put("data", StringUtil.utf8UrlEncode(dataStr));
			params.put("userId", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	private void showTemplateList()
	{
		
		// The position of the tapped item is passed straight to downloadTemplate, which loads the
		// first template for index 0 and the second for any other index.
		String templateArray[] = {"影院模板","影院红外模板"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择模板");
		builder.setItems(templateArray, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int index) {
				downloadTemplate(index);
				
			}
		});
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	private void doBackup()
	{
		DialogUtil.showWaitDialog(this,"备份中，请等待");
		String dataStr = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(myApp.allDatas);
		L.i(dataStr);
		// Length is logged before and after compression so the effect of gzipString on the payload
		// size can be compared in the log.
		L.i("to be backupd length = " + dataStr.length());
		String zipedStr = SBUtil.gzipString(dataStr);
		L.i(zipedStr);
		L.i("zipedStr length = " + zipedStr.length());
		backupDevice dev = new backupDevice();
		// A new backupDevice is made for each backup; its progress comes back through the delegate
		// as DeviceUpdatedNotify calls with type 80.
		dev.backup(zipedStr);
	}

	private void downloadTemplate(int index)
	{
		String dataStr = "";     //为以json格式保存的影院模板字符串
		
		// Both templates share the power-sequencing room, the scenes and the lighting entries. The
		// second template replaces the amplifier entry with one carrying its own yktbtns button
		// list, adds a second projector with four buttons, and gives the TV a different chlType.
		if(0 == index)
		{
			dataStr = "{\"rooms\":[{\"name\":\"时序电源\",\"devices\":[{\"id\":1,\"name\":\"播放器电源\",\"iconname\":\"16\",\"addr\":7,\"channel\":0,\"type\":1},{\"id\":1,\"name\":\"影院功放电源\",\"iconname\":\"15\",\"addr\":7,\"channel\":1,\"type\":1},{\"id\":1,\"name\":\"KTV功放电源\",\"iconname\":\"8\",\"addr\":7,\"channel\":2,\"type\":1},{\"id\":1,\"name\":\"无线话筒电源\",\"iconname\":\"10\",\"addr\":7,\"channel\":3,\"type\":1},{\"id\":1,\"name\":\"点歌机电源\",\"iconname\":\"17\",\"addr\":7,\"channel\":4,\"type\":1},{\"id\":1,\"name\":\"效果器电源\",\"iconname\":\"7\",\"addr\":7,\"channel\":5,\"type\":1},{\"id\":1,\"name\":\"屏幕电源\",\"iconname\":\"9\",\"addr\":7,\"channel\":6,\"type\":1},{\"id\":1,\"name\":\"投影仪电源\",\"iconname\":\"14\",\"addr\":7,\"channel\":7,\"type\":1}],\"scenes\":[{\"id\":1,\"iconname\":\"1\",\"name\":\"感应\",\"addr\":4,\"channel\":0,\"sector\":0},{\"id\":1,\"iconname\":\"2\",\"name\":\"播放\",\"addr\":4,\"channel\":1,\"sector\":0},{\"id\":1,\"iconname\":\"3\",\"name\":\"暂停\",\"addr\":4,\"channel\":2,\"sector\":0}]},{\"name\":\"影视厅\",\"iconname\":\"6\",\"devices\":[{\"id\":1,\"name\":\"播放器\",\"addr\":2,\"iconname\":\"16\",\"channel\":0,\"type\":43,\"chlType\":16,\"yktbtns\":[{\"name\":\"开关\",\"addr\":2,\"channel\":1},{\"name\":\"静音\",\"addr\":2,\"channel\":2},{\"name\":\"向上\",\"addr\":2,\"channel\":3},{\"name\":\"向下\",\"addr\":2,\"channel\":4},{\"name\":\"向左\",\"addr\":2,\"channel\":5},{\"name\":\"向右\",\"addr\":2,\"channel\":6},{\"name\":\"OK\",\"addr\":2,\"channel\":7},{\"name\":\"返回\",\"addr\":2,\"channel\":8},{\"name\":\"HOME\",\"addr\":2,\"channel\":9},{\"name\":\"菜单\",\"addr\":2,\"channel\":10},{\"name\":\"音量-\",\"addr\":2,\"channel\":11},{\"name\":\"音量+\",\"addr\":2,\"channel\":12},{\"name\":\"播放\",\"addr\":2,\"channel\":13},{\"name\":\"暂停\",\"addr\":2,\"channel\":14},{\"name\":\"字幕\",\"addr\":2,\"channel\":15},{\"name\":\"语言\",\"addr\":2,\"channel\":16},{\"name\":\"出仓\",\"addr\":2,\"channel\":17},{\"name\":\"显示\",\"addr\":2,\"channel\":18},{\"name\":\"硬盘\",\"addr\":2,\"channel\":19},{\"name\":\"上一首\",\"addr\":2,\"channel\":20},{\"name\":\"下一首\",\"addr\":2,\"channel\":21},{\"name\":\"快退\",\"addr\":2,\"channel\":22},{\"name\":\"快进\",\"addr\":2,\"channel\":23}]},{\"id\":1,\"name\":\"功放\",\"addr\":2,\"iconname\":\"15\",\"channel\":1,\"type\":39,\"chlType\":142},{\"id\":1,\"name\":\"电视\",\"addr\":5,\"iconname\":\"9\",\"channel\":32,\"type\":44,\"chlType\":145,\"yktbtns\":[{\"name\":\"开关\",\"addr\":5,\"channel\":1},{\"name\":\"静音\",\"addr\":5,\"channel\":2},{\"name\":\"向上\",\"addr\":5,\"channel\":3},{\"name\":\"向下\",\"addr\":5,\"channel\":4},{\"name\":\"向左\",\"addr\":5,\"channel\":5},{\"name\":\"向右\",\"addr\":5,\"channel\":6},{\"name\":\"OK\",\"addr\":5,\"channel\":7},{\"name\":\"返回\",\"addr\":5,\"channel\":8},{\"name\":\"HOME\",\"addr\":5,\"channel\":9},{\"name\":\"菜单\",\"addr\":5,\"channel\":10},{\"name\":\"音量-\",\"addr\":5,\"channel\":11},{\"name\":\"音量+\",\"addr\":5,\"channel\":12},{\"name\":\"频道+\",\"addr\":5,\"channel\":13},{\"name\":\"频道-\",\"addr\":5,\"channel\":14},{\"name\":\"电视/视频\",\"addr\":5,\"channel\":15},{\"name\":\"-/--\",\"addr\":5,\"channel\":16},{\"name\":\"0\",\"addr\":5,\"channel\":17},{\"name\":\"1\",\"addr\":5,\"channel\":18},{\"name\":\"2\",\"addr\":5,\"channel\":19},{\"name\":\"3\",\"addr\":5,\"channel\":20},{\"name\":\"4\",\"addr\":5,\"channel\":21},{\"name\":\"5\",\"addr\":5,\"channel\":22},{\"name\":\"6\",\"addr\":5,\"channel\":23},{\"name\":\"7\",\"addr\":5,\"channel\":24},{\"name\":\"8\",\"addr\":5,\"channel\":25},{\"name\":\"9\",\"addr\":5,\"channel\":26}]},{\"id\":1,\"name\":\"投影仪\",\"addr\":4,\"iconname\":\"14\",\"channel\":1,\"type\":24,\"chlType\":145},{\"id\":1,\"name\":\"筒灯\",\"addr\":9,\"iconname\":\"1\",\"channel\":1,\"type\":1},{\"id\":1,\"name\":\"灯带\",\"addr\":9,\"iconname\":\"11\",\"channel\":2,\"type\":1},{\"id\":1,\"name\":\"壁灯\",\"addr\":9,\"iconname\":\"11\",\"channel\":3,\"type\":1},{\"id\":2,\"name\":\"星空灯\",\"addr\":9,\"iconname\":\"6\",\"channel\":0,\"type\":1}],\"scenes\":[{\"id\":1,\"iconname\":\"2\",\"name\":\"观影\",\"addr\":3,\"channel\":0,\"sector\":0},{\"id\":1,\"iconname\":\"1\",\"name\":\"KTV\",\"addr\":3,\"channel\":1,\"sector\":0},{\"id\":1,\"iconname\":\"17\",\"name\":\"电视\",\"addr\":3,\"channel\":6,\"sector\":0},{\"id\":1,\"iconname\":\"3\",\"name\":\"离开\",\"addr\":3,\"channel\":2,\"sector\":0}]}],\"settings\":{\"VideoUID\":\"VIDEO_UID_PLACEHOLDER\", \"VideoUser\":\"\", \"VideoPwd\":\"\"}}";
		}
		else
		{
			dataStr = "{\"rooms\":[{\"name\":\"时序电源\",\"devices\":[{\"id\":1,\"name\":\"播放器电源\",\"iconname\":\"16\",\"addr\":7,\"channel\":0,\"type\":1},{\"id\":1,\"name\":\"影院功放电源\",\"iconname\":\"15\",\"addr\":7,\"channel\":1,\"type\":1},{\"id\":1,\"name\":\"KTV功放电源\",\"iconname\":\"8\",\"addr\":7,\"channel\":2,\"type\":1},{\"id\":1,\"name\":\"无线话筒电源\",\"iconname\":\"10\",\"addr\":7,\"channel\":3,\"type\":1},{\"id\":1,\"name\":\"点歌机电源\",\"iconname\":\"17\",\"addr\":7,\"channel\":4,\"type\":1},{\"id\":1,\"name\":\"效果器电源\",\"iconname\":\"7\",\"addr\":7,\"channel\":5,\"type\":1},{\"id\":1,\"name\":\"屏幕电源\",\"iconname\":\"9\",\"addr\":7,\"channel\":6,\"type\":1},{\"id\":1,\"name\":\"投影仪电源\",\"iconname\":\"14\",\"addr\":7,\"channel\":7,\"type\":1}],\"scenes\":[{\"id\":1,\"iconname\":\"1\",\"name\":\"感应\",\"addr\":4,\"channel\":0,\"sector\":0},{\"id\":1,\"iconname\":\"2\",\"name\":\"播放\",\"addr\":4,\"channel\":1,\"sector\":0},{\"id\":1,\"iconname\":\"3\",\"name\":\"暂停\",\"addr\":4,\"channel\":2,\"sector\":0}]},{\"name\":\"影视厅\",\"iconname\":\"6\",\"devices\":[" +
					"{\"id\":1,\"name\":\"播放器\",\"addr\":2,\"iconname\":\"16\",\"channel\":0,\"type\":43,\"chlType\":16," +
					"\"yktbtns\":[{\"name\":\"开关\",\"addr\":2,\"channel\":1},{\"name\":\"静音\",\"addr\":2,\"channel\":2}," +
					"{\"name\":\"向上\",\"addr\":2,\"channel\":3},{\"name\":\"向下\",\"addr\":2,\"channel\":4},{\"name\":\"向左\",\"addr\":2,\"channel\":5}," +
					"{\"name\":\"向右\",\"addr\":2,\"channel\":6},{\"name\":\"OK\",\"addr\":2,\"channel\":7},{\"name\":\"返回\",\"addr\":2,\"channel\":8}," +
					"{\"name\":\"HOME\",\"addr\":2,\"channel\":9},{\"name\":\"菜单\",\"addr\":2,\"channel\":10},{\"name\":\"音量-\",\"addr\":2,\"channel\":11}," +
					"{\"name\":\"音量+\",\"addr\":2,\"channel\":12},{\"name\":\"播放\",\"addr\":2,\"channel\":13},{\"name\":\"暂停\",\"addr\":2,\"channel\":14}," +
					"{\"name\":\"字幕\",\"addr\":2,\"channel\":15},{\"name\":\"语言\",\"addr\":2,\"channel\":16},{\"name\":\"出仓\",\"addr\":2,\"channel\":17}," +
					"{\"name\":\"显示\",\"addr\":2,\"channel\":18},{\"name\":\"硬盘\",\"addr\":2,\"channel\":19},{\"name\":\"上一首\",\"addr\":2,\"channel\":20}," +
					"{\"name\":\"下一首\",\"addr\":2,\"channel\":21},{\"name\":\"快退\",\"addr\":2,\"channel\":22},{\"name\":\"快进\",\"addr\":2,\"channel\":23}]}," +
					
					"{\"id\":1,\"name\":\"功放\",\"addr\":1,\"iconname\":\"15\",\"channel\":0,\"type\":42,\"chlType\":80," +
					"\"yktbtns\":[{\"name\":\"开关\",\"addr\":1,\"channel\":1},{\"name\":\"静音\",\"addr\":1,\"channel\":2}," +
					"{\"name\":\"向上\",\"addr\":1,\"channel\":3},{\"name\":\"向下\",\"addr\":1,\"channel\":4}," +
					"{\"name\":\"向左\",\"addr\":1,\"channel\":5},{\"name\":\"向右\",\"addr\":1,\"channel\":6}," +
					"{\"name\":\"OK\",\"addr\":1,\"channel\":7},{\"name\":\"返回\",\"addr\":1,\"channel\":8}," +
					"{\"name\":\"调制音效\",\"addr\":1,\"channel\":9},{\"name\":\"菜单\",\"addr\":1,\"channel\":10}," +
					"{\"name\":\"音量-\",\"addr\":1,\"channel\":11},{\"name\":\"音量+\",\"addr\":1,\"channel\":12}," +
					"{\"name\":\"通道\",\"addr\":1,\"channel\":13}]}," +
					
					"{\"id\":1,\"name\":\"投影仪\",\"addr\":3,\"iconname\":\"14\",\"channel\":0,\"type\":41,\"chlType\":64," +
					"\"yktbtns\":[{\"name\":\"开\",\"addr\":3,\"channel\":1},{\"name\":\"关\",\"addr\":3,\"channel\":2}," +
					"{\"name\":\"HDMI1\",\"addr\":3,\"channel\":3},{\"name\":\"HDMI2\",\"addr\":3,\"channel\":4}]}," +
					
					"{\"id\":1,\"name\":\"电视\",\"addr\":5,\"iconname\":\"9\",\"channel\":32,\"type\":44,\"chlType\":32," +
					"\"yktbtns\":[{\"name\":\"开关\",\"addr\":5,\"channel\":1},{\"name\":\"静音\",\"addr\":5,\"channel\":2}," +
					"{\"name\":\"向上\",\"addr\":5,\"channel\":3},{\"name\":\"向下\",\"addr\":5,\"channel\":4}," +
					"{\"name\":\"向左\",\"addr\":5,\"channel\":5},{\"name\":\"向右\",\"addr\":5,\"channel\":6}," +
					"{\"name\":\"OK\",\"addr\":5,\"channel\":7},{\"name\":\"返回\",\"addr\":5,\"channel\":8}," +
					"{\"name\":\"HOME\",\"addr\":5,\"channel\":9},{\"name\":\"菜单\",\"addr\":5,\"channel\":10}," +
					"{\"name\":\"音量-\",\"addr\":5,\"channel\":11},{\"name\":\"音量+\",\"addr\":5,\"channel\":12}," +
					"{\"name\":\"频道+\",\"addr\":5,\"channel\":13},{\"name\":\"频道-\",\"addr\":5,\"channel\":14}," +
					"{\"name\":\"电视/视频\",\"addr\":5,\"channel\":15},{\"name\":\"-/--\",\"addr\":5,\"channel\":16}," +
					"{\"name\":\"0\",\"addr\":5,\"channel\":17},{\"name\":\"1\",\"addr\":5,\"channel\":18}," +
					"{\"name\":\"2\",\"addr\":5,\"channel\":19},{\"name\":\"3\",\"addr\":5,\"channel\":20}," +
					"{\"name\":\"4\",\"addr\":5,\"channel\":21},{\"name\":\"5\",\"addr\":5,\"channel\":22}," +
					"{\"name\":\"6\",\"addr\":5,\"channel\":23},{\"name\":\"7\",\"addr\":5,\"channel\":24}," +
					"{\"name\":\"8\",\"addr\":5,\"channel\":25},{\"name\":\"9\",\"addr\":5,\"channel\":26}]}," +
					
					"{\"id\":1,\"name\":\"投影仪\",\"addr\":4,\"iconname\":\"14\",\"channel\":1,\"type\":24,\"chlType\":145}," +
					"{\"id\":1,\"name\":\"筒灯\",\"addr\":9,\"iconname\":\"1\",\"channel\":1,\"type\":1}," +
					"{\"id\":1,\"name\":\"灯带\",\"addr\":9,\"iconname\":\"11\",\"channel\":2,\"type\":1}," +
					"{\"id\":1,\"name\":\"壁灯\",\"addr\":9,\"iconname\":\"11\",\"channel\":3,\"type\":1}," +
					"{\"id\":2,\"name\":\"星空灯\",\"addr\":9,\"iconname\":\"6\",\"channel\":0,\"type\":1}" +
					"],\"scenes\":[{\"id\":1,\"iconname\":\"2\",\"name\":\"观影\",\"addr\":3,\"channel\":0,\"sector\":0}," +
					"{\"id\":1,\"iconname\":\"1\",\"name\":\"KTV\",\"addr\":3,\"channel\":1,\"sector\":0}," +
					"{\"id\":1,\"iconname\":\"17\",\"name\":\"电视\",\"addr\":3,\"channel\":6,\"sector\":0}," +
					"{\"id\":1,\"iconname\":\"3\",\"name\":\"离开\",\"addr\":3,\"channel\":2,\"sector\":0}]}" +
					"],\"settings\":{\"VideoUID\":\"VIDEO_UID_PLACEHOLDER\", \"VideoUser\":\"\", \"VideoPwd\":\"\"}}";
		}
		
		
		//解析模板
		DataBean part = (DataBean) new GsonBuilder().
						excludeFieldsWithoutExposeAnnotation().create().fromJson(dataStr, new TypeToken<DataBean>(){}.getType());

		// The template replaces the whole of myApp.allDatas rather than merging into it, so any
		// existing rooms, devices and scenes are lost.
		if(null != part)     //数据解析成功，覆盖后保存
		{
			// initDeviceDataInBeans is called after the assignment, so whatever it reads from
			// myApp.allDatas is the template just parsed, and saveDataFile then writes that state
			// out.
			myApp.allDatas = part;
			myApp.initDeviceDataInBeans();
			myApp.saveDataFile();
		}
		
		// The toast is shown whether or not parsing gave a DataBean, and it asks the user to close
		// and reopen the app.
		SBUtil.showToast(null, "模板加载完成，请关闭App后重新打开");
		

	}

	/**
	 * This and the other empty callbacks exist only to satisfy SystemSettingsDelegate; this screen
	 * ignores those events.
	 */
	@Override
	public void deviceDisconnectedWithError(String devId)
	{
		
	}

	@Override
	public void devicesUpdated(updateTransaction t)
	{
		
	}

	@Override
	public void InitQingJingMoshi(boolean enable)
	{
		
	}

	@Override
	public void irDeviceIsReply(device dev, boolean isNew, boolean isReply, String irstr)
	{
		
		
	}

	@Override
	public void SceneModeReaded(device dev, boolean success) 
	{
		// Any open wait dialog is closed when a scene mode read finishes, whether or not it
		// succeeded.
		DialogUtil.cancelWaitDialog();
		
	}

	@Override
	public void SceneModeWrited(device dev, boolean success)
	{
		
	}

	@Override
	public void SceneModeExecuted(String devId, boolean success)
	{

	}

	@Override
	public void DeviceUpdatedNotify(device dev, int type) 
	{
		// 80: update from the backup device
		if(type == 80)
		{
			// The cast assumes every type 80 notification carries a backupDevice; any other device
			// class here would throw ClassCastException.
			backupDevice bd = (backupDevice)dev;
			L.i("DeviceUpdatedNotify = " + bd.channel + " / " + bd.channelType);
			// Updates where channel and channelType differ leave the wait dialog showing, so only
			// the matching update ends the wait started in doBackup.
			if(bd.channel == bd.channelType)   //这是上次backup完成返回的更新
			{
				DialogUtil.cancelWaitDialog();
			}
		}
		
	}

	@Override
	public void SceneUpdatedNotify(device dev)
	{
		
	}

}
