/*
 * Runs as a bound Android Service that owns one Bluetooth LE GATT connection and reports what
 * happens on it as broadcast intents. A client binds, gets the instance from LocalBinder, calls
 * initialize to fetch the adapter and then calls connect. The GATT callback then broadcasts
 * connect, disconnect, service discovery and each received value. Outgoing data goes through
 * write, which sends one padded frame to the characteristic registered with RegUUIDForSend, and
 * unbinding closes the connection.
 */
package et.song.jni.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import et.song.tg.face.IFinish;
import et.song.tg.face.ITg;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ETBleService extends Service implements ITg
{
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt   mBluetoothGatt;
    
    /**
     * Updated only by successful onReadRemoteRssi callbacks after readRemoteRssi is called.
     */
    public int          RSSI               = 0;
    
    public final static String              ACTION_GATT_CONNECTED           = "ET.SONG.JNI.BLE.ACTION_GATT_CONNECTED";
    public final static String              ACTION_GATT_DISCONNECTED        = "ET.SONG.JNI.BLE.ACTION_GATT_DISCONNECTED";
    public final static String              ACTION_GATT_SERVICES_DISCOVERED = "ET.SONG.JNI.BLE.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String              ACTION_DATA_AVAILABLE           = "ET.SONG.JNI.BLE.ACTION_DATA_AVAILABLE";
    public final static String              EXTRA_DATA                      = "ET.SONG.JNI.BLE.EXTRA_DATA";
    private String                          mBluetoothDeviceAddress;
    
    /**
     * Start as empty strings, so write passes its null check before registration but finds no
     * characteristic under the empty key and sends nothing.
     */
    private String UUID_SEND    = "";
    private String UUID_RECV    = "";
    
    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    
    /**
     * Puts the value in EXTRA_DATA twice: first decoded as text with the default charset, then a
     * newline, then each byte as two hex digits and a space. Bytes 0x41 0x42 give AB, a newline,
     * then 41 42 with a trailing space. An empty or null value sends the intent with no extra.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) 
    {
        final Intent intent = new Intent(action);

        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) 
        {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));       
            intent.putExtra(EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
        }
        sendBroadcast(intent);
    }

    /**
     * Maps registered UUID strings to characteristics; write looks up UUID_SEND here.
     */
    private HashMap<String, BluetoothGattCharacteristic> mHashMap = new HashMap<String, BluetoothGattCharacteristic>();
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() 
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt BluetoothGatt, int status, int newState) 
        {
            String  intentAction;

            if (newState == BluetoothProfile.STATE_CONNECTED) 
            {
                intentAction = ACTION_GATT_CONNECTED;
                broadcastUpdate(intentAction);
                // Discovery starts right after connecting, and its result is broadcast from
                // onServicesDiscovered.
                BluetoothGatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) 
            {
                intentAction = ACTION_GATT_DISCONNECTED;
                broadcastUpdate(intentAction);
            }
        }

        @Override 
        public void onServicesDiscovered(BluetoothGatt gatt, int status) 
        {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override 
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) 
        {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override 
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
        {
            // Every notification is rebroadcast as ACTION_DATA_AVAILABLE; the service buffers
            // nothing.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
        
        @Override 
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) 
        {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                Log.i("RSSI", String.valueOf(rssi));
                RSSI = rssi;
            }
        }
    };

    /**
     * Lets a client in the same process get this service instance directly after binding.
     */
    public class LocalBinder extends Binder 
    {
        public ETBleService getService() 
        {
            return ETBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) 
    {
        // Unbinding releases the GATT connection, so a client that binds again must call connect
        // again.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     *  initialize 
     *  
     *  obtains the Bluetooth manager and adapter
     *  
     *  @return              true if the adapter is available
     */
    public boolean initialize() 
    {
        // Must run before connect, which returns false while mBluetoothAdapter is null.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) 
            {
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) 
        {
            return false;
        }

        return true;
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
        if (mBluetoothAdapter == null || DeviceAddr == null) 
        {
            return false;
        }
        
        // If the same address is requested while a GATT object is still held, that object
        // reconnects rather than a new one being created.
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
        
        // Closes any previous connection first so only one GATT object is held; the connected
        // state is broadcast later from the callback.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = DeviceAddr;
        
        return true;
    }
    
    public void disconnect() 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        
        mBluetoothGatt.disconnect();
    }
    
    @Override
    public void close()
    {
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
        return mBluetoothGatt.readRemoteRssi();
    }

    private void writeCharacteristic(
        BluetoothGattCharacteristic characteristic) 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
        
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
    
    @Override
    public int read(
        byte [] DataBuf, 
        int     DataLen) throws Exception
    {
        // Reports zero bytes and leaves DataBuf untouched; incoming data is delivered as
        // ACTION_DATA_AVAILABLE broadcasts instead.
        return 0;
    }
    
    @Override
    public int write(
        byte DataBuf[], 
        int  DataLen) throws Exception
    {
        Log.i("BLE", "SEND");
        if (UUID_SEND != null)
        {
            BluetoothGattCharacteristic localCharacteristic;
            localCharacteristic = mHashMap.get(UUID_SEND);
            
            if (localCharacteristic != null)            
            {
                // Data followed by a 2-byte length, padded to a multiple of 12 bytes
                int    length = DataLen + 3;
                // One 12-byte block is always added to length / 12 whole blocks. DataLen 8 gives
                // length 11 and a 12-byte buffer; DataLen 9 gives length 12 and a 24-byte buffer.
                // The whole buffer goes out in a single write.
                byte[] Buff   = new byte[(length / 12 + 1) * 12];
                System.arraycopy(DataBuf, 0, Buff, 0, DataLen);
                // The length is stored low byte first, right after the data; the remaining bytes
                // stay zero.
                Buff[DataLen]     = (byte) (((DataLen >> 0) & 0xFF));
                Buff[DataLen + 1] = (byte) (((DataLen >> 8) & 0xFF));
                
                localCharacteristic.setValue(Buff);
                writeCharacteristic(localCharacteristic);
                return (int)DataLen;
            }
        }
        
        // Without a registered send characteristic nothing is written, yet DataLen is still
        // returned.
        return (int)DataLen;
    }
    
    public void setCharacteristicNotification(
        BluetoothGattCharacteristic characteristic,
        boolean enabled) 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            return;
        }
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
    
    @Override
    public void ioctl(int cmd) throws Exception
	{
		
	}

	@Override
    public void open(IFinish finish) throws Exception
    {
	    
    }
}
