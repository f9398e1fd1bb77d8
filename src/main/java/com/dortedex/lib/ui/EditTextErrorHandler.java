package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class EditTextErrorHandler {

	private static final long STANDARD_ERROR_TEXT_DELAY_MILLIS = 500;
	private static final String EMPTY_STRING_VALUE = "";
	private final TextInputLayout textInputLayout;
	private final EditText editText;
	private final long errorDelay;
	private final Drawable errorIcon;
	/**
	 * Handler() binds to the looper of the constructing thread, so the error runnables run on that
	 * thread.
	 */
	private final Handler errorTextHandler = new Handler();
	/**
	 * Starts with a runnable that was never posted, so removeCallbacks always has a target.
	 */
	private Runnable errorTextRunnable = createErrorTextRunnable(EMPTY_STRING_VALUE);

	/**
	 * Creates an instance of the EditTextErrorHandler using the default delay.
	 * 
	 * @param textInputLayout the TextInputLayout used in an edit text
	 * @param editText the EditText to be handled
	 * @param errorIcon the error icon that will be shown in the {@link EditText}
	 */
	public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
		this(textInputLayout, editText, STANDARD_ERROR_TEXT_DELAY_MILLIS, errorIcon);
	}

	/**
	 * Creates an instance of the EditTextErrorHandler using the custom delay and error icon.
	 * 
	 * @param errorDelay the time to wait before setting the error text in milliseconds.
	 * @param errorIcon the error icon that will be shown in the {@link EditText}
	 */
	public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, long errorDelay, Drawable errorIcon) {
		this.textInputLayout = textInputLayout;
		this.editText = editText;
		this.errorDelay = errorDelay;
		this.errorIcon = errorIcon;

		// setError with a Drawable needs the bounds already set, or the icon is not sized.
		errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
	}

	/**
	 * Schedules the showing of the provided error text message after the given delay. Posting another error text
	 * to this handler before the delay is up will cancel the previous and schedule a new.
	 * 
	 * @param errorText the error text to show in the text input layout and showing behind the error icon in the edit text
	 * @param delay custom delay without instantiating a new error text handler
	 */
	public void showErrorTextAfterDelay(String errorText, long delay) {
		// Only the last posted runnable is tracked. Removing it keeps a newer error from being
		// overwritten by an older pending one.
		errorTextHandler.removeCallbacks(errorTextRunnable);

		errorTextRunnable = createErrorTextRunnable(errorText);
		errorTextHandler.postDelayed(errorTextRunnable, delay);
	}

	/**
	 * Shows the error text message after the delay set when creating this handler.
	 * 
	 * @see #showErrorTextAfterDelay(String, long)
	 */
	public void showErrorTextAfterDelay(String errorText) {
		showErrorTextAfterDelay(errorText, errorDelay);
	}

	/**
	 * Hides the error text immediately by setting the errorText to null in the edit text and setting the error enabled to false in the
	 * text input layout.
	 * <p/>
	 * This will cancel any pending error text runnables.
	 */
	public void hideErrorText() {
		errorTextHandler.removeCallbacks(errorTextRunnable);

		textInputLayout.setError(null); // will also remove the errorIcon
		textInputLayout.setErrorEnabled(false); // will remove greyed out space reserved for logging errors
		editText.setError(null);
	}

	private Runnable createErrorTextRunnable(final String errorText) {
		return new Runnable() {
			@Override
			public void run() {
				textInputLayout.setError(errorText);
				editText.setError(errorText, errorIcon);
			}
		};
	}
}
