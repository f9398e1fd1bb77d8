package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

/**
 * Dialog with a positive and a negative button. Its settings live in fields set by newInstance,
 * not in arguments.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

	private String title;
	private String message;
	private String positiveButtonLabel;
	private String negativeButtonLabel;
	private OnClickListener positiveCallback;
	private OnClickListener negativeCallback;

	private final OnClickListener defaultDismissCallback = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses through the fragment, so it is also removed from its FragmentManager and
			// not just the dialog closed.
			dismiss();
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null callback falls back to dismissing the fragment. A custom callback replaces that
		// default.
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveButtonLabel, 
						(positiveCallback != null) ? positiveCallback : defaultDismissCallback)
				.setNegativeButton(negativeButtonLabel, 
						(negativeCallback != null) ? negativeCallback : defaultDismissCallback)
				.create();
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
	 * Full overload that the shorter ones delegate to. Null callbacks make the matching button
	 * dismiss the fragment.
	 */
	public static boolean showDialog(String title, String message, String positiveButtonLabel,
			String negativeButtonLabel, String tag, FragmentManager fragmentManager, 
			OnClickListener positiveCallback, OnClickListener negativeCallback) {

		TwoButtonsDialogFragment dialogFragment = TwoButtonsDialogFragment.newInstance(title, message,
				positiveButtonLabel, negativeButtonLabel, positiveCallback, negativeCallback);
		try {
			dialogFragment.show(fragmentManager, tag);
		} catch (IllegalStateException e) {
			return false;
		}
		return true;
	}

	/**
	 * Display a {@link DialogFragment} in the most simple way but including some 
	 * custom text labels for each button.
	 * 
	 * @param message the dialog's message.
	 * @param positiveButtonLabel the label for the "positive"-button.
	 * @param negativeButtonLabel the label for the "negative"-button.
	 * @param tag the unique tag to identify this dialog by.
	 * @param fragmentManager the {@link FragmentManager} to be used.
	 * @return <tt>true</tt> if the dialog was shown successfully. Otherwise
	 *         <tt>false</tt>.
	 */
	public static boolean showDialog(String message, String positiveButtonLabel,
			String negativeButtonLabel, String tag, FragmentManager fragmentManager) {
		// Passes a null title and no callbacks, so both buttons only dismiss.
		return showDialog(null, message, positiveButtonLabel, negativeButtonLabel, 
				tag, fragmentManager, null, null);
	}
	
	/**
	 * Display a {@link DialogFragment} in the most simple way but including some 
	 * custom text labels for each button.
	 * 
	 * @param title the dialog's title. Pass <tt>null</tt> to exclude a title.
	 * @param message the dialog's message.
	 * @param positiveButtonLabel the label for the "positive"-button.
	 * @param negativeButtonLabel the label for the "negative"-button.
	 * @param tag the unique tag to identify this dialog by.
	 * @param fragmentManager the {@link FragmentManager} to be used.
	 * @return <tt>true</tt> if the dialog was shown successfully. Otherwise
	 *         <tt>false</tt>.
	 */
	public static boolean showDialog(String title, String message, String positiveButtonLabel,
			String negativeButtonLabel, String tag, FragmentManager fragmentManager) {
		// Passes no callbacks, so both buttons only dismiss.
		return showDialog(title, message, positiveButtonLabel, negativeButtonLabel, 
				tag, fragmentManager, null, null);
	}

	/**
	 * Create a new {@link TwoButtonsDialogFragment}.
	 * 
	 * @param title the dialog's title. Disregarded if <tt>null</tt>.
	 * @param text the dialog's message.
	 * @param positiveButtonLabel the positive button's label. Disregarded if <tt>null</tt>.
	 * @param negativeButtonLabel the negative button's label. Disregarded if <tt>null</tt>.
	 * @param positiveCallback a custom callback to be triggered on positive button press. 
	 * 			Disregarded if <tt>null</tt>.
	 * @param negativeCallback a custom callback to be triggered on negative button press. 
	 * 			Disregarded if <tt>null</tt>.
	 * @return a new {@link DialogFragment} object ready to be shown.
	 */
	private static TwoButtonsDialogFragment newInstance(String title, String text, 
			String positiveButtonLabel, String negativeButtonLabel, 
			OnClickListener positiveCallback, OnClickListener negativeCallback) {
		TwoButtonsDialogFragment fragment = new TwoButtonsDialogFragment();
		// Retained because these fields, the callbacks included, are not saved in a Bundle and
		// would be null after a configuration change.
		fragment.setRetainInstance(true);
		fragment.title = title;
		fragment.message = text;
		fragment.positiveButtonLabel = positiveButtonLabel;
		fragment.negativeButtonLabel = negativeButtonLabel;
		fragment.positiveCallback = positiveCallback;
		fragment.negativeCallback = negativeCallback;

		return fragment;
	}
}
