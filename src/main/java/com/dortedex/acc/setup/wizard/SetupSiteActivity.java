/*
 * Hosts the site-setup fragment and returns its outcome to the caller. The fragment is added once
 * and gets the launching intent's extras as its arguments. A created site finishes the activity
 * with RESULT_OK and the name, password and confirmation password as extras; cancelling finishes
 * it with RESULT_CANCELED.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.fragments.SetupSiteFragment;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;

public class SetupSiteActivity extends BaseActivity implements SetupSiteFragment.CreateSiteListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        // After recreation the restored fragment is found by tag, so no second one is added.
        if (getFragmentManager().findFragmentByTag("SETUP_SITE_FRAGMENT") == null) {
            SetupSiteFragment setupSiteFragment = new SetupSiteFragment();
            setupSiteFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, setupSiteFragment,
                    "SETUP_SITE_FRAGMENT").commit();
        }
    }

    @Override
    public void onSiteCreated(CreateSiteModel createSiteModel) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("siteName", createSiteModel.getName());
        returnIntent.putExtra("password", createSiteModel.getPassword());
        returnIntent.putExtra("confirmPassword", createSiteModel.getConfirmPassword());

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onSiteCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
