package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiServerTest {

    private ApiServer server;

    @Before public void setUp() throws Exception { server = new ApiServer(0).start(); }

    @After public void tearDown() { server.stop(); }

    private byte[] http(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) { out.write(body); }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject call(String path, String json) throws Exception {
        byte[] body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        String s = new String(http(json == null ? "GET" : "POST", path, "application/json", body), StandardCharsets.UTF_8);
        return new JsonParser().parse(s).getAsJsonObject();
    }

    private long registerAndLogin(String mobile) throws Exception {
        assertTrue(call("/api/v1/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"pw\"}").get("success").getAsBoolean());
        JsonObject v = call("/api/v1/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"pw\"}").getAsJsonObject("value");
        assertEquals(v.get("token").getAsString(), v.getAsJsonObject("user").get("token").getAsString());
        return v.getAsJsonObject("user").get("id").getAsLong();
    }

    @Test public void accountsAndCodes() throws Exception {
        assertFalse(call("/api/v1/user/check-user?mobile=13800000001", null).get("success").getAsBoolean());
        registerAndLogin("13800000001");
        assertFalse(call("/api/v1/user/check-mobile?mobile=13800000001", null).get("success").getAsBoolean());
        assertFalse(call("/api/v1/user/register", "{\"mobile\":\"13800000001\",\"password\":\"x\"}").get("success").getAsBoolean());
        assertFalse(call("/api/v1/user/login", "{\"mobile\":\"13800000001\",\"password\":\"bad\"}").get("success").getAsBoolean());

        String byCode = "/api/v1/user/loginByCode";
        assertFalse(call(byCode, "{\"mobile\":\"13800000001\",\"code\":\"\"}").get("success").getAsBoolean());
        call("/api/v1/sms/send?mobile=13800000001", null);
        String code = server.lastCode("13800000001");
        assertTrue(code.matches("\\d{6}"));
        String wrong = code.equals("000000") ? "111111" : "000000";
        JsonObject refused = call(byCode, "{\"mobile\":\"13800000001\",\"code\":\"" + wrong + "\"}");
        assertFalse(refused.get("success").getAsBoolean());
        assertTrue(refused.get("message").getAsString().length() > 0);
        assertTrue(call("/api/v1/sms/check?mobile=13800000001&code=" + code, null).get("success").getAsBoolean());
        assertTrue(call(byCode, "{\"mobile\":\"13800000001\",\"code\":\"" + code + "\"}").get("success").getAsBoolean());
    }

    @Test public void transferMovesHomeAndPasswordIsChecked() throws Exception {
        long a = registerAndLogin("13800000001"), b = registerAndLogin("13800000002");
        call("/api/v1/device/add", "{\"name\":\"Home\",\"deviceId\":\"GW1\",\"devicePwd\":\"123\",\"userId\":" + a + "}");
        assertEquals(500, call("/api/v1/device/active-status/GW1?devicePwd=999", null).get("code").getAsInt());
        assertTrue(call("/api/v1/device/active-status/GW1?devicePwd=123", null).get("success").getAsBoolean());

        String transfer = "{\"deviceId\":\"GW1\",\"userId\":" + a + ",\"transferUserMobile\":\"13800000002\",\"mobile\":\"13800000001\",\"code\":\"";
        assertFalse(call("/api/v1/device/transfer", transfer + "1\"}").get("success").getAsBoolean());
        call("/api/v1/sms/send?mobile=13800000001", null);
        assertTrue(call("/api/v1/device/transfer", transfer + server.lastCode("13800000001") + "\"}").get("success").getAsBoolean());
        assertEquals(0, call("/api/v1/device/list/" + a, null).getAsJsonArray("value").size());
        assertEquals("GW1", call("/api/v1/device/list/" + b, null).getAsJsonArray("value").get(0)
                .getAsJsonObject().get("deviceId").getAsString());
    }

    @Test public void warningsArePaged() throws Exception {
        for (int i = 0; i < 21; i++) {
            call("/api/v1/warn-msg/add", "{\"deviceId\":\"GW1\",\"name\":\"w" + i + "\",\"warnTime\":" + (1000L + i) + "}");
        }
        JsonObject p1 = call("/api/v1/warn-msg/list?start=1&limit=20&deviceId=GW1", null).getAsJsonObject("value");
        JsonObject p2 = call("/api/v1/warn-msg/list?start=2&limit=20&deviceId=GW1", null).getAsJsonObject("value");
        assertEquals(20, p1.getAsJsonArray("data").size());
        assertTrue(p1.get("isNext").getAsBoolean());
        assertEquals(1, p2.getAsJsonArray("data").size());
        assertFalse(p2.get("isNext").getAsBoolean());
        call("/api/v1/warn-msg/delete", "{\"deviceId\":\"GW1\"}");
        assertEquals(0, call("/api/v1/warn-msg/list?start=1&limit=20&deviceId=GW1", null)
                .getAsJsonObject("value").getAsJsonArray("data").size());
    }

    @Test public void uploadedFileIsServedAndListed() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, '\r', '\n'};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/*\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        String s = new String(http("POST", "/api/v1/file/upload", "multipart/form-data; boundary=XyZ", body.toByteArray()), StandardCharsets.UTF_8);
        String url = new JsonParser().parse(s).getAsJsonObject().get("value").getAsString();
        assertArrayEquals(png, http("GET", new URL(url).getPath(), null, null));
        assertEquals(url, call("/api/v1/photo/listAll", null).getAsJsonArray("value").get(0).getAsJsonObject()
                .getAsJsonArray("banners").get(0).getAsJsonObject().get("imageUrl").getAsString());
    }
}
