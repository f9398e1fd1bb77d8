/*
 * Lets the user enter a site name, a password and its confirmation, keeps a CreateSiteModel in
 * step with the three fields, and enables the continue button only while the model reports both
 * name and password valid. The fields start from the fragment arguments "siteName", "password" and
 * "confirmPassword". After that, one shared TextWatcher copies all three texts into the model on
 * any edit and shows or hides error text through two EditTextErrorHandler instances. It calls a
 * handler only when a validation status differs from the last one acted on. The host activity must
 * implement CreateSiteListener: continue hands it the model with a trimmed name, and cancel only
 * notifies it.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.lib.ui.EditTextErrorHandler;
import com.google.android.material.textfield.TextInputLayout;

public class SetupSiteFragment extends Fragment {

    private static final String EMPTY_STRING_VALUE = "";
    public static final String FRAGMENT_TAG = "SETUP_SITE_FRAGMENT";

    /**
     * Delay in milliseconds used for the mismatch and empty password errors; the invalid-character
     * errors use the handler's one-argument overload instead.
     */
    private static final long WARNING_TIMER_MILLIS = 1200;

    private EditText siteNameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditTextErrorHandler editNameTextErrorHandler;
    private EditTextErrorHandler editPasswordTextErrorHandler;

    private Button continueButton;

    private CreateSiteModel createSiteModel;
    /**
     * Last statuses acted on; starting at UNKNOWN means an UNKNOWN status from the model produces
     * no call, while any other first status does.
     */
    private CreateSiteModel.SiteNameValidationStatus previousNameStatus = CreateSiteModel.SiteNameValidationStatus.UNKNOWN;
    private CreateSiteModel.PasswordValidationStatus previousPasswordStatus = CreateSiteModel.PasswordValidationStatus.UNKNOWN;

    private CreateSiteListener fragmentListener;

    /**
     * Attached to all three fields, so an edit in any of them runs this same code.
     */
    private TextWatcher userInputValidator = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // All three values are copied again because the Editable argument does not say which
            // field changed.
            createSiteModel.setName(siteNameEditText.getText().toString());
            createSiteModel.setPassword(passwordEditText.getText().toString());
            createSiteModel.setConfirmPassword(confirmPasswordEditText.getText().toString());

            continueButton.setEnabled(isRequiredFieldsValid());

            handleNameErrors();
            handlePasswordErrors();
        }

        private void handleNameErrors() {
            CreateSiteModel.SiteNameValidationStatus nameStatus = createSiteModel.getNameStatus();

            // Returning early stops the handler being called again on every keystroke while the
            // status stays the same, e.g. when a second invalid character is typed after the
            // first.
            if (nameStatus == previousNameStatus) {
                return;
            }

            previousNameStatus = nameStatus;
            switch (nameStatus) {
                case INVALID_CHAR:
                    String nameErrorMessage = getString(R.string.site_config_error_site_name_invalid_characters);
                    editNameTextErrorHandler.showErrorTextAfterDelay(nameErrorMessage);
                    break;
                // Every name status other than INVALID_CHAR hides the error.
                default:
                    editNameTextErrorHandler.hideErrorText();
                    break;
            }
        }

        private void handlePasswordErrors() {
            CreateSiteModel.PasswordValidationStatus passwordStatus = createSiteModel.getPasswordStatus();

            if (passwordStatus == previousPasswordStatus) {
                return;
            }

            previousPasswordStatus = passwordStatus;
            String passwordErrorMessage;
            switch (passwordStatus) {
                case INVALID_CHAR:
                    passwordErrorMessage = getString(R.string.error_password_invalid_chars);
                    editPasswordTextErrorHandler.showErrorTextAfterDelay(passwordErrorMessage);
                    break;

                case MISMATCH:
                    passwordErrorMessage = getString(R.string.error_password_mismatch);
                    // Mismatch and empty passwords pass the explicit WARNING_TIMER_MILLIS delay of
                    // 1200 ms, unlike invalid characters.
                    editPasswordTextErrorHandler.showErrorTextAfterDelay(passwordErrorMessage, WARNING_TIMER_MILLIS);
                    break;
                case EMPTY:
                    passwordErrorMessage = getString(R.string.error_password_empty);
                    editPasswordTextErrorHandler.showErrorTextAfterDelay(passwordErrorMessage, WARNING_TIMER_MILLIS);
                    break;
                // Every other password status, including UNKNOWN after an earlier error, hides the
                // message.
                default:
                    editPasswordTextErrorHandler.hideErrorText();
                    break;
            }
        }
    };

    /**
     * Must be implemented by the host activity; onAttach rejects any activity that does not.
     */
    public interface CreateSiteListener {
        void onSiteCreated(CreateSiteModel createSiteModel);

        void onSiteCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its model across activity recreation, so onCreate does not run
        // again and the model is not replaced.
        setRetainInstance(true);
        createSiteModel = new CreateSiteModel();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Requires arguments to be set. Each time the view is created, the argument values
        // overwrite whatever the model held.
        createSiteModel.setName(getArguments().getString("siteName", EMPTY_STRING_VALUE));
        createSiteModel.setPassword(getArguments().getString("password", EMPTY_STRING_VALUE));
        createSiteModel.setConfirmPassword(getArguments().getString("confirmPassword", EMPTY_STRING_VALUE));

        View rootView = inflater.inflate(R.layout.fragment_setup_site, container, false);

        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is written back into the model before the host receives it.
                createSiteModel.setName(createSiteModel.trimName());
                fragmentListener.onSiteCreated(createSiteModel);
            }
        });

        Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onSiteCancelled();
            }
        });

        siteNameEditText = (EditText) rootView.findViewById(R.id.edit_name);
        // These setText calls run before the watcher is attached, so filling in the initial values
        // does not validate or change the continue button.
        siteNameEditText.setText(createSiteModel.getName());

        passwordEditText = (EditText) rootView.findViewById(R.id.edit_site_password);
        passwordEditText.setText(createSiteModel.getPassword());

        confirmPasswordEditText = (EditText) rootView.findViewById(R.id.edit_site_confirm_password);
        confirmPasswordEditText.setText(createSiteModel.getConfirmPassword());

        editNameTextErrorHandler = new EditTextErrorHandler((TextInputLayout) rootView.findViewById(R.id.edit_name_layout), siteNameEditText, ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));
        // Password errors are attached to the confirm-password layout and field, so both invalid
        // characters and mismatch appear under the confirmation field.
        editPasswordTextErrorHandler = new EditTextErrorHandler((TextInputLayout) rootView.findViewById(R.id.edit_site_confirm_password_layout), confirmPasswordEditText, ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));

        siteNameEditText.addTextChangedListener(userInputValidator);
        passwordEditText.addTextChangedListener(userInputValidator);
        confirmPasswordEditText.addTextChangedListener(userInputValidator);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any non-implementing activity is turned into a ClassCastException whose message
            // names that activity.
            fragmentListener = (CreateSiteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CreateSiteListener");
        }
    }

    private boolean isRequiredFieldsValid() {
        return (createSiteModel.isNameValid() && createSiteModel.isPasswordValid());
    }
}
