/*
 * Reacts to an incoming SMS broadcast by switching off the torch and SOS light services, joining
 * the message parts into the static body and sender fields, and deciding from the "AnnouncerList"
 * setting whether the sender may be announced. If the announcement is allowed and the ringer mode
 * and its matching setting permit it, smsService is stopped and started again. That service reads
 * lastSenderNumber and lastMessageBody directly, so these statics must be filled before it starts.
 * announceAllowed is static and keeps its last value whenever a branch leaves it unset.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.services.PhoneCallListener;
import com.sollatra.flash.announces.sms.callernameannouncer.services.sosLight_Service;
import com.sollatra.flash.announces.sms.callernameannouncer.services.torchLightService;

public class incomingSms extends BroadcastReceiver {

    AudioManager audioManager;
    /**
     * Shared with smsService, which reads both when it announces; each broadcast overwrites them.
     */
    static String lastMessageBody = "", lastSenderNumber = "";
    SharedPreferences prefs;
    /**
     * Only the "AnnouncerList" switch writes this; mode 1 with an empty sender and any unknown
     * mode keep the value from the previous broadcast.
     */
    static boolean announceAllowed = true;
    final SmsManager smsManager = SmsManager.getDefault();

    //Method to check whether contact belonging to phone number exists
    //or not
    private boolean contactExists(Context context, String number) {
        // number is the phone number
        Uri lookupUri;
        Cursor cur;

        // On Lollipop and later the number is normalized before the lookup, so "+1 555-0100" is
        // looked up as "+15550100", and the projection uses NORMALIZED_NUMBER; older releases look
        // up the raw number. Both paths answer true as soon as the filter returns any row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(PhoneNumberUtils.normalizeNumber(number)));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NORMALIZED_NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};

            cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

            try {
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");
                    return true;
                }
            } finally {
                // The cursor is closed on both the found and not-found paths before the result is
                // returned.
                if (cur != null)
                    cur.close();
            }
            Log.i("contactExists", "contactExists: false");
            return false;

        } else {
            lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};

            cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

            try {
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            Log.i("contactExists", "contactExists: false");
            return false;
        }
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports, with no
     * limit on how many are listed.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {


        Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any running torch or SOS light service is asked to turn off first, whether or not an
        // announcement follows.
        if (isServiceRunning(torchLightService.class, context)) {
            context.startService(new Intent(context, torchLightService.class).setAction("Turn Off"));
        }
        if (isServiceRunning(sosLight_Service.class, context)) {
            context.startService(new Intent(context, sosLight_Service.class).setAction("Turn Off"));
        }
        if (bundle != null) {
            try {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Multipart messages arrive as several PDUs. Their bodies are joined in order, and
                // the sender is kept only when it is non-null.
                lastMessageBody = "";
                // A missing "pdus" extra makes this loop throw; the catch below then ends handling
                // with no announcement.
                for (Object pdu : pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String senderNum = smsMessage.getDisplayOriginatingAddress();
                    if (senderNum != null)
                        lastSenderNumber = senderNum;
                    lastMessageBody += smsMessage.getDisplayMessageBody();
                }

                prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

                // Mode 0 announces every sender, mode 1 only senders found in the app's own
                // contact database, and mode 2 only senders who are not in the system contacts.
                switch (prefs.getInt("AnnouncerList", 0)) {
                    case 0:
                        Log.i("contactExists", "contactExists: 0");
                        announceAllowed = true;
                        break;
                    case 1:
                        Log.i("contactExists", "contactExists: 1");
                        ContactDatabaseHelper contactDatabaseHelper = new ContactDatabaseHelper(context);
                        if (!lastSenderNumber.isEmpty()) {
                            // Three lookups are tried in order: the raw number, its formatted
                            // form, and a suffix match on everything after the first four
                            // characters, so "+15550100" is matched by its ending "50100". A
                            // sender shorter than four characters makes substring throw, and the
                            // catch ends handling.
                            if (contactDatabaseHelper.hasContactByNumber(lastSenderNumber) == true ||
                                    contactDatabaseHelper.hasContactByNumber(PhoneNumberUtils.formatNumber(lastSenderNumber)) == true ||
                                    contactDatabaseHelper.hasContactByNumberEnding(lastSenderNumber.substring(4)) == true)
                                announceAllowed = true;
                            else
                                announceAllowed = false;
                        }
                        break;
                    case 2:
                        Log.i("contactExists", "contactExists: 2");
                        // Inverted, so a sender saved in the phone's contacts is not announced.
                        announceAllowed = !(contactExists(context, lastSenderNumber));
                        break;
                    default:
                        break;
                }

                if (announceAllowed) {
                    // Normal mode always announces, while silent and vibrate announce only when
                    // their own setting, off by default, is on. Each path also needs
                    // PhoneCallListener.allowAnnouncement to be set.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL: {
                            if (PhoneCallListener.allowAnnouncement.get()) {
                                // Stopping before starting ends any instance that is still
                                // speaking, so a fresh instance runs onCreate, with its own flash
                                // and speech, for this message.
                                context.stopService(new Intent(context, smsService.class));
                                context.startService(new Intent(context, smsService.class));
                            }
                            break;
                        }
                        case AudioManager.RINGER_MODE_SILENT: {
                            if (prefs.getBoolean("AnnouncewhileSilentModeSms", false)) {
                                if (PhoneCallListener.allowAnnouncement.get()) {
                                    context.stopService(new Intent(context, smsService.class));
                                    context.startService(new Intent(context, smsService.class));
                                }
                            }
                            break;
                        }
                        case AudioManager.RINGER_MODE_VIBRATE: {
                            if (prefs.getBoolean("AnnouncewhileVibrateModeSms", false)) {
                                if (PhoneCallListener.allowAnnouncement.get()) {
                                    context.stopService(new Intent(context, smsService.class));
                                    context.startService(new Intent(context, smsService.class));
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
