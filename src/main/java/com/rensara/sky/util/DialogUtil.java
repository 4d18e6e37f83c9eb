/*
 * Keeps at most one wait dialog in a static field. The show methods create and show a dialog only
 * when none is held, and cancelWaitDialog dismisses it and clears the field so the next show
 * builds a new one.
 */
package com.rensara.sky.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	private static WaitDialog mWaitDialog;
	private static final String tag = "DialogUtil";
	private static boolean isCanceled;

	/**
	 * 等待对话框，已显示时返回现有的对话框
	 */

	public static WaitDialog showWaitDialog(Activity activity) {
		return prepareWaitDialog(activity, null, null, false);
	}

	public static WaitDialog showWaitDialog(Activity activity, String meesage) {
		return prepareWaitDialog(activity, meesage, null, false);
	}

	public static WaitDialog showWaitDialog(Activity activity, String message,
			boolean cancelable) {
		return prepareWaitDialog(activity, message, null, cancelable);
	}

	private static WaitDialog prepareWaitDialog(Activity activity,
			String message, DialogInterface.OnCancelListener listener, boolean cancelable) {
		init(activity, message, listener, cancelable);
		if (listener == null) {
			WaitDialog mWaitDialog = DialogUtil.mWaitDialog;
		}
		return mWaitDialog;
	}

	private static void init(Context context, String message,
			DialogInterface.OnCancelListener listener, boolean cancelable) {
		// When a dialog already exists, the new message, listener and cancelable flag are ignored
		// and the existing dialog is returned.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(context, message, cancelable);
			mWaitDialog.setOnCancelListener(listener);
			mWaitDialog.show();
		}
	}

	public static void cancelWaitDialog() {
		try {
			if (mWaitDialog != null)
				mWaitDialog.dismiss();
			// The field is cleared even when dismiss throws, so a failed dismiss does not block
			// later dialogs.
			mWaitDialog = null;
		} catch (Exception e) {
			mWaitDialog = null;
			android.util.Log.e(tag, tag + " exception");
		}
	}

}
