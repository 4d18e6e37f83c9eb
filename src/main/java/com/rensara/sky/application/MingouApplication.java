package com.rensara.sky.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.PushManager;
import com.rensara.sky.SystemSettings;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.data.DeviceTimersBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.RoomBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.addrDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgr;
import com.rensara.sky.inject.component.AppComponent;
import com.rensara.sky.inject.component.DaggerAppComponent;
import com.rensara.sky.inject.model.AppModule;
import com.rensara.sky.receiver.GTPushService;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.utils.Consts;
import com.rensara.sky.utils.Toasts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The application: holds the home data (allDatas, saved as JSON in files/alldatas.txt), the
 * settings with the gateway connection, and the state shared between screens.
 */
public class MingouApplication extends Application {

    private static final String TAG = "MingouApplication";
    /** allDatas is stored in files/alldatas.txt, written through FileAndMem. */
    private static final String DATA_FILE_KEY = "alldatas";
    /** Device types the scene and timer pickers leave out of their lists. */
    private static final int TYPE_AIR_QUALITY = 31;
    private static final int TYPE_RED_PANEL = 17;

    public static MingouApplication application;
    /** -1 until SplashActivity runs: screens started without it go back to the splash. */
    public static int mAppStatus = -1;
    /** The current screen's handler for connection messages (what 1/4/5, obj a String). */
    public static Handler handler;
    /** The power-sequencer room is kept out of the room, device and scene lists. */
    public static String hideRoomName = "时序电源";
    public static boolean isEngineEntered = false;

    @Inject
    AppComponent mAppComponent;

    public SystemSettings setting;
    public DataBean allDatas;
    /** Buttons of the IR remote being shown or edited. */
    public List<YaokongqiBtnBean> yktbtns = new ArrayList<>();
    /** The timer group being edited, handed from TimerSettingActivity to AddTimerActivity. */
    public DeviceTimersBean deviceTimersBean;
    public boolean bSocketConnect = false;
    public boolean isRemoteOn = false;
    public Socket socket;
    public UserInfo userInfo;
    public final FileAndMemory FileAndMem = new FileAndMemory();
    public String[] datainfoArray;

    public static MingouApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Toasts.init(this);
        setting = new SystemSettings(this);
        setContext(this);
        DaggerAppComponent.builder().appModule(new AppModule(this)).build().inject(this);
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, GTPushService.class);
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * The context is what SystemSettings and the beans take resources from. Returns the
     * application itself.
     */
    public MingouApplication setContext(Context context) {
        setting.setContext(context);
        return this;
    }

    /** Shows msg on the main thread, so it may be called from any thread. */
    public static void toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, msg, Toast.LENGTH_SHORT).show());
    }

    private static Gson dataGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /** Loads the saved data, or Consts.DEFAULT_DATA when nothing is saved, and builds the devices. */
    public void initData() {
        byte[] saved = FileAndMem.ReadByteTxtFile(DATA_FILE_KEY);
        if (saved != null) {
            allDatas = dataGson().fromJson(new String(saved, StandardCharsets.UTF_8), DataBean.class);
        }
        if (allDatas == null) {
            allDatas = dataGson().fromJson(Consts.INSTANCE.getDEFAULT_DATA(), DataBean.class);
        }
        initDeviceDataInBeans();
    }

    public void saveDataFile() {
        FileAndMem.SaveByteTxtFile(DATA_FILE_KEY, dataGson().toJson(allDatas).getBytes(StandardCharsets.UTF_8));
    }

    /** Deletes the saved data; allDatas in memory stays as it is. */
    public void clearDataFile() {
        FileAndMem.deleteFile(new File(getFilesDir(), DATA_FILE_KEY + ".txt"));
    }

    /** Rebuilds the device objects of every room's appliances and scenes after allDatas changed. */
    public void initDeviceDataInBeans() {
        for (RoomBean room : allDatas.rooms) {
            for (DianqiBean bean : room.devices) {
                bean.initDevice();
            }
            for (SceneBean scene : room.scenes) {
                scene.initScene();
            }
        }
    }

    /** Sets up the gateway connection manager with the saved address; connect() opens it. */
    public void socketConnect() {
        if (setting.devicemgr == null) {
            setting.devicemgr = new deviceMgr(this);
            setting.devicemgr.delegate = setting;
        }
        setting.devicemgr.setHost(allDatas.getDeviceIP());
        setting.devicemgr.setPort(Integer.valueOf(allDatas.getDevicePort()));
    }

    /** Stops the connection thread and closes the socket. */
    public void socketClose() {
        if (setting.devicemgr != null) {
            setting.devicemgr.destroy();
        }
    }

    public device getRoomDevice(int roomIndex, int deviceIndex) {
        return getRoomDianqiBean(roomIndex, deviceIndex).getDevice();
    }

    public DianqiBean getRoomDianqiBean(int roomIndex, int deviceIndex) {
        return allDatas.rooms.get(roomIndex).devices.get(deviceIndex);
    }

    public void setRoomDianqiBean(int roomIndex, int deviceIndex, DianqiBean bean) {
        allDatas.rooms.get(roomIndex).devices.set(deviceIndex, bean);
    }

    /**
     * index counts the room's appliances the way the scene and timer pickers list them, without
     * air-quality sensors and IR panels. Null when there is no such appliance.
     */
    public DianqiBean getRoomDianqiBean_Without_AIR_QUALITY(int roomIndex, int index) {
        int i = 0;
        for (DianqiBean bean : allDatas.rooms.get(roomIndex).devices) {
            if (bean.type == TYPE_AIR_QUALITY || bean.type == TYPE_RED_PANEL) {
                continue;
            }
            if (i++ == index) {
                return bean;
            }
        }
        return null;
    }

    /** Index of the room's first appliance of one of the types, or -1. */
    private int findRoomType(int roomIndex, int type1, int type2) {
        List<DianqiBean> devices = allDatas.rooms.get(roomIndex).devices;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).type == type1 || devices.get(i).type == type2) {
                return i;
            }
        }
        return -1;
    }

    /** Protocol (40) or IR (43) player. */
    public int getRoomPlayer(int roomIndex) {
        return findRoomType(roomIndex, 40, 43);
    }

    /** Protocol (46) or IR (45) karaoke machine. */
    public int getRoomSong(int roomIndex) {
        return findRoomType(roomIndex, 46, 45);
    }

    /** Protocol (28) or IR (44) TV. */
    public int getRoomTV(int roomIndex) {
        return findRoomType(roomIndex, 28, 44);
    }

    public addrDevice getRoomScene(int roomIndex, int sceneIndex) {
        return allDatas.rooms.get(roomIndex).scenes.get(sceneIndex).getDevice();
    }

    /**
     * The target of a scene record: module, address, channel (loop) and channel type (data2).
     * Module 5 is a scene; anything else is looked up as an appliance. Null when unknown.
     */
    public device getDevice(int module, int channel, int loop, int data2) {
        if (module == 5) {
            SceneBean scene = allDatas.getSceneBean(module, channel, loop);
            return scene == null ? null : scene.getDevice();
        }
        DianqiBean bean = allDatas.getDianqiBean(module, channel, loop, data2);
        return bean == null ? null : bean.getDevice();
    }

    public String getVideoUID() {
        return (String) MGPreferences.getData(this, MGPreferences.VIDEO_UID, "");
    }

    public void setVideoUID(String uid) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_UID, uid);
    }

    public String getVideoUser() {
        return (String) MGPreferences.getData(this, MGPreferences.VIDEO_USER, "");
    }

    public void setVideoUser(String user) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_USER, user);
    }

    public String getVideoPwd() {
        return (String) MGPreferences.getData(this, MGPreferences.VIDEO_PWD, "");
    }

    public void setVideoPwd(String pwd) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_PWD, pwd);
    }

    public String getVideoPort() {
        return (String) MGPreferences.getData(this, MGPreferences.VIDEO_PORT, "");
    }

    public void setVideoPort(String port) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_PORT, port);
    }

    public boolean isMirrorVideo() {
        return (Boolean) MGPreferences.getData(this, MGPreferences.VIDEO_ISMIRROR, false);
    }

    public void setMirrorVideo(boolean mirror) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_ISMIRROR, mirror);
    }

    public boolean isOpenVideo() {
        return (Boolean) MGPreferences.getData(this, MGPreferences.VIDEO_ISOPEN, false);
    }

    public void setOpenVideo(boolean open) {
        MGPreferences.saveData(this, MGPreferences.VIDEO_ISOPEN, open);
    }

    public int getVideoQuality() {
        return (Integer) MGPreferences.getData(this, MGPreferences.VIDEO_QUALITY, 0);
    }

    /** The logged-in account of the old HTTP API. */
    public static class UserInfo {
        public String id;
    }

    /** Files in the app's files directory. */
    public class FileAndMemory {
        private static final String DATA_INFO_KEY = "datainfo";

        public void deleteAppFiles() {
            deleteFile(getFilesDir());
        }

        public boolean externalMemoryAvailable() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /** Stores where the downloaded data went, e.g. "1,1" (external memory) or "0,1". */
        public void writeDataInfo(String info) {
            SaveByteTxtFile(DATA_INFO_KEY, info.getBytes(StandardCharsets.UTF_8));
        }

        /** The fields written by writeDataInfo, or null when there is no record. */
        public String[] readDataInfo() {
            byte[] data = ReadByteTxtFile(DATA_INFO_KEY);
            return data == null ? null : new String(data, StandardCharsets.UTF_8).split(",");
        }

        /** Deletes a file, or a directory with everything in it. */
        public void deleteFile(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
            file.delete();
        }

        /** Writes data to files/key.txt. */
        public void SaveByteTxtFile(String key, byte[] data) {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), key + ".txt"))) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "SaveByteTxtFile " + key + ": " + e);
            }
        }

        /** The content of files/key.txt, or null when it does not exist or cannot be read. */
        public byte[] ReadByteTxtFile(String key) {
            File file = new File(getFilesDir(), key + ".txt");
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "ReadByteTxtFile " + key + ": " + e);
                return null;
            }
        }
    }
}
