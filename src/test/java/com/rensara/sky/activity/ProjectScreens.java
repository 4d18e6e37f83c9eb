package com.rensara.sky.activity;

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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.SplashActivity;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.xuhao.didi.socket.client.sdk.OkSocket;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;
import standin.Gateway;

/**
 * The way into project settings the program takes, and the small screen steps the project tests share.
 * A project test extends it for the server and gateway stand-ins, started before each test and stopped after it.
 */
abstract class ProjectScreens {
    static final String DEVICE_ID = "100000000000001";
    protected ApiServer api;
    protected Gateway gateway;

    @Before
    public void startStandIns() throws Exception {
        api = TestSupport.startApi();
        gateway = TestSupport.startGateway(RuntimeEnvironment.getApplication(), 30);
    }

    @After
    public void stopStandIns() {
        TestSupport.disconnect(RuntimeEnvironment.getApplication());
        api.stop();
        gateway.stop();
    }

    /** A logged-in home with this data on the gateway stand-in, its project settings, and the screen this row opens. */
    <T extends Activity> ActivityController<T> open(String data, int row, Class<T> screen) throws Exception {
        return open(project(home(api, gateway, data)), row, screen);
    }

    /** Starts locating a key and answers it as if this key of this panel was pressed. */
    void locate(Activity screen, int address, int key) throws Exception {
        int asked = gateway.received(0x20, 0x6D).size();
        click(screen, R.id.btn_location);
        TestSupport.idleUntil("the locate request", () -> gateway.received(0x20, 0x6D).size() > asked);
        gateway.pressKey(address, key);
    }

    /** Waits until the gateway has received this many frames of this type and cmd. */
    void waitFrames(int type, int cmd, int count) {
        TestSupport.idleUntil(count + " frames " + type + "/" + cmd, () -> gateway.received(type, cmd).size() >= count);
    }

    /** A logged-in home with this data (DataBean JSON) on the gateway stand-in: from the splash to the main screen, connected. */
    static MainActivity2 home(ApiServer api, Gateway gateway, String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Screens of earlier tests still subscribed to the gateway's replies stop listening.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) EventBus.getDefault().unregister(subscriber);
        TestSupport.logIn(app, api, "13800138000", "abc123", DEVICE_ID);
        Home.save(data);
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
        View view = Home.withText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of project settings and answers the controller of the screen it opens. */
    static <T extends Activity> ActivityController<T> open(ProjectSettingActivity project, int row, Class<T> screen) {
        project.findViewById(row).performClick();
        return TestSupport.started(project, screen);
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

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Chooses the screen's toolbar menu action. */
    static void menuAction(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action, 0));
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
