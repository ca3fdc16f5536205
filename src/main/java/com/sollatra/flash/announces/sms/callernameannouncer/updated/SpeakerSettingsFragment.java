/*
 * Builds a settings screen for a text-to-speech announcer. It binds seek bars for ringtone, alarm,
 * notification and media volume, and for speech pitch and speed, to the system AudioManager, a
 * TextToSpeech engine and the "SpeakCallerName" preferences. onCreateView must run first, because
 * every setup step reads rootView. onActivityCreated then wires all widgets and creates the
 * engine, whose onInit callback later applies the stored language, pitch and speed. Ringtone,
 * alarm and notification levels are held in fields until the volume save button writes them, while
 * media volume, pitch and speed take effect as their bars move.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

import java.util.Locale;

public class SpeakerSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {

    /**
     * Created in onActivityCreated and shut down in onDestroy; listeners that use it can fire
     * before onInit has reported success.
     */
    private TextToSpeech tts;
    /**
     * Holds speakingLocale, the pitch and speed floats, and the integer bar positions
     * pitchValueInt and speedInt.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Pending levels from the ringtone, alarm and notification bars, in each stream's own index
     * range; only the volume save button writes them to the system.
     */
    private int alarmVolume = 0, notificationVolume = 0, ringtoneVolume = 0;
    /**
     * Reassigned by every setup method and by the reset and save handlers; the save handler relies
     * on a setup method having set it when the ringtone is unchanged.
     */
    private AudioManager audioManager = null;
    /**
     * Set by the pitch and speed bar listeners; the pitch save button stores a value only when its
     * flag is set. Nothing clears them, so every later save rewrites the current values.
     */
    boolean pitchChanged = false, speedChanged = false;
    /**
     * Inflated in onCreateView; every findViewById call in this class goes through it.
     */
    View rootView = null;
    /**
     * Set on any progress change of the matching bar, including changes made by setProgress while
     * a listener is attached; never cleared.
     */
    boolean alarmChanged = false, notificationChanged = false, ringtoneChanged = false;
    /**
     * Loaded once in onActivityCreated; closing the ad triggers back navigation.
     */
    InterstitialAd interstitialAd;
    /**
     * Shared by all four setup methods, so it ends up pointing at whichever bar was set up last;
     * each listener reads its progress argument rather than this field.
     */
    private SeekBar volumeSeekBar = null;
    /**
     * Shows the raw stored speakingLocale code, or "default" when none is stored.
     */
    TextView selectedLanguageText;
    /**
     * Current pitch and rate multipliers, where 1.0 is normal; a bar position p maps to p/10, with
     * position 0 raised to 0.1.
     */
    float pitch;
    float speed;





    /**
     * Maps a stored language code to a TextToSpeech locale. Any unlisted code, including
     * "default", gives Locale.US, while "us" gives Locale.ENGLISH with no country; a null code
     * would throw NullPointerException from the string switch.
     */
    private Locale localeForCode(String code) {
        switch (code) {
            case "us": return Locale.ENGLISH;
            case "ja": return Locale.JAPANESE;
            case "fr": return Locale.FRENCH;
            case "de": return Locale.GERMANY;
            case "it": return Locale.ITALIAN;
            case "zh": return Locale.SIMPLIFIED_CHINESE;
            case "hi": return new Locale("hi");
            case "pt": return new Locale("pt");
            case "tr": return new Locale("tr");
            case "ru": return new Locale("ru");
            default:   return Locale.US;
        }
    }

    /**
     * Binds the ringtone bar to STREAM_RING: its range is the stream's maximum index and its start
     * is the current level. Moving it only records the level and sets ringtoneChanged. Any
     * failure, such as a missing view, is printed and leaves the bar unbound.
     */
    private void setupRingtoneSeekBar(){

        // Points the hardware volume keys at the ring stream while this activity is in front;
        // later setup calls replace this choice.
        getActivity().setVolumeControlStream(AudioManager.STREAM_RING);

        try {
            volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_Ringtone);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

            // When the reset handler calls this again, the listener from the earlier call is still
            // attached as setProgress runs above, so a changed position marks the stream as
            // changed before this new listener replaces it.
            volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ringtoneVolume = progress;
                    ringtoneChanged = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same pattern as the ringtone bar for STREAM_ALARM, recording into alarmVolume and
     * alarmChanged.
     */
    private void setupAlarmSeekBar(){

        getActivity().setVolumeControlStream(AudioManager.STREAM_ALARM);

        try {
            volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_Alarm);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

            volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    alarmVolume = progress ;
                    alarmChanged = true;

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        }catch (Exception e){e.printStackTrace();}




    }

    /**
     * Same pattern for STREAM_NOTIFICATION, recording into notificationVolume and
     * notificationChanged.
     */
    private void setupNotificationSeekBar(){


        getActivity().setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        try {
            volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_Notification);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

            volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    notificationVolume = progress;
                    notificationChanged = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        }catch (Exception e){e.printStackTrace();}


    }

    /**
     * Binds the media bar to STREAM_MUSIC. Unlike the other volume bars, it applies each move at
     * once, so media volume has no changed flag and no save step.
     */
    private void setupMediaSeekBar(){


        try {
            // Because this runs last in onActivityCreated, it leaves the hardware volume keys on
            // STREAM_RING after setup.
            getActivity().setVolumeControlStream(AudioManager.STREAM_RING);
            volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_media);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Flags 0 change the level without showing the system volume panel or playing
                    // a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Builds a plain request; the ad can be shown only once isLoaded returns true, which both back
     * handlers check.
     */
    private void loadInterstitialAd(){

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Wires the whole screen and needs rootView from onCreateView. Steps after the engine is
     * created reach it only through listeners and onInit, because initialization finishes later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String apps_id = "ca-app-pub-0000000000000000~0000000000";
        // Initializes the Mobile Ads SDK before the interstitial is created and loaded.
        MobileAds.initialize(getActivity(), apps_id);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Back navigation waits until the ad is dismissed, so the screen stays open while
                // the ad shows.
                getActivity().onBackPressed();
            }
        });
        loadInterstitialAd();

        // If the cast to AppCompatActivity fails or the action bar is null, the three volume
        // setups are skipped as well, because they share this try.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
            setupRingtoneSeekBar();
            setupAlarmSeekBar();
            setupNotificationSeekBar();
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Tapping the language label opens a separate screen; onResume reads the stored choice
        // back into the label.
        TextView textView = (TextView) rootView.findViewById(R.id.speakingLang);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), selectSpeakingLang.class));
            }
        });



        // Preferences must be ready before the TextToSpeech engine is created, because onInit
        // reads "speakingLocale", "pitch" and "speed" from them.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Initialization is asynchronous. onInit runs later and applies the stored language, pitch
        // and speed, and until then setPitch and setSpeechRate calls may reach an engine that is
        // not ready.
        tts = new TextToSpeech(getActivity(), this);

        // Runs after the other three setups, so volumeSeekBar ends on the media bar.
        setupMediaSeekBar();



        SeekBar pitchSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarPitch);
        Button test = rootView.findViewById(R.id.testSpeak);
        SeekBar speedSeekBar = rootView.findViewById(R.id.seekBarSpeed);
        final LinearLayout layoutVolumrSetting = rootView.findViewById(R.id.hide_layout_volume_settings);
        final LinearLayout layoutPitchSetting = rootView.findViewById(R.id.hide_layout_pitch_settings);
        final TextView tvVolumeSetting = rootView.findViewById(R.id.volume_setting_tv);
        final TextView tvPitchSetting = rootView.findViewById(R.id.pitch_settings_tv);
        Button btnVolumeSaveSetting = rootView.findViewById(R.id.btn_save_volume_settings);
        Button btnPitchSetting = rootView.findViewById(R.id.save_pitch_settings);
        Button btnReset = rootView.findViewById(R.id.reset_defaults);
        selectedLanguageText = rootView.findViewById(R.id.select_language_small_tv);
        selectedLanguageText.setText(prefs.getString("speakingLocale", "default"));

        // Restores bar positions before their listeners are attached further down, so these calls
        // set neither speedChanged nor pitchChanged and leave the engine alone; the engine's
        // values come from onInit. A missing key gives position 0.
        speedSeekBar.setProgress(prefs.getInt("speedInt", 0));

        Log.e("Speed", "shared pref start" + prefs.getInt("speedInt", 0));
        //pitchSeekBar
        pitchSeekBar.setProgress(prefs.getInt("pitchValueInt", 0));
        // Restores defaults: pitch and rate from the system text-to-speech settings, language
        // "default", and a fixed level for ring, alarm and notification. It then rebinds the three
        // volume bars and clears the whole store, so later reads fall back to their defaults and
        // onInit would apply pitch 1, speed 1 and Locale.US.
        final View.OnClickListener resetListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the system text-to-speech defaults, which count 100 as normal, falling
                    // back to normal pitch and rate when they are absent.
                    pitch = Settings.Secure.getInt(getActivity().getContentResolver(), "tts_default_pitch", 100) / 100f;
                    speed = Settings.Secure.getInt(getActivity().getContentResolver(), "tts_default_rate", 100) / 100f;
                    prefsEditor.putFloat("speed", speed).apply();
                    prefsEditor.putFloat("pitch", pitch).apply();

                    // Applied to the live engine at once, so the test button speaks with the reset
                    // values.
                    tts.setSpeechRate(speed);
                    tts.setPitch(pitch);
                    // Example: a system rate of 150 gives speed 1.5 and position 15. Because the
                    // speed listener is now attached, this also sets speedChanged and recomputes
                    // speed as 15/10.
                    speedSeekBar.setProgress((int) (speed * 10));
                    pitchSeekBar.setProgress((int) (pitch * 10));
                    prefsEditor.putInt("speedInt", (int) (speed * 10)).apply();
                    prefsEditor.putInt("pitchValueInt", (int) (pitch * 10)).apply();

                    layoutPitchSetting.setVisibility(View.GONE);
                    layoutVolumrSetting.setVisibility(View.GONE);
                    prefsEditor.putString("speakingLocale", "default").apply();

                    // "default" is not listed in localeForCode, so this yields Locale.US.
                    Locale current = localeForCode("default");
                    tts.setLanguage(current);

                    audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

                    audioManager.setStreamVolume(AudioManager.STREAM_RING,40, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM,40, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,40, 0);



                    try {
                        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
                        // Rebinding rereads the current system levels, so the bars show the
                        // volumes just set.
                        setupRingtoneSeekBar();
                        setupAlarmSeekBar();
                        setupNotificationSeekBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Removes every key, including those written above; the bar positions on
                    // screen stay as set.
                    prefs.edit().clear().apply();

                    Toast.makeText(getActivity(), "Reset Successful", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };



        btnReset.setOnClickListener(resetListener);
        // Saves only the values moved since the screen opened: the float is what onInit applies
        // and the integer is the restored bar position. Example: pitch 0.1 from position 0 is
        // stored as position 1, so the bar reopens at 1.
        btnPitchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutPitchSetting.setVisibility(View.GONE);
                prefsEditor.putString("yeskaka", "hahahakiki").apply();
                if (pitchChanged) {
                    prefsEditor.putFloat("pitch", pitch).apply();
                    prefsEditor.putInt("pitchValueInt", (int) (pitch * 10)).apply();
                }

                if (speedChanged) {
                    prefsEditor.putFloat("speed", speed).apply();
                    prefsEditor.putInt("speedInt", (int) (speed * 10)).apply();
                }
                Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        // Writes each pending ringtone, alarm and notification level only if its bar moved; the
        // flags stay set afterwards.
        btnVolumeSaveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //volume control start


                        if (ringtoneChanged) {
                            // The alarm and notification branches below reuse whatever the field
                            // holds, which a setup method has already assigned.
                            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, ringtoneVolume, 0);
                        }
                        if (alarmChanged) {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
                        }
                        if (notificationChanged) {
                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
                        }


                //volume control end
                Toast.makeText(getActivity(), "Settings Saved", Toast.LENGTH_SHORT).show();
                layoutVolumrSetting.setVisibility(View.GONE);
            }
        });

        // The arrow shows a loaded interstitial instead of going back directly; the ad's close
        // handler then goes back.
        ImageView leftArrowSettings = rootView.findViewById(R.id.leftArrowSettings);
        leftArrowSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    getActivity().onBackPressed();
                }

            }
        });

        // Toggles the volume panel and swaps its end arrow icon; isShown also checks the
        // visibility of ancestor views, not just the panel's own.
        tvVolumeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutVolumrSetting.isShown()) {
                    layoutVolumrSetting.setVisibility(View.GONE);
                    tvVolumeSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);
                } else {
                    layoutVolumrSetting.setVisibility(View.VISIBLE);
                    tvVolumeSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_blue, 0);
                }
            }
        });

        // Same toggle for the pitch and speed panel.
        tvPitchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutPitchSetting.isShown()) {
                    layoutPitchSetting.setVisibility(View.GONE);
                    tvPitchSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);
                } else {
                    layoutPitchSetting.setVisibility(View.VISIBLE);
                    tvPitchSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_blue, 0);
                }
            }
        });


        //test button start

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // QUEUE_FLUSH drops anything queued, so each press restarts the phrase with
                    // the current pitch and rate; before onInit succeeds the engine may not speak.
                    tts.speak("hello welcome ", TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Maps bar position to rate: position p gives p/10, so 10 is normal and 5 is half speed;
        // position 0 becomes 0.1 rather than 0. The rate is applied live and kept in speed for the
        // save button.
        speedSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    speedChanged = true;
                    if (progress == 0) {
                        speed = .1f;
                        tts.setSpeechRate(speed);
                    } else {
                        speed = (float) progress / 10;
                        tts.setSpeechRate(speed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });


        // The view must be focusable and focused to receive key events through its OnKeyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                {

                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {

                        // Acts on key release only; the down event returns false and passes on, so
                        // one press gives one back action.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {

                                getActivity().onBackPressed();

                            }

                            return true;
                        }


                    }


                }

                return false;
            }
        });






        // Same mapping as the speed bar, applied to pitch: position 20 gives 2.0 and position 0
        // gives 0.1.
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    pitchChanged = true;
                    if (progress == 0) {
                        pitch = .1f;
                        tts.setPitch(pitch);
                    } else {
                        pitch = (float) progress / 10;
                        tts.setPitch(pitch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });





    }

    /**
     * Inflates the layout into rootView, which every later lookup in onActivityCreated and the
     * setup methods depends on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.option_menu_set, container, false);
        return rootView;
    }

    /**
     * Stops any speech and releases the engine; tts is null only if onActivityCreated never ran.
     */
    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Runs after the engine is created; on any status other than SUCCESS nothing is applied and
     * the engine keeps its own defaults.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                Log.i("change", "onInit: " + status + prefs.getString("speakingLocale", "default"));
                // Applies the saved language, pitch and speed once the engine is ready. A missing
                // language reads as "default", which maps to Locale.US.
                Locale current = localeForCode(prefs.getString("speakingLocale", "default"));
                tts.setLanguage(current);
                // Missing keys give 1, which is normal pitch and rate for the engine.
                tts.setPitch(prefs.getFloat("pitch", 1));
                tts.setSpeechRate(prefs.getFloat("speed", 1));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the language label each time the screen returns to the front, such as after the
     * language screen opened from the label closes.
     */
    @Override
    public void onResume() {
        selectedLanguageText.setText(prefs.getString("speakingLocale", "default"));
        super.onResume();
    }



}
