/*
 * Screen that hosts the privacy settings fragment under a toolbar whose up arrow closes the
 * activity. onCreate inflates the layout, then sets up the toolbar, then adds the fragment into
 * the fragment container. Callers build the launch intent with getStartIntent instead of naming
 * the class.
 */
package com.dortedex.acc.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortedex.acc.R;

/**
 * Activity responsible for displaying privacy preference screen.
 */
public class PrivacyPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_preference);
        initToolbar();
        // Runs after setContentView because both the toolbar and the fragment container are looked
        // up in the inflated layout.
        beginFragmentTransaction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon reports the home id, so tapping it finishes the activity
        // rather than navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, PrivacyPreferenceActivity.class);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The null check lets the activity still open if the layout has no toolbar;
        // setSupportActionBar(null) has already run by then.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_up);
            toolbar.setTitle(R.string.privacy_view_title);
        }
    }

    private void beginFragmentTransaction() {
        // After a configuration change the fragment manager restores the fragment under its tag,
        // so adding only when the tag is missing prevents stacking a second copy.
        if (getSupportFragmentManager().findFragmentByTag(PrivacyPreferenceFragment.TAG) == null) {
            PrivacyPreferenceFragment fragment = new PrivacyPreferenceFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, PrivacyPreferenceFragment.TAG)
                    .commit();
        }
    }
}
