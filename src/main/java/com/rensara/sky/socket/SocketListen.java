/*
 * Keeps one TCP connection to the host alive from a background thread. Every 10 seconds it sends a
 * one-byte urgent heartbeat; when that throws, it drops the manager's socket, reports the loss,
 * opens a new socket, hands it to the manager and starts the instruction thread. Progress goes
 * into the manager's status field and messages 4 and 5. The exit flag is checked once per pass, so
 * a stop takes effect only after the current sleep.
 */
package com.rensara.sky.socket;

import android.util.Log;

import com.rensara.sky.devices.deviceDef;
import com.rensara.sky.devices.deviceMgr;

import java.net.Socket;

public class SocketListen extends Thread {
    private String IP = null;
    int port = 0;
    /**
     * Static and shared. While it is null the heartbeat call throws, so the first pass through the
     * loop is the one that makes the connection.
     */
    public static Socket socket;
    private deviceMgr mgr;
    private String TAG = "SocketListen";
    public volatile boolean exit = false;

    public SocketListen(String IP, int port,deviceMgr mgr) {
        this.IP=IP;
        this.port=port;
        this.mgr=mgr;
    }
    public void run() {
        while(!exit) {
            //定时向服务器发送心跳，同时检测新连接
            try {
                socket.sendUrgentData(0xff);
            } catch (Exception e) {
                // 一旦在发送时异常，则关闭并重新连接.
                Log.e(TAG, "心跳发送失败，" + e.toString());
                try {
                    if (mgr.myApp.socket != null) {
                        mgr.disconnect();
                    }

                mgr.SendMessage(5, "主机连接失败或断开...");
                    mgr.status = deviceDef.DEVICEMGR_STATUS_CONNECTING;

                Log.e(TAG,"Alex,尝试建立socket连接...");
                socket = new Socket(IP, port);
                socket.setKeepAlive(true);
                    mgr.myApp.bSocketConnect=true;
                Log.e(TAG,"socket连接成功...");
                    mgr.status = deviceDef.DEVICEMGR_STATUS_CONNECTED;
                    mgr.SendMessage(4, "主机已连接...");
                // 记录socket
                mgr.myApp.socket = socket;
                    // 启动传输指令线程.
                    mgr.startSendInstruction();
                } catch (Exception e2) {
                    mgr.status = deviceDef.DEVICEMGR_STATUS_DISCONNECTED;

            e2.printStackTrace();
        }

                e.printStackTrace();
            }
            //每10秒发送一次心跳
            try {
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
