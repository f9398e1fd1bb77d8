/*
 * Shows a password dialog for one site and opens the camera overview with the typed password. Both
 * the positive button and the keyboard Go action take that path, while the negative button only
 * closes the dialog. The isShowing flag makes closeDialogIfShowing act once per shown dialog, even
 * though button clicks and the dismiss listener both call it.
 */
package com.dortedex.acc.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.helpers.IntentHelper;

public class LoginDialogHandler implements DialogInterface.OnClickListener {

	private Context context;
	private String siteId;
	private EditText pwEditText;
	private AlertDialog loginDialog;
	private View dialogView;
	/**
	 * True from loginDialog.show until the first close.
	 */
	private boolean isShowing;
	
	public LoginDialogHandler(Context context, String siteId){
		this.context = context;
		this.siteId = siteId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stays null for the negative button, which makes the method only close the dialog.
		String pw = null;
		if (which == AlertDialog.BUTTON_POSITIVE) {
			pw = pwEditText.getText().toString();
		}
		closeDialogIfShowing();
		if(pw != null){
			new IntentHelper().startCameraOverviewActivity(context, siteId, pw);			
		}
	}
	
	public String getSiteId(){
		return siteId;
	}
	
	public boolean isDialogShowing(){
		return isShowing;
	}

	/**
	 * Reads from the most recently inflated view, so a dialog must have been built first.
	 */
	public String getPassword() {
		return ((EditText)dialogView.findViewById(R.id.sites_login_dialog_password_edit_text)).getText().toString();
	}
	
	public void showDialog(){
		buildLoginDialog(null);
	}

	public void showDialogWithPassword(String password){
		buildLoginDialog(password);
	}

	/**
	 * Needs loginDialog to have been created by a build for a site that exists.
	 */
	public void dismissDialog() {
		loginDialog.dismiss();
	}

	/**
	 * Each call inflates a fresh view and replaces dialogView and pwEditText, so later reads refer
	 * to the newest dialog.
	 */
	private void buildLoginDialog(String password){
		dialogView = LayoutInflater.from(context).inflate(R.layout.sites_login_dialog, null);
		pwEditText = (EditText) dialogView.findViewById(R.id.sites_login_dialog_password_edit_text);
		pwEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String pw = pwEditText.getText().toString();
					closeDialogIfShowing();
					new IntentHelper().startCameraOverviewActivity(context, siteId, pw);
					handled = true;
				}
				return handled;
			}
		});
		if(password != null) {
			pwEditText.setText(password);
		}
		Site site = Site.get(siteId);
		// With no stored site the method returns before creating or showing a dialog, leaving
		// loginDialog and isShowing as they were.
		if(site == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		builder.setTitle(site.getName());
		builder.setPositiveButton(R.string.sites_d_loginButton, this);
		builder.setNegativeButton(R.string.app_cancel, this);
		loginDialog = builder.create();
		loginDialog.setCanceledOnTouchOutside(false);
		// After a button click, onClick has already cleared isShowing, so the dismiss that follows
		// finds it false and does nothing more.
		loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeDialogIfShowing();				
			}				
		});
		// Places the cursor after any prefilled password.
		pwEditText.setSelection(pwEditText.getText().length());
		isShowing = true;
		loginDialog.show();
	}
	
	private void closeDialogIfShowing(){
		if(isShowing){
			loginDialog.dismiss();
			pwEditText.setVisibility(View.GONE);
			isShowing = false;
		}
	}
}
