/*
 * Contact picker that fills a selectable list from one source, chosen by the launching intent's
 * "bundle" extra: phone contacts, call log, SMS conversations, or the system contact picker.
 * ContactsLoadTask reads that source on a background thread into contractRows. refreshContactList
 * turns those rows into AnnounceSettings items and an adapter, and the task's post-execute step
 * then shows the list or an empty-state layout. Select and Deselect rebuild every item with one
 * enabled flag, while Next stores enabled numbers not yet saved through ContactDatabaseHelper.
 * Next, Back and the picker result each start Announcer_List_Add and finish this activity.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollatra.flash.announces.sms.callernameannouncer.database.AnnounceSettings;
import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.updated.Announcer_List_Add;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class getContacts extends AppCompatActivity {
    /**
     * Items in the current list; refreshContactList and the Select/Deselect buttons replace the
     * whole list.
     */
    public ArrayList<AnnounceSettings> contactItems;
    LinearLayout buttonLayout;
    /**
     * Raw rows keyed "Name" and "Number", filled by whichever loader ran; values can be null, for
     * example an unknown caller's cached name.
     */
    ArrayList<HashMap<String, String>> contractRows = new ArrayList();

    ProgressBar progressBar;
    RelativeLayout nothingFoundLayout;
    private Button deselectButton;
    private Button nextButton;
    private Button selectButton;
    private SelectableContactAdapter contactAdapter;
    private ListView listView;
    String logTag = "Call Logs";

    /**
     * Builds one AnnounceSettings per row, all with the given enabled flag, so toggles made in the
     * old list are not carried over. Example: three rows with isEnabled true give three enabled
     * items.
     */
    private ArrayList<AnnounceSettings> buildContactItems(boolean isEnabled) {
        ArrayList<AnnounceSettings> contacts = new ArrayList();
        for (int i = 0; i < contractRows.size(); i++) {
            AnnounceSettings item = new AnnounceSettings();
            item.setEnabled(isEnabled);
            item.setCallerName(contractRows.get(i).get("Name"));
            item.setPhoneNumber(contractRows.get(i).get("Number"));
            contacts.add(item);
        }
        return contacts;
    }

    private void loadCallLog() {
        contractRows.clear();
        // Without READ_CALL_LOG the rows stay cleared and refreshContactList is not called, so
        // contactAdapter keeps whatever it held (null on first load).
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            // Gives one row per call-log entry, so a number called several times appears several
            // times.
            while (cursor.moveToNext()) {
                HashMap<String, String> data = new HashMap();
                data.put("Name", cursor.getString(name));
                data.put("Number", cursor.getString(number));
                contractRows.add(data);
            }
            cursor.close();
            refreshContactList();
        }
    }

    /**
     * Lists SMS conversations newest first, then for each thread reads its messages and takes the
     * address from the first row. Only addresses that PhoneNumberUtils accepts as global numbers
     * are kept, named through lookupDisplayName (null when no contact matches). Any exception
     * stops the load before refreshContactList runs.
     */
    private void loadSmsThreads() {
        try {
            Uri uriSmsURI = Uri.parse("content://sms/conversations/");
            String[] threadArray = null;
            Cursor cursor = null;

            // The Telephony provider constants exist from API 19; older versions use the literal
            // content URIs.
            if (Build.VERSION.SDK_INT >= 19) {
                cursor = getContentResolver().query(Telephony.Sms.Conversations.CONTENT_URI, null, null, null, "date desc");
            } else {
                cursor = getContentResolver().query(uriSmsURI, null, null, null, "date desc");
            } // Get all SMS threads

            startManagingCursor(cursor);
            // Thread ids are copied out first so this cursor can be closed before the per-thread
            // queries run.
            threadArray = new String[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                threadArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"));
                Log.i(logTag, "getSmsLogs: " + threadArray[i]);
                cursor.moveToNext();
            }
            // Managed cursors are requeried when the screen comes back, so a cursor closed here
            // must leave the managed list first.
            stopManagingCursor(cursor);
            cursor.close();

            for (String thread : threadArray) {
                Uri row = Uri.parse("content://sms");
                String selectionString = "thread_id=" + thread;
                Cursor sms = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    sms = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selectionString, null, null);
                } else {
                    sms = getContentResolver().query(row, null, selectionString, null, null);
                }

                startManagingCursor(sms);
                HashMap<String, String> contractDetails = new HashMap();
                // moveToFirst picks one message of the thread; no sort order is given for this
                // query.
                sms.moveToFirst();
                String number2 = sms.getString(sms.getColumnIndexOrThrow("address"));
                boolean isPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(number2);
                if (isPhoneNumber) {
                    contractDetails.put("Number", number2);
                    contractDetails.put("Name", lookupDisplayName(getApplicationContext(), number2));
                    contractRows.add(contractDetails);
                }
                stopManagingCursor(sms);
                sms.close();
            }

            refreshContactList();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Called from the loaders on the background thread, so the adapter is built there and only
     * setAdapter is posted to the UI thread. contactAdapter is assigned before the post, which
     * lets showResults read its count.
     */
    private void refreshContactList() {
        contactItems = buildContactItems(false);

        contactAdapter = new SelectableContactAdapter(this, contactItems);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    listView.setAdapter(contactAdapter);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries PhoneLookup's filter URI with the number URL-encoded and returns the display_name of
     * the first match, or null when there is no cursor or no row.
     */
    public String lookupDisplayName(Context context, String phoneNumber) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{"display_name"}, null, null, null);

        String displayName = null;

        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return displayName;
    }


    /**
     * Each Phone row is one number of one contact, so a contact with two numbers gives two rows;
     * "data1" holds the number, and rows come sorted by sort_key.
     */
    public void loadPhoneContacts(ContentResolver cr) {
        contractRows.clear();
        Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, "sort_key ASC");
        while (cur.moveToNext()) {
            HashMap<String, String> contractDetails = new HashMap();
            String name2 = cur.getString(cur.getColumnIndex("display_name"));
            String number2 = cur.getString(cur.getColumnIndex("data1"));
            contractDetails.put("Name", name2);
            contractDetails.put("Number", number2);
            contractRows.add(contractDetails);
        }
        cur.close();

        refreshContactList();
    }

    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Handles the picker started with request code 4. On RESULT_OK (-1) it reads the chosen phone
     * row's number and name and stores them unless hasContactByNumber finds the number. Any other
     * code or result goes straight back to Announcer_List_Add, and the activity finishes in both
     * cases.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Intent int1 = null;
        if (reqCode == 4 && resultCode == -1) {
            Cursor cursor = getApplicationContext().getContentResolver().query(data.getData(), new String[]{"data1", "display_name"}, null, null, null);
            cursor.moveToFirst();
            String number2 = cursor.getString(cursor.getColumnIndex("data1"));
            String name2 = cursor.getString(cursor.getColumnIndex("display_name"));
            cursor.close();
            ContactDatabaseHelper db = new ContactDatabaseHelper(getApplicationContext());
            if (!db.hasContactByNumber(number2)) {
                db.addContact(new Contact(name2, number2));
            }
            int1 = new Intent(getApplicationContext(), Announcer_List_Add.class);

        } else {
            int1 = new Intent(getApplicationContext(), Announcer_List_Add.class);
        }
        startActivity(int1);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to Announcer_List_Add, and this activity finishes rather than staying
        // on the stack.
        startActivity(new Intent(this, Announcer_List_Add.class));
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_contacts);
        listView = (ListView) findViewById(R.id.lv);
        selectButton = (Button) findViewById(R.id.select);
        deselectButton = (Button) findViewById(R.id.deselect);
        nextButton = (Button) findViewById(R.id.next);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        buttonLayout = (LinearLayout) findViewById(R.id.layout_btn);
        nothingFoundLayout = (RelativeLayout) findViewById(R.id.nothing_found_second);
        // One helper instance, captured by the Next handler below.
        final ContactDatabaseHelper ot = new ContactDatabaseHelper(this);

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Button clicks run on the UI thread, so the adapter is set directly here.
                contactItems = buildContactItems(true);
                contactAdapter = new SelectableContactAdapter(getContacts.this, contactItems);
                listView.setAdapter(contactAdapter);
            }
        });

        deselectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                contactItems = buildContactItems(false);
                contactAdapter = new SelectableContactAdapter(getContacts.this, contactItems);
                listView.setAdapter(contactAdapter);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the static contacts list of SelectableContactAdapter rather than
                // contactItems, and adds each enabled entry whose number hasContactByNumber does
                // not find.
                for (int i = 0; i < SelectableContactAdapter.contacts.size(); i++) {
                    if (SelectableContactAdapter.contacts.get(i).isEnabled()) {
                        if (!ot.hasContactByNumber(SelectableContactAdapter.contacts.get(i).getPhoneNumber())) {
                            ot.addContact(new Contact(SelectableContactAdapter.contacts.get(i).getCallerName(), SelectableContactAdapter.contacts.get(i).getPhoneNumber()));
                        }
                    }
                }

                startActivity(new Intent(getApplicationContext(), Announcer_List_Add.class));
                finish();
            }
        });
        // Started after all views and listeners are set; onPreExecute hides the list until loading
        // ends.
        new ContactsLoadTask().execute(new Void[0]);
    }

    protected void onResume() {

        // The empty-list screen is decided here only when contactAdapter already exists at resume
        // time; on first display showResults decides it once loading ends.
        if (contactAdapter != null) {
            if (contactAdapter.getCount() < 1) {

                listView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                nothingFoundLayout.setVisibility(View.VISIBLE);

            } else {
                nothingFoundLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }


        super.onResume();
    }

    private class ContactsLoadTask extends AsyncTask<Void, Void, Void> {


        protected Void loadInBackground(Void... params) {
            // With no "bundle" extra nothing is loaded; a bundle without "Number" defaults to 1,
            // phone contacts. Example: Number 2 loads the call log.
            if (getIntent().getBundleExtra("bundle") != null) {
                switch (getIntent().getBundleExtra("bundle").getInt("Number", 1)) {
                    case 1:
                        loadPhoneContacts(getApplicationContext().getContentResolver());
                        break;
                    case 2:
                        loadCallLog();
                        break;
                    case 3:
                        loadSmsThreads();
                        break;
                    case 4:
                        // Launches the system picker limited to phone entries; its result arrives
                        // in onActivityResult, and no list is built on this path.
                        Intent intent = new Intent("android.intent.action.PICK", Uri.parse("content://contacts"));
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, 4);
                        break;

                }
            }
            return null;
        }

        /**
         * Runs through onPostExecute on the UI thread. It hides the progress bar and shows the
         * list, or the empty-list screen when a loader set an adapter with no rows, as onResume
         * does.
         */
        protected void showResults(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // A null adapter counts as not empty, so the list and buttons are shown when no loader
            // built one.
            boolean empty = contactAdapter != null && contactAdapter.getCount() < 1;
            buttonLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            nothingFoundLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        /**
         * The AsyncTask hooks only delegate: work is in loadInBackground, and the UI update is in
         * showResults.
         */
        protected Void doInBackground(Void[] voids) {
            return loadInBackground(voids);
        }

        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }


        /**
         * Runs on the UI thread before loading, so the list and buttons stay hidden until
         * showResults.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            listView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }


    }


}
