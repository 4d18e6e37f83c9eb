/*
 * Drives the main screen against a local API server and gateway to check three things: finding and
 * saving the gateway, reconnecting after it drops, and switching to remote mode through a relay.
 * startMain creates a logged-in user whose home holds the gateway's id and password, stores the
 * gateway address, then starts MainActivity2. The settings screen is reached through main's menu
 * popup. Connection state is read back through OkSocket.open for the same address, alongside
 * toasts, status texts and the frames the gateway records. tearDown releases main, the socket, the
 * gateway and the API in that order.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.protocol.SwitchProtocol;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.utils.Consts;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.Gateway;

/** Finding and setting the gateway, the connection MainActivity2 keeps, and remote mode through the relay. */
@RunWith(RobolectricTestRunner.class)
public class SettingDeviceActivityTest {
    /**
     * The gateway identity, used both for the logged-in user's home and for the relay's identity
     * check in goRemote.
     */
    private static final String DEVICE_ID = "100000000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private Gateway gateway;
    private ActivityController<MainActivity2> main;

    @After
    public void tearDown() {
        // Each field may still be null when a test failed before creating it, hence the checks;
        // main is destroyed before its peers are stopped.
        if (main != null) main.destroy();
        TestSupport.disconnect(app);
        if (gateway != null) gateway.stop();
        if (api != null) api.stop();
    }

    /** A logged-in user whose home (the gateway's id and password) is on the server; the main screen started. */
    private void startMain(String ip, int port) throws Exception {
        api = TestSupport.startApi();
        UserModel user = TestSupport.logIn(app, api, "13800000006", "secret6", DEVICE_ID);
        // The home's password 123456 matches the identity goRemote gives the relay, so only a
        // different remote password fails the server's check.
        TestSupport.addHome(api, user, "家", DEVICE_ID, "123456");
        UserStore store = new UserStore(app);
        // Password and address are stored before main is built, so its first connection goes to
        // this address.
        store.setDevicePass("123456");
        store.setIp(ip, String.valueOf(port));
        main = Robolectric.buildActivity(MainActivity2.class).setup();
    }

    private SettingDeviceActivity openSettings() {
        // Opens the menu popup from the settings icon and picks its device-settings row, found in
        // the latest popup Robolectric recorded for the app.
        main.get().findViewById(R.id.iv_setting).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_setting_device).performClick();
        // Main is paused before TestSupport.next takes the settings screen main started.
        main.pause();
        return TestSupport.next(main.get(), SettingDeviceActivity.class);
    }

    /**
     * Binds an OS-chosen port and closes it at once, so the number is free but nothing listens
     * there; connecting to it fails until a gateway binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void searchListsTheGatewayAndSavingReconnectsMain() throws Exception {
        // Port 0 lets the OS pick both the TCP and UDP ports; the property below points the app's
        // gateway search at the chosen UDP port.
        gateway = new Gateway(0, 30).start().udp(0);
        System.setProperty("sky.search.port", String.valueOf(gateway.udpPort()));
        // Main gets a closed port, so it is not connected; once Wi-Fi is reported active, the
        // settings screen searches instead.
        startMain("127.0.0.1", freePort());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        SettingDeviceActivity screen = openSettings(); // not connected, on Wi-Fi: it searches
        TestSupport.idleUntil("the search result", () -> text(screen, R.id.edit_port).equals(String.valueOf(gateway.port())));
        assertEquals("127.0.0.1", text(screen, R.id.edit_ip_address));
        assertTrue(ShadowToast.showedToast("已搜索到设备，地址：127.0.0.1 端口：" + gateway.port()));

        screen.findViewById(R.id.btn_save).performClick();
        // OkSocket.open for the saved address gives the connection for that address, so isConnect
        // tells whether main reconnected after the save.
        TestSupport.idleUntil("main connected to the saved gateway", () -> OkSocket.open("127.0.0.1", gateway.port()).isConnect());
        TestSupport.idleUntil("the status", () -> text(screen, R.id.tv_connect_status).equals("本地已连接"));
        // The saved port is persisted as port2 in UserStore.
        assertEquals(gateway.port(), new UserStore(app).getPort2());
    }

    @Test
    public void lostGatewayIsRetriedAndMainShowsTheStateReached() throws Exception {
        // A free port with nothing on it, so main's first attempt fails and shows the failure
        // toast.
        int port = freePort();
        startMain("127.0.0.1", port); // the gateway is down
        TestSupport.idleUntil("the failure shown", () -> ShadowToast.showedToast("主机连接失败或断开..."));
        assertFalse(MingouApplication.getInstance().bSocketConnect);

        // Binding the same port again lets main's retries reach the gateway without changing the
        // stored address.
        gateway = restart(port);
        TestSupport.idleUntil("connected on a retry", () -> ShadowToast.showedToast("主机已连接..."));
        // connected, main refreshes the activation state
        TestSupport.idleUntil("the activation query", () -> !gateway.received(0x20, 0x81).isEmpty());

        // Toasts are cleared so the next wait sees only the toast raised by this loss, not the
        // earlier failure.
        ShadowToast.reset();
        gateway.stop();
        TestSupport.idleUntil("the loss shown", () -> ShadowToast.showedToast("主机连接失败或断开..."));
        gateway = restart(port);
        TestSupport.idleUntil("connected again", () -> ShadowToast.showedToast("主机已连接...")
                && !gateway.received(0x20, 0x81).isEmpty());
    }

    /** The gateway again on its port, once the port is free again. */
    private static Gateway restart(int port) throws Exception {
        // Up to 51 binds with 100 ms sleeps between them (about 5 s) while the old port may still
        // be held; the 51st BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Gateway(port, 30).start();
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Local to remote: the server checks the device password, and frames go wrapped through the relay. */
    private SettingDeviceActivity goRemote(String password) throws Exception {
        // The gateway also runs a relay on an OS-chosen port and holds DEVICE_ID with password
        // 123456; the property points the app's relay connection there.
        gateway = new Gateway(0, 30).start().relay(0).identity(DEVICE_ID, "123456");
        System.setProperty("sky.relay.port", String.valueOf(gateway.relayPort()));
        startMain("127.0.0.1", gateway.port());
        // The local link is up before settings opens, so the save changes an existing local
        // connection to remote.
        TestSupport.idleUntil("local connection", () -> OkSocket.open("127.0.0.1", gateway.port()).isConnect());
        SettingDeviceActivity screen = openSettings();
        screen.findViewById(R.id.rb_remote).performClick();
        ((EditText) screen.findViewById(R.id.edit_remote_password)).setText(password);
        screen.findViewById(R.id.btn_save).performClick();
        // Consts holds the relay address main uses in remote mode; this wait also passes with a
        // wrong password, since the relay then refuses frames rather than the connection.
        TestSupport.idleUntil("main on the relay", () -> OkSocket.open(Consts.INSTANCE.getIP(), Consts.INSTANCE.getPORT()).isConnect());
        return screen;
    }

    /**
     * Sends the on command for channel 2 of the switch at address 3 through the app's protocol
     * class.
     */
    private static void switchOn(Application app) {
        SwitchProtocol light = new SwitchProtocol(app);
        light.setMAddress(3);
        light.setMChannel(2);
        light.open();
    }

    @Test
    public void remoteModeChecksThePasswordAndRelaysFrames() throws Exception {
        SettingDeviceActivity screen = goRemote("123456");
        TestSupport.idleUntil("remote connected", () -> text(screen, R.id.tv_connect_status).equals("远程已连接"));
        assertTrue(MingouApplication.getInstance().isRemoteOn);

        // Collects the head bytes of each frame read on the relay connection.
        List<byte[]> read = new CopyOnWriteArrayList<>();
        OkSocket.open(Consts.INSTANCE.getIP(), Consts.INSTANCE.getPORT()).registerReceiver(new SocketActionAdapter() {
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                read.add(data.getHeadBytes());
            }
        });
        switchOn(app);
        // Head byte 2 is the frame type and byte 6 the command; the wait ends when a type 0x01
        // frame with command 0xFE comes back through the relay.
        TestSupport.idleUntil("the switch reply read from the relay", () -> read.stream().anyMatch(h -> h[2] == 0x01 && h[6] == (byte) 0xFE));
        // Channel 2 on shows as bit 2 of the first status byte: 1 << 2 = 4.
        assertEquals(1 << 2, gateway.status(0x01, 3, 0, 2)[0]);
        // Counted first, because main already sent one activation query when it connected locally.
        int queries = gateway.received(0x20, 0x81).size(); // main's query when it connected locally
        new yitijiDevice().query_jihuo(); // the devices path wraps on its own
        TestSupport.idleUntil("the activation query through the relay", () -> gateway.received(0x20, 0x81).size() > queries);
        // The relay refused no frame during the whole exchange.
        assertEquals(0, gateway.relayRefused());
    }

    @Test
    public void wrongDevicePasswordIsShownAndTheRelayRefuses() throws Exception {
        // 654321 differs from the home's 123456, so the server rejects the remote password.
        SettingDeviceActivity screen = goRemote("654321");
        TestSupport.idleUntil("the wrong password shown", () -> ShadowToast.showedToast("远程密码错误"));
        assertEquals("远程未连接", text(screen, R.id.tv_connect_status));
        assertFalse(MingouApplication.getInstance().isRemoteOn);

        switchOn(app);
        // The frame still reaches the relay, which refuses it, so no switch command (0x01/0x01)
        // reaches the gateway.
        TestSupport.idleUntil("the relay refusing the frame", () -> gateway.relayRefused() > 0);
        assertTrue(gateway.received(0x01, 0x01).isEmpty());
    }
}
