/*
 * Option entry that pairs a title and description with an integer key and value and a position,
 * read back only through final getters.
 */
package com.syrivan.object;

public final class OptionItem {

    protected String title;
    protected Integer key;
    protected Integer value;
    protected String description;
    protected int position = 0;

    public final Integer getKey() {
        return key;
    }

    public final String getDescription() {
        return description;
    }

    public final Integer getValue() {
        return value;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Arguments come in the order key, value, title, description, position, which differs from the
     * field order. Key and value are boxed, so they may be null.
     */
    public OptionItem(Integer key, Integer value, String title, String description, int position) {
        this.title = title;
        this.key = key;
        this.value = value;
        this.description = description;
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

}
