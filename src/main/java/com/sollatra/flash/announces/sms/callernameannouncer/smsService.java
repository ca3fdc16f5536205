/*
 * Announces the latest SMS aloud and blinks the camera flash, as a started service that
 * incomingSms restarts for each accepted message. onCreate begins text-to-speech setup and, when
 * flash alerts are on, starts a background thread that blinks the flash three times. Once the
 * speech engine reports ready, onInit picks the language and calls announceSms, which looks up the
 * sender's contact name and speaks it, optionally with the body. Each finished utterance reaches
 * onUtteranceCompleted, which either stops the service or, in repeat mode, posts another onInit
 * call to the main thread after three or six seconds.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.sollatra.flash.announces.sms.callernameannouncer.services.PhoneCallListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class smsService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {


    private static boolean flashReady = false;
    /**
     * Static, so the torch state that the toggle flips from is kept across service instances
     * rather than reset with each new one.
     */
    private static boolean flashOn = false;


    private TextToSpeech tts;
    private Camera.Parameters cameraParameters;
    private Camera camera;
    private SharedPreferences prefs;

    int repeatLimit = 100;
    /**
     * FlashThread only toggles while this is true.
     */
    boolean flashing = true;
    /**
     * True means the next completed utterance stops the service; onInit sets it false in repeat
     * mode.
     */
    boolean finished = true;
    /**
     * Counts completed utterances in repeat mode and is reset to 0 when the limit is reached.
     */
    int repeatCount = 0;


    @SuppressLint("NewApi")
    private void startCamera() {
        // Camera.open() returns null when there is no back-facing camera; the exception that
        // follows is caught in FlashThread, which still calls releaseCamera.
        camera = Camera.open();
        try {
            // The preview is bound to a texture that is never drawn, so no view is needed, and it
            // is started before FlashThread sets any flash mode.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private Locale parseLocale(String value) {
        Locale res;
        // Maps the stored two-letter code to a speech locale; "us" and any unmatched value, such
        // as the stored default "default", give English.
        switch (value) {
            case "zh": {
                res = Locale.SIMPLIFIED_CHINESE;
                break;
            }
            case "de": {
                res = Locale.GERMANY;
                break;
            }
            case "hi": {
                res = new Locale("hi");
                break;
            }
            case "fr": {
                res = Locale.FRENCH;
                break;
            }
            case "it": {
                res = Locale.ITALIAN;
                break;
            }
            case "ru": {
                res = new Locale("ru");
                break;
            }
            case "pt": {
                res = new Locale("pt");
                break;
            }
            case "ja": {
                res = Locale.JAPANESE;
                break;
            }
            case "us": {
                res = Locale.ENGLISH;
                break;
            }
            case "tr": {
                res = new Locale("tr");
                break;
            }
            default: {
                res = Locale.ENGLISH;
                break;
            }
        }
        return res;
    }

    private void releaseCamera() {
        try {
            // Setting camera to null makes a second call do nothing.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggle the flash light
     */
    private void toggleFlashLight2() {
        System.err.println("#toggleFlashLight()");
        // Each call reads the current parameters, sets torch mode if flashOn is false or off if it
        // is true, then flips flashOn; with no camera open nothing changes.
        if (camera != null) {
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            flashOn = !flashOn;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Engine setup is asynchronous, so announcing waits for onInit.
        tts = new TextToSpeech(this, this);
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        try {

            // Both branches start the same flash thread of 3 blinks at 300 ms when "flashAlertSMS"
            // is on, which is its default.
            if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                if (prefs.getBoolean("flashAlertSMS", true))
                    (new FlashThread(3, 300)).start();
            } else {
                if (prefs.getBoolean("flashAlertSMS", true))
                    (new FlashThread(3, 300)).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {

        try {
            Log.e("SMS destory", "Called");
            // Stopping and shutting down the engine ends any speech still playing when incomingSms
            // restarts the service.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                Log.e("SMS destory", "Called inside");
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // onInit also runs again from the repeat handler with status 0, which equals
            // TextToSpeech.SUCCESS, so each repeat sets the language and listener again before
            // speaking.
            int result = tts.setLanguage(parseLocale(prefs.getString("speakingLocale", "default")));
            tts.setOnUtteranceCompletedListener(this);
            // Nothing is spoken when the language lacks data or is unsupported, or when the "sms"
            // setting is off; then no utterance completes, so onUtteranceCompleted does not stop
            // the service.
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED && prefs.getBoolean("sms", true)) {
                if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                    // In repeat mode finished stays false, so each completion is counted and
                    // another announcement is scheduled.
                    finished = false;
                    if (prefs.getBoolean("sms", true) || prefs.getBoolean("smscontent", false))
                        announceSms(incomingSms.lastSenderNumber);
                } else {
                    if (prefs.getBoolean("sms", true) || prefs.getBoolean("smscontent", false))
                        announceSms(incomingSms.lastSenderNumber);
                    Log.i("SmsRepeatTimes", "onInit else: " + repeatCount);
                    // This is set after speak is called, but speak returns before the utterance
                    // completes, so the completion callback sees true and stops the service.
                    finished = true;
                }
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Log.e("Ser SMS from Onstart", "OnStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The work happens in onCreate and onInit, so each start only logs; the system does not
        // recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void announceSms(String number) {

        // Checked again on every call, including repeats posted seconds after incomingSms checked
        // it; when it is false nothing is spoken, so no completion arrives to stop the service.
        if (PhoneCallListener.allowAnnouncement.get()) {
            String name = "";
            try {

                HashMap<String, String> myHashAlarm = new HashMap();
                // An utterance ID is needed for the completion callback to fire; the two IDs
                // differ, but onUtteranceCompleted treats them alike.
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

                HashMap<String, String> myHashAlarmDouble = new HashMap();
                myHashAlarmDouble.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");

                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
                Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
                // Every matching contact row is spoken with QUEUE_FLUSH, so a later row's speech
                // replaces an earlier one and the last name found is what is heard.
                while (cur.moveToNext()) {
                    name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    if (prefs.getBoolean("smscontent", false)) {
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                                + " and message is " + incomingSms.lastMessageBody, TextToSpeech.QUEUE_FLUSH, myHashAlarmDouble);
                    } else
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
                                TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
                // Reached when no contact row supplied a name; the sender is then spoken as
                // Unknown Number.
                if (name == "") {
                    // An unknown sender with an empty body is not announced, so no utterance
                    // completes and the service stops itself here.
                    if (!incomingSms.lastMessageBody.equalsIgnoreCase("")) {
                        if (prefs.getBoolean("smscontent", false)) {
                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from Unknown Number and message is " + incomingSms.lastMessageBody, TextToSpeech.QUEUE_FLUSH, myHashAlarmDouble);
                        } else
                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from Unknown Number", TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                    } else {
                        stopSelf();
                    }
                }
                cur.close();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

        if (finished) {
            Log.i("SmsRepeatTimes", "onInit: stopservice " + finished);
            stopSelf();
            return;
        } else {
            repeatCount++;
            Log.i("SmsRepeatTimes", "onInit: " + repeatCount);
            // Repeats stop once the count reaches "SmsRepeatTimes", which defaults to 1. With 3,
            // the completions counted 1 and 2 reschedule, and 3 sets finished and stops the
            // service.
            if (prefs.getInt("SmsRepeatTimes", 1) <= repeatCount) {
                finished = true;
                repeatCount = 0;
                stopSelf();
            } else {
                // Posting to the main looper runs the next onInit on the main thread, whatever
                // thread delivered this callback; the delay is 6 seconds with "AnnounceDelaySms"
                // on and 3 seconds otherwise.
                Handler handler = new Handler(Looper.getMainLooper());
                if (prefs.getBoolean("AnnounceDelaySms", false)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onInit(0);
                        }
                    }, 6000);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onInit(0);
                        }
                    }, 3000);
                }
                return;
            }
        }
    }

    /**
     * Blinks the flash off the main thread, opening the camera at the start of the run and
     * releasing it when the run ends.
     */
    private class FlashThread extends Thread {
        int blinkDelay = 300;
        int blinkCount = 5;

        public FlashThread(int blinkCount, int blinkDelay) {
            this.blinkCount = blinkCount;
            this.blinkDelay = blinkDelay;
        }

        @Override
        public void run() {
            try {
                startCamera();
                // Two toggles per blink: 3 blinks give 6 toggles, ending with the flash off. The
                // sleep after the last toggle is skipped.
                int times = blinkCount * 2;
                while (times > 0) {
                    // When flashing is false, a pass only counts down, without toggling or
                    // sleeping.
                    if (flashing) {
                        toggleFlashLight2();
                        if (times != 1) {
                            Thread.sleep(blinkDelay);
                        }
                    }
                    times--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released on failure too, so the camera is not left held.
                releaseCamera();
            }
        }
    }
}
