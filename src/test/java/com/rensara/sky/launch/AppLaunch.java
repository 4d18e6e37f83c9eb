/*
 * Boots the app under Robolectric on a 360x640dp screen with native graphics and points every
 * address it uses at this machine. It then starts the manifest's launcher activity, printing and
 * screenshotting each screen in turn. run shows the first screen, follows one activity that screen
 * starts, then for each id in launch.clicks clicks that view, follows any activity it starts and
 * shows the result. start and follow idle the main looper, so posted work has run before show
 * reads the views. Screens are numbered by step from 0.
 */
package com.rensara.sky.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.rensara.sky.Screenshots;
import com.rensara.sky.store.preference.UserStore;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Run by {@link AppLauncher}; not a test (surefire's default includes don't match it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLaunch {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the gateway the app connects to is the app's own setting: this machine
        new UserStore(app).setIp("127.0.0.1", System.getProperty("launch.gateway.port", "8080"));
        // and so are the relay, the gateway's default address and the search broadcast
        for (String key : new String[]{"sky.relay.ip", "sky.gateway.ip", "sky.search.host"}) {
            // Only keys not already given on the command line are set, so a -D value wins.
            if (System.getProperty(key) == null) System.setProperty(key, "127.0.0.1");
        }
        // getLaunchIntentForPackage gives null when no activity declares MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        Activity activity = start(launch);
        int step = 0;
        show(activity, step++);
        Activity next = follow(activity);
        // follow hands back the same object when nothing was started, so a second screen is shown
        // only when the first one opened another.
        if (next != activity) show(activity = next, step++);
        for (String id : System.getProperty("launch.clicks", "").split(",")) {
            // With no clicks the property is empty and split yields one empty id, which is skipped
            // here.
            if (id.isEmpty()) continue;
            // getIdentifier answers 0 for an unknown name, which leaves view null and fails with
            // the id in the message.
            int resId = activity.getResources().getIdentifier(id, "id", app.getPackageName());
            View view = resId == 0 ? null : activity.findViewById(resId);
            if (view == null) throw new IllegalArgumentException("no view with id " + id);
            System.out.println("-- click " + id);
            view.performClick();
            activity = follow(activity);
            show(activity, step++);
        }
    }

    /** Waits a little for a screen that the current one starts, itself or from a thread. */
    private static Activity follow(Activity activity) throws Exception {
        // Up to 30 rounds of 100 ms, about three seconds; each round idles the main looper so work
        // posted from other threads gets to run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the first started intent is followed; it is brought up through start like the
            // launch one.
            if (next != null) return start(next);
            Thread.sleep(100);
        }
        return activity;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // its views are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(Activity activity, int step) throws Exception {
        System.out.println("== screen " + step + ": " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "   ");
        // Paths are relative to the working directory; step 1 of MainActivity2 becomes
        // target/screens/1-MainActivity2.png.
        File png = new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
        Screenshots.save(Screenshots.capture(activity), png);
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }

    /** Prints the visible views that have an id or a text, indented by depth. */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // getId() > 0 leaves out views without an id (NO_ID is -1).
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            // An id with no entry in the resources makes this throw; the empty answer makes dump
            // treat the view as having no id.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
