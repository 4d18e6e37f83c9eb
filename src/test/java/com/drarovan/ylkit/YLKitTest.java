/*
 * Robolectric tests of the ylkit environment switch. YLKitManager must be initialised before the
 * environment can be read, and initDebug keeps the first environment stored. AppDebugActivity
 * shows the stored choice as a checked radio button and stores a new choice when another button is
 * clicked. The changes list collects the environments handed to the callback, so the tests can
 * check that startup and reopening report nothing while each click reports once.
 */
package com.drarovan.ylkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.RadioButton;

import com.drarovan.ylkit.activity.AppDebugActivity;
import com.drarovan.ylkit.manager.YLKitManager;
import com.drarovan.ylkit.store.YLKitStore;
import com.drarovan.ylkit.utils.YLKitConsts.EnvType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ylkit: the environment switch kept in its own preferences, and its debug screen. */
@RunWith(RobolectricTestRunner.class)
public class YLKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<EnvType> changes = new ArrayList<>();

    /**
     * The call must throw an exception whose message contains why. If the call returns, fail
     * throws an AssertionError, which is an Error rather than an Exception, so it escapes the
     * catch and fails the test.
     */
    private static void refused(String why, Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(why));
        }
    }

    @Test
    public void environmentIsStoredOnceAndReadBack() {
        // Before initDebug, reading the environment is refused with "not init", and NONE is
        // refused as a default.
        refused("not init", () -> YLKitManager.getEnvType(app));
        refused("must not", () -> YLKitManager.initDebug(app, changes::add, EnvType.NONE));

        YLKitManager.initDebug(app, changes::add, EnvType.PRODUCTION);
        assertEquals(EnvType.PRODUCTION, YLKitManager.getEnvType(app));
        // a later start with another default keeps what is stored
        YLKitManager.initDebug(app, changes::add, EnvType.TEST);
        assertEquals(EnvType.PRODUCTION, new YLKitStore(app).getEnvType());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void debugScreenSwitchesTheEnvironment() {
        YLKitManager.initDebug(app, changes::add, EnvType.PRERELEASE);
        YLKitManager.openDebugActivity(app);
        // The intent that openDebugActivity started is taken from the shadow application and used
        // to build the screen.
        Activity screen = Robolectric.buildActivity(AppDebugActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.yl_rb_prerelease)).isChecked());
        assertTrue(changes.isEmpty());

        screen.findViewById(R.id.yl_rb_test).performClick();
        assertEquals(EnvType.TEST, YLKitManager.getEnvType(app));
        assertEquals(Arrays.asList(EnvType.TEST), changes);
        screen.findViewById(R.id.yl_iv_back).performClick();
        assertTrue(screen.isFinishing());

        // A fresh screen built without an intent still checks TEST, so the stored choice outlives
        // the first screen.
        Activity again = Robolectric.buildActivity(AppDebugActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.yl_rb_test)).isChecked());
        again.findViewById(R.id.yl_rb_production).performClick();
        assertEquals(Arrays.asList(EnvType.TEST, EnvType.PRODUCTION), changes);
    }
}
