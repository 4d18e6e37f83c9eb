/*
 * Gives an Android app USB host access to one of two devices, identified by fixed vendor/product
 * ID pairs, through the ITg open/read/write/close calls. The constructor picks an attached
 * matching device and asks for permission if needed. open() then calls usb_open, which first
 * claims interface 0 and records its endpoints; for the 0x1A86 device it also sends vendor control
 * transfers for 57600, probes with Check and retries at 115200. A non-null mConnection marks the
 * open state: read and write return -1 until it is set. usb_close drops the connection and the
 * device, so reopening needs a new instance.
 */
package et.song.jni.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import et.song.tg.face.IFinish;
import et.song.tg.face.ITg;
import et.song.tool.ETTool;

import java.util.HashMap;

/**
 * 用于处理USB连接
 * 
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public final class ETUSB implements ITg
{
	public static final String BROADCAST_SEND_USB_DATA = "et.song.broadcast.send.usb.data";
	public static final String BROADCAST_RECV_USB_DATA = "et.song.broadcast.recv.usb.data";

	public static final String BROADCAST_OUTPUT_USB_DEVICE = "et.song.broadcast.output.usb.device";
	public static final String BROADCAST_INPUT_USB_DEVICE = "et.song.broadcast.input.usb.device";
	public static final String BROADCAST_USB_PERMISSION = "com.android.hardware.USB_PERMISSION";

	private Context mContext;

	private UsbManager mUsbManager;
	private UsbDevice mUsbDevice;
	private UsbDeviceConnection mConnection;
	private UsbInterface intf;

	private UsbEndpoint mEPIntIn;
	private UsbEndpoint mEPIntOut;
	private UsbEndpoint mEPBulkIn;
	private UsbEndpoint mEPBulkOut;

	private static native int USBCheck(int handle, long pointA);

	static
	{
		// Runs once when the class is first used; if the native library is missing, the class
		// fails to initialise with UnsatisfiedLinkError.
		System.loadLibrary("et_jni_usb");
	}

	/**
	 * 初始化,检查是否有USB接入，没有权限时请求权限
	 * 
	 * @param context
	 *            上下文
	 */
	public static void Init(Context context)
	{
		// Static, so it works without an instance; the permission answer comes back later as a
		// broadcast with action BROADCAST_USB_PERMISSION, which the app has to receive itself.
		UsbManager mgr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mgr.getDeviceList();
		for (UsbDevice mUsbDevice : deviceList.values())
		{
			if (mUsbDevice.getProductId() == 0x7523 && mUsbDevice.getVendorId() == 0x1A86)
			{
				// FLAG_ONE_SHOT lets the PendingIntent fire only once, for a single permission
				// answer.
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(BROADCAST_USB_PERMISSION),
						PendingIntent.FLAG_ONE_SHOT);
				if (!mgr.hasPermission(mUsbDevice))
				{
					mgr.requestPermission(mUsbDevice, mPermissionIntent);
				}
			}
			if (mUsbDevice.getProductId() == 0x1216 && mUsbDevice.getVendorId() == 0x1983)
			{
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(BROADCAST_USB_PERMISSION),
						PendingIntent.FLAG_ONE_SHOT);
				if (!mgr.hasPermission(mUsbDevice))
				{
					mgr.requestPermission(mUsbDevice, mPermissionIntent);
				}
			}
		}
	}

	public ETUSB(Context mContext)
	{
		this.mContext = mContext;
		// getDevice returns null when no matching device is attached; open() then reports -1
		// through the callback.
		this.mUsbDevice = getDevice(mContext);

		this.mUsbManager = (UsbManager) this.mContext.getSystemService(Context.USB_SERVICE);
		if (mUsbDevice != null)
		{
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BROADCAST_USB_PERMISSION),
					PendingIntent.FLAG_ONE_SHOT);
			// requestPermission is asynchronous, so calling open() before the user answers can
			// still fail.
			if (!mUsbManager.hasPermission(mUsbDevice))
			{
				mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
			}
		}
	}

	@Override
	public void ioctl(int handle) throws Exception
	{
	}

	@Override
	public void close() throws Exception
	{
		this.usb_close();
	}

	@Override
	public void open(IFinish mFinish) throws Exception
	{
		// An existing connection is reported as success (0) without reopening; failure is reported
		// as -1.
		if (!isConnected())
		{
			if (!usb_open())
			{
				mFinish.OpenCallbk(-1);
			}
			else
			{
				mFinish.OpenCallbk(0);
			}
		}
		else
		{
			mFinish.OpenCallbk(0);
		}
	}

	@Override
	public int read(byte[] recvData, int dataLen) throws Exception
	{
		// Returns -1 before open() succeeds or after close().
		if (mConnection == null)
		{
			return -1;
		}
		int ret = 0;
		Log.i("USB Read Data", ETTool.BytesToHexString(recvData));
		// Blocks up to 800 ms; the result is the byte count read, or negative on error or timeout.
		ret = mConnection.bulkTransfer(mEPBulkIn, recvData, dataLen, 800);
		Log.i("USB Len", Integer.valueOf(ret).toString());
		Log.i("USB Read Data", ETTool.BytesToHexString(recvData));
		return ret;
	}

	@Override
	public int write(byte[] sendData, int dataLen) throws Exception
	{
		if (mConnection == null)
		{
			return -1;
		}
		int ret = 0;
		byte[] temp = null;
		Log.i("aaaaaa", "aaaaaaa");
		// sendData must hold at least three bytes, whatever dataLen says. Two command prefixes are
		// replaced by fixed four-byte frames, and any other bytes are ignored.
		if (sendData[0] == 0x30 && sendData[1] == 0x10 && sendData[2] == 0x40)
		{
			temp = new byte[] { 0x12, 0x35, 0x56, (byte) 0x79 };
		}
		else if (sendData[0] == 0x30 && sendData[1] == 0x20 && sendData[2] == 0x50)
		{
			temp = new byte[] { 0x12, 0x36, 0x56, (byte) 0x7A };
		}
		else
		{
			// Other data gets the two bytes 0x56 0x78 appended. For example, dataLen 3 with
			// {0x01,0x02,0x03} sends {0x01,0x02,0x03,0x56,0x78}, five bytes in all.
			int len = dataLen;
			temp = new byte[len + 2];
			System.arraycopy(sendData, 0, temp, 0, len);
			temp[temp.length - 2] = 0x56;
			temp[temp.length - 1] = 0x78;
		}
		ret = mConnection.bulkTransfer(mEPBulkOut, temp, temp.length, 1000);
		Log.i("USB Write Len", Integer.valueOf(ret).toString());
		Log.i("USB Write Data", ETTool.BytesToHexString(temp));
		return ret;
	}

	@SuppressLint("NewApi")
	private boolean init_340(int baudrate)
	{
		int ret = 0;
		intf = mUsbDevice.getInterface(0);
		// Scans interface 0 and keeps, for each transfer type and direction, the last matching
		// endpoint found. read and write use only the bulk pair.
		for (int k = 0; k < intf.getEndpointCount(); k++)
		{
			Log.i("ET", "init_340 endpoint num" + Integer.valueOf(k).toString());
			if (intf.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
			{
				if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN)
				{
					Log.i("ET", "init_340 endpoint type bulk in");
					mEPBulkIn = intf.getEndpoint(k);
				}
				else if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT)
				{
					Log.i("ET", "init_340 endpoint type bulk out");
					mEPBulkOut = intf.getEndpoint(k);
				}
			}
			else if (intf.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
			{
				if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN)
				{
					Log.i("ET", "init_340 endpoint type int in");
					mEPIntIn = intf.getEndpoint(k);
				}
				else if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT)
				{
					Log.i("ET", "init_340 endpoint type int out");
					mEPIntOut = intf.getEndpoint(k);
				}
			}
		}
		UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);
		if (connection == null)
		{
			return false;
		}
		// The true argument forces the kernel driver off the interface. On failure the connection
		// is closed so it is not left open.
		if (!connection.claimInterface(intf, true))
		{
			connection.close();
			return false;
		}
		mConnection = connection;
		byte[] buffer = new byte[2];
		// Under the USB standard, request type 0x40 is a vendor write from host to device, and
		// 0xC0 a vendor read from device to host into buffer. Rates other than 115200 and 57600
		// send no setup but still return true.
		if (baudrate == 115200)
		{
			ret = mConnection.controlTransfer(0x40, 0xA1, 0xC29C, 0xB2B1, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x0F2C, 0x0036, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0xA4, 0x00DF, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0xA4, 0x009F, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0xC0, 0x95, 0x0706, 0x0000, buffer, 2, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x2727, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x1312, 0xCC83, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x0F2C, 0x0002, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x2518, 0x00C3, null, 0, 100);
			ret = mConnection.controlTransfer(0xC0, 0x95, 0x0706, 0x0000, buffer, 2, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x2727, 0x0000, null, 0, 100);
		}
		else if (baudrate == 57600)
		{
			ret = mConnection.controlTransfer(0x40, 0xA1, 0xC39C, 0x988B, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x0F2C, 0x0007, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0xA4, 0x00DF, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0x40, 0xA4, 0x009F, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0xC0, 0x95, 0x0706, 0x0000, buffer, 2, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x2727, 0x0000, null, 0, 100);
			ret = mConnection.controlTransfer(0xC0, 0x95, 0x0706, 0x0000, buffer, 2, 100);
			ret = mConnection.controlTransfer(0x40, 0x9A, 0x2727, 0x0000, null, 0, 100);
		}
		return true;
	}

	@SuppressLint("NewApi")
	private boolean init_usb()
	{
		// Same endpoint scan and claim as init_340, without any control transfers.
		intf = mUsbDevice.getInterface(0);
		for (int k = 0; k < intf.getEndpointCount(); k++)
		{
			Log.i("ET", "init_usb endpoint num" + Integer.valueOf(k).toString());
			if (intf.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
			{
				if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN)
				{
					Log.i("ET", "init_usb endpoint type bulk in");
					mEPBulkIn = intf.getEndpoint(k);
				}
				else if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT)
				{
					Log.i("ET", "init_usb endpoint type bulk out");
					mEPBulkOut = intf.getEndpoint(k);
				}
			}
			else if (intf.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
			{
				if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN)
				{
					Log.i("ET", "init_usb endpoint type int in");
					mEPIntIn = intf.getEndpoint(k);
				}
				else if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT)
				{
					Log.i("ET", "init_usb endpoint type int out");
					mEPIntOut = intf.getEndpoint(k);
				}
			}
		}
		UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);
		if (connection == null)
		{
			return false;
		}
		if (!connection.claimInterface(intf, true))
		{
			connection.close();
			return false;
		}
		mConnection = connection;
		return true;
	}

	@SuppressLint("NewApi")
	private boolean Check()
	{
		int result = 0;
		// Sends a fixed four-byte probe and waits up to 200 ms for a one-byte reply. Only the
		// outcome of the read decides the result.
		byte[] temp = new byte[] { 0x12, 0x35, 0x56, 0x77 };
		result = mConnection.bulkTransfer(mEPBulkOut, temp, temp.length, 200);
		temp = new byte[1];
		result = mConnection.bulkTransfer(mEPBulkIn, temp, 1, 200);
		if (result < 0)
		{
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	private boolean usb_open() throws Exception
	{
		Log.i("ET-USB", "usb_open()-1");
		if (mUsbDevice == null)
		{
			Log.i("ET-USB", "Device = null");
			return false;
		}
		else if (mUsbDevice.getProductId() == 0x7523 && mUsbDevice.getVendorId() == 0x1A86)
		{
			// For this device 57600 is tried first; if Check gets no reply, the first connection
			// is released and closed, so interface 0 can be claimed again at 115200.
			if (this.init_340(57600))
			{
				// 57600 无应答时改用 115200
				if (!this.Check())
				{
					mConnection.releaseInterface(intf);
					mConnection.close();
					mConnection = null;
					if (!this.init_340(115200))
					{
						this.close();
						return false;
					}
				}
			}
			else
			{
				this.close();
				return false;
			}
		}
		else if (mUsbDevice.getProductId() == 0x1216 && mUsbDevice.getVendorId() == 0x1983)
		{
			Log.i("ET-USB", "VID=1983 PID=1216");
			if (!this.init_usb())
			{
				Log.i("ET-USB", "VID=1983 PID=1216 Close");
				this.close();
				return false;
			}
			else
			{
				Log.i("ET-USB", "VID=1983 PID=1216 Open");
			}
		}
		else
		{
			// Any other attached device is refused without opening it.
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	private void usb_close()
	{
		// Does nothing if no connection is open. Clearing mUsbDevice means a later open() on this
		// instance returns false.
		if (mConnection != null)
		{
			mConnection.releaseInterface(intf);
			mConnection.close();
			mConnection = null;
			mUsbDevice = null;
			mEPIntIn = null;
			mEPIntOut = null;
			mEPBulkIn = null;
			mEPBulkOut = null;
		}
	}

	private boolean isConnected()
	{
		// mConnection is the only open/closed flag that read, write and open consult.
		return mConnection != null ? true : false;
	}

	/**
	 * 获取到可用的USB设备
	 * 
	 * @return 找到的设备，没有时为 null
	 */
	@SuppressLint("NewApi")
	public static UsbDevice getDevice(Context context)
	{
		UsbManager mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
		// The map's iteration order is unspecified, so if both kinds of device are attached,
		// either may be returned.
		for (UsbDevice device : deviceList.values())
		{
			if (device.getProductId() == 0x7523 && device.getVendorId() == 0x1A86)
			{
				return device;
			}
			if (device.getProductId() == 0x1216 && device.getVendorId() == 0x1983)
			{
				return device;
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static boolean hasPermission(Context context, UsbDevice device)
	{
		UsbManager mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Static helper, so callers can check the permission state before building an instance.
		return mManager.hasPermission(device);
	}
}
