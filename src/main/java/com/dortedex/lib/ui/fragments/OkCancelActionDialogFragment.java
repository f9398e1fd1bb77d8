/*
 * Shows an alert dialog with a title, a message and a single positive button, and reports either a
 * click on that button or a cancel to the hosting activity. showDialog stores every value in the
 * fragment's arguments bundle, so the dialog can be rebuilt from them in onCreateDialog. The tag
 * is stored as well and is passed back through ButtonClickListener, which lets one activity tell
 * several of these dialogs apart. Both callbacks are delivered only when the activity implements
 * that interface.
 */
package com.dortedex.lib.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * <p>Dialog fragment with ok and cancel buttons.</p>
 */
public class OkCancelActionDialogFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_BUTTON_LABEL = "positiveButton";
    private static final String TAG = "tag";
    /**
     * Read from the arguments in onCreateDialog, so it is set before either callback can run.
     */
    private String fragmentTag;

    /**
     * Implemented by the hosting activity; each method receives the tag the dialog was shown with.
     */
    public interface ButtonClickListener {
        void onPositiveButtonClicked(String tag);
        void onCancel(String tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A title left out by showDialog comes back as "", so the dialog shows an empty title.
        String title = args.getString(TITLE, "");
        String message = args.getString(MESSAGE, "");
        String positiveButton = args.getString(POSITIVE_BUTTON_LABEL, "");
        fragmentTag = args.getString(TAG, "");

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity parentActivity = getActivity();
                // When there is no activity, or it does not implement the listener, the click is
                // dropped without a report.
                if (parentActivity instanceof ButtonClickListener) {
                    ButtonClickListener buttonClickListener = (ButtonClickListener) parentActivity;
                    buttonClickListener.onPositiveButtonClicked(fragmentTag);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, not on a positive click, so the listener receives
        // exactly one of its two callbacks per dismissal.
        super.onCancel(dialog);
        Activity parentActivity = getActivity();
        if (parentActivity instanceof ButtonClickListener) {
            ButtonClickListener buttonClickListener = (ButtonClickListener) parentActivity;
            buttonClickListener.onCancel(fragmentTag);
        }
    }

    public static boolean showDialog(String title, String message, String positiveButton, String tag, FragmentManager fragmentManager) {
        OkCancelActionDialogFragment dialogFragment = new OkCancelActionDialogFragment();
        Bundle args = new Bundle();
        // A null title is left out of the bundle so that getString falls back to its default of
        // "".
        if (title != null) {
            args.putString(TITLE, title);
        }
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON_LABEL, positiveButton);
        args.putString(TAG, tag);
        dialogFragment.setArguments(args);

        try {
            // The same tag names the fragment in the manager and is the value handed back to the
            // listener.
            dialogFragment.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            // show() commits a fragment transaction, which throws IllegalStateException when, for
            // example, the activity has already saved its state; the caller gets false instead of
            // a crash.
            return false;
        }
    }

    public static boolean showDialog(String message, String positiveButton, String tag, FragmentManager fragmentManager) {
        return showDialog(null, message, positiveButton, tag, fragmentManager);
    }
}
