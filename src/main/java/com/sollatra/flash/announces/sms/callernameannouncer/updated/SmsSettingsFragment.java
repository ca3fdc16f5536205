/*
 * Shows and saves the SMS announcement settings, all kept in the private "SpeakCallerName"
 * preferences file. onActivityCreated loads each switch's stored value and then attaches
 * listeners. Each listener writes its key back and shows a toast. The repeat spinner stores its
 * position plus one. A prefix text can be saved under "prefixTextSms" or spoken by a TextToSpeech
 * engine. The engine's language is set in onInit from the "speakingLocale" preference, and the
 * engine is stopped in onDestroyView and onDestroy. onCreateView must run first, because every
 * view lookup goes through rootView.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.sollatra.flash.announces.sms.callernameannouncer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener so the fragment can pass itself to the TextToSpeech constructor and
 * receive the engine's onInit callback.
 */
public class SmsSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {

    /**
     * Set by onCreateView and read throughout onActivityCreated; it is null until the view has
     * been inflated.
     */
    View rootView = null;
    Button testButton, saveButton;
    EditText prefixText;
    private SharedPreferences prefs;
    /**
     * One editor field shared by every listener; each listener replaces it with a fresh
     * prefs.edit() before writing.
     */
    private SharedPreferences.Editor editor;
    /**
     * Stays null if the constructor throws in onActivityCreated; onDestroy and onDestroyView check
     * for null before stopping it.
     */
    private TextToSpeech tts;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Wrapping the activity in AppTheme makes the inflated layout use that theme, whatever
        // theme the host activity has.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = localInflater.inflate(R.layout.speak_sms_set, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final SwitchButton speakSms = (SwitchButton) rootView.findViewById(R.id.switchSmsSender);
        final SwitchButton speakSilentMode = (SwitchButton) rootView.findViewById(R.id.silent_mode_announce_sms);
        final SwitchButton speakWhileVibrate = (SwitchButton) rootView.findViewById(R.id.announce_vibrate_mode_sms);
        final SwitchButton speakDelay = (SwitchButton) rootView.findViewById(R.id.announce_delay_sms);
        final SwitchButton speakRepeat = (SwitchButton) rootView.findViewById(R.id.announce_repeat_sms);
        final SwitchButton speakDisableInCall = (SwitchButton) rootView.findViewById(R.id.speak_during_call_sms);
        final SwitchButton sms_content_option = (SwitchButton) rootView.findViewById(R.id.smscontent);


        // The same file and mode are used for every key this fragment reads or writes.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        final AppCompatSpinner spinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner);

        // Values are loaded without animation before any listener is attached, so restoring them
        // writes nothing and shows no toast. Speaking on SMS and the in-call setting default to
        // on, and the other switches default to off.
        speakSms.setCheckedImmediately(prefs.getBoolean("sms", true));
        speakSilentMode.setCheckedImmediately(prefs.getBoolean("AnnouncewhileSilentModeSms", false));
        speakWhileVibrate.setCheckedImmediately(prefs.getBoolean("AnnouncewhileVibrateModeSms", false));
        speakDelay.setCheckedImmediately(prefs.getBoolean("AnnounceDelaySms", false));
        speakRepeat.setCheckedImmediately(prefs.getBoolean("AnnounceRepeatSms", false));
        speakDisableInCall.setCheckedImmediately(prefs.getBoolean("AnnounceInCallSmsDisable", true));
        sms_content_option.setCheckedImmediately(prefs.getBoolean("smscontent", false));

        // Six entries, so spinner positions 0 to 5 match repeat counts 1 to 6.
        final List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,list);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor = prefs.edit();
                // Stores the count, not the index: picking position 2 (label "3") saves 3. apply
                // writes in the background without blocking the UI thread.
                editor.putInt("SmsRepeatTimes", spinner.getSelectedItemPosition() + 1).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        speakSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each branch writes and applies its own value, so the stored flag always matches
                // the switch state after a toggle.
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("sms", true).apply();
                    Toast.makeText(getActivity(), "Speak on Sms Activated", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("sms", false).apply();
                    Toast.makeText(getActivity(), "Speak on Sms Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });
        // Persists the "smscontent" flag in the same way as the other switches; only the toast
        // text is generic.
        sms_content_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor=prefs.edit();
                if (isChecked){
                    editor.putBoolean("smscontent",true).apply();
                    Toast.makeText(getActivity(), "Activated", Toast.LENGTH_SHORT).show();
                }else {
                    editor.putBoolean("smscontent",false).apply();
                    Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();

            }
        });

        // Writes "AnnouncewhileSilentModeSms", the same key read when the switch is restored
        // above.
        speakSilentMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("AnnouncewhileSilentModeSms", true).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("AnnouncewhileSilentModeSms", false).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });


        // Writes "AnnouncewhileVibrateModeSms", matching the key used at load time.
        speakWhileVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("AnnouncewhileVibrateModeSms", true).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("AnnouncewhileVibrateModeSms", false).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });


        // Writes "AnnounceDelaySms"; this fragment offers no delay length, only the on or off
        // flag.
        speakDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("AnnounceDelaySms", true).apply();
                    Toast.makeText(getActivity(), "Announce Delay Activated", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("AnnounceDelaySms", false).apply();
                    Toast.makeText(getActivity(), "Announce Delay Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });

        // Holds the repeat-count spinner; its visibility follows the repeat switch.
        final LinearLayout repeatLayout = (LinearLayout) rootView.findViewById(R.id.repeat_times_layout);

        // The saved count is restored even when repeat is off, so the spinner's first selection
        // callback saves the stored count again and not 1.
        // The stored count runs from 1 to 6, so subtracting 1 gives the spinner position. A
        // stored value outside that range would give an invalid position.
        spinner.setSelection(prefs.getInt("SmsRepeatTimes", 1) - 1);
        // Checked after the switch state is restored, so the count row is shown on entry whenever
        // repeat was saved as on.
        if (speakRepeat.isChecked()) {
            repeatLayout.setVisibility(View.VISIBLE);
        }

        // Turning repeat off only hides the row and does not clear "SmsRepeatTimes", so the count
        // comes back when repeat is turned on again.
        speakRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("AnnounceRepeatSms", true).apply();
                    // Shows the saved count again each time repeat is turned on.
                    spinner.setSelection(prefs.getInt("SmsRepeatTimes", 1) - 1);
                    repeatLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Announcing Repeat Activated", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("AnnounceRepeatSms", false).apply();
                    repeatLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Announcing Repeat Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });

        // The stored key "AnnounceInCallSmsDisable" defaults to true at load time, so this switch
        // starts on when nothing is saved.
        speakDisableInCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked){
                    editor.putBoolean("AnnounceInCallSmsDisable", true).apply();
                    Toast.makeText(getActivity(), "Activated", Toast.LENGTH_SHORT).show();
                }else {
                    editor.putBoolean("AnnounceInCallSmsDisable", false).apply();
                    Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
            }
        });

        // The prefix header row expands or collapses the test and save buttons held in
        // buttonLayout.
        final LinearLayout smsSpeakLayout = (LinearLayout) rootView.findViewById(R.id.layout_sms_prefix);
        final TextView imageText = (TextView) rootView.findViewById(R.id.image_tv_sms);
        final LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout_sms);
        ImageView backArrow = (ImageView) rootView.findViewById(R.id.leftArrowSms);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        prefixText = (EditText) rootView.findViewById(R.id.prefix_ET_sms);
        testButton = (Button) rootView.findViewById(R.id.test_prefix_btn_sms);
        saveButton = (Button) rootView.findViewById(R.id.save_prefix_btn_sms);
        // With no saved prefix the default is null, which leaves the field empty.
        prefixText.setText(prefs.getString("prefixTextSms", null));

        try {
            // The engine starts up asynchronously and reports back through onInit; a failed
            // construction is caught and leaves tts null.
            tts = new TextToSpeech(getActivity(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        smsSpeakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isShown is true only when the view and all its ancestors are visible. The arrow
                // icon points right when the buttons are collapsed and up when they are expanded.
                if (buttonLayout.isShown()) {
                    buttonLayout.setVisibility(View.GONE);
                    imageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);

                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    imageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_blue, 0);
                }

            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the text currently in the field, even if it has not been saved; empty
                // text only shows a toast.
                speakText(prefixText.getText().toString());
            }
        });



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = prefs.edit();
                // Saves the text exactly as typed, including an empty string, then collapses the
                // button row.
                editor.putString("prefixTextSms", prefixText.getText().toString());
                editor.apply();
                buttonLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Saved Succesfully", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops any speech and releases the engine before calling super.onDestroy; both happen
        // inside the try block.
        try{
            if(tts!= null) {
                tts.stop();
                tts.shutdown();
            }

            super.onDestroy();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The engine is shut down here as well as in onDestroy, so it can be shut down twice when
        // the fragment is destroyed.
        try{
            if(tts!= null) {
                tts.stop();
                tts.shutdown();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        // The language is set only when start-up succeeds; otherwise the engine keeps its own
        // default.
        if (status == TextToSpeech.SUCCESS) {

            try {
                // The stored code is mapped by toLocale; the default "Default" matches no case and
                // so becomes Locale.US.
                tts.setLanguage(toLocale(prefs.getString("speakingLocale", "Default")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Used only by the test button. An empty string shows a prompt instead of speaking.
     */
    private void speakText(String toSpeak) {
        if (toSpeak.isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                // QUEUE_FLUSH drops any speech still queued, so repeated taps restart playback. A
                // fixed sentence is appended directly after the user's text, with no separator.
                tts.speak(toSpeak + "You have a message from jzz ", TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Maps the short codes stored in "speakingLocale" to a Locale; any other value falls through
     * to Locale.US. "us" gives Locale.ENGLISH (language only), while "de" gives Locale.GERMANY,
     * which also carries a country.
     */
    private Locale toLocale(String str) {

        switch (str) {
            case "fr":
                return Locale.FRENCH;
            case "de":
                return Locale.GERMANY;
            case "it":
                return Locale.ITALIAN;
            case "us":
                return Locale.ENGLISH;
            case "hi":
                return new Locale("hi");
            case "ja":
                return Locale.JAPANESE;
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "pt":
                return new Locale("pt");
            case "ru":
                return new Locale("ru");
            case "tr":
                    return new Locale("tr");
        }
        return Locale.US;
    }


}
