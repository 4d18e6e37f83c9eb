package com.rensara.sky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.application.MingouApplication;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.Gateway;

/** Shared by the job tests: the stand-ins on 127.0.0.1, a stored login, and waiting for the app. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Waits for work that the app does on other threads (sockets, HTTP) and posts to the main thread. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a toast with this text shows (later toasts may cover it). */
    public static void toastShown(String text) {
        idleUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * Ends every gateway connection the test's screens opened (the connection managers live as long as
     * the test JVM), so that none retries and reports into a later test.
     */
    @SuppressWarnings("unchecked")
    public static void disconnect(Context context) {
        try {
            Field managers = OkSocket.class.getDeclaredField("MANAGERS");
            managers.setAccessible(true);
            for (IConnectionManager manager : ((Map<String, IConnectionManager>) managers.get(null)).values()) {
                manager.disconnect();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MingouApplication.handler = null;
    }

    /** Waits for the screen that this one starts, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** Waits for the screen that this one starts, creates and resumes it; answers its controller. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        idleUntil(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The HTTP server stand-in on a free port; the app's Retrofit base and the old push receiver's look-up point at it. */
    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer(0).start();
        System.setProperty("sky.api.base", "http://127.0.0.1:" + api.port());
        System.setProperty("sky.notify.base", "http://127.0.0.1:" + api.port());
        return api;
    }

    /** The gateway stand-in on a free port; the app's own gateway setting points at it. */
    public static Gateway startGateway(Context context, int trialDays) throws Exception {
        Gateway gateway = new Gateway(0, trialDays).start();
        new UserStore(context).setIp("127.0.0.1", String.valueOf(gateway.port()));
        return gateway;
    }

    /** Registers an account on the server (with the SMS code it sends) and answers the login's value. */
    public static JsonObject register(ApiServer api, String mobile, String password) throws Exception {
        call(api, "GET", "/api/v1/sms/send?mobile=" + mobile, null, null);
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("password", password);
        body.addProperty("code", api.lastCode(mobile));
        body.addProperty("deviceInfo", "android");
        call(api, "POST", "/api/v1/user/register", body, null);
        return call(api, "POST", "/api/v1/user/login", body, null).getAsJsonObject("value");
    }

    /** Registers and stores the login in the app, as the login screen does. */
    public static UserModel logIn(Context context, ApiServer api, String mobile, String password) throws Exception {
        JsonObject login = register(api, mobile, password);
        UserModel user = new Gson().fromJson(login.get("user"), UserModel.class);
        user.setToken(login.get("token").getAsString());
        new UserStore(context).serializeModel(user);
        return user;
    }

    /** Registers and stores the login, and the home (gateway id) chosen after it. */
    public static UserModel logIn(Context context, ApiServer api, String mobile, String password, String deviceId) throws Exception {
        UserModel user = logIn(context, api, mobile, password);
        new UserStore(context).setDeviceId(deviceId);
        return user;
    }

    /** Adds a home (its gateway's id and password) to the user's homes on the server. */
    public static void addHome(ApiServer api, UserModel user, String name, String deviceId, String devicePwd) throws Exception {
        JsonObject home = new JsonObject();
        home.addProperty("name", name);
        home.addProperty("deviceId", deviceId);
        home.addProperty("devicePwd", devicePwd);
        home.addProperty("userId", user.getId());
        call(api, "POST", "/api/v1/device/add", home, user.getToken());
    }

    /** One call to the server as the app makes it; answers the envelope. */
    public static JsonObject call(ApiServer api, String method, String path, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api.port() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = new Gson().fromJson(in, JsonObject.class);
            if (!answer.get("success").getAsBoolean()) throw new AssertionError(path + ": " + answer);
            return answer;
        }
    }
}
