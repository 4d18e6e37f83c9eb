/*
 * Runs one scene, picked by room index and scene index, through the application singleton. For
 * scene type 0 it looks up the room's scene device and calls new_executeScene on it. A
 * confirmation dialog comes first when that device's addr is 3 and the app-wide second-confirm
 * setting is on. Any other type is handled as an alarm scene: a new alertDevice is given the scene
 * and sends disarm or arm depending on isOn. doAfterAction maps a type and action pair to the
 * room's player, song or TV appliance and runs a DianqiAction on it.
 */
package com.rensara.sky.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.addrDevice;
import com.rensara.sky.devices.alertDevice;
import com.rensara.sky.utils.Toasts;

public class SceneAction {

    private Context context;
    private int mRoomIndex;
    private int mSceneIndex;
    private SceneBean scene;
    MingouApplication myApp = null;

    /**
     * Stores the indices as given; later they go straight into the application's room lookups, so
     * they must address an existing room and scene.
     */
    public SceneAction(Context context, SceneBean sbi, int roomIndex, int sceneIndex) {
        this.context = context;
        myApp = MingouApplication.getInstance();
        this.scene = sbi;

        mRoomIndex = roomIndex;
        mSceneIndex = sceneIndex;
    }

    // 发送完指令后，对房间内的播放器、歌曲或电视电器执行动作
    // 类型，动作
    private void doAfterAction(int type, int action) {
        // -1 means no appliance. Only type 3 with action 0 or 3 (player), 1 or 4 (song), or 6 or 7
        // (TV) looks one up; for example, type 3 with action 2 keeps -1 and nothing runs.
        int dIndex = -1;
        if ((type == 3) && (action == 0 || action == 3)) {

            dIndex = myApp.getRoomPlayer(mRoomIndex);
        } else if ((type == 3) && (action == 1 || action == 4)) {

            dIndex = myApp.getRoomSong(mRoomIndex);
        } else if ((type == 3) && (action == 6 || action == 7)) {

            dIndex = myApp.getRoomTV(mRoomIndex);
        }

        // A negative result from the lookups is skipped the same way. Otherwise the bean is
        // wrapped in a DianqiIconView with an empty label and its room and appliance indices,
        // because DianqiAction is built from a view.
        if (dIndex >= 0) {
            DianqiBean dbean = myApp.getRoomDianqiBean(mRoomIndex, dIndex);
            DianqiIconView dview = new DianqiIconView(dbean, "", mRoomIndex, dIndex);
            DianqiAction dact = new DianqiAction(context, dview);
            dact.doAction();
        }
    }

    public void doAction() {

        if (scene.type == 0) {
            final addrDevice devices = myApp.getRoomScene(mRoomIndex, mSceneIndex);
            // Confirmation is asked only when all three hold: a device was found, its addr equals
            // 3, and isSceneSecondConfirm is true. In every other case the scene is sent at once
            // below.
            if (devices != null && (devices.addr == 3) && myApp.allDatas.isSceneSecondConfirm() == true) {
                // 二次确认弹窗
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
                dlgBuilder.setMessage("请确认是否发送'" + scene.name + "'?");
                dlgBuilder.setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // 处理确认按钮点击事件的逻辑
                    if (devices != null) {
                        devices.new_executeScene();
                        Toasts.show("情景已发送");
                    }
                });
                dlgBuilder.setNegativeButton(R.string.str_cancel, null);
                dlgBuilder.show();
                // Returning here stops the direct send and toast below, so the scene goes out only
                // from the positive-button callback; Cancel has no listener and sends nothing.
                return;
            }
            // 数据下发
            if (devices != null) {
                devices.new_executeScene();
            }
            // This toast is shown whether or not devices was null.
            Toasts.show("情景已发送");
        } else {
            alertDevice dev = new alertDevice();
            dev.setScene(scene);
            // An isOn of 1 sends disarm; any other value, including 0, sends arm.
            if (scene.isOn == 1) {
                // 撤防
                dev.chefang();
                Toasts.show("报警撤防指令已发送");
            } else {
                // 布防
                dev.bufang();
                Toasts.show("报警布防指令已发送");
            }

        }

    }

}
