/*
 * Holds a name, phone and address; the constructor replaces the empty-string defaults, so null
 * arguments are stored as null.
 */
package com.syrivan.activity.model;

public final class ContactInfo {

    public String address = "";
    public String name = "";
    public String phone = "";

    public ContactInfo(String name, String phone, String address) {
        this.name = name;
        this.phone = phone;
        this.address = address;
    }
}
