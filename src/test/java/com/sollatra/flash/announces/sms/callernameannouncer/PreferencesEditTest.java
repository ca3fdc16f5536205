/*
 * Checks that preferencesEdit copies the ringtone, notification and alarm URIs stored in the
 * default shared preferences into the system's actual default ringtone URIs, both when the screen
 * is set up and when it pauses. choose writes three consecutive media URIs to the preferences, and
 * pushed asserts that the three system defaults hold those same consecutive numbers in the same
 * type order.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.media.RingtoneManager.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 21: preferencesEdit pushes the chosen ringtone, notification and alarm to the system defaults. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesEditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void choose(int n) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ringtone", "content://media/internal/audio/media/" + n)
                .putString("notification", "content://media/internal/audio/media/" + (n + 1))
                .putString("alarm", "content://media/internal/audio/media/" + (n + 2)).commit();
    }

    /**
     * The post-increment walks n, n+1 and n+2 in the order choose uses, so pushed(10) expects
     * media/10 for ringtone, 11 for notification and 12 for alarm.
     */
    private void pushed(int n) {
        int i = n;
        for (int type : new int[]{TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM}) {
            assertEquals("content://media/internal/audio/media/" + i++, String.valueOf(getActualDefaultRingtoneUri(app, type)));
        }
    }

    @Test
    public void chosenTonesBecomeSystemDefaultsOnResumeAndPause() {
        int i = 5;
        for (int type : new int[]{TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM}) {
            setActualDefaultRingtoneUri(app, type, Uri.parse("content://media/internal/audio/media/" + i++));
        }
        // Nothing has been chosen yet, so a setup and pause must leave the preset defaults 5, 6
        // and 7 as they are.
        Robolectric.buildActivity(preferencesEdit.class).setup().pause();
        pushed(5);
        choose(10);
        ActivityController<preferencesEdit> screen = Robolectric.buildActivity(preferencesEdit.class).setup();
        pushed(10);
        choose(20);
        // The choice of 20 is made after setup had already pushed 10, so this pause alone must
        // copy it.
        screen.pause();
        pushed(20);
    }
}
