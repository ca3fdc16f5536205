/*
 * Keeps one process-wide flag that other code can read before announcing an SMS; this listener
 * only writes it from call-state callbacks. Going off-hook clears the flag unless the preference
 * is stored as false. Going idle sets it, and ringing leaves it unchanged.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the call state for the SMS announcer: while a call is off-hook, SMS announcing is blocked
 * when the "AnnounceInCallSmsDisable" setting is on; an idle phone allows it again.
 */
public class PhoneCallListener extends PhoneStateListener {
    /**
     * Static and atomic, so every listener instance and every reading thread share one value. It
     * starts true and stays true until the first off-hook event.
     */
    public static AtomicBoolean allowAnnouncement = new AtomicBoolean(true);
    private final SharedPreferences prefs;

    public PhoneCallListener(Context context) {
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // A missing key reads as true, so blocking during calls is the default.
            if (prefs.getBoolean("AnnounceInCallSmsDisable", true)) {
                allowAnnouncement.set(false);
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            allowAnnouncement.set(true);
        }
    }
}
