package com.lanravio.rose.activity;

import android.os.Bundle;

import com.lanravio.rose.R;

public class RoseBackgroundActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarHost().setBackgroundResource(R.drawable.app_bg);

        getActionBarHost().getActionBar().setBackgroundColor(0x00000000);

    }
}
