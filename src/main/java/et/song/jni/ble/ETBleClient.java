/*
 * Drives one Bluetooth LE link to a fixed device address and exposes it through the ITg
 * open/read/write interface. open looks up the Bluetooth adapter and starts a GATT connection. The
 * outcome arrives later through mGattCallback, which reports 0 or -1 to the IFinish given to open
 * and then starts service discovery. Characteristics must be registered with the RegUUIDFor
 * methods before read or write can use them. read hands its buffer to Recv, which the GATT
 * callbacks fill on another thread while read polls mIndex for up to five seconds; write splits
 * each message into framed 12-byte chunks.
 */
package et.song.jni.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import et.song.tg.face.IFinish;
import et.song.tg.face.ITg;
import et.song.tool.ETTool;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class ETBleClient implements ITg
{
    private BluetoothManager    mBluetoothManager;
    private BluetoothAdapter    mBluetoothAdapter;
    /**
     * Null until connect starts a connection and again after close(); most methods below return
     * early or report failure while it is null.
     */
    private BluetoothGatt       mBluetoothGatt;
    
    private Context        mContext           = null;
    private String                    mDeviceAddress        = null;
    /**
     * Last signal strength stored by a successful onReadRemoteRssi; write compares it against -102
     * before sending.
     */
    public int                        RSSI              = 0;
    /**
     * Destination buffer and requested length handed over by read; Recv copies incoming chunks
     * into them.
     */
    private byte[]                mRecvData         = null;
    private int                       mRecvLen          = 0;
    /**
     * Next free position in mRecvData. Recv writes it on the GATT callback thread while read's
     * loop polls it, which is why it is volatile.
     */
    private volatile int              mIndex            = 0;
    /**
     * True until read has subscribed to or read the receive characteristic; a disconnect sets it
     * back so the next read subscribes again.
     */
    private boolean                   mIsFirst          = true;

    public final static String        ACTION_GATT_SERVICES_DISCOVERED = "ET.SONG.JNI.BLE.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String        ACTION_DATA_AVAILABLE           = "ET.SONG.JNI.BLE.ACTION_DATA_AVAILABLE";
    public final static String        EXTRA_DATA                      = "ET.SONG.JNI.BLE.EXTRA_DATA";
    
    /**
     * Set in open; every connection outcome, including later disconnects, is reported through it.
     */
    private IFinish             mFinish;          ;
    private String                    mBluetoothDeviceAddress;
    
    /**
     * Keys into mHashMap set by the RegUUIDFor methods. They start as empty strings, not null, so
     * the null checks in read and write pass before registration; the map lookup then returns null
     * and nothing is sent or subscribed.
     */
    private String UUID_SEND                = "";
    private String UUID_RECV                = "";
    private String UUID_ENABLE              = "";
    
    public ETBleClient(
        Context context, 
        String  deviceAddr)
    {
        this.mContext     = context;
        mDeviceAddress    = deviceAddr;
    }
    
    /**
     * Sends a bare intent with no extras; ACTION_GATT_SERVICES_DISCOVERED is the only action this
     * class broadcasts.
     */
    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Maps each registered UUID string to its characteristic. Registering the same string for send
     * and receive leaves one entry, the later one.
     */
    private HashMap<String, BluetoothGattCharacteristic> mHashMap = new HashMap<String, BluetoothGattCharacteristic>();
    private final BluetoothGattCallback mGattCallback     = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(
            BluetoothGatt BluetoothGatt, 
            int status, 
            int newState)
        {
            // A connected state counts as success only while mBluetoothGatt still exists; if
            // close() has already cleared it, -1 is reported and no discovery is started.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                if (mBluetoothGatt == null)
                {
                    mFinish.OpenCallbk(-1);
                    
                    return;
                }
                else
                {
                    mFinish.OpenCallbk(0);
                }
                
                // Discovery is asynchronous; onServicesDiscovered broadcasts
                // ACTION_GATT_SERVICES_DISCOVERED when it succeeds.
                mBluetoothGatt.discoverServices();
                Log.i("BLE", "connect");
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Every disconnect is reported as -1, and mIsFirst is reset so the next read sets
                // up notification or a read again.
                mFinish.OpenCallbk(-1);
                Log.i("BLE", "disconnect");
                mIsFirst = true;
            }
        }

        @Override 
        public void onServicesDiscovered(
            BluetoothGatt gatt, 
            int status) 
        {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override 
        public void onCharacteristicRead(
            BluetoothGatt gatt, 
            BluetoothGattCharacteristic characteristic, 
            int status) 
        {
            Log.i("onCharacteristicRead", "onCharacteristicRead");
            // A successful one-shot read, which read requests when the characteristic lacks
            // notify, feeds its value into the same path as notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                Recv(characteristic);
            }
        }
        
        @Override 
        public void onReliableWriteCompleted(
            BluetoothGatt gatt, 
            int status) 
        {
        }
        
        @Override 
        public void onCharacteristicChanged(
            BluetoothGatt gatt, 
            BluetoothGattCharacteristic characteristic) 
        {
            Log.i("onCharacteristicChanged", "onCharacteristicChanged");
            // Each notification carries one chunk, which is appended to the buffer that read is
            // waiting on.
            Recv(characteristic);
        }
        
        @Override 
        public void onReadRemoteRssi(
            BluetoothGatt gatt, 
            int rssi, 
            int status) 
        {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                Log.i("RSSI", String.valueOf(rssi));
                RSSI = rssi;
            }
        }

        @Override 
        public void onDescriptorWrite(
            BluetoothGatt gatt, 
            BluetoothGattDescriptor descriptor, 
            int status) 
        {
            Log.w("onDescriptorWrite", "--onDescriptorWrite--: " + status);
        }
        
        @Override
        public void onDescriptorRead(
            BluetoothGatt gatt, 
            BluetoothGattDescriptor descriptor, 
            int status)
        {
            Log.w("onDescriptorRead", "----onDescriptorRead status: " + status);
            // The descriptor bytes are decoded with the platform default charset only for the log.
            byte[] data = descriptor.getValue();
            
            if (data != null)
            {
                String value = new String(data);
                Log.w("onDescriptorRead", "----onDescriptorRead value: " + value);
            }
        }; 
    };

    /**
     * Appends one characteristic value to mRecvData at mIndex, never past mRecvLen; any bytes of a
     * chunk beyond that limit are dropped. Example: with mRecvLen 20, mIndex 12 and a 12-byte
     * chunk, 12 + 12 = 24 > 20, so only 8 bytes are copied and mIndex becomes 20, which lets read
     * return.
     */
    private void Recv(
        BluetoothGattCharacteristic characteristic)
    {
        Log.i("Recv ", String.valueOf(characteristic.getValue().length));
        
        // Once the buffer is full, further chunks are ignored until read resets mIndex.
        if (mIndex >= mRecvData.length)
        {
            return;
        }
        
        if ((mIndex + characteristic.getValue().length) > mRecvLen)
        {
            System.arraycopy(
                characteristic.getValue(), 0,
                mRecvData, mIndex,
                mRecvLen - mIndex);
            mIndex += (mRecvLen - mIndex);
        }
        else
        {
            System.arraycopy(
                characteristic.getValue(), 0,
                mRecvData, mIndex,
                characteristic.getValue().length);
                mIndex += characteristic.getValue().length;
        }
    }
    
    /**
     *  connect 
     *      
     *  @param       DeviceAddr        device address
     *  
     *  @return                        true if a connection was started, else false
     */
    public boolean connect(
        String DeviceAddr)
    {
        // Needs the adapter that open sets; a null address is rejected as well.
        if (mBluetoothAdapter == null || DeviceAddr == null)
        {
            return false;
        }
        
        // Reconnecting to the same address reuses the existing GATT object instead of creating a
        // new one.
        if (mBluetoothDeviceAddress != null 
        && DeviceAddr.equals(mBluetoothDeviceAddress) 
        && mBluetoothGatt != null) 
        {
            if (mBluetoothGatt.connect()) 
            {
                return true;
            } 
            else 
            {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(DeviceAddr);
        
        if (device == null) 
        {
            return false;
        }
        
        // Any earlier GATT object is closed before the new one replaces it, so at most one is
        // held. autoConnect is false, so the stack makes a direct connection attempt; its result
        // comes through onConnectionStateChange.
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = DeviceAddr;
        
        return true;
    }
    
    public void disconnect() 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        mBluetoothGatt.disconnect();
    }
    
    @Override
    public void close()
    {
        // Does nothing when already closed; after close, connect has to create a new GATT object.
        if (mBluetoothGatt == null) 
        {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }
    
    public boolean readRemoteRssi()
    {
        if (mBluetoothGatt == null)
        {
            return false;
        }
        // Only starts the request; the value arrives later through onReadRemoteRssi into RSSI.
        return mBluetoothGatt.readRemoteRssi();
    }

    public void discoverServices()
    {
        // The result of this discovery arrives in onServicesDiscovered.
        mBluetoothGatt.discoverServices();
    }
    
    public void writeCharacteristic(
        BluetoothGattCharacteristic characteristic) 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
    
    public void readCharacteristic(
        BluetoothGattCharacteristic characteristic) 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        mBluetoothGatt.readCharacteristic(characteristic);
    }
    
    public void setCharacteristicNotification(
        BluetoothGattCharacteristic characteristic,
        boolean enabled) 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        try 
        {
            // Blocks the calling thread for 500 ms before subscribing; an interrupt is only
            // logged, and the subscription still goes ahead.
            Thread.sleep(500);
        } 
        catch (InterruptedException e) 
        {
            e.printStackTrace();
        }
        
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // This is the standard Client Characteristic Configuration descriptor. Writing the
        // notification-enable value to it asks the peer to send changes, which then arrive in
        // onCharacteristicChanged.
        String descriptor = "00002902-0000-1000-8000-00805f9b34fb";
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(descriptor));
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(clientConfig);
    }
    
    public List<BluetoothGattService> getSupportedGattServices() 
    {
        if (mBluetoothGatt == null) 
        {
            return null;
        }
        
        return mBluetoothGatt.getServices();
    }

    public void RegUUIDForSend(
        String UUID, BluetoothGattCharacteristic characteristic)
    {
        UUID_SEND = UUID;
        mHashMap.put(UUID_SEND, characteristic);
    }
    
    public void RegUUIDForRecv(
        String UUID, BluetoothGattCharacteristic characteristic)
    {
        UUID_RECV = UUID;
        mHashMap.put(UUID_RECV, characteristic);
    }
    
    public void RegUUIDForEnable(
        String UUID, BluetoothGattCharacteristic characteristic)
    {
        // Registering the enable characteristic also writes the single byte 1 to it at once. The
        // connection must already be open, because writeCharacteristic drops the write while
        // mBluetoothGatt is null.
        UUID_ENABLE = UUID;
        mHashMap.put(UUID_ENABLE, characteristic);
        
        if (UUID_ENABLE != null)
        {
            BluetoothGattCharacteristic localCharacteristic = mHashMap.get(UUID_ENABLE);
            if (localCharacteristic != null)
            {
                byte[] value = { 1 }; 
                localCharacteristic.setValue(value);
                writeCharacteristic(localCharacteristic);
                
                Log.i("ENABLE", "ENABLE");
            }
        }
    }
    
    public void getCharacteristicDescriptor(
        BluetoothGattDescriptor  BluetoothGattDescriptor)
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        mBluetoothGatt.readDescriptor(BluetoothGattDescriptor);
    }
    
    @Override
    public void open(
        IFinish finish) throws Exception
    {
        // mFinish is stored first because every failure below and every later connection callback
        // report through it. A missing manager or adapter, or a failure to start connecting, each
        // report -1; success is reported only later, from onConnectionStateChange.
        mFinish = finish;
        
        if (mBluetoothManager == null) 
        {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) 
            {
                mFinish.OpenCallbk(-1);
                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) 
        {
            mFinish.OpenCallbk(-1);
            return;
        }
        
        if (connect(mDeviceAddress) == false)
        {
            mFinish.OpenCallbk(-1);
        }
    }
    
    @Override
    public int read(
        byte [] DataBuf, 
        int     DataLen) throws Exception
    {
        // A null buffer is rejected with an exception rather than a count.
        if (DataBuf == null) 
        {
            throw new Exception();
        }
        
        if (UUID_RECV == null)
        {
            return 0;
        }
        
        Log.i("Ble Read", "Read");
        
        // Setup happens once per connection. The characteristic is subscribed if it supports
        // notify, and otherwise read once if it supports read. With neither property no data
        // arrives, and read waits out its timeout.
        if (mIsFirst == true)
        {
            Log.i("Ble Read 2", "Read 2");
            if (UUID_RECV != null)
            {
                BluetoothGattCharacteristic characteristic = mHashMap.get(UUID_RECV);
                
                if (characteristic != null)
                {
                    mIsFirst = false;
                    
                    int dato  = characteristic.getPermissions();
                    int props = characteristic.getProperties();
                    Log.i("getProperties", String.valueOf(props) + " " + String.valueOf(dato));
                    
                    if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                    {
                        setCharacteristicNotification(characteristic, true);
                    }
                    else if ((props & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
                    {
                        readCharacteristic(characteristic);
                    }
                }
            }
        }

        // The buffer and length reach Recv through these fields, and mIndex restarts at 0, so each
        // call collects a fresh message.
        mRecvData = DataBuf;
        mRecvLen  = DataLen;
        mIndex    = 0;
        
        long timeBgn; 
        long timeEnd; 
        
        timeBgn = ETTool.T();
        
        // Busy-wait up to 5 seconds for the callbacks to fill the buffer
        while (true)
        {
            timeEnd = ETTool.T();
            
            // Returns early as soon as Recv has filled DataLen bytes. Otherwise the loop gives up
            // at the limit and read returns how many bytes arrived, which may be 0.
            if ((timeEnd - timeBgn) >= 5000)
            {
                break;
            }
            
            if (mIndex < DataLen)
            {
                continue;
            }
            
            break;
        }
        
        return mIndex;
    }
    
    @Override
    public int write(
        byte DataBuf[], 
        int  DataLen) throws Exception
    {
        Log.i("BLE", "SEND");
        
        // If the RSSI request cannot start, for example with no connection, nothing is sent but
        // DataLen is still returned. RSSI holds the value from an earlier callback, since the
        // request started here reports later.
        if (readRemoteRssi() == true)
        {
            // A signal weaker than -102 returns 0, the only case where write reports that nothing
            // was sent.
            if (RSSI < -102)
            {
                return 0;
            }
            
            if (UUID_SEND != null)
            {
                BluetoothGattCharacteristic localCharacteristic;
                localCharacteristic = mHashMap.get(UUID_SEND);
                
                if (localCharacteristic != null)            
                {
                    // Frame: data, 2-byte length, padded to 12-byte chunks ending in 'V' 'x'
                    int       length = DataLen + 4;
                    // Example: DataLen 10 gives length 14, num 2 and a 24-byte frame. Bytes 0-9
                    // hold the data, bytes 10-11 hold the length (10 and 0), and bytes 22-23 hold
                    // 'V' 'x'. The frame is sent as two 12-byte writes.
                    int       num    = length / 12;
                    byte[]    value;
                    
                    // Rounds up to whole 12-byte chunks. DataLen 8 gives length 12 and num 1 with
                    // no padding, so 'V' 'x' land at bytes 10-11, right after the length.
                    if (length % 12 > 0)
                    {
                        num++;
                        value = new byte[num * 12];
                    }
                    else
                    {
                        value = new byte[num * 12];
                    }
                
                    System.arraycopy(DataBuf, 0, value, 0, DataLen);
                    // The length is stored low byte first, so a DataLen of 300 is written as 44
                    // then 1.
                    value[DataLen]     = (byte) (((DataLen >> 0) & 0xFF));
                    value[DataLen + 1] = (byte) (((DataLen >> 8) & 0xFF));
                    value[value.length - 2] = 'V';
                    value[value.length - 1] = 'x';
                    for (int i = 0; i < num; i++)
                    {
                        byte[]    buff = new byte[12];
                        System.arraycopy(value, i * 12, buff, 0, 12);
                        localCharacteristic.setValue(buff);
                        writeCharacteristic(localCharacteristic);
                        // writeCharacteristic only starts each write, so this 20 ms pause is the
                        // only spacing between consecutive chunks.
                        Thread.sleep(20);
                    }
                    
                    // Reports the caller's length, not the padded frame size.
                    return (int)DataLen;
                }
            }
        }
        
        return (int)DataLen;
    }
    
    /**
     * Accepts any command and does nothing.
     */
    @Override
    public void ioctl(int cmd) throws Exception
	{
		
	}
}
