/*
 * Stores announcer contacts in one SQLite table through SQLiteOpenHelper, which runs onCreate the
 * first time the database is opened and onUpgrade when DATABASE_VERSION rises. addContact and
 * deleteContact write rows. getAllContacts and getContactCount read them back, and the two lookups
 * match a number either exactly or by its trailing digits. Each method gets its handle from
 * getWritableDatabase or getReadableDatabase on every call and keeps no database state of its own.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The announcer list: one table of saved contacts (name, number). With AnnouncerList 1 only the
 * numbers saved here are announced.
 */
public class ContactDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "announcer_contacts.db";
    /**
     * Raising this runs onUpgrade, which drops the table, so every saved contact is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";

    public ContactDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrementing id records insertion order. The number column has no UNIQUE
        // constraint, so the same number can be saved twice.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating throws away all rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_NUMBER, contact.getPhoneNumber());
        getWritableDatabase().insert(TABLE_CONTACTS, null, values);
    }

    /**
     * Removes the saved row with this contact's number.
     */
    public void deleteContact(Contact contact) {
        // The match is on the exact number string, so every row holding that number is removed,
        // including duplicates, whatever the name.
        getWritableDatabase().delete(TABLE_CONTACTS, KEY_NUMBER + " = ?", new String[]{contact.getPhoneNumber()});
    }

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        // Ordering by id returns contacts in the order they were added. Indexes 0 and 1 below
        // follow this projection array, name then number.
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS, new String[]{KEY_NAME, KEY_NUMBER},
                null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed in finally, so a failure while reading does not leave it open.
            cursor.close();
        }
        return contacts;
    }

    public int getContactCount() {
        // queryNumEntries returns a long, which is cast to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CONTACTS);
    }

    public boolean hasContactByNumber(String number) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CONTACTS,
                KEY_NUMBER + " = ?", new String[]{number}) > 0;
    }

    /**
     * True when a saved number ends with the given digits.
     */
    public boolean hasContactByNumberEnding(String ending) {
        // The parameter ?1 is bound once and used twice. With ending "4567" and a saved
        // "03001234567", substr(number, -4) gives "4567", which matches. A saved number shorter
        // than the ending gives its whole text, which cannot equal the longer ending.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CONTACTS,
                "substr(" + KEY_NUMBER + ", -length(?1)) = ?1", new String[]{ending}) > 0;
    }
}
