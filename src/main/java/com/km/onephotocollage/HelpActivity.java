/*
 * Shows one static help screen from its layout, with no state or input handling.
 */
package com.km.onephotocollage;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to use the collage screen's tools.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
