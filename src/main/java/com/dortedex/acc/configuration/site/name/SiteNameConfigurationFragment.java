/*
 * Builds and binds the edit screen for one site's name. onCreate reads the site id and name from
 * the arguments and creates the button view model and the name view model, which share button
 * state. onCreateView inflates the binding, gives the name view model an error handler for the
 * text field, and starts the sites loader, whose rows flow back to that view model. Save starts an
 * asynchronous write and closes the screen, and cancel only closes it; both hide the keyboard
 * first.
 */
package com.dortedex.acc.configuration.site.name;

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
import com.dortedex.acc.databinding.FragmentSiteNameConfigurationBinding;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.EditTextErrorHandler;

public class SiteNameConfigurationFragment extends Fragment {

    public static final String TAG = "site_name_configuration_fragment_tag";

    private SiteNameConfigurationViewModel siteNameViewModel;
    private TwoBottomButtonsViewModel twoBottomButtonsViewModel;
    private long siteId;
    private String siteName;

    /**
     * The save path does not wait for the asynchronous write to finish before the activity closes.
     */
    private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener = new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
        @Override
        public void onPositiveClick() {
            siteNameViewModel.saveConfigurationChangesAsync();
            finish();
        }

        @Override
        public void onNegativeClick() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate is not run again on recreation, so the view models
        // and the typed name survive while onCreateView rebinds them to the new views.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Without arguments the view models are never created and the activity is closed at once.
        if (null == args) {
            AxisLog.e("Unable to start SiteNameConfigurationFragment - no args");
            finish();
            return;
        }

        // A missing id key reads as 0 and a missing name key as null.
        siteId = args.getLong(SiteNameConfigurationActivity.EXTRA_SITE_ID_KEY);
        siteName = args.getString(SiteNameConfigurationActivity.EXTRA_SITE_NAME_KEY);

        initViewModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSiteNameConfigurationBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_site_name_configuration, container, false);
        // The handler is attached here, after the view model's constructor has already validated
        // the initial name, so no error text shows until the site data or the first edit arrives.
        setEditTextErrorHandler(binding, siteNameViewModel);
        binding.setViewModel(siteNameViewModel);
        binding.groupSiteNameTwoBottomButtons.setTwoBottomButtonsViewModel(twoBottomButtonsViewModel);

        // This runs on every view creation; initLoader reuses an existing loader with the same id
        // instead of starting a new one.
        initCursorLoader(siteId);
        moveCursorToTheEndOfEditText(binding);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener so the button view model no longer holds a reference to this
        // fragment.
        twoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);
        super.onDestroy();
    }

    private void initViewModels() {
        twoBottomButtonsViewModel = new TwoBottomButtonsViewModel();
        twoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);

        siteNameViewModel = new SiteNameConfigurationViewModel(getActivity().getApplicationContext(),
                twoBottomButtonsViewModel, siteId, siteName);
    }

    private void setEditTextErrorHandler(FragmentSiteNameConfigurationBinding binding, SiteNameConfigurationViewModel viewModel) {
        EditTextErrorHandler editTextErrorHandler = new EditTextErrorHandler(binding.editNameLayout,
                binding.siteNameEditText, ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));
        viewModel.setEditTextErrorHandler(editTextErrorHandler);
    }

    private void initCursorLoader(long siteId) {
        CursorLoaderListener cursorLoaderListener = new CursorLoaderListener(
                getActivity().getApplicationContext(), siteNameViewModel);
        Bundle siteArgumentBundle = new Bundle();
        siteArgumentBundle.putLong("site_id", siteId);
        // Loader id 3 is the sites loader
        getLoaderManager().initLoader(3, siteArgumentBundle,
                cursorLoaderListener);
    }

    /**
     * The keyboard is hidden before finishing so the soft input does not stay open over the next
     * screen.
     */
    private void finish() {
        hideKeyboard();
        getActivity().finish();
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // If nothing has focus, or the focused view has no window token, there is no keyboard to
        // hide and the call is skipped.
        IBinder token = view != null ? view.getWindowToken() : null;
        if (token != null) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    token, 0);
        }
    }

    private void moveCursorToTheEndOfEditText(FragmentSiteNameConfigurationBinding binding) {
        final EditText siteNameEditText = binding.siteNameEditText;
        // The selection is posted so it runs after the binding has put the name into the field;
        // set right away, the field may still be empty and the cursor would stay at position 0.
        siteNameEditText.post(new Runnable() {
            @Override
            public void run() {
                siteNameEditText.setSelection(siteNameEditText.length());
            }
        });
    }
}
