/*
 * Shows the devices found during discovery as a paged grid, lets the user select them, and reports
 * continue, cancel and page switches to the hosting activity through SelectDevicesListener. The
 * host feeds results in through addDiscoveredDevices and updateDiscoveredDevices, which fill a
 * SelectDevicesModel and then rebuild the screen with createLayout. createLayout shows one of
 * three states: a progress container while discovery is pending, an inline "no devices" message
 * when discovery finished empty, or a ViewPager with a page indicator. Snapshots load for the
 * first page after the pager's first layout, and for later pages only after a user swipe. The
 * model's device list and the UI flags are saved to the bundle and restored in onCreate, before
 * the view is built.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.DevicePagerAdapter;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.fragments.InlineMessageFragment;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectDevicesFragment extends Fragment {
    public static final String FRAGMENT_TAG = "SETUP_DEVICES_FRAGMENT";
    private static final String SAVE_HAS_INTERNET_ACCESS = "has_internet_access";
    /**
     * Bundle key for the model's discovered devices, stored as a parcelable list.
     */
    public static final String SAVE_DISCOVERED_DEVICES = "discoveredDevices";
    private static final String SAVE_IS_DISCOVERY_DONE = "isDiscoveryDone";
    private static final String SAVE_SHOULD_DOWNLOAD_SNAPSHOT = "shouldDownloadSnapshot";
    private static final String SAVE_IS_SELECTION_ENABLED = "isSelectionEnabled";
    private static final String SAVE_IS_BUTTON_PROGRESS_SHOWING = "isButtonProgressShowing";
    private Button continueButton;
    private View rootView;
    private ViewPager viewPager;
    private RelativeLayout discoveryProgress;
    private DevicePagerAdapter pagerAdapter;
    private ProgressWheel progressWheel;
    /**
     * Decides which of the three layouts createLayout builds. It is set only by
     * updateDiscoveredDevices or by restoring saved state.
     */
    private AtomicBoolean isDiscoveryDone = new AtomicBoolean(false);
    private SelectDevicesModel selectedDevicesModel;
    private SelectDevicesListener fragmentListener;
    /**
     * Stays true until the first layout pass has loaded the first page's snapshots. It is saved so
     * a recreated fragment does not load them again.
     */
    private boolean shouldDownloadSnapshotForFirstPage = true;
    private boolean isUserSelectionEnabled = true;
    /**
     * Kept apart from the views so that the wheel can be requested before the view exists and is
     * shown again when onCreateView runs.
     */
    private boolean isButtonProgressShowing;

    /**
     * All activities the use this fragment must implement this interface
     * in order to receive callbacks.
     */
    public interface SelectDevicesListener {
        void onContinueWithSelectedDevices(SelectDevicesModel selectedDevicesModel);
        void onSelectDevicesCancelled();
        /**
         * Receives the device list of the page whose snapshots were just refreshed, either the
         * first page after layout or a page reached by a user swipe.
         */
        void onUserSwitchedPage(List<UiVideoSource> devices);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model must exist before onCreateView, because createButtons calls
        // updateContinueButtonState, which reads it.
        handleSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    /**
     * Depending on platform version either overload, or both, may run. attachContext only
     * reassigns the same listener, so running it twice changes nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    /**
     * The host activity must implement the listener. A failed cast is rethrown with a message that
     * names the host.
     */
    private void attachContext(Context context) {
        try {
            fragmentListener = (SelectDevicesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement SelectDevicesListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_devices, container, false);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.button_progress_wheel);
        createButtons();
        createLayout();

        // Runs after createButtons so continueButton exists and gets hidden when the saved state
        // had the wheel showing.
        if (isButtonProgressShowing) {
            showLoadingWheelInContinueButton();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that handleSavedInstanceState reads back in onCreate.
        outState.putParcelableArrayList(SAVE_DISCOVERED_DEVICES,
                selectedDevicesModel.getDiscoveredDevices());
        outState.putBoolean(SAVE_HAS_INTERNET_ACCESS,
                selectedDevicesModel.hasInternetAccess());
        outState.putBoolean(SAVE_IS_DISCOVERY_DONE, isDiscoveryDone.get());
        outState.putBoolean(SAVE_SHOULD_DOWNLOAD_SNAPSHOT, shouldDownloadSnapshotForFirstPage);
        outState.putBoolean(SAVE_IS_SELECTION_ENABLED, isUserSelectionEnabled);
        outState.putBoolean(SAVE_IS_BUTTON_PROGRESS_SHOWING, isButtonProgressShowing);
    }

    public void updateUiWithNewSnapshots() {
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already created for
        // that position, or creates one. This is how the current page's DeviceGridFragment is
        // reached.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        DeviceGridFragment deviceGridFragment = (DeviceGridFragment) adapter
                .instantiateItem(viewPager, viewPager.getCurrentItem());
        deviceGridFragment.refreshUi();
    }

    public SelectDevicesModel getSelectedDevicesModel() {
        return selectedDevicesModel;
    }

    /**
     * Runs every time createLayout finds a finished, non-empty discovery. Each call builds a new
     * adapter over the model's current device list and registers a new one-shot layout listener.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new DevicePagerAdapter(getChildFragmentManager(),
                selectedDevicesModel.getDiscoveredDevices());
        viewPager.setAdapter(pagerAdapter);

        // Wait for the first layout of the ViewPager to update the cell size and load the first page's snapshots
        ViewTreeObserver viewTreeObserver = viewPager.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the work below runs only on the first layout pass.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // When updateLayoutSize returns true for the pager's measured size, the
                    // adapter is notified so the current page is redrawn with the new cell size.
                    if (CellSizeChangeHandler.updateLayoutSize(viewPager.getWidth(), viewPager.getHeight())) {
                        AxisLog.d("Redrawing the current page!");
                        pagerAdapter.notifyDataSetChanged();
                    }

                    // Loads the first page only once. Later pages are loaded from
                    // pageChangeListener.
                    if (shouldDownloadSnapshotForFirstPage) {
                        downloadSnapshotsForCurrentPage();
                        shouldDownloadSnapshotForFirstPage = false;
                    }
                }
            });
        }

        CirclePageIndicator pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.page_indicator);
        // Page events reach pageChangeListener through the indicator, which is attached to the
        // pager just above.
        pageIndicator.setOnClickListener(null);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Tells a user swipe apart from page changes caused by re-creating the pager or fragment, so
     * snapshots are downloaded only for swipes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener
            = new ViewPager.OnPageChangeListener() {

        int previousScrollState = ViewPager.SCROLL_STATE_IDLE;
        boolean userScrollInteraction = false;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Nothing to do
        }

        @Override
        public void onPageSelected(int position) {
            // We only want to download when the user
            // scroll to another page. Not when the viewpager/fragment is re-initialized
            if (!userScrollInteraction) {
                return;
            }
            downloadSnapshotsForCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag followed by release goes DRAGGING then SETTLING, which sets the flag.
            // onPageSelected then fires while settling, and IDLE clears the flag. A programmatic
            // page change never passes through DRAGGING, so the flag stays false.
            if (previousScrollState == ViewPager.SCROLL_STATE_DRAGGING
                    && state == ViewPager.SCROLL_STATE_SETTLING) {
                userScrollInteraction = true;
            } else if (previousScrollState == ViewPager.SCROLL_STATE_SETTLING
                    && state == ViewPager.SCROLL_STATE_IDLE) {
                userScrollInteraction = false;
            }

            previousScrollState = state;
        }
    };

    /**
     * Final discovery result. It marks discovery done and auto-selects before createLayout, so the
     * pager and the continue button reflect the selection. It needs rootView to exist.
     */
    public void updateDiscoveredDevices(List<SetupDeviceConfiguration> deviceConfigurations) {
        addDiscoveredDevices(deviceConfigurations);
        isDiscoveryDone.set(true);
        selectedDevicesModel.autoSelectDevices();
        createLayout();
    }

    /**
     * May run before onCreate, so the model is created lazily here. After a restore,
     * handleSavedInstanceState replaces it with the saved list.
     */
    public void addDiscoveredDevices(List<SetupDeviceConfiguration> deviceConfigurations) {
        if (selectedDevicesModel == null)
            selectedDevicesModel = new SelectDevicesModel();
        selectedDevicesModel.addDiscoveredDevices(deviceConfigurations);
    }

    /**
     * Check if the UiVideoSource should be selected or deselected.
     *
     * It only checks if it is allowed to be toggled and that is all.
     *
     * @param uiVideoSource the video source to toggle
     * @return true if the setting was applied otherwise false.
     */
    public boolean tryToggleDeviceSelection(UiVideoSource uiVideoSource) {
        // While selection is disabled, the model is left untouched and the toggle is rejected.
        if (!isUserSelectionEnabled)
            return false;

        // The button state is refreshed only when the model reports that the toggle was applied.
        boolean wasSelected = selectedDevicesModel.tryToggleDeviceSelection(uiVideoSource);
        if (wasSelected) {
            updateContinueButtonState();
            return true;
        }

        return false;
    }

    /**
     * The null checks allow a call before the view exists. The flag makes onCreateView apply the
     * wheel later.
     */
    public void showLoadingWheelInContinueButton() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
        if (continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }

        isButtonProgressShowing = true;
    }

    public void hideLoadingWheelInContinueButton() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        if (continueButton != null) {
            continueButton.setVisibility(View.VISIBLE);
        }

        isButtonProgressShowing = false;
    }

    public void enableUserSelection() {
        isUserSelectionEnabled = true;
    }

    public void disableUserSelection() {
        isUserSelectionEnabled = false;
    }

    public boolean isUserSelectionEnabled() {
        return isUserSelectionEnabled;
    }

    public void updateModelWithInternetAccessVerification(boolean hasInternetAccess) {
        selectedDevicesModel.setHasInternetAccess(hasInternetAccess);
    }

    /**
     * Refreshes the current page like updateUiWithNewSnapshots, then hands that page's devices to
     * the host.
     */
    private void downloadSnapshotsForCurrentPage() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        DeviceGridFragment deviceGridFragment = (DeviceGridFragment) adapter
                .instantiateItem(viewPager, viewPager.getCurrentItem());
        deviceGridFragment.refreshUi();

        fragmentListener.onUserSwitchedPage(deviceGridFragment.getDeviceList());
    }

    /**
     * On a fresh start, a model already built by addDiscoveredDevices is kept rather than
     * replaced.
     */
    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<SetupDeviceConfiguration> discoveredDevices = savedInstanceState
                    .getParcelableArrayList(SAVE_DISCOVERED_DEVICES);
            selectedDevicesModel = new SelectDevicesModel(discoveredDevices);
            selectedDevicesModel.setHasInternetAccess(
                    savedInstanceState.getBoolean(SAVE_HAS_INTERNET_ACCESS));
            isDiscoveryDone.set(savedInstanceState.getBoolean(SAVE_IS_DISCOVERY_DONE));
            shouldDownloadSnapshotForFirstPage = savedInstanceState.getBoolean(SAVE_SHOULD_DOWNLOAD_SNAPSHOT);
            isUserSelectionEnabled = savedInstanceState.getBoolean(SAVE_IS_SELECTION_ENABLED);
            isButtonProgressShowing = savedInstanceState.getBoolean(SAVE_IS_BUTTON_PROGRESS_SHOWING);
        } else if (selectedDevicesModel == null) {
            selectedDevicesModel = new SelectDevicesModel();
        }
    }

    /**
     * The tag lookup reuses an existing message fragment and shows it, so repeated calls do not
     * add a second one to page_content.
     */
    private void showInlineFragment() {
        InlineMessageFragment fragment = (InlineMessageFragment) getFragmentManager()
                .findFragmentByTag("INLINE_FRAGMENT");
        if (null == fragment) {
            fragment = new InlineMessageFragment();

            Bundle args = new Bundle();
            args.putInt("message_text", R.string.error_no_devices_found);
            fragment.setArguments(args);

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.page_content, fragment, "INLINE_FRAGMENT").commit();
        } else {
            getFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Runs when createLayout is in the pending state, so a stale "no devices" message disappears
     * while discovery runs again.
     */
    private void removeInlineFragment() {
        InlineMessageFragment fragment = (InlineMessageFragment) getFragmentManager()
                .findFragmentByTag("INLINE_FRAGMENT");
        if (null != fragment) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void createButtons() {
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        updateContinueButtonState();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model itself is handed to the host, carrying the current selection.
                fragmentListener.onContinueWithSelectedDevices(selectedDevicesModel);
            }
        });

        Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onSelectDevicesCancelled();
            }
        });
    }

    private void showDiscoveryProgress() {
        if (discoveryProgress != null) {
            discoveryProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideDiscoveryProgress() {
        if (discoveryProgress != null) {
            discoveryProgress.setVisibility(View.GONE);
        }
    }

    private void updateContinueButtonState() {
        // Enabled only with at least one selected device. For example, 0 selected disables the
        // button and 2 selected enables it.
        boolean isContinueButtonEnabled = (selectedDevicesModel.getNbrOfSelectedDevices() > 0);
        continueButton.setEnabled(isContinueButtonEnabled);
    }

    /**
     * Chooses among the three states from isDiscoveryDone and the size of the device list. It is
     * called from onCreateView and updateDiscoveredDevices.
     */
    private synchronized void createLayout() {
        if (!isDiscoveryDone.get()) {
            // The progress container is looked up only in this branch. showDiscoveryProgress and
            // hideDiscoveryProgress guard against it still being null.
            discoveryProgress = (RelativeLayout) rootView.findViewById(R.id.discovery_progress_container);

            showDiscoveryProgress();
            removeInlineFragment();

        } else {
            hideDiscoveryProgress();

            if (selectedDevicesModel.getDiscoveredDevices().isEmpty()) {
                showInlineFragment();
            } else {
                setupViewPager();
                updateContinueButtonState();
            }
        }
    }
}
