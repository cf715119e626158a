package com.syrivan.model;

/**
 * A caption and its value, for example an image title and the image URL. The value may be null
 * or "" when nothing has been set for the caption yet.
 */
public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
