/*
 * Runs the getContacts screen in the mode given by the "Number" int inside an intent bundle: 1
 * lists phone contacts, 2 the call log, 3 SMS senders, and 4 opens a contact picker. One fake
 * provider is registered for the contacts, call_log and sms authorities and answers each query
 * from a table. open() waits for queued background work before reading rows, and shown() flattens
 * the visible rows. Saved rows land in ContactDatabaseHelper, and the screen then starts
 * Announcer_List_Add and finishes.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import static android.Manifest.permission.READ_CALL_LOG;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.Announcer_List_Add;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 16: getContacts. */
@RunWith(RobolectricTestRunner.class)
public class GetContactsTest {
    private final ContactDatabaseHelper db = new ContactDatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * NEW is present among phone contacts but is never saved in the database beforehand.
     */
    private static final String ALI = "03001234567", SARA = "03217654321", NEW = "+923335556666";

    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The key joins authority, path and "?selection". For example, an sms query with the
            // selection "thread_id=7" becomes "sms?thread_id=7". Unmatched keys get an empty
            // cursor with a display_name column, so name lookups find nothing.
            switch (u.getAuthority() + u.getPath() + (s == null ? "" : "?" + s)) {
                case "com.android.contacts/data/phones": return rows(new String[]{"display_name", "data1"}, "Ali", ALI, "Sara", SARA, "Zed", NEW);
                case "com.android.contacts/phone_lookup/" + ALI: return rows(new String[]{"display_name"}, "Ali");
                case "com.android.contacts/data/5": return rows(new String[]{"data1", "display_name"}, SARA, "Sara");
                // NEW has a null name here, so the screen shows it with an empty name.
                case "call_log/calls": return rows(new String[]{"number", "name"}, ALI, "Ali", NEW, null);
                case "sms/conversations": return rows(new String[]{"thread_id"}, "7", "8", "9");
                case "sms?thread_id=7": return rows(new String[]{"address"}, ALI);
                // The non-numeric sender is the one the SMS test expects to be left out of the
                // list.
                case "sms?thread_id=8": return rows(new String[]{"address"}, "JAZZ");
                case "sms?thread_id=9": return rows(new String[]{"address"}, NEW);
                default: return rows(new String[]{"display_name"});
            }
        }
    }

    /**
     * Splits the flat values into rows of columns.length each. For example, 2 columns and 6 values
     * give 3 rows.
     */
    private static MatrixCursor rows(String[] columns, Object... values) {
        MatrixCursor c = new MatrixCursor(columns);
        for (int i = 0; i < values.length; i += columns.length) c.addRow(Arrays.copyOfRange(values, i, i + columns.length));
        return c;
    }

    @Before
    public void setUp() {
        // The adapter's static contacts list is cleared so one test's rows cannot appear in the
        // next.
        SelectableContactAdapter.contacts = null;
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) Robolectric.setupContentProvider(Provider.class, authority);
    }

    /**
     * The latch task runs only after tasks queued before it on the serial executor. Once it counts
     * down, the main looper is idled so results posted back to it are applied.
     */
    private getContacts open(int number) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putInt("Number", number);
        getContacts screen = Robolectric.buildActivity(getContacts.class, new Intent().putExtra("bundle", bundle)).setup().get();
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(5, SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Each row becomes "name=number" followed by "+ " when checked and " " otherwise, built from
     * the child views currently laid out.
     */
    private static String shown(getContacts screen) {
        ListView list = screen.findViewById(R.id.lv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.textView7)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.textView8)).getText())
                    .append(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked() ? "+ " : " ");
        }
        return rows.toString();
    }

    private static void click(getContacts screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBackToList(getContacts screen) {
        assertEquals(Announcer_List_Add.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneContactsSelectAndNextSavesNewCheckedRows() throws Exception {
        // One contact is saved first. After the first two rows are checked and Next is pressed,
        // the count is 2, so only one new row was added, the saved one was not duplicated and the
        // unchecked NEW was skipped.
        db.addContact(new Contact("Sara", SARA));
        getContacts screen = open(1);
        assertEquals("Ali=" + ALI + " Sara=" + SARA + " Zed=" + NEW + " ", shown(screen));
        click(screen, R.id.select);
        assertEquals("Ali=" + ALI + "+ Sara=" + SARA + "+ Zed=" + NEW + "+ ", shown(screen));
        click(screen, R.id.deselect);
        assertEquals("Ali=" + ALI + " Sara=" + SARA + " Zed=" + NEW + " ", shown(screen));
        ListView list = screen.findViewById(R.id.lv);
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        click(screen, R.id.next);
        assertEquals(2, db.getContactCount());
        assertEquals("Ali", db.getAllContacts().get(1).getName());
        assertFalse(db.hasContactByNumber(NEW));
        assertBackToList(screen);
    }

    @Test
    public void callLogNeedsPermissionAndSmsListsPhoneSenders() throws Exception {
        // Without READ_CALL_LOG no adapter is set and select has nothing to act on. Once the
        // permission is granted, the call log lists both rows.
        getContacts none = open(2);
        assertNull(((ListView) none.findViewById(R.id.lv)).getAdapter());
        click(none, R.id.select);
        assertEquals("", shown(none));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALL_LOG);
        assertEquals("Ali=" + ALI + " =" + NEW + " ", shown(open(2)));
        getContacts sms = open(3);
        // The SMS list resolves the first sender's name through phone_lookup, shows NEW without a
        // name and drops the non-numeric sender. No managed cursors may remain.
        assertEquals("Ali=" + ALI + " =" + NEW + " ", shown(sms));
        assertTrue(shadowOf(sms).getManagedCursors().isEmpty());
    }

    @Test
    public void pickerResultSavesPickedContactOnce() throws Exception {
        // Two OK results carry the same picked data URI and then a cancel follows. The count stays
        // at 1 and the same name is read back, so the pick is saved once and a cancel saves
        // nothing. Every round must still return to the list.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            getContacts screen = open(4);
            IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(4, pick.requestCode);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("vnd.android.cursor.dir/phone_v2", pick.intent.getType());
            shadowOf(screen).receiveResult(pick.intent, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.parse("content://com.android.contacts/data/5")) : null);
            assertEquals(1, db.getContactCount());
            assertEquals("Sara", db.getAllContacts().get(0).getName());
            assertBackToList(screen);
        }
    }
}
