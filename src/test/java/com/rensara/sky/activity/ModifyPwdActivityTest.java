/*
 * Tests the device password change against the API server started by TestSupport. open logs in,
 * adds a home whose device password is 123456, stores that same value locally and requests an SMS
 * code. fill submits the form with one new password in both new fields, and serverTakes asks the
 * server whether it accepts a password. Each test then compares the stored password and the
 * server's answer after a correct or a wrong old password.
 */
package com.rensara.sky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.store.preference.UserStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** Changing the device (remote) password: an SMS code, the server's device/modifyPsw, then the stored one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {
    private static final String MOBILE = "13800000016";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started inside open, so every test must call open before tearDown stops it.
     */
    private ApiServer api;

    @After
    public void tearDown() {
        api.stop();
    }

    private ModifyPwdActivity open() throws Exception {
        api = TestSupport.startApi();
        UserModel user = TestSupport.logIn(app, api, MOBILE, "secret16", "100000000000002");
        TestSupport.addHome(api, user, "家", "100000000000002", "123456");
        // The local copy equals the server's, so the tests can tell whether the screen overwrites
        // it.
        new UserStore(app).setDevicePass("123456");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        screen.findViewById(R.id.btn_code).performClick();
        // The code must be sent before the form is filled, since the tests read it back with
        // lastCode.
        TestSupport.toastShown("验证码已发送");
        return screen;
    }

    private void fill(ModifyPwdActivity screen, String code, String oldPwd, String newPwd) {
        ((EditText) screen.findViewById(R.id.edit_code)).setText(code);
        ((EditText) screen.findViewById(R.id.edit_old_pwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.edit_new_pwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.edit_new_pwd_again)).setText(newPwd);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    private boolean serverTakes(String pwd) {
        try {
            // Any failure of the call, an exception or a failed assertion inside TestSupport.call,
            // counts as the password being refused.
            TestSupport.call(api, "GET", "/api/v1/device/active-status/100000000000002?devicePwd=" + pwd, null, null);
            return true;
        } catch (Exception | AssertionError refused) {
            return false;
        }
    }

    @Test
    public void changesTheDevicePassword() throws Exception {
        ModifyPwdActivity screen = open();
        fill(screen, api.lastCode(MOBILE), "123456", "246810");
        TestSupport.toastShown("修改成功");
        // A successful change closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("246810", new UserStore(app).getDevicePass());
        assertTrue(serverTakes("246810"));
        assertFalse(serverTakes("123456"));
    }

    @Test
    public void wrongOldPasswordKeepsTheStoredOne() throws Exception {
        ModifyPwdActivity screen = open();
        fill(screen, api.lastCode(MOBILE), "111111", "246810"); // wrong old password
        TestSupport.toastShown("原设备密码错误");
        // A wrong old password keeps the screen open and leaves both the local and the server
        // password at 123456.
        assertFalse(screen.isFinishing());
        assertEquals("123456", new UserStore(app).getDevicePass());
        assertTrue(serverTakes("123456"));
    }
}
