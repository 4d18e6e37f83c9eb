/*
 * Checks project backup and restore through the project and other settings screens, each test
 * starting from a logged-in, connected home built by ProjectScreens.home. It runs over the api
 * server and gateway that ProjectScreens starts before and stops after every test. A test records
 * saved(), the home data as the app serializes it, then backs up, changes and restores it.
 * Comparing saved() again shows whether the restore replaced the in-memory data. Gateway backups
 * are checked block by block, server backups through the api's download route, and templates
 * through their list dialog.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.dialog;
import static com.rensara.sky.activity.ProjectScreens.press;
import static com.rensara.sky.activity.ProjectScreens.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Backing the project up to the gateway and to the server, restoring it, and loading a template. */
@RunWith(RobolectricTestRunner.class)
public class ProjectBackupTest extends ProjectScreens {
    /** A home whose custom-protocol data doesn't compress, so its backup needs several 512-byte blocks. */
    private static String home() {
        StringBuilder data = new StringBuilder();
        Random random = new Random(7);
        // Seed 7 makes the 1500 random bytes identical on every run; each is written as two hex
        // digits and a space, 4500 characters in all.
        for (int i = 0; i < 1500; i++) data.append(String.format("%02X ", random.nextInt(256)));
        return "{\"rooms\":[{\"name\":\"时序电源\",\"uuid\":\"r0\",\"devices\":[],\"scenes\":[]},"
                + "{\"name\":\"客厅\",\"uuid\":\"r1\",\"devices\":[{\"name\":\"主灯\",\"type\":1,\"addr\":17,\"channel\":2},"
                + "{\"name\":\"投影幕\",\"type\":34,\"addr\":5,\"channel\":1,\"chlType\":255,\"xyzdyData\":\"" + data + "\"}],"
                + "\"scenes\":[]}],\"guides\":[],\"settings\":{\"Light_Speed\":2}}";
    }

    @Test
    public void backupGoesToTheGatewayInBlocksAndIsRestoredFromIt() throws Exception {
        MainActivity2 main = ProjectScreens.home(api, gateway, home());
        ProjectSettingActivity project = ProjectScreens.project(main);
        // The data as saved before the backup, compared with the restored data at the end.
        String before = saved();

        click(project, R.id.layout_upload);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("备份成功");
        List<byte[]> blocks = gateway.received(0x40, 0x01);
        // The data needs at least three blocks, and each block states the total count and its own
        // number.
        assertTrue(blocks.size() >= 3);
        for (int i = 0; i < blocks.size(); i++) {
            assertEquals(blocks.size(), blocks.get(i)[4]);   // count
            assertEquals(i + 1, blocks.get(i)[5]);           // 1-based block number
        }

        // Renaming room 1 changes the live data, so matching before afterwards shows that the
        // restore put the backed-up data back.
        MingouApplication.getInstance().allDatas.rooms.get(1).name = "书房";
        OtherSettingActivity other = ProjectScreens.otherSettings(main);
        click(other, R.id.layout_backups);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("数据恢复完成，请关闭App后重新打开");
        assertEquals(before, saved());
        // Exactly one restore request frame reaches the gateway.
        assertEquals(1, gateway.received(0x40, 0x02).size());
    }

    @Test
    public void backupGoesToTheServerAndIsRestoredFromIt() throws Exception {
        MainActivity2 main = ProjectScreens.home(api, gateway, home());
        ProjectSettingActivity project = ProjectScreens.project(main);
        String before = saved();

        click(project, R.id.layout_remote_upload);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("上传成功");
        // The server must hold exactly the serialized data, under value.data, for this device id.
        JsonObject stored = TestSupport.call(api, "GET", "/api/v1/device/backup/download/" + ProjectScreens.DEVICE_ID, null, null);
        assertEquals(before, stored.getAsJsonObject("value").get("data").getAsString());

        MingouApplication.getInstance().allDatas.rooms.get(1).name = "书房";
        OtherSettingActivity other = ProjectScreens.otherSettings(main);
        click(other, R.id.layout_remote_restore);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("下载备份完成，请关闭App后重新打开");
        assertEquals(before, saved());
    }

    @Test
    public void templateFromTheServerReplacesTheProjectButKeepsTheDeviceId() throws Exception {
        // Templates are listed in the order they are added, so item 1 is the second one and item 0
        // loads the first.
        api.addTemplate("别墅", "{\"rooms\":[{\"name\":\"影音室\",\"uuid\":\"t1\",\"devices\":[{\"name\":\"筒灯\",\"type\":1,\"addr\":20,\"channel\":1}],\"scenes\":[]}]}");
        api.addTemplate("公寓", "{\"rooms\":[{\"name\":\"卧室\",\"uuid\":\"t2\",\"devices\":[],\"scenes\":[]}]}");
        ProjectSettingActivity project = ProjectScreens.project(ProjectScreens.home(api, gateway, home()));
        MingouApplication myApp = MingouApplication.getInstance();
        // A remote id set before the load must survive the template.
        myApp.allDatas.setRemoteId("100000000000009");

        click(project, R.id.layout_template_setting);
        // The test idles until the dialog's list holds both templates.
        TestSupport.idleUntil("the template list", () -> dialog() != null && dialog().getListView() != null
                && dialog().getListView().getCount() == 2);
        assertEquals("公寓", dialog().getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog()).clickOnItem(0);
        TestSupport.toastShown("模板加载完成，请关闭App后重新打开");

        // The project now holds only the template's single room and its device.
        assertEquals(1, myApp.allDatas.rooms.size());
        assertEquals("影音室", myApp.allDatas.rooms.get(0).name);
        assertEquals("筒灯", myApp.allDatas.rooms.get(0).devices.get(0).getDevice().name);
        assertEquals("100000000000009", myApp.allDatas.getRemoteId());
    }

    @Test
    public void restoringWithoutABackupSaysSoAndKeepsTheProject() throws Exception {
        // No backup exists on either side.
        MainActivity2 main = ProjectScreens.home(api, gateway, home());
        String before = saved();
        OtherSettingActivity other = ProjectScreens.otherSettings(main);

        // The gateway restore fails and the server one reports that there is no backup; the data
        // stays as it was.
        click(other, R.id.layout_backups);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("数据恢复失败。");
        click(other, R.id.layout_remote_restore);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("暂无备份");
        assertEquals(before, saved());
    }
}
