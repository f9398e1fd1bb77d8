/*
 * For each device configuration passed in the arguments, builds a cell with the device's snapshot,
 * serial number and a ceiling/wall choice that starts at the device's current tilt orientation.
 * The Continue button writes each chosen orientation back into its configuration object and
 * notifies the host. The Back button reports cancellation. The option adapters are kept in the
 * same order as the configurations, so index i links a device to its choice.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.TiltOptionArrayAdapter;
import com.dortedex.acc.setup.wizard.TiltOptionArrayAdapter.TiltOption;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetTiltOrientationFragment extends Fragment {
    public static final String FRAGMENT_TAG = "SET_TILT_ORIENTATION_FRAGMENT";
    public static final String EXTRA_TILT_ORIENTATION_DEVICES = "tiltOrientationDevices";
    /**
     * Filled from the arguments in onCreate. Continue updates these objects in place.
     */
    private List<SetupDeviceConfiguration> setTiltDeviceConfigurations = null;
    /**
     * Kept parallel to setTiltDeviceConfigurations by index.
     */
    private List<TiltOptionArrayAdapter> tiltOptionAdapters = new ArrayList<TiltOptionArrayAdapter>();

    public interface SetTiltOrientationListener {
        void onTiltOrientationSet();
        void onTiltOrientationSetupCancelled();
    }

    private SetTiltOrientationListener fragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the device list under EXTRA_TILT_ORIENTATION_DEVICES.
        setTiltDeviceConfigurations = getArguments().getParcelableArrayList(EXTRA_TILT_ORIENTATION_DEVICES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_tilt_orientation, container, false);

        LinearLayout parentView = (LinearLayout) rootView.findViewById(R.id.tilt_content);
        // Cleared so that a recreated view does not append adapters next to stale ones and break
        // the index pairing.
        tiltOptionAdapters.clear();

        for (SetupDeviceConfiguration deviceConfiguration: setTiltDeviceConfigurations) {
            // Each device gets its own adapter and its own option list, preselected with the
            // device's current orientation.
            TiltOptionArrayAdapter tiltOptionAdapter = new TiltOptionArrayAdapter(getActivity(), createOptionsList(),
                    deviceConfiguration.getTiltOrientation());
            // Let's use the first videosource in the video source list for the primary stream preview
            createTiltOptionListItemsLayout(inflater, tiltOptionAdapter, parentView,
                    new UiVideoSource(deviceConfiguration,
                            deviceConfiguration.getDeviceInfo().getVideoSourceInfos().get(0)));
            // Added in loop order, so adapter i belongs to configuration i.
            tiltOptionAdapters.add(tiltOptionAdapter);
        }

        createButtons(rootView);

        return rootView;
    }

    /**
     * The host must implement SetTiltOrientationListener, or attaching fails with a
     * ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            fragmentListener = (SetTiltOrientationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SetTiltOrientationListener");
        }
    }

    /**
     * Two options, in the order ceiling then wall, built fresh for each device.
     */
    private List<TiltOption> createOptionsList() {
        List<TiltOption> tiltOptions = new ArrayList<>();
        tiltOptions.add(new TiltOption(TiltOrientation.CEILING, getString(R.string.tilt_orientation_option_ceiling)));
        tiltOptions.add(new TiltOption(TiltOrientation.WALL, getString(R.string.tilt_orientation_option_wall)));
        return tiltOptions;
    }

    private void createTiltOptionListItemsLayout(final LayoutInflater inflater,
                                         TiltOptionArrayAdapter tiltOptionAdapter, final LinearLayout parentView,
                                         final UiVideoSource uiVideoSource) {
        // Inflated against parentView for layout parameters but not attached. It is added only
        // after it is filled in.
        LinearLayout tiltOrientationCellLayout =
                (LinearLayout) inflater.inflate(R.layout.set_tilt_orientation_cell, parentView, false);
        LinearLayout customListView =
                (LinearLayout) tiltOrientationCellLayout.findViewById(R.id.list_orientation_options);
        DeviceInfo deviceInfo = uiVideoSource.getSetupDeviceConfiguration().getDeviceInfo();

        // The snapshot is read from the file path for the video source id. The camera icon shows
        // until the image loads or if it cannot be loaded.
        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(getActivity());
        Picasso
                .with(getActivity())
                .load(
                        new File(snapshotFileHandler
                                .getAbsolutePathToSnapshot(uiVideoSource.getVideoSourceId())))
                .fit()
                .centerInside()
                .placeholder(R.drawable.ic_camera)
                .noFade()
                .into((ImageView) tiltOrientationCellLayout.findViewById(R.id.tilt_snapshot));

        ((TextView) tiltOrientationCellLayout.findViewById(R.id.tilt_device_serialnumber))
                .setText(deviceInfo.getSerialNumber());

        // The options are rendered by calling the adapter's getView directly into a LinearLayout,
        // with no view reuse, so every option row is a separate view.
        for (int i = 0; i < tiltOptionAdapter.getCount(); i++) {
            customListView.addView(tiltOptionAdapter.getView(i, null, null));
        }

        parentView.addView(tiltOrientationCellLayout);
    }

    private void createButtons(View rootView) {
        Button continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads each adapter's selection and stores it on the configuration at the same
                // index. This relies on both lists having matching length and order.
                for (int i = 0; i < setTiltDeviceConfigurations.size(); i++) {
                    TiltOption tiltOption = tiltOptionAdapters.get(i).getSelectedTiltOption();
                    AxisLog.d("Selected tilt orientation: " + tiltOption.getName() +
                          " for device model: " + setTiltDeviceConfigurations.get(i).getDeviceInfo().getModelName());
                    setTiltDeviceConfigurations.get(i).setTiltOrientation(tiltOption.getTiltOrientation());
                }

                fragmentListener.onTiltOrientationSet();
            }
        });
        continueButton.setEnabled(true);

        Button backButton = (Button) rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onTiltOrientationSetupCancelled();
            }
        });
        backButton.setVisibility(View.VISIBLE);
    }
}
