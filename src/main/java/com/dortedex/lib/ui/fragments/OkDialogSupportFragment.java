/*
 * Shows an OK-only alert dialog from an androidx DialogFragment, with a title, a message, an
 * optional click callback and a choice of whether tapping outside cancels it. The values live in
 * protected fields set by newInstance, and setRetainInstance(true) keeps them across activity
 * re-creation because they are never written to a bundle. Each showDialog overload narrows down to
 * the six-argument one, which defaults cancel-on-outside-touch to true when it is not given. A
 * failed show is logged and reported to the caller as false.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.R;

/**
 * <p>Dialog fragment with an ok button.
 * If ok button is pressed the dialog will be dismissed.</p>
 */
public class OkDialogSupportFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.app_ok), dismissCallback == null ? defaultDismissCallback : dismissCallback)
                .create();
        // Applied after create() because the Builder has no setter for it.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Detaching the dismiss message keeps the retained fragment from being dismissed when
            // its view is destroyed during re-creation.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public static boolean showDialog(String titleText, String bodyText, String tag, FragmentManager fragmentManager, boolean cancelOnTouchOutside, DialogInterface.OnClickListener dismissCallback) {
        OkDialogSupportFragment fragment = OkDialogSupportFragment.newInstance(titleText, bodyText, dismissCallback, cancelOnTouchOutside);
        try {
            fragment.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            // An IllegalStateException from show() is logged and turned into a false return
            // instead of propagating.
            AxisLog.e("Dialog couldn't be shown, activity was most likely destroyed", e);
            return false;
        }
    }

    public static boolean showDialog(String titleText, String bodyText, String tag, FragmentManager fragmentManager, DialogInterface.OnClickListener okCallback) {
        // Omitting the flag means tapping outside the dialog cancels it.
        return showDialog(titleText, bodyText, tag, fragmentManager, true, okCallback);
    }

    public static boolean showDialog(String titleText, String bodyText, String tag, FragmentManager fragmentManager) {
        return showDialog(titleText, bodyText, tag, fragmentManager, null);
    }

    public static boolean showDialog(String bodyText, String tag, FragmentManager fragmentManager) {
        return showDialog(null, bodyText, tag, fragmentManager, null);
    }

    /**
     * Subclasses in the package set the same fields plus their own in their own factories, so each
     * field set here must be set there too.
     */
    private static OkDialogSupportFragment newInstance(String title, String text, DialogInterface.OnClickListener dismissCallback, boolean cancelOnTouchOutside) {
        OkDialogSupportFragment okDialog = new OkDialogSupportFragment();
        okDialog.setRetainInstance(true);
        okDialog.title = title;
        okDialog.message = text;
        okDialog.dismissCallback = dismissCallback;
        okDialog.cancelOnTouchOutside = cancelOnTouchOutside;
        return okDialog;
    }

    /**
     * Used when no callback was given; dismisses this fragment.
     */
    protected final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };
    /**
     * Protected so subclasses can fill them without going through this class's private factory.
     */
    protected String title;
    protected String message;
    protected boolean cancelOnTouchOutside;
    protected DialogInterface.OnClickListener dismissCallback;
}
