package com.syrivan.utilitis;

/**
 * Row kinds of the app's lists. Adapters use each value minus 1 as the RecyclerView view type, so
 * the values stay distinct and start at 1.
 */
public final class ViewTypes {
    public static final int LOAD_MORE = 1;
    public static final int ITEM = 2;
    public static final int HEADER = 3;
    public static final int CONNECT = 4;

    private ViewTypes() {
    }
}
