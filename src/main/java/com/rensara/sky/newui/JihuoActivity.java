/*
 * Shows a device's activation code and status and sends a new 8-character activation code. In
 * onResume the activity makes itself the device manager's delegate. initDatas starts a status
 * query, and the Send button checks the code before submitting it. Replies arrive through
 * instructionIsReply or instructionIsError. Each reply is wrapped in a Message and posted to
 * updateViewHandler, which updates the two text views and closes the wait dialog. A message with
 * what == 1 carries the queried yitijiDevice, and every other message carries display text.
 */
package com.rensara.sky.newui;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sky.BaseActivity;
import com.rensara.sky.R;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgrDelegate;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

public class JihuoActivity extends BaseActivity implements deviceMgrDelegate {

	// 主机ID，状态
	private TextView zhuji_code, zhuji_status;
	// 激活码
	private EditText jihuo_code;
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * runs view updates there. With what == 1 it shows the device's code and msg. Any other what
	 * is read as a String, shown as a toast and as the status.
	 */
	Handler updateViewHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				yitijiDevice tdev = (yitijiDevice) message.obj;
				zhuji_code.setText(tdev.jihuoCodeStr);
				zhuji_status.setText(tdev.msg);
			} else {
				SBUtil.showToast(jihuo_code, (String) message.obj);
				zhuji_status.setText((String) message.obj);
			}
			cancelWaitDialog();
		}
	};

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "设备激活");
		enableRightNav(true, "发送");
	}

	@Override
	protected void initViews() {
		super.initViews();
		zhuji_code = (TextView) findViewById(R.id.zhuji_code);
		zhuji_code.setTextIsSelectable(true);
		zhuji_status = (TextView) findViewById(R.id.zhuji_status);
		jihuo_code = (EditText) findViewById(R.id.jihuo_code);

		// Input is capped at 8 characters, so the length check in the Send handler only rejects
		// codes that are too short.
		jihuo_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_jihuo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume so the device manager sends its replies to this activity's
		// callbacks.
		myApp.setting.devicemgr.delegate = this;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// 刷新
		showWaitDialog("查询状态中");
		yitijiDevice tdev = new yitijiDevice();
		// The reply comes later as type 0x4f in instructionIsReply, and the handler then closes
		// the wait dialog.
		tdev.query_jihuo();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		setOnNavRightListener(new OnNavRightListener() {

			@Override
			public void onNavRight() {

				String codeStr = jihuo_code.getText().toString();
				if (!StringUtil.isNotBlank(codeStr)) {
					SBUtil.showToast(jihuo_code, "请输入激活码！");
					return;
				}
				if (codeStr.length() != 8) {
					SBUtil.showToast(jihuo_code, "激活码必须8个字！");
					return;
				}
				// Each pair of characters must parse as base-16. For "0A1B2C3D" the pairs are
				// 0x0A, 0x1B, 0x2C and 0x3D. A pair such as "G1" throws, shows a toast and stops
				// before anything is sent.
				int[] jihuoCodeInt = new int[4];
				try {
					jihuoCodeInt[0] = (byte) (Integer.parseInt(codeStr.substring(0, 2), 16) & 0xff);
					jihuoCodeInt[1] = (byte) (Integer.parseInt(codeStr.substring(2, 4), 16) & 0xff);
					jihuoCodeInt[2] = (byte) (Integer.parseInt(codeStr.substring(4, 6), 16) & 0xff);
					jihuoCodeInt[3] = (byte) (Integer.parseInt(codeStr.substring(6, 8), 16) & 0xff);
				} catch (NumberFormatException e) {
					SBUtil.showToast(jihuo_code, "激活码输入错误！");
					return;
				}

				yitijiDevice iDev = new yitijiDevice();
				// Sends the typed 8-character string unchanged, and the result comes back as type
				// 0x4e.
				iDev.jihuo(codeStr);
			}
		});
	}

	@Override
	public void beforeReconnect(int count) {

	}

	@Override
	public void instructionIsReply(device tdev, int deviceType, int ett) {
		// 0x4f (query) posts the whole device with what 1, and 0x4e (activate) posts only its msg
		// text with what 2. Other types are ignored.
		if (deviceType == 0x4f) {// JIHUO_QUERY
			yitijiDevice iDev = (yitijiDevice) tdev;
			Message msg = new Message();
			msg.what = 1;
			msg.obj = iDev;
			updateViewHandler.sendMessage(msg);
		} else if (deviceType == 0x4e) {// JIHUO_START
			yitijiDevice iDev = (yitijiDevice) tdev;
			Message msg = new Message();
			msg.obj = iDev.msg;
			msg.what = 2;
			updateViewHandler.sendMessage(msg);
		}
	}

	@Override
	public void instructionIsSent(device tdev, int deviceType) {

	}

	@Override
	public void instructionIsError(device tdev, int actionType, String msg) {
		// Failures are always posted with what 2, so the handler shows the chosen text as a toast
		// and a status.
		Message errMsg = new Message();
		if (actionType == 0x4e) {//JIHUO_START
			errMsg.obj = "激活不成功";
		} else if (actionType == 0x4f) {// JIHUO_QUERY
			cancelWaitDialog();
			errMsg.obj = "查询失败";
		}
		errMsg.what = 2;
		updateViewHandler.sendMessage(errMsg);

	}

	@Override
	public void disconnectedWithError(String error) {

	}

	@Override
	public void connected() {

	}

}
