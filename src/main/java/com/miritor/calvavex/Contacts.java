package com.miritor.calvavex;

/**
 * The "contacts" object of a Petlog record, wrapping its one contact.
 */
public class Contacts {
    private Contact contact = new Contact();

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
