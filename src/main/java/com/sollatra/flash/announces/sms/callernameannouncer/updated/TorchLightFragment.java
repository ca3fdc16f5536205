/*
 * Drives a torch and an SOS light by sending "Turn On" and "Turn Off" actions to two services.
 * onActivityCreated sets torchOn, sosOn and the icons from which services are already running. The
 * two modes exclude each other: tapping one while the other is on stops the other, then clicks the
 * tapped view again one second later. The back arrow and the hardware back key show a loaded
 * interstitial ad, whose close then navigates back. A native banner ad is loaded and inflated into
 * its container when it arrives. Two more icons open the screen-light and blink-light activities.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sollatra.flash.announces.sms.callernameannouncer.R;
import com.sollatra.flash.announces.sms.callernameannouncer.blinkLight;
import com.sollatra.flash.announces.sms.callernameannouncer.services.screenBrightnessControl;
import com.sollatra.flash.announces.sms.callernameannouncer.services.sosLight_Service;
import com.sollatra.flash.announces.sms.callernameannouncer.services.torchLightService;

import java.util.ArrayList;
import java.util.List;

public class TorchLightFragment extends Fragment {

    View rootView=null;
    /**
     * sosOn and torchOn track what this fragment last asked each service to do, starting from the
     * running-service check.
     */
    boolean sosOn=false;
    boolean torchOn=false;
    ImageView sosLightView;
    /**
     * Created and loaded in onActivityCreated and read by both back handlers.
     */
    InterstitialAd interstitialAd;
    private NativeBannerAd nativeAd;
    private RelativeLayout nativeBannerContainer;
    private LinearLayout nativeAdLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        rootView=inflater.inflate(R.layout.torch_light_our, container, false);

        return rootView;
    }
    /**
     * Scans the running services and compares class names. Any exception is printed and treated as
     * not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager)
                    getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Clears any earlier view registration first. Each call inflates a fresh ad layout and adds it
     * to the container.
     */
    private void showNativeAd(final NativeBannerAd nativeAd) {

        nativeAd.unregisterView();

        nativeBannerContainer = (RelativeLayout) rootView.findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        nativeAdLayout=(LinearLayout)inflater.inflate(R.layout.native_ad_banner_layout, nativeBannerContainer, false);

        nativeBannerContainer.addView(nativeAdLayout);
        // Adding the Ad Choices icon
        RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdLayout.findViewById(R.id.ad_choices_container);
        // Inserted at index 0 so the ad-choices icon sits first in its container.
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);

        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = (AdIconView) nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());

        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the title and the call-to-action button as clickable views

        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);

    }
    /**
     * Loads with a default request. isLoaded stays false until loading finishes, so an early back
     * press navigates straight back.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageView torchLightView=(ImageView)rootView.findViewById(R.id.torchLight);
        sosLightView=(ImageView)rootView.findViewById(R.id.sosLight);
        ImageView screenLightView=(ImageView)rootView.findViewById(R.id.screenLight);
        ImageView BlinkLight=(ImageView)rootView.findViewById(R.id.led_blink);




        // check torch service is on or not
        try {
            // Restores the torch icon and flag when the service is still running from an earlier
            // visit.
            if (isServiceRunning(torchLightService.class)) {
                torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
                torchOn=true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Check sos service is on or not

        try {
            if (isServiceRunning(sosLight_Service.class)) {
                sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));
                sosOn=true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        // Back navigation waits for the interstitial to close, because showing the ad replaces the
        // immediate back call in both handlers.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                getActivity().onBackPressed();

            }

        });
        loadInterstitialAd();

        nativeAd = new NativeBannerAd(getContext(), getString(R.string.native_banner));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the current instance.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Constraints", "Native ad failed to load: " + error.getErrorMessage());
                // The error can arrive after the fragment is detached, when getActivity returns
                // null, so the toast is skipped then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"Error: "+error.getErrorMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Constraints", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Constraints", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("Constraints", "Native ad finished downloading all assets.");
            }
        });

        nativeAd.loadAd();

        ImageView backArrow=(ImageView)rootView.findViewById(R.id.leftArrowTorch);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                } else {

                    getActivity().onBackPressed();
                }


            }
        });

        torchLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If SOS is on, it is stopped first and a second click is posted for one
                    // second later. Example: with SOS on, the first tap only sends "Turn Off". The
                    // delayed click then finds sosOn false and, once the SOS service is gone,
                    // turns the torch on.
                    if (sosOn){
                        sosOn=false;
                        sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                        getActivity().startService(new Intent(getActivity(), sosLight_Service.class).setAction("Turn Off"));
                        new Handler().postDelayed(new ResetTorchRunnable(), 1000);}
                    // The torch toggles only when the SOS service is not listed as running; on the
                    // first tap after stopping SOS it usually still is, and the delayed click
                    // retries once.
                    if (!isServiceRunning(sosLight_Service.class)) {
                        if (torchOn) {
                            torchOn = false;
                            torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
                            getActivity().startService(new Intent(getActivity(), torchLightService.class).setAction("Turn Off"));
                        } else {
                            getActivity().startService(new Intent(getActivity(), torchLightService.class).setAction("Turn On"));
                            torchOn = true;
                            torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            class ResetTorchRunnable implements Runnable {

                @Override
                public void run () {

                    // callOnClick runs the whole click listener again, including the SOS check and
                    // the torch toggle.
                    torchLightView.callOnClick();
                }
            }

        });

        sosLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (torchOn){
                        torchOn=false;
                        torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
                        getActivity().startService(new Intent(getActivity(), torchLightService.class).setAction("Turn Off"));
                        // Same hand-over as the torch button: stop the torch now and retry this
                        // click after 1000 ms.
                        new Handler().postDelayed(new ResetSosRunnable(), 1000);}

                    // SOS toggles only once the torch service is no longer listed as running.
                    if (!isServiceRunning(torchLightService.class)){

                        if (sosOn){
                            sosOn=false;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                            getActivity().startService(new Intent(getActivity(), sosLight_Service.class).setAction("Turn Off"));
                        }
                        else {
                            getActivity().startService(new Intent(getActivity(),sosLight_Service.class).setAction("Turn On"));
                            sosOn=true;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));
                        }

                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            class ResetSosRunnable implements Runnable {

                @Override
                public void run () {

                    // Re-enters the SOS click listener so the toggle runs after the torch service
                    // has had time to stop.
                    sosLightView.callOnClick();
                }
            }

        });

        // Opens the screen-brightness activity.
        screenLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    startActivity(new Intent(getActivity(), screenBrightnessControl.class));}
                catch (Exception ex){
                    ex.printStackTrace();}
            }
        });

        // Opens the blink-light activity.
        BlinkLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{startActivity(new Intent(getActivity(), blinkLight.class));}
                catch (Exception ex){
                    ex.printStackTrace();}
            }
        });

        // The root view must be focusable and focused to receive key events through its key
        // listener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so the press event returns false. Both branches
                // consume the release so the activity does not handle back a second time.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        return true;

                    } else {

                        getActivity().onBackPressed();
                        return true;
                    }
                } else
                    return false;
            }
        });
    }

}
