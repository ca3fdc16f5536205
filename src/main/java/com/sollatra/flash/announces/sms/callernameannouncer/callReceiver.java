/*
 * Reacts to phone-state broadcasts and drives the announcer service callService through two static
 * values it shares with it: incomingNumber, which the service reads to look up and speak the
 * caller, and callService.announcing. Every broadcast first re-registers a PhoneCallListener,
 * loads the "SpeakCallerName" preferences and sends "Turn Off" to the torch and SOS services if
 * they are running. For a ringing call with a number, the announcer-list setting and then the
 * ringer mode decide whether the "speakCallerName" broadcast is sent to make the service speak.
 * Idle restarts the service and off-hook stops it, and both may cancel the alarmReceiver alarm.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.services.PhoneCallListener;
import com.sollatra.flash.announces.sms.callernameannouncer.services.sosLight_Service;
import com.sollatra.flash.announces.sms.callernameannouncer.services.torchLightService;

public class callReceiver extends BroadcastReceiver {
    //prefs
    private SharedPreferences prefs;
    /**
     * Filled at the start of each onReceive call, together with prefs and serviceIntent, before
     * any state branch reads them.
     */
    AudioManager audioManager;
    Intent serviceIntent;
    /**
     * Static so that callService's announce task can read the latest caller number. Set on
     * ringing, idle and off-hook, and cleared to empty for any other state.
     */
    static String incomingNumber = "";
    static int ringCount = 1;
    /**
     * Static so the listener registered by one broadcast can be unregistered by the next, even
     * when a different receiver instance handles it.
     */
    static PhoneCallListener phoneCallListener;
    /**
     * Result of the announcer-list check for a ringing call. It starts false, and an unknown list
     * value leaves it unchanged.
     */
    private boolean shouldAnnounce = false;

    /**
     * Looks the number up in the system contacts through the phone-lookup filter URI and reports
     * whether at least one row came back. A null cursor, no rows or an exception during the check
     * all give false, and the finally block closes the cursor on every path.
     */
    private boolean contactExists(Context context, String number) {
        Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try{
            if (cur != null) {
                if(cur.moveToFirst()){
                    Log.i("contactExists","contactExists: "+true);
                    if (cur != null)
                        cur.close();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cur != null)
                cur.close();
        }
        Log.i("contactExists","contactExists: "+false);
        return false;
    }

    /**
     * Walks every running service the ActivityManager reports and compares fully qualified class
     * names, so the match is by class, not by instance. Returns false when the manager is
     * unavailable.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {

        // These setup steps run before any state branch because all the branches below use the
        // prefs, the service intent or the audio manager.
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                // The value 32 is passed to listen as the event mask for the PhoneCallListener. The
                // listener of the previous broadcast is unregistered first, so only one stays.
                if (phoneCallListener != null) {
                    telephony.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
                }
                phoneCallListener = new PhoneCallListener(context);
                telephony.listen(phoneCallListener, 32);
            }
            prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
            serviceIntent = new Intent(context, callService.class);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Any torch or SOS light left on is switched off on every phone-state change, not only on
        // ringing.
        if (isServiceRunning(torchLightService.class, context)) {
            Intent intent_torch = new Intent(context, torchLightService.class);
            intent_torch.setAction("Turn Off");
            context.startService(intent_torch);
        }
        if (isServiceRunning(sosLight_Service.class, context)) {
            Intent intent_sos = new Intent(context, sosLight_Service.class);
            intent_sos.setAction("Turn Off");
            context.startService(intent_sos);
        }

        // The state extra picks the branch. Ringing may announce, idle and off-hook stop the
        // announcer, and any other state clears the stored number. A ringing broadcast without the
        // incoming-number extra does nothing beyond the steps above.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // An empty number returns before any setting is read, so shouldAnnounce and
                // callService.announcing keep their earlier values.
                if (incomingNumber.isEmpty()) {
                    Log.i("onReceive","onReceive: empty number");
                    return;
                }
                // AnnouncerList chooses whom to announce. 0, also used when the key is unset,
                // announces every caller. 1 announces only numbers found in the app's own
                // ContactDatabaseHelper. 2 announces only numbers that contactExists does not find
                // in the system contacts.
                int value = prefs.getInt("AnnouncerList", 0);
                switch (value) {
                    case 0://default
                        Log.i("contactExists","contactExists: "+0);
                        shouldAnnounce = true;
                        break;
                    case 1:// Saved
                        Log.i("contactExists","contactExists: "+1);
                        ContactDatabaseHelper databaseHelper = new ContactDatabaseHelper(context);
                        if (!incomingNumber.isEmpty()) {
                            // Tries three matches in turn: the raw number, the formatted number,
                            // and a match on the number's ending. For "+441234567890",
                            // substring(4) gives "234567890". A number of 4 characters or fewer
                            // gives an empty ending, which matches only an empty saved number.
                            if (databaseHelper.hasContactByNumber(incomingNumber)||databaseHelper.hasContactByNumber(PhoneNumberUtils.formatNumber(incomingNumber))||databaseHelper.hasContactByNumberEnding(incomingNumber.substring(Math.min(4, incomingNumber.length())))) {
                                shouldAnnounce = true;
                            }else {
                                shouldAnnounce = false;
                            }
                        }
                        break;
                    case 2://! Saved
                        Log.i("contactExists","contactExists: "+2);
                        shouldAnnounce = !contactExists(context,incomingNumber);
                        break;
                    default:
                        break;
                }

                // Ringer mode then decides whether to speak. Each branch that speaks sets
                // callService.announcing to true, because announceCaller stops the service when it
                // is false. The broadcast reaches callService only while the service is running,
                // since the service registers its receiver in onCreate.
                if (shouldAnnounce) {
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            callService.announcing = true;
                            context.sendBroadcast(new Intent("speakCallerName"));
                            Log.e("Send Broadcast2 normal", "Sent2");
                            break;

                        case AudioManager.RINGER_MODE_SILENT:
                            // The outer check defaults to true and the inner one to false. When
                            // the key is unset, the else branch runs and the service is stopped.
                            if (prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                                if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                                    context.sendBroadcast(new Intent("speakCallerName"));
                                    callService.announcing = true;
                                    Log.e("Send Broadcast2 silent", "Sent2");

                                } else {
                                    // Stopping the service runs its onDestroy, which ends the
                                    // announce loop and the torch flashing.
                                    context.stopService(serviceIntent);
                                    callService.announcing = false;
                                }
                            }
                            break;

                        case AudioManager.RINGER_MODE_VIBRATE:
                            // Vibrate mode speaks only when AnnouncewhileVibrateMode is set. An
                            // unset key reads as false, so by default the service is stopped.
                            if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                                callService.announcing = true;
                                context.sendBroadcast(new Intent("speakCallerName"));
                                Log.e("Send Broadcast2 vibrate", "Sent2");

                            } else {
                                context.stopService(serviceIntent);
                                callService.announcing = false;
                            }
                            break;
                    }
                }
            }

        }

        else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // On idle the service is stopped and then started again. The new instance has
            // callPending true, so it will accept the next speakCallerName broadcast.
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (incomingNumber == "") {
                callService.announcing = false;
                context.stopService(serviceIntent);
                context.startService(serviceIntent);
            } else {
                callService.announcing = false;
                context.stopService(serviceIntent);
                context.startService(serviceIntent);
                // This branch also cancels any alarm aimed at alarmReceiver. The PendingIntent is
                // rebuilt with request code 0 and the same target, so cancel matches an alarm set
                // with an equal intent.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(context, alarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 0, intent1,0);
                // Without an AlarmManager the method ends here, after the service has already been
                // restarted.
                if(alarmManager == null)
                    return;
                alarmManager.cancel(pendingIntent);
            }
        }
        else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Off-hook stops the service without restarting it, so answering ends the announcement
            // and the flashing. A later idle broadcast starts the service again.
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (incomingNumber == "") {
                callService.announcing = false;
                context.stopService(serviceIntent);
            } else {
                callService.announcing = false;
                context.stopService(serviceIntent);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(context, alarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 0, intent1,0);
                if(alarmManager == null)
                    return;
                alarmManager.cancel(pendingIntent);
            }
        } else {
            // Any other state clears the shared number and stops the service.
            incomingNumber = "";
            context.stopService(serviceIntent);
        }

    }

}
