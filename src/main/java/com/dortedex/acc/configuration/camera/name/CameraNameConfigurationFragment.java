/*
 * Shows the camera name editor and wires it to its view models. onCreate copies the launch
 * arguments and builds the button and name view models. onCreateView then binds these to the
 * layout, so onCreate must run first. onViewCreated starts two loaders whose cursors feed the name
 * view model. Save starts storing the name and closes the activity at once, Cancel only closes it,
 * and both hide the keyboard first.
 */
package com.dortedex.acc.configuration.camera.name;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.databinding.FragmentCameraNameConfigurationBinding;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.EditTextErrorHandler;

public class CameraNameConfigurationFragment extends Fragment {

    public static final String TAG =  "camera_name_configuration_fragment_tag";

    private String cameraName;
    private long myAxisCameraBaseColumnId;
    private long siteBaseColumnId;

    private TwoBottomButtonsViewModel twoBottomButtonsViewModel;
    private CameraNameConfigurationViewModel cameraNameConfigurationViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its view models, including their loaded ids, across activity
        // recreation.
        setRetainInstance(true);

        Bundle args = getArguments();
        // The arguments come from launchFragment; without them the activity is closed and no view
        // models are built.
        if (args == null) {
            AxisLog.e("Unable to start CameraNameConfigurationFragment - no args");
            finish();
            return;
        }

        cameraName = args.getString(CameraNameConfigurationActivity.EXTRA_CAMERA_NAME);
        myAxisCameraBaseColumnId = args.getLong(CameraNameConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY);
        siteBaseColumnId = args.getLong(CameraNameConfigurationActivity.EXTRA_SITE_ID_KEY);

        initViewModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentCameraNameConfigurationBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_camera_name_configuration, container, false);

        // The error handler is attached before binding, so validation triggered by text changes
        // can show errors on the input layout.
        setEditTextErrorHandler(binding, cameraNameConfigurationViewModel);
        binding.setViewModel(cameraNameConfigurationViewModel);
        binding.groupCameraNameTwoBottomButtons.setTwoBottomButtonsViewModel(twoBottomButtonsViewModel);

        moveCursorToTheEndOfEditText(binding);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaders start only once the view exists, and their cursors reach the name view model
        // through the listener.
        initCursorLoader(siteBaseColumnId, myAxisCameraBaseColumnId);
    }

    @Override
    public void onDestroy() {
        // The anonymous listener holds a reference to this fragment, so it is removed from the
        // button view model when the fragment is destroyed.
        twoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);
        super.onDestroy();
    }

    static void launchFragment(Activity activity, long siteBaseColumnId, long myAxisCameraBaseColumnId, String cameraName) {
        CameraNameConfigurationFragment cameraNameConfigurationFragment = new CameraNameConfigurationFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString(CameraNameConfigurationActivity.EXTRA_CAMERA_NAME, cameraName);
        argumentsBundle.putLong(CameraNameConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraBaseColumnId);
        argumentsBundle.putLong(CameraNameConfigurationActivity.EXTRA_SITE_ID_KEY, siteBaseColumnId);
        cameraNameConfigurationFragment.setArguments(argumentsBundle);

        // Added under TAG, which is how the activity finds an existing fragment after recreation.
        activity.getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, cameraNameConfigurationFragment, TAG)
                .commit();
    }

    private void initCursorLoader(long siteBaseColumnId, long myAxisCameraBaseColumnId) {
        CursorLoaderListener cursorLoaderListener = new CursorLoaderListener(
                getActivity().getApplicationContext(), cameraNameConfigurationViewModel);

        Bundle cameraArgumentBundle = new Bundle();
        // Loader 1 gets the camera row id and loader 2 gets the site id; these ids match the cases
        // that the name view model's updateCursor handles.
        cameraArgumentBundle.putLong("my_axis_camera_base_column_id", myAxisCameraBaseColumnId);
        getLoaderManager().initLoader(1, cameraArgumentBundle, cursorLoaderListener);

        Bundle siteArgumentBundle = new Bundle();
        siteArgumentBundle.putLong("site_id", siteBaseColumnId);
        getLoaderManager().initLoader(2, siteArgumentBundle, cursorLoaderListener);
    }

    private void initViewModels() {
        twoBottomButtonsViewModel = new TwoBottomButtonsViewModel();
        twoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);

        cameraNameConfigurationViewModel =
                new CameraNameConfigurationViewModel(getActivity().getApplicationContext(), twoBottomButtonsViewModel, cameraName);
    }

    private void setEditTextErrorHandler(FragmentCameraNameConfigurationBinding binding,
                                         CameraNameConfigurationViewModel viewModel) {
        EditTextErrorHandler editTextErrorHandler = new EditTextErrorHandler(
                binding.editCameraNameLayout,
                binding.editCameraName,
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));

        viewModel.setEditTextErrorHandler(editTextErrorHandler);
    }

    private void finish() {
        hideKeyboard();
        getActivity().finish();
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With no focused view or no window token there is nothing to pass to the input method
        // manager, so nothing is done.
        IBinder windowToken = view != null ? view.getWindowToken() : null;
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    private void moveCursorToTheEndOfEditText(FragmentCameraNameConfigurationBinding binding) {
        final EditText cameraNameEditText = binding.editCameraName;
        // Posted to the view's queue so the selection is set after the bound name is in the field,
        // which puts the cursor after its last character.
        cameraNameEditText.post(new Runnable() {
            @Override
            public void run() {
                // move the cursor to the end
                cameraNameEditText.setSelection(cameraNameEditText.length());
            }
        });
    }

    private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener =
            new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
        @Override
        public void onPositiveClick() {
            // The save only starts asynchronous database writes and a site sync, so the activity
            // finishes without waiting for them.
            cameraNameConfigurationViewModel.saveConfigurationChangesAsync();
            finish();
        }

        @Override
        public void onNegativeClick() {
            finish();
        }
    };
}
