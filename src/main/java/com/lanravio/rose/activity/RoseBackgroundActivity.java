/*
 * Gives any subclass screen the app background drawable on its action-bar host and makes the
 * action bar transparent, so that background shows through.
 */
package com.lanravio.rose.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.lanravio.rose.R;

public class RoseBackgroundActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarHost().setBackgroundResource(R.drawable.app_bg);

        getActionBarHost().getActionBar().setBackgroundColor(Color.TRANSPARENT);

    }
}
