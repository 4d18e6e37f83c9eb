package com.rensara.sky;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.BufangBean;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.RoomBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.SettingsBean;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.store.preference.UserStore;

import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Gateway;

/** A home as the app keeps it in allDatas (rooms of appliances and scenes), and the main screen connected to the gateway. */
public final class Home {
    private Home() {
    }

    public static DianqiBean device(String name, int type, int addr, int channel) {
        return new DianqiBean(name, "1", type, addr, channel, 0);
    }

    public static SceneBean scene(String name, int addr, int channel) {
        return new SceneBean(name, "1", addr, channel);
    }

    /** A security scene: arming covers these (address, channel) zones. */
    public static SceneBean security(String name, int addr, int channel, int... zones) {
        SceneBean s = new SceneBean(name, "1", addr, channel, SceneBean.CHEBUFANG);
        for (int i = 0; i + 1 < zones.length; i += 2) {
            BufangBean b = new BufangBean();
            b.addr = zones[i];
            b.channel = zones[i + 1];
            b.name = "zone" + i / 2;
            s.bufangs.add(b);
        }
        return s;
    }

    public static RoomBean room(String name, Object... items) {
        RoomBean room = new RoomBean(name, "1");
        for (Object o : items) {
            if (o instanceof DianqiBean) room.devices.add((DianqiBean) o);
            else room.scenes.add((SceneBean) o);
        }
        return room;
    }

    /** Stores the home as allDatas; scenes run without the confirm question unless confirm is set. */
    public static void use(boolean confirm, RoomBean... rooms) {
        DataBean data = new DataBean();
        data.settings = new SettingsBean();
        data.rooms = new ArrayList<>(Arrays.asList(rooms));
        data.setSceneSecondConfirm(confirm);
        MingouApplication.getInstance().allDatas = data;
    }

    /** Saves this home data (DataBean JSON) as the app's data file, which the app reads when it starts. */
    public static void save(String data) {
        MingouApplication myApp = MingouApplication.getInstance();
        myApp.allDatas = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(data, DataBean.class);
        myApp.saveDataFile();
        myApp.allDatas = null;
    }

    /** Stores a login (one the server needn't know) and the home (gateway id) chosen after it. */
    public static UserStore loggedIn(String deviceId) {
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        UserModel user = new UserModel();
        user.setId(7L);
        user.setToken("t");
        user.setMobile("13800000000");
        store.serializeModel(user);
        store.setDeviceId(deviceId);
        return store;
    }

    /** Starts the main screen (login and gateway setting already stored) and waits for its connection. */
    public static ActivityController<MainActivity2> connected() {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        // the manager of this gateway's port: stale managers of earlier tests may still report on the app
        IConnectionManager link = OkSocket.open(store.getIp(), store.getPort());
        TestSupport.idleUntil("the gateway connection", link::isConnect);
        return main;
    }

    /** Starts the main screen with a stored login (the gateway setting already stored) and waits for its connection. */
    public static MainActivity2 main() {
        loggedIn("100000000000001");
        return connected().get();
    }

    /** Lays the list out; true once the item at position has a view. */
    public static boolean laidOut(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position) != null;
    }

    /** Ends the test's connection (so it does not reconnect later) and the gateway. */
    public static void close(Gateway gateway) {
        if (gateway == null) return;
        TestSupport.disconnect(RuntimeEnvironment.getApplication());
        gateway.stop();
    }

    /** Clicks the list item at position (after the list has laid it out). */
    public static void click(RecyclerView list, int position) {
        TestSupport.idleUntil("item " + position, () -> laidOut(list, position));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The fragment of this type that the screen shows. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The image an ImageView was last asked to show through Glide (its request's model). */
    public static Object image(ImageView view) {
        try {
            Object request = view.getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
