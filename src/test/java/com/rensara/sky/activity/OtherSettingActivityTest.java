/*
 * Drives the other-settings screen of a connected, logged-in main screen through Robolectric and
 * checks each setting against the app's home data and the frames the test gateway records. Each
 * test opens the settings through the main menu from the fresh gateway and main screen that setUp
 * builds. It then acts on views, dialogs and toolbar actions, idling the main looper so their
 * listeners have run before it asserts. Gateway frames are looked up by type and command, and
 * several tests compare bytes from offset 9 of a recorded frame.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.menuAction;
import static com.rensara.sky.activity.ProjectScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.fragment.SceneFragment;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Other settings from the main screen's menu: scene second confirm, light speed, device id, clock, activation. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest {
    /**
     * The id the home logs in with; changeDeviceId expects the device-id dialog to show it as the
     * old id.
     */
    private static final String DEVICE_ID = "100000000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;
    private ActivityController<MainActivity2> main;

    @Before
    public void setUp() throws Exception {
        // The 30 is the gateway's trial length in days, which the activation test reads back as
        // thirty days left.
        gateway = TestSupport.startGateway(app, 30);
        Home.loggedIn(DEVICE_ID);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission is granted before Home.connected builds the main screen.
        main = Home.connected();
    }

    @After
    public void tearDown() {
        // The main screen runs its full pause, stop and destroy sequence before the gateway it
        // talks to is stopped.
        main.pause().stop().destroy();
        gateway.stop();
    }

    private OtherSettingActivity openOtherSettings() {
        return ProjectScreens.otherSettings(main.get());
    }

    /**
     * Clicks the positive button, then idles the main looper so the dialog's listener has run
     * before the caller asserts; DatePickerDialog and TimePickerDialog pass the cast because both
     * extend AlertDialog.
     */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scene tiles of the main screen's scene page. */
    private RecyclerView sceneTiles() {
        return Home.fragment(main.get(), SceneFragment.class).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void secondConfirmMakesTheScenePageAsk() {
        OtherSettingActivity other = openOtherSettings();
        SwitchCompat confirm = other.findViewById(R.id.switch_scene);
        // The switch starts checked, so one click turns second confirm off in the shared home
        // data.
        assertTrue(confirm.isChecked());
        confirm.performClick();
        assertFalse(MingouApplication.getInstance().allDatas.isSceneSecondConfirm());

        RecyclerView tiles = sceneTiles();
        TestSupport.idleUntil("the scene tiles", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        // With confirmation off the tap sends the scene at once, so exactly one scene frame
        // arrives and no dialog is shown.
        TestSupport.idleUntil("the scene run", () -> gateway.received(0x05, 0x10).size() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        // Turning the switch back on makes the next tap ask first; until the dialog is answered
        // the frame count stays at one.
        confirm.performClick();
        tiles.getChildAt(0).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认发送情景？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, gateway.received(0x05, 0x10).size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive answer sends the second scene frame.
        TestSupport.idleUntil("the confirmed scene run", () -> gateway.received(0x05, 0x10).size() == 2);
    }

    @Test
    public void lightSpeedIsChosenFromTheSheet() {
        OtherSettingActivity other = openOtherSettings();
        TextView speed = other.findViewById(R.id.spinner_light_speed);
        // The label shown before any speed is chosen.
        assertEquals("中等", speed.getText().toString());
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) other.getSupportFragmentManager().findFragmentByTag("simple");
        RecyclerView rows = sheet.getView().findViewById(R.id.recycler_view);
        // The sheet is found by its fragment tag, and its list is waited on until it holds all
        // five speeds.
        TestSupport.idleUntil("the speeds", () -> rows.getChildCount() == 5);
        // Row 3 becomes both the label and the stored speed 3, so the stored value equals the row
        // position.
        rows.getChildAt(3).performClick();
        assertEquals("慢", speed.getText().toString());
        assertEquals(3, MingouApplication.getInstance().allDatas.getLight_Speed());
    }

    /**
     * Opens the device-id dialog, checks that it shows the current id as the old one, enters the
     * new id and confirms.
     */
    private void changeDeviceId(OtherSettingActivity other, String id) {
        other.findViewById(R.id.layout_device_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DEVICE_ID, ((TextView) dialog.findViewById(R.id.text_olddeviceid)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_newdeviceid)).setText(id);
        confirm(dialog);
    }

    /** Only a 15-character id is taken; it is kept in the home data. */
    @Test
    public void deviceIdMustHave15Characters() {
        OtherSettingActivity other = openOtherSettings();
        MingouApplication myApp = MingouApplication.getInstance();
        // A blank entry and a 14-character one are each refused with their own toast, and the
        // stored remote id stays empty.
        changeDeviceId(other, "  ");
        TestSupport.toastShown("新设备ID输入为空");
        changeDeviceId(other, "10000000000002");
        TestSupport.toastShown("新设备ID必须为15位数");
        assertEquals("", myApp.allDatas.getRemoteId());
        // Exactly 15 characters is accepted and stored at once.
        changeDeviceId(other, "100000000000002");
        assertEquals("100000000000002", myApp.allDatas.getRemoteId());
        // Dropping the in-memory data and reinitialising reads it back from storage, which shows
        // the new id was persisted.
        myApp.allDatas = null;
        myApp.initData();
        assertEquals("100000000000002", myApp.allDatas.getRemoteId());
    }

    /**
     * Two-digit decimal to BCD: 30 gives 30/10*16 + 30%10 = 48, which is 0x30, the year byte the
     * clock frame carries below.
     */
    private static int bcd(int v) {
        return v / 10 * 16 + v % 10;
    }

    @Test
    public void clockIsSetOnTheGateway() {
        OtherSettingActivity other = openOtherSettings();
        other.findViewById(R.id.layout_timing).performClick();
        TimingActivity timing = TestSupport.next(other, TimingActivity.class);
        timing.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, and the label below reads 2030-5-6.
        date.updateDate(2030, 4, 6);
        confirm(date);
        timing.findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute and hour are shown zero-padded, as 07:08.
        time.updateTime(7, 8);
        confirm(time);
        assertEquals("2030-5-6", ((TextView) timing.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("07:08", ((TextView) timing.findViewById(R.id.tv_time)).getText().toString());

        // The toolbar action sends the clock to the gateway and finishes the timing screen.
        menuAction(timing);
        assertTrue(timing.isFinishing());
        TestSupport.idleUntil("the clock set", () -> gateway.received(0x20, 0x06).size() == 1);
        byte[] frame = gateway.received(0x20, 0x06).get(0);
        // yy MM dd hh mm ss, then the weekday (2030-05-06 is a Monday)
        assertArrayEquals(new byte[]{0x30, 0x05, 0x06, 0x07, 0x08, 0x00, 0x01}, Arrays.copyOfRange(frame, 9, 16));
        // The gateway's own clock must now hold the date, hour and minute that were set; seconds
        // and nanoseconds are zeroed so only those fields are compared.
        LocalDateTime clock = gateway.clock();
        assertEquals(LocalDateTime.of(2030, 5, 6, 7, 8), clock.withSecond(0).withNano(0));
    }

    /** The state and machine code come from the gateway; a code must be 8 hex characters, and the gateway refuses it. */
    @Test
    public void activationShowsTheStateAndTheRefusal() {
        OtherSettingActivity other = openOtherSettings();
        other.findViewById(R.id.layout_activate_device).performClick();
        ActivateDeviceActivity activate = TestSupport.next(other, ActivateDeviceActivity.class);
        // The status comes from the gateway's reply: a trial with the 30 days given in setUp.
        TestSupport.idleUntil("the activation state", () -> text(activate, R.id.tv_main_status).equals("试用版，距到期还有30天"));
        // The machine code shown is 24 uppercase hex characters.
        assertTrue(text(activate, R.id.tv_main_code).matches("[0-9A-F]{24}"));

        EditText code = activate.findViewById(R.id.edit_activate_code);
        // Empty, seven characters, a non-hex G, and nine characters are each refused with the same
        // toast, and the toast record is reset so every round checks its own toast.
        for (String bad : new String[]{"", "1A2B3C4", "1A2B3C4G", "1A2B3C4D5"}) {
            code.setText(bad);
            menuAction(activate);
            assertEquals("激活码必须8位十六进制！", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Mixed case is accepted; its four bytes go out as 0x9A 0x2B 0x3C 0x4D at offset 9 of the
        // single activation frame, and the gateway's refusal then shows as the status.
        code.setText("9a2B3c4D");
        menuAction(activate);
        TestSupport.idleUntil("the refusal", () -> text(activate, R.id.tv_main_status).equals("激活失败"));
        List<byte[]> sent = gateway.received(0x20, 0x82);
        assertEquals(1, sent.size());
        assertArrayEquals(new byte[]{(byte) 0x9A, 0x2B, 0x3C, 0x4D}, Arrays.copyOfRange(sent.get(0), 9, 13));
    }
}
