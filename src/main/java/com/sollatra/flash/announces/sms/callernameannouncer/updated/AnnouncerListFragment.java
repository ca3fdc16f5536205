/*
 * Lets the user pick one of three options in a radio group and keeps the choice as an int, 0, 1 or
 * 2, under "AnnouncerList" in the "SpeakCallerName" preferences, with a label that echoes it.
 * onCreateView inflates the layout into rootView, and onActivityCreated finds every widget through
 * it. It then restores the stored choice, installs the listeners and starts a native banner ad
 * load whose success callback fills the ad container. On API 23 and up, picking the third option
 * without READ_CONTACTS leaves saving to onRequestPermissionsResult, which either saves 2 or puts
 * the radio back.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncerListFragment extends Fragment {

    /**
     * Label for the current choice, shown while the radio group is collapsed; it is set on
     * restore, on each change and after a granted permission.
     */
    TextView selectedNameText;

    /**
     * Created in onActivityCreated; onAdLoaded binds only when the loaded ad is this same
     * instance.
     */
    private NativeBannerAd nativeAd;
    /**
     * Set by onCreateView; every lookup in this class goes through it, so onActivityCreated and
     * bindNativeAd need onCreateView to have run first.
     */
    View rootView=null;

    private LinearLayout adView;
    private RelativeLayout adContainer;

    /**
     * Called from onAdLoaded; builds the banner from the ad's metadata inside the container found
     * in rootView and hooks it up for clicks and impressions.
     */
    private void bindNativeAd(final NativeBannerAd nativeAd) {

        // Drops any view registration left from an earlier bind of this ad before the new views
        // are registered at the end.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        adContainer = (RelativeLayout) rootView.findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_banner_layout, adContainer, false);
        // Inflating with false returns the view unattached, so this addView is what places it;
        // each call adds one more view to the container.
        adContainer.addView(adView);

        // Set the AdChoicesView.
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The whole adView is registered with the ad, but clicks are taken only from the views in
        // the list; the icon view receives the ad icon.
        nativeAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    RadioGroup radioButtonGroup;
    private SharedPreferences prefs;
    /**
     * Replaced on each radio change; onRequestPermissionsResult reuses the last one, which exists
     * because the permission is only requested from inside the change listener.
     */
    private SharedPreferences.Editor editor;
    TextView listSelector;
    TextView addListtv;
    /**
     * Runs after onCreateView, so rootView is set; the stored choice is restored before the change
     * listener is installed, so restoring neither writes the preference nor asks for a permission.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        radioButtonGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_announcer_list);
        addListtv = (TextView) rootView.findViewById(R.id.announcer_list_add);
        listSelector = (TextView) rootView.findViewById(R.id.image_tv_list);
        selectedNameText = (TextView) rootView.findViewById(R.id.selected_name_textview);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.leftArrowAnnoncerList);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back button.
                getActivity().onBackPressed();
            }
        });

        nativeAd = new NativeBannerAd(getContext(),getString(R.string.native_banner));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                Log.e("Constraints", "Native ad failed to load: " + error.getErrorMessage());
                // Each load failure shows a long toast to the user, while the screen is still
                // attached, as well as writing to the log.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore an ad that is not the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                bindNativeAd(nativeAd);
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

        // Loading is asynchronous; its outcome arrives through the listener above, after this
        // method has returned.
        nativeAd.loadAd();

        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // A missing key gives 0, so a first run selects all calls; a value other than 0, 1 or 2
        // leaves the group as the layout set it and the label unchanged.
        int listId = prefs.getInt("AnnouncerList", 0);
        switch (listId) {
            case 0:
                radioButtonGroup.check(R.id.radio_all_calls);
                selectedNameText.setText(getResources().getString(R.string.all_calls));
                break;
            case 1:
                radioButtonGroup.check(R.id.radio_announcer_list);
                selectedNameText.setText(getResources().getString(R.string.anouncer_list));
                break;
            case 2:
                radioButtonGroup.check(R.id.radio_unknown_number);
                selectedNameText.setText(getResources().getString(R.string.unknown_number));
                break;
            default:
                break;
        }

        radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A fresh editor per change; each branch applies its own value at once, so only
                // the latest choice stays stored.
                editor = prefs.edit();
                int id = checkedId;
                switch (id) {
                    case R.id.radio_all_calls:
                        editor.putInt("AnnouncerList", 0).apply();
                        selectedNameText.setText(getResources().getString(R.string.all_calls));
                        break;
                    case R.id.radio_announcer_list:
                        editor.putInt("AnnouncerList", 1).apply();
                        selectedNameText.setText(getResources().getString(R.string.anouncer_list));
                        break;
                    case R.id.radio_unknown_number:
                        // Below API 23 the permission is granted at install, so the choice is
                        // saved at once.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                // The value is not saved yet; onRequestPermissionsResult stores 2
                                // once the permission is granted. If it is denied, the radio goes
                                // back to the stored choice.
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                return;
                            }
                        }
                        editor.putInt("AnnouncerList", 2).apply();
                        selectedNameText.setText(getResources().getString(R.string.unknown_number));
                        break;
                    default:
                        break;
                }
            }
        });

        listSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the group and all its ancestors are visible; each tap
                // swaps the group and the label and flips the arrow between right and up.
                if (radioButtonGroup.isShown()) {
                    radioButtonGroup.setVisibility(View.GONE);
                    selectedNameText.setVisibility(View.VISIBLE);
                    listSelector.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_right_blue,0);
                } else {
                    radioButtonGroup.setVisibility(View.VISIBLE);
                    selectedNameText.setVisibility(View.GONE);
                    listSelector.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_up_blue,0);
                }
            }
        });

        addListtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),Announcer_List_Add.class));
            }
        });
    }

    /**
     * Inflates through a clone of the inflater whose context is wrapped in AppTheme, so the
     * layout's theme attributes resolve against that theme whatever theme the host activity uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int theme = R.style.AppTheme;
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                theme));
        rootView = themedInflater.inflate(R.layout.fragment_announcer_list_, container, false);
        return rootView;
    }

    /**
     * Gets the outcome of the READ_CONTACTS request made by the radio listener; an empty result,
     * as when the request is cancelled, goes to the revert branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            editor.putInt("AnnouncerList", 2).apply();
            selectedNameText.setText(getResources().getString(R.string.unknown_number));
        } else {
            ((RadioButton) rootView.findViewById(prefs.getInt("AnnouncerList", 0) == 1 ? R.id.radio_announcer_list : R.id.radio_all_calls)).setChecked(true);
        }
    }
}
