/*
 * A plain mutable holder with no logic. The fields start as false and null and change only through
 * their setters, so a row stays unchecked until setEnabled(true) is called.
 */
package com.sollatra.flash.announces.sms.callernameannouncer.database;

/**
 * One row of the contact picker: a caller's name and number, and whether the row is checked.
 */
public class AnnounceSettings {
    /**
     * Java's default of false means a new row is unchecked.
     */
    private boolean enabled;
    private String callerName;
    private String phoneNumber;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
