/*
 * Tests MainActivity and its menu fragment. Each of six buttons must replace the menu with its
 * screen in fragment_container. A missing permission must start a request: a denial shows a toast,
 * and a grant opens the screen. Back pressed twice within two seconds must finish the activity.
 * buttons and screens are parallel arrays, and adFails is also used by the flash settings test.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Jobs 2 (menu) and 3 (exit): MainActivity with its MainFragment. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final int[] buttons = {R.id.callerSpeaker, R.id.smsSpeaker, R.id.flashAlert, R.id.flashLight, R.id.settings, R.id.anouncer_list};
    private final Class<?>[] screens = {CallerNameSettingsFragment.class, SmsSettingsFragment.class, FlashSettingsFragment.class,
            TorchLightFragment.class, SpeakerSettingsFragment.class, AnnouncerListFragment.class};
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    /** A screen's native banner fails to load after the screen was left: nothing is shown. */
    static void adFails(Fragment left) {
        // Reads the private nativeAd field and its listener by reflection. A load error reported
        // after the screen was left must not raise the toast count.
        NativeBannerAd ad = ReflectionHelpers.getField(left, "nativeAd");
        int toasts = ShadowToast.shownToastCount();
        ReflectionHelpers.<NativeAdListener>getField(ad, "adListener").onError(ad, new AdError("No fill"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private Fragment start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        ShadowLooper.idleMainLooper();
        return screen();
    }

    private Fragment screen() {
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        app.grantPermissions(READ_PHONE_STATE, READ_CONTACTS, READ_SMS, CAMERA);
        for (int i = 0; i < buttons.length; i++) {
            start();
            // Every start of the activity also starts callService.
            assertEquals(callService.class.getName(), app.getNextStartedService().getComponent().getClassName());
            // Once set up, the banner container holds exactly one child.
            assertEquals(1, ((ViewGroup) a.findViewById(R.id.native_banner_ad_container)).getChildCount());
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], screen().getClass());
        }
        start();
        // Recreating the activity must not stack a second MainFragment on top of the restored one.
        controller.recreate();
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
    }

    @Test
    public void permissionAnswersToastOrOpen() {
        // These arrays are parallel for the first four buttons. In denied, -1 means denied and 0
        // granted, so in the SMS case one grant and one denial still count as a denial. flashAlert
        // and flashLight both ask for CAMERA but use request codes 4 and 5.
        String[][] asked = {{READ_CONTACTS}, {READ_SMS, READ_CONTACTS}, {CAMERA}, {CAMERA}};
        int[][] denied = {{-1}, {0, -1}, {-1}, {-1}};
        int[] codes = {0, 3, 4, 5};
        String[] toasts = {"Caller Name Announcer", "Incoming Sms Name Announce", "Flash Alerts", "Flash Alerts"};
        for (int i = 0; i < codes.length; i++) {
            Fragment menu = start();
            a.findViewById(buttons[i]).performClick();
            assertSame(menu, screen());
            IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(codes[i], request.requestCode);
            assertArrayEquals(asked[i], request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            menu.onRequestPermissionsResult(codes[i], asked[i], denied[i]);
            assertEquals(toasts[i] + " may not work properly ", ShadowToast.getTextOfLatestToast());
            assertSame(menu, screen());
            app.grantPermissions(asked[i]);
            // new int[n] is all zeros, which is PERMISSION_GRANTED for every asked permission.
            menu.onRequestPermissionsResult(codes[i], asked[i], new int[asked[i].length]);
            assertEquals(screens[i], screen().getClass());
            // Revoking the permissions again makes the next round start without them.
            app.denyPermissions(asked[i]);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        a.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the first press has expired, so this press counts as a first press
        // again. It shows a second toast and does not finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // 1999 ms is still inside the window, so this press finishes the activity.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Fragment menu = screen();
        // Destroying the activity leaves the menu fragment, so its ad error must show nothing.
        controller.pause().stop().destroy();
        adFails(menu);
    }
}
