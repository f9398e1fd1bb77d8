/*
 * Shows a two-step setup wizard as an expandable list, with a site group and a cameras group, and
 * starts installation once both steps allow it. Clicking a group launches that group's activity
 * for a result, passing the current site values. The host later pushes results back through
 * updateCreateSiteModel and updateSelectDevicesModel, and these change item states, descriptions
 * and the camera children. Those update methods use the adapter and install button, so they need
 * onCreateView to have built the view first. Install asks for confirmation when any listed video
 * source lacks storage, then starts InstallSiteActivity.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.InstallSiteActivity;
import com.dortedex.acc.setup.wizard.SetupDeviceUtil;
import com.dortedex.acc.setup.wizard.SetupDevicesActivity;
import com.dortedex.acc.setup.wizard.SetupItemExpandableAdapter;
import com.dortedex.acc.setup.wizard.SetupSiteActivity;
import com.dortedex.acc.setup.wizard.data.SetupItem;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SETUP_WIZARD_FRAGMENT";

    /**
     * Parallel to setupItemChildrenList: index i in each describes group i. The adapter gets these
     * same list objects, so changes made in place show after notifyDataSetChanged.
     */
    private ArrayList<SetupItem> setupItemsList;
    private SetupItemExpandableAdapter setupItemExpandableAdapter;
    List<List<UiVideoSource>> setupItemChildrenList = new ArrayList<>();

    private CreateSiteModel createSiteModel;
    private SelectDevicesModel selectDevicesModel;

    private Button installButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the lists and models across activity recreation; onCreate builds them only once.
        setRetainInstance(true);

        createSiteModel = new CreateSiteModel();
        selectDevicesModel = new SelectDevicesModel();

        setupItemsList = createSetupList();

        for (SetupItem setupItem : setupItemsList) {
            // Groups are identified by comparing their title to the string resource, so titles
            // must match what createSetupList used.
            if (setupItem.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                setupItemChildrenList.add(SetupDeviceUtil.getSelectedUiVideoSources(selectDevicesModel.getSelectedDevices()));
            } else {
                // Every non-camera group still gets an empty list, so the two lists stay the same
                // length and aligned by index.
                setupItemChildrenList.add(new ArrayList<UiVideoSource>());
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = null;

        // With a null inflater no view is built and null is returned.
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.fragment_setup_wizard, container, false);
            ExpandableListView expandableListView = (ExpandableListView) rootView.findViewById(R.id.setup_list_view);
            setupItemExpandableAdapter = new SetupItemExpandableAdapter(getActivity(), setupItemsList, setupItemChildrenList);
            expandableListView.setAdapter(setupItemExpandableAdapter);
            expandableListView.setOnGroupClickListener(onGroupClickListener);
            expandableListView.setOnChildClickListener(onChildClickListener);
            expandableListView.setVisibility(View.VISIBLE);

            // Every group is expanded so the selected video sources show. Group clicks are
            // consumed by onGroupClickListener, so users cannot collapse them.
            for (int i = 0; i < setupItemsList.size(); i++) {
                expandableListView.expandGroup(i);
            }

            installButton = (Button) rootView.findViewById(R.id.btn_install);
            setInstallationButtonState();
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryStartInstallation();
                }
            });
        }

        return rootView;
    }

    public void updateCreateSiteModel(CreateSiteModel createSiteModel) {
        this.createSiteModel = createSiteModel;
        for (SetupItem setupItem : this.setupItemsList) {
            if (setupItem.getTitle().equals(getString(R.string.setup_option_site_title))) {
                setupItem.setDescription(createSiteModel.getName());
                // The site item shows the chosen name and moves to EDIT, and the camera item moves
                // from its initial DISABLED state to START.
                setupItem.setInstallationState(SetupItem.InstallationState.EDIT);
            } else if (setupItem.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                setupItem.setInstallationState(SetupItem.InstallationState.START);
            }
        }
        setupItemExpandableAdapter.notifyDataSetChanged();
        setInstallationButtonState();
    }

    public void updateSelectDevicesModel(SelectDevicesModel selectDevicesModel) {
        this.selectDevicesModel = selectDevicesModel;

        // An index loop is used because the same index picks the matching children list.
        for (int i = 0; i < setupItemsList.size(); i++) {
            SetupItem setupItem = setupItemsList.get(i);
            if (setupItem.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                int nbrOfSelectedCameras = selectDevicesModel.getNbrOfSelectedDevices();
                if (nbrOfSelectedCameras > 0) {
                    // E.g. with 3 selected devices the description is the formatted string with 3
                    // filled in; with 0 it falls back to the default text and START.
                    setupItem.setDescription(getString(R.string.description_nbr_of_selected_devices, nbrOfSelectedCameras));
                    setupItem.setInstallationState(SetupItem.InstallationState.EDIT);
                } else {
                    setupItem.setDescription(getString(R.string.description_cameras_default));
                    setupItem.setInstallationState(SetupItem.InstallationState.START);
                }
                // Cleared and refilled in place rather than replaced, because the adapter holds
                // this exact list object.
                setupItemChildrenList.get(i).clear();
                setupItemChildrenList.get(i).addAll(SetupDeviceUtil.getSelectedUiVideoSources(selectDevicesModel.getSelectedDevices()));
            }
        }
        setupItemExpandableAdapter.notifyDataSetChanged();
        setInstallationButtonState();
    }

    private void tryStartInstallation() {
        // When storage is missing, only the dialog's yes button starts installation; no passes a
        // null listener and does nothing more.
        if (isAnyDeviceMissingStorage()) {
            showNoStorageDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startInstallation();
                }
            });
        } else {
            startInstallation();
        }
    }

    private boolean isAnyDeviceMissingStorage() {
        // Checks every child of every group; only the camera group has entries, and with no
        // children at all this returns false.
        for (List<UiVideoSource> listOfVideoSources : setupItemChildrenList) {
            for (UiVideoSource videoSource : listOfVideoSources) {
                if (!videoSource.hasStorage()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startInstallation() {
        Intent intent = new Intent(getActivity(), InstallSiteActivity.class);
        intent.putParcelableArrayListExtra("installSiteDevices", selectDevicesModel.getSelectedDevices());
        intent.putExtra("installSiteName", createSiteModel.getName());
        intent.putExtra("installSitePassword", createSiteModel.getPassword());
        // Started from the activity with request code 3, distinct from the codes 1 and 2 given to
        // the groups, so the activity receives the result.
        getActivity().startActivityForResult(intent, 3);
    }

    private ArrayList<SetupItem> createSetupList() {
        ArrayList<SetupItem> setupItemsList = new ArrayList<>();

        // Site starts as START with request code 1; cameras start DISABLED with request code 2
        // until a site model arrives.
        setupItemsList.add(new SetupItem(getString(R.string.setup_option_site_title), getString(R.string.setup_option_site_description), SetupSiteActivity.class, 1, SetupItem.InstallationState.START));
        setupItemsList.add(new SetupItem(getString(R.string.setup_option_cameras_title), getString(R.string.setup_option_cameras_description), SetupDevicesActivity.class, 2, SetupItem.InstallationState.DISABLED));

        return setupItemsList;
    }

    private void setInstallationButtonState() {
        // Enabled only when both models agree; called after each model update so the button
        // follows the latest state.
        installButton.setEnabled(createSiteModel.canCreateSite() && selectDevicesModel.canInstallDevices());
    }

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            SetupItem setupItem = (SetupItem) parent.getExpandableListAdapter().getGroup(groupPosition);
            Intent intent = new Intent(getActivity(), setupItem.getActivityToStart());
            // The same site values go to whichever group's activity is launched, so the site
            // screen can prefill its fields from them.
            intent.putExtra("siteName", createSiteModel.getName());
            intent.putExtra("password", createSiteModel.getPassword());
            intent.putExtra("confirmPassword", createSiteModel.getConfirmPassword());
            getActivity().startActivityForResult(intent, setupItem.getActivityRequestCode());
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int position, int childPosition, long id) {
            // Any child click shows the no-storage warning, whatever that child's storage state
            // is.
            OkDialogFragment.showDialog(getString(R.string.no_storage_warning_title), getString(R.string.no_storage_warning_message), SetupItemExpandableAdapter.class.getSimpleName(), getFragmentManager());
            return true;
        }
    };

    private void showNoStorageDialog(DialogInterface.OnClickListener onInstallClicked) {
        TwoButtonsDialogFragment.showDialog(getString(R.string.no_storage_warning_title),
                getString(R.string.no_storage_warning_install_anyway_message),
                getString(R.string.app_yes),
                getString(R.string.app_no),
                SetupWizardFragment.FRAGMENT_TAG, getFragmentManager(), onInstallClicked, null);

    }
}
