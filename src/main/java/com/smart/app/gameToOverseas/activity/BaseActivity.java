package com.smart.app.gameToOverseas.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The screen's current orientation, a Configuration.ORIENTATION_ value.
     */
    public int getLayoutMode() {
        return getResources().getConfiguration().orientation;
    }
}
