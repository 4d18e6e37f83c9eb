/*
 * Checks the gate before project settings and the local firmware update. The password test clears
 * the engineering flag that ProjectScreens.project sets, so the settings menu asks for a password.
 * The firmware test writes files to external storage and picks one in the file picker. It then
 * hands the picker's result back to project settings and reassembles the blocks the gateway
 * records.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.leon.lfilepickerlibrary.FilePickerActivity;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Project settings: the engineering password before them, and updating the gateway's firmware. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSettingTest extends ProjectScreens {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void projectSettingsAskForTheEngineeringPassword() throws Exception {
        MainActivity2 main = ProjectScreens.home(api, gateway, ElectricGuideTest.HOME);
        // Cleared after the home is open, so the menu item shows the password dialog instead of
        // opening the screen.
        MingouApplication.isEngineEntered = false;
        // Each attempt reopens the menu; an empty password and a wrong one are each refused with
        // their own toast.
        for (String[] attempt : new String[][]{{"", "密码不能为空！"}, {"123456", "密码输入错误！"}}) {
            click(main, R.id.iv_setting);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_project_setting).performClick();
            ProjectScreens.find(ProjectScreens.dialog().getWindow().getDecorView(), EditText.class).setText(attempt[0]);
            ProjectScreens.press(DialogInterface.BUTTON_POSITIVE);
            TestSupport.toastShown(attempt[1]);
        }
        // Neither attempt starts the project screen or sets the flag.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(MingouApplication.isEngineEntered);
    }

    @Test
    public void pickedFirmwareGoesToTheGatewayIn512ByteBlocks() throws Exception {
        // 1300 bytes need three 512-byte blocks, 1536 bytes, which leaves 236 bytes to pad.
        byte[] firmware = new byte[1300];
        new Random(3).nextBytes(firmware);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        Files.write(new File(dir, "gateway-v2.bin").toPath(), firmware);
        // A file without the .bin ending, which the picker must leave out.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        ProjectSettingActivity project = ProjectScreens.project(ProjectScreens.home(api, gateway, ElectricGuideTest.HOME));

        click(project, R.id.layout_update_local);
        FilePickerActivity picker = TestSupport.next(project, FilePickerActivity.class);
        ListView files = ProjectScreens.find(picker.getWindow().getDecorView(), ListView.class);
        List<String> shown = Arrays.asList(item(files, 0), item(files, 1));
        // The picker shows only the parent entry and the firmware file.
        assertEquals(Arrays.asList("..", "gateway-v2.bin"), shown);
        files.performItemClick(null, 1, 1);
        ProjectScreens.returnResult(project, picker);

        TestSupport.toastShown("升级成功");
        List<byte[]> blocks = gateway.received(0x20, 0x51);
        assertEquals(3, blocks.size());
        byte[] sent = new byte[3 * 512];
        for (int i = 0; i < 3; i++) {
            byte[] f = blocks.get(i);
            // Each block's header carries the count 3 and its zero-based index i; the 512 data
            // bytes follow from offset 13 and are reassembled in order.
            assertArrayEquals(new byte[]{0, 3, 0, (byte) i}, Arrays.copyOfRange(f, 9, 13));
            System.arraycopy(f, 13, sent, i * 512, 512);
        }
        assertArrayEquals(firmware, Arrays.copyOf(sent, 1300));
        // The tail of the last block past the file's 1300 bytes is padded with 0xFF.
        for (int i = 1300; i < sent.length; i++) assertEquals((byte) 0xFF, sent[i]);
    }

    private static String item(ListView list, int i) {
        return list.getAdapter().getItem(i).toString();
    }
}
