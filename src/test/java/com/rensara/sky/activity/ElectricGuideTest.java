/*
 * Robolectric tests that drive the appliance list from its first-run wizard through to the list
 * screen, against the inherited gateway and `open` helpers. Each test checks two things: the
 * application's shared data (`MingouApplication.allDatas`) and the frames the gateway received.
 * `names` and `position` find list rows by their label rather than by a fixed index, because
 * adding modules and renaming appliances keeps shifting rows. `addModule` fills the
 * extension-module popup that both the wizard and the list's menu open. Steps within a test depend
 * on each other: later assertions count rows and look up labels that earlier steps created.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.dialog;
import static com.rensara.sky.activity.ProjectScreens.pick;
import static com.rensara.sky.activity.ProjectScreens.popup;
import static com.rensara.sky.activity.ProjectScreens.row;
import static com.rensara.sky.activity.ProjectScreens.text;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The appliance list wizard: base gateway and extension modules, then testing and editing the list. */
@RunWith(RobolectricTestRunner.class)
public class ElectricGuideTest extends ProjectScreens {
    /**
     * The two rooms are empty and there are no guides. Tests reach rooms by index, so the room
     * order matters: index 1 is the room the renamed appliances move into. The second test edits
     * this text with a literal `replace` on `"guides":[]`, so that substring must stay exactly as
     * written or the replacement silently does nothing.
     */
    static final String HOME = "{\"rooms\":["
            + "{\"name\":\"时序电源\",\"uuid\":\"r0\",\"devices\":[],\"scenes\":[]},"
            + "{\"name\":\"客厅\",\"uuid\":\"r1\",\"devices\":[],\"scenes\":[]}],"
            + "\"guides\":[],\"settings\":{\"Light_Speed\":2}}";
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Counts items through the adapter. Each label is read from the row's `tv_name` view by
        // the inherited `row` and `text` helpers.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.tv_name));
        return names;
    }

    private static int position(RecyclerView list, String name) {
        int i = names(list).indexOf(name);
        // The failure message includes the whole label list, so a missing label shows what the
        // list actually held.
        assertTrue(name + " in " + names(list), i >= 0);
        return i;
    }

    /** The extension module popup: module type at this position, address (hex). */
    private static void addModule(int module, String address) {
        // The popup is fetched once and reused for every field, so the type, address and confirm
        // all act on the same popup.
        View pop = popup();
        click(pop, R.id.tv_module);
        pick(module);
        type(pop, R.id.edit_address, address);
        click(pop, R.id.btn_confirm);
    }

    @Test
    public void wizardBuildsTheListWhoseAppliancesAreTestedAndEdited() throws Exception {
        // `get()` returns the activity instance, which the later steps use as the starting screen
        // for `TestSupport.next`.
        ElectricGuideActivity2 guide = open(HOME, R.id.layout_electric_list, ElectricGuideActivity2.class).get();

        // Picks the second entry of the first dialog. The positive button of the next dialog then
        // chooses to add extension modules.
        shadowOf(dialog()).clickOnItem(1);                                 // GWL2000
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // has extension modules
        addModule(0, "11");                                                 // 4-way switch at 0x11
        click(guide.getWindow().getDecorView(), R.id.btn_save);

        MingouApplication myApp = MingouApplication.getInstance();
        // The count of 12 fits the later steps: the 8 sequencer channels deleted at the end plus
        // the 4 channels of the 4-way switch module just added.
        assertEquals(12, myApp.allDatas.guides.size());
        // The wizard also places an appliance in room 0, the first room of `HOME`.
        assertEquals("硬盘播放器", myApp.allDatas.rooms.get(0).devices.get(0).name);
        ElectricListActivity2 list = TestSupport.next(guide, ElectricListActivity2.class);
        // The list's `action_2` menu item opens the same module popup that the wizard used.
        shadowOf(list).clickMenuItem(R.id.action_2);
        addModule(1, "12");                                                 // 4-way dimmer at 0x12
        shadowOf(list).clickMenuItem(R.id.action_2);
        addModule(2, "13");                                                 // 2-way inching at 0x13
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The count of 18 follows from the earlier 12 plus 4 dimmer channels and 2 inching
        // channels.
        assertEquals(18, rows.getAdapter().getItemCount());

        // On and off.
        row(rows, position(rows, "开关1101")).findViewById(R.id.switch_compat).performClick();
        // Labels are the type word followed by the module address and the channel, two digits
        // each. For example, 开关1101 is address 0x11, channel 01, which is why the status check
        // below looks at bit 1.
        waitFrames(0x01, 0x01, 1);
        // Channel 1 on sets bit 1 of the first status byte, so the byte is 1 << 1 = 2. Turning the
        // same switch off below brings it back to 0, because no other channel on 0x11 is on.
        assertEquals(1 << 1, gateway.status(0x01, 0x11, 0, 1)[0]);
        row(rows, position(rows, "开关1101")).findViewById(R.id.switch_compat).performClick();
        waitFrames(0x01, 0x02, 1);
        assertEquals(0, gateway.status(0x01, 0x11, 0, 1)[0]);

        // Dim: the bar's half scale is the gateway's 0..200.
        SeekBar bar = row(rows, position(rows, "调光1202")).findViewById(R.id.seek_bar);
        // `setProgress` alone does not call `onStopTrackingTouch`, so the test calls the listener
        // by hand. The frame is only sent when tracking stops.
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFrames(0x03, 0x07, 1);
        // A progress of 40 ends up as 80 at index 2 of the dimmer's status, so the value is
        // doubled on the way to the gateway.
        assertEquals(80, gateway.status(0x03, 0x12, 0, 2)[2]);

        // Inch: open, stop, close.
        View inching = row(rows, position(rows, "点动1300"));
        inching.findViewById(R.id.open_btn).performClick();
        inching.findViewById(R.id.stop_btn).performClick();
        inching.findViewById(R.id.close_btn).performClick();
        waitFrames(0x02, 0x02, 1);
        List<Integer> inchCmds = new ArrayList<>();
        // Collects byte 6 of every received frame whose bytes 2 and 3 are 0x02 and module address
        // 0x13, keeping the order they arrived in. Open, stop and close therefore map to 1, 3 and
        // 2.
        for (byte[] f : gateway.received()) if (f[2] == 0x02 && f[3] == 0x13) inchCmds.add((int) f[6]);
        assertEquals(java.util.Arrays.asList(1, 3, 2), inchCmds);

        // Renamed and put into the living room.
        row(rows, position(rows, "开关1100")).findViewById(R.id.tv_name).performClick();
        // Tapping an appliance's name opens the rename popup. Room index 1 picked in it is the
        // second room in `HOME`.
        View modify = popup();
        type(modify, R.id.tv_device_name, "吊灯");
        click(modify, R.id.tv_room_name);
        pick(1);
        click(modify, R.id.btn_confirm);
        // The second room started empty, so the renamed appliance is its first device. It keeps
        // address 0x11 from its 开关1100 row.
        DianqiBean added = myApp.allDatas.rooms.get(1).devices.get(0);
        assertEquals("吊灯", added.name);
        assertEquals(0x11, added.addr);
        // Once placed in a room, the row label becomes "room : name".
        assertTrue(names(rows).contains("客厅 : 吊灯"));

        // Edit: the wizard's eight sequencer channels are deleted.
        shadowOf(list).clickMenuItem(R.id.action_3);
        GuideEditActivity edit = TestSupport.next(list, GuideEditActivity.class);
        RecyclerView editRows = edit.findViewById(R.id.recycler_view);
        // Selects the first eight rows of the edit list. The test relies on the sequencer channels
        // coming first in that list.
        for (int i = 0; i < 8; i++) row(editRows, i).performClick();
        click(edit.getWindow().getDecorView(), R.id.btn_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the work posted by the confirm button has run before the
        // finishing state and guide count are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // The count of 10 follows from the 18 rows less the 8 deleted.
        assertEquals(10, myApp.allDatas.guides.size());
        // No remaining guide has address 7, which shows the deleted sequencer channels were the
        // entries at address 7.
        for (DianqiBean d : myApp.allDatas.guides) assertTrue(d.name, d.addr != 7);
    }

    @Test
    public void extensionModulesAndTheListsEditsAreChecked() throws Exception {
        // Starts the list with one switch guide at address 17 (hex 0x11), channel 0. That is why
        // its label reads 开关1100.
        String home = HOME.replace("\"guides\":[]", "\"guides\":[{\"name\":\"开关1100\",\"type\":1,\"addr\":17,\"channel\":0}]");
        ElectricListActivity2 list = open(home, R.id.layout_electric_list, ElectricListActivity2.class).get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        MingouApplication myApp = MingouApplication.getInstance();

        // Addresses: one hex value or an ascending range; a range of switch modules gives each its channels.
        shadowOf(list).clickMenuItem(R.id.action_2);
        View pop = popup();
        // Each rejected address keeps the popup open for the next try. The three cases are a
        // non-hex value, a descending range, and three parts.
        for (String bad : new String[]{"zz", "12-10", "1-2-3"}) {
            type(pop, R.id.edit_address, bad);
            click(pop, R.id.btn_confirm);
            TestSupport.toastShown("请输入正确的地址");
            // Clears the recorded toasts so that each bad value's message is checked on its own.
            org.robolectric.shadows.ShadowToast.reset();
        }
        // With no module type picked, the popup adds switch modules.
        type(pop, R.id.edit_address, "20-22");
        click(pop, R.id.btn_confirm);
        // The count of 13 is the existing guide plus three addresses (0x20, 0x21, 0x22) with 4
        // switch channels each. The label check below covers the first and last channels.
        assertEquals(13, rows.getAdapter().getItemCount());
        assertTrue(names(rows).containsAll(java.util.Arrays.asList("开关2000", "开关2103", "开关2203")));

        // Channel modules (air conditioners) check their channel and expand its range instead.
        shadowOf(list).clickMenuItem(R.id.action_2);
        View air = popup();
        click(air, R.id.tv_module);
        // Module type 7 shows the channel field, which the plain switch modules do not.
        pick(7);
        assertEquals(View.VISIBLE, air.findViewById(R.id.layout_channel).getVisibility());
        type(air, R.id.edit_channel, "x");
        click(air, R.id.btn_confirm);
        TestSupport.toastShown("请输入正确的分机号");
        // A channel range of 1-3 adds one entry for each channel from 1 to 3.
        type(air, R.id.edit_channel, "1-3");
        click(air, R.id.btn_confirm);
        assertTrue(names(rows).containsAll(java.util.Arrays.asList("空调0101", "空调0102", "空调0103")));

        // Renaming needs a name, and a room to put the appliance in; a room takes it once.
        row(rows, position(rows, "开关1100")).findViewById(R.id.tv_name).performClick();
        View modify = popup();
        // Empty name is checked first, then a missing room. Each check stops the confirm with its
        // own toast.
        type(modify, R.id.tv_device_name, "");
        click(modify, R.id.btn_confirm);
        TestSupport.toastShown("请输入设备名");
        type(modify, R.id.tv_device_name, "廊灯");
        click(modify, R.id.btn_confirm);
        TestSupport.toastShown("请选择房间");
        click(modify, R.id.tv_room_name);
        pick(1);
        click(modify, R.id.btn_confirm);
        assertEquals("廊灯", myApp.allDatas.rooms.get(1).devices.get(0).name);
        row(rows, position(rows, "客厅 : 廊灯")).findViewById(R.id.tv_name).performClick();
        View again = popup();
        // Confirming again for an appliance already in a room is refused with 设备已添加. The
        // `btn_save` button renames it in place instead.
        click(again, R.id.btn_confirm);
        TestSupport.toastShown("设备已添加");
        type(again, R.id.tv_device_name, "走廊灯");
        click(again, R.id.btn_save);
        assertTrue(names(rows).contains("客厅 : 走廊灯"));
        // The living room still holds exactly one device, so saving renamed the existing entry and
        // did not add a second copy.
        assertEquals(1, myApp.allDatas.rooms.get(1).devices.size());
    }
}
