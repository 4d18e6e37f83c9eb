/*
 * Static helpers that build command byte arrays: three fixed-layout records and a framed command
 * with optional data and key sections.
 */
package unnamed;

import com.fenreria.android.remote.lib.TypeConversion;

public final class FrameBuilder {

	public static byte[] header = TypeConversion.hexStringToByte("010000".toUpperCase());
	
	static {
		TypeConversion.hexStringToByte("");
		TypeConversion.hexStringToByte("11223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900");
		TypeConversion.hexStringToByte("000907040000".toUpperCase());
	}
    
	/**
	 * Six bytes: 6, 0, 3, code, then rssi as high and low byte; rssi 300 gives 1, 44. Bits above
	 * 65535 are lost.
	 */
	public static byte[] As12Ap12 (int code, int rssi) {
		return new byte[]{6, 0, 3, (byte) code, (byte) (rssi / 256), (byte) (rssi % 256)};
	}

	/**
	 * Same layout as As12Ap12 with 9 as the first byte.
	 */
	public static byte[] As12Bp12(int code, int count){
		return new byte[]{9, 0, 3, (byte) code, (byte) (count / 256), (byte) (count % 256)};
	}

	/**
	 * The third byte is data length plus 2 in a single byte, so data of 254 bytes wraps it to 0.
	 */
	public static byte[] As12(byte[] data){
		byte[] buffer = new byte[data.length + 5];
		buffer[0] = 8;
		buffer[1] = 0;
		buffer[2] = (byte) (data.length + 2);
		buffer[3] = 1;
		buffer[4] = (byte) data.length;
		System.arraycopy(data, 0, buffer, 5, data.length);
		return buffer;
	}
	
	/**
	 * Bytes 4 and 5 hold, high byte first, the length of everything after byte 5. A null section
	 * still gets a zero length byte. With 4 data bytes and no key, len is 13, the length field is
	 * 7 and the last byte is 0.
	 */
	public static byte[] buildFrame(int cmdIndex, byte[] data, byte[] key, int protocal){
		int len = 9;
        if(data != null) {
            len = 9 + data.length;
        }

        if(key != null) {
            len += key.length;
        }

        byte[] buffer = new byte[len];
        buffer[0] = 0;
        buffer[1] = 2;
        buffer[2] = 3;
        buffer[3] = (byte) protocal;
        buffer[4] = (byte)((len - 6) / 256);
        buffer[5] = (byte)((len - 6) % 256);
        buffer[6] = (byte)cmdIndex;
        int offset = 8;
        if(data != null) {
            buffer[7] = (byte) data.length;
            System.arraycopy(data, 0, buffer, 8, data.length);
            offset = 8 + data.length;
        }
        else {
            buffer[7] = 0;
        }

        if(key != null) {
            buffer[offset] = (byte) key.length;
            System.arraycopy(key, 0, buffer, offset + 1, key.length);
        }
        else {
            buffer[offset] = 0;
        }
        
        return buffer;
	}

}
