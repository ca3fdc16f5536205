/*
 * Robolectric tests of AnnouncerListFragment reached from MainActivity. open() builds a new
 * MainActivity, taps the menu button and returns the fragment shown in fragment_container. The
 * choice is stored in the "SpeakCallerName" preferences under "AnnouncerList": 0 for all calls, 1
 * for the announcer list, 2 for unknown numbers. assertChoice checks the stored value, the checked
 * radio and the label together. The unknown-number choice needs READ_CONTACTS and is stored only
 * once that permission is granted.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.AnnouncerListFragment;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.Announcer_List_Add;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 14: AnnouncerListFragment, opened from the menu's anouncer_list button. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerListTest {
    /**
     * Mode 0 is MODE_PRIVATE, and this is the same file that PhoneCallListener reads.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpeakCallerName", 0);
    private MainActivity main;

    private AnnouncerListFragment open() {
        // Each call replaces main, so click() and the assertions always use the newest activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.anouncer_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AnnouncerListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void assertChoice(int stored, int radio, int label) {
        // -1 is the default used when nothing has been stored.
        assertEquals(stored, prefs.getInt("AnnouncerList", -1));
        assertEquals(radio, ((RadioGroup) main.findViewById(R.id.radiogroup_announcer_list)).getCheckedRadioButtonId());
        assertEquals(main.getString(label), ((TextView) main.findViewById(R.id.selected_name_textview)).getText().toString());
    }

    private void assertContactsRequested() {
        // Robolectric records the permission request as an activity started for result with
        // request code 1, and the permission names are carried in this extra.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{READ_CONTACTS}, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void radiosStoreChoiceAndAddRowOpensList() {
        AnnouncerListFragment fragment = open();
        // Nothing is stored yet, but "all calls" is shown checked.
        assertChoice(-1, R.id.radio_all_calls, R.string.all_calls);
        click(R.id.radio_announcer_list);
        assertChoice(1, R.id.radio_announcer_list, R.string.anouncer_list);
        click(R.id.radio_all_calls);
        assertChoice(0, R.id.radio_all_calls, R.string.all_calls);
        click(R.id.radio_unknown_number);
        assertContactsRequested();
        // Before the permission result arrives, the stored value stays 0.
        assertEquals(0, prefs.getInt("AnnouncerList", -1));
        // A result of 0 (PERMISSION_GRANTED) is expected to store 2 and switch the label.
        fragment.onRequestPermissionsResult(1, new String[]{READ_CONTACTS}, new int[]{0});
        assertChoice(2, R.id.radio_unknown_number, R.string.unknown_number);

        click(R.id.announcer_list_add);
        assertEquals(Announcer_List_Add.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Popping the back stack removes the fragment before it is passed on to MenuTest.adFails.
        main.getFragmentManager().popBackStackImmediate();
        MenuTest.adFails(fragment);
    }

    @Test
    public void storedChoiceShownAndDeniedOrGrantedContacts() {
        prefs.edit().putInt("AnnouncerList", 2).commit();
        open();
        assertChoice(2, R.id.radio_unknown_number, R.string.unknown_number);
        // A stored 2 is shown on open without a new permission request.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        prefs.edit().putInt("AnnouncerList", 1).commit();
        AnnouncerListFragment fragment = open();
        assertChoice(1, R.id.radio_announcer_list, R.string.anouncer_list);
        click(R.id.radio_unknown_number);
        assertContactsRequested();
        // -1 is a denial, so the stored value and the label stay at the announcer list.
        fragment.onRequestPermissionsResult(1, new String[]{READ_CONTACTS}, new int[]{-1});
        assertEquals(1, prefs.getInt("AnnouncerList", -1));
        assertEquals(main.getString(R.string.anouncer_list), ((TextView) main.findViewById(R.id.selected_name_textview)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS);
        // Selecting the announcer list first makes the next click a real change to unknown
        // numbers.
        click(R.id.radio_announcer_list);
        click(R.id.radio_unknown_number);
        assertChoice(2, R.id.radio_unknown_number, R.string.unknown_number);
        // With READ_CONTACTS already granted, the choice is stored at once and no request is made.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
