/*
 * Robolectric tests of Announcer_List_Add that use the real ContactDatabaseHelper. One test adds
 * and deletes rows and checks the list and the empty view. The other two drive the add dialog's
 * four buttons with and without permissions. The three static arrays run in parallel: index i
 * gives a button, the "Number" extra sent to getContacts (also used as the permission request
 * code), and the permissions that button asks for.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.Announcer_List_Add;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: Announcer_List_Add. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerListAddTest {
    private static final int[] BUTTONS = {R.id.from_call_log, R.id.from_contacts, R.id.from_message, R.id.select_manualy};
    private static final int[] NUMBERS = {2, 1, 3, 4};
    private static final String[][] PERMISSIONS = {{READ_CALL_LOG}, {READ_CONTACTS}, {READ_SMS, READ_CONTACTS}, {READ_CONTACTS}};
    /**
     * The first test expects this database to start empty, so the screen's first open shows the
     * empty view.
     */
    private final ContactDatabaseHelper db = new ContactDatabaseHelper(RuntimeEnvironment.getApplication());

    private static Announcer_List_Add open() {
        Announcer_List_Add screen = Robolectric.buildActivity(Announcer_List_Add.class).setup().get();
        // Idling the main looper lets work posted during setup finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Announcer_List_Add openDialogAndClick(int button) {
        Announcer_List_Add screen = open();
        screen.findViewById(R.id.add_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Clicking a choice is expected to dismiss the dialog before anything else happens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static void assertOpenedGetContacts(Announcer_List_Add screen, int number) {
        // getNextStartedActivity consumes the recorded intent, so each call checks a new start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(getContacts.class.getName(), next.getComponent().getClassName());
        // The number travels inside a Bundle stored under the extra "bundle", not as a top-level
        // extra.
        assertEquals(number, next.getBundleExtra("bundle").getInt("Number"));
    }

    @Test
    public void showsSavedContactsAndDeletesRows() {
        Announcer_List_Add screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothing_found).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listViewContacts).getVisibility());

        db.addContact(new Contact("Ali", "03001234567"));
        db.addContact(new Contact("Sara", "03217654321"));
        // Rows were inserted directly, so the screen is reopened to load them.
        screen = open();
        ListView list = screen.findViewById(R.id.listViewContacts);
        assertEquals(View.GONE, screen.findViewById(R.id.nothing_found).getVisibility());
        // Rows appear in insertion order, Ali then Sara.
        assertEquals(2, list.getChildCount());
        assertEquals("Ali", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        assertEquals("03217654321", ((TextView) list.getChildAt(1).findViewById(R.id.phone_number)).getText().toString());

        // Deleting the first row should remove only Ali's number from the database and from the
        // list.
        list.getChildAt(0).findViewById(R.id.imageViewDel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getContactCount());
        assertTrue(db.hasContactByNumber("03217654321"));
        assertEquals(1, list.getChildCount());
        assertEquals("Sara", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.imageViewDel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getContactCount());
        // After the last deletion the empty view returns and the list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothing_found).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void addDialogOpensGetContactsWhenGranted() {
        // All three permissions are granted, so no button prompts, and each one starts getContacts
        // at once and finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALL_LOG, READ_CONTACTS, READ_SMS);
        for (int i = 0; i < 4; i++) {
            Announcer_List_Add screen = openDialogAndClick(BUTTONS[i]);
            assertOpenedGetContacts(screen, NUMBERS[i]);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void addDialogAsksPermissionFirst() {
        // Only READ_SMS is granted, so every button must ask first. The message button still lists
        // READ_SMS with READ_CONTACTS in its request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_SMS);
        for (int i = 0; i < 4; i++) {
            Announcer_List_Add screen = openDialogAndClick(BUTTONS[i]);
            PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(NUMBERS[i], request.requestCode);
            assertArrayEquals(PERMISSIONS[i], request.requestedPermissions);
            // Robolectric records the system permission request as a started activity with this
            // action. The following null shows that getContacts was not started yet.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            assertNull(shadowOf(screen).getNextStartedActivity());

            // For the message button, {0, -1} grants SMS but denies contacts. A single denial is
            // expected to open nothing.
            screen.onRequestPermissionsResult(NUMBERS[i], PERMISSIONS[i], i == 2 ? new int[]{0, -1} : new int[]{-1});
            assertNull(shadowOf(screen).getNextStartedActivity());
            // new int[n] is all zeros, which is PERMISSION_GRANTED for every requested permission.
            screen.onRequestPermissionsResult(NUMBERS[i], PERMISSIONS[i], new int[PERMISSIONS[i].length]);
            assertOpenedGetContacts(screen, NUMBERS[i]);
            // After a granted request only the message button (i == 2) finishes the screen; the
            // other buttons leave it open.
            assertEquals(i == 2, screen.isFinishing());
        }
    }
}
