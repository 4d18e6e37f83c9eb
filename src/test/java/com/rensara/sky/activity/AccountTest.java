/*
 * Runs the account screens against an API server started for each test; TestSupport.startApi
 * points the app's base URLs at it. setUp first runs the push service start that the application
 * queued, so a client id is stored, and several tests then check that the server holds that id for
 * the mobile. Each test types into fields, clicks, and follows the started screens with
 * TestSupport.next. Successful paths end once the homes screen shows its empty list. Refusal paths
 * wait for the server's message as a toast, then check that no screen started and no login was
 * stored. tearDown ends all socket connections, stops the server, and stops the gateway if one was
 * started.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.receiver.GTPushService;
import com.rensara.sky.store.preference.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.Gateway;

/** The account jobs through their screens against the server stand-in, and the refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MOBILE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    /**
     * Only the logout test starts a gateway; otherwise this stays null, which tearDown checks
     * before stopping it.
     */
    private Gateway gateway;
    /**
     * The id the push service stored; comparing it with the server's record shows that login or
     * registration sent it along.
     */
    private String clientId;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // The push SDK, started with the application, hands its client id to the app's push service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GTPushService.class.getName(), start.getComponent().getClassName());
        // Creating the service and delivering one start command with flags 0 and start id 1 runs
        // it as the system would.
        Robolectric.buildService(GTPushService.class, start).create().startCommand(0, 1);
        clientId = new UserStore(app).getClientId();
        // A non-empty id shows the service stored one before any test uses it.
        assertFalse(clientId.isEmpty());
    }

    @After
    public void tearDown() {
        // Connections are ended first, so nothing retries against the server or gateway once they
        // stop.
        TestSupport.disconnect(app);
        api.stop();
        if (gateway != null) gateway.stop();
    }

    /** Logs in on the login screen; answers the homes screen it opens. */
    private SwitchRoomActivity logInWithPassword(Activity login, String password) {
        type(login, R.id.edit_phone, MOBILE);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        // next fails if any screen other than the homes screen is started.
        return TestSupport.next(login, SwitchRoomActivity.class);
    }

    /** The homes screen has loaded the user's (empty) list: only the "add a home" footer. */
    private static void homesLoaded(SwitchRoomActivity homes) {
        RecyclerView list = homes.findViewById(R.id.recycler_view);
        // A count of 1 means only the "add a home" footer, so the server's list came back empty.
        TestSupport.idleUntil("the home list", () -> list.getAdapter().getItemCount() == 1);
    }

    private static String wrong(String code) {
        // Always returns a code different from the real one: "000000" gives "111111", and any
        // other code, such as "482913", gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void logInWithPassword() throws Exception {
        TestSupport.register(api, MOBILE, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Logging in stores the user and then shows the homes screen.
        homesLoaded(logInWithPassword(login, "abc123"));
        UserStore store = new UserStore(app);
        assertTrue(store.isLogin());
        assertEquals(MOBILE, store.getUser().getMobile());
        // The login request must have carried the push client id to the server.
        assertEquals(clientId, api.clientId(MOBILE));
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        TestSupport.register(api, MOBILE, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tv_msg switches from password login to the screen that logs in by SMS code.
        click(login, R.id.tv_msg);
        LoginActivity2 byCode = TestSupport.next(login, LoginActivity2.class);
        type(byCode, R.id.edit_phone, MOBILE);
        click(byCode, R.id.btn_code);
        // The code exists only after the server handles the send request, so the toast is awaited
        // before lastCode is read.
        TestSupport.toastShown("验证码已发送");
        // The code the server issued for this mobile is typed in as a user would.
        type(byCode, R.id.edit_code, api.lastCode(MOBILE));
        click(byCode, R.id.btn_login);
        homesLoaded(TestSupport.next(byCode, SwitchRoomActivity.class));
        assertTrue(new UserStore(app).isLogin());
        assertEquals(clientId, api.clientId(MOBILE));
    }

    @Test
    public void registerThenLogIn() {
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(step1, R.id.edit_phone, MOBILE);
        click(step1, R.id.btn_register);

        RegisterActivity2 step2 = TestSupport.next(step1, RegisterActivity2.class);
        TestSupport.toastShown("验证码已发送");
        type(step2, R.id.edit_code, api.lastCode(MOBILE));
        // A correct code moves the user on to the password step.
        click(step2, R.id.btn_next);

        RegisterActivity3 step3 = TestSupport.next(step2, RegisterActivity3.class);
        type(step3, R.id.edit_password_1, "abc123");
        type(step3, R.id.edit_password_2, "abc123");
        click(step3, R.id.btn_submit);

        RegisterActivity4 step4 = TestSupport.next(step3, RegisterActivity4.class);
        // Registration sends the client id as well, so the server already holds it at step 4.
        assertEquals(clientId, api.clientId(MOBILE));
        String hint = ((TextView) step4.findViewById(R.id.tv_hint)).getText().toString();
        // Only the wording is fixed; the user id can be any run of digits.
        assertTrue(hint, hint.matches("注册成功，您的用户ID为 \\d+"));
        click(step4, R.id.btn_login);
        // Clicking login at step 4 must finish the password step behind it.
        assertTrue(step3.isFinishing());

        // The new account then logs in with the password chosen at step 3.
        homesLoaded(logInWithPassword(TestSupport.next(step4, LoginActivity.class), "abc123"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        TestSupport.register(api, MOBILE, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // layout_reset on the login screen opens password reset.
        click(login, R.id.layout_reset);
        ResetPasswordActivity1 reset = TestSupport.next(login, ResetPasswordActivity1.class);
        type(reset, R.id.edit_phone, MOBILE);
        click(reset, R.id.btn_code);
        TestSupport.toastShown("验证码已发送");
        type(reset, R.id.edit_code, api.lastCode(MOBILE));
        type(reset, R.id.edit_password_1, "xyz789");
        type(reset, R.id.edit_password_2, "xyz789");
        click(reset, R.id.btn_submit);

        ResetPasswordActivity2 done = TestSupport.next(reset, ResetPasswordActivity2.class);
        click(done, R.id.btn_login);
        // The reset password works for login; the old one is not tried here.
        homesLoaded(logInWithPassword(TestSupport.next(done, LoginActivity.class), "xyz789"));
    }

    @Test
    public void logOutFromTheSettingsMenu() throws Exception {
        // The stored login includes a gateway id, and the gateway is started so the main screen
        // has something to connect to.
        TestSupport.logIn(app, api, MOBILE, "abc123", "000000000000001");
        gateway = TestSupport.startGateway(app, 30);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();

        click(main, R.id.iv_setting);
        // The settings icon opens a popup, and the latest popup is taken as that menu.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_logout).performClick();

        assertFalse(new UserStore(app).isLogin());
        // Logging out clears the chosen gateway id as well as the login.
        assertNull(new UserStore(app).getDeviceId());
        assertTrue(main.isFinishing());
        // After logout the main screen closes itself and opens the login screen.
        TestSupport.next(main, LoginActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestSupport.register(api, MOBILE, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, MOBILE);
        // The password is one character off from the registered "abc123".
        type(login, R.id.edit_password, "abc124");
        click(login, R.id.btn_login);

        TestSupport.toastShown("密码错误");
        // Null means the failed login started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new UserStore(app).isLogin());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws Exception {
        // Logging in by code: the unknown mobile is refused before any code is sent.
        LoginActivity2 byCode = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(byCode, R.id.edit_phone, MOBILE);
        click(byCode, R.id.btn_code);
        // The mobile is not registered yet, so the server refuses it and no code exists for it.
        TestSupport.toastShown("该用户不存在");
        assertNull(api.lastCode(MOBILE));

        // Registered straight on the server; the same screen then retries, and this time the code
        // is sent.
        TestSupport.register(api, MOBILE, "abc123");
        click(byCode, R.id.btn_code);
        TestSupport.toastShown("验证码已发送");
        // wrong guarantees a mismatch with whatever code the server issued.
        type(byCode, R.id.edit_code, wrong(api.lastCode(MOBILE)));
        click(byCode, R.id.btn_login);
        TestSupport.toastShown("验证码错误");
        assertNull(shadowOf(byCode).getNextStartedActivity());

        // Registering: the code step keeps the user there.
        String other = "13900139000";
        // Given only the phone extra, the code step requests its code on its own, with no click;
        // the toast confirms it.
        RegisterActivity2 step2 = Robolectric.buildActivity(RegisterActivity2.class,
                new Intent(app, RegisterActivity2.class).putExtra("phone", other)).setup().get();
        TestSupport.toastShown("验证码已发送");
        // The other mobile gets its own code, and a wrong one is entered for it.
        type(step2, R.id.edit_code, wrong(api.lastCode(other)));
        click(step2, R.id.btn_next);
        TestSupport.toastShown("验证码错误");
        // The wrong code keeps the user on the code step, so no screen starts.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void mobileAlreadyRegisteredShowsTheServersMessage() throws Exception {
        TestSupport.register(api, MOBILE, "abc123");
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(step1, R.id.edit_phone, MOBILE);
        click(step1, R.id.btn_register);

        // The server refuses the already registered mobile at step 1, so the code step never
        // opens.
        TestSupport.toastShown("该手机号已注册");
        assertNull(shadowOf(step1).getNextStartedActivity());
    }
}
