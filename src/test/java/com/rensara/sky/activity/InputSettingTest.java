/*
 * Drives the key-panel screen, opened through ProjectScreens.open with HOME, and checks both what
 * the screens show and the frames the inherited gateway records. The first test locates keys, adds
 * panels from an unknown address, and renames and readdresses a panel. The second opens a key's
 * editor, sets each kind of action and checks the payload written for it. writes and lastWrite
 * pull payloads out of the recorded frames, and panelsOf reads the application's home so stored
 * state can be compared with those frames.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.pick;
import static com.rensara.sky.activity.ProjectScreens.popup;
import static com.rensara.sky.activity.ProjectScreens.returnResult;
import static com.rensara.sky.activity.ProjectScreens.row;
import static com.rensara.sky.activity.ProjectScreens.text;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.model.PanelModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Key panels: locating a key, adding panels, changing a panel's address, and what each key does. */
@RunWith(RobolectricTestRunner.class)
public class InputSettingTest extends ProjectScreens {
    /**
     * Room index 1 holds devices at addresses 17, 18 and 19 and panels at 33 (0x21) and 34 (0x22);
     * these numbers come back in the asserted frames, e.g. 0x13 = 19 is the device with addr 19.
     */
    private static final String HOME = "{\"rooms\":["
            + "{\"name\":\"时序电源\",\"uuid\":\"r0\",\"devices\":[],\"scenes\":[]},"
            + "{\"name\":\"客厅\",\"uuid\":\"r1\",\"devices\":["
            + "{\"name\":\"筒灯\",\"type\":8,\"addr\":18,\"channel\":1},"
            + "{\"name\":\"主灯\",\"type\":1,\"addr\":17,\"channel\":2},"
            + "{\"name\":\"窗帘电机\",\"type\":3,\"addr\":19,\"channel\":0}],\"scenes\":[],\"panelBoards\":["
            + "{\"uuid\":\"p1\",\"name\":\"门口\",\"keyCount\":3,\"sort\":0,\"address\":33,"
            + "\"inputs\":[{\"name\":\"按键1\"},{\"name\":\"按键2\"},{\"name\":\"按键3\"},{\"name\":\"按键4\"}]},"
            + "{\"uuid\":\"p2\",\"name\":\"床头\",\"keyCount\":0,\"sort\":0,\"address\":34,\"inputs\":[{\"name\":\"按键1\"}]}]}],"
            + "\"guides\":[],\"settings\":{\"Light_Speed\":2}}";
    /**
     * Kept beside input because the first test pauses and resumes the same screen through it.
     */
    private ActivityController<InputSettingActivity2> screen;
    private InputSettingActivity2 input;
    private RecyclerView panels;

    @Before
    public void setUp() throws Exception {
        screen = open(HOME, R.id.layout_key_setting, InputSettingActivity2.class);
        input = screen.get();
        panels = input.findViewById(R.id.recycler_view_input);
    }

    /**
     * Reads the application's home data rather than the screen, so assertions see what was stored.
     */
    private static List<PanelModel> panelsOf(int room) {
        return MingouApplication.getInstance().allDatas.rooms.get(room).getPanels();
    }

    /**
     * Gathers, in arrival order, the payload of each 0x05/0x32 frame whose byte 3 equals address
     * and byte 5 equals channel. The payload runs from byte 9 up to but not including the final
     * byte, so a 16-byte frame gives bytes 9 to 14, the six values each assertion compares;
     * masking with 0xFF keeps values of 0x80 and above positive.
     */
    private List<List<Integer>> writes(int address, int channel) {
        List<List<Integer>> all = new ArrayList<>();
        for (byte[] f : gateway.received(0x05, 0x32)) {
            if (f[3] != address || f[5] != channel) continue;
            List<Integer> p = new ArrayList<>();
            for (int i = 9; i < f.length - 1; i++) p.add(f[i] & 0xFF);
            all.add(p);
        }
        return all;
    }

    /**
     * count is cumulative for one address and channel over the whole test, so each step asks for
     * one more than the last; waiting on the count keeps an earlier payload from being returned.
     */
    private List<Integer> lastWrite(int address, int channel, int count) {
        TestSupport.idleUntil(count + " writes", () -> writes(address, channel).size() >= count);
        List<List<Integer>> all = writes(address, channel);
        return all.get(all.size() - 1);
    }

    @Test
    public void keysAreLocatedPanelsAddedAndReaddressed() throws Exception {
        shadowOf(input).clickMenuItem(R.id.action_5);
        locate(input, 0x21, 2);
        // The located key belongs to panel 0x21, and the list then holds room 1's two panels.
        TestSupport.idleUntil("the located key", () -> panels.getAdapter().getItemCount() == 2);
        // Key index 2 lands on the third button, btn_3, which takes the highlight colour.
        TextView key = row(panels, 0).findViewById(R.id.btn_3);
        assertEquals(ContextCompat.getColor(input, R.color.text_while), key.getCurrentTextColor());
        // Byte 9 of the first 0x20/0x6D frame is 5 on this screen; the address-change screen sends
        // 14 there.
        assertEquals(5, gateway.received(0x20, 0x6D).get(0)[9]);

        // An unknown panel's key opens the panel form with its address.
        locate(input, 0x30, 1);
        // 0x30 matches no panel in HOME, so the panel form is the next screen.
        ChosePanelActivity chose = TestSupport.next(input, ChosePanelActivity.class);
        TestSupport.toastShown("地址：30 未定位到。");
        assertEquals("30", text(chose.getWindow().getDecorView(), R.id.edit_address));
        RecyclerView layouts = chose.findViewById(R.id.recycler_view);
        // Picks the second layout inside the second group of the form's nested list before the
        // address is typed.
        row(row(layouts, 1).findViewById(R.id.recycler_view), 1).performClick();
        type(chose, R.id.edit_address, "3G");
        shadowOf(chose).clickMenuItem(R.id.action);
        TestSupport.toastShown("请输入正确地址");
        type(chose, R.id.edit_address, "30-31");
        shadowOf(chose).clickMenuItem(R.id.action);
        TestSupport.toastShown("添加成功");
        // The list is reread when the screen resumes.
        screen.pause().resume();
        // Two panels plus one for each address in the range 30-31 gives 4, and index 3 is the one
        // at 0x31.
        assertEquals(4, panels.getAdapter().getItemCount());
        PanelModel added = panelsOf(1).get(3);
        assertEquals(Arrays.asList("面板4", 0x31, 1, 1, 2), Arrays.asList(added.name, added.address, added.keyCount, added.sort, added.inputs.size()));

        // No key of any panel: the gateway's 0xFF.
        ShadowToast.reset();
        locate(input, 0xFF, 0xFF);
        TestSupport.toastShown("定位超时");

        // A panel's name and address.
        shadowOf(input).clickMenuItem(R.id.action_3);
        row(panels, 0).findViewById(R.id.layout_panel_title).performClick();
        View pop = popup();
        type(pop, R.id.edit_name, "");
        click(pop, R.id.btn_confirm);
        TestSupport.toastShown("请输入名称");
        type(pop, R.id.edit_name, "玄关");
        type(pop, R.id.edit_address, "2G");
        click(pop, R.id.btn_confirm);
        TestSupport.toastShown("请输入正确的地址");
        type(pop, R.id.edit_address, "25");
        click(pop, R.id.btn_confirm);
        TestSupport.toastShown("修改成功");
        byte[] f = gateway.received(0x05, 0x31).get(0);
        // The 0x05/0x31 frame is sent to the old address 0x21 in byte 3 and carries the new one in
        // byte 10; "25" is read as hex, giving 0x25.
        assertEquals(Arrays.asList(0x21, 0, 0x25), Arrays.asList((int) f[3], (int) f[9], (int) f[10]));
        assertEquals(Arrays.asList("玄关", 0x25), Arrays.asList(panelsOf(1).get(0).name, panelsOf(1).get(0).address));
        assertEquals("25", text(row(panels, 0), R.id.tv_address));
    }

    @Test
    public void keyTypesAreReadAndWrittenToThePanel() throws Exception {
        shadowOf(input).clickMenuItem(R.id.action_3);
        // Room row 1 selects the room that holds the two panels.
        row(input.findViewById(R.id.recycler_view_room), 1).performClick();
        row(panels, 0).findViewById(R.id.btn_1).performClick();
        EditInputActivity edit = TestSupport.next(input, EditInputActivity.class);
        View form = edit.getWindow().getDecorView();
        TestSupport.idleUntil("the key read", () -> text(form, R.id.btn_click_type).equals("情景")
                && text(form, R.id.btn_long_click_type).equals("情景"));
        // Byte 5 of each 0x05/0x33 read is the channel: 0 for the click action and 16 for the long
        // press, the channels lastWrite is asked for below.
        List<Integer> reads = new ArrayList<>();
        for (byte[] r : gateway.received(0x05, 0x33)) reads.add((int) r[5]);
        assertEquals(Arrays.asList(0, 16), reads);

        // Inching: an appliance and a time.
        click(edit, R.id.btn_click_type);
        pick(5);
        click(edit, R.id.btn_click_setting);
        shadowOf(ProjectScreens.dialog()).clickOnItem(0);
        View inching = popup();
        click(inching, R.id.tv_time);
        pick(4);
        click(inching, R.id.btn_confirm);
        // Byte 3, 0x13 = 19, is the address of the appliance taken with clickOnItem(0).
        assertEquals(Arrays.asList(7, 2, 0x13, 0, 0, 5), lastWrite(0x21, 0, 1));

        // Scene: written, then the scene editor opens for the key.
        click(edit, R.id.btn_click_type);
        pick(0);
        click(edit, R.id.btn_click_setting);
        // The scene payload is written when the setting button is tapped, before the scene editor
        // starts.
        assertEquals(Arrays.asList(0, 5, 0, 0, 0, 0), lastWrite(0x21, 0, 2));
        assertEquals(SceneEditListActivity2.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Linked panels (night light).
        click(edit, R.id.btn_click_type);
        pick(12);
        click(edit, R.id.btn_click_setting);
        // Waits for the third write before the dialog is answered; its payload is not checked.
        lastWrite(0x21, 0, 3);
        shadowOf(ProjectScreens.dialog()).clickOnItem(0);
        SelectPanelActivity select = TestSupport.next(edit, SelectPanelActivity.class);
        RecyclerView choices = select.findViewById(R.id.recycler_view);
        row(choices, 0).findViewById(R.id.layout_mark).performClick();
        row(choices, 1).findViewById(R.id.layout_mark).performClick();
        shadowOf(select).clickMenuItem(R.id.action);
        returnResult(edit, select);
        // Both marked panels appear after the leading 18, as 0x21 and 0x22; this write is awaited
        // only after the selection result reaches the editor.
        assertEquals(Arrays.asList(18, 0x21, 0x22, 0, 0, 0), lastWrite(0x21, 0, 4));

        // Switch: the device must be chosen.
        click(edit, R.id.btn_click_type);
        pick(10);
        click(edit, R.id.btn_click_setting);
        View sw = popup();
        click(sw, R.id.btn_confirm);
        TestSupport.toastShown("请选择设备");
        click(sw, R.id.tv_device);
        pick(0);
        click(sw, R.id.btn_confirm);
        // The device picked is at 0x11 = 17 on channel 2, and the channel goes out as the bit 1 <<
        // 2 = 4.
        assertEquals(Arrays.asList(16, 1, 0x11, 1 << 2, 0, 0), lastWrite(0x21, 0, 5));

        // Long press: a light by its address (expert), brightness and speed.
        click(edit, R.id.btn_long_click_type);
        pick(7);
        click(edit, R.id.btn_long_click_setting);
        View light = popup();
        click(light, R.id.btn_expert);
        View expert = popup();
        type(expert, R.id.edit_address, "1G");
        click(expert, R.id.btn_confirm);
        TestSupport.toastShown("请填写正确的地址");
        type(expert, R.id.edit_address, "12");
        type(expert, R.id.edit_channel, "01");
        click(expert, R.id.btn_confirm);
        click(expert, R.id.btn_cancel);
        // Cleared because the switch step already raised the same device toast, which would
        // otherwise satisfy the next check.
        ShadowToast.reset();
        click(light, R.id.btn_confirm);
        TestSupport.toastShown("请选择设备");
        click(light, R.id.tv_device);
        pick(0);
        ((SeekBar) light.findViewById(R.id.seek_bar)).setProgress(80);
        click(light, R.id.tv_speed);
        pick(2);
        click(light, R.id.btn_confirm);
        // First write on channel 16: device 0x12 = 18 on channel 1 as bit 1 << 1 = 2, then
        // brightness 80 from the seek bar, then the chosen speed.
        assertEquals(Arrays.asList(9, 3, 0x12, 1 << 1, 80, 48), lastWrite(0x21, 16, 1));

        // Named and confirmed: the panel keeps the key.
        type(edit, R.id.edit_name, "回家");
        shadowOf(edit).clickMenuItem(R.id.action);
        returnResult(input, edit);
        PanelModel door = panelsOf(1).get(0);
        assertEquals("回家", door.inputs.get(0).name);
        // The stored types equal the first payload byte of the last write on each channel: 16 for
        // the click, 9 for the long press.
        assertEquals(Arrays.asList(16, 9), Arrays.asList(door.inputs.get(0).click.type, door.inputs.get(0).longClick.type));
        assertEquals("回家", text(row(panels, 0), R.id.btn_1));

        // Opened again, the key shows what the gateway keeps.
        row(panels, 0).findViewById(R.id.btn_1).performClick();
        EditInputActivity again = TestSupport.next(input, EditInputActivity.class);
        View form2 = again.getWindow().getDecorView();
        // The reopened editor reads the gateway again and shows the types written last, not the
        // scene shown at first.
        TestSupport.idleUntil("the key read", () -> text(form2, R.id.btn_click_type).equals("开关")
                && text(form2, R.id.btn_long_click_type).equals("调光"));
    }
}
