/*
 * Opens the torch fragment from MainActivity with CAMERA granted. It checks that the icons start
 * torchLightService and sosLight_Service with Turn On or Turn Off actions, swap their drawables,
 * and open the screen-light and blink screens. running fakes the ActivityManager's list of running
 * services, which the fragment consults to restore an icon and to decide whether the other light
 * must be turned off first. check consumes the next started service, so the checks must follow the
 * order in which the fragment starts services.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.sollatra.flash.announces.sms.callernameannouncer.services.screenBrightnessControl;
import com.sollatra.flash.announces.sms.callernameannouncer.services.sosLight_Service;
import com.sollatra.flash.announces.sms.callernameannouncer.services.torchLightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 7: the torch screen, opened from the menu's flashLight button with CAMERA granted. */
@RunWith(RobolectricTestRunner.class)
public class TorchScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * With no arguments the list is empty, meaning nothing is running.
     */
    private void running(Class<?>... services) {
        List<RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> c : services) {
            RunningServiceInfo info = new RunningServiceInfo();
            info.service = new ComponentName(app, c);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private void open() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.flashLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while opening are cleared so that check sees only what the clicks
        // start.
        shadowOf(app).clearStartedServices();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void check(Class<?> service, String action, int view, int icon) {
        Intent started = shadowOf(app).getNextStartedService();
        // Joining the class name and action compares both in one assertion, for example the torch
        // class name followed by "Turn On".
        assertEquals(service.getName() + action, started.getComponent().getClassName() + started.getAction());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void iconsStartLightsAndOpenScreens() {
        running();
        open();
        click(R.id.torchLight);
        check(torchLightService.class, "Turn On", R.id.torchLight, R.drawable.power_on);
        click(R.id.torchLight);
        check(torchLightService.class, "Turn Off", R.id.torchLight, R.drawable.power_off);
        click(R.id.sosLight);
        check(sosLight_Service.class, "Turn On", R.id.sosLight, R.drawable.sos_on);
        click(R.id.sosLight);
        check(sosLight_Service.class, "Turn Off", R.id.sosLight, R.drawable.sos_off);
        click(R.id.screenLight);
        assertEquals(screenBrightnessControl.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.led_blink);
        assertEquals(blinkLight.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The fragment is fetched before the back stack is popped, so it can still be handed to
        // MenuTest.adFails.
        Fragment torch = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        main.getFragmentManager().popBackStackImmediate();
        MenuTest.adFails(torch);
    }

    @Test
    public void runningLightIsRestoredAndTurnedOffBeforeTheOther() {
        running(torchLightService.class);
        open();
        assertEquals(R.drawable.power_on,
                shadowOf(((ImageView) main.findViewById(R.id.torchLight)).getDrawable()).getCreatedFromResId());
        // With the torch running, tapping SOS first sends only Turn Off to the torch. SOS starts
        // once the running list is empty and a second has passed.
        click(R.id.sosLight);
        check(torchLightService.class, "Turn Off", R.id.torchLight, R.drawable.power_off);
        assertEquals(null, shadowOf(app).getNextStartedService());
        running();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        check(sosLight_Service.class, "Turn On", R.id.sosLight, R.drawable.sos_on);
        // The same hand-over works in reverse, from SOS to the torch, and exactly one service is
        // started at each step.
        running(sosLight_Service.class);
        click(R.id.torchLight);
        check(sosLight_Service.class, "Turn Off", R.id.sosLight, R.drawable.sos_off);
        assertEquals(null, shadowOf(app).getNextStartedService());
        running();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        check(torchLightService.class, "Turn On", R.id.torchLight, R.drawable.power_on);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
