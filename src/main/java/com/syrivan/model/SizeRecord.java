package com.syrivan.model;

/**
 * A sort order and description with a row and column count. The ticket form keeps a ticket type
 * in it: the type id as sortOrder, its name as description, the active flag as rows and the
 * estimated handling time as columns.
 */
public class SizeRecord {

    private int sortOrder = 0;
    private String description = "";
    private int rows = 0;
    private int columns = 0;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
