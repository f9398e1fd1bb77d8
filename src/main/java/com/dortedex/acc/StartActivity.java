package com.dortedex.acc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.helpers.IntentHelper;

/**
 * The launcher entry: the application is set up by then (AccApplication), so it only opens the
 * sites list and leaves the back stack.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentHelper().startSitesActivity(this);
        finish();
    }
}
