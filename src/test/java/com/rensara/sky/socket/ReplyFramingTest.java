package com.rensara.sky.socket;

import static org.junit.Assert.assertEquals;

import com.rensara.sky.model.DeviceModel;
import com.rensara.sky.utils.DeviceParse;
import com.xuhao.didi.core.pojo.OriginalData;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How replies from the gateway are cut out of the stream and read. */
@RunWith(RobolectricTestRunner.class)
public class ReplyFramingTest {
    private final CustomReaderProtocol reader = new CustomReaderProtocol();

    private int body(int... header) {
        byte[] h = new byte[9];
        for (int i = 0; i < 9; i++) h[i] = (byte) header[i];
        return reader.getBodyLength(h, ByteOrder.BIG_ENDIAN);
    }

    @Test
    public void bodyLengths() {
        assertEquals(9, reader.getHeaderLength());
        // a plain reply: params of the length byte, then the checksum
        assertEquals(2, body(0xC9, 0x63, 0x01, 3, 0, 2, 0xFE, 0, 1));
        // scene page read: sector + 512 bytes + checksum
        assertEquals(514, body(0xC9, 0x63, 0x05, 1, 0, 1, 0xB8, 0, 0x0F));
        // backup read: length byte counts 512-byte blocks
        assertEquals(3 * 512 + 1, body(0xC9, 0x63, 0x40, 1, 0, 1, 0xFD, 0, 3));
        // timer read
        assertEquals(513, body(0xC9, 0x63, 0x20, 1, 0, 1, 0x99, 0, 0x0F));
        // the old protocol's heartbeat
        assertEquals(29, body(0x66, 0xAA, 0, 0, 0, 0, 0, 0, 0));
        // a failed scene read is a plain reply
        assertEquals(0x10, body(0xC9, 0x63, 0x05, 1, 0, 1, 0xB8, 1, 0x0F));
    }

    @Test
    public void deviceParseSplitsHeaderParamsAndChecksum() {
        byte[] head = {(byte) 0xC9, 0x63, 0x01, 3, 0, 2, (byte) 0xFE, 0, 1};
        byte[] body = {(byte) 0x82, 0x33};
        DeviceModel model = DeviceParse.INSTANCE.format(new OriginalData(head, body));
        assertEquals(0xC9, model.getHeader1());
        assertEquals(1, model.getType());
        assertEquals(3, model.getAddress());
        assertEquals(2, model.getChannel());
        assertEquals(0xFE, model.getCmd());
        assertEquals(0, model.getMark());
        assertEquals(Arrays.asList(0x82), model.getParams());
        assertEquals(0x33, model.getCheck());
    }
}
