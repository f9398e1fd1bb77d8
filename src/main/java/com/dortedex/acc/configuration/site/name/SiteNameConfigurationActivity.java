/*
 * Opens the name editor for one site. getStartIntent packs the site's name and id into intent
 * extras, and onCreate passes those extras unchanged as the arguments of the editing fragment,
 * which it adds under its tag.
 */
package com.dortedex.acc.configuration.site.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

public class SiteNameConfigurationActivity extends BaseActivity {

    /**
     * Prefixing the keys with the class name keeps them from clashing with extras put by other
     * components.
     */
    private static final String EXTRA_PREFIX = SiteNameConfigurationActivity.class.getName();
    static final String EXTRA_SITE_NAME_KEY = EXTRA_PREFIX + ".site_name";
    static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_name_configuration);

        // When the activity is recreated, the fragment manager restores the fragment it already
        // holds, so this check stops a second editor from being added on top of it.
        if (null == getFragmentManager().findFragmentByTag(
                SiteNameConfigurationFragment.TAG)) {
            final SiteNameConfigurationFragment siteNameConfigFragment = new SiteNameConfigurationFragment();
            siteNameConfigFragment.setArguments(getIntent().getExtras());

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.site_name_configuration_fragment_container,
                            siteNameConfigFragment,
                            SiteNameConfigurationFragment.TAG).commit();
        }
    }

    public static Intent getStartIntent(Context context, String siteName, long siteId) {
        Intent intent = new Intent(context, SiteNameConfigurationActivity.class);
        intent.putExtra(EXTRA_SITE_NAME_KEY, siteName);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        return intent;
    }
}
