package com.rensara.sky.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app the way a launcher would, without an emulator: boots Robolectric through
 * JUnit's runner, starts the manifest's MAIN/LAUNCHER activity, prints each screen and saves
 * it as a PNG. Arguments: ids of views to click, one after the other (e.g. openDetailButton).
 */
public final class AppLauncher {
    public static void main(String[] args) {
        System.setProperty("launch.clicks", String.join(",", args));
        Result result = new JUnitCore().run(Request.method(AppLaunch.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
