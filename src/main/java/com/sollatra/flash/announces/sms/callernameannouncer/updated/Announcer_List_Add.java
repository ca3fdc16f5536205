/*
 * Lists the contacts kept by ContactDatabaseHelper and offers a dialog of four sources for adding
 * more: contacts 1, call log 2, messages 3, manual 4. Each source button checks the permissions it
 * needs. It then either opens getContacts with its number, or requests those permissions under a
 * request code equal to that number, so onRequestPermissionsResult passes the code on unchanged.
 * onCreate switches between the list and an empty-state layout, and onActivityResult saves the
 * name and number of a picked phone contact.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.updated;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollatra.flash.announces.sms.callernameannouncer.ContactListAdapter;
import com.sollatra.flash.announces.sms.callernameannouncer.R;
import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;
import com.sollatra.flash.announces.sms.callernameannouncer.getContacts;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The list view and its backing list are set in onCreate and not replaced afterwards.
 */
public class Announcer_List_Add extends android.support.v7.app.AppCompatActivity {

    ListView listView;
    /**
     * Stays an empty list when the database has no rows; otherwise it is the list given to the
     * adapter.
     */
    private List<Contact> contacts;

    RelativeLayout nothingFoundLayout;

    /**
     * The number travels inside a Bundle stored under the "bundle" extra, not as a direct extra;
     * finish removes this activity, so back from getContacts skips it.
     */
    private void launchContactsAndFinish(int number) {
        Bundle bundle=new Bundle();
        bundle.putInt("Number",number);
        Intent intent=new Intent(Announcer_List_Add.this,getContacts.class);
        intent.putExtra("bundle",bundle);
        startActivity(intent);
        finish();
    }
    /**
     * Same launch without finishing, so this activity stays beneath; used for codes 1, 2 and 4
     * after a permission grant.
     */
    private void launchContacts(int number) {
        Bundle bundle=new Bundle();
        bundle.putInt("Number",number);
        Intent intent=new Intent(Announcer_List_Add.this,getContacts.class);
        intent.putExtra("bundle",bundle);
        startActivity(intent);
    }

    /**
     * Builds a title-less dialog that ignores back and outside touches, so only the close icon or
     * a source button, each of which dismisses it first, can close it.
     */
    private void showAddDialog() {
        final Dialog dialog = new Dialog(Announcer_List_Add.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        Button fromCallLog = dialog.findViewById(R.id.from_call_log);
        fromCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                } else {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 2 is read back as the call-log source number once granted.
                        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 2);
                    } else {
                        launchContactsAndFinish(2);
                    }
                }
            }
        });
        ImageView close=(ImageView)dialog.findViewById(R.id.close_btn_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button fromContact = dialog.findViewById(R.id.from_contacts);
        fromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                } else {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    } else {
                        launchContactsAndFinish(1);
                    }
                }
            }
        });

        Button fromMessages = dialog.findViewById(R.id.from_message);
        fromMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                } else {
                    // Either missing permission triggers a request for both, SMS first and
                    // contacts second, the order onRequestPermissionsResult reads them in.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat
                                    .checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                                    != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_SMS,
                                Manifest.permission.READ_CONTACTS}, 3);
                    } else {
                        launchContactsAndFinish(3);
                    }
                }
            }
        });

        Button selectManualy = dialog.findViewById(R.id.select_manualy);
        selectManualy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                } else {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Manual selection also needs READ_CONTACTS, asked under its own code 4 so
                        // the matching source is opened afterwards.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 4);
                    } else {
                        launchContactsAndFinish(4);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so the library's
        // font handling reaches this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Queries the returned URI for a phone number and display name, takes the first row and stores
     * them as a new Contact; any exception from the query or database is printed and dropped, and
     * a null URI shows a toast instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri contactData = data.getData();
        if (contactData != null) {
            try {
                Cursor c = getApplicationContext().getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
                c.moveToFirst();
                int numberColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String contactNumber = c.getString(numberColumnIndex);
                String contactName = c.getString(nameColumnIndex);
                c.close();
                // The on-screen list is built only in onCreate, so the new row shows up the next
                // time this activity is created.
                ContactDatabaseHelper db = new ContactDatabaseHelper(getApplicationContext());
                db.addContact(new Contact(contactName, contactNumber));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Contact Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_announcer_list_add);
        listView=(ListView)findViewById(R.id.listViewContacts);
        nothingFoundLayout = (RelativeLayout) findViewById(R.id.nothing_found);

        // With zero rows no adapter is set and only the empty layout is shown.
        ContactDatabaseHelper db = new ContactDatabaseHelper(this);
        contacts = new ArrayList<>();
        if (db.getContactCount() > 0) {
            contacts = db.getAllContacts();
            final ContactListAdapter adapter = new ContactListAdapter(this, contacts);
            // Switches to the empty layout when a change leaves the adapter with no items; it
            // never switches back to the list.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (adapter.getCount() < 1) {
                        nothingFoundLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    super.onChanged();
                }
            });
            nothingFoundLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            nothingFoundLayout.setVisibility(View.VISIBLE);
        }

        ImageView image=(ImageView)findViewById(R.id.leftArrowContacts);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow simply finishes this activity.
                finish();
            }
        });

        ImageView addContacts = (ImageView) findViewById(R.id.add_contacts);
        addContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add icon opens the source dialog each time it is tapped.
                showAddDialog();
            }
        });
    }

    /**
     * Code 3 needs both SMS and contacts granted and then finishes like the dialog path does;
     * codes 1, 2 and 4 need only the first result and open getContacts with this activity kept. An
     * empty result array, as when the request is cancelled, opens nothing, and neither does a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults.length > 0
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                launchContactsAndFinish(requestCode);
            }
        } else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchContacts(requestCode);
            }
        }
    }
}
