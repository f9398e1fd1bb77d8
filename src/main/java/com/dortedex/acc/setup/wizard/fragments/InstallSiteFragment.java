/*
 * Shows progress while the devices chosen for a new site are installed, then records the site once
 * installation finishes. Each InstallationStatus passed to update() first keeps an indeterminate
 * bar on screen, switches to a determinate bar once the task reaches INSTALL_DEVICES, and copies
 * per-device results onto one list row per selected video source. When a status reports done, the
 * fragment sets the result text, hides the bars and enables Continue. Only once, it saves a Site
 * with a camera per source of each successful device, starts a remote site sync and prepares the
 * result that Continue hands back to the activity. The completion flags and that result survive
 * recreation through the saved instance state.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.installation.InstallationStatus;
import com.dortedex.acc.setup.installation.InstallationTask;
import com.dortedex.acc.setup.wizard.InstallItemArrayAdapter;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.InstallItem;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class InstallSiteFragment extends Fragment{
    public static final String FRAGMENT_TAG = "INSTALL_SITE_FRAGMENT";
    private static final String FAILED_CAMERAS_FRAGMENT_TAG = "failed_cameras_dialog";
    /**
     * Argument key for the list of SetupDeviceConfiguration objects; it is read in onCreateView,
     * so the arguments must carry it before the view is created.
     */
    public static final String EXTRA_INSTALL_SITE_DEVICES = "installSiteDevices";

    /**
     * Keys for the state kept across recreation: the two phase flags and the pending activity
     * result.
     */
    private static final String SAVE_DEVICE_INSTALLATION_COMPLETE = "isDeviceInstallationComplete";
    private static final String SAVE_INDETERMINATE_INSTALLATION_COMPLETE = "isIndeterminateInstallationComplete";
    private static final String SAVE_ACTIVITY_RESULT_DATA = "activityResultData";
    private static final String SAVE_ACTIVITY_RESULT_CODE = "activityResultCode";
    private static final int ANIMATION_DURATION_MILLIS = 250;

    private ArrayList<InstallItem> installItemList;
    private InstallItemArrayAdapter installItemArrayAdapter;
    private ProgressBar deviceInstallationProgressBar;
    private ProgressBar indeterminateInstallationProgressBar;
    private TextView installationStatus;
    private Button continueButton;
    private RelativeLayout progressBarsContainer;

    private String siteName;
    private String sitePassword;

    private List<SetupDeviceConfiguration> setupDeviceConfigurations;
    /**
     * Becomes true once the done handling in update has run. It keeps createSite, the sync and the
     * failure dialog to a single run, and it switches setInstallationStatusText from animated to
     * direct updates.
     */
    private boolean isDeviceInstallationComplete;
    /**
     * Becomes true at the first status whose task is at or past INSTALL_DEVICES. From then on the
     * determinate bar is used instead of the indeterminate one.
     */
    private boolean isIndeterminateInstallationComplete;
    private Intent activityResultData;
    /**
     * Stays RESULT_FIRST_USER with null data unless createSite saves at least one camera. Continue
     * returns whatever value is held at click time.
     */
    private int activityResultCode = Activity.RESULT_FIRST_USER;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be non-null here, since they are dereferenced without a check.
        siteName = getArguments().getString("installSiteName");
        sitePassword = getArguments().getString("installSitePassword");

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeInAnimation.setDuration(ANIMATION_DURATION_MILLIS);

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setDuration(ANIMATION_DURATION_MILLIS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_install_site, container, false);

        // The rows are rebuilt from the arguments each time the view is created. After recreation,
        // every row has its initial status until the next update arrives.
        setupDeviceConfigurations = getArguments().getParcelableArrayList(EXTRA_INSTALL_SITE_DEVICES);
        installItemList = createInstallItemList(setupDeviceConfigurations);
        installItemArrayAdapter = new InstallItemArrayAdapter(getActivity(), installItemList);
        ListView listView = (ListView) rootView.findViewById(R.id.install_site_list_view);
        listView.setAdapter(installItemArrayAdapter);

        installationStatus = (TextView) rootView.findViewById(R.id.install_site_status);

        progressBarsContainer = (RelativeLayout) rootView.findViewById(R.id.progress_container);
        deviceInstallationProgressBar = (ProgressBar) rootView.findViewById(R.id.install_site_progress_bar_determinate);
        indeterminateInstallationProgressBar = (ProgressBar) rootView.findViewById(R.id.install_site_progress_bar_indeterminate);
        // Tints the spinner with the app's progress colour; SRC_IN keeps the drawable's shape and
        // replaces only its colour.
        indeterminateInstallationProgressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.progress_bar_progress), PorterDuff.Mode.SRC_IN);

        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the install-complete notification before finishing, so it does not
                // outlive the wizard.
                InstallService.removeCompleteNotification(getActivity().getApplicationContext());
                getActivity().setResult(activityResultCode, activityResultData);
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_DEVICE_INSTALLATION_COMPLETE, isDeviceInstallationComplete);
        outState.putBoolean(SAVE_INDETERMINATE_INSTALLATION_COMPLETE, isIndeterminateInstallationComplete);
        outState.putParcelable(SAVE_ACTIVITY_RESULT_DATA, activityResultData);
        outState.putInt(SAVE_ACTIVITY_RESULT_CODE, activityResultCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the flags and the result are restored; the bars' visibility is derived from the
        // flags. The indeterminate bar shows until its phase ends, and the determinate bar shows
        // only between the two completions. onCreateView has already run, so the view fields are
        // set.
        if (null != savedInstanceState) {
            isDeviceInstallationComplete = savedInstanceState.getBoolean(SAVE_DEVICE_INSTALLATION_COMPLETE);
            isIndeterminateInstallationComplete = savedInstanceState.getBoolean(SAVE_INDETERMINATE_INSTALLATION_COMPLETE);
            activityResultData = savedInstanceState.getParcelable(SAVE_ACTIVITY_RESULT_DATA);
            activityResultCode = savedInstanceState.getInt(SAVE_ACTIVITY_RESULT_CODE);

            boolean showIndeterminateInstallationProgressBar = !isIndeterminateInstallationComplete;
            boolean showDeviceInstallationProgressBar = isIndeterminateInstallationComplete && !isDeviceInstallationComplete;

            indeterminateInstallationProgressBar.setVisibility(showIndeterminateInstallationProgressBar ? View.VISIBLE : View.GONE);
            deviceInstallationProgressBar.setVisibility(showDeviceInstallationProgressBar ? View.VISIBLE : View.GONE);
        }
    }

    public void update(InstallationStatus status) {
        // The phase switch fires once. The first status with a non-indeterminate task hides the
        // spinner and shows the determinate bar.
        if (!isIndeterminateInstallationComplete && !isProgressIndeterminateForInstallationTask(status.getInstallationTask())) {
            isIndeterminateInstallationComplete = true;
            indeterminateInstallationProgressBar.setVisibility(View.GONE);
            deviceInstallationProgressBar.setVisibility(View.VISIBLE);
        }

        // Total progress is applied on every call, even while the determinate bar is still hidden.
        deviceInstallationProgressBar.setProgress(status.getTotalProgress());

        // Rows are matched by serial, ignoring case. A device with two selected sources has two
        // rows with the same serial, and both receive that device's result and task.
        for (DeviceInstallationStatus deviceStatus : status.getDeviceInstallationStatuses()) {
            for (InstallItem item : installItemList) {
                if (item.getSerialNumber().equalsIgnoreCase(deviceStatus.getDeviceSerial())) {
                    item.setInstallationStatus(deviceStatus.getResult(), deviceStatus.getTask());
                }
            }
        }

        installItemArrayAdapter.notifyDataSetChanged();

        // A done status that arrives while still in the indeterminate phase is ignored. Repeated
        // done statuses refresh the UI each time, but the block below runs only once.
        if (status.isDone() && isIndeterminateInstallationComplete) {
            updateInfoText(status);
            enableContinueButton();
            hideProgressbars();

            if (!isDeviceInstallationComplete) {
                createSite();
                synchronizeLocalAndRemoteSitesAsync();
                // The flag is set only after updateInfoText has run, so the first done status
                // fades the text and later ones set it directly.
                isDeviceInstallationComplete = true;

                if (haveFailedDevices()) {
                    showFailedCamerasDialog();
                }
            }
        }
    }

    private boolean isProgressIndeterminateForInstallationTask(InstallationTask installationTask) {
        // Depends on the enum's declaration order: every task declared before INSTALL_DEVICES
        // counts as indeterminate.
        return installationTask.ordinal() < InstallationTask.INSTALL_DEVICES.ordinal();
    }

    /**
     * One successful device is enough for the success text. If every device failed, or the status
     * list is empty, the failed text is shown.
     */
    private void updateInfoText(InstallationStatus status) {
        for (DeviceInstallationStatus deviceStatus : status.getDeviceInstallationStatuses()) {
            if (deviceStatus.getResult() == DeviceInstallationStatus.Result.SUCCESS) {
                setInstallationStatusText(R.string.setup_wizard_install_site_successful_status);
                return;
            }
        }

        setInstallationStatusText(R.string.setup_wizard_install_site_failed_status);
    }

    private void enableContinueButton() {
        continueButton.setEnabled(true);
    }

    /**
     * Creates one row per selected video source, keyed by the device serial. A configuration with
     * no selected sources adds no rows.
     */
    private ArrayList<InstallItem> createInstallItemList(List<SetupDeviceConfiguration> setupDeviceConfigurationList) {
        ArrayList<InstallItem> installItemList = new ArrayList<>();
        for (SetupDeviceConfiguration setupDeviceConfiguration : setupDeviceConfigurationList) {
            DeviceInfo info = setupDeviceConfiguration.getDeviceInfo();

            for (VideoSourceInfo videoSource : setupDeviceConfiguration.getSelectedVideoSources()) {
                String videoSourceName = setupDeviceConfiguration.getVideoSourceName(videoSource);
                InstallItem installItem = new InstallItem(videoSourceName, info.getSerialNumber());
                installItemList.add(installItem);
            }
        }

        return installItemList;
    }

    private void createSite() {
        // The site id is the current epoch milliseconds as text. The camera count starts at 0 and
        // is set just before saving.
        long currentTime = System.currentTimeMillis();

        Site site = new Site(Long.toString(currentTime), siteName, 0,
                Site.SyncStatus.ADDED);

        List<MyAxisCamera> cameras = new ArrayList<>();
        for (SetupDeviceConfiguration device : setupDeviceConfigurations) {
            // The device's status is taken from its first matching row, so devices without a
            // SUCCESS result add no cameras.
            if (!isDeviceSuccessfullyInstalled(device)) {
                continue;
            }

            List<VideoSourceInfo> sources = device.getSelectedVideoSources();
            for (VideoSourceInfo source : sources) {
                String deviceAddress = device.getDeviceInfo().getAddress().getAddress().getHostAddress();
                int devicePort = device.getDeviceInfo().getAddress().getPort();

                try {
                    MyAxisCamera camera = new MyAxisCamera.Builder()
                            .manualAddress(deviceAddress)
                            .manualPort(devicePort)
                            .name(device.getVideoSourceName(source))
                            .serialNumber(device.getDeviceInfo().getSerialNumber())
                            .videoSourceIndex(source.getIndex())
                            .site(site)
                            .build();

                    cameras.add(camera);
                } catch (IllegalArgumentException e) {
                    AxisLog.w("Could not create camera, " + e.toString());
                }
            }
        }

        // The site and cameras are saved only when at least one camera was built, otherwise the
        // result stays at its default. The site is saved before its cameras, and its content
        // provider id is read after save() for the result intent.
        if (!cameras.isEmpty()) {
            activityResultCode = Activity.RESULT_OK;
            site.setCameraCount(cameras.size());
            site.save();
            MyAxisCamera.save(cameras);
            activityResultData = new Intent();
            activityResultData.putExtra("siteId", site.getContentProviderId());
            activityResultData.putExtra("password", sitePassword);
        }
    }

    private void synchronizeLocalAndRemoteSitesAsync() {
        // The sync starts without waiting for it, and the TaskCancellation is not kept, so nothing
        // here can cancel it.
        RemoteSitesManager remoteSitesManager = new RemoteSitesManager(null, new TaskCancellation());
        remoteSitesManager.syncSitesAsync();
    }

    private boolean isDeviceSuccessfullyInstalled(SetupDeviceConfiguration device) {
        // The first row with the device's serial decides the answer. A device with no matching row
        // counts as not installed.
        boolean isDeviceSuccessfullyInstalled = false;
        for (InstallItem item : installItemList) {
            if (item.getSerialNumber().equalsIgnoreCase(device.getDeviceInfo().getSerialNumber())) {
                isDeviceSuccessfullyInstalled = item.getInstallationStatus() == DeviceInstallationStatus.Result.SUCCESS;
                break;
            }
        }

        return isDeviceSuccessfullyInstalled;
    }

    private boolean haveFailedDevices() {
        for (InstallItem item : installItemList) {
            // Calling equals on the constant gives false instead of throwing when a row has no
            // status yet.
            if (DeviceInstallationStatus.Result.FAILED.equals(item.getInstallationStatus())) {
                return true;
            }
        }
        return false;
    }

    private void showFailedCamerasDialog() {
        OkDialogFragment.showDialog(getString(R.string.setup_wizard_install_site_failed_device_title),
                getString(R.string.setup_wizard_install_site_failed_device_desc),
                FAILED_CAMERAS_FRAGMENT_TAG,
                getFragmentManager());
    }

    private void hideProgressbars() {
        // Guards against a call before the view exists.
        if (null != progressBarsContainer) {
            progressBarsContainer.setVisibility(View.GONE);
        }
    }

    private void setInstallationStatusText(final int resIdForText) {
        // Before completion, the old text fades out, then the new text is set and fades in within
        // onAnimationEnd. The listener replaces any earlier one on the shared fade-out animation,
        // so only the latest text is applied.
        if (!isDeviceInstallationComplete) {
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    installationStatus.setText(resIdForText);
                    installationStatus.setVisibility(View.GONE);
                    installationStatus.setVisibility(View.VISIBLE);
                    installationStatus.startAnimation(fadeInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            installationStatus.startAnimation(fadeOutAnimation);
        } else {
            installationStatus.setText(resIdForText);
        }
    }
}
