/*
 * Callback contract through which SystemSettings reports scene execution, read and write results,
 * finished status-update transactions, per-device and per-scene change notices, and disconnects.
 */
package com.rensara.sky;

import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;

public interface SystemSettingsDelegate
{
    public void SceneModeExecuted(String Device, boolean success); // 情景模式执行

    public void SceneModeWrited(device d, boolean success); // 情景模式配置指令发送完毕回调

    public void SceneModeReaded(device d, boolean success); // 情景模式读取回调

    public void irDeviceIsReply(device d, boolean bLearn, boolean success,
            String err);

    /**
     * May receive null, passed by doUpdateDevices, so implementations must handle it.
     */
    public void devicesUpdated(updateTransaction t); // 设备状态更新回调

    public void deviceDisconnectedWithError(String err);

    public void DeviceUpdatedNotify(device d, int ins); // 设备更新消息

    public void SceneUpdatedNotify(device d); // 情景模式更新消息

    public void InitQingJingMoshi(boolean bSuccess); // 初始化情景模式
}
