/*
 * Shows a single-choice dialog whose radio buttons come either from a list given up front or from
 * a DataFetcher that is asked for data first. With a fetcher, show puts a fullscreen progress view
 * over the activity and calls fetchData. The caller must then call onDataFetched, which stores the
 * list and opens the dialog, or onDataFetchFailed, which only removes the progress view. The
 * dialog is built on the first showDialog and reused afterwards. Button clicks go to the
 * RadioGroupDialogListener without closing the dialog, so the listener decides when to call
 * dismissDialog.
 */
package com.dortedex.lib.ui.radiogroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.lib.ui.R;

import java.util.List;

public class RadioGroupDialogHandler {

    private RadioGroupDialogListener listener;

    private Activity activity;
    private AlertDialog dialog;
    private List<RadioButtonData> dataList;
    private String title;
    private View dialogView;
    private RadioGroup radioGroup;
    private FullscreenProgressView progressView;
    private DataFetcher dataFetcher;

    public RadioGroupDialogHandler(Activity activity, RadioGroupDialogListener listener, DataFetcher dataFetcher, String title, View dialogView, RadioGroup radioGroup) {
        // Passes a null list so that the data has to come from the fetcher; the dialogView and
        // radioGroup stored below are replaced when createDialog inflates its own layout.
        this(activity, listener, title, null);
        this.dataFetcher = dataFetcher;
        this.dialogView = dialogView;
        this.radioGroup = radioGroup;
    }

    public RadioGroupDialogHandler(Activity activity, RadioGroupDialogListener listener, String title, List<RadioButtonData> dataList) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.dataList = dataList;
        // Created once per handler and attached or detached as needed, so getProgressViewButton
        // returns the same button across shows.
        progressView = new FullscreenProgressView(activity);
    }

    public void show() {
        if (dataFetcher != null) {
            showProgressView();
            dataFetcher.fetchData();
        } else {
            showDialog();
        }
    }

    public void onDataFetched(List<RadioButtonData> dataList) {
        this.dataList = dataList;
        showDialog();
    }

    public void onDataFetchFailed() {
        removeProgressView();
    }

    /**
     * Must only be called after showDialog has created the dialog, since dialog is null until
     * then.
     */
    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showProgressView() {
        // Removing first keeps the view from being added twice, because adding a view that already
        // has a parent throws.
        removeProgressView();
        // Attaches to the first child of the content frame, the root of the activity's own layout,
        // which must be a ViewGroup.
        ViewGroup rootViewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rootViewGroup.addView(progressView);
    }

    public void removeProgressView() {
        if (progressView.getParent() != null) {
            ViewGroup rootViewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootViewGroup.removeView(progressView);
        }
    }

    public void showDialog() {
        removeProgressView();
        // A second call while the dialog is open does nothing beyond removing the progress view.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Execution continues after this call, so with a null list the dialog is created with no
        // buttons while the fetch runs.
        if (dataFetcher != null && dataList == null) {
            dataFetcher.fetchData();
        }
        // The dialog and its buttons are built only once; a list passed to onDataFetched later
        // does not change the buttons.
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
    }

    public Button getProgressViewButton() {
        return progressView.getButton();
    }


    private void createDialog() {

        // Construct View
        LayoutInflater inflater = LayoutInflater.from(activity);
        dialogView = inflater.inflate(R.layout.general_radio_group_dialog, null);
        radioGroup = (RadioGroup)dialogView.findViewById(R.id.general_radio_group);
        new RadioGroupHelper(activity, radioGroup).addRadioButtons(dataList);

        // Construct Dialog
        dialog = new DialogBuilder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(R.string.app_ok, null)
                .setNegativeButton(R.string.app_cancel, null)
                .create();

        // Child index of the button checked from the data at creation time, or -1 when none is
        // checked; the positive button is enabled only while the selection differs from it.
        final int originalSelectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId can be compared with an index because RadioGroupHelper gives each
                // button its list position as id, e.g. the third button has id 2.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != checkedId);
            }
        });

        // Prepare for button "clicks"
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // Buttons are set up here because getButton is only usable once the dialog is shown;
            // replacing their click listeners stops the dialog from dismissing itself on click.
            @Override
            public void onShow(DialogInterface dialog) {

                // Runs on every show, so reopening the reused dialog rechecks whether the current
                // selection differs from the original one.
                int selectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != selectedIndex);

                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Reports the child index of the checked button, e.g. 1 when the second
                        // button is checked.
                        listener.onPositiveButtonClicked(RadioGroupDialogHandler.this, radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId())));
                    }
                });
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        listener.onNegativeButtonClicked(RadioGroupDialogHandler.this);
                    }
                });
            }

        });

    }

    /**
     * Callbacks for the two dialog buttons; neither closes the dialog by itself.
     */
    public interface RadioGroupDialogListener{

        void onPositiveButtonClicked(RadioGroupDialogHandler radioGroupDialogHandler, int selectedIndex);
        void onNegativeButtonClicked(RadioGroupDialogHandler radioGroupDialogHandler);
    }
}
