/*
 * Returns false and increments the shared static count for the first four calls, then returns true
 * on every later call without counting further.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.util.Log;

public class AnnounceCounter {
    public static int showCount = 0;

    public static boolean shouldShow() {
        Log.i("ContentValues", "show: " + showCount);
        if (showCount >= 4) {
            return true;
        }
        showCount++;
        return false;
    }
}
