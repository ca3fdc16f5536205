/*
 * Shows the flash alert settings: two switches backed by the shared "SpeakCallerName" preferences,
 * alongside an interstitial ad and a native banner ad. onActivityCreated does all the setup once
 * onCreateView has set rootView. It wires the back arrow, starts the interstitial load, and
 * requests the native banner, whose load callback inflates it into a container. It then loads both
 * switch states before attaching their listeners. Leaving the screen, by the arrow or the hardware
 * back key, shows the interstitial if it has loaded and performs back navigation when the ad is
 * closed; otherwise back happens at once.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kyleduo.switchbutton.SwitchButton;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

import java.util.ArrayList;
import java.util.List;

public class FlashSettingsFragment extends Fragment {

    View rootView;
    /**
     * One editor, created in onActivityCreated and reused by both switch listeners; each put is
     * applied immediately.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * Assigned in onActivityCreated right after the back-arrow listener is set. Clicks are
     * delivered later on the same thread, so the listener sees it assigned.
     */
    InterstitialAd interstitialAd;
    /**
     * The native banner currently requested; onAdLoaded compares its callback argument against
     * this field.
     */
    private NativeBannerAd nativeAd;
    private LinearLayout nativeAdView;
    private RelativeLayout nativeAdContainer;


    /**
     * Builds a request with default settings and starts an asynchronous load; isLoaded returns
     * false until it completes.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Fills a new banner view from a loaded ad. It clears any earlier registration, inflates the
     * banner layout into the container and adds the ad choices view. It then sets the title,
     * social context, sponsored label and call-to-action text, and finally registers the view for
     * interaction.
     */
    private void inflateNativeAd(NativeBannerAd nativeAd) {

        nativeAd.unregisterView();
        nativeAdContainer = rootView.findViewById(R.id.native_banner_ad_container);
        nativeAdView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.native_ad_banner_layout, nativeAdContainer, false);
        // Each call adds another banner view to the container; it runs once for each successful
        // load of the current ad.
        nativeAdContainer.addView(nativeAdView);

        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdChoicesView adOptionsView = new com.facebook.ads.AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when there is no call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Registration comes after the views are filled. The icon view receives the ad icon, and
        // only the title and the button in the list respond to clicks.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Same themed inflation as the caller settings screen; rootView is needed later by
        // onActivityCreated and inflateNativeAd.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        rootView = localInflater.inflate(R.layout.flash_settings, container, false);

        return rootView;

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Switch listeners are attached only after the initial states are set, so loading stored
        // values writes nothing back and shows no toast.
        super.onActivityCreated(savedInstanceState);

        ImageView leftArrow = rootView.findViewById(R.id.leftArrowFlash);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the interstitial is ready, it is shown and back navigation is deferred to
                // onAdClosed; otherwise the activity goes back immediately.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else

                {
                    getActivity().onBackPressed();
                }

            }
        });

        MobileAds.initialize(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                // Completes the back navigation that showing the ad held off.
                getActivity().onBackPressed();
            }
        });
        // The interstitial is requested only here, once per onActivityCreated.
        loadInterstitialAd();


        //Native Load  code
        if (Build.VERSION.SDK_INT >= 23) {
            nativeAd = new NativeBannerAd(getContext(),
                    getString(R.string.native_banner));
        }
        nativeAd = new NativeBannerAd(getContext(),
                getString(R.string.native_banner));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

                if (nativeAd == null || nativeAd != ad) {
                    // Ignore callbacks for any ad other than the current one
                    return;
                }
                // Inflate Native Ad into Container
                inflateNativeAd(nativeAd);

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // Load failures are logged and shown in a toast. The null check covers a callback
                // that arrives after the fragment has left its activity.
                Log.e("Constraints", "Native ad failed to load: " + error.getErrorMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error: " + error.getErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.d("Constraints", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.d("Constraints", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e("Constraints", "Native ad finished downloading all assets.");
            }
        });

        // Request an ad
        nativeAd.loadAd();

        final SwitchButton switchCallerFlash, switchSMSFlash;

        switchCallerFlash = rootView.findViewById(R.id.switchFlashAlertCaller);
        switchSMSFlash = rootView.findViewById(R.id.switchFlashAlertSMS);

        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        editor = prefs.edit();
        try {

            // Both flash alerts count as on when no value has been stored yet.
            if (prefs.getBoolean("flashAlertCaller", true)) {
                switchCallerFlash.setCheckedImmediately(true);

            } else {
                switchCallerFlash.setCheckedImmediately(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (prefs.getBoolean("flashAlertSMS", true)) {
                switchSMSFlash.setCheckedImmediately(true);

            } else {
                switchSMSFlash.setCheckedImmediately(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each toggle applies its key at once and shows a toast. An exception while enabling is
        // printed and swallowed, so the switch can show on without the value being stored.
        switchCallerFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    try {
                        editor.putBoolean("flashAlertCaller", true).apply();

                        Toast.makeText(getActivity(), "Caller Flash Alert Activated", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    editor.putBoolean("flashAlertCaller", false).apply();
                    Toast.makeText(getActivity(), "Caller Flash Alert Deactivated", Toast.LENGTH_SHORT).show();
                }
            }
        });

        switchSMSFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    try {
                        editor.putBoolean("flashAlertSMS", true).apply();
                        Toast.makeText(getActivity(), "SMS Flash Alert Activated", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    editor.putBoolean("flashAlertSMS", false).apply();
                    Toast.makeText(getActivity(), "SMS Flash Alert Deactivated", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The root view must be focusable in touch mode and hold focus, or its key listener
        // receives no key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's release is acted on. The press, and every other key, returns
                // false and passes on unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Same rule as the back arrow: show the loaded ad and go back when it
                        // closes, or go back directly. Both branches consume the event.
                        if (interstitialAd.isLoaded()) {
                            // Show the ad if it's ready
                            interstitialAd.show();
                            return true;
                        } else {

                            getActivity().onBackPressed();
                            return true;
                        }

                    }

                }
                return false;
            }
        });

    }


}
