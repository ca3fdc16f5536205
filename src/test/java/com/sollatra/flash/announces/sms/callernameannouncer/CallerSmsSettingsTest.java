/*
 * Opens MainActivity with phone, contacts and SMS permissions and clicks a menu button to show the
 * caller or SMS settings screen. Each switch must show its stored value and write the opposite
 * under its key when toggled. The prefix editor must speak a sample through TextToSpeech and save
 * its text. Each settings test opens the screen twice, so the second pass proves the first pass's
 * writes are read back on open.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 (CallerNameSettingsFragment) and 5 (SmsSettingsFragment), opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class CallerSmsSettingsTest {
    /**
     * CALLER and CALLER_KEYS are parallel: the i-th switch writes the i-th space-separated key.
     * SMS and SMS_KEYS follow the same rule.
     */
    private static final int[] CALLER = {R.id.switch1, R.id.silent_mode_announce, R.id.announce_vibrate_mode,
            R.id.announce_delay, R.id.announce_repeat, R.id.speak_during_call};
    private static final String CALLER_KEYS = "call AnnouncewhileSilentMode AnnouncewhileVibrateMode AnnounceDelay AnnounceRepeat AnnounceInCall";
    private static final int[] SMS = {R.id.switchSmsSender, R.id.silent_mode_announce_sms, R.id.announce_vibrate_mode_sms,
            R.id.announce_delay_sms, R.id.announce_repeat_sms, R.id.speak_during_call_sms, R.id.smscontent};
    private static final String SMS_KEYS = "sms AnnouncewhileSilentModeSms AnnouncewhileVibrateModeSms AnnounceDelaySms AnnounceRepeatSms AnnounceInCallSmsDisable smscontent";
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpeakCallerName", 0);

    /**
     * Permissions are granted before building, so the click opens the screen instead of asking.
     * The looper is idled after setup and after the click so that the fragment transactions
     * commit.
     */
    private Activity open(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, READ_CONTACTS, READ_SMS);
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * The preference is read with the expected shown value as its default, so the check passes
     * only if toggling really wrote the opposite. For example, with shown true the key must read
     * false, and an absent key would return true and fail.
     */
    private void switches(Activity a, int[] ids, String keys, boolean... shown) {
        String[] k = keys.split(" ");
        for (int i = 0; i < ids.length; i++) {
            CompoundButton b = a.findViewById(ids[i]);
            assertEquals(k[i], shown[i], b.isChecked());
            b.toggle();
            assertEquals(k[i], !shown[i], prefs.getBoolean(k[i], shown[i]));
        }
    }

    /**
     * Completes the speech init first. Clicking the row reveals the save button. Testing with an
     * empty field only raises a toast. After "Hi" is typed, the test button speaks and save hides
     * the button again. The returned text is the spoken sample: the prefix followed by fixed
     * sample wording.
     */
    private String prefix(Activity a, int row, int field, int test, int save) {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        a.findViewById(row).performClick();
        assertTrue(a.findViewById(save).isShown());
        a.findViewById(test).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(field)).setText("Hi");
        a.findViewById(test).performClick();
        a.findViewById(save).performClick();
        assertFalse(a.findViewById(save).isShown());
        return tts.getLastSpokenText();
    }

    @Test
    public void callerSettings() {
        Activity a = open(R.id.callerSpeaker);
        switches(a, CALLER, CALLER_KEYS, true, false, false, false, true, false);
        // Switching AnnounceRepeat off stores a RepeatSpeakCount of 1; the second pass switches it
        // on and expects 100.
        assertEquals(1, prefs.getInt("RepeatSpeakCount", 0));
        assertEquals("Hi jzz is calling you",
                prefix(a, R.id.layout_caller_prefix, R.id.prefix_ET, R.id.test_prefix_btn, R.id.save_prefix_btn));
        assertEquals("Hi", prefs.getString("prefixText", null));
        a = open(R.id.callerSpeaker);
        switches(a, CALLER, CALLER_KEYS, false, true, true, true, false, true);
        assertEquals(100, prefs.getInt("RepeatSpeakCount", 0));
        assertEquals("Hi", ((EditText) a.findViewById(R.id.prefix_ET)).getText().toString());
    }

    @Test
    public void callerEngineBuiltBeforeResumeIsShutDownThen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, READ_CONTACTS);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        c.get().findViewById(R.id.callerSpeaker).performClick();
        ShadowLooper.idleMainLooper();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        c.resume();
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(first).isShutdown());
    }

    @Test
    public void smsSettings() {
        Activity a = open(R.id.smsSpeaker);
        switches(a, SMS, SMS_KEYS, true, false, false, false, false, true, false);
        // The repeat-times row is visible after AnnounceRepeatSms is switched on and GONE once it
        // is switched off again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.repeat_times_layout).getVisibility());
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(4, prefs.getInt("SmsRepeatTimes", 0));
        // Unlike the caller sample, the SMS sample puts no space between the prefix and the rest
        // of the text.
        assertEquals("HiYou have a message from jzz ",
                prefix(a, R.id.layout_sms_prefix, R.id.prefix_ET_sms, R.id.test_prefix_btn_sms, R.id.save_prefix_btn_sms));
        assertEquals("Hi", prefs.getString("prefixTextSms", null));
        a = open(R.id.smsSpeaker);
        assertEquals(3, ((Spinner) a.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(4, prefs.getInt("SmsRepeatTimes", 0));
        switches(a, SMS, SMS_KEYS, false, true, true, true, true, false, true);
        assertEquals(View.GONE, a.findViewById(R.id.repeat_times_layout).getVisibility());
        assertEquals("Hi", ((EditText) a.findViewById(R.id.prefix_ET_sms)).getText().toString());
    }
}
