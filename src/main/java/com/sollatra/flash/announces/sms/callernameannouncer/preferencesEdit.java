/*
 * Shows the settings screen built from the preferences XML. Each time the screen is resumed or
 * paused, it copies any ringtone, notification or alarm sound saved in the default shared
 * preferences into the matching system default sound.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class preferencesEdit extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences are stored in the default shared preferences, which pushChosenSounds
        // reads, not in the "SpeakCallerName" file that the receiver and service use.
        addPreferencesFromResource(R.xml.preferences);

    }

    /**
     * A sound that was never chosen leaves the system default as it is. Writing system defaults
     * needs the write-settings permission, or the call may throw.
     */
    private void pushChosenSounds(SharedPreferences prefsdefault) {
        // The "<unset>" fallback is never used, since each key is checked with contains first.
        if (prefsdefault.contains("ringtone"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, Uri.parse(prefsdefault.getString("ringtone", "<unset>")));
        if (prefsdefault.contains("notification"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, Uri.parse(prefsdefault.getString("notification", "<unset>")));
        if (prefsdefault.contains("alarm"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, Uri.parse(prefsdefault.getString("alarm", "<unset>")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefsdefault = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs on every pause, so a sound picked on this screen reaches the system when the user
        // leaves it.
        pushChosenSounds(prefsdefault);

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefsdefault = PreferenceManager.getDefaultSharedPreferences(this);
        pushChosenSounds(prefsdefault);
    }
}
