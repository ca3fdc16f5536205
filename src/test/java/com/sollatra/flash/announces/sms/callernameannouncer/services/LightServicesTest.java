/*
 * Drives torchLightService and sosLight_Service through start commands carrying Turn On or Turn
 * Off actions, and reads the Camera held in their private camera field to check flash mode,
 * preview and release. It also checks that screenBrightnessControl shows a white view at full
 * window brightness. start creates a service and delivers one command with start id 1, and later
 * commands reuse the same controller with a new intent and id 2. SOS blinking runs off the test
 * thread, so awaitMode polls instead of asserting once.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8, 9 and 10: torchLightService, sosLight_Service and screenBrightnessControl. */
@RunWith(RobolectricTestRunner.class)
public class LightServicesTest {

    private static String mode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    private static <T extends Service> ServiceController<T> start(Class<T> cls, String action) {
        return Robolectric.buildService(cls, new Intent(action)).create().startCommand(0, 1);
    }

    private static void awaitMode(Camera camera, String mode) throws InterruptedException {
        // Up to 250 tries 20 ms apart gives about five seconds. The final assert reports the last
        // mode seen.
        for (int i = 0; i < 250 && !mode.equals(mode(camera)); i++) {
            Thread.sleep(20);
        }
        assertEquals(mode, mode(camera));
    }

    private static void assertOffAndStopped(Service service, Camera camera) {
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, mode(camera));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void torchTurnsOnAndOff() {
        ServiceController<torchLightService> torch = start(torchLightService.class, "Turn On");
        Camera camera = ReflectionHelpers.getField(torch.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mode(camera));
        assertTrue(shadowOf(camera).isPreviewing());
        torch.withIntent(new Intent("Turn Off")).startCommand(0, 2);
        assertOffAndStopped(torch.get(), camera);
    }

    @Test
    public void torchOffWhenNeverOnOrWhenDestroyed() {
        // Turn Off with no earlier Turn On must still stop the service.
        ServiceController<torchLightService> idle = start(torchLightService.class, "Turn Off");
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        ServiceController<torchLightService> torch = start(torchLightService.class, "Turn On");
        Camera camera = ReflectionHelpers.getField(torch.get(), "camera");
        // Destroying the service alone must switch the flash off and release the camera.
        torch.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, mode(camera));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void sosBlinksUntilTurnedOff() throws InterruptedException {
        ServiceController<sosLight_Service> sos = start(sosLight_Service.class, "Turn On");
        Camera camera = ReflectionHelpers.getField(sos.get(), "camera");
        // Torch, then off, then torch again proves at least one full blink.
        awaitMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
        awaitMode(camera, Camera.Parameters.FLASH_MODE_OFF);
        awaitMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
        sos.withIntent(new Intent("Turn Off")).startCommand(0, 2);
        assertOffAndStopped(sos.get(), camera);
    }

    @Test
    public void screenLightIsWhiteAtFullBrightness() {
        screenBrightnessControl screen = Robolectric.buildActivity(screenBrightnessControl.class).setup().get();
        // 1f is the maximum value of the window's screenBrightness.
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }
}
