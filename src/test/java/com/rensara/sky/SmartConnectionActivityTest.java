/*
 * Points the app's Wi-Fi DHCP data at loopback, starts a Gateway on a free port, and opens a UDP
 * socket that answers each "HLK" probe with "HLK-M30". It then drives the configuration screen:
 * the start button sends probes to that socket, comes back enabled when the search ends, and
 * clicking the one listed module connects the app. The device list must then show the kept module
 * and address, and its one-key button must reopen the configuration screen. The finally block
 * closes the app's socket and stops the gateway, so no connection outlives the test.
 */
package com.rensara.sky;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sky.application.MingouApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Gateway;

/** One-key configuration: it finds the gateway's module on the Wi-Fi, keeps it, and connects to it. */
@RunWith(RobolectricTestRunner.class)
public class SmartConnectionActivityTest {

    @Test
    public void findsTheModuleAndConnectsToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MingouApplication myApp = MingouApplication.getInstance();
        MingouApplication.mAppStatus = 0;
        myApp.initData();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcp.gateway = 0x0100007f; // 127.0.0.1, with the whole address as its own network
        dhcp.netmask = -1;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Gateway gateway = new Gateway(0, 30).start();
        // The app's device port becomes the gateway's, so the connection made after picking the
        // module reaches it.
        myApp.allDatas.setDevicePort(String.valueOf(gateway.port()));
        // Port 0 makes the system choose a free port; the screen is pointed at it later through
        // getLocalPort.
        try (DatagramSocket module = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread answers = new Thread(() -> {
                // The 16-byte buffer is reused for every probe; a longer datagram is cut to 16
                // bytes and then cannot equal "HLK".
                byte[] in = new byte[16];
                try {
                    while (true) {
                        DatagramPacket probe = new DatagramPacket(in, in.length);
                        module.receive(probe);
                        // Only the received length is compared, so bytes left from an earlier,
                        // longer datagram are ignored.
                        if ("HLK".equals(new String(in, 0, probe.getLength()))) {
                            module.send(new DatagramPacket("HLK-M30".getBytes(), 7, probe.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            answers.start();

            SmartConnectionActivity screen = Robolectric.buildActivity(SmartConnectionActivity.class).setup().get();
            // Redirects the screen's probes from its own port to the answering socket.
            screen.mPort = module.getLocalPort();
            screen.findViewById(R.id.start_btn).performClick();
            // The start button is disabled while searching, so its being enabled again marks the
            // end of the search.
            TestSupport.idleUntil("the search to end", () -> screen.findViewById(R.id.start_btn).isEnabled());
            ListView found = screen.findViewById(R.id.listView);
            assertEquals(1, found.getAdapter().getCount()); // both probes reached it: listed once
            // Clicks the first and only row; no row view is passed, so only the position matters.
            found.performItemClick(null, 0, 0);
            // The connection comes up on another thread, so the flag is polled while the main
            // looper runs.
            TestSupport.idleUntil("the connection", () -> myApp.bSocketConnect);
            assertEquals("127.0.0.1", myApp.allDatas.getDeviceIP());

            // the device list that opened it shows the module kept, the new address, and the one-key button
            DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            ListView modules = list.findViewById(R.id.listView);
            // getView with no recycled view inflates a fresh row, so its text can be read without
            // laying out the list.
            TextView row = modules.getAdapter().getView(0, null, modules).findViewById(R.id.name);
            assertEquals("HLK-M30", row.getText().toString());
            assertEquals("127.0.0.1", ((TextView) list.findViewById(R.id.addr_editText)).getText().toString());
            list.findViewById(R.id.onebutton_txtview).performClick();
            // TestSupport.next fails unless the screen started is the configuration screen.
            TestSupport.next(list, SmartConnectionActivity.class);
        } finally {
            // The app's socket is closed before the gateway stops, so it is not left retrying
            // against a closed port.
            myApp.socketClose();
            gateway.stop();
        }
    }
}
