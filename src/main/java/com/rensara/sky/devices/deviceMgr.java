/*
 * Keeps a command channel open to a device gateway and pairs each command sent with the reply that
 * answers it. A SocketClient thread connects a TCP socket to the host and port, then blocks on
 * reads and passes each chunk to didReadData. Commands become transactions held in two queues, the
 * main list and the lazy list. startSendInstruction sends the head of the queues and marks it
 * sent, and didReadData parses frames with getUsefulInstruction, matches them to that sent head,
 * and then sends the next head. The Handler's message 1 path retries or drops a transaction that
 * timed out, and insBuffer carries a partial frame from one read to the next.
 */
package com.rensara.sky.devices;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.exception.ExceptionHandler;
import com.rensara.sky.model.RemoteCmdModel;
import com.rensara.sky.presenter.DevicePresenter;
import com.rensara.sky.socket.CustomSendable;
import com.rensara.sky.socket.SocketListen;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.util.Base64;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.MoshiUtils;
import com.rensara.sky.utils.StringUtils;
import com.xuhao.didi.socket.client.sdk.OkSocket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class deviceMgr {

	/**
	 * Only the SocketClient thread checks this flag; the other methods log without it.
	 */
	private boolean bPrintLog = true;
	/**
	 * Capacity of insBuffer, clearBuffer, receivebytes and the reader thread's read buffer. One
	 * read therefore never exceeds what didReadData can copy into receivebytes.
	 */
	public static final int DEVICEMGR_INSTRUCTION_BUFFER = 4096;
	public static final int  INSTRUCTION_TIMEOUT  = 3;
	public static final int  INSTRUCTION_REMOTE_TIMEOUT  = 4;
	public static final int  SOCKET_CONNECTION_TIMEOUT  = 10;
	public static final int  SOCKET_RECONNECT_TIMEOUT  = 5;
	public static final int  SOCKET_RECONNECT_INTERVAL  = 1;
	public static final int  UDPSOCKET_RECONNECT_INTERVAL  = 1800;
	public static final int  REMOTE_HOST_INSTRUCTiON_SIZE  = 25;
    public static final int REMOTE_SERVER_PORT = 53;
	/**
	 * SocketClient flips this before every connect attempt. getHost turns it back to false when
	 * remoteHost is null.
	 */
	public boolean useRemote = false;	// socket dest is remoteHost
	/**
	 * Tag that the message 1 timeout path passes to findTransactionByTag to find the transaction
	 * that timed out.
	 */
	public int runtimertag;
	public String remoteServer;

	/**
	 * Number of valid bytes at the front of insBuffer. It grows in copyInsBuffer and returns to 0
	 * in clearInsBuffer.
	 */
	int curBufLen = 0;
	/**
	 * setHost and setPort set this whenever the host or port value changes, including a change to
	 * or from null.
	 */
	public boolean isDirty = true;
	
	private String TAG = "deviceMgr";
	public MingouApplication myApp = null;
	public SocketListen socketListen = null;
    public SocketClient socketClient = null;
	private DataOutputStream out= null;
	private InputStream inputStream=null;

	/**
	 * Holds the tail of a frame that had not fully arrived, so the next read can complete it.
	 * InsBufferHasData looks only at byte 0, so a buffered tail that starts with a zero byte is
	 * not detected.
	 */
	public byte[] insBuffer = null;
	/**
	 * All-zero source that is copied over insBuffer and receivebytes to wipe them.
	 */
	public byte[] clearBuffer = null;
	/**
	 * Working copy of the latest read, with any buffered tail in front of it, that didReadData
	 * parses.
	 */
	public byte[] receivebytes = null;


	private byte[] udpData = null;

	/**
	 * Each entry is a map holding one transaction under the key "data". The main list is always
	 * searched before lazyTransactions, which holds retried and low-priority work.
	 */
	public List<Map<String, Object>> transactions;
	public List<Map<String, Object>> lazyTransactions;

	public int status;
	/**
	 * Source of the per-transaction code returned by getCounter. It starts at 1.
	 */
	private int counter;
	/**
	 * When true, every completed or timed-out transaction triggers startSendInstruction for the
	 * next one.
	 */
	private boolean isQuque;
	public String host;
	public String hostId;
	public String localHost;
	public String remoteHost;
	
	public Integer port;	
	public deviceMgrDelegate delegate;
	private Timer timer;
	private TimerTask timetask;
    /**
     * When 1, insertTransaction moves each newly appended transaction straight to the lazy list.
     */
    public int sendInlowerPriority;
    int inSending;//是否正在发送指令
    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that calls the
     * constructor.
     */
    private Handler handler;

    /**
     * Set by the constructor, so singleInstance returns the most recently constructed manager, or
     * null before the first one.
     */
    public static deviceMgr _instance = null;
	public static deviceMgr singleInstance() {
		return _instance;
	}
	/**
	 * Checks only the remote flag and address; it does not look at any socket.
	 */
	public boolean isRemoteConnected(){
		if(useRemote == true){
			if(remoteHost != null){
				return true;
			}
		}
		return false;
	}

    /**
     * The socket SocketClient is currently connecting. Once it connects, the same object is
     * published as myApp.socket.
     */
    public static Socket sockettest = null;

	/**
	 * The queues start empty, status starts as disconnected and the counter starts at 1. The three
	 * byte buffers are zeroed before any read can use them.
	 */
	public deviceMgr(MingouApplication app) {
	    mDevicePresenter = new DevicePresenter(app);
        _instance = this;
		_instance.myApp = app;
		transactions = new ArrayList<Map<String, Object>>();
        lazyTransactions = new ArrayList<Map<String, Object>>();
		status = deviceDef.DEVICEMGR_STATUS_DISCONNECTED;
		counter = 1;
		isQuque = true;//只用于命令列队
		host = null;
		hostId = null;
		localHost = null;
		remoteHost = null;
		
		port = 0;
		delegate = null;
        sendInlowerPriority = 0; //默认只发一个
        inSending = 0;
        useRemote = false;
		insBuffer = new byte[DEVICEMGR_INSTRUCTION_BUFFER];
		insBuffer[0] = 0;
		clearBuffer = new byte[DEVICEMGR_INSTRUCTION_BUFFER];
		for(int i = 0; i < DEVICEMGR_INSTRUCTION_BUFFER; i++){
			clearBuffer[i] = 0;
		}
		receivebytes = new byte[DEVICEMGR_INSTRUCTION_BUFFER];
		for(int i = 0; i < DEVICEMGR_INSTRUCTION_BUFFER; i++){
			receivebytes[i] = 0;
		}


		// Message 1 is the transaction timeout. Each timeout lowers tryTimes by one, and the
		// transaction is dropped and reported as an error once the count reaches 0. For example,
		// tryTimes 2 drops to 1 and the transaction is re-queued on the lazy list; the next
		// timeout drops it to 0 and removes it. A transaction that starts at 0 is removed on its
		// first timeout.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					//超时
					inSending = 0;
					transaction t = findTransactionByTag(runtimertag);
					if(t == null){
						Log.e(TAG, runtimertag + " == null");
					}
					if(t != null){
						if(t.tryTimes > 0){
							t.tryTimes--;
						}
						Log.e(TAG, "t.tryTimes = " + t.tryTimes);
						if(t.tryTimes == 0){
							removeTransaction(t);//删除此命令
							if(t.tarDevice != null){
								t.tarDevice.instructionIsError(t.myCmd, "transaction timeout.");
							}
							ignoreBadTransactions(t.tarDevice, "transaction timeout.");
						}else{
							Log.e(TAG, "[error]->transactionTimeout: current t try to resend again.");
							lazyTransaction(t);//重新发送
						}
						// The next head is sent whether the transaction timing out was retried or
						// dropped, so one slow device does not stall the queue.
						if(isQuque == true){
							startSendInstruction();
						}
					}
				}
				super.handleMessage(msg); 
			}
		};
	}
	
	/**
	 * Both host and localHost get the new value. When both the old and new values are null, the
	 * method returns early and nothing changes.
	 */
	public void setHost(String pHost) {
		Log.e(TAG, "setHost: " + pHost);
		if (localHost == null && pHost == null) {
			return;
		} else if (localHost != null && pHost == null) {
			isDirty = true;
		} else if (localHost == null && pHost != null) {
			isDirty = true;
		} else if (localHost != null && localHost.equals(pHost) == false) {
			isDirty = true;
		}
		
		host = pHost;
		localHost = pHost;
	}

	/**
	 * Returns remoteHost only when remote mode is on and remoteHost is set. If remote mode is on
	 * but remoteHost is null, it also switches remote mode off, so later calls use host directly.
	 */
	public String getHost() {
		String ret = null;
		if(useRemote == true){
			if(remoteHost != null){
				ret = remoteHost;
			}else{
				useRemote = false;
				ret = host;
			}
		}else{
			ret = host;
		}
		return ret;
	}

	public void setPort(Integer pPort) {
		// Compares null-safely, so a change from null to a value, or from a value to null, also
		// marks the state dirty.
		if (port == null ? pPort != null : !port.equals(pPort)) {
			isDirty = true;
		}
		
		port = pPort;
	}

	/**
	 * Logs the first mInstructionBuffer bytes as space-separated hex. The count must not exceed
	 * data.length.
	 */
	public void printInstruction(byte[] data,int mInstructionBuffer){
		StringBuilder sb = new StringBuilder();
        for (int i=0;i<mInstructionBuffer;i++){
            String st = String.format("%02X ",data[i]);
            sb.append(st);
        }
        Log.e(TAG,"发动到socket的指令: "+sb.toString());
    }

	public void connect() {
		String hoststr = getHost();

        Log.e(TAG, "connect->connect start:" + hoststr +" port = "+port);
		// Refuses to start without a resolved host and a non-zero port, and reports the bad state
		// through the delegate instead.
		if (hoststr == null || port == 0) {
            Log.e(TAG, "[error]->connect: bad status.");
            if (delegate != null) {
                delegate.disconnectedWithError("连接设备时发现错误的状态。");
            }
            return;
        }
		
		// Any existing connection is closed first, so the new thread starts with myApp.socket null
		// and goes straight into its connect branch.
		if (status != deviceDef.DEVICEMGR_STATUS_DISCONNECTED) {
            //host改变本身就是一个异动事件,需要发送一次连接
            disconnect();
        }
		//端口服务发生异动，需要断开服务重连
        socketClient=new SocketClient();
        socketClient.start();

    }

	// disconnect socket connection
	
	public void disconnect() {
        Log.e(TAG, "连接 关闭开始");
        if (myApp.socket == null) {
            try {
                if (sockettest != null) {
                    Log.e(TAG, "关闭sockettest开始");
                    sockettest.close();
                    sockettest = null;
                }
            }catch(Exception e){
                Log.e(TAG, "关闭sockettest捕获异常");
            }
            Log.e(TAG, "关闭sockettest结束");
            Log.e(TAG, "socket 为空关闭结束");
            return;
        }

        if (status == deviceDef.DEVICEMGR_STATUS_DISCONNECTED) {
            Log.e(TAG, " 状态为未连接,socket 关闭结束");
            return;
        }
        // Returns here without closing the socket when the host or port is unset.
        if (host == null || port == 0) {
            if (delegate != null) {
                delegate.disconnectedWithError("断开设备时发现错误的状态。");
            }
            return;
        }
        try {
            Log.e(TAG, " 尝试关闭socket");
            myApp.socket.close();
            sockettest = null;
            // Clearing myApp.socket is what makes SocketClient go back into its connect branch on
            // its next pass.
            myApp.socket = null;
            Log.e(TAG, " 关闭socket成功");
            if (out != null) {
                try {
                    out.close();
                    Log.e(TAG, "关闭output流成功.");
                } catch (Exception e) {
                    Log.e(TAG, "关闭output流失败.");
                }
                out = null;
            }
            if(inputStream!=null){
                inputStream.close();
                inputStream=null;
                Log.e(TAG, "关闭socket inputStream成功.");
            }
            myApp.bSocketConnect = false;
            Log.e(TAG, " 关闭连接成功");
        } catch (UnknownHostException e) {
            Log.e(TAG, "关闭socket,-->未知的主机名:" + host + " 异常");
        } catch (IOException e) {
            Log.e(TAG, "关闭socket,hostName= " + host + " portNum= " + port + "---->IO异常错误"+e.getMessage());
        }

        // Status becomes disconnected even when closing threw an IOException above.
        status = deviceDef.DEVICEMGR_STATUS_DISCONNECTED;
        if (delegate != null) {
            delegate.disconnectedWithError("断开设备时发现错误的状态。");
        }
    }

    /**
     * Sets exit before disconnect closes the socket. The blocking read then fails, sees exit
     * already set, and leaves the thread instead of reconnecting. interrupt alone does not unblock
     * a socket read.
     */
    public void destroy(){
        L.e(TAG, "devicemgr 关闭开始");
        if(socketClient!=null){
            L.e(TAG, "开始中断线程");
            socketClient.exit = true;
            socketClient.interrupt();
            socketClient = null;
            L.e(TAG, "线程中断正常");
        }
        disconnect();
        L.e(TAG, "devicemgr 关闭结束");
	}

    private DevicePresenter mDevicePresenter;

    /**
     * Sends a command through the presenter as Base64 text. The device id comes from the remote id
     * when it is non-empty, and from the stored device id otherwise. The password is Base64 too,
     * or an empty string when none is set. Only the first len bytes of command are encoded.
     */
    @SuppressLint("CheckResult")
    public void sendRemoteCmd(final device tarDevice,int cmdnum,byte[] command,int len,boolean isSingle){
        if(mDevicePresenter != null){
            String devId;
            byte[] bytes = new byte[] {
                    0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,
                    0x30,0x30,0x30,0x30,0x30,0x30,0x30
            };
            try {
                if(myApp.allDatas.getRemoteId() !=null && !"".equals(myApp.allDatas.getRemoteId())){
                    bytes = myApp.allDatas.getRemoteId().getBytes("UTF8");
                }else{
                    bytes = new UserStore(myApp).getDeviceId().getBytes("UTF8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            devId = Base64.encode(bytes);

            String devicePwd = "";
            if (myApp.setting.userDatas.RemotePwd != null && myApp.setting.userDatas.RemotePwd.length() > 0) {
                try {
                    bytes = myApp.setting.userDatas.RemotePwd.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                devicePwd = Base64.encode(bytes);
            }
            printInstruction(command, len);
            String cmd = Base64.encode(command,0, len);

            // The result callback is empty; only errors are handled, by ExceptionHandler.capture.
            mDevicePresenter.cmd(devId,devicePwd,cmd).subscribe(result -> {

            },ExceptionHandler::capture);
        }else {
            AsyncHttpClient asyncHttpClient = HttpUtil.getClient();
            RequestParams params = new RequestParams();
            byte[] bytes = new byte[] {
                    0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,
                    0x30,0x30,0x30,0x30,0x30,0x30,0x30
            };
            try {
                bytes = myApp.allDatas.getRemoteId().getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("deviceId", Base64.encode(bytes));
            if (myApp.setting.userDatas.RemotePwd != null && myApp.setting.userDatas.RemotePwd.length() > 0) {
                try {
                    bytes = myApp.setting.userDatas.RemotePwd.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("devicePwd", Base64.encode(bytes));
            }
            printInstruction(command, len);
            params.put("cmd", Base64.encode(command, 0, len));


            L.e("sendRemoteCmd", " module " + tarDevice.module + " / " + tarDevice.addr + " / " + tarDevice.channel + " /  " + len);
            L.e("hck", "http://cloud.example:8082/device/cmd" + " params " + params);
            asyncHttpClient.get("http://cloud.example:8082/device/cmd", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    L.e("hck", " onSuccess" + content);
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation() //不导出实体中没有用@Expose注解的属性
                            .create();//创建gson
                    RemoteCmdModel remoteCmdModel = gson.fromJson(content, RemoteCmdModel.class);
                    if (remoteCmdModel == null) {
                        return;
                    }
                    if (remoteCmdModel.success) {//返回成功
                        byte[] bChar = Base64.decode(remoteCmdModel.value);
                        Log.e(TAG, "远程接受到指令");
                        printInstruction(bChar, bChar.length);
                        tarDevice.instructionIsReply(cmdnum, bChar);
                    } else {//返回失败错误信息在remoteCmdModel.message
                        if (remoteCmdModel.message.contains("未连接")) {
                            tarDevice.instructionIsError(cmdnum, "远程：" + remoteCmdModel.message);
                            SendMessage(5,
                                    "远程：" + remoteCmdModel.message);
                        } else if (remoteCmdModel.message.contains("密码")) {
                            tarDevice.instructionIsError(cmdnum, "远程：" + remoteCmdModel.message);
                            SendMessage(5,
                                    "远程：" + remoteCmdModel.message);
                        } else {
                            tarDevice.instructionIsError(cmdnum, remoteCmdModel.message);
                            SendMessage(1, remoteCmdModel.message);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    L.e("hck", " onFailure" + content);
                }
            });
        }
    }

	public void sendInstruction(device tarDevice,int cmdnum,byte[] command,int len,boolean isSingle){
        // Delegates with a retry count of 0.
        sendInstruction(tarDevice,cmdnum,command,len,isSingle,0);
    }

	/**
	 * In scene mode, supported commands are stored on the device instead of being sent. In normal
	 * mode, a copy of the command is queued as a transaction with a fresh code and a type byte.
	 */
	public void sendInstruction(device tarDevice,int cmdnum,byte[] command,int len,boolean isSingle,int tryTimes) {
		int insCode = 0;

		if(tarDevice.isSceneMode == true){
			// 场景模式下只把支持的指令加入设备，不发送
			switch (cmdnum) {
				case 1:
				case 2:
				case 7:
				case 21:
				case 22:
				case 23:
				case 29:
				case 30:
				case 32:
				case 33:
				case 39:
				case 56:
				case 57:
				case 60:
				case 62:
				case 64:
					break;
				default:
					return;
			}
			// Copies len - 3 bytes starting at command index 2 into index 1 of the scene buffer; a
			// 10-byte command fills positions 1 to 7. This needs len - 3 to be at most the scene
			// size minus 1.
			byte[] tempecm = new byte[deviceDef.ADDRDEVICE_SCENE_INSTRUCTION_SIZE];
			System.arraycopy(command, 2, tempecm, 1, len - 3);
			tarDevice.addInstruction(tempecm, deviceDef.ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
			return;
		}
		
		Log.i(TAG, "sendInstruction start. remote on = " + myApp.allDatas.getRemoteOn());

		byte[] temp = device.copyBytes(command, len);

		// Each transaction gets a distinct, increasing code. getUsefulInstruction uses it to pick
		// out the reply.
		insCode = getCounter();

		int typeCode = 0;
		switch (cmdnum) {
        case 40:
        	typeCode = 3;
            break;
        case 41:
            typeCode = 253;
            break;
        default:
        	// command[6] is a signed byte, so values from 0x80 up become negative ints here.
        	typeCode = command[6];
        	break;
        }
		
		transaction t = new transaction(tarDevice, insCode, cmdnum, typeCode);
		t.data = temp;
		// A transaction with isSingle false is marked as not expecting a reply.
		if(isSingle == false){
			t.needReply = false;
		}

		// May overwrite an unsent transaction for the same device and command instead of appending
		// a new one.
		insertTransaction(t);
		
		// After insertTransaction the queues hold at least this transaction, so the copy is passed
		// to MoshiUtils here.
		if(isQuque==false||hasTransaction()){
			MoshiUtils.INSTANCE.sendMessage(myApp, temp);
		}
	}

	public void sendSimpleInstruction(byte[] command,int len){
        // Returns early only when disconnected and a delegate is set. Otherwise it continues,
        // logs, copies the command and takes one counter value, so the next transaction code skips
        // that number.
        if (isConnected() == false) {
            Log.e(TAG, "[error]->sendSimpleInstruction: bad status.");
            if (delegate != null) {
                return;
            }
        }
        Log.e(TAG, "sendSimpleInstruction: start.");
        device.copyBytes(command, len);
        getCounter();
    }

	public void clean() {
		// Same effect as disconnect; the queues are left as they are.
		disconnect();
		
	}
	
	// whether the device manager is connected.

	public boolean isConnected() {
		return status == deviceDef.DEVICEMGR_STATUS_CONNECTED;
	}

	/**
	 * Returns the current value and then increments it, so the first code is 1. Past
	 * Integer.MAX_VALUE the counter wraps to negative values.
	 */
	private int getCounter() {
        int ret = counter;
        counter++;

        return ret;
	}


	/**
	 * Treats a non-zero first byte as a buffered partial frame.
	 */
	private boolean InsBufferHasData(byte[] p){
		if(p[0] != 0){
			return true;
		}
		return false;
	}

	/**
	 * Clears the sent flag and moves the transaction from the main list to the end of the lazy
	 * list. If the transaction is already lazy or not queued, only the flag changes.
	 */
	private synchronized void lazyTransaction(transaction t) {
		t.sended = false;
		for (int i = 0; i < transactions.size(); i++) {
			Map<String, Object> currentMap = transactions.get(i);
			transaction current = (transaction)currentMap.get("data");
			if (current == t) {
				Log.e(TAG, "lazyTransaction add "+transactions.size());
				transactions.remove(i);
				Map<String, Object> map = new HashMap<String, Object>();
	    		
		        map.put("data", t);
				lazyTransactions.add(map);
				break;	
			}			
		}
	}

	/**
	 * Matches the device by reference and the command through device.commandIsSame. The main list
	 * is searched first.
	 */
	private synchronized transaction findTransactionByDevice(device dev, int command) {
        for (int i = 0; i < transactions.size(); i++) {
            Map<String, Object> currentMap = transactions.get(i);
            transaction current = (transaction)currentMap.get("data");
            if (current.tarDevice == dev  && device.commandIsSame(current.myCmd, command) ){
                return current;
            }
        }
        for (int i = 0; i < lazyTransactions.size(); i++) {
            Map<String, Object> currentMap = lazyTransactions.get(i);
            transaction current = (transaction) currentMap.get("data");
            if (current.tarDevice == dev  && device.commandIsSame(current.myCmd, command) ){
                return current;
            }
        }
        return null;
    }

    /**
     * A matching transaction that has not been sent yet is replaced in place, so the newer data
     * keeps the older one's queue position. A matching one that is already sent is left alone and
     * the new one is appended after it.
     */
    private synchronized void insertTransaction(transaction t){
            transaction current = findTransactionByDevice(t.tarDevice, t.myCmd);
        if (current != null && current.sended == false) {
            boolean found = false;
            for (int i = 0; i < transactions.size(); i++) {
                Map<String, Object> currentMap = transactions.get(i);
                // Every entry holding the old transaction is replaced, not just the first.
                if ((transaction) currentMap.get("data") == current) {
                    transactions.get(i).put("data",t);
                    found = true;
                }
            }
            if(found==false) {
                for (int i = 0; i < lazyTransactions.size(); i++) {
                    Map<String, Object> currentMap = lazyTransactions.get(i);
                    if ((transaction) currentMap.get("data") == current) {
                        lazyTransactions.get(i).put("data", t);
                    }
                }
            }
        }else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", t);
            transactions.add(map);
            if (sendInlowerPriority == 1) {
                lazyTransaction(t);
            }
        }
    }

	/**
	 * Removes only the first entry holding this exact object, checking the main list before the
	 * lazy list.
	 */
	private synchronized void removeTransaction(transaction t) {
		for (int i = 0; i < transactions.size(); i++) {
            Map<String, Object> currentMap = transactions.get(i);
			transaction current = (transaction)currentMap.get("data");
			if (current == t) {
				transactions.remove(i);
				return;
			}			
		}
		for (int i = 0; i < lazyTransactions.size(); i++) {
            Map<String, Object> currentMap = lazyTransactions.get(i);
            transaction current = (transaction)currentMap.get("data");
			if (current == t) {
				lazyTransactions.remove(i);
				return;
			}			
		}
	}

	/**
	 * Returns the head without removing it and without checking its sent flag. Lazy work is
	 * returned only when the main list is empty.
	 */
	private synchronized transaction getTransaction() {
		if (transactions.size() > 0) {
            Map<String, Object> currentMap = transactions.get(0);
            return (transaction) currentMap.get("data");
		}
		if (lazyTransactions.size() > 0) {
            Map<String, Object> currentMap = lazyTransactions.get(0);
            return (transaction) currentMap.get("data");
		}
		return null;
	}

	/**
	 * Finds the transaction awaiting a reply. If the main head is unsent, the lazy head is checked
	 * next, so a sent retry can still be matched while new work waits in front of it.
	 */
	private synchronized transaction getActiveTransaction() {
		if (transactions.size() > 0) {
            Map<String, Object> currentMap = transactions.get(0);
            transaction current = (transaction)currentMap.get("data");
			if (current.sended == true) {
				return current;
			}
		}
		if (lazyTransactions.size() > 0) {
            Map<String, Object> currentMap = lazyTransactions.get(0);
            transaction current = (transaction) currentMap.get("data");
			if (current.sended == true) {
				return current;
			}
		}
		return null;
	}
	
	public synchronized void cleanTransaction() {
		transactions.clear();
		lazyTransactions.clear();
        // Resetting the sending flag together with the queues keeps the manager from waiting on a
        // reply that no queued transaction can receive.
        inSending = 0;
	}

	private synchronized boolean hasTransaction() {
		if (transactions.size() + lazyTransactions.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns the first transaction whose tag matches, searching the main list before the lazy
	 * list.
	 */
	private synchronized transaction findTransactionByTag(int tag) {
		for (int i = 0; i < transactions.size(); i++) {
            Map<String, Object> currentMap = transactions.get(i);
            transaction current = (transaction)currentMap.get("data");
			if (current.tag == tag) {
				return current;
			}
		}
		for (int i = 0; i < lazyTransactions.size(); i++) {
            Map<String, Object> currentMap = lazyTransactions.get(i);
            transaction current = (transaction)currentMap.get("data");
            if (current.tag == tag) {
				return current;
			}
		}
		return null;
	}

	// 传送失败时打印队列中的指令
    private synchronized void ignoreBadTransactions(device dev, String msg) {
        Log.e(TAG, "to ignore " + dev.addr + " / " + dev.channel);

        for (int i = 0; i < transactions.size(); i++) {
            Map<String, Object> currentMap = transactions.get(i);
            transaction current = (transaction)currentMap.get("data");
            Log.e(TAG, "size = "+transactions.size()+" cur " + i + " ( "+current.tarDevice.addr + " / " + current.tarDevice.channel+")");
        }
        for (int i = 0; i < lazyTransactions.size(); i++) {
            Map<String, Object> currentMap = lazyTransactions.get(i);
            transaction current = (transaction)currentMap.get("data");
        }
        return;
    }

    public void startSendInstruction() {
        startSendInstruction(0);
    }

    /**
     * Marks the head as sent before sending, so getActiveTransaction can match the reply. The
     * frame goes to the IP and port held in UserStore, not the host and port fields. A failure is
     * only logged and the transaction stays marked as sent.
     */
    public void startSendInstruction(int mode) {
        transaction t = getTransaction();
        if (t == null) {
            return;
        }
        t.sended = true;
        try {
            byte[] todata = t.data;

            UserStore userStore=new UserStore(myApp);
            Logger.w("准备发送数据： "+StringUtils.getByte(todata));
            OkSocket.open(userStore.getIp(),userStore.getPort()).send(new CustomSendable(todata));
            printInstruction(todata,todata.length);
            Log.e(TAG, "发送socket命令成功,");
        }catch (Exception e){
            Log.e(TAG, "发送socket命令失败,"+e.toString());
        }
	}

    /**
     * Posts what and str to the application handler, and does nothing when that handler is null.
     */
    public void SendMessage(int what,String str){
	    Message msg = new Message();
	    msg.what=what;
	    msg.obj=str;
        L.i("myApp.handler: "+ myApp.handler);
	    if (myApp.handler != null)
	        myApp.handler.sendMessage(msg);
    }

	/**
	 * Logs the first len bytes of data as hex. Returns without logging for a null array or a
	 * non-positive length.
	 */
	private void printReceiveData(byte[] data,int len){
		if(data==null||len<=0){
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<len;i++){
			String st = String.format("%02X ",data[i]);
			sb.append(st);
		}
		Log.e(TAG,"数据: "+sb.toString());
	}
	private void printReceiveCharData(char[] data,int len){
		if(data==null||len<=0){
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<len;i++){
			String st = String.format("%02X ",(byte)data[i]);
			sb.append(st);
		}
		Log.e(TAG,"char数据: "+sb.toString());
	}

	private byte[] getBytes(char[] chars) {
		Charset cs = Charset.forName("UTF-8");
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		((Buffer) cb).flip();
		ByteBuffer bb = cs.encode(cb);
		return bb.array();
	}

	/**
	 * Appends to insBuffer, first clamping len to data.length. A single chunk larger than the
	 * buffer clears it and is dropped. If the chunk fits but would overflow the existing contents,
	 * those contents are dropped and the chunk starts at 0. For example, with curBufLen 4000 and
	 * len 200, the buffer is cleared and then holds 200 bytes.
	 */
	public void copyInsBuffer(byte[] data, int len){
        if (data == null || len <= 0) {
            return;
        }
        if (len > data.length) {
            len = data.length;
        }
        if (len > insBuffer.length) {
            Log.e(TAG, "[deviceMgr]->copyInsBuffer: data too long, len: " + len);
            clearInsBuffer();
            return;
        }
        if (curBufLen < 0 || curBufLen + len > insBuffer.length) {
            Log.e(TAG, "[deviceMgr]->copyInsBuffer: insBuffer full, discard buffered data.");
            clearInsBuffer();
        }
        System.arraycopy(data,0,insBuffer,curBufLen,len);
        curBufLen +=len;
        Log.e(TAG, "[deviceMgr]->copyInsBuffer: insBuffer len: " + curBufLen);
    }
	public void clearInsBuffer(){
        // Zeroing the whole buffer, not just curBufLen bytes, keeps byte 0 at zero so
        // InsBufferHasData reports empty.
        System.arraycopy(clearBuffer,0,insBuffer,0,DEVICEMGR_INSTRUCTION_BUFFER);
        curBufLen = 0;
    }

    /**
     * Recognises replies that have no header, as sent by devices of type 17. A non-echo reply is
     * the two bytes 0xff 0x02. An echo reply is four bytes with 0x27 at index 1 and 0x72 at index
     * 3. Returns a copy of the matched bytes, or null.
     */
    public byte[] getIrDeviceReplyData(byte[] ins, int bufferSize, boolean isEcho){
        //红外设备的应答没有header
        if (bufferSize < 2) {
            return null;
        }
        if (isEcho == false && (byte) 0xff == ins[0] && 0x02 == ins[1]) {
            byte[] temp = new byte[2];
            System.arraycopy(ins, 0, temp, 0, 2);
            return temp;
        }
        //必须有4个字节完整指令
        if (bufferSize < 4) {
            return null;
        }
        if (isEcho == true) {//红外
            if ( (0x27 == ins[1]) && (0x72 == ins[3]) )
            {
                byte[] temp = new byte[4];
                System.arraycopy(ins, 0, temp, 0, 4);
                return temp;
            }
        }
        return null;
    }

	/**
	 * Zeroes the first len bytes; a non-positive len leaves the array unchanged.
	 */
	private void ByteArrayMemSet(byte[] data,int len){
		if(len>0){
			for(int i=0;i<len;i++){
				data[i]=0;
			}
		}
	}

    /**
     * Walks the frames in p from the front until one matches the target device and code. Frames
     * for other targets are skipped, and an incomplete tail goes into insBuffer. Returns the
     * matching frame, or null. A bad header also sets hasError.
     */
    public byte[] getUsefulInstruction(byte[] p, int bufferSize, final device tarDevice, int codeValue) {
        int nPos = 0;
        int len = 0;
        int total = bufferSize;
        byte[] p2 = null;
        if (bufferSize > 0) {
            p2 = new byte[bufferSize];
        }
        while (bufferSize > 0) {
            ByteArrayMemSet(p2, total);
            // Each pass copies the unread remainder to the start of p2, so all offsets below are
            // relative to the current frame.
            System.arraycopy(p, nPos, p2, 0, bufferSize);
            // Nine bytes is the minimum read before module, channel, command and length can be
            // taken. A shorter remainder is either a headerless IR reply or the start of a frame
            // that must wait for more data.
            if (bufferSize < 9) {
                if (17 == tarDevice.type) {
                    boolean echo = true;
                    if (1 != codeValue) {
                        echo = false;
                    }
                    byte[] temp = getIrDeviceReplyData(p2, bufferSize, echo);
                    if (temp != null) {
                        return temp;
                    }
                }
                copyInsBuffer(p2, bufferSize);
                break;
            }
            Log.e(TAG, "in getUsefulInstruction p[0] = " + p2[0] + " / " + p2[1] + " / " + p2[2]);
            if (((byte) instruction.INSTRUCTION_HEADER_1 != p2[0])
                    || (byte) instruction.INSTRUCTION_HEADER_2 != p2[1]) {
                if (17 == tarDevice.type) {
                    boolean echo = false;
                    if (1 == codeValue) {
                        echo = true;
                    }
                    byte[] temp = getIrDeviceReplyData(p2, bufferSize, echo);
                    if (temp != null) {
                        return temp;
                    }
                }

                Log.e(TAG, "[deviceMgr]->getUsefulInstruction bad bytes.");
                hasError = true;
                return null;
            }
            // 指令格式: [2]模块 [3]地址 [5]通道 [6]命令 [8]数据长度, 整条指令长度为数据长度+10
            int module = p2[2] & 0xff;
            int addr = p2[3] & 0xff;
            int channel = p2[5] & 0xff;
            int cmd = p2[6] & 0xff;
            // The byte at index 8 gives the data length; a value of 3 makes the whole frame 13
            // bytes. Two module and command pairs override this: module 5 with command 184 is
            // always 523 bytes, and module 64 with command 253 counts 512-byte blocks, so a count
            // of 2 means 1034 bytes.
            len = (p2[8] & 0xff) + 10;
            if (5 == module && 184 == cmd)
            {
                len = 523;
            } else if (64 == module && 253 == cmd) {
                len = 512 * (p2[8] & 0xff) + 10;
            }
            // The frame has not fully arrived, so the rest is buffered for the next read and null
            // is returned without error.
            if (bufferSize < len){
                copyInsBuffer(p2, bufferSize);
                break;
            }

            Log.e(TAG, "in getUsefulInstruction " + module + " / " + addr + " / " + channel);
            // A reply carries the inverted low byte of the transaction code as its command. For
            // example, code 0x12 is answered by command 0xED.
            if (module == tarDevice.module && addr == tarDevice.addr && channel == tarDevice.channel
                    && (0xff - (codeValue & 0xff)) == cmd) {
                byte[] outP = new byte[len];
                System.arraycopy(p2, 0, outP, 0, len);
                return outP;
            }

            // Skips this frame and moves on to the next one in the same read.
            nPos += len;
            bufferSize -= len;

        }
        return null;
    }

	/**
	 * Set by getUsefulInstruction when a frame header is wrong, and cleared at the start of each
	 * didReadData. It tells didReadData to fail the transaction instead of waiting for more data.
	 */
	boolean hasError;

	/**
	 * Handles one socket read. Any buffered partial frame is put in front of the new data, and the
	 * combined bytes are parsed against the transaction awaiting a reply. A match or a bad header
	 * completes the transaction and sends the next one. Any other result leaves the transaction
	 * waiting.
	 */
	public void didReadData(byte[] data,int len){
        hasError = false;
        if(len==0){
            return;
        }
        // Wiping receivebytes first ensures no bytes from an earlier, longer read remain past len.
        System.arraycopy(clearBuffer,0,receivebytes,0,DEVICEMGR_INSTRUCTION_BUFFER);
        System.arraycopy(data,0,receivebytes,0,len);
        transaction t = getActiveTransaction();
        if (t == null) {
            Log.e(TAG, "当前没有任务,不需要处理数据");
            printReceiveData(data,len);
            //特定情况，门锁发送10字特殊命令
            if(len==10){
                if(((byte) instruction.INSTRUCTION_HEADER_1==data[0]) && ((byte) instruction.INSTRUCTION_HEADER_2==data[1])){
                    int type = data[2] & 0xff;
                    if((0x14==type)&&(0x05==data[6])) {//门铃
                        byte addr=data[3];
                        byte channel=data[5];
                        device mdevice=new device();
                        mdevice.module=0x14;
                        mdevice.addr=addr;
                        mdevice.channel=channel;
                        mdevice.type=18;
                        delegate.instructionIsReply(mdevice,0x46,1);
                    }
                    return;
                }
            }
            return;
        }

        Log.e(TAG, "接收到新数据 module = " + t.tarDevice.module);
        printReceiveData(data,len);
        // Appends the new data to the buffered tail and parses the combined bytes. len becomes the
        // combined length, and the buffer is cleared because any still-incomplete tail is buffered
        // again during parsing.
        if (InsBufferHasData(insBuffer)) {
            copyInsBuffer(data, len);
            System.arraycopy(insBuffer, 0, receivebytes, 0, DEVICEMGR_INSTRUCTION_BUFFER);
            len = curBufLen;
            clearInsBuffer();
        }

        Log.e(TAG,"处理后的指令为:");
        printReceiveData(receivebytes,len);

        Log.e(TAG, "getUsefulInstruction " + t.tarDevice.module + " / " + t.tarDevice.addr + " / " + t.tarDevice.channel);
        byte[] temp = getUsefulInstruction(receivebytes, len, t.tarDevice, t.code);
        if (temp == null) {
            // Null without an error means the reply is incomplete or has not arrived yet. The
            // transaction stays active and its tail is already saved in insBuffer.
            if (hasError == false) {
                Log.e(TAG, "getUsefulInstruction null");
                return;
            } else {
                Log.e(TAG, "指令错误");
            }
        }
        // From here on the transaction is finished, whether it ended in a valid reply or a bad
        // header.
        inSending = 0;
        removeTransaction(t);	// remove transaction.

        if (hasError == false) {
            if (t.tarDevice != null) {
                Log.e(TAG, "解析后的指令为:");
                printReceiveData(temp,temp.length);
                Log.e(TAG, "t.tarDevice.module  = " + t.tarDevice.module);
                t.tarDevice.instructionIsReply(t.myCmd, temp);
            } else {
                Log.e(TAG, "t.tarDevice == null");
            }
        } else {
            if (t.tarDevice != null) {
                t.tarDevice.instructionIsError(t.myCmd, "收到错误的应答指令。");
            }
        }
        if(isQuque==true) {
            startSendInstruction();
        }
	}
	
	/**
	 * Reader thread. While no socket is published, it tries to connect every 2 seconds, but only
	 * when remote mode is off in the app data. Once connected, it blocks on reads and passes each
	 * chunk to didReadData. A read error or end of stream leads back to the connect branch.
	 */
	public class SocketClient extends Thread{
		boolean bNeedNotify = true;
		public volatile boolean exit = false;

		@Override
		public void run() {
			int len = 0;
			while(!exit&&!Thread.interrupted()) {
                try {

                    if(myApp.socket==null) {

                        if (!myApp.allDatas.getRemoteOn()) {
                            boolean lastNeedNotify = bNeedNotify;
                            bNeedNotify = false;
                            status = deviceDef.DEVICEMGR_STATUS_CONNECTING;
                            if(bPrintLog) {
                                Log.e(TAG, "Sam,新建socket连接...");
                            }

                            sockettest = new Socket();
                            try {
                                if(bPrintLog) {
                                    Log.e(TAG, "Sam,尝试建立socket连接...");
                                }
                                // Flips the remote flag before every attempt. With remoteHost
                                // null, getHost immediately sets the flag back to false, so every
                                // attempt goes to host.
                                useRemote = !useRemote;
                                String strhost=getHost();
                                if (bPrintLog) {
                                    Log.e(TAG, "Sam,尝试建立socket连接... " + strhost);
                                }
                                sockettest.connect(new InetSocketAddress(strhost, port), 3000 );
                            } catch (Exception e) {
                                if (bPrintLog) {
                                    Log.e(TAG, "socket连接错误");
                                }
                            }
                            if (sockettest.isConnected()) {
                                bNeedNotify = true;
                                // Once connected, the socket is published and status is set to
                                // connected, and then queued work is sent. startSendInstruction
                                // therefore goes out on a connection that is already up.
                                sockettest.setKeepAlive(true);
                                myApp.bSocketConnect = true;//如果这里正确，只要没有其他原因造成底层断开，是不会重连的
                                Log.e(TAG, "socket连接成功... " + getHost());
                                status = deviceDef.DEVICEMGR_STATUS_CONNECTED;
                                myApp.socket = sockettest;

                                startSendInstruction();

                            }
                            if (sockettest.isConnected()==false) {
                                sleep(2000);
                                continue;
                            }else{
                                // disconnect sets inputStream to null, so each new connection
                                // reads from its own stream.
                                if(inputStream==null){
                                    inputStream = myApp.socket.getInputStream();
                                }
                            }
                        }
                        continue;
                    }

                    byte[] buffer = new byte[DEVICEMGR_INSTRUCTION_BUFFER];
                    byte[] clear = new byte[DEVICEMGR_INSTRUCTION_BUFFER];
                    if(bPrintLog) {
                        Log.e(TAG, "开始读取数据");
                    }
                    while (!exit) {
                        // Clearing the buffer before each read keeps bytes from a longer earlier
                        // read out of this one.
                        System.arraycopy(clear, 0, buffer, 0, DEVICEMGR_INSTRUCTION_BUFFER);
                        try {
                            len = inputStream.read(buffer);//阻塞读取
                        } catch (IOException ex) {
                            if (bPrintLog) {
                                Log.e(TAG, "从服务器读取错误，断开重连... " + ex.toString());

                            }
                            // disconnect sets myApp.socket to null, so after the break the outer
                            // loop reconnects. When exit is set, the loop stops instead.
                            if (!exit) {
                                disconnect();
                                bNeedNotify = true;//主动中断发起连接
                            } break;
                        }
                        if(bPrintLog){
                            Log.e(TAG,"读取数据个数是: "+len);
                        }
                        if (len > 0) {
                            didReadData(buffer, len);
                        } else{//读取到-1 报错断开说明是服务器主动关闭
                            if (!exit) {
                                try {
                                    myApp.socket.sendUrgentData(0xFF);//发送心跳包检测是否断开
                                } catch (IOException ex) {
                                    if (bPrintLog) {
                                        Log.e(TAG, "读取数据失败,发送心跳也失败,断开重连... "+ex.toString());
                                    }
                                    disconnect();
                                    bNeedNotify = true;//主动中断发起连接
                                }
                            }break;
                        }
                    }
                    if(bPrintLog){
                        Log.e(TAG,"读取数据结束");
                    }
                }catch (Exception e){
                    if(bPrintLog){
                        Log.e(TAG,"线程内捕获异常: "+e.toString());
                    }
                    if (!exit) {
                        disconnect();
                        bNeedNotify = true;
                    }
                }
            }
            if(bPrintLog){
                Log.e(TAG,"线程关闭成功");
            }
		}
	}

    private byte[] makeUdpRequestData(String devId) {
        String gatewayHostId = devId;
        if (gatewayHostId == null) {
            return null;
        }

        final int size = REMOTE_HOST_INSTRUCTiON_SIZE;
        byte[] data = new byte[size];
        byte[] hotsIdChar = gatewayHostId.getBytes();

        for (int i=0; i<size; i++) {
            data[i] = 0;
        }
        data[0] = (byte) instruction.INSTRUCTION_HEADER_1;
        data[1] = (byte) instruction.INSTRUCTION_HEADER_2;
        data[2] = 1;
        data[5] = 1;//不同命令

        data[12] = (byte) 12;
        System.arraycopy(hotsIdChar, 0, data, 13, 12);
        return data;
    }
}
