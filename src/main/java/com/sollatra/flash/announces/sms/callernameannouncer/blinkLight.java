/*
 * A flashing screen: a background thread toggles a black overlay every 60 ms while screen
 * brightness is pushed to the maximum of 255. Brightness drops to 140 in onPause and onDestroy and
 * returns to 255 in onResume. On Android M and higher this goes through the write-settings
 * permission path, and below M it writes the settings directly. onDestroy clears running, which
 * stops the toggling.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class blinkLight extends AppCompatActivity {

    /**
     * Shared between BlinkThread and setBlackout; it starts false, so the first toggle shows the
     * black overlay.
     */
    boolean lightOn = false;
    /**
     * Cleared in onDestroy; while it is false, the remaining loop iterations skip both the toggle
     * and the sleep.
     */
    private boolean running = true;
    private boolean writeSettingsAsked = false;

    /**
     * Called from BlinkThread, so visibility changes are posted to the UI thread; true hides the
     * overlay and false shows it.
     */
    private void setBlackout(boolean on) {
        final LinearLayout bl = (LinearLayout) findViewById(R.id.blackScreen);
        Log.i("mainCaller", "mainCaller: " + on);
        if (on) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bl.setVisibility(View.GONE);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bl.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    private class BlinkThread extends Thread {
        int intervalMs = 60;
        /**
         * The loop runs cycles × 2 = 18000 toggles with a 60 ms sleep between them, about 17999 ×
         * 60 ms ≈ 18 minutes of flashing.
         */
        int cycles = 1000 * 9;

        @Override
        public void run() {
            try {
                for (int i = cycles * 2; i > 0; --i) {
                    if (running) {
                        setBlackout(lightOn);
                        lightOn = !lightOn;
                        if (i != 1) {
                            // Don't sleep on the last cycle.
                            sleep(intervalMs);
                        }
                    }
                }
            } catch (Exception e) {
                // An interrupt during sleep lands here and ends the loop.
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 0 is manual brightness; it is set first so automatic adjustment does not override the
     * value written next, which ranges from 0 to 255.
     */
    private void setBrightnessLegacy(int paramInt) {
        Settings.System.putInt(getContentResolver(), "screen_brightness_mode", 0);
        Settings.System.putInt(getApplicationContext().getContentResolver(), "screen_brightness", paramInt);
    }

    @SuppressLint("WrongConstant")
    public void setBrightness(int paramInt) {

        // On Android M and higher, writing system settings needs the user's permission;
        // without it the settings screen is opened once so the user can grant it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M this changes nothing; every caller uses the direct settings writes there
            // instead.
            return;
        }

        // Without write permission nothing changes here; the settings screen is opened, only the
        // first time, so the user can grant it without being sent back on every resume or pause.
        if (Settings.System.canWrite(getApplicationContext())) {
            Settings.System.putInt(getApplicationContext().getContentResolver(), "screen_brightness", paramInt);
        } else if (!writeSettingsAsked) {
            writeSettingsAsked = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            Toast.makeText(getApplicationContext(), "Allow this App to modify settings to Use Full Screen brightness", 1).show();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torch_screen);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBrightness(255);
        } else {
            try {
                setBrightnessLegacy(255);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            new BlinkThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * running is cleared first so the thread stops toggling the overlay of a finishing activity.
     * Brightness then goes back to 140, and below M automatic mode (1) is turned back on after the
     * value is written.
     */
    @Override
    public void onDestroy() {
        try {
            running = false;
            super.onDestroy();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setBrightness(140);
            } else {
                Settings.System.putInt(getApplicationContext().getContentResolver(), "screen_brightness", 140);
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the foreground drops brightness to 140, with manual mode (0) below M, so full
     * brightness lasts only while the activity is shown.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setBrightness(140);
            } else {
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", 0);
                Settings.System.putInt(getApplicationContext().getContentResolver(), "screen_brightness", 140);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs right after onCreate, so brightness is set to 255 twice at start; on M and higher,
     * writeSettingsAsked keeps that second call from opening the settings screen again.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setBrightness(255);
            } else {
                setBrightnessLegacy(255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
