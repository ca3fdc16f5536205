/*
 * On each broadcast, restarts callService when the ringer is normal, or when it is silent and the
 * "AnnouncewhileSilentMode" preference is on (default true). The restart happens only while
 * callReceiver.ringCount has not passed "RepeatSpeakCount" (default 1), and each restart
 * increments ringCount, so the limit caps how often it happens. Vibrate mode matches no case and
 * does nothing.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

public class alarmReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;
    AudioManager audioManager;
    Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        serviceIntent = new Intent(context, callService.class);
        Log.e("AlarmReceiver", "Yes");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    // With the default limit 1, counts 0 and 1 pass and the count reaches 2, after
                    // which further broadcasts do nothing until ringCount is lowered.
                    if (callReceiver.ringCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                        callReceiver.ringCount++;
                        // Stopping first makes startService create a new instance instead of
                        // handing the intent to one already running.
                        context.stopService(serviceIntent);
                        context.startService(serviceIntent);
                    }
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    if (prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                        if (callReceiver.ringCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                            callReceiver.ringCount++;
                            context.stopService(serviceIntent);
                            context.startService(serviceIntent);
                        }
                    }
                    break;
            }
        }
    }
}
