/*
 * Drives the room settings screen under Robolectric against the application's data and a photo
 * server reached through the inherited api field. Each test opens the screen from the HOME project
 * and works the room form and its picture sheet. Results from started screens are handed back by
 * hand, and back() makes the list reload before it is read. shown() reads names from the visible
 * rows, and rooms() reads the stored list, so each change is checked on screen and in the data.
 * The first room, "时序电源", is the one the form and the list refuse.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.popup;
import static com.rensara.sky.activity.ProjectScreens.press;
import static com.rensara.sky.activity.ProjectScreens.returnResult;
import static com.rensara.sky.activity.ProjectScreens.row;
import static com.rensara.sky.activity.ProjectScreens.text;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PicturePickerActivity;
import com.luck.picture.lib.PictureSelector;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.RoomBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


/** Rooms: the room list (add, rename, delete, reorder) and the room form with its name and picture. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingTest extends ProjectScreens {
    /**
     * Three rooms, r0 to r2, and only r1 has a picture. The rename step checks that this asset
     * path survives a name change, and the refusal test expects exactly these three rooms to
     * remain.
     */
    private static final String HOME = "{\"rooms\":["
            + "{\"name\":\"时序电源\",\"uuid\":\"r0\",\"devices\":[],\"scenes\":[]},"
            + "{\"name\":\"客厅\",\"uuid\":\"r1\",\"roomPicture\":\"file:///android_asset/room_pic_1.png\",\"devices\":[],\"scenes\":[]},"
            + "{\"name\":\"卧室\",\"uuid\":\"r2\",\"devices\":[],\"scenes\":[]}],"
            + "\"guides\":[],\"settings\":{\"Light_Speed\":2}}";
    private ActivityController<RoomSettingActivity> screen;
    /**
     * The same RecyclerView for the whole test, so later reads see each reload of its adapter.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        screen = open(HOME, R.id.layout_room_manager, RoomSettingActivity.class);
        list = screen.get().findViewById(R.id.recycler_view);
    }

    /**
     * The rooms as the application holds them; checking these next to shown() tells a change on
     * screen apart from a change in the data.
     */
    private static List<RoomBean> rooms() {
        return MingouApplication.getInstance().allDatas.rooms;
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // The adapter holds one more item than there are rooms: the first test reads three names
        // from HOME's three rooms. So the loop stops one short of the item count and leaves that
        // last item out.
        for (int i = 0; i + 1 < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.tv_name));
        return names;
    }

    private AddRoomActivity addForm() {
        // The add button starts the room form, and TestSupport.next returns it so the caller can
        // drive the form directly.
        click(screen.get(), R.id.btn_add_room);
        return TestSupport.next(screen.get(), AddRoomActivity.class);
    }

    /** The picture choice sheet of the room form: 0 the phone, 1 the server's library. */
    private static void pictureFrom(AddRoomActivity form, int choice) {
        click(form, R.id.layout_change_image);
        // The sheet is a DialogFragment whose transaction runs on the main looper, so it can be
        // found by its "simple" tag only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("simple");
        row(sheet.getView().findViewById(R.id.recycler_view), choice).performClick();
    }

    /** Back on the room list, which reloads when it shows again. */
    private void back() {
        // Pausing and resuming is enough to make the list show again, without opening and closing
        // another activity.
        screen.pause().resume();
    }

    /**
     * Add, rename, delete and reorder run as one sequence, so each step starts from the rooms the
     * step before left.
     */
    @Test
    public void roomsAreAddedRenamedDeletedAndReordered() throws Exception {
        // The server's library gets one photo in the group "卧室". photo is the full URL the new
        // room's picture must equal, built from the server's port and the path that addPhoto
        // returns.
        String photo = "http://127.0.0.1:" + api.port() + api.addPhoto("卧室", "bed.png", new byte[]{1, 2, 3});
        assertEquals(Arrays.asList("时序电源", "客厅", "卧室"), shown());

        // Add: a default name from the popup, a picture from the server's library.
        AddRoomActivity form = addForm();
        // view_3 opens a popup of default names, and position 2 fills the name field with "主卧".
        click(form, R.id.view_3);
        row(popup().findViewById(R.id.recycler_view), 2).performClick();
        assertEquals("主卧", text(form.getWindow().getDecorView(), R.id.edit_name));
        // Choice 1 opens the server's library, which loads its groups after the screen is shown.
        // The test waits for the one group, then taps that group's first photo.
        pictureFrom(form, 1);
        PickPhotoActivity library = TestSupport.next(form, PickPhotoActivity.class);
        RecyclerView groups = library.findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the photo library", () -> groups.getAdapter().getItemCount() == 1);
        assertEquals("卧室", text(row(groups, 0), R.id.tv_name));
        row(row(groups, 0).findViewById(R.id.recycler_view), 0).performClick();
        // The library was started for a result, so its result must reach the form before confirm
        // can use the chosen photo.
        returnResult(form, library);
        click(form, R.id.btn_confirm);
        // A finishing form means confirm accepted the name and picture, and the new room is
        // appended at index 3.
        assertTrue(form.isFinishing());
        back();
        assertEquals(Arrays.asList("时序电源", "客厅", "卧室", "主卧"), shown());
        assertEquals(photo, rooms().get(3).roomPicture);

        // Rename: the picture stays.
        row(list, 1).performClick();
        // Tapping a room row opens the same form with that room's name filled in, and only the
        // name is retyped.
        form = TestSupport.next(screen.get(), AddRoomActivity.class);
        assertEquals("客厅", text(form.getWindow().getDecorView(), R.id.edit_name));
        type(form, R.id.edit_name, "会客厅");
        click(form, R.id.btn_confirm);
        back();
        assertEquals("会客厅", rooms().get(1).name);
        assertEquals("file:///android_asset/room_pic_1.png", rooms().get(1).roomPicture);

        // Edit mode: delete the bedroom, move the new room up.
        shadowOf(screen.get()).clickMenuItem(R.id.action);
        // In edit mode each row shows a cross. Position 2 is "卧室", and the deletion waits for the
        // positive button of the confirmation dialog.
        row(list, 2).findViewById(R.id.iv_cross).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("时序电源", "会客厅", "主卧"), shown());
        // The drag goes through the ItemTouchHelper's callback, read from its private mCallback
        // field, so onMove runs without touch events. Moving position 2 over 1 puts "主卧" above
        // "会客厅".
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(screen.get().getHelper(), "mCallback");
        drag.onMove(list, list.getChildViewHolder(row(list, 2)), list.getChildViewHolder(row(list, 1)));
        // The same menu item leaves edit mode, and the new order is then checked both on screen
        // and in the stored rooms.
        shadowOf(screen.get()).clickMenuItem(R.id.action);
        assertEquals(Arrays.asList("时序电源", "主卧", "会客厅"), shown());
        List<String> stored = new ArrayList<>();
        for (RoomBean r : rooms()) stored.add(r.name);
        assertEquals(Arrays.asList("时序电源", "主卧", "会客厅"), stored);
    }

    @Test
    public void roomPictureFromThePhoneIsUploadedToTheServer() throws Exception {
        // A 40 by 30 PNG written into the emulated DCIM folder is the only picture the phone
        // picker offers, as the count of 1 checks.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sofa.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AddRoomActivity form = addForm();
        type(form, R.id.edit_name, "书房");
        pictureFrom(form, 0);
        PicturePickerActivity picker = TestSupport.next(form, PicturePickerActivity.class);
        ListView pictures = ProjectScreens.find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(1, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 0, 0);
        // The picker's result carries the compressed file's path, which is kept to compute the
        // bytes the upload should have.
        String compressed = PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent()).get(0).getCompressPath();
        returnResult(form, picker);

        JsonObject[] uploaded = new JsonObject[1];
        // The wait ends once the server lists an uploaded photo and the form's progress bar is no
        // longer visible, so confirm is not pressed while the upload still shows progress.
        TestSupport.idleUntil("the upload", () -> (uploaded[0] = uploadedPhoto()) != null
                && form.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE);
        click(form, R.id.btn_confirm);
        String url = uploaded[0].get("imageUrl").getAsString();
        assertEquals(url, rooms().get(3).roomPicture);
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Expected bytes are the compressed file decoded and encoded again as JPEG at quality
            // 50. What the server serves at the URL must match them byte for byte, so any other
            // encoding of the upload fails here.
            BitmapFactory.decodeFile(compressed).compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
            assertArrayEquals(jpeg.toByteArray(), readAll(in));
        }
    }

    /** The picture the server got through file/upload, shown in its library; null before. */
    private JsonObject uploadedPhoto() {
        // Lists every photo group on the server and returns the first banner of the group named
        // "上传". It returns null while no such group exists, which lets it act as a wait condition.
        try {
            JsonArray groups = TestSupport.call(api, "GET", "/api/v1/photo/listAll", null, null).getAsJsonArray("value");
            for (int i = 0; i < groups.size(); i++) {
                JsonObject g = groups.get(i).getAsJsonObject();
                if (g.get("name").getAsString().equals("上传")) return g.getAsJsonArray("banners").get(0).getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            // A failing request becomes an AssertionError, so the test fails instead of reading
            // the error as "not uploaded yet".
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop, and each pass copies only
        // the n bytes just read.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void roomFormAndListRefuseWhatTheyMust() throws Exception {
        // Each refusal is checked by its toast. The form stays open throughout, and the count
        // stays at 3, so none of the three names was accepted.
        AddRoomActivity form = addForm();
        type(form, R.id.edit_name, "");
        click(form, R.id.btn_confirm);
        TestSupport.toastShown("请填写房间名");
        type(form, R.id.edit_name, "时序电源");
        click(form, R.id.btn_confirm);
        TestSupport.toastShown("无法添加时序电源");
        // Eleven characters, one more than the ten the toast allows.
        type(form, R.id.edit_name, "一二三四五六七八九十一");
        click(form, R.id.btn_confirm);
        TestSupport.toastShown("房间名不能超过10个字");
        assertFalse(form.isFinishing());
        assertEquals(3, rooms().size());

        // Row 0 is "时序电源": tapping it and its cross in edit mode are both refused, and the stored
        // count stays at HOME's three.
        row(list, 0).performClick();
        TestSupport.toastShown("无法编辑时序电源");
        shadowOf(screen.get()).clickMenuItem(R.id.action);
        row(list, 0).findViewById(R.id.iv_cross).performClick();
        TestSupport.toastShown("无法删除时序电源");
        assertEquals(3, rooms().size());
    }
}
