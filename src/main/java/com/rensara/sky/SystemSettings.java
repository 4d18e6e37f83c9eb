/*
 * Acts as the app-wide settings holder and the device manager's delegate. It loads and saves user
 * settings as JSON in the app files directory, rebuilds HOST_ADDRESS from the stored server
 * address and port, and maps type codes to resource icon and name strings. Replies and errors from
 * the device manager are routed by instruction id into three FIFO transaction lists: update, read
 * and write. Each transaction counts its outstanding commands, and every counted reply or error
 * decrements the head transaction. When the count reaches zero the delegate is notified and the
 * head is removed, so results must come back in the order the transactions were queued.
 */
package com.rensara.sky;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.addrDevice;
import com.rensara.sky.devices.alertDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgr;
import com.rensara.sky.devices.deviceMgrDelegate;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.file.UserData;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class SystemSettings
    implements deviceMgrDelegate
{
    
    private String TAG = "SystemSettings";
    
    /**
     * Destroyed and set to null by destoryMembers. The status-update methods call isConnected on
     * myApp.setting.devicemgr directly, so it must be set before they run.
     */
    public deviceMgr devicemgr = null;
    private Context mContext;
    public int screenHeight;
    public String remoteDestAddr = null;
    public int updateHouseIndex;
    public int updateRoomIndex;
    
    private boolean bHasStatusDevice = false;
    
    public List<Map<String, Object>> yijiList;
    public List<Map<String, Object>> erjiList;
    // 每个要更新设备状态的事务，如果一个命令都不用送的时候，返回false，并且不在列表中建立事务。
    private List<updateTransaction> updateTransactions;
    // 读取的命令，要使用事务是为了在全部命令返回后，一定要给外层一个回调，通知操作结果
    private List<updateTransaction> readTransactions;
    // 写入的命令
    private List<updateTransaction> writeTransactions;
    
    /**
     * Supplies the files directory, the FileAndMem helper, allDatas and setting used throughout
     * this class.
     */
    private MingouApplication myApp;
    
    /**
     * Starts as a fresh UserData, may be replaced by the parsed file in loadUserDatas, and is set
     * to null by destoryMembers.
     */
    public UserData userDatas;
    
    /**
     * Relative request paths. Each ends in an open query parameter (id=, roomid=, houseid=) so
     * that a value can be appended, and HOST_ADDRESS can be put in front.
     */
    public static String ID_ADDRESS = "greentown2/control/pc_json.php?jsoncallback=?&id=";
    public static String HX_MODE = "greentown2/control/pc_mode.php?jsoncallback=?&id=";
    public static String FANGJIAN_MODE = "greentown2/control/pc_roommode.php?jsoncallback=?&roomid=";
    public static String FANGJIAN_DIANQI = "greentown2/control/pc_elec.php?jsoncallback=?&houseid=";
    
    public static String HOST_ADDRESS ;
    
    /**
     * Every callback site checks this for null, so without a delegate all notifications are
     * dropped.
     */
    public SystemSettingsDelegate delegate = null;
    
    /**
     * The lists are created before loadUserDatas, and the context is not set here, so setContext
     * must be called before any icon or name lookup.
     */
    public SystemSettings(MingouApplication myApp)
    {
        this.myApp = myApp;
        yijiList = new ArrayList<Map<String, Object>>();
        erjiList = new ArrayList<Map<String, Object>>();
        this.updateTransactions = new ArrayList<updateTransaction>();
        this.readTransactions = new ArrayList<updateTransaction>();
        this.writeTransactions = new ArrayList<updateTransaction>();
        userDatas = new UserData();
        loadUserDatas();
        
        // Computed after loading, so it reflects either the file's values or the defaults.
        HOST_ADDRESS = "http://" + userDatas.ServerAddr + ":" + userDatas.ServerPort + "/";
        
    }
    
    public Context getContext()
    {
        return mContext;
    }
    
    public void setContext(Context c)
    {
        mContext = c;
    }
    
    /**
     * Parses type as a zero-based decimal index into dianqi_type_icon. For example "3" returns
     * element 3, while non-numeric text or an index at or past the array length returns null.
     */
    public String getDianqiIconName(String type)
    {
        int index;
        try
        {
            index = Integer.parseInt(type);
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
        String[] mDianqiTypeIcons = mContext.getResources().getStringArray(R.array.dianqi_type_icon);
        if (index >= mDianqiTypeIcons.length)
        {
            return null;
        }
        return mDianqiTypeIcons[index];
    }
    
    /**
     * The scene type is one-based: "1" returns element 0.
     */
    public String getSceneIconName(String type)
    {
        int index;
        try
        {
            index = Integer.parseInt(type);
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
        String[] mSceneTypeIcons = mContext.getResources().getStringArray(R.array.scene_type_icon);
        // Uses > rather than >= because of the -1 below; with five icons, "5" returns element 4
        // and "6" returns null.
        if (index > mSceneTypeIcons.length)
        {
            return null;
        }
        return mSceneTypeIcons[index - 1];
    }
    
    /**
     * Linear search of dianqi_types for the decimal text of type, returning the entry at the same
     * position in dianqi_type_names, so both arrays must be in the same order. Returns "" when
     * nothing matches.
     */
    public String getTypeName(int type)
    {
        String[] mDianqiTypes = mContext.getResources().getStringArray(R.array.dianqi_types);
        for (int i = 0; i < mDianqiTypes.length; i++)
        {
            if (mDianqiTypes[i].equals("" + type))
            {
                return mContext.getResources().getStringArray(R.array.dianqi_type_names)[i];
            }
        }
        return "";
    }
    
    /**
     * Target of SendMessage; it must be set through setMessageHandler before a message is sent.
     */
    private Handler handler = null;
    
    public void setMessageHandler(Handler handler)
    {
        this.handler = handler;
    }
    
    /**
     * Afterwards only updateTransactions is recreated, lazily, by updateDeviceStatus and
     * updateDevicesStatusbyList. The read and write lists stay null.
     */
    public void destoryMembers() // 清理全部连接和成员
    {
        if (this.updateTransactions != null)
        {
            this.updateTransactions.clear();
            this.updateTransactions = null;
        }
        if (this.readTransactions != null)
        {
            this.readTransactions.clear();
            this.readTransactions = null;
        }
        if (this.writeTransactions != null)
        {
            this.writeTransactions.clear();
            this.writeTransactions = null;
        }
        if (erjiList != null)
        {
            erjiList.clear();
        }
        if (yijiList != null)
        {
            yijiList.clear();
        }
        this.userDatas = null;
        if (this.devicemgr != null)
        {
            // The manager is destroyed before the reference is dropped, so its connections are
            // closed rather than only unreferenced.
            this.devicemgr.destroy();
            this.devicemgr = null;
        }
    }
    
    /**
     * Releases in-memory members first, then deletes app files through FileAndMem.
     */
    public void clean()
    {
        this.destoryMembers();
        myApp.FileAndMem.deleteAppFiles();
    }
    
    /**
     * Queues a transaction that expects exactly one reply or error (id 14). If no device manager
     * exists, the delegate gets SceneModeReaded(owner, false) at once and nothing is queued. owner
     * must be an addrDevice.
     */
    public void startReadScene(device owner)
    // 新建读取命令事务
    {
        updateTransaction itemTransaction = new updateTransaction();
        itemTransaction.queryCount = 1;
        itemTransaction.total = itemTransaction.queryCount;
        if ((myApp.setting.devicemgr == null) || (itemTransaction.total <= 0))
        {
            if (delegate != null)
            {
                // 不建立事务
                delegate.SceneModeReaded(owner, false);
            }
            return;
        }
        
        // Queued before readScenes sends anything, so the reply finds this transaction at the
        // head.
        readTransactions.add(itemTransaction);
        ((addrDevice)owner).readScenes();
        
    }

    /**
     * writeScenes returns how many commands it sent, and that becomes the number of id 15 replies
     * or errors to wait for. If it sent none, the delegate gets SceneModeWrited(owner, false)
     * immediately and no transaction is queued.
     */
    public void startWriteScene(device owner)
    // 新建写入命令事务
    {
        updateTransaction itemTransaction = new updateTransaction();
        addrDevice device = (addrDevice)owner;
        itemTransaction.queryCount = device.writeScenes();
        itemTransaction.total = itemTransaction.queryCount;
        if (itemTransaction.total > 0)
        {
            writeTransactions.add(itemTransaction);
        }
        else
        {
            if (delegate != null)
            {
                // 不建立事务
                delegate.SceneModeWrited(owner, false);
            }
        }
        
    }
    
    /**
     * A missing file loads defaults. A file that parses to null also loads defaults. On a parse
     * exception the error is only logged and userDatas keeps its current object.
     */
    public void loadUserDatas()
    {
        Log.i("myApp.getFilesDir()", myApp.getFilesDir().toString());
        File userdatadir = new File(myApp.getFilesDir(), "userdata.txt");
        boolean exist = userdatadir.exists();
        if (!exist)
        {
            userDatas.loadDefault();
        }
        else
        {
            String dataStr = SBUtil.ReadFile(myApp.getFilesDir() + "/userdata.txt");
            Gson gson = new GsonBuilder().create();
            try
            {
                Log.i("Class", UserData.class.toString());
                UserData loaded = gson.fromJson(dataStr, UserData.class);
                if (loaded != null)
                {
                    userDatas = loaded;
                }
                else
                {
                    userDatas.loadDefault();
                }
            }
            catch (JsonParseException e1)
            {
                e1.printStackTrace();
                Log.e("jsonparse", "" + e1.toString());
            }
            catch (Exception e)
            {
                Log.i("JSON", dataStr);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes to the same userdata.txt that loadUserDatas reads. HOST_ADDRESS is rebuilt even if
     * serializing or writing threw, so a new server address takes effect in memory either way.
     */
    public void saveUserDatas()
    {
        Gson gson = new GsonBuilder().create();
        try
        {
            String jsonStr = gson.toJson(userDatas);
            Log.i("saveUserDatas", jsonStr);
            SBUtil.writeFile(myApp.getFilesDir() + "/userdata.txt", jsonStr);
        }
        catch (JsonParseException e)
        {
                        e.printStackTrace();
                        Log.e("jsonparse", "" + e.toString());
        }catch (Exception e){
            
            e.printStackTrace();
        }
        HOST_ADDRESS = "http://" + userDatas.ServerAddr + ":" + userDatas.ServerPort + "/";
        
    }
    
    /**
     * For what == 1 it first records via writeDataInfo whether data lives on external storage
     * ("1,1") or internal storage ("0,1"). It then posts what plus msgString as obj to handler,
     * which must be non-null.
     */
    private void SendMessage(int WhatValue, String msgString)
    {
        Log.e(TAG, "SendMessage");
        if (WhatValue == 1)
        {
            if (myApp.FileAndMem.externalMemoryAvailable())
            {
                myApp.FileAndMem.writeDataInfo("1,1");
                Log.e(TAG, "load finishded and image save in sd card");
            }
            else
            {
                myApp.FileAndMem.writeDataInfo("0,1");
                Log.e(TAG, "load finishded and image save in neibu cunchu");
            }
        }
        
        Message msg = new Message();
        msg.what = WhatValue;
        msg.obj = msgString;
        handler.sendMessage(msg);
    }
    
    /**
     * Returns true only when login.txt exists and readDataInfo returns non-null. The result is
     * stored in myApp.datainfoArray as a side effect. When the info is missing, the files
     * directory is deleted through FileAndMem before returning false.
     */
    public boolean HasDownloadData()
    {
        File appDir = null;
        appDir = new File(myApp.getFilesDir(), "login.txt");
        if (!appDir.exists())
        {
            Log.e(TAG, "not find login.txt");
            return false;
        }
        
        myApp.datainfoArray = null;
        myApp.datainfoArray = this.myApp.FileAndMem.readDataInfo();
        if (myApp.datainfoArray == null)
        {
            appDir = myApp.getFilesDir();
            this.myApp.FileAndMem.deleteFile(appDir);
            return false;
        }
        
        return true;
    }
    
    /**
     * Parses base 16, so "1A" gives 26. A valid "0" also gives 0, and text past int range such as
     * "80000000" throws inside parseInt and so also gives 0.
     */
    public int hexStringToInt(String str)
    // Returns 0 If str is not a num.
    {
        int x = 0;
        try
        {
            x = Integer.parseInt(str, 16);
            
        }
        catch (NumberFormatException nfe)
        {
        }
        
        return x;
    }
    
    /**
     * Each id 14 reply increments done and decrements queryCount on the head read transaction. On
     * the last one the delegate gets the device's owner, or the device itself when owner is null.
     * Because done was just incremented, success is always true on this path.
     */
    public void readInstructionIsReply(device theDevice, int resultCode, int bytesTransferred)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (readTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->readInstructionIsReply:fail to get top object.");
            return;
        }
        updateTransaction topItem = readTransactions.get(0);
        topItem.done++;
        // Clamped at zero, so a surplus reply on a head whose count is already zero still
        // completes and removes it.
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->readInstructionIsReply:left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        boolean success = topItem.done > 0;
        if (delegate != null)
        {
            addrDevice device = (addrDevice)theDevice;
            device owner = device.owner != null ? device.owner : device;
            delegate.SceneModeReaded(owner, success);
        }
        
        readTransactions.remove(0);
        
    }
    
    /**
     * Same counting as the read path, for id 15 on the write list. For example, if writeScenes
     * sent three commands, SceneModeWrited fires once, after the third reply or error.
     */
    public void writeInstructionIsReply(device theDevice, int resultCode, int bytesTransferred)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (writeTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->writeInstructionIsReply:fail to get top object.");
            return;
        }
        updateTransaction topItem = writeTransactions.get(0);
        topItem.done++;
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->writeInstructionIsReply:left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        boolean success = topItem.done > 0;
        if (delegate != null)
        {
            addrDevice device = (addrDevice)theDevice;
            device owner = device.owner != null ? device.owner : device;
            delegate.SceneModeWrited(owner, success);
        }
        
        writeTransactions.remove(0);
        
    }
    
    /**
     * Passes a null transaction, so delegates must accept null in devicesUpdated.
     */
    public void doUpdateDevices()
    {
        if (delegate != null)
        {
            delegate.devicesUpdated(null);
        }
    }
    
    /**
     * Unlike the read and write paths, no success flag is computed. The whole transaction is
     * handed over so the delegate can compare done with total and read roomIndex.
     */
    public void updateInstructionIsReply(device theDevice, int resultCode, int bytesTransferred)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (updateTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->updateInstructionIsReply:fail to get top object.");
            return;
        }
        updateTransaction topItem = updateTransactions.get(0);
        topItem.done++;
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->updateInstructionIsReply:left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        // Example: devices whose update counts sum to 4, plus one alarm scene, give queryCount 5;
        // devicesUpdated fires after the fifth counted reply or error.
        if (delegate != null)
        {
            delegate.devicesUpdated(topItem);
        }
        
        updateTransactions.remove(0);
        
    }
    
    @Override
    public void instructionIsSent(device theDevice, int id)
    {
        // not implemented
    }
    
    /**
     * Order matters here. Module 20 with id 70 is checked first; otherwise id 70 would be dropped
     * by the final filter. Ids 1, 2, 9 and 79–81 only notify and are not counted. 14 and 15 go to
     * the read and write lists, 32 reports a scene execution, 10/37/39/40 are ignored, and 68/69
     * report a scene change. Ids 49, 8, 11, 19, 20, 31, 35 and 24–28 count toward the head update
     * transaction, and all other ids are dropped.
     */
    @Override
    public void instructionIsReply(device theDevice, int id, int bytesTransferred)
    // 根据id判断命令类型
    {
        Log.e(TAG, "instructionIsReply start. cmd = " + id);
        if (theDevice.module == 20)
        {
            if (id == 70)
            {
                if (delegate != null)
                {
                    delegate.DeviceUpdatedNotify(theDevice, id);
                }
                return;
            }
        }
        
        if ((id == 1) || (id == 2) || (id == 9) || (id == 79) || (id == 80) || (id == 81))
        {
            if (delegate != null)
            {
                delegate.DeviceUpdatedNotify(theDevice, id);
            }
            return;
        }
        
        if (id == 14)
        {
            readInstructionIsReply(theDevice, id, bytesTransferred);
            return;
        }
        
        if (id == 15)
        {
            writeInstructionIsReply(theDevice, id, bytesTransferred);
            return;
        }
        
        if (id == 32)
        {
            if (delegate != null)
            {
                delegate.SceneModeExecuted(theDevice.name, true);
            }
            return;
        }
        
        if ((id == 10) || (id == 37) || (id == 39) || (id == 40))
        {
            return; // 不做任何反应
        }
        
        if ((id == 68) || (id == 69))
        {
            if (delegate != null)
            {
                delegate.SceneUpdatedNotify(theDevice);
            }
            return;
        }
        
        // Id 49 notifies and then still falls through to be counted, unlike the notify-only ids
        // above.
        if (id == 49)
        {
            if (delegate != null)
            {
                delegate.DeviceUpdatedNotify(theDevice, id);
            }
        }
        else if (!((id == 8) || (id == 11) || (id == 19) || (id == 20) || (id == 31) || (id == 35)
            || ((id >= 24) && (id <= 28))))
        {
            // 其余命令不计入更新事务
            return;
        }
        
        // Example: id 24 on a type-4 device notifies and is counted, while id 26 on the same
        // device is only counted.
        if (((id == 24) || (id == 11)) && (theDevice.type == 4))
        {
            if (delegate != null)
            {
                delegate.DeviceUpdatedNotify(theDevice, id);
            }
        }
        if ((id == 35) && (theDevice.type == 2))
        {
            if (delegate != null)
            {
                delegate.DeviceUpdatedNotify(theDevice, id);
            }
        }
        // Only counted ids reach this point. Their number per round must match the totals from
        // getUpdateCount plus one per alarm scene, or the head transaction completes early or
        // never.
        updateInstructionIsReply(theDevice, id, bytesTransferred);
        
    }
    
    /**
     * Decrements queryCount without touching done, so failed commands still finish the
     * transaction. With total 5 and two errors, the delegate sees done 3.
     */
    public void updateInstructionIsError(device theDevice, int id, String error)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (updateTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->updateInstructionIsError:fail to get top object.");
            return;
        }
        updateTransaction topItem = updateTransactions.get(0);
        
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->updateInstructionIsError:left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        if (delegate != null)
        {
            delegate.devicesUpdated(topItem);
        }
        
        updateTransactions.remove(0);
        
    }
    
    /**
     * Because done is not incremented here, the single command queued by startReadScene failing
     * gives done 0 and success false.
     */
    public void readInstructionIsError(device theDevice, int id, String error)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (readTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->readInstructionIsError:fail to get top object.");
            return;
        }
        updateTransaction topItem = readTransactions.get(0);
        
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->readInstructionIsError :left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        boolean success = topItem.done > 0;
        if (delegate != null)
        {
            addrDevice device = (addrDevice)theDevice;
            device owner = device.owner != null ? device.owner : device;
            delegate.SceneModeReaded(owner, success);
        }
        
        readTransactions.remove(0);
    }
    
    /**
     * success means at least one command was answered. For example, three commands with one reply
     * and two errors give done 1 and report true.
     */
    public void writeInstructionIsError(device theDevice, int id, String error)
    // 根据事务队列判别是一个设备的回复还是全部的回复.
    {
        if (writeTransactions.size() == 0)
        {
            Log.e(TAG, "[error]->writeInstructionIsError:fail to get top object.");
            return;
        }
        updateTransaction topItem = writeTransactions.get(0);
        
        if (topItem.queryCount > 0)
        {
            topItem.queryCount--;
        }
        Log.e(TAG, "[systemSettings]->writeInstructionIsError :left " + topItem.queryCount);
        
        if (topItem.queryCount != 0)
        {
            return;
        }
        
        boolean success = topItem.done > 0;
        if (delegate != null)
        {
            addrDevice device = (addrDevice)theDevice;
            device owner = device.owner != null ? device.owner : device;
            delegate.SceneModeWrited(owner, success);
        }
        
        writeTransactions.remove(0);
    }
    
    /**
     * Routing differs from the reply path. Ids 32 and 72 report a failed execution. Ids 80 and 81
     * report a failed scene read directly, without touching the read list. Every id not handled
     * above, including ids the reply path drops, decrements the head update transaction.
     */
    @Override
    public void instructionIsError(device theDevice, int id, String error)
    {
        Log.e(TAG, "instructionIsError start.");
        
        if ((id == 10) || (id == 37) || (id == 39) || (id == 40))
        {
            return; // 不做任何反应
        }
        
        if (id == 14)
        {
            readInstructionIsError(theDevice, id, error);
            return;
        }
        
        if (id == 15)
        {
            writeInstructionIsError(theDevice, id, error);
            return;
        }
        
        if ((id == 32) || (id == 72))
        {
            if (delegate != null)
            {
                delegate.SceneModeExecuted(theDevice.name, false);
            }
            return;
        }
        
        if ((id == 80) || (id == 81))
        {
            if (delegate != null)
            {
                delegate.SceneModeReaded(theDevice, false);
            }
            return;
        }
        
        updateInstructionIsError(theDevice, id, error);
        return;
    }
    
    /**
     * Forwards the manager's disconnect error unchanged to the delegate.
     */
    @Override
    public void disconnectedWithError(String error)
    {
        if (delegate != null)
        {
            delegate.deviceDisconnectedWithError(error);
        }
    }
    
    @Override
    public void connected()
    {
    }
    
    @Override
    public void beforeReconnect(int count)
    {
    }
    
    // 更新设备状态事务回调(updateTransactions的回调),先notify所有的device的状态,然后执行devicesUPdated
    
    public boolean updateDeviceStatus(int houseIndex)
    {
        
        if (this.updateTransactions == null)
        {
            this.updateTransactions = new ArrayList<updateTransaction>();
        }
        L.e("updateDeviceStatus " + houseIndex + " 开始   " + this.updateTransactions.size());
        // Clearing discards any unfinished transaction, so replies still in flight from an earlier
        // round are counted against the new one.
        this.updateTransactions.clear();
        
        return this.updateDeviceStatusBySingleDevice(houseIndex);
    }
    
    /**
     * Works like updateDeviceStatusBySingleDevice but over an explicit list, with no alarm scenes
     * and no roomIndex. setBean runs before getUpdateCount so each device counts against its
     * current bean.
     */
    public boolean updateDevicesStatusbyList(List<DianqiIconView> list)
    {
        if (this.updateTransactions == null)
        {
            this.updateTransactions = new ArrayList<updateTransaction>();
        }
        this.updateTransactions.clear();
        updateTransaction oneTransaction = new updateTransaction();
        for (DianqiIconView dianqiIconView : list)
        {
            
            device Dianqidevice = dianqiIconView.bean.getDevice();
            if (Dianqidevice != null)
            {
                Dianqidevice.setBean(dianqiIconView.bean);
                int cnt = Dianqidevice.getUpdateCount();
                oneTransaction.queryCount += cnt;
            }
            // 添加到事务
        }
        oneTransaction.total = oneTransaction.queryCount + oneTransaction.done;
        // With nothing to query, the delegate is told at once and no transaction is queued, so no
        // reply is expected.
        if (oneTransaction.queryCount == 0)
        {
            if (this.delegate != null)
            {
                this.delegate.devicesUpdated(oneTransaction);
            }
            
            Log.e(TAG, "updateDeviceStatusBySingleDevice 没有要更新的设备，退出");
            return false;
        }
        
        // 添加全部事务
        
        this.updateTransactions.add(oneTransaction);
        // The transaction is queued before any command is sent. If the device manager is offline
        // and remote access is off, nothing is sent and the transaction stays at the head.
        if (myApp.setting.devicemgr.isConnected() == true)
        // 通信设备在线，优先发送
        {
            for (DianqiIconView dianqiIconView : list)
            {
                device Dianqidevice = dianqiIconView.bean.getDevice();
                if (Dianqidevice != null)
                {
                    Dianqidevice.updateStatus();
                }
            }
        }
        else if (myApp.allDatas.getRemoteOn() == true)
        {
            // 远程服务器访问，采取延迟策略
            for (DianqiIconView dianqiIconView : list)
            {
                // Beans are pushed onto a stack, so delayUpdateDianqi queries the last one in the
                // list first.
                dianqi_stack.push(dianqiIconView.bean);
            }
            this.delayUpdateDianqi();
            
        }
        
        return true;
    }
    
    /**
     * Each device with a non-null device object adds its getUpdateCount, and each type-1 scene
     * adds one expected reply. For example, devices counting 2 and 1 plus one alarm scene give
     * queryCount 4. houseIndex is stored as roomIndex.
     */
    public boolean updateDeviceStatusBySingleDevice(int houseIndex)

    {
        updateTransaction oneTransaction = new updateTransaction();
        oneTransaction.roomIndex = houseIndex;
        Log.e(TAG, "updateDeviceStatusBySingleDevice 开始");
        List<DianqiBean> dLists = myApp.allDatas.getRoomDianqiBeans(houseIndex);
        List<SceneBean> sLists = myApp.allDatas.getRoomSceneBeans(houseIndex);
        
        for (DianqiBean dianqiBean : dLists)
        {
            
            device Dianqidevice = dianqiBean.getDevice();
            if (Dianqidevice != null)
            {
                Dianqidevice.setBean(dianqiBean);
                int cnt = Dianqidevice.getUpdateCount();
                oneTransaction.queryCount += cnt;
            }
            // 添加到事务
        }
        for (SceneBean sceneBean : sLists)
        {
            if (sceneBean.type == 1)
            {
                oneTransaction.queryCount++;
                
            }
            // 添加到事务
        }
        oneTransaction.total = oneTransaction.queryCount + oneTransaction.done;
        if (oneTransaction.queryCount == 0)
        {
            if (this.delegate != null)
            {
                this.delegate.devicesUpdated(oneTransaction);
            }
            
            Log.e(TAG, "updateDeviceStatusBySingleDevice 没有要更新的设备，退出");
            return false;
        }
        
        // 添加全部事务
        
        this.updateTransactions.add(oneTransaction);
        if (myApp.setting.devicemgr.isConnected() == true)
        // 通信设备在线，优先发送
        {
            for (DianqiBean dianqiBean : dLists)
            {
                
                device Dianqidevice = dianqiBean.getDevice();
                if (Dianqidevice != null)
                {
                    Dianqidevice.updateStatus();
                }
            }
            // Alarm scenes are queried immediately in both branches; only device queries are
            // staggered in the remote branch.
            updateAlarmScenes(sLists);
        }
        else if (myApp.allDatas.getRemoteOn() == true)
        {
            // 远程服务器访问，采取延迟策略
            for (DianqiBean dianqiBean : dLists)
            {
                dianqi_stack.push(dianqiBean);
            }
            updateAlarmScenes(sLists);
            this.delayUpdateDianqi();
            
        }
        
        return true;
    }
    
    /** Queries the state of each type-1 (alarm) scene. */
    private void updateAlarmScenes(List<SceneBean> sLists)
    {
        for (SceneBean sceneBean : sLists)
        {
            if (sceneBean.type == 1)
            {
                // A new alertDevice is made per scene; its reply supplies the one count added per
                // type-1 scene.
                alertDevice dev = new alertDevice();
                dev.setScene(sceneBean);
                dev.updateStatus();
            }
        }
    }
    
    /**
     * Raw stack shared between the thread that pushes and the Timer threads that pop; popping is
     * guarded by a lock on the stack itself.
     */
    private Stack dianqi_stack = new Stack();
    
    /**
     * Each call starts a one-shot Timer that fires after 400 ms, pops one bean, queries it and
     * then calls this method again. The chain ends when the stack is empty, so five beans are
     * queried roughly 400 ms apart. Calling it while a chain is running starts a second chain on
     * the same stack.
     */
    private void delayUpdateDianqi()
    {
        Log.e(TAG, "delayUpdateDianqi dianqi_stack size = " + dianqi_stack.size());
        final Timer timer = new Timer();
        TimerTask updateDianqiTask = new TimerTask()
        {
            
            @Override
            public void run()
            {
                // Cancelling at the start ends this Timer's thread once the task returns; the next
                // step uses a new Timer.
                timer.cancel();
                DianqiBean dianqiBean = null;
                synchronized (dianqi_stack)
                {
                    if (!dianqi_stack.isEmpty())
                    {
                        dianqiBean = (DianqiBean)dianqi_stack.pop();
                    }
                }
                if (dianqiBean != null)
                {
                    device Dianqidevice = dianqiBean.getDevice();
                    if (Dianqidevice != null)
                    {
                        Dianqidevice.updateStatus();
                    }
                    // Continues whenever a bean was popped, even if that bean had no device, so
                    // one empty entry does not stop the rest.
                    delayUpdateDianqi();
                }
            }
        };
        timer.schedule(updateDianqiTask, 400);
    }
    
}
