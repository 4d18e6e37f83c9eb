/*
 * Shows a splash layout, waits one second on a background thread, then opens the main screen if
 * the stored user is logged in and has a device id, otherwise the welcome flow, and finishes
 * itself. The static content field holds the current instance: it is set in onCreate and onResume
 * and cleared in onDestroy. A confirm dialog offers system settings or cancel. A static check
 * reports whether this app's process runs in the foreground.
 */
package com.rensara.sky;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.activity.WelcomeActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.newui.NewMainActivity;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.ui.ConfirmDialog;
import com.rensara.sky.util.MGPreferences;

import java.util.List;

public class SplashActivity extends Activity {

    private ConfirmDialog mDialog;

    public static String alert_msg;
    public static Context content;

    private String userName, userPwd, versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        MingouApplication.mAppStatus = 0;
        content = this;

        // Show the splash briefly, then route to the main screen or the welcome flow
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            UserStore userStore = new UserStore(SplashActivity.this);
            // Both conditions must hold, so a logged-in user with a null device id still goes to
            // the welcome flow.
            if (userStore.isLogin() && userStore.getDeviceId() != null) {
                MainActivity2.Companion.start(SplashActivity.this);
            } else {
                WelcomeActivity.Companion.start(SplashActivity.this);
            }
            // Finishing removes the splash so Back from the next screen does not return here.
            SplashActivity.this.finish();
        }).start();
    }

    private void showConnectDialog() {
        mDialog = new ConfirmDialog(SplashActivity.this, getString(R.string.user_setting), settingBtnListener,
                getString(R.string.str_cancel), cancelBtnListener, getString(R.string.common_network_unavaiable));
        mDialog.show();
    }

    private View.OnClickListener settingBtnListener = view -> {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
        // The splash stays open behind the settings screen; only the dialog closes.
        mDialog.dismiss();
    };

    private View.OnClickListener cancelBtnListener = view -> {
        mDialog.dismiss();
        SplashActivity.this.finish();
    };

    @Override
    protected void onResume() {
        super.onResume();

        content = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stored "current_pwd" value is dropped every time this screen stops being visible.
        MGPreferences.removeKey(SplashActivity.this, "current_pwd");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer instance that set it is left
        // alone.
        if (content == this) content = null;
    }

    public static boolean isAppOnForeground() {
        // Requires NewMainActivity.content to be set, since its application context supplies the
        // service and package name.
        ActivityManager activityManager = (ActivityManager) NewMainActivity.content.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = NewMainActivity.content.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only the process named after this package, and only at foreground
            // importance.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }
}
