/*
 * Opens SpeakerSettingsFragment from MainActivity's settings button and checks how its views move
 * values between the SpeakCallerName preferences, AudioManager stream volumes and the
 * text-to-speech engine. open presets ring, alarm and notification to 5, so each test can see
 * which streams a save or reset actually touched. Seek bar steps become speech values at one tenth
 * each, so 15 becomes 1.5, and the engine holds them scaled by 100. Text-to-speech initialisation
 * has to be completed through tts() before the speak button or the current language is checked.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollatra.flash.announces.sms.callernameannouncer.updated.selectSpeakingLang;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Job 12: SpeakerSettingsFragment, opened from the menu's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    /**
     * Media is left out because its bar changes volume at once rather than on save.
     */
    private static final int[] STREAMS = {STREAM_RING, STREAM_ALARM, STREAM_NOTIFICATION};
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AudioManager audio;

    @Before
    public void clearPrefs() {
        // commit writes synchronously, so each test opens the screen with empty preferences.
        prefs.edit().clear().commit();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : STREAMS) {
            audio.setStreamVolume(stream, 5, 0);
        }
        main.findViewById(R.id.settings).performClick();
        // Runs the pending fragment transaction so the settings views exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void slide(int id, int progress) {
        ((SeekBar) main.findViewById(id)).setProgress(progress);
    }

    /** The pitch and rate the engine speaks with, on its 100-based scale. */
    private static Bundle engine() {
        return ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
    }

    private ShadowTextToSpeech tts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Each call re-runs onInit on the newest engine, which applies whatever speakingLocale is
        // stored at that moment.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void settingsReachAudioPrefsSpeechAndLanguage() {
        prefs.edit().putString("speakingLocale", "fr").putFloat("pitch", 1.5f).putFloat("speed", 0.5f).commit();
        open();
        assertEquals("fr", ((TextView) main.findViewById(R.id.select_language_small_tv)).getText().toString());
        tts();
        main.findViewById(R.id.testSpeak).performClick();
        // The stored pitch 1.5 and speed 0.5 reach the engine as 150 and 50.
        assertEquals(150, engine().getInt("pitch"));
        assertEquals(50, engine().getInt("rate"));
        slide(R.id.seekBar_Ringtone, 2);
        slide(R.id.seekBar_Alarm, 3);
        slide(R.id.seekBar_media, 4);
        // The media bar sets STREAM_MUSIC immediately, while ring stays at 5 until the save button
        // is pressed. Notification keeps its preset 5 even after saving.
        assertEquals(4, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(STREAM_RING));
        main.findViewById(R.id.btn_save_volume_settings).performClick();
        assertEquals(2, audio.getStreamVolume(STREAM_RING));
        assertEquals(3, audio.getStreamVolume(STREAM_ALARM));
        assertEquals(5, audio.getStreamVolume(STREAM_NOTIFICATION));
        // Pitch progress 15 and speed progress 8 are saved both as floats 1.5 and 0.8 and as their
        // raw integers.
        slide(R.id.seekBarPitch, 15);
        slide(R.id.seekBarSpeed, 8);
        main.findViewById(R.id.save_pitch_settings).performClick();
        assertEquals(1.5f, prefs.getFloat("pitch", 0), 0f);
        assertEquals(15, prefs.getInt("pitchValueInt", 0));
        assertEquals(0.8f, prefs.getFloat("speed", 0), 0f);
        assertEquals(8, prefs.getInt("speedInt", 0));
        ShadowTextToSpeech tts = tts();
        assertEquals(Locale.FRENCH, tts.getCurrentLanguage());
        main.findViewById(R.id.testSpeak).performClick();
        // The test phrase is spoken with its trailing space.
        assertEquals("hello welcome ", tts.getLastSpokenText());
        main.findViewById(R.id.speakingLang).performClick();
        assertEquals(selectSpeakingLang.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putString("speakingLocale", "de").commit();
        // Pausing and resuming re-reads speakingLocale into the small language label.
        controller.pause().resume();
        assertEquals("de", ((TextView) main.findViewById(R.id.select_language_small_tv)).getText().toString());
    }

    @Test
    public void pitchAndSpeedSavedOnlyWhenMovedAndNeverZero() {
        prefs.edit().putInt("pitchValueInt", 12).putInt("speedInt", 7).commit();
        open();
        assertEquals(12, ((SeekBar) main.findViewById(R.id.seekBarPitch)).getProgress());
        assertEquals(7, ((SeekBar) main.findViewById(R.id.seekBarSpeed)).getProgress());
        // The bars were only loaded from the stored integers, not moved, so saving writes no pitch
        // or speed.
        main.findViewById(R.id.save_pitch_settings).performClick();
        assertTrue(!prefs.contains("pitch") && !prefs.contains("speed"));
        // Progress 0 is raised to 1 before saving, so the stored values become 0.1 and 1 rather
        // than zero.
        slide(R.id.seekBarPitch, 0);
        slide(R.id.seekBarSpeed, 0);
        main.findViewById(R.id.save_pitch_settings).performClick();
        assertEquals(0.1f, prefs.getFloat("pitch", 0), 0f);
        assertEquals(1, prefs.getInt("pitchValueInt", 0));
        assertEquals(0.1f, prefs.getFloat("speed", 0), 0f);
        assertEquals(1, prefs.getInt("speedInt", 0));
    }

    @Test
    public void storedCodeSetsSpeakingLanguage() {
        open();
        String[] codes = {"us", "ja", "fr", "de", "it", "zh", "hi", "pt", "tr", "ru", "Default"};
        // "us" maps to Locale.ENGLISH while "Default" maps to Locale.US; the code is shown as the
        // assertion message when a pair fails.
        Locale[] locales = {Locale.ENGLISH, Locale.JAPANESE, Locale.FRENCH, Locale.GERMANY, Locale.ITALIAN,
                Locale.SIMPLIFIED_CHINESE, new Locale("hi"), new Locale("pt"), new Locale("tr"), new Locale("ru"), Locale.US};
        for (int i = 0; i < codes.length; i++) {
            prefs.edit().putString("speakingLocale", codes[i]).commit();
            assertEquals(codes[i], locales[i], tts().getCurrentLanguage());
        }
    }

    @Test
    public void resetSetsVolumesAndClearsPrefs() {
        prefs.edit().putString("speakingLocale", "fr").putInt("pitchValueInt", 15).commit();
        // Reset reads this secure default rate, so the speed bar becomes 15 and the engine rate
        // 150. Pitch goes back to bar 10 and engine 100.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "tts_default_rate", 150);
        open();
        main.findViewById(R.id.reset_defaults).performClick();
        assertEquals(10, ((SeekBar) main.findViewById(R.id.seekBarPitch)).getProgress());
        assertEquals(15, ((SeekBar) main.findViewById(R.id.seekBarSpeed)).getProgress());
        assertEquals(100, engine().getInt("pitch"));
        assertEquals(150, engine().getInt("rate"));
        for (int stream : STREAMS) {
            // Each stream is set to 40, clamped to that stream's maximum. The ringtone bar then
            // shows 7, all preferences are cleared, and the language falls back to Locale.US.
            assertEquals(Math.min(40, audio.getStreamMaxVolume(stream)), audio.getStreamVolume(stream));
        }
        assertEquals(7, ((SeekBar) main.findViewById(R.id.seekBar_Ringtone)).getProgress());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(Locale.US, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        assertEquals("Reset Successful", ShadowToast.getTextOfLatestToast());
    }
}
