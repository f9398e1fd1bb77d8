/*
 * Collects the title, message and custom view in its own fields instead of handing them to the
 * platform builder, then, on each create() or show(), inflates a dialog body, fills it from those
 * fields and passes it to the platform builder as the dialog's view. If a custom view is set, it
 * is placed in the view_dialog layout; otherwise the message goes into the message_dialog layout.
 * Button setters go straight to the platform builder. The cancel-on-outside-touch flag is applied
 * to each dialog after it is built.
 */
package com.dortedex.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An extension of AlertDialog.Builder that allows the use of a custom layout for the dialog view.
 */
public class DialogBuilder extends AlertDialog.Builder {

	private Context ourContext;
	private View ourView;
	private String ourTitle;
	private String ourMessage;
	/**
	 * The platform builder has no setter for this, so it is kept here and applied to the built
	 * dialog.
	 */
	private boolean ourCanceledOnTouchOutside;

	public DialogBuilder(Context context) {
		this(context, false);
	}

	public DialogBuilder(Context context, boolean canceledOnTouchOutside) {
		super(context);
		ourContext = context;
		ourCanceledOnTouchOutside = canceledOnTouchOutside;
	}

	@Override
	public AlertDialog create() {
		// Must run before super.create() so the platform builder already holds the inflated body
		// as its view.
		layout();
		AlertDialog dialog = super.create();
		dialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
		return dialog;
	}

	@Override
	public AlertDialog show() {
		layout();
		// Same order as create(): super.show() builds the dialog from the body set by layout().
		AlertDialog dialog = super.show();
		dialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
		return dialog;
	}

	@Override
	public DialogBuilder setTitle(int titleId) {
		ourTitle = ourContext.getString(titleId);
		return this;
	}

	@Override
	public DialogBuilder setTitle(CharSequence title) {
		// Kept only here, so the title shows in the layout's title TextView; null hides that view.
		ourTitle = title != null ? title.toString() : null;
		return this;
	}

	@Override
	public DialogBuilder setView(View view) {
		ourView = view;
		return this;
	}

	@Override
	public DialogBuilder setMessage(int messageId) {
		return setMessage(ourContext.getString(messageId));
	}

	@Override
	public DialogBuilder setMessage(CharSequence message) {
		ourMessage = message != null ? message.toString() : null;
		return this;
	}

	@Override
	public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// The cast holds because the platform builder returns itself from these setters.
		return (DialogBuilder) super.setPositiveButton(text, listener);
	}

	@Override
	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return (DialogBuilder) super.setPositiveButton(textId, listener);
	}

	@Override
	public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return (DialogBuilder) super.setNegativeButton(text, listener);
	}

	@Override
	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return (DialogBuilder) super.setNegativeButton(textId, listener);
	}

	private void updateTitleTextView(LinearLayout dialogBody) {
		TextView dialogTitle = (TextView) dialogBody.findViewById(R.id.dialog_title_text_view);
		if (ourTitle != null) {
			dialogTitle.setText(ourTitle);
			dialogTitle.setVisibility(View.VISIBLE);
		} else {
			dialogTitle.setVisibility(View.GONE);
		}
	}

	private void layout() {
		// Layout internal missing properties
		LayoutInflater inflater = LayoutInflater.from(ourContext);

		// A custom view takes precedence: any message set alongside it is not shown.
		int layout = (ourView != null) ? R.layout.view_dialog : R.layout.message_dialog;
		LinearLayout dialogBody = (LinearLayout) inflater.inflate(layout, null);

		updateTitleTextView(dialogBody);

		// Layout view or message
		if (ourView != null) {
			// A view can have only one parent, so it is detached first; this lets create() or
			// show() run again with the same view.
			if (ourView.getParent() != null) {
				((ViewGroup) ourView.getParent()).removeView(ourView);
			}
			dialogBody.addView(ourView);
			super.setView(dialogBody);
		} else {
			// With no message, the message TextView keeps whatever text the layout gives it.
			if (ourMessage != null) {
				TextView dialogMessage = (TextView) dialogBody.findViewById(R.id.message_dialog_message_text_view);
				dialogMessage.setText(ourMessage);
			}
			super.setView(dialogBody);
		}
	}

}
