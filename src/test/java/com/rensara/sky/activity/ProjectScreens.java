package com.rensara.sky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.rensara.sky.R;
import com.rensara.sky.SplashActivity;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.store.preference.UserStore;
import com.xuhao.didi.socket.client.sdk.OkSocket;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;
import standin.Gateway;

/** The way into project settings the program takes, and the small screen steps the project tests share. */
final class ProjectScreens {
    static final String DEVICE_ID = "100000000000001";

    private ProjectScreens() {
    }

    /** A logged-in home with this data (DataBean JSON) on the gateway stand-in: from the splash to the main screen, connected. */
    static MainActivity2 home(ApiServer api, Gateway gateway, String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Screens of earlier tests still subscribed to the gateway's replies stop listening.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) EventBus.getDefault().unregister(subscriber);
        TestSupport.logIn(app, api, "13800138000", "abc123");
        new UserStore(app).setDeviceId(DEVICE_ID);
        MingouApplication myApp = MingouApplication.getInstance();
        myApp.allDatas = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(data, DataBean.class);
        myApp.saveDataFile();
        myApp.allDatas = null;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity2 main = TestSupport.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity2.class);
        TestSupport.idleUntil("the gateway connection", () -> OkSocket.open("127.0.0.1", gateway.port()).isConnect());
        return main;
    }

    /** Settings menu → project settings, the engineering password having been entered before. */
    static ProjectSettingActivity project(MainActivity2 main) {
        MingouApplication.isEngineEntered = true;
        main.findViewById(R.id.iv_setting).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_project_setting).performClick();
        return TestSupport.next(main, ProjectSettingActivity.class);
    }

    /** Waits for the screen that this one starts, creates and resumes it; answers its controller. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The view showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this class in the tree, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the clickable view that shows this text. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of project settings and answers the screen it opens. */
    static <T extends Activity> T open(ProjectSettingActivity project, int row, Class<T> screen) {
        project.findViewById(row).performClick();
        return TestSupport.next(project, screen);
    }

    static View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog; its listener runs from the main looper. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings menu → other settings. */
    static OtherSettingActivity otherSettings(MainActivity2 main) {
        main.findViewById(R.id.iv_setting).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_other_setting).performClick();
        return TestSupport.next(main, OtherSettingActivity.class);
    }

    /** The home data as the app saves it. */
    static String saved() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(MingouApplication.getInstance().allDatas);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view at this position, laid out (a popup's list is laid out here if the window was not). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            View root = list.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            list.scrollToPosition(position);
            root.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** Picks an entry of the DataPopupWindow list that is showing. */
    static void pick(int position) {
        row(popup().findViewById(R.id.recycler_view), position).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        Intent result = shadowOf(callee).getResultIntent();
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), result);
    }
}
