package com.dortedex.lib.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.ui.R;

/**
 * Two-button dialog with an added checkbox view. The checked state is not stored in the fragment
 * and only reaches callers through checkBoxCallback.
 */
public class TwoButtonsDialogWithCheckboxSupportFragment extends TwoButtonsDialogSupportFragment {
	
	private CompoundButton.OnCheckedChangeListener checkBoxCallback;
	private String checkBoxLabel;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because the builder attaches it as the dialog's view.
		final View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
		final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
		// With a null listener, checkbox changes are not reported.
		checkBox.setOnCheckedChangeListener(checkBoxCallback);
		checkBox.setText(checkBoxLabel);

		// Starts from the superclass builder, so the buttons keep its dismiss defaults.
		return getDefaultDialogBuilder().setView(checkBoxView).create();
	}
	
	/**
	 * Full overload that the shorter ones delegate to. It uses the inherited static show, which
	 * returns false when showing fails.
	 */
	public static boolean showDialog(String title, String message, String positiveButtonLabel,
			String negativeButtonLabel, String checkBoxLabel, String tag, FragmentManager fragmentManager, 
			OnClickListener positiveCallback, OnClickListener negativeCallback, 
			CompoundButton.OnCheckedChangeListener checkboxCallback) {
		TwoButtonsDialogWithCheckboxSupportFragment dialogFragment = newInstance(title, message,
				positiveButtonLabel, negativeButtonLabel, checkBoxLabel, 
				positiveCallback, negativeCallback, checkboxCallback);

		return TwoButtonsDialogWithCheckboxSupportFragment.show(dialogFragment, fragmentManager, tag);
	}

	public static boolean showDialog(String title, String message, String positiveButtonLabel,
			String negativeButtonLabel, String checkBoxLabel, String tag, 
			FragmentManager fragmentManager) {
		// Passes no button or checkbox callbacks, so both buttons only dismiss.
		return showDialog(title, message, positiveButtonLabel, negativeButtonLabel, checkBoxLabel,
				tag, fragmentManager, null, null, null);
	}
	
	public static boolean showDialog(String message, String positiveButtonLabel,
			String negativeButtonLabel, String checkBoxLabel, String tag, 
			FragmentManager fragmentManager) {
		// Passes a null title.
		return showDialog(null, message, positiveButtonLabel, negativeButtonLabel,
				checkBoxLabel, tag, fragmentManager);
	}
	
	/**
	 * Create a new {@link TwoButtonsDialogWithCheckboxSupportFragment}, which is a 
	 * {@link TwoButtonsDialogSupportFragment} with an extra checkbox and an additional callback 
	 * to its positive and negative button callbacks.
	 * 
	 * @param title the dialog's title. Disregarded if <tt>null</tt>.
	 * @param text the dialog's message.
	 * @param positiveButtonLabel the positive button's label. Disregarded if <tt>null</tt>.
	 * @param negativeButtonLabel the negative button's label. Disregarded if <tt>null</tt>.
	 * @param checkBoxLabel the checkbox's label. Disregarded if <tt>null</tt>.
	 * @param positiveCallback a custom callback to be triggered on positive button press. 
	 * 			Disregarded if <tt>null</tt>.
	 * @param negativeCallback a custom callback to be triggered on negative button press. 
	 * 			Disregarded if <tt>null</tt>.
	 * @param checkboxCallback a {@link CompoundButton.OnCheckedChangeListener} to be triggered on checkbox
	 * 			selection change. Disregarded if <tt>null</tt>.
	 * @return a new {@link TwoButtonsDialogWithCheckboxSupportFragment} ready to be shown.
	 */
	private static TwoButtonsDialogWithCheckboxSupportFragment newInstance(String title, String text, 
			String positiveButtonLabel, String negativeButtonLabel, 
			String checkBoxLabel, OnClickListener positiveCallback, 
			OnClickListener negativeCallback, CompoundButton.OnCheckedChangeListener checkboxCallback) {
		TwoButtonsDialogWithCheckboxSupportFragment fragment = new TwoButtonsDialogWithCheckboxSupportFragment();
		// Retained because these fields, the checkbox label and listener included, are not saved
		// in a Bundle.
		fragment.setRetainInstance(true);
		fragment.title = title;
		fragment.message = text;
		fragment.positiveButtonLabel = positiveButtonLabel;
		fragment.negativeButtonLabel = negativeButtonLabel;
		// The checkbox fields are private to this class. The others are the superclass's
		// package-private fields.
		fragment.checkBoxLabel = checkBoxLabel;
		fragment.positiveCallback = positiveCallback;
		fragment.negativeCallback = negativeCallback;
		fragment.checkBoxCallback = checkboxCallback;

		return fragment;
	}
}
