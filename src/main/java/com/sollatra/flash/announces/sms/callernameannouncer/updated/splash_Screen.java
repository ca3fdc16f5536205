/*
 * Runs a splash screen that asks for runtime permissions one at a time, then opens MainActivity
 * after a delay, showing an interstitial ad first if one has loaded. onCreate creates the ad,
 * loads it when AnnounceCounter.shouldShow() allows, sets its close listener and starts the chain
 * with checkPermissions(). Each request's answer arrives in onRequestPermissionsResult, which
 * either asks for the same permission again or moves to the next step. The interstitialAd field is
 * shared by onCreate, the loader, the listener and the delayed Runnable.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sollatra.flash.announces.sms.callernameannouncer.AnnounceCounter;
import com.sollatra.flash.announces.sms.callernameannouncer.MainActivity;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

public class splash_Screen extends Activity {
    /**
     * Assigned in onCreate before checkPermissions() runs, so the delayed Runnable can read it
     * without null checks. It is loaded only when shouldShow() was true.
     */
    InterstitialAd interstitialAd;

    /**
     * Checks camera first, then contacts, and schedules the launch only when both are held. A
     * missing permission triggers one request and returns; the chain resumes in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        try {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) for a held permission, so any
            // nonzero value means it is still missing.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                requestCameraPermission();
                return;
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != 0) {
                requestContactsPermission();
                return;
            }
            launchMainAfterDelay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity after 3000 ms, or shows the loaded interstitial whose onAdClosed() opens
     * it. Both call finish(), so the splash never stays on the back stack.
     */
    private void launchMainAfterDelay() {
        try {
            // The no-argument Handler binds to the calling thread's Looper. Its callers, onCreate
            // and onRequestPermissionsResult, run on the main thread, so run() executes on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Only when interstitialAd.isLoaded() is true are show() called and
                    // AnnounceCounter.showCount reset to 0; MainActivity is then opened by
                    // onAdClosed(). The other path leaves the counter unchanged.
                    if (splash_Screen.this.interstitialAd.isLoaded()) {
                        splash_Screen.this.interstitialAd.show();
                        AnnounceCounter.showCount = 0;
                        return;
                    }
                    // This path runs when no ad is ready after 3000 ms, either because loadAd was
                    // never called or because loading has not finished.
                    splash_Screen.this.startActivity(new Intent(splash_Screen.this, MainActivity.class));
                    splash_Screen.this.finish();
                }
            }, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request codes are 0 for phone state, 1 for camera, 2 for contacts and 3 for SMS,
     * matching the switch in onRequestPermissionsResult. If the permission is already granted,
     * each request method falls back to checkPermissions(), which looks for the next missing
     * permission.
     */
    @TargetApi(23)
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE") != 0) {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 0);
        } else {
            checkPermissions();
        }
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") != 0) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
        } else {
            checkPermissions();
        }
    }
    @TargetApi(23)
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CONTACTS") != 0) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 2);
        } else {
            checkPermissions();
        }
    }

    @TargetApi(23)
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_SMS") != 0) {
            requestPermissions(new String[]{"android.permission.READ_SMS"}, 3);
        } else {
            checkPermissions();
        }
    }

    private void loadInterstitialAd(){

        try {

            // loading is asynchronous, so isLoaded() turns true only after it completes, and the
            // 3000 ms delay is the window the ad has to arrive.
            interstitialAd.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }



    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);


        // The Mobile Ads SDK is initialised before the InterstitialAd is created and loaded below.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));

        // Loading depends on AnnounceCounter.shouldShow(), but the listener and the permission
        // chain below, which ends in the delayed launch, are set up either way.
        if(AnnounceCounter.shouldShow()){
            loadInterstitialAd();
        }



        // onAdClosed() starts MainActivity and finishes after the ad the delayed Runnable showed.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(splash_Screen.this, MainActivity.class));
                finish();
            }
        });


        try {

            // Starts the permission chain. The launch happens here directly only if camera and
            // contacts are already granted.
            checkPermissions();

        } catch (Exception e) {
            e.printStackTrace();
        }




    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as a denial, like a nonzero first entry. Example: granting
        // camera reaches case 1, then requestContactsPermission() shows a dialog; granting that
        // reaches case 2, then launchMainAfterDelay().
        switch (requestCode) {
            case 0:
                // On denial a Toast is shown and the same permission is requested again, so the
                // flow does not advance until it is granted.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                    requestPhoneStatePermission();
                    return;
                }
                // Granting phone state continues to the camera request.
                requestCameraPermission();
                return;
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    requestCameraPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestContactsPermission();
                return;
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    requestContactsPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Contacts is the last permission in the chain, so granting it schedules the
                // launch directly.
                launchMainAfterDelay();
                return;
            case 3:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    requestSmsPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                    return;
                }

                launchMainAfterDelay();
                return;
            default:
        }
    }
}
