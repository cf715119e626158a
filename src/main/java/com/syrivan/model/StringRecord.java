package com.syrivan.model;

/**
 * Five texts describing one order in a suggestion list: title is the order code, subtitle the
 * status, detail the courier name, note the receiver name and code the receiver city.
 */
public class StringRecord {

    public String title = "";
    public String subtitle = "";
    public String detail = "";
    public String note = "";
    public String code = "";
}
