/*
 * Speaks and flashes an alert for an incoming call as a started service. onCreate sets up
 * text-to-speech, registers CallStateReceiver for the "speakCallerName" broadcast and builds
 * announceTask, and onInit then applies the saved locale, pitch and speech rate. The first
 * broadcast a service instance receives posts announceTask and may start FlashThread to blink the
 * camera torch. announceTask reads callReceiver.incomingNumber, speaks the contact name or an
 * unknown-caller line, and reposts itself while repeating is on. The static announcing flag is
 * written by callReceiver; when it is false, announceCaller stops the service, and onDestroy
 * removes the receiver, the pending task and the speech engine.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

public class callService extends Service implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Torch state that toggleFlash flips. It is static, so it carries over between service
     * instances.
     */
    private static boolean flashOn;
    private final BroadcastReceiver speakReceiver = new CallStateReceiver();
    private SharedPreferences prefs;
    private TextToSpeech tts;
    /**
     * Camera handle shared by openCamera, toggleFlash and releaseCamera. It is set to null on
     * release, so toggleFlash does nothing afterwards.
     */
    private static Camera camera;
    private static PowerManager.WakeLock wakeLock;
    private static Camera.Parameters cameraParams;
    private static boolean cameraBusy;

    /**
     * Creates the wake lock only once. It then opens the default camera and starts a preview on an
     * off-screen target, a null display below API 14 and a SurfaceTexture otherwise, before
     * toggleFlash changes the flash mode. If attaching the preview target fails, the error is only
     * logged and the preview is still started.
     */
    @SuppressLint("NewApi")
    private void openCamera() {
        if (wakeLock == null) {
            PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight");
        }

        camera = Camera.open();
        try {
            if (android.os.Build.VERSION.SDK_INT < 14) {
                camera.setPreviewDisplay(null);
            } else {
                camera.setPreviewTexture(new SurfaceTexture(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }
     /**
      * Repost interval for announceTask. Every run replaces it with 6500 ms when AnnounceDelay is
      * on, which is the default, or with 1 ms when it is off.
      */
     int delayMillis=  100;
    /**
     * Created by CallStateReceiver when the broadcast arrives, so it stays null until then;
     * onDestroy checks for that.
     */
    Handler handler;
    Runnable announceTask;
    @Override
    public void onCreate() {
        Log.e("Ser Caller activated","Yes");
        try {
            tts = new TextToSpeech(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter("speakCallerName");
        registerReceiver(speakReceiver, filter);

        // Each run announces at most once and then reposts itself, so the caller keeps being
        // announced until repeating ends or the service is destroyed.
        announceTask = new Runnable() {
            @Override
            public void run() {

                if (prefs.getBoolean("AnnounceDelay", true)) {
                    delayMillis=  6500;
                } else {
                    delayMillis= 1;
                }

                // The announcement still being spoken is let finish before the next one starts,
                // since QUEUE_FLUSH would cut it off.
                if (repeatAnnounce && tts != null && tts.isSpeaking()) {
                    handler.postDelayed(this, delayMillis);
                    return;
                }

                // Example: with AnnounceRepeat off, the first run announces, sets repeatAnnounce
                // to false and reposts. The second run takes the return branch, so the loop ends
                // after one announcement. With AnnounceRepeat on, the caller is announced again
                // roughly every 6.5 s once the previous speech has finished.
                if (repeatAnnounce) {
                    if (prefs.getBoolean("AnnounceRepeat", true)) {
                        repeatAnnounce = true;
                        if (callReceiver.incomingNumber != null) {
                            announceCaller(callReceiver.incomingNumber);

                        }
                    }else {
                        repeatAnnounce = false;
                        if (callReceiver.incomingNumber != null) {
                            announceCaller(callReceiver.incomingNumber);
                        }
                    }
                }else
                    return;

                handler.postDelayed(this, delayMillis);
            }
        };

    }

    // this method for closing camera after work
    private void releaseCamera() {
        // Stops the preview before releasing the camera, then clears the shared handle. Any error
        // is logged and swallowed.
        try {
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
     * Reads the current parameters, sets torch or off, the opposite of flashOn, and writes them
     * back. It does nothing while no camera is open.
     */
    private void toggleFlash() {
        System.err.println("#toggleFlashLight()");
        if (camera != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            flashOn = !flashOn;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            Log.e("Ser Caller from Onstart","OnStart");
        }catch (Exception e){
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // runs onCreate again with fresh instance flags.
        return START_STICKY;
    }
    /**
     * Cleared in onDestroy so a running FlashThread stops toggling. The thread then runs out its
     * remaining loop steps without sleeping.
     */
    boolean flashRunning = true;
    /**
     * Lets only the first speakCallerName broadcast in each service instance start the alert;
     * later ones are ignored until the service is recreated.
     */
    boolean callPending = true;

    @Override
    public void onDestroy() {
        flashRunning = false;
        try {
            unregisterReceiver(speakReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the pending announceTask keeps a repost from running after the service is gone.
        if (handler != null) {
            handler.removeCallbacks(announceTask);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Maps the saved locale code to a Locale. "us", the preference default "Default" and any
     * unknown code all give English.
     */
    private Locale localeFor(String loc) {
        switch (loc) {
            case "us":
            default:
                return Locale.ENGLISH;
            case "de":
                return Locale.GERMANY;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALIAN;
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "ja":
                return Locale.JAPANESE;
            case "hi":
                return new Locale("hi");
            case "tr":
                return new Locale("tr");
            case "ru":
                return new Locale("ru");
            case "pt":
                return new Locale("pt");
        }
    }
    @Override
    public void onInit(int status) {
        // When the engine is ready, applies the saved locale, falling back to US English if
        // setLanguage throws IllegalArgumentException, then sets pitch and speed, each defaulting
        // to 1. An empty utterance is spoken only when the language has data and is supported.
        if (status == TextToSpeech.SUCCESS) {

            int result = 0;
            try {
               String loc = prefs.getString("speakingLocale", "Default");
               Locale locale = localeFor(loc);
               result = tts.setLanguage(locale);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                result = tts.setLanguage(Locale.US);
            }
            Log.e("MainServicePitch",String.valueOf(prefs.getFloat("pitch",1)));
            Log.e("MainServiceSpeed",String.valueOf(prefs.getFloat("speed",1)));
            Log.e("Speech initialized","Yes");
            tts.setPitch(prefs.getFloat("pitch",1));
            tts.setSpeechRate(prefs.getFloat("speed",1));
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Looks the number up in the system contacts and speaks the prefixText preference, then the
     * display name, then " is calling you." For example, prefix "Call: " and display name N give
     * "Call: N is calling you." QUEUE_FLUSH makes each matching row replace the previous
     * utterance, so with several matches the last one is heard. If there is no match and the
     * number is not empty, the unknown-caller line is spoken instead; an empty number skips that
     * line.
     */
    public void announceCaller(String number) {
        if (number == null)
            number = "";
        String name = "";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = this.getContentResolver().query(
                    uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            while (cursor.moveToNext()) {
                name = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // When callReceiver has cleared announcing, the service asks for its own stop
                // before speaking.
                if(announcing == false) {
                    this.stopService(new Intent(this, callService.class));
                }
                tts.speak(prefs.getString("prefixText", "") + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) + " is calling you.", TextToSpeech.QUEUE_FLUSH, null);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (number != null && !number.equalsIgnoreCase("") && name == "") {
            if(announcing == false) {
                this.stopService(new Intent(this, callService.class));
            }
            tts.speak(prefs.getString("prefixText", "") + "An Unknown is calling you.", TextToSpeech.QUEUE_FLUSH, null);
        }

    }


    @Override
    public void onUtteranceCompleted(String utteranceId) {

    }

    /**
     * Registered for "speakCallerName" in onCreate. The Handler is bound to the thread that
     * delivers the broadcast, so announceTask runs there, first after 10 ms. Both the announcement
     * and the flash depend on the "call" preference, and the flash also depends on
     * "flashAlertCaller"; each defaults to true.
     */
    class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{

            if (callPending) {
                callPending = false;
                    Log.e("got Broadcast","Yes");
                if (prefs.getBoolean("call",true)) {
                    try {
                        handler = new Handler();
                        handler.postDelayed(announceTask, 10);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        if (prefs.getBoolean("flashAlertCaller",true)) {
                            FlashThread flashThread = new FlashThread();
                            flashThread.start();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Static so callReceiver can set it without a reference to the service; it starts true.
     */
    static boolean announcing = true;
    /**
     * Keeps announceTask running, and is cleared once when AnnounceRepeat is off so that only one
     * announcement is made.
     */
    private boolean repeatAnnounce = true;
    /**
     * Runs the camera work off the receiving thread. The loop toggles flashCount*2 = 40 times, 300
     * ms apart, which gives 20 on-off cycles over about 39 × 300 = 11.7 s; there is no sleep after
     * the last toggle. With an even number of toggles, the torch ends in the state it started in.
     */
    private class FlashThread extends Thread {
        int sleepMillis = 300;
        int flashCount = 20;
        @Override
        public void run() {
            try {
                openCamera();
                for (int i=flashCount*2;i>0;i--){
                    if(flashRunning) {
                        toggleFlash();
                        if(i == 1)
                            break;
                        sleep(sleepMillis);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Released on failure too, so the camera is not left held.
                releaseCamera();
            }
        }
    }



}
