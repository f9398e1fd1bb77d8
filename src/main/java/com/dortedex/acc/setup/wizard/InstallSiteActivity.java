/*
 * Runs a site installation in the background service and shows its progress. On first creation it
 * adds the progress fragment, converts the devices from the intent into installation instructions,
 * and starts the service with a timestamp-based installation ID. While started it stays bound: on
 * connect it signs on with its own reply messenger, and the service posts status messages back.
 * Only statuses whose ID matches the current one reach the fragment. The back button is blocked
 * and replaced by a snackbar that can send the app to the home screen.
 */
package com.dortedex.acc.setup.wizard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.DeviceInstallationInstructionConverter;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.installation.InstallationStatus;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.fragments.InstallSiteFragment;
import com.dortedex.lib.log.AxisLog;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstallSiteActivity extends BaseActivity {
    public static final String EXTRA_INSTALL_SITE_PASSWORD = "installSitePassword";
    public static final String EXTRA_INSTALL_SITE_NAME = "installSiteName";
    private static final String SAVE_INSTALLATION_ID = "InstallationId";

    private Snackbar snackbar;
    private ServiceConnection installServiceConnection = new InstallServiceConnection();
    private Messenger incomingMessenger = new Messenger(new InstallServiceResponseHandler(this));
    private Messenger outgoingMessenger = null;

    /**
     * Identifies this installation run. It is set in onCreate, kept across recreation, and cleared
     * when the activity is finishing so that later statuses are ignored.
     */
    private String installationId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the fragment check below, because startInstallation passes this ID to
        // the service.
        setInstallationId(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        // The fragment is missing only on a fresh start. After recreation the fragment manager
        // restores it, so the installation isn't started a second time.
        if (getFragmentManager().findFragmentByTag("INSTALL_SITE_FRAGMENT") == null) {
            InstallSiteFragment installSiteFragment = new InstallSiteFragment();
            installSiteFragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, installSiteFragment, "INSTALL_SITE_FRAGMENT")
                    .commit();

            String password = getIntent().getExtras().getString(EXTRA_INSTALL_SITE_PASSWORD);
            ArrayList<SetupDeviceConfiguration> setupDeviceConfigurations =
                    getIntent().getExtras().getParcelableArrayList("installSiteDevices");

            List<DeviceInstallationInstruction> deviceInstallationInstructions = DeviceInstallationInstructionConverter.convert(setupDeviceConfigurations);

            startInstallation(deviceInstallationInstructions, password);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (installationId != null) {
            outState.putString(SAVE_INSTALLATION_ID, installationId);
        }
    }

    /**
     * Binding happens each time the activity becomes visible. The sign-on message is sent later,
     * from onServiceConnected, once the messenger exists.
     */
    @Override
    protected void onStart() {
        // Bind to the install service. The connection provides the messenger to the service.
        bindService(new Intent(this, InstallService.class), installServiceConnection, BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Sign off from the service (message 1) before unbinding.
        Message message = Message.obtain(null, 1);
        // If the service hasn't connected yet, outgoingMessenger is null and this sign-off is
        // silently dropped.
        sendMessageToInstallService(message);

        // Unbind from the service.
        unbindService(installServiceConnection);

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ID is cleared only when finishing, not on an ordinary pause, so updates for this run
        // stop only once the activity is leaving for good.
        if (isFinishing()) {
            installationId = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A new snackbar is built only when none is showing, so pressing back while one is visible
        // re-shows it instead of stacking another. Back navigation itself is never passed to the
        // superclass.
        if (snackbar == null || !snackbar.getView().isShown()) {
            snackbar = Snackbar.make(
                    findViewById(R.id.root_layout),
                    R.string.setup_wizard_install_site_back_button_disabled_snackbar,
                    Snackbar.LENGTH_LONG
            )
                    .setAction(R.string.setup_wizard_install_site_minimize_app_snackbar, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            minimizeApp();
                        }
                    });
        }

        snackbar.show();
    }

    /**
     * Prefers the saved ID. Otherwise, including when the bundle lacks the key, the current time
     * in milliseconds becomes the ID; for example, a value of 123456 gives the string "123456".
     */
    private void setInstallationId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            installationId = savedInstanceState.getString(SAVE_INSTALLATION_ID);
        }

        if (installationId == null) {
            installationId = String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Starts the home screen activity, leaving this one in the background rather than finishing
     * it.
     */
    private void minimizeApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private void startInstallation(List<DeviceInstallationInstruction> deviceInstallationInstructions, String password) {
        final Intent intent = InstallService.createStartServiceIntent(this, installationId, deviceInstallationInstructions, password, InstallSiteActivity.class);
        startService(intent);
    }

    private void sendMessageToInstallService(Message message) {
        // replyTo tells the service where to send its replies. A failed delivery is logged, not
        // rethrown.
        message.replyTo = incomingMessenger;
        try {
            if (outgoingMessenger != null) {
                outgoingMessenger.send(message);
            }
        } catch (final RemoteException re) {
            AxisLog.exceptionWithStackTrace(re);
        }
    }

    private void updateInstallationStatus(final InstallationStatus installationStatus) {
        // Statuses for another installation ID, or arriving after the ID was cleared, are ignored.
        if (installationId != null && installationId.equals(installationStatus.getId())) {
            final InstallSiteFragment installSiteFragment = (InstallSiteFragment) (getFragmentManager().findFragmentByTag("INSTALL_SITE_FRAGMENT"));
            if (installSiteFragment != null) {
                // The fragment update is posted to the UI thread, so its views are touched only
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installSiteFragment.update(installationStatus);
                    }
                });
            }
        }
    }

    private static class InstallServiceResponseHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued; once
         * it is collected, status messages do nothing.
         */
        private final WeakReference<InstallSiteActivity> activityWeakReference;

        public InstallServiceResponseHandler(InstallSiteActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 2: // installation status update
                    InstallSiteActivity activity = activityWeakReference.get();
                    if (activity == null) {
                        return;
                    }

                    final InstallationStatus installationStatus = msg.getData().getParcelable("status");
                    activity.updateInstallationStatus(installationStatus);
                    break;
                // Any other message code gets the default Handler behaviour.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class InstallServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on disconnect, so sends do nothing until the service reconnects.
            outgoingMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            outgoingMessenger = new Messenger(iBinder);

            // Sign on to the service (message 0).
            Message subscribeMessage = Message.obtain(null, 0);
            sendMessageToInstallService(subscribeMessage);
        }
    }
}
