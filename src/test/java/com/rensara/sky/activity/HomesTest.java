/*
 * Robolectric tests for the account's homes, run against an `ApiServer` started fresh for each
 * test with one logged-in user. Homes are created and checked directly through the API. The
 * screens are reached the way a user reaches them: the main screen's settings popup, then the home
 * list, then a home's detail, rename, transfer and delete screens. `showsHomes` polls the list
 * until it matches, because the list loads asynchronously. `homesOf` asks the server for a user's
 * homes, so each test can confirm what the server actually changed or kept. `backToList` pauses
 * and resumes the list, so the list's resume handling runs again after changes made on other
 * screens.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.utils.Consts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The account's homes: list and switch, add, rename, transfer, delete. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {
    /**
     * The number used to log in. The transfer screen prefills it, and the server's last SMS code
     * is looked up by it.
     */
    private static final String MOBILE = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private UserModel user;
    /**
     * Kept as a controller, not just an activity, so `backToList` can pause and resume the list.
     */
    private ActivityController<SwitchRoomActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        user = TestSupport.logIn(app, api, MOBILE, "secret1");
    }

    @After
    public void tearDown() {
        // The app is disconnected before the API server stops.
        TestSupport.disconnect(app);
        api.stop();
    }

    private void addHome(String name, String deviceId, String pwd) throws Exception {
        TestSupport.addHome(api, user, name, deviceId, pwd);
    }

    /** The main screen's settings menu, account row. */
    private void openList() {
        new UserStore(app).setIp("127.0.0.1", "9");  // no gateway needed here
        // Granted before the main screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        // The settings button shows a popup window. Its account row starts the home list.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_account_setting).performClick();
        Intent[] next = new Intent[1];
        // The started intent is stored in a one-element array because the lambda can only capture
        // effectively final variables. Polling continues until an activity has been started.
        TestSupport.idleUntil("the home list", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The list is built from the intent the main screen actually sent, so any extras it
        // carries reach the list.
        listScreen = Robolectric.buildActivity(SwitchRoomActivity.class, next[0]).setup();
    }

    /** Back on the list from the screens above it. */
    private void backToList() {
        listScreen.pause().resume();
    }

    /** Waits until the list shows these homes, then the footer. */
    private void showsHomes(String... expected) {
        RecyclerView list = listScreen.get().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        TestSupport.idleUntil("homes " + Arrays.toString(expected), () -> {
            // Cleared on every poll, so each check reads the rows fresh.
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                // Rows without a `tv_name` view are skipped, such as the trailing footer.
                if (name != null) names.add(name.getText().toString());
            }
            // Requires exactly one extra child beyond the expected homes, so the list must also
            // show the footer. With no homes, only the footer remains.
            return names.equals(Arrays.asList(expected)) && list.getChildCount() == expected.length + 1;
        });
    }

    private View row(String name) {
        RecyclerView list = listScreen.get().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            // A null name matches a row that has no `tv_name` view, which is how `addAHome`
            // reaches the footer. Otherwise the name must match exactly.
            if (tv == null ? name == null : name != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Switches to a home from the list; answers the main screen it opens. */
    private MainActivity2 switchTo(String name) {
        row(name).findViewById(R.id.layout_qiehuan).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TestSupport.next(listScreen.get(), MainActivity2.class);
    }

    private HomeDetailActivity openDetail(String name) {
        row(name).findViewById(R.id.layout_edit).performClick();
        return TestSupport.next(listScreen.get(), HomeDetailActivity.class);
    }

    private List<String> homesOf(UserModel owner) throws Exception {
        // Reads the `value` array of the list endpoint for this user's id and keeps only each
        // home's name.
        JsonArray homes = TestSupport.call(api, "GET", "/api/v1/device/list/" + owner.getId(), null, null).getAsJsonArray("value");
        List<String> names = new ArrayList<>();
        homes.forEach(h -> names.add(h.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    @Test
    public void listAndSwitchDownloadsTheHomesData() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        addHome("家二", "AAAAAAAAAAAAAA2", "222222");
        JsonObject backup = new JsonObject();
        backup.addProperty("deviceId", "AAAAAAAAAAAAAA2");
        // Uploads a backup for the second home whose data holds one room, 书房. After switching,
        // that room should appear in the main screen's room list.
        backup.addProperty("data", "{\"rooms\":[{\"name\":\"书房\",\"devices\":[],\"scenes\":[]}]}");
        TestSupport.call(api, "POST", "/api/v1/device/backup/upload", backup, null);

        openList();
        showsHomes("家一", "家二");
        RecyclerView rooms = switchTo("家二").findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the rooms of 家二", () -> rooms.getChildCount() > 0
                && "书房".contentEquals(((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText()));
        MingouApplication myApp = MingouApplication.getInstance();
        // After a switch the list screen finishes, and both the shared data and the stored
        // preferences take the new home's id. The preferences also take its password.
        assertTrue(listScreen.get().isFinishing());
        assertEquals("AAAAAAAAAAAAAA2", myApp.allDatas.getRemoteId());
        UserStore store = new UserStore(app);
        assertEquals("AAAAAAAAAAAAAA2", store.getDeviceId());
        assertEquals("222222", store.getDevicePass());
    }

    /** A home without a backup starts from the default data; the current home offers no switch. */
    @Test
    public void switchToAHomeWithoutBackupTakesTheDefaultData() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        addHome("家二", "AAAAAAAAAAAAAA2", "222222");
        // Marks the second home as current before the list opens, so its switch control is hidden.
        new UserStore(app).setDeviceId("AAAAAAAAAAAAAA2");
        openList();
        showsHomes("家一", "家二");
        assertEquals(View.GONE, row("家二").findViewById(R.id.layout_qiehuan).getVisibility());

        switchTo("家一");
        MingouApplication myApp = MingouApplication.getInstance();
        // Parses the default data keeping only `@Expose` fields, then compares room count and
        // first room name with what the switch loaded.
        DataBean defaults = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(Consts.INSTANCE.getDEFAULT_DATA(), DataBean.class);
        assertEquals(defaults.getRoomsSize(), myApp.allDatas.getRoomsSize());
        assertEquals(defaults.getRoomName(0), myApp.allDatas.getRoomName(0));
        assertEquals("AAAAAAAAAAAAAA1", myApp.allDatas.getRemoteId());
        assertEquals("AAAAAAAAAAAAAA1", new UserStore(app).getDeviceId());
    }

    @Test
    public void addAHome() throws Exception {
        openList();
        showsHomes();
        // The footer row opens the add screen.
        row(null).performClick();
        AddHomeActivity add = TestSupport.next(listScreen.get(), AddHomeActivity.class);
        type(add, R.id.edit_name, "新家");
        // The id is exactly 15 characters of capitals and digits, and the password is 6 digits, so
        // both local checks pass.
        type(add, R.id.edit_id, "ABCDEFGHIJ12345");
        type(add, R.id.edit_password, "123456");
        add.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("添加成功");
        assertTrue(add.isFinishing());
        // The list is resumed after the add screen finishes, so the new home only appears after
        // `backToList`.
        backToList();
        showsHomes("新家");
    }

    /** Each check stops the add with its message; the server refuses an id already added. */
    @Test
    public void addHomeChecksTheIdAndPassword() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        AddHomeActivity add = Robolectric.buildActivity(AddHomeActivity.class).setup().get();
        type(add, R.id.edit_name, "新家");
        // The first attempt fails on the id: it is 14 characters, one short. The second fails on
        // the password: it is 5 digits. These checks toast as soon as the button is clicked.
        type(add, R.id.edit_id, "ABCDEFGHIJ1234");
        type(add, R.id.edit_password, "123456");
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入设备ID（15位只包含大写字母和数字的组合）", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_id, "ABCDEFGHIJ12345");
        type(add, R.id.edit_password, "12345");
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals("设备密码必须是6位数字", ShadowToast.getTextOfLatestToast());
        // This id is already on the server. The server's refusal keeps the screen open, and the
        // server's list is unchanged.
        type(add, R.id.edit_id, "AAAAAAAAAAAAAA1");
        type(add, R.id.edit_password, "123456");
        add.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("该设备已被添加");
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("家一"), homesOf(user));
    }

    @Test
    public void renameAHome() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        openList();
        showsHomes("家一");
        HomeDetailActivity detail = openDetail("家一");
        assertEquals("家一", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        detail.findViewById(R.id.layout_name).performClick();
        // The rename screen is started for a result. The test builds it from the recorded intent
        // and feeds its result code and intent back to the detail screen by hand.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        EditHomeNameActivity edit = Robolectric.buildActivity(EditHomeNameActivity.class, request.intent).setup().get();
        type(edit, R.id.edit_name, "老家");
        edit.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("修改成功");
        assertTrue(edit.isFinishing());
        shadowOf(detail).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老家", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The detail is finished before the list resumes, so the list shows the new name
        // afterwards.
        detail.finish();
        backToList();
        showsHomes("老家");
    }

    private TransferActivity2 openTransfer(String name) {
        HomeDetailActivity detail = openDetail(name);
        detail.findViewById(R.id.layout_transfer).performClick();
        TransferActivity transfer = TestSupport.next(detail, TransferActivity.class);
        // The first transfer screen's confirm leads to the second, where the current number is
        // prefilled and a code is requested.
        transfer.findViewById(R.id.btn_confirm).performClick();
        TransferActivity2 transfer2 = TestSupport.next(transfer, TransferActivity2.class);
        assertEquals(MOBILE, ((EditText) transfer2.findViewById(R.id.edit_phone)).getText().toString());
        transfer2.findViewById(R.id.btn_code).performClick();
        TestSupport.toastShown("验证码已发送");
        return transfer2;
    }

    @Test
    public void transferAHomeToAnotherMobile() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        addHome("家二", "AAAAAAAAAAAAAA2", "222222");
        JsonObject other = TestSupport.register(api, "13900000002", "secret2");
        openList();
        showsHomes("家一", "家二");
        TransferActivity2 transfer2 = openTransfer("家二");
        // Uses the code the server last issued for the logged-in number, then names the registered
        // second number as the receiver.
        type(transfer2, R.id.edit_code, api.lastCode(MOBILE));
        type(transfer2, R.id.edit_phone_2, "13900000002");
        transfer2.findViewById(R.id.btn_submit).performClick();
        TestSupport.toastShown("过户成功");
        assertTrue(transfer2.isFinishing());
        backToList();
        showsHomes("家一");
        UserModel otherUser = new Gson().fromJson(other.get("user"), UserModel.class);
        // The second user now owns the home on the server, and the first user's list no longer
        // shows it.
        assertEquals(Collections.singletonList("家二"), homesOf(otherUser));
    }

    private PopupWindow openDelete(HomeDetailActivity detail) {
        detail.findViewById(R.id.btn_delete).performClick();
        // The delete button opens a popup for the SMS code. The code request's toast is checked by
        // the caller.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void deleteAHome() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        addHome("家二", "AAAAAAAAAAAAAA2", "222222");
        openList();
        showsHomes("家一", "家二");
        HomeDetailActivity detail = openDetail("家一");
        View pop = openDelete(detail).getContentView();
        TestSupport.toastShown("验证码已发送");
        ((EditText) pop.findViewById(R.id.edit_code)).setText(api.lastCode(MOBILE));
        pop.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("删除成功");
        assertTrue(detail.isFinishing());
        backToList();
        showsHomes("家二");
    }

    /** A wrong SMS code stops a transfer and a delete; the current home can't be deleted at all. */
    @Test
    public void wrongCodeOrCurrentHomeChangesNothing() throws Exception {
        addHome("家一", "AAAAAAAAAAAAAA1", "111111");
        addHome("家二", "AAAAAAAAAAAAAA2", "222222");
        TestSupport.register(api, "13900000002", "secret2");
        // The second home is made current before the list opens, so it is the one the delete check
        // below refuses.
        new UserStore(app).setDeviceId("AAAAAAAAAAAAAA2");
        openList();
        showsHomes("家一", "家二");
        TransferActivity2 transfer2 = openTransfer("家一");
        // Chosen to differ from the issued code in every case: 000001 when the real code is
        // 000000, otherwise 000000.
        String wrong = api.lastCode(MOBILE).equals("000000") ? "000001" : "000000";
        type(transfer2, R.id.edit_code, wrong);
        type(transfer2, R.id.edit_phone_2, "13900000002");
        transfer2.findViewById(R.id.btn_submit).performClick();
        TestSupport.toastShown("验证码错误");
        assertFalse(transfer2.isFinishing());

        HomeDetailActivity detail = openDetail("家一");
        View pop = openDelete(detail).getContentView();
        TestSupport.toastShown("验证码已发送");
        ((EditText) pop.findViewById(R.id.edit_code)).setText(wrong);
        pop.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("验证码错误");
        assertFalse(detail.isFinishing());

        HomeDetailActivity current = openDetail("家二");
        // Records the latest popup first. Comparing it afterwards with `assertSame` shows that the
        // refused delete opened no new popup.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        current.findViewById(R.id.btn_delete).performClick();
        assertEquals("无法删除正在选中的房屋，请切换至其他房屋后再进行此操作。", ShadowToast.getTextOfLatestToast());
        assertSame(before, shadowOf(app).getLatestPopupWindow());
        // The server still lists both homes in their original order, so neither the failed
        // transfer nor the failed delete changed anything.
        assertEquals(Arrays.asList("家一", "家二"), homesOf(user));
    }
}
