/*
 * Shows the caller-name announcement settings: six switches, each loaded from and written back to
 * the private "SpeakCallerName" preferences, plus a collapsible row where a spoken prefix can be
 * edited, test-spoken and saved. onCreateView inflates the themed layout into rootView, and
 * onActivityCreated relies on it for every view lookup. Each switch listener writes its own key as
 * soon as it is toggled and shows a toast, with no separate save step. A TextToSpeech engine is
 * rebuilt on each resume and stopped and shut down on pause and on view destruction. Its onInit
 * callback sets the language from the stored "speakingLocale" value through toLocale.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

import java.util.Locale;

public class CallerNameSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {
    /**
     * Inflated layout, set in onCreateView and read by onActivityCreated for every findViewById
     * call.
     */
    View rootView = null;
    EditText prefixEditText;
    Button testPrefixButton, savePrefixButton;
    private SharedPreferences prefs;
    /**
     * Shared by all handlers; each handler first replaces it with a fresh editor from prefs, so no
     * handler depends on another's pending edits.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Engine used by speakText; created in onActivityCreated, replaced in onResume, and stopped in
     * onPause and onDestroyView.
     */
    private TextToSpeech textToSpeech;

    /**
     * Speaks the text followed by a fixed trailing phrase. Empty text only shows a toast. Errors
     * from the engine are printed and swallowed, including the NullPointerException thrown when
     * construction failed and the field is still null.
     */
    private void speakText(String text) {
        if (text.isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        } else try {
            // QUEUE_FLUSH drops any utterance still playing, so repeated presses of the test
            // button restart the speech rather than queueing copies.
            textToSpeech.speak(text + " jzz is calling you", TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stored language code to a Locale. Only the six codes tested here are recognised; for
     * example "fr" gives Locale.FRANCE and "us" gives Locale.US. Any other string, including the
     * "Default" that onInit passes when no value is stored, falls through to the locale of the
     * current resource configuration.
     */
    private Locale toLocale(String lang) {
        if (lang.equals("de")) {
            return Locale.GERMANY;
        } else if (lang.equals("zh")) {
            return Locale.CHINA;
        } else if (lang.equals("fr")) {
            return Locale.FRANCE;
        } else if (lang.equals("it")) {
            return Locale.ITALY;
        } else if (lang.equals("ja")) {

            // Unlike the other cases, this is a language-only locale with no country.
            return Locale.JAPANESE;
        } else if (lang.equals("us")) {

            return Locale.US;
        }

        // Falls back to English only if reading the configuration locale throws
        // IllegalArgumentException.
        try {
            return getResources().getConfiguration().locale;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return Locale.ENGLISH;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating through a themed context makes the layout use AppTheme whatever the host
        // activity's theme is.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = localInflater.inflate(R.layout.caller_name_settings, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups depend on rootView, which onCreateView has already set, since it runs
        // earlier in the fragment lifecycle.
        SwitchButton switchSettings = rootView.findViewById(R.id.switch1);
        SwitchButton switchWhileSilent = rootView.findViewById(R.id.silent_mode_announce);
        SwitchButton switchWhileVibrate = rootView.findViewById(R.id.announce_vibrate_mode);
        SwitchButton switchDelay = rootView.findViewById(R.id.announce_delay);
        SwitchButton switchRepeat = rootView.findViewById(R.id.announce_repeat);
        SwitchButton switchDuringCall = rootView.findViewById(R.id.speak_during_call);

        // The defaults below (call and repeat on, the rest off) are what the switches show before
        // any of these keys has been written.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // setCheckedImmediately sets the state without animation, and the listeners are attached
        // only afterwards, so loading these values writes nothing and shows no toast.
        switchSettings.setCheckedImmediately(prefs.getBoolean("call", true));
        switchWhileSilent.setCheckedImmediately(prefs.getBoolean("AnnouncewhileSilentMode", false));
        switchWhileVibrate.setCheckedImmediately(prefs.getBoolean("AnnouncewhileVibrateMode", false));
        switchDelay.setCheckedImmediately(prefs.getBoolean("AnnounceDelay", false));
        switchRepeat.setCheckedImmediately(prefs.getBoolean("AnnounceRepeat", true));
        switchDuringCall.setCheckedImmediately(prefs.getBoolean("AnnounceInCall", false));

        switchSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Stores the new state under "call" at once; apply writes asynchronously, so the
                // handler does not block the UI thread.
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("call", true).apply();
                    Toast.makeText(getActivity(), "Speak on Call Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("call", false).apply();
                    Toast.makeText(getActivity(), "Speak on Call Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });

        switchWhileSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileSilentMode", true).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileSilentMode", false).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });


        switchWhileVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileVibrateMode", true).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileVibrateMode", false).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });

        switchDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceDelay", true).apply();
                    Toast.makeText(getActivity(), "Announce Delay Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceDelay", false).apply();
                    Toast.makeText(getActivity(), "Announce Delay Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });

        // Besides the flag, this handler stores RepeatSpeakCount: 100 when repeating is turned on
        // and 1 when it is turned off.
        switchRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putInt("RepeatSpeakCount", 100).apply();
                    prefsEditor.putBoolean("AnnounceRepeat", true).apply();
                    Toast.makeText(getActivity(), "Announcing Repeat Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putInt("RepeatSpeakCount", 1).apply();
                    prefsEditor.putBoolean("AnnounceRepeat", false).apply();
                    Toast.makeText(getActivity(), "Announcing Repeat Deactivated", Toast.LENGTH_SHORT).show();
                }

                prefsEditor.apply();
            }
        });
        switchDuringCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceInCall", true).apply();
                    Toast.makeText(getActivity(), "Announce During Call Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceInCall", false).apply();
                    Toast.makeText(getActivity(), "Announce During Call Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });


        // The header row, its arrow label and the hidden row holding the edit field and buttons
        // form one collapsible section.
        final LinearLayout layoutCallerPrefix = rootView.findViewById(R.id.layout_caller_prefix);
        final TextView arrowTv = rootView.findViewById(R.id.image_tv);
        final LinearLayout buttonLayout = rootView.findViewById(R.id.button_layout);
        prefixEditText = rootView.findViewById(R.id.prefix_ET);
        testPrefixButton = rootView.findViewById(R.id.test_prefix_btn);
        savePrefixButton = rootView.findViewById(R.id.save_prefix_btn);

        ImageView leftArrow = rootView.findViewById(R.id.leftArrowCallerName);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });
        // Prefills the saved prefix. With nothing saved, getString returns null and the field
        // shows empty text.
        prefixEditText.setText(prefs.getString("prefixText",null));

        layoutCallerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only when the button row and all its ancestors are visible. A
                // click therefore switches between collapsed with a right arrow and expanded with
                // an up arrow.
                if (buttonLayout.isShown()) {
                    buttonLayout.setVisibility(View.GONE);
                    arrowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    arrowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_blue, 0);

                }


            }

        });


        try {
            // The engine is created here and again, replacing this one, in onResume. onInit fires
            // asynchronously, so speakText may run before the language is set.
            textToSpeech = new TextToSpeech(getActivity(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }




        testPrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the field's current text, saved or not, so a prefix can be heard before
                // it is stored.
                speakText(prefixEditText.getText().toString());
            }
        });
        savePrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stores the text as typed, including an empty string, then collapses the section.
                prefsEditor = prefs.edit();
                prefsEditor.putString("prefixText", prefixEditText.getText().toString());
                prefsEditor.apply();


                buttonLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Saved Succesfully", Toast.LENGTH_SHORT).show();
            }
        });



    }


    /**
     * Stops any speech and releases the engine when the view goes away. Exceptions from stop or
     * shutdown are printed and swallowed.
     */
    @Override
    public void onDestroyView() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }

            super.onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called asynchronously by whichever engine was last constructed. On SUCCESS it sets the
     * language from "speakingLocale", using "Default" when unset, which toLocale turns into the
     * configuration locale. On any other status nothing is set.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                textToSpeech.setLanguage(toLocale(prefs.getString("speakingLocale","Default")));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the engine whenever the screen leaves the foreground. Until onResume builds a
     * replacement, the field refers to an engine that has been shut down.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume builds a new engine, after shutting down the one it replaces (the one
            // built in onActivityCreated on first display).
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = new TextToSpeech(getActivity(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
