/*
 * Shows live streams of all cameras in one site as a scrollable grid whose layout can be chosen
 * per site. onCreate reads the site id and password from the intent and wires a stream provider to
 * an adapter and to a layout manager built from the site's saved layout. It then starts loader 0,
 * whose cursor goes to the provider before the adapter is notified. Streams run between onResume
 * and onPause. A layout selector fragment previews layouts live through onChangeLayout; only
 * onSaveLayout stores one, while onCancelLayout or back restores the stored layout, and both
 * scroll back to the item first visible when the selector opened.
 */
package com.dortedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.acc.analytics.AnalyticsMultiviewLayoutSelector;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.Multiview;
import com.dortedex.lib.multiview.MultiviewAdapter;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.MultiviewLayoutManager;
import com.dortedex.lib.multiview.selector.LayoutSelectorConfig;
import com.dortedex.lib.multiview.selector.LayoutSelectorFragment;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;

public class MultiviewActivity extends BaseActivity
        implements MultiviewAdapter.MultiviewItemClickListener,
        LayoutSelectorFragment.ChangeLayoutListener
{
    /**
     * Intent extra keys written by getStartIntent and read in onCreate.
     */
    private static final String EXTRA_SITE_ID_KEY = "extraSiteId";
    private static final String EXTRA_PASSWORD_KEY = "extraPassword";

    /**
     * Limits passed to the layout selector config; the side count is given for both of its side
     * arguments.
     */
    private static final int MAX_LAYOUT_SELECTION_COUNT = 16;
    private static final int MAX_LAYOUT_SIDE_COUNT = 6;

    private AccMultiviewStreamProvider streamProvider;
    private Multiview multiview;
    private MultiviewLayoutManager multiviewLayoutManager;

    private Toolbar toolbar;
    private LayoutSelectorFragment layoutSelectorFragment;
    /**
     * First visible item position captured when the selector opens, so previews and cancel return
     * the grid to the same place.
     */
    private int positionBeforeLayoutChange;

    private String siteId;
    private String password;
    /**
     * Reloaded from siteId on every resume; onSaveLayout reads its camera count.
     */
    private Site site;

    private SettingsPrefsHelper settingsPrefsHelper;


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiview);
        siteId = getIntent().getStringExtra(EXTRA_SITE_ID_KEY);
        password = getIntent().getStringExtra(EXTRA_PASSWORD_KEY);
        settingsPrefsHelper = new SettingsPrefsHelper(this);

        initToolbar();

        // The password goes to the stream provider, which the adapter below draws its items from.
        streamProvider = new AccMultiviewStreamProvider(password);
        multiview = (Multiview) findViewById(R.id.multiview);

        // Starts with the layout stored for this site id.
        multiviewLayoutManager =
                new MultiviewLayoutManager(this, settingsPrefsHelper.getLayout(siteId), false);

        final MultiviewAdapter multiviewAdapter = new MultiviewAdapter(streamProvider, this,
                getResources());
        multiview.setLayoutManager(multiviewLayoutManager);
        multiview.setAdapter(multiviewAdapter);
        multiview.activateGravitySnapHelper(Multiview.GravitySnap.HORIZONTALLY);

        CursorLoaderListener cursorLoaderListener = new CursorLoaderListener(this,
                new CursorLoaderListener.CursorListener()
                {
                    @Override
                    public void updateCursor(int loaderId, Cursor cursor)
                    {
                        // Only loader 0, started below, carries this site's cameras. Each new
                        // cursor, null included, replaces the provider's cursor, and the adapter
                        // is then told to rebind.
                        if (loaderId == 0) {
                            if (cursor != null) {
                                AxisLog.d("New cursor with size " + cursor.getCount() +
                                        ", changing cursor");
                            }
                            streamProvider.updateCursor(cursor);
                            multiviewAdapter.notifyDataSetChanged();
                        }
                    }
                });

        Bundle cameraLoaderArgumentBundle = new Bundle();
        // siteId must be decimal text, because Long.parseLong throws NumberFormatException for
        // null or non-numeric input, which fails onCreate.
        cameraLoaderArgumentBundle.putLong("site_id", Long.parseLong(siteId));
        getLoaderManager().initLoader(0, cameraLoaderArgumentBundle, cursorLoaderListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When no site is found, the title keeps its old value and streams are not started.
        site = Site.get(siteId);

        if (site != null && toolbar != null) {
            toolbar.setTitle(site.getName());
            if (multiview != null) {
                multiview.updateStreams(true);
            }
        }

    }

    @Override
    protected void onPause()
    {
        // Streams stop before the base pause so they do not keep running while the activity is in
        // the background.
        if (multiview != null) {
            multiview.updateStreams(false);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");

        // While the selector is showing, back acts as cancel, since popping the fragment alone
        // would keep the previewed layout instead of the stored one.
        if (fragment != null && fragment.isVisible()) {
            onCancelLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChangeLayout(MultiviewLayoutConfig multiviewLayoutConfig)
    {
        // Previews only: the layout is applied but not stored, so cancel can revert it.
        multiviewLayoutManager.updateLayout(this, multiviewLayoutConfig);
        multiview.requestLayout();

        multiviewLayoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0);
    }

    @Override
    public void onSaveLayout(MultiviewLayoutConfig multiviewLayoutConfig)
    {
        // Closes the selector, stores the layout under this site id and logs it with the camera
        // count of the site loaded in onResume.
        getSupportFragmentManager().popBackStack();
        settingsPrefsHelper.setLayout(siteId, multiviewLayoutConfig);
        AnalyticsMultiviewLayoutSelector.logChangedLayout(site.getCameraCount(), multiviewLayoutConfig);
    }

    @Override
    public void onCancelLayout()
    {
        getSupportFragmentManager().popBackStack();
        // Re-reads the stored layout, undoing any preview.
        multiviewLayoutManager.updateLayout(this,
                settingsPrefsHelper.getLayout(siteId));
        multiview.requestLayout();

        multiviewLayoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multiview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's navigation icon, set in initToolbar, finishes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // After opening the selector the call still falls through to the base handler, whose
        // result is returned.
        if (id == R.id.menu_multiview_layout) {
            showLayoutSelectorFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // When this callback runs, the activity is not recreated. The grid is told of the change,
        // and the toolbar height and title style are reapplied from resources, which may differ in
        // the new configuration.
        multiview.onConfigurationChanged(newConfig);
        int actionBarHeight =
                getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
        toolbar.getLayoutParams().height = actionBarHeight;
        toolbar.setMinimumHeight(actionBarHeight);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleStyle);
    }

    /**
     * An empty or null password is replaced by a fixed default string before being stored. siteId
     * is stored unchanged and must later parse as a long.
     */
    public static Intent getStartIntent(Context context, String password, String siteId)
    {
        if (TextUtils.isEmpty(password)) {
            password = "pass";
        }
        Intent intent = new Intent(context, MultiviewActivity.class);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        intent.putExtra(EXTRA_PASSWORD_KEY, password);
        return intent;
    }

    @Override
    public void onItemClicked(final StreamInfo streamInfo, final StreamView view)
    {
        // Items from the stream provider are cast to Camera, and taps on any camera that is not
        // CONNECTED are ignored.
        Camera camera = (Camera) streamInfo;
        if (camera.getConnectionStatus() != ConnectionStatus.CONNECTED) {
            return;
        }
        new IntentHelper().startVideoActivity(this, (Camera) streamInfo, password);
    }

    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
        }
    }

    private void showLayoutSelectorFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");

        // Does nothing while a selector is already added, so repeated menu taps do not stack
        // fragments.
        if (fragment != null) {
            return;
        }

        // The fragment instance and its listener are created once and reused. Its arguments are
        // rebuilt on each opening from the currently stored layout.
        if (layoutSelectorFragment == null) {
            layoutSelectorFragment = LayoutSelectorFragment.newInstance();
            layoutSelectorFragment.setChangeLayoutListener(this);
        }

        positionBeforeLayoutChange = multiviewLayoutManager.findFirstVisibleItemPosition();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGUMENT_LAYOUT_SELECTOR_CONFIG",
                new LayoutSelectorConfig(settingsPrefsHelper.getLayout(siteId),
                MAX_LAYOUT_SELECTION_COUNT, MAX_LAYOUT_SIDE_COUNT, MAX_LAYOUT_SIDE_COUNT,
                getResources().getColor(R.color.multiview_layout_selector_item)));
        layoutSelectorFragment.setArguments(bundle);

        // Adding to the back stack lets onSaveLayout and onCancelLayout close it with
        // popBackStack.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
                        R.anim.fade_out)
                .add(R.id.fragment_container, layoutSelectorFragment, "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
                .addToBackStack("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
                .commit();
    }
}
