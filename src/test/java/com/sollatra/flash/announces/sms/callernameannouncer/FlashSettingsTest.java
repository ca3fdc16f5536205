/*
 * Opens FlashSettingsFragment from MainActivity with CAMERA granted. Its two switches must read
 * and write flashAlertCaller and flashAlertSMS. Leaving the screen by the arrow or by the back key
 * must go through the two-press exit, and the fragment's native banner must then fail without
 * showing anything.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.sollatra.flash.announces.sms.callernameannouncer.updated.FlashSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: FlashSettingsFragment, opened from the menu's flashAlert button. */
@RunWith(RobolectricTestRunner.class)
public class FlashSettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpeakCallerName", 0);
    private MainActivity a;

    private Fragment open() {
        // With CAMERA granted, the flashAlert click opens the screen directly instead of
        // requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.flashAlert).performClick();
        return screen();
    }

    private Fragment screen() {
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void toggle(boolean shown) {
        for (int id : new int[]{R.id.switchFlashAlertCaller, R.id.switchFlashAlertSMS}) {
            CompoundButton b = a.findViewById(id);
            assertEquals(shown, b.isChecked());
            b.toggle();
        }
        // Both keys are read with the shown value as default, so they pass only if the toggles
        // actually wrote them.
        assertEquals(!shown, prefs.getBoolean("flashAlertCaller", shown));
        assertEquals(!shown, prefs.getBoolean("flashAlertSMS", shown));
    }

    @Test
    public void switchesShowAndWriteTheirKeys() {
        assertEquals(FlashSettingsFragment.class, open().getClass());
        toggle(true);
        open();
        toggle(false);
    }

    @Test
    public void backGoesThroughInterstitial() {
        Fragment flash = open();
        a.findViewById(R.id.leftArrowFlash).performClick();
        // The exit toast is posted rather than shown at once: the count stays 0 until screen()
        // idles the looper, and the screen stays in place.
        assertEquals(0, ShadowToast.shownToastCount());
        assertSame(flash, screen());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.leftArrowFlash).performClick();
        assertTrue(a.isFinishing());
        flash = open();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The toast count is cumulative within the test. The back key's toast is still pending at
        // 1 and appears as the second toast once the looper is idled.
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(flash, screen());
        assertEquals(2, ShadowToast.shownToastCount());
        // Popping the fragment makes it a screen that was left, which is what adFails requires.
        a.getFragmentManager().popBackStackImmediate();
        MenuTest.adFails(flash);
    }
}
