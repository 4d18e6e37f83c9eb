/*
 * Drives the launch path under Robolectric and follows each hand-over through the started Intents.
 * With no stored login, the splash opens the welcome screen, whose two buttons open login and
 * register. With a stored login and a saved home, it opens the main screen, whose room list is
 * read back from its rows. splashNext polls the main looper through TestSupport.idleUntil, because
 * the splash moves on from its own thread rather than during setup.
 */
package com.rensara.sky;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rensara.sky.activity.LoginActivity;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.activity.RegisterActivity;
import com.rensara.sky.activity.WelcomeActivity;
import com.rensara.sky.application.MingouApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher leads to the welcome flow, or with a stored login to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the tv_name text of each row currently attached to the list, in order; a row without
     * that view is skipped rather than failing.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Follows the screen the splash starts from its thread. */
    private Intent splashNext() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda hand back the Intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so it is kept the moment it
        // appears; polling again would yield null.
        TestSupport.idleUntil("the splash to move on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void nobodyLoggedInGoesToWelcome() {
        Intent next = splashNext();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own Intent, so the welcome screen sees whatever extras the
        // splash passed.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        // Reading the login click's Intent removes it, so the check after the register click sees
        // only that click's Intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginShowsTheRoomsOfTheStoredHome() {
        // A stored login plus a gateway address at port 9, so the main screen has an address but
        // gets no answer.
        Home.loggedIn("000000000000001").setIp("127.0.0.1", "9");  // nothing listens there
        // Three rooms are saved, with the hidden room name in the middle; that one should never be
        // listed.
        Home.save("{\"rooms\":[{\"name\":\"客厅\",\"devices\":[],\"scenes\":[]},{\"name\":\"" + MingouApplication.hideRoomName + "\",\"devices\":[],\"scenes\":[]},{\"name\":\"卧室\",\"devices\":[],\"scenes\":[]}]}");

        Intent next = splashNext();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class, next).setup();
        RecyclerView rooms = main.get().findViewById(R.id.recycler_view);
        // The rows fill in after the home loads; three saved rooms minus the one named
        // hideRoomName gives the 2 waited for.
        TestSupport.idleUntil("the room list", () -> names(rooms).size() == 2);
        // The two rooms that remain keep the order they were saved in.
        assertEquals(java.util.Arrays.asList("客厅", "卧室"), names(rooms));
        main.destroy(); // its gateway connection would go on retrying into later tests
    }
}
