/*
 * Opens a one-room home's room page for a given set of devices and checks each device page: what
 * its controls send, and what it shows from the test gateway's replies. open registers a receiver
 * on the gateway connection that counts handled replies. settle waits until that count equals the
 * frames the gateway has received. frame and sent scan the received frames from the cursor seen,
 * so successive calls return successive matches in order. Each call settles afterwards, so the
 * page has processed the reply before the test reads it. Gateway status set before open is what
 * the pages show when first displayed.
 */
package com.rensara.sky.fragment;

import static com.rensara.sky.Home.device;
import static com.rensara.sky.Home.room;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.activity.RoomDetailActivity;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.widget.ColorPicker;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Each family of device pages a room opens by device type: the controls send their frames, the pages show the replies. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;
    private RoomDetailActivity room;
    /** Replies the app has handled (counted on the main thread, after the screens' own receivers ran). */
    private int handled;

    @Before
    public void start() throws Exception {
        gateway = TestSupport.startGateway(app, 30);
    }

    @After
    public void stop() {
        Home.close(gateway);
    }

    /** The room page of a home with one room holding these devices. */
    private void open(Object... devices) {
        // The room page's pager holds one page per device, in the order given here.
        Home.use(false, room("客厅", devices));
        // Registered before main starts, so replies to the first queries are counted too.
        OkSocket.open("127.0.0.1", gateway.port()).registerReceiver(new SocketActionAdapter() {
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                handled++;
            }
        });
        MainActivity2 main = Home.main();
        // The home's only room is the first tile on main.
        Home.click(main.findViewById(R.id.recycler_view), 0);
        room = TestSupport.next(main, RoomDetailActivity.class);
    }

    /** Shows the room's device page at index and answers its view. */
    private View page(int index) {
        ((ViewPager) room.findViewById(R.id.pager)).setCurrentItem(index, false);
        // A one-element array lets the lambda hand out the fragment it found.
        Fragment[] f = new Fragment[1];
        TestSupport.idleUntil("page " + index, () -> (f[0] = room.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)) != null && f[0].getView() != null);
        // Settles so the page's first queries are answered before it is used.
        settle();
        return f[0].getView();
    }

    /** Waits until the app has handled the reply to every frame sent so far (the gateway answers each one). */
    private void settle() {
        TestSupport.idleUntil("the replies", () -> handled == gateway.received().size());
    }

    /** Frames before this index have been looked at. */
    private int seen;

    /** The next frame of this type and cmd the gateway receives (after those looked at already). */
    private byte[] frame(int type, int cmd) {
        byte[][] found = new byte[1][];
        TestSupport.idleUntil("a frame " + type + "/" + cmd, () -> {
            List<byte[]> all = gateway.received();
            // Starts at seen, so a frame already returned is never matched again; type and command
            // are compared unsigned.
            for (int i = seen; i < all.size(); i++) {
                byte[] f = all.get(i);
                if ((f[2] & 0xFF) == type && (f[6] & 0xFF) == cmd) {
                    // Frames before the match, of any type, count as looked at from now on.
                    seen = i + 1;
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        settle();
        return found[0];
    }

    /** The params of the next frame of this type and cmd. */
    private int[] sent(int type, int cmd) {
        byte[] f = frame(type, cmd);
        // Params run from byte 9 up to, but not including, the last byte: a 12-byte frame gives
        // the two params at bytes 9 and 10.
        int[] p = new int[f.length - 10];
        for (int i = 0; i < p.length; i++) p[i] = f[9 + i] & 0xFF;
        return p;
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls start and stop tracking around setProgress, as a user's drag would, so pages that
        // act only when tracking stops still send.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void shows(View page, int id, String text) {
        TestSupport.idleUntil(text, () -> text.equals(((TextView) page.findViewById(id)).getText().toString()));
    }

    private static void showsProgress(View page, int id, int progress) {
        TestSupport.idleUntil("progress " + progress, () -> ((SeekBar) page.findViewById(id)).getProgress() == progress);
    }

    private static int image(View page, int id) {
        // The resource id the shown drawable was made from, comparable with R.drawable values.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    /** Opens a TV page's key pad, which shows inside that page, and presses 7. */
    private static void pressSeven(View tv) {
        // The key pad is added inside this page's own views, so tv_7 is looked up in tv.
        click(tv, R.id.btn_key);
        TestSupport.idleUntil("the key pad", () -> tv.findViewById(R.id.tv_7) != null);
        click(tv, R.id.tv_7);
    }

    private static DianqiBean remote(DianqiBean bean, int buttons) {
        // Gives the bean buttons named 键0, 键1 and so on, with address 100 + i and channel i, all
        // at (10, 10).
        bean.yktbtns = new ArrayList<>();
        for (int i = 0; i < buttons; i++) {
            YaokongqiBtnBean b = new YaokongqiBtnBean();
            b.name = "键" + i;
            b.addr = 100 + i;
            b.channel = i;
            b.x = 10;
            b.y = 10;
            bean.yktbtns.add(b);
        }
        return bean;
    }

    /** A dimmer's page shows its channel's level (0..200 as 0..100) and sets it from the slider. */
    @Test
    public void dimmerLight() throws Exception {
        // Channel 1's level is 120 of 200, which the slider shows as 60; dragging to 80 sends and
        // stores 160.
        gateway.setStatus(0x03, 4, 0, 1, 0, 120, 0, 0);
        open(device("调光", 8, 4, 1));
        View page = page(0);
        showsProgress(page, R.id.seek_bar_light, 60);
        drag(page.findViewById(R.id.seek_bar_light), 80);
        byte[] adjust = frame(0x03, 0x07);
        assertEquals(1, adjust[5]);
        assertEquals((byte) 160, adjust[9]);
        assertEquals(160, gateway.status(0x03, 4, 0, 1)[1]);
        showsProgress(page, R.id.seek_bar_light, 80);
    }

    /** Cold/warm, RGB and RGBW modules: the read levels show on their sliders; slider and colour wheel send the levels. */
    @Test
    public void dimmingModules() throws Exception {
        // The cold and warm sliders show the third and fourth values of channel 1's status, 30 and
        // 40.
        gateway.setStatus(0x46, 20, 0, 1, 10, 20, 30, 40);
        gateway.setStatus(0x47, 21, 0, 0, 200, 100, 0, 0);
        gateway.setStatus(0x47, 22, 0, 0, 0, 0, 0, 120);
        open(device("冷暖", 53, 20, 1), device("彩灯", 54, 21, 0), device("RGBW", 55, 22, 0));

        View coldWarm = page(0);
        showsProgress(coldWarm, R.id.seek_bar_cold, 30);
        showsProgress(coldWarm, R.id.seek_bar_hot, 40);
        drag(coldWarm.findViewById(R.id.seek_bar_cold), 70);
        // Only the cold value changes: the frame carries 70 with the warm 40 kept, and the stored
        // status follows.
        assertArrayEquals(new int[]{70, 40}, Arrays.copyOf(sent(0x46, 0x07), 2));
        assertArrayEquals(new int[]{10, 20, 70, 40}, gateway.status(0x46, 20, 0, 1));

        View rgb = page(1);
        showsProgress(rgb, R.id.seek_bar_light, 100);
        ((ColorPicker) rgb.findViewById(R.id.color_picker)).getOnColorSelectedListener().onColorSelected(Color.rgb(0, 255, 0));
        assertArrayEquals(new int[]{0, 200, 0, 0}, Arrays.copyOf(sent(0x47, 0x07), 4));
        drag(rgb.findViewById(R.id.seek_bar_light), 50);
        // Halving the brightness from 100 to 50 halves the sent green from 200 to 100.
        assertArrayEquals(new int[]{0, 100, 0, 0}, Arrays.copyOf(sent(0x47, 0x07), 4));
        showsProgress(rgb, R.id.seek_bar_light, 50);

        View rgbw = page(2);
        // The W value 120 of 200 shows as 60%, with W mode chosen and the colour wheel hidden.
        shows(rgbw, R.id.tv_progress, "60%");
        assertTrue(((RadioButton) rgbw.findViewById(R.id.rb_w)).isChecked());
        assertEquals(View.GONE, rgbw.findViewById(R.id.color_picker).getVisibility());
        // Switching to RGB shows the wheel and sends the level 120 in the first place.
        click(rgbw, R.id.rb_rgb);
        assertEquals(View.VISIBLE, rgbw.findViewById(R.id.color_picker).getVisibility());
        assertArrayEquals(new int[]{120, 0, 0, 0}, Arrays.copyOf(sent(0x47, 0x07), 4));
    }

    /** Air conditioners (protocol, with floor heating, IR), floor heating and fresh air. */
    @Test
    public void climate() throws Exception {
        gateway.setStatus(0x4A, 9, 0, 0, 1, 2, 3, 0, 60, 0x00, 0x20, 0x80, 0x23, 1, 0x00, 0xFA, 50);
        open(device("空调", 2, 5, 0), device("空调地暖", 56, 6, 0), device("红外空调", 37, 7, 0),
                device("地暖", 73, 8, 0), device("新风", 74, 9, 0));

        View air = page(0);
        shows(air, R.id.tv_temperature, "26℃");
        shows(air, R.id.tv_status, "开启");
        click(air, R.id.iv_add);
        // One step up from 26 sends two bytes, 0x010E = 270, matching 27 ℃ in tenths.
        assertArrayEquals(new int[]{0x01, 0x0E}, sent(0x08, 0x10));
        shows(air, R.id.tv_temperature, "27℃");
        click(air, R.id.tv_status);
        // sent is called here only to wait for the power frame and its reply.
        sent(0x08, 0x01);
        assertEquals(1, gateway.status(0x08, 5, 0, 0)[0]);

        View airLand = page(1);
        shows(airLand, R.id.tv_temperature, "26℃");
        click(airLand, R.id.iv_sub);
        // One step down from 26 sends 0x00FA = 250.
        assertArrayEquals(new int[]{0x00, 0xFA}, sent(0x48, 0x10));
        click(airLand, R.id.tv_dinuan);
        assertArrayEquals(new int[]{0, 5}, sent(0x48, 0x11));
        assertEquals(R.drawable.ic_kongtiao_dinuan_on, image(airLand, R.id.iv_dinuan));

        View ir = page(2);
        click(ir, R.id.tv_status);
        // The IR air conditioner sends its whole state each time; place 3 holds the temperature,
        // 26 and then 27.
        assertArrayEquals(new int[]{1, 0, 0, 26, 0, 0}, sent(0x04, 0x05));
        shows(ir, R.id.tv_status, "关闭");
        click(ir, R.id.iv_add);
        assertEquals(27, sent(0x04, 0x05)[3]);
        shows(ir, R.id.tv_temperature, "27℃");

        View land = page(3);
        shows(land, R.id.tv_temperature, "22 ℃");
        click(land, R.id.iv_add);
        // One step up from 22 sends 0x00E6 = 230.
        assertArrayEquals(new int[]{0x00, 0xE6}, sent(0x49, 0x10));
        shows(land, R.id.tv_temperature, "23 ℃");
        click(land, R.id.btn_kaiguan);
        sent(0x49, 0x01);
        shows(land, R.id.tv_status, "关闭");

        View fresh = page(4);
        shows(fresh, R.id.btn_open, "关闭");
        shows(fresh, R.id.tv_pm, "35");
        assertEquals("ug/m3", ((TextView) fresh.findViewById(R.id.tv_pm_unit)).getText().toString());
        assertEquals("良好", ((TextView) fresh.findViewById(R.id.tv_rank_unit)).getText().toString());
        assertEquals(R.drawable.ic_xinfeng_shoudong_on, image(fresh, R.id.iv_shoudong));
        assertEquals(R.drawable.ic_xinfeng_fengsu_3_on, image(fresh, R.id.iv_fengsu_3));
        click(fresh, R.id.btn_moshi);
        assertArrayEquals(new int[]{0, 3}, sent(0x4A, 0x14));
        assertEquals(R.drawable.ic_xinfeng_dingshi_on, image(fresh, R.id.iv_dingshi));
        click(fresh, R.id.btn_open);
        sent(0x4A, 0x02);
        shows(fresh, R.id.btn_open, "开启");
    }

    /** A curtain shows its position and is dragged to one; screens and inching motors get open/stop/close. */
    @Test
    public void curtains() throws Exception {
        gateway.setStatus(0x4C, 30, 0, 0, 0, 40, 255, 255, 255);
        open(device("窗帘", 76, 30, 0), device("幕布", 22, 31, 0), device("点动", 3, 32, 0));
        View curtain = page(0);
        shows(curtain, R.id.tv_data, "40%");
        View image = curtain.findViewById(R.id.view_image);
        // Half the screen width puts the touch in the middle of the image.
        float half = app.getResources().getDisplayMetrics().widthPixels / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, half, 10, 0));
        assertArrayEquals("a tap keeps the curtain where it is", new int[]{0, 40}, sent(0x4C, 0x07));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 0, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 0, 10, 0));
        // Dragging to x = 0 sends position 100, and the label follows.
        assertArrayEquals(new int[]{0, 100}, sent(0x4C, 0x07));
        shows(curtain, R.id.tv_data, "100%");
        click(curtain, R.id.btn_stop);
        sent(0x4C, 0x10);

        View screen = page(1);
        click(screen, R.id.btn_close);
        // A screen's close goes out as type 0x21, command 0x02, to address 31.
        assertEquals(31, frame(0x21, 0x02)[3]);
        View inching = page(2);
        click(inching, R.id.btn_open);
        sent(0x02, 0x01);
        assertEquals(1, gateway.status(0x02, 32, 0, 0)[0]);
    }

    /** Background music shows power, volume and source, and sends them. */
    @Test
    public void music() throws Exception {
        gateway.setStatus(0x4B, 40, 0, 0, 0, 2, 10, 0, 255);
        open(device("背景音乐", 75, 40, 0));
        View music = page(0);
        showsProgress(music, R.id.seek_bar, 10);
        shows(music, R.id.tv_source, "音源：DVD");
        shows(music, R.id.tv_status, "开启");
        click(music, R.id.layout_volume_plus);
        sent(0x4B, 0x0B);
        // Volume plus raises the slider by one, 10 to 11, after the reply.
        showsProgress(music, R.id.seek_bar, 11);
        click(music, R.id.btn_kaiguan);
        sent(0x4B, 0x01);
        // The gateway's stored power byte becomes 1 only after the command is handled, so it is
        // waited for.
        TestSupport.idleUntil("on", () -> gateway.status(0x4B, 40, 0, 0)[0] == 1);
        shows(music, R.id.tv_status, "关闭");
    }

    /** The environment sensor shows each reading the gateway reports (sign and unit bits included). */
    @Test
    public void sensor() throws Exception {
        // Readings come in byte pairs: 0x80 0x7B shows as -12.3 ℃, 0x02 0x1C (540) as 54.0 %, 0x01
        // 0xF4 (500) as 500 lux, and 0x81 0x2C as 300 ug/m3. Four rows result.
        gateway.setStatus(0x17, 50, 0, 0, 0x80, 0x7B, 0x02, 0x1C, 0x01, 0xF4, 255, 255, 0x81, 0x2C, 255, 255, 255, 255, 255, 255, 255, 255);
        open(device("环境", 31, 50, 0));
        RecyclerView list = page(0).findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the readings", () -> list.getAdapter().getItemCount() == 4 && Home.laidOut(list, 3));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) item.findViewById(R.id.tv_data)).getText() + " " + ((TextView) item.findViewById(R.id.tv_unit)).getText());
        }
        assertEquals(Arrays.asList("-12.3 ℃", "54.0 %", "500 lux", "300 ug/m3"), shown);
        // The page queried the sensor at address 50.
        assertEquals(50, frame(0x17, 0x61)[3]);
    }

    /** The door lock opens and closes. */
    @Test
    public void lock() throws Exception {
        open(device("门锁", 27, 60, 0));
        View lock = page(0);
        // The first tap sends command 0x01 to address 60 and shows the open image; the second
        // sends 0x02 and shows the closed one.
        click(lock, R.id.iv_mensuo);
        assertEquals(60, frame(0x08, 0x01)[3]);
        assertEquals(R.drawable.ic_mensuo_open, image(lock, R.id.iv_mensuo));
        click(lock, R.id.iv_mensuo);
        sent(0x08, 0x02);
        assertEquals(R.drawable.ic_mensuo_close, image(lock, R.id.iv_mensuo));
    }

    /** Projector, amplifier (with its channel menu), player, song machine, TV (with its key pad) and a cinema unit, by protocol. */
    @Test
    public void avByProtocol() throws Exception {
        open(device("投影仪", 24, 70, 0), device("功放", 39, 71, 0), device("播放器", 40, 72, 0),
                device("点歌机", 46, 73, 0), device("电视", 28, 74, 0), device("影院功放", 49, 75, 0), device("影院电视", 52, 76, 0));
        click(page(0), R.id.layout_hdim2);
        assertArrayEquals(new int[]{0, 2}, sent(0x08, 0x10));

        View amp = page(1);
        click(amp, R.id.tv_tongdao);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_3).performClick();
        byte[] channel = frame(0x08, 0x10);
        assertEquals(71, channel[3]);
        // The chosen channel 3 is byte 10 of the frame, and the label names it.
        assertEquals(3, channel[10]);
        shows(amp, R.id.tv_tongdao, "HDMI3");

        click(page(2), R.id.btn_play);
        assertEquals(72, frame(0x08, 0x14)[3]);
        click(page(3), R.id.btn_qiege);
        assertEquals(73, frame(0x08, 0x07)[3]);

        pressSeven(page(4));
        // Key 7 goes out as command 23 to the TV's address.
        assertEquals(74, frame(0x08, 23)[3]);

        click(page(5), R.id.btn_open);
        assertEquals(75, frame(0x42, 0x01)[3]);
        click(page(6), R.id.layout_ok);
        assertEquals(76, frame(0x45, 0x09)[3]);
    }

    /** Two TV pages side by side: each opens its key pad in itself, and a tap beside the keys closes it again. */
    @Test
    public void keyPadOfTheSecondTv() throws Exception {
        open(device("电视", 28, 74, 0), device("卧室电视", 28, 75, 0));
        View second = page(1);
        pressSeven(second);
        assertEquals(75, frame(0x08, 23)[3]);
        // The first TV page has no key pad, because each pad lives only in the page that opened
        // it.
        assertNull(page(0).findViewById(R.id.tv_7));
        // A tap in the page's container closes the pad but leaves the room screen open.
        click(second, R.id.layout_container);
        TestSupport.idleUntil("the key pad closed", () -> second.findViewById(R.id.tv_7) == null);
        assertFalse(room.isFinishing());
    }

    /** IR panels send the learned key (module 4) of each button, placed where it was stored. */
    @Test
    public void irPanels() throws Exception {
        DianqiBean universal = remote(device("遥控", 17, 80, 0), 2);
        // Moving button 1 to (60, 50) must place it right of and below button 0.
        universal.yktbtns.get(1).x = 60;
        universal.yktbtns.get(1).y = 50;
        open(universal, remote(device("红外投影", 41, 81, 0), 5), remote(device("红外功放", 42, 82, 0), 16),
                remote(device("红外电视", 44, 83, 0), 26), device("热水器", 38, 84, 3), remote(device("红外电视", 44, 85, 0), 1));
        View panel = page(0);
        View key = Home.withText(panel, "键0"), other = Home.withText(panel, "键1");
        assertTrue(other.getLeft() > key.getLeft() && other.getTop() > key.getTop());
        key.performClick();
        assertEquals(100, frame(0x04, 0x01)[3]);
        assertEquals("'键0'指令已发送", ShadowToast.getTextOfLatestToast());

        // The close button is this bean's button 1: address 101, channel 1.
        click(page(1), R.id.btn_close);
        byte[] close = frame(0x04, 0x01);
        assertEquals(101, close[3]);
        assertEquals(1, close[5]);

        View amp = page(2);
        click(amp, R.id.tv_tongdao);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_2).performClick();
        // The amplifier's channel 2 entry sends button 15's address, 100 + 15 = 115.
        assertEquals(115, frame(0x04, 0x01)[3]);
        shows(amp, R.id.tv_tongdao, "HDMI2");

        pressSeven(page(3));
        // Key 7 on the IR TV sends button 23's address, 100 + 23 = 123.
        assertEquals(123, frame(0x04, 0x01)[3]);

        click(page(4), R.id.btn_zhongbao);
        byte[] heat = frame(0x04, 0x01);
        assertEquals(84, heat[3]);
        assertEquals(4, heat[5]);

        // Only its first key is learned: the others send nothing.
        View tv = page(5);
        click(tv, R.id.btn_tv_shengyin);
        click(tv, R.id.btn_open);
        assertEquals(100, frame(0x04, 0x01)[3]);
    }

    /** A custom-protocol device sends its stored protocol by name. */
    @Test
    public void customProtocol() throws Exception {
        DianqiBean custom = device("投影幕", 34, 90, 2);
        custom.xyzdyName = "幕布下降";
        open(custom);
        View page = page(0);
        shows(page, R.id.tv_custom_pro, "幕布下降");
        click(page, R.id.tv_custom_pro);
        // Address 90 and channel 2 come from the device entry, and the stored name is what the
        // page shows and sends.
        byte[] f = frame(0x08, 0x41);
        assertEquals(90, f[3]);
        assertEquals((byte) 0xFF, f[4]);
        assertEquals(2, f[5]);
    }
}
