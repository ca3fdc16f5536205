/*
 * Robolectric tests of app start-up through splash_Screen. They use native graphics so the menu
 * can be drawn to a real bitmap. The splash is expected to request CAMERA with code 1, then
 * READ_CONTACTS with code 2, and to start MainActivity 3 s after both are granted; a denial shows
 * a toast and asks again. answer() feeds a result back through the recorded request intent, and
 * assertRequested() reads the latest recorded request.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.sollatra.flash.announces.sms.callernameannouncer.updated.splash_Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Job 1. launcherOpensMenuAfterSplash is also the README's start command: it starts the manifest's
 * LAUNCHER activity as Android would, lets the splash's 3 s pass and saves the menu to
 * target/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashAsksCameraThenContactsAndAsksAgainOnDenial() {
        Application app = RuntimeEnvironment.getApplication();
        splash_Screen splash = Robolectric.buildActivity(splash_Screen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertRequested(shadow, 1, Manifest.permission.CAMERA);

        // A denial is expected to show the toast and to repeat the CAMERA request with the same
        // code 1.
        answer(shadow, Manifest.permission.CAMERA, PERMISSION_DENIED);
        assertEquals("This Permission is needed to work", ShadowToast.getTextOfLatestToast());
        assertRequested(shadow, 1, Manifest.permission.CAMERA);

        // The grant is set on the application before answering, so the splash's own permission
        // check also sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(shadow, Manifest.permission.CAMERA, PERMISSION_GRANTED);
        assertRequested(shadow, 2, Manifest.permission.READ_CONTACTS);
        // Letting 3 s pass while contacts are still pending must not open the menu.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(startedMain(shadow));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        answer(shadow, Manifest.permission.READ_CONTACTS, PERMISSION_GRANTED);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(startedMain(shadow));
    }

    @Test
    public void adLoadedAtSplashEndOpensMenuOnceWhenClosed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        // With showCount set to 4 beforehand, the end of the splash is expected to reset it to 0
        // and start MainActivity.
        AnnounceCounter.showCount = 4;
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(splash_Screen.class).setup().get());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, AnnounceCounter.showCount);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second null shows that MainActivity was started exactly once.
        assertNull(shadow.getNextStartedActivity());
    }

    private static boolean startedMain(ShadowActivity shadow) {
        boolean started = false;
        // Drains every recorded start, because permission request intents are recorded alongside
        // activity starts.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            // Intents without a component are skipped before the class name is compared.
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return started;
    }

    /** Answers the pending permission request as Android's permission screen does. */
    private static void answer(ShadowActivity shadow, String permission, int result) {
        // Takes the pending request intent so receiveResult routes the answer to the activity's
        // permission callback.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private static void assertRequested(ShadowActivity shadow, int requestCode, String permission) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }

    @Test
    public void launcherOpensMenuAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        // The launch intent is read from the manifest's LAUNCHER entry, and the class is loaded by
        // name, so the test follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // peekNextStartedActivity does not consume the intent. Nothing may start at 2 s, and the
        // menu must start by 3 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built with the splash's own intent, as Android would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling lets work posted during MainActivity's setup run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(main.getSupportActionBar());
        assertEquals(Toolbar.class, main.findViewById(R.id.toolbar).getClass());
        for (int id : new int[]{R.id.callerSpeaker, R.id.smsSpeaker, R.id.flashAlert, R.id.flashLight,
                R.id.settings, R.id.anouncer_list}) {
            assertEquals(View.VISIBLE, ((Button) main.findViewById(id)).getVisibility());
        }

        View screen = main.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so this relies on the decor view
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect. try-with-resources closes
            // the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
