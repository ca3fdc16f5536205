/*
 * Drives the blinkLight activity under Robolectric and reads the system screen_brightness setting
 * directly, so the tests see exactly what the activity wrote. The first test expects 255 while the
 * activity is resumed and 140 after each pause. It also expects the black overlay view to go GONE,
 * VISIBLE and GONE again. The second test denies the write-settings app op. It then expects one
 * request for the manage-write-settings screen and a toast, with the stored brightness left alone.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: blinkLight. */
@RunWith(RobolectricTestRunner.class)
public class BlinkLightTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int brightness() {
        // The default of -1 is returned only when the setting has never been written.
        return Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1);
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 seconds in all, and idles the main looper
     * on each pass so that posted or delayed callbacks get to run. The final assert reports the
     * actual visibility if the wait times out.
     */
    private static void await(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 250 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void overlayBlinksAtFullBrightnessLoweredOnPause() throws InterruptedException {
        ActivityController<blinkLight> blink = Robolectric.buildActivity(blinkLight.class).setup();
        assertEquals(255, brightness());
        View black = blink.get().findViewById(R.id.blackScreen);
        // Waiting for GONE, VISIBLE and then GONE proves at least one full blink cycle, not a view
        // that happens to start in one state.
        await(black, View.GONE);
        await(black, View.VISIBLE);
        await(black, View.GONE);
        // Brightness must drop on pause and come back on resume, and destroy must leave the
        // lowered value.
        blink.pause();
        assertEquals(140, brightness());
        blink.resume();
        assertEquals(255, brightness());
        blink.pause().stop().destroy();
        assertEquals(140, brightness());
    }

    @Test
    public void withoutWritePermissionAsksForItAndKeepsBrightness() {
        // Puts the write-settings app op in MODE_ERRORED for this uid and package, so the activity
        // sees that it may not write settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Presets 100 so that the last assert can show the activity never wrote brightness.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 100);
        ActivityController<blinkLight> blink = Robolectric.buildActivity(blinkLight.class).setup();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        assertEquals("Allow this App to modify settings to Use Full Screen brightness", ShadowToast.getTextOfLatestToast());
        // A second resume must not ask again: no further started activity is queued.
        blink.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        blink.pause().stop().destroy();
        assertEquals(100, brightness());
    }
}
