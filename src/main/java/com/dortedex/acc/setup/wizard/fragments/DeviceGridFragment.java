/*
 * Shows discovered video sources in a multi-choice grid and lets the user select them for setup.
 * The list arrives in the fragment's arguments and is handed, together with a SelectDevicesModel
 * and a DeviceSelectionManager, to a DeviceArrayAdapter. Selection state lives with the parent
 * SelectDevicesFragment: clicks and the adapter's selection queries go through it, and they do
 * nothing or answer false when there is no parent. The model comes from the parent, or from saved
 * state after recreation. A click on a device for which the model reports an error message shows
 * that message instead of toggling the selection.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.DeviceArrayAdapter;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class DeviceGridFragment extends Fragment {

	public static final String FRAGMENT_TAG = "DEVICE_GRID_FRAGMENT";
	private static final String ARGUMENT_DEVICE_LIST = "device_list";
	private static final String SAVE_DISCOVERED_DEVICES = "discoveredDevices";
	private static final String SAVE_HAS_INTERNET_ACCESS = "has_internet_access";

	/**
	 * Lets the adapter ask about selection by grid position; the implementation below resolves
	 * each position through deviceArrayAdapter.
	 */
	public interface DeviceSelectionManager {
		/**
		 * Check the eligibility for selection of a specific deviceInfo
		 *
		 * @param position index of the deviceInfo to check
		 * @return True if the deviceInfo should be selected, False if it shouldn't
		 */
		boolean isDeviceSelectionToggled(int position);

		/**
		 * Check if specific device is already selected
		 *
		 * @param position index of the deviceInfo to check
		 * @return True if the deviceInfo is selected, False if it isn't
		 */
		boolean isDeviceSelected(int position);
	}

	private List<UiVideoSource> uiVideoSourceList;
	private DeviceArrayAdapter deviceArrayAdapter;
	/**
	 * Used for error checks on click and saved across recreation; after a restore it is a new
	 * object rather than the parent's model.
	 */
	private SelectDevicesModel selectDevicesModel = null;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored when there is no parent fragment, and the cast throws if the
			// parent is a different fragment type.
			final SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment)getParentFragment();
			if (selectDevicesFragment != null) {
				UiVideoSource uiVideoSource = deviceArrayAdapter.getItem(position);
				DeviceInfo deviceInfo = uiVideoSource
					.getSetupDeviceConfiguration()
					.getDeviceInfo();
				// A non-null message means the device cannot be selected; the dialog shows the
				// message and the selection is left unchanged.
				String errorMessage = selectDevicesModel.getErrorMessage(deviceInfo, getActivity());
				if (errorMessage != null) {
					showDialog(errorMessage);
				} else {
					selectDevicesFragment.tryToggleDeviceSelection(deviceArrayAdapter.getItem(position));
					// Redraws so the grid reflects the toggled state kept by the parent.
					deviceArrayAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Storing the list in the arguments lets onCreate read it back, including when the system
	 * recreates the fragment.
	 */
	public static DeviceGridFragment newFragment(ArrayList<UiVideoSource> deviceList) {
		DeviceGridFragment df = new DeviceGridFragment();

		Bundle args = new Bundle();
		AxisLog.v("Number of UiVideoSources: " + deviceList.size());
		args.putParcelableArrayList(ARGUMENT_DEVICE_LIST, deviceList);
		df.setArguments(args);

		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments the list stays null, and the adapter is then built with null.
		if (arguments != null)
			uiVideoSourceList = arguments.getParcelableArrayList(ARGUMENT_DEVICE_LIST);

		// After recreation the model is rebuilt from the configurations and the internet flag
		// written in onSaveInstanceState, rather than taken from the parent.
		if (savedInstanceState != null) {
			selectDevicesModel = new SelectDevicesModel(savedInstanceState.<SetupDeviceConfiguration>getParcelableArrayList(SAVE_DISCOVERED_DEVICES));
			selectDevicesModel.setHasInternetAccess(savedInstanceState.getBoolean(SAVE_HAS_INTERNET_ACCESS));
		} else {
			SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment)getParentFragment();
			if (selectDevicesFragment != null) {
				selectDevicesModel = selectDevicesFragment.getSelectedDevicesModel();
			}
			// Covers both a missing parent and a parent that returns no model.
			if (selectDevicesModel == null) {
				selectDevicesModel = new SelectDevicesModel();
			}
		}

		// The adapter exists from onCreate onward, so refreshUi works before the view is built;
		// deviceSelectionManager is already set here because field initializers run at
		// construction.
		deviceArrayAdapter = new DeviceArrayAdapter(getActivity(), uiVideoSourceList, deviceSelectionManager, selectDevicesModel);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the discovered devices and the internet flag are saved, under the same keys
		// onCreate reads back.
		outState.putParcelableArrayList(SAVE_DISCOVERED_DEVICES, selectDevicesModel.getDiscoveredDevices());
		outState.putBoolean(SAVE_HAS_INTERNET_ACCESS, selectDevicesModel.hasInternetAccess());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_device_grid, container, false);
		GridView gridView = (GridView)view.findViewById(R.id.camera_overview_grid_view);
		// Multiple-choice mode lets several cells show as checked at once.
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

		gridView.setAdapter(deviceArrayAdapter);
		gridView.setOnItemClickListener(onItemClickListener);

		return view;
	}

	public List<UiVideoSource> getDeviceList() {
		return uiVideoSourceList;
	}

	/**
	 * Does nothing before onCreate, since there is no adapter yet.
	 */
	public void refreshUi() {
		if (deviceArrayAdapter != null) {
			deviceArrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter-facing callbacks. Both go to the parent fragment and its model, not to the local
	 * selectDevicesModel.
	 */
	private DeviceSelectionManager deviceSelectionManager = new DeviceSelectionManager() {
		@Override
		public boolean isDeviceSelectionToggled(int position) {
			final SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment)getParentFragment();
			// Performs the toggle through the parent and returns the parent's boolean answer;
			// returns false when there is no parent.
			return selectDevicesFragment != null && selectDevicesFragment.tryToggleDeviceSelection(deviceArrayAdapter.getItem(position));
		}

		@Override
		public boolean isDeviceSelected(int position) {
			final SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment)getParentFragment();
			UiVideoSource uiVideoSource = deviceArrayAdapter.getItem(position);
			return selectDevicesFragment != null && selectDevicesFragment.getSelectedDevicesModel().isDeviceSelected(uiVideoSource.getSetupDeviceConfiguration(), uiVideoSource.getVideoSourceInfo());
		}
	};

	/**
	 * Error dialog with a single OK button that has no click handler of its own.
	 */
	private void showDialog(String message) {
		DialogBuilder dbs = new DialogBuilder(getActivity());
		dbs.setMessage(message);
		dbs.setTitle(R.string.app_d_error_title)
			.setPositiveButton(R.string.app_ok, null)
			.create()
			.show();
	}
}
