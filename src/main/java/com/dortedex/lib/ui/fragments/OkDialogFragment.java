/*
 * Shows a framework alert dialog with a title, a message and one OK button. Title, message and
 * click callback are kept in plain fields rather than arguments, and setRetainInstance(true) keeps
 * the same fragment object, and so those fields, across activity re-creation. When no callback is
 * given, the OK button calls the fragment's own dismiss(). The showDialog overloads fill in a null
 * title or callback and return false when the dialog cannot be shown.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortedex.lib.ui.R;

/**
 * <p>Dialog fragment with an ok button.
 * If ok button is pressed the dialog will be dismissed.</p>
 */
public class OkDialogFragment extends DialogFragment {

    private static OkDialogFragment newInstance(String title, String text, DialogInterface.OnClickListener dismissCallback) {
        OkDialogFragment okDialog = new OkDialogFragment();
        // The fields set below are not saved in a bundle, so retaining the instance is what keeps
        // them after a configuration change.
        okDialog.setRetainInstance(true);
        okDialog.title = title;
        okDialog.message = text;
        okDialog.dismissCallback = dismissCallback;
        return okDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A caller's callback replaces the default entirely, so the default dismiss() does not run
        // for it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.app_ok), dismissCallback == null ? defaultDismissCallback : dismissCallback)
                .create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // With a retained instance, detaching the dismiss message before the view goes away
            // keeps the dialog's dismissal from dismissing the fragment itself during re-creation.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Returns false when show() throws IllegalStateException, such as after the activity has saved
     * its state.
     */
    public static boolean showDialog(String titleText, String bodyText, String tag, FragmentManager fragmentManager, DialogInterface.OnClickListener dismissCallback) {
        OkDialogFragment fragment = OkDialogFragment.newInstance(titleText, bodyText, dismissCallback);
        try {
            fragment.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean showDialog(String titleText, String bodyText, String tag, FragmentManager fragmentManager) {
        return showDialog(titleText, bodyText, tag, fragmentManager, null);
    }

    public static boolean showDialog(String bodyText, String tag, FragmentManager fragmentManager) {
        return showDialog(null, bodyText, tag, fragmentManager, null);
    }

    /**
     * Built when each instance is constructed, so dismiss() acts on the fragment that owns this
     * listener.
     */
    final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };
    /**
     * Package-private so the checkbox subclass can fill them in its own factory.
     */
    String title;
    String message;
    DialogInterface.OnClickListener dismissCallback;
}
