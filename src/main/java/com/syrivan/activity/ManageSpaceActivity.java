/*
 * Closes itself as soon as it is created, so it never shows a screen.
 */
package com.syrivan.activity;

import android.os.Bundle;

public class ManageSpaceActivity  extends DeepLinkActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
