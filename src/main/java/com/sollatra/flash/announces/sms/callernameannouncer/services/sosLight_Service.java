/*
 * A started service driven by intent actions. "Turn On" opens the camera and starts one background
 * thread that loops the pattern. "Turn Off" clears the loop flag, interrupts the thread and waits
 * for it, then turns the flash off and releases the camera. The blinking flag and the camera are
 * shared between the main thread and the blink thread. setTorch and the release block lock the
 * same service monitor, so a flash change and the release never overlap. onDestroy runs the same
 * shutdown.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import java.io.IOException;

/**
 * Blinks the camera flash in the SOS pattern (three short, three long, three short flashes, then a
 * pause) on a thread, again and again, from "Turn On" until "Turn Off".
 */
public class sosLight_Service extends Service {
    /**
     * One full cycle lasts 3×(200+200) + 3×(600+200) + 3×(200+200) + 1400 = 1200 + 2400 + 1200 +
     * 1400 = 6200 ms.
     */
    static final int SHORT_MS = 200;
    static final int LONG_MS = 600;
    static final int GAP_MS = 200;
    static final int PAUSE_MS = 1400;

    private Camera camera;
    /**
     * volatile, so the blink thread sees the false written by turnOff without taking a lock.
     */
    private volatile boolean blinking;
    private Thread blinkThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action other than the two below, does nothing and leaves the
        // service running.
        String action = intent != null ? intent.getAction() : null;
        if ("Turn On".equals(action)) {
            turnOn();
        } else if ("Turn Off".equals(action)) {
            turnOff();
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void turnOn() {
        // A second "Turn On" while a thread exists is ignored, so only one thread ever drives the
        // flash.
        if (blinkThread != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Returning here means no thread starts and blinking stays false.
            return;
        }
        blinking = true;
        blinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (blinking) {
                        flash(SHORT_MS, 3);
                        flash(LONG_MS, 3);
                        flash(SHORT_MS, 3);
                        Thread.sleep(PAUSE_MS);
                    }
                } catch (InterruptedException e) {
                    // "Turn Off" interrupts the sleep.
                }
            }
        });
        blinkThread.start();
    }

    private void flash(int onMillis, int times) throws InterruptedException {
        // Checking blinking on every pass lets a stop take effect after the current flash, instead
        // of after the whole group of three.
        for (int i = 0; i < times && blinking; i++) {
            setTorch(true);
            Thread.sleep(onMillis);
            setTorch(false);
            Thread.sleep(GAP_MS);
        }
    }

    private synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    private void turnOff() {
        blinking = false;
        if (blinkThread != null) {
            // Interrupting wakes the thread from Thread.sleep, which throws InterruptedException
            // and ends run().
            blinkThread.interrupt();
            try {
                // Waits at most 1 s, so stopping cannot block the caller indefinitely.
                blinkThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt status of the calling thread instead of swallowing it.
                Thread.currentThread().interrupt();
            }
            blinkThread = null;
        }
        // Holding the same lock as setTorch means a torch change in progress on the blink thread
        // finishes before the camera is released. Any later call then sees null and returns.
        synchronized (this) {
            if (camera != null) {
                setTorch(false);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        turnOff();
        super.onDestroy();
    }
}
