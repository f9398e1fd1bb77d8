/*
 * Adds a checkbox below the message of the framework OK dialog, reusing the title, message,
 * OK-button and retained-instance handling of OkDialogFragment. The factory sets the inherited
 * fields plus the checkbox label and listener. onCreateDialog builds the checkbox view, asks the
 * parent for its AlertDialog and installs the checkbox view in it before the dialog is shown.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dortedex.lib.ui.R;

/**
 * <p>Dialog fragment with an ok button and a checkbox</p>
 * If ok button is pressed, the dialog will be dismissed. Changes of the checkbox state are reported through OnCheckedChangeListener.
 */
public class OkDialogWithCheckboxFragment extends OkDialogFragment {

    /**
     * Kept in plain fields, like the inherited ones, and preserved only through the retained
     * instance.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxCallback;
    private String checkBoxDialogText;

    /**
     * The OK callback becomes the inherited dismissCallback, so a non-null one replaces the
     * default dismiss() on OK.
     */
    public static boolean showDialog(String titleText, String bodyText, String checkBoxDialogText, String tag, FragmentManager fragmentManager, DialogInterface.OnClickListener okCallback, CompoundButton.OnCheckedChangeListener checkBoxCallback) {
        OkDialogWithCheckboxFragment fragment = OkDialogWithCheckboxFragment.newInstance(titleText, bodyText, checkBoxDialogText, okCallback, checkBoxCallback);
        try {
            fragment.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static OkDialogWithCheckboxFragment newInstance(String title, String text, String checkBoxDialogText, DialogInterface.OnClickListener okCallback, CompoundButton.OnCheckedChangeListener checkBoxCallback) {
        OkDialogWithCheckboxFragment okDialog = new OkDialogWithCheckboxFragment();
        okDialog.setRetainInstance(true);
        okDialog.title = title;
        okDialog.message = text;
        okDialog.dismissCallback = okCallback;
        okDialog.checkBoxCallback = checkBoxCallback;
        okDialog.checkBoxDialogText = checkBoxDialogText;
        return okDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Inflating checkbox from xml
        View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
        // The listener is attached before any user interaction, so every toggle is reported; the
        // checkbox starts in the layout's default state on each rebuild.
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(checkBoxCallback);
        checkBox.setText(checkBoxDialogText);
        // The cast holds because the parent builds its dialog with AlertDialog.Builder; setView
        // works here because the dialog has not been shown yet.
        AlertDialog overlayDialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        overlayDialog.setView(checkBoxView);
        return overlayDialog;
    }

}
