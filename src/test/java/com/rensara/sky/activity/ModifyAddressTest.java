/*
 * Tests the module address screen with ElectricGuideTest's home: a located key fills in the old
 * address and modifying sends one 0x05/0x31 frame, while bad input sends none and an unanswered
 * locate is refused.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.text;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Changing a module's address: its old address found by a key press, then the new one written. */
@RunWith(RobolectricTestRunner.class)
public class ModifyAddressTest extends ProjectScreens {
    private ModifyAddressActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = open(ElectricGuideTest.HOME, R.id.layout_modify_address, ModifyAddressActivity.class).get();
    }

    @Test
    public void locatedModuleGetsItsNewAddress() throws Exception {
        locate(screen, 0x21, 1);
        TestSupport.toastShown("定位成功");
        // Byte 9 of the first 0x20/0x6D frame is 14 here, where the key-panel screen sends 5.
        assertEquals(14, gateway.received(0x20, 0x6D).get(0)[9]);
        // The located address 0x21 is shown in hex as "21".
        assertEquals("21", text(screen.getWindow().getDecorView(), R.id.edit_address_1));

        type(screen, R.id.edit_address_2, "25");
        click(screen, R.id.btn_modify);
        TestSupport.toastShown("修改成功");
        byte[] f = gateway.received(0x05, 0x31).get(0);
        // Byte 3 holds the old address 0x21 and byte 10 the new one; "25" is read as hex, giving
        // 0x25.
        assertEquals(Arrays.asList(0x21, 2, 0, 0x25), Arrays.asList((int) f[3], (int) f[8], (int) f[9], (int) f[10]));
    }

    @Test
    public void badAddressesAndAnUnansweredLocateAreRefused() throws Exception {
        type(screen, R.id.edit_address_1, "");
        type(screen, R.id.edit_address_2, "25");
        click(screen, R.id.btn_modify);
        TestSupport.toastShown("请填写正确的老地址");
        type(screen, R.id.edit_address_1, "21");
        type(screen, R.id.edit_address_2, "2G");
        click(screen, R.id.btn_modify);
        TestSupport.toastShown("请填写正确的新地址");
        // Neither refused attempt sends a frame.
        assertEquals(0, gateway.received(0x05, 0x31).size());

        // Cleared so the failure check matches only the toast from this locate.
        ShadowToast.reset();
        locate(screen, 0xFF, 0xFF);
        TestSupport.toastShown("定位失败");
    }
}
