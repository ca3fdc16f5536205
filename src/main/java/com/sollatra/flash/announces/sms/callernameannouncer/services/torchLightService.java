/*
 * A started service whose only state is the open camera: non-null means the torch is on.
 * onStartCommand maps "Turn On" and "Turn Off" to turnOn and turnOff. onDestroy also calls
 * turnOff, so the camera is released whenever the service ends.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import java.io.IOException;

/**
 * Keeps the camera flash on as a torch. "Turn On" opens the camera in torch mode; "Turn Off" turns
 * it off, releases the camera and stops the service, so the service runs exactly while the torch is
 * on.
 */
public class torchLightService extends Service {
    private Camera camera;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if ("Turn On".equals(action)) {
            turnOn();
        } else if ("Turn Off".equals(action)) {
            turnOff();
            stopSelf();
        }
        // Not recreated after being killed, so the torch does not come back by itself.
        return START_NOT_STICKY;
    }

    private void turnOn() {
        // A repeated "Turn On" keeps the already open camera and returns.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void turnOff() {
        // "Turn Off" without an earlier "Turn On" only leads to stopSelf.
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // release runs outside the try, so the camera is freed even if switching the flash off or
        // stopping the preview throws.
        camera.release();
        // Clearing the field lets a later "Turn On" open the camera again.
        camera = null;
    }

    @Override
    public void onDestroy() {
        turnOff();
        super.onDestroy();
    }
}
