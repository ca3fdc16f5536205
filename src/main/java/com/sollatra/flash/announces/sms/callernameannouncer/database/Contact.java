/*
 * An immutable pair whose two final fields are set once in the constructor; nothing checks them
 * for null or format.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.database;

/**
 * One saved announcer contact: a name and a phone number.
 */
public class Contact {
    private final String name;
    /**
     * ContactDatabaseHelper deletes and looks up rows by this value, so it acts as the contact's
     * key there.
     */
    private final String phoneNumber;

    public Contact(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
