/*
 * Checks the main screen's device tab, which shows one tile per device type in the home, and what
 * each tile opens. deviceTab builds a home with three rooms, one of them the hidden room, starts
 * main on a test gateway and switches to pager page 3. The tests then open the light list or the
 * per-device pager from a tile and check the gateway's recorded frames.
 */
package com.rensara.sky.fragment;

import static com.rensara.sky.Home.device;
import static com.rensara.sky.Home.room;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.activity.DeviceListActivity;
import com.rensara.sky.activity.LightListActivity;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.application.MingouApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Gateway;

/** The device tab: a tile per device type present, opening the lights list or the pager of that type's devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;
    private MainActivity2 main;

    @After
    public void stop() {
        Home.close(gateway);
    }

    /**
     * Reads a text from a bound item; the position must already be laid out, or the view holder
     * lookup returns null.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private RecyclerView deviceTab() throws Exception {
        gateway = TestSupport.startGateway(app, 30);
        // Marks 吊灯 (address 3, channel 0) as on, so the bedside lamp on channel 1 is the only
        // light that reads off.
        gateway.setStatus(1, 3, 0, 0, 0x01);
        Home.use(false, room("客厅", device("吊灯", 1, 3, 0), device("空调", 2, 5, 0)),
                room(MingouApplication.hideRoomName, device("电源", 1, 8, 0), device("幕布", 25, 8, 0)),
                room("卧室", device("床头灯", 1, 3, 1), device("挂机", 2, 6, 0)));
        main = Home.main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        RecyclerView tiles = Home.fragment(main, DeviceFragment.class).getView().findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the tiles", () -> Home.laidOut(tiles, 1));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) names.add(text(tiles, i, R.id.tv_name));
        // The hidden room's devices get no tile and each type shows once, so the lights and air
        // conditioners of the other rooms give just two tiles.
        assertEquals(Arrays.asList("灯", "空调"), names);
        return tiles;
    }

    @Test
    public void lightTileListsTheLightsWhichSwitch() throws Exception {
        RecyclerView tiles = deviceTab();
        Home.click(tiles, 0);
        LightListActivity lights = TestSupport.next(main, LightListActivity.class);
        RecyclerView list = lights.findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the lights", () -> Home.laidOut(list, 1));
        assertEquals("客厅-吊灯", text(list, 0, R.id.tv_name));
        assertEquals("卧室-床头灯", text(list, 1, R.id.tv_name));
        ImageView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_box);
        // Both lights read their state from the gateway: the ceiling lamp on, the bedside lamp
        // off.
        TestSupport.idleUntil("the read state", () -> Home.image(second).toString().endsWith("_0.png")
                && Home.image(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box)).toString().endsWith("_on.png"));
        second.performClick();
        TestSupport.idleUntil("床头灯 on", () -> Home.image(second).toString().endsWith("_on.png"));
        // The first switch command carries the lamp's address 3 at byte 3 and its channel 1 at
        // byte 5.
        byte[] open = gateway.received(0x01, 0x01).get(0);
        assertEquals(3, open[3]);
        assertEquals(1, open[5]);
    }

    @Test
    public void otherTileOpensAPageForEachDevice() throws Exception {
        RecyclerView tiles = deviceTab();
        Home.click(tiles, 1);
        DeviceListActivity pages = TestSupport.next(main, DeviceListActivity.class);
        ViewPager pager = pages.findViewById(R.id.pager);
        // Only the two air conditioners outside the hidden room get pages, titled room-name.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("卧室-挂机", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1, false);
        // Each page queries its own unit, at addresses 5 and 6.
        TestSupport.idleUntil("both air conditioners read", () -> gateway.received(0x08, 0x6D).stream().anyMatch(f -> f[3] == 5)
                && gateway.received(0x08, 0x6D).stream().anyMatch(f -> f[3] == 6));
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form.
        assertEquals(KongTiaoFragment.class,
                pages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getClass());
    }
}
