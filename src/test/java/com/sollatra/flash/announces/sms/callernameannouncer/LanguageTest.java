/*
 * Checks selectSpeakingLang. Each of eleven buttons must store its code under speakingLocale and
 * become the only button with a right-hand compound drawable, which marks it as checked. Opening
 * the screen with a stored code must mark the matching button. Preferences are cleared before each
 * test, so with no stored code the "other" button starts checked.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.sollatra.flash.announces.sms.callernameannouncer.updated.selectSpeakingLang;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: selectSpeakingLang. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * BUTTONS and CODES are parallel: clicking BUTTONS[i] must store CODES[i].
     */
    private static final int[] BUTTONS = {R.id.japan, R.id.china, R.id.German, R.id.France, R.id.English,
            R.id.Italian, R.id.hindi, R.id.Português, R.id.turkish, R.id.russian, R.id.other};
    private static final String[] CODES = {"ja", "zh", "de", "fr", "us", "it", "hi", "pt", "tr", "ru", "Default"};
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

    @Before
    public void clearPrefs() {
        prefs.edit().clear().commit();
    }

    private static void assertCheckedOnly(Activity screen, int checked) {
        for (int id : BUTTONS) {
            Button button = screen.findViewById(id);
            // Index 2 of getCompoundDrawables is the right drawable, because the array runs left,
            // top, right, bottom.
            assertEquals(button.getText().toString(), id == checked, button.getCompoundDrawables()[2] != null);
        }
    }

    @Test
    public void buttonsStoreCodeAndMoveCheckMarkBackLeaves() {
        selectSpeakingLang screen = Robolectric.buildActivity(selectSpeakingLang.class).setup().get();
        assertCheckedOnly(screen, R.id.other);
        // Every ordered pair of buttons is tried, including a button followed by itself, so the
        // check mark must move correctly from any start.
        for (int before : BUTTONS) {
            for (int i = 0; i < BUTTONS.length; i++) {
                screen.findViewById(before).performClick();
                screen.findViewById(BUTTONS[i]).performClick();
                assertEquals(CODES[i], prefs.getString("speakingLocale", null));
                assertCheckedOnly(screen, BUTTONS[i]);
            }
        }
        // The back arrow finishes the screen.
        screen.findViewById(R.id.leftArrowLaguage).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedCodeIsCheckedOnOpen() {
        for (int i = 0; i < BUTTONS.length; i++) {
            prefs.edit().putString("speakingLocale", CODES[i]).commit();
            assertCheckedOnly(Robolectric.buildActivity(selectSpeakingLang.class).setup().get(), BUTTONS[i]);
        }
    }
}
