/*
 * Drives the scene tab of the main screen against a Gateway started with a given number of trial
 * days. The tab is built from three rooms, the middle one named MingouApplication.hideRoomName.
 * The first test checks three things: the hidden room's scene is left out, cancelling the confirm
 * dialog sends nothing, and confirming sends one frame carrying the chosen scene's numbers. The
 * second test checks that with no trial days left, confirming only shows the failure toast. stop
 * closes the gateway after every test.
 */
package com.rensara.sky.fragment;

import static com.rensara.sky.Home.room;
import static com.rensara.sky.Home.scene;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.application.MingouApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** The scene tab: every visible room's scenes, run after the confirm question when it is set. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;

    @After
    public void stop() {
        // Runs after each test, so no gateway from one test outlives it.
        Home.close(gateway);
    }

    private RecyclerView sceneTab(int trialDays) throws Exception {
        gateway = TestSupport.startGateway(app, trialDays);
        // The hidden room sits between the two shown ones, so adapter position 0 is the first
        // room's scene and position 1 the last room's. The last room's scene is built with 2 and
        // 3, the values the first test later finds at bytes 3 and 5 of the sent frame.
        Home.use(true, room("客厅", scene("回家", 2, 1)), room(MingouApplication.hideRoomName, scene("时序", 9, 1)),
                room("卧室", scene("睡眠", 2, 3)));
        MainActivity2 main = Home.main();
        return Home.fragment(main, SceneFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Every click on a scene must raise the confirm question; the dialog is returned so the caller
     * picks which button to press.
     */
    private static AlertDialog clickAndAsk(RecyclerView list, int position) {
        Home.click(list, position);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认发送情景？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        return ask;
    }

    @Test
    public void sceneRunsAfterTheConfirmQuestion() throws Exception {
        RecyclerView list = sceneTab(30);
        // Position 1 is read only after it is laid out, since findViewHolderForAdapterPosition
        // gives null for a position without a bound holder.
        TestSupport.idleUntil("the scenes", () -> Home.laidOut(list, 1));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("卧室\n睡眠", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());

        // Cancel comes first and confirm second, so the single frame expected below proves the
        // cancel sent nothing.
        clickAndAsk(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        clickAndAsk(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toastShown("情景发送成功");
        assertEquals(1, gateway.received(0x05, 0x10).size());
        byte[] run = gateway.received(0x05, 0x10).get(0);
        assertEquals(2, run[3]);
        assertEquals(3, run[5]);
    }

    @Test
    public void expiredTrialSaysTheGatewayIsNotActivated() throws Exception {
        RecyclerView list = sceneTab(0);
        // With 0 trial days the tab is clicked at once, without waiting for layout; the toast
        // replaces the success one.
        clickAndAsk(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toastShown("设备末激活，试用已到期，情景执行失败");
    }
}
