/*
 * Exercises ContactDatabaseHelper against Robolectric's SQLite, covering insert, count, ordered
 * listing, exact and suffix lookup by number, and delete.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the announcer contacts database. */
@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseHelperTest {

    @Test
    public void addCountListFindDelete() {
        ContactDatabaseHelper db = new ContactDatabaseHelper(RuntimeEnvironment.getApplication());
        // Each test gets a fresh database, so it starts empty.
        assertEquals(0, db.getContactCount());
        db.addContact(new Contact("Ali", "03001234567"));
        db.addContact(new Contact("Sara", "+923217654321"));
        assertEquals(2, db.getContactCount());
        List<Contact> all = db.getAllContacts();
        assertEquals("Ali", all.get(0).getName());
        assertEquals("03001234567", all.get(0).getPhoneNumber());
        assertEquals("+923217654321", all.get(1).getPhoneNumber());

        // Exact lookup needs the stored string as it is, so the +92 form and the form without the
        // leading 0 both miss.
        assertTrue(db.hasContactByNumber("03001234567"));
        assertFalse(db.hasContactByNumber("+923001234567"));
        assertFalse(db.hasContactByNumber("3001234567"));
        // substring(4) leaves "3001234567", which ends "03001234567". "0300123456" is a prefix,
        // not an ending, so it misses.
        assertTrue(db.hasContactByNumberEnding("+923001234567".substring(4)));
        assertFalse(db.hasContactByNumberEnding("0300123456"));

        // A new Contact carrying the same name and number is enough to delete the stored row.
        // Afterwards even a suffix that matched before misses.
        db.deleteContact(new Contact("Ali", "03001234567"));
        assertEquals(1, db.getContactCount());
        assertFalse(db.hasContactByNumber("03001234567"));
        assertFalse(db.hasContactByNumberEnding("001234567"));
        assertEquals("Sara", db.getAllContacts().get(0).getName());
    }
}
