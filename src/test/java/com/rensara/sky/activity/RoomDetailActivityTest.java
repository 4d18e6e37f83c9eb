/*
 * Checks a room's page opened from the main screen's room list. Its lights row reads and switches
 * channels on the gateway, and its scenes row runs scenes and arms or disarms alarm zones.
 * openRoom starts a gateway with the given trial days, presets one status, stores three rooms with
 * the middle one hidden, and taps a room in the list. Tests wait on row states with idleUntil,
 * then check the frames the gateway recorded by type and command. After each test the gateway is
 * closed through Home.close.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.Home.device;
import static com.rensara.sky.Home.room;
import static com.rensara.sky.Home.scene;
import static com.rensara.sky.Home.security;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** The room list, a room's page with its lights row and scenes row. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;

    @After
    public void stop() {
        Home.close(gateway);
    }

    private RoomDetailActivity openRoom(int trialDays, int shownPosition, Object... items) throws Exception {
        gateway = TestSupport.startGateway(app, trialDays);
        // The preset status 0x02 has only bit 1 set, which is why only the channel-1 light, 灯2,
        // starts checked in these tests.
        gateway.setStatus(1, 3, 0, 0, 0x02);
        // The items go only to the last room, the one the tests open.
        Home.use(false, room("客厅"), room(MingouApplication.hideRoomName), room("卧室", items));
        MainActivity2 main = Home.main();
        RecyclerView rooms = main.findViewById(R.id.recycler_view);
        Home.click(rooms, shownPosition);
        return TestSupport.next(main, RoomDetailActivity.class);
    }

    /**
     * Reads a row's checkbox; the row must already be laid out, so callers wait on Home.laidOut
     * first.
     */
    private static boolean checked(RecyclerView lights, int position) {
        return ((CheckBox) lights.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_box)).isChecked();
    }

    private static String sceneName(RecyclerView scenes, int position) {
        return ((TextView) scenes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The second room shown is the third stored (the hidden one is left out); it reads its lights, dimmers and alarm zones. */
    @Test
    public void roomListOpensTheRoomWhichReadsItsLightsAndSensors() throws Exception {
        RoomDetailActivity page = openRoom(30, 1, device("灯1", 1, 3, 0), device("灯2", 1, 3, 1), device("筒灯", 1, 3, 2),
                device("调光", 8, 4, 1), security("安防", 1, 1, 5, 0));
        assertEquals("卧室", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView lights = page.findViewById(R.id.recycler_view_light);
        RecyclerView scenes = page.findViewById(R.id.recycler_view_scene);
        // Waiting on the last row as well ensures every row exists before its checkbox is read.
        TestSupport.idleUntil("the light states", () -> Home.laidOut(lights, 3) && checked(lights, 1));
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(checked(lights, 0), checked(lights, 1), checked(lights, 2)));
        assertEquals(1, gateway.received(0x01, 0x61).size());     // one read per switch address
        // The dimmer's read carries its address, 4, in byte 3.
        assertEquals(4, gateway.received(0x03, 0x61).get(0)[3]);
        assertEquals(1, gateway.received(0x14, 0x65).size());
        TestSupport.idleUntil("the zone state", () -> Home.laidOut(scenes, 0) && sceneName(scenes, 0).equals("安防撤防"));
    }

    /** A tile sends open or close for its channel; the reply's channel bits set the tiles. */
    @Test
    public void lightTilesSwitchTheirChannel() throws Exception {
        RoomDetailActivity page = openRoom(30, 1, device("灯1", 1, 3, 0), device("灯2", 1, 3, 1), device("调光", 8, 4, 1),
                device("彩灯", 54, 5, 0));
        RecyclerView lights = page.findViewById(R.id.recycler_view_light);
        TestSupport.idleUntil("the light states", () -> Home.laidOut(lights, 3) && checked(lights, 1));
        Home.click(lights, 0);
        TestSupport.idleUntil("灯1 on", () -> checked(lights, 0));
        // The last byte makes the frame sum to zero mod 256: 0xC9+0x63+1+3+1 = 305, and -305 as a
        // byte is 0xCF.
        assertArrayEquals(new byte[]{(byte) 0xC9, 0x63, 1, 3, 0, 0, 1, 0, 0, (byte) -(0xC9 + 0x63 + 1 + 3 + 1)},
                gateway.received(0x01, 0x01).get(0));
        Home.click(lights, 1);
        TestSupport.idleUntil("灯2 off", () -> !checked(lights, 1));
        assertEquals(1, gateway.received(0x01, 0x02).get(0)[5]);
        // The status preset at 0x02 became 0x03 when channel 0 opened and 0x01 when channel 1
        // closed.
        assertEquals(0x01, gateway.status(1, 3, 0, 0)[0]);
        Home.click(lights, 2);
        TestSupport.idleUntil("the dimmer on", () -> checked(lights, 2));
        assertEquals(1, gateway.received(0x03, 0x01).get(0)[5]);
        Home.click(lights, 3);
        TestSupport.idleUntil("the colour light on", () -> checked(lights, 3));
        // The colour light's frame carries its address, 5, in byte 3.
        assertEquals(5, gateway.received(0x47, 0x01).get(0)[3]);
    }

    /** A scene tile runs the scene; the security tile asks, then arms its zones (one channel mask per address) and shows it. */
    @Test
    public void scenesRowRunsASceneAndArmsTheZones() throws Exception {
        RoomDetailActivity page = openRoom(30, 1, scene("回家", 2, 1), security("安防", 1, 1, 5, 0, 5, 2, 6, 1));
        RecyclerView scenes = page.findViewById(R.id.recycler_view_scene);
        TestSupport.idleUntil("the zone state", () -> Home.laidOut(scenes, 1) && sceneName(scenes, 1).equals("安防撤防"));
        Home.click(scenes, 0);
        TestSupport.toastShown("情景发送成功");
        assertEquals(1, gateway.received(0x05, 0x10).size());
        // Byte 3 of the scene frame is the scene's first given number, 2.
        assertEquals(2, gateway.received(0x05, 0x10).get(0)[3]);

        Home.click(scenes, 1);
        // The security tile asks before arming, and the positive button sends the arm frame.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toastShown("安防布防发送成功");
        byte[] arm = gateway.received(0x14, 0x10).get(0);
        // Zones at address 5 channels 0 and 2 and at address 6 channel 1 go out as address then
        // mask: 5 with 1|4 = 5, then 6 with 2.
        assertArrayEquals(new byte[]{5, 5, 6, 2}, Arrays.copyOfRange(arm, 9, 13));
        TestSupport.idleUntil("armed", () -> sceneName(scenes, 1).equals("安防布防"));

        // A second tap on the armed tile disarms it, sending one disarm frame.
        Home.click(scenes, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toastShown("安防撤防发送成功");
        TestSupport.idleUntil("disarmed", () -> sceneName(scenes, 1).equals("安防撤防"));
        assertEquals(1, gateway.received(0x14, 0x11).size());
    }

    /** With the gateway's trial over, scene runs and arming are refused and say so. */
    @Test
    public void expiredTrialRefusesScenesAndArming() throws Exception {
        // With zero trial days the gateway refuses both the scene run and the arming.
        RoomDetailActivity page = openRoom(0, 1, scene("回家", 2, 1), security("安防", 1, 1, 5, 0));
        RecyclerView scenes = page.findViewById(R.id.recycler_view_scene);
        TestSupport.idleUntil("the zone state", () -> Home.laidOut(scenes, 1) && sceneName(scenes, 1).equals("安防撤防"));
        Home.click(scenes, 0);
        TestSupport.toastShown("设备末激活，试用已到期，情景执行失败");
        Home.click(scenes, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toastShown("设备末激活，试用已到期，安防布防发送失败");
        // The tile keeps its disarmed name, and the gateway's zone status stays at 0.
        assertEquals("安防撤防", sceneName(scenes, 1));
        assertEquals(0, gateway.status(0x14, 1, 1, 1)[1]);
    }
}
