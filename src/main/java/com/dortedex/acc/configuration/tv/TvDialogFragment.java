package com.dortedex.acc.configuration.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

/**
 * Dialog with a title, a message and an ok button, shown when sending a configuration to a TV has
 * finished. The ok button runs the given listener; the dialog is dismissed either way.
 */
public class TvDialogFragment extends DialogFragment {
    private static final String FRAGMENT_TAG = "tv_config_dialog";
    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";

    /**
     * Lives only on the instance; retaining the instance keeps it across configuration changes.
     */
    private DialogInterface.OnClickListener okListener;

    public static void showDialog(int titleRes, int messageRes, FragmentManager fragmentManager,
                                  DialogInterface.OnClickListener okListener) {
        TvDialogFragment fragment = new TvDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(TITLE_KEY, titleRes);
        arguments.putInt(MESSAGE_KEY, messageRes);
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        fragment.okListener = okListener;
        try {
            fragment.show(fragmentManager, FRAGMENT_TAG);
        } catch (IllegalStateException e) {
            // The activity has saved its state (it is in the background); nothing is shown.
            AxisLog.w("TV configuration dialog not shown: " + e.getMessage());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_KEY))
                .setMessage(getArguments().getInt(MESSAGE_KEY))
                .setPositiveButton(R.string.app_ok, okListener)
                .create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Keeps the retained fragment's dialog from being dismissed when only the view goes.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
