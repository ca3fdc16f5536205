/*
 * Menu screen whose buttons open settings or tool screens, each swapped into fragment_container on
 * the back stack, and which also starts callService. On API 23 and up, screens that need runtime
 * permissions check them first; a missing grant is requested under a code (0 caller, 3 SMS, 4
 * flash alerts, 5 torch), and onRequestPermissionsResult resumes the same route once it is
 * granted. The caller and SMS routes first show a Google Mobile Ads interstitial when one is
 * loaded. They set callerNameMode so that the ad's onAdClosed callback knows which screen to open
 * next. A Facebook native banner loads alongside and is bound into the layout when it arrives.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.AnnouncerListFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.CallerNameSettingsFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.FlashSettingsFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.SmsSettingsFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.SpeakerSettingsFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.TorchLightFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    Button announcerListButton;
    Button callerSpeakerButton;
    Button flashAlertButton;
    Button flashLightButton;
    InterstitialAd interstitialAd;
    Button settingsButton;
    Button smsSpeakerButton;

    View rootView;
    /**
     * Last route chosen, caller (true) or SMS (false); it is written on each caller or SMS path
     * that shows or skips the interstitial, and only onAdClosed reads it.
     */
    boolean callerNameMode = false;
    /**
     * Kept in a field so onAdLoaded can check that a callback belongs to this instance before
     * binding.
     */
    private NativeBannerAd nativeAd;
    private RelativeLayout nativeAdContainer;
    private LinearLayout nativeAdLayout;


    /**
     * callerNameMode is set on both branches because the interstitial's onAdClosed() callback reads it
     * later to choose between the SMS and caller-name screens; false here routes that callback to
     * SmsSettingsFragment.
     */
    private void openSmsAnnouncer() {
        if (interstitialAd.isLoaded()) {
            // show() only puts the ad on screen; the settings screen is opened later from
            // onAdClosed, not here.
            interstitialAd.show();
            callerNameMode = false;
        } else {
            callerNameMode = false;
            showFragment(new SmsSettingsFragment());
        }
    }

    /**
     * Replaces whatever is in fragment_container with the given screen and adds the transaction to
     * the back stack without a name, so Back returns to this menu. commit() schedules the change
     * rather than running it at once.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void bindNativeAd(NativeBannerAd ad) {
        // Clears any views registered for this ad by an earlier bind before new ones are
        // registered below.
        ad.unregisterView();
        nativeAdContainer = (RelativeLayout) rootView.findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // With attachToRoot false, the inflated banner itself is returned rather than the
        // container, and it is added on the next line; the container only supplies layout params.
        nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_banner_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdLayout);

        RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdLayout.findViewById(R.id.ad_choices_container);

        com.facebook.ads.AdChoicesView adOptionsView = new com.facebook.ads.AdChoicesView(getActivity(), ad, true);

        // Index 0 puts the AdChoices view first among its container's children.
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(ad.getAdCallToAction());

        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title and the call-to-action button go into the clickable list passed to registerViewForInteraction;
        // the other views are left out of it.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // nativeAdLayout is registered as the ad's view, and the icon view is handed over to
        // receive the ad's icon.
        ad.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);
    }

    /**
     * Mirror of openSmsAnnouncer: callerNameMode is true so that the onAdClosed() callback opens
     * CallerNameSettingsFragment after the interstitial branch.
     */
    private void openCallerAnnouncer() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            callerNameMode = true;
        } else {

            callerNameMode = true;
            showFragment(new CallerNameSettingsFragment());
        }
    }

    /**
     * Called once at setup and again from onAdClosed(), so a new request is made every time it runs.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reached only on API 23 and up, which Fragment.requestPermissions needs. Both
     * READ_PHONE_STATE and READ_CONTACTS must be granted to go straight on. If either is missing,
     * both are requested under code 0 and the flow resumes in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkCallerPermissions() {
        int permissionCheckPhone = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
        int permissionCheckContacts = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS);

        if (permissionCheckPhone != PackageManager.PERMISSION_GRANTED || permissionCheckContacts != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CONTACTS}, 0);
            return;
        }

        openCallerAnnouncer();
    }

    /**
     * Same pattern for the SMS route, with READ_SMS and READ_CONTACTS under request code 3; also
     * reached only on API 23 and up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkSmsPermissions() {
        int permissionCheckSMS = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_SMS);
        int permissionCheckContacts = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS);

        if (permissionCheckSMS != PackageManager.PERMISSION_GRANTED || permissionCheckContacts != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS}, 3);
            return;
        }

        openSmsAnnouncer();
    }

    @Override
    // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is assigned in onCreateView, which the framework runs before onActivityCreated,
        // so these lookups find the inflated buttons.
        callerSpeakerButton = (Button) rootView.findViewById(R.id.callerSpeaker);
        smsSpeakerButton = (Button) rootView.findViewById(R.id.smsSpeaker);
        flashAlertButton = (Button) rootView.findViewById(R.id.flashAlert);
        flashLightButton = (Button) rootView.findViewById(R.id.flashLight);
        settingsButton = (Button) rootView.findViewById(R.id.settings);
        announcerListButton = (Button) rootView.findViewById(R.id.anouncer_list);

        // A failure to start callService is only logged, so the rest of the menu still gets set
        // up.
        try {
            getActivity().startService(new Intent(getActivity(), callService.class));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One interstitial serves the fragment's whole life; loadInterstitialAd fetches a new ad
        // into it after every close.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));

        loadInterstitialAd();

        // Only onAdClosed is overridden; while no ad is loaded, isLoaded() stays false and taps
        // take the no-ad branches.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                try {
                    // Reloading first lets a fresh ad be ready for the next tap, whichever screen
                    // opens now.
                    loadInterstitialAd();
                    if (!callerNameMode) {
                        showFragment(new SmsSettingsFragment());
                        return;
                    }

                    // Below API 23 permissions are granted at install time, so the caller screen
                    // opens directly.
                    if (Build.VERSION.SDK_INT < 23) {
                        try {
                            showFragment(new CallerNameSettingsFragment());
                            return;
                        } catch (Exception exp) {
                            exp.printStackTrace();
                            return;
                        }
                    }
                    // Only READ_CONTACTS is checked here, not READ_PHONE_STATE, so a request made
                    // from this point returns a single-result code 0 callback.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[]{android.Manifest.permission.READ_CONTACTS};
                        requestPermissions(permissions, 0);
                        return;
                    } else {
                        try {
                            showFragment(new CallerNameSettingsFragment());
                            return;
                        } catch (Exception exp2) {
                            exp2.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while navigating is logged and the menu stays as it is.
                    e.printStackTrace();
                }
            }
        });

        // Requested once per onActivityCreated; the outcome arrives through the listener set
        // below.
        nativeAd = new NativeBannerAd(getContext(),getString(R.string.native_banner));

        nativeAd.setAdListener(new NativeAdListener() {

            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e("Constraints", "Native ad finished downloading all assets.");
            }

            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.d("Constraints", "Native ad impression logged!");
            }

            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.d("Constraints", "Native ad clicked!");
            }

            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Log.e("Constraints", "Native ad failed to load: " + error.getErrorMessage());
                // The toast needs an attached activity, and the error may arrive after the
                // fragment has been detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if (nativeAd != null) {
                    // Ignores callbacks for any Ad instance other than the one held in nativeAd.
                    if (nativeAd != ad) {
                        return;
                    }
                    bindNativeAd(nativeAd);
                }
            }
        });
        nativeAd.loadAd();

        // When an interstitial is loaded, it is shown and callerNameMode is set to true, as in
        // openCallerAnnouncer, so the onAdClosed callback opens the caller-name screen.
        callerSpeakerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    callerNameMode = true;
                } else {
                    try {
                        // Reached only when no interstitial is ready; on API 23 and up the
                        // permissions are checked before the caller screen opens.
                        if (Build.VERSION.SDK_INT >= 23) {

                            checkCallerPermissions();

                        } else {
                            openCallerAnnouncer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        smsSpeakerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Unlike the caller button, the interstitial decision here is made inside
                    // openSmsAnnouncer, after the permission check.
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkSmsPermissions();
                    } else {
                        openSmsAnnouncer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        flashAlertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Flash alerts need CAMERA; a missing grant is requested under code 4, and the
                    // screen then opens from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[]{Manifest.permission.CAMERA};
                        requestPermissions(permissions, 4);
                    } else {

                        try {
                            showFragment(new FlashSettingsFragment());

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    try {
                        showFragment(new FlashSettingsFragment());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Settings and the announcer list open directly, with no ad and no permission check.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showFragment(new SpeakerSettingsFragment());
            }
        });
        announcerListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new AnnouncerListFragment());
            }
        });
        flashLightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The torch screen follows the same rule as flash alerts, but with request
                    // code 5.
                    if (Build.VERSION.SDK_INT < 23) {
                        try {
                            showFragment(new TorchLightFragment());
                            return;
                        } catch (Exception exp) {
                            exp.printStackTrace();
                            return;
                        }
                    }
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[]{android.Manifest.permission.CAMERA};
                        requestPermissions(permissions, 5);
                        return;
                    } else {
                        try {
                            showFragment(new TorchLightFragment());
                            return;
                        } catch (Exception exp2) {
                            exp2.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The view is kept in rootView for onActivityCreated and bindNativeAd.
        rootView = inflater.inflate(R.layout.first, container, false);
        return rootView;
    }

    /**
     * Each code continues the route that asked for it, and a cancelled request gives an empty
     * grantResults, which takes the toast branch. For example, code 0 with {GRANTED, DENIED} from
     * checkCallerPermissions fails on the second result and shows the toast. With {GRANTED}, it
     * calls openCallerAnnouncer, which shows the interstitial instead if one has loaded by then.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // request code 0 may carry one (contacts only) or two results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    openCallerAnnouncer();
                    return;
                } else {
                    Toast.makeText(getActivity(), "Caller Name Announcer may not work properly ", Toast.LENGTH_LONG).show();
                    return;
                }
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // openSmsAnnouncer may still show the interstitial first, in which case the
                    // SMS screen opens from onAdClosed.
                    openSmsAnnouncer();
                    return;
                } else {
                    Toast.makeText(getActivity(), "Incoming Sms Name Announce may not work properly ", Toast.LENGTH_LONG).show();
                    return;
                }
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        showFragment(new FlashSettingsFragment());
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), "Flash Alerts may not work properly ", Toast.LENGTH_LONG).show();
                    return;
                }
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFragment(new TorchLightFragment());
                    return;
                } else {
                    Toast.makeText(getActivity(), "Flash Alerts may not work properly ", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }

}
