package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Single-choice list dialog on androidx fragments whose positive button reports the checked index
 * rather than the button id. Its settings live in fields, not in arguments, so they depend on the
 * retained instance.
 */
public class SingleChoiceDialogSupportFragment extends DialogFragment {

	private int selectedItem;
	private OnClickListener positiveButtonListener;
	private String title;
	private String message;
	private String positiveButtonText;
	private CharSequence[] singleChoiceItems;

	private final OnClickListener onRadioButtonSelected = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This only records the index. The choice is reported when the positive button is
			// pressed.
			selectedItem = which;
		}
	};
	
	private final OnClickListener onPositiveButtonClicked = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes the last checked index, or -1 if none was checked, in place of which.
			// positiveButtonListener must be non-null by the time the button is pressed.
			positiveButtonListener.onClick(dialog, selectedItem);
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
				.setPositiveButton(positiveButtonText,
						onPositiveButtonClicked)
				.setSingleChoiceItems(singleChoiceItems, 
						selectedItem, 
						onRadioButtonSelected);
		if (message != null) {
			// A message set with setMessage would hide the list, so it is shown in its own view.
			final TextView messageView = new TextView(getActivity());
			messageView.setText(message);
			builder.setView(messageView);
		}
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		final Dialog dialog = getDialog();
		if (dialog != null) {
			// Clearing the dismiss message keeps the dialog's teardown on a configuration change
			// from dismissing this retained fragment.
			dialog.setDismissMessage(null);
		}

		super.onDestroyView();
	}

	/**
	 * Creates and shows a new dialog using the provided texts. Note that this
	 * method does not allow a "cancel"-button to be used.
	 * 
	 * <p><b>Note:</b> This method does not allow for adding a "cancel"
	 * button/callback.
	 * 
	 * @param title the dialog's title. Pass <tt>null</tt> if no title is 
	 * 			desired.
	 * @param message the dialog's message.
	 * @param singleChoiceItems the list of choices to display. 
	 * @param selectedItem the item that should be checked initially. Set <tt>-1</tt> 
	 * 			if no item should be checked initially.
	 * @param positiveButtonText the label for the "positive"-button.
	 * @param positiveButtonListener a listener that will be called when the 
	 * 			user presses the positive button. The listener will be passed the
	 * 			position of the selected item.
	 * @param fragmentManager the {@link FragmentManager} to be used.
	 * @param tag the unique tag to identify this dialog by.
	 * @return <tt>true</tt> if the dialog was shown successfully. Otherwise
	 *         <tt>false</tt>.
	 */
	public static boolean showDialog(String title, String message, 
			CharSequence[] singleChoiceItems, int selectedItem,
			String positiveButtonText, 
			OnClickListener positiveButtonListener,
			FragmentManager fragmentManager, String tag) {
		final SingleChoiceDialogSupportFragment dialogFragment = new SingleChoiceDialogSupportFragment();
		// Retained because these fields, the listener included, are not saved in a Bundle and
		// would otherwise be lost on a configuration change.
		dialogFragment.setRetainInstance(true);

		dialogFragment.title = title;
		dialogFragment.message = message;
		dialogFragment.singleChoiceItems = singleChoiceItems;
		// Only indexes at or past the end become -1: with 3 items, 5 becomes -1 and 2 stays 2.
		// singleChoiceItems must not be null.
		dialogFragment.selectedItem = (singleChoiceItems.length > selectedItem) ? selectedItem : -1;
		dialogFragment.positiveButtonText = positiveButtonText;
		dialogFragment.positiveButtonListener = positiveButtonListener;

		try {
			dialogFragment.show(fragmentManager, tag);
		} catch (IllegalStateException e) {
			return false;
		}
		return true;
	}
}
