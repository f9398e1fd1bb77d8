/*
 * Holds the edited name of one site and decides whether it may be saved. updateUiComponents runs
 * four validator checks and enables save only when the name is non-empty, has no invalid
 * characters, does not already exist and differs from the original; the first failing check's
 * message is shown. When the sites cursor arrives, the validator is rebuilt from the stored name
 * and the list of all site names, and the row's sync status is kept. Saving writes the name
 * asynchronously, marks an in-sync site as modified, then starts a remote sync.
 */
package com.dortedex.acc.configuration.site.name;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.VisibleForTesting;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.NameValidator;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.SiteDatabaseWriter;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.EditTextErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteNameConfigurationViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

	/**
	 * Replaced when site data arrives, so it cannot be final.
	 */
	private NameValidator siteNameValidator;
	private final SiteDatabaseWriter siteDatabaseWriter;
	private final TwoBottomButtonsViewModel twoBottomButtonsViewModel;
	private EditTextErrorHandler editTextErrorHandler;

	private final String emptyNameString;
	private final String nameAlreadyExistString;
	private final String invalidCharactersString;

	private final RemoteSitesManager remoteSitesManager;
	private final long siteBaseColumnId;
	private String name;
	/**
	 * Remains 0 until the cursor delivers the row for this site.
	 */
	private int syncStatus;

	SiteNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel, long siteBaseColumnId, String siteName) {
		this(context, twoBottomButtonsViewModel, new SiteDatabaseWriter(context.getContentResolver()), siteBaseColumnId, siteName);
	}

	@VisibleForTesting
	SiteNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel, SiteDatabaseWriter siteDatabaseWriter, long siteBaseColumnId, String name) {
		this.twoBottomButtonsViewModel = twoBottomButtonsViewModel;
		this.siteDatabaseWriter = siteDatabaseWriter;
		this.siteBaseColumnId = siteBaseColumnId;
		this.name = name;

		this.emptyNameString = context.getString(R.string.site_config_error_site_name_empty);
		this.nameAlreadyExistString = context.getString(R.string.site_config_error_site_name_already_exists);
		this.invalidCharactersString = context.getString(R.string.site_config_error_site_name_invalid_characters);

		this.remoteSitesManager = new RemoteSitesManager(null, new TaskCancellation());
		// Until the sites cursor arrives, the validator knows only the passed name and an empty
		// list of other names.
		this.siteNameValidator = new NameValidator(name, Collections.<String>emptyList());

		twoBottomButtonsViewModel.positiveButtonText.set(context.getString(R.string.app_save));
		twoBottomButtonsViewModel.negativeButtonText.set(context.getString(R.string.app_cancel));

		// The error handler is still null here, so only the save button's enabled state is set.
		updateUiComponents(name);
	}

	@Bindable
	public String getName() {
		return name;
	}

	/**
	 * Matches the TextWatcher onTextChanged signature but uses only the text; validation runs on
	 * the new text before it is stored.
	 */
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		String name = charSequence.toString();

		updateUiComponents(name);
		setName(name);
	}

	void setEditTextErrorHandler(EditTextErrorHandler editTextErrorHandler) {
		this.editTextErrorHandler = editTextErrorHandler;
	}

	/**
	 * Both steps are started without waiting for either to complete.
	 */
	void saveConfigurationChangesAsync() {
		saveConfigurationChangesToDbAsync();
		remoteSitesManager.syncSitesAsync();
	}

	@Override
	public void updateCursor(int loaderId, Cursor cursor) {
		// Any id other than the sites loader's is logged and ignored.
		switch (loaderId) {
			case 3:
				updateSitesData(cursor, loaderId);
				break;
			default:
				AxisLog.w("Unknown loader, should have received callback for loader id: " + loaderId);
				break;
		}
	}

	@VisibleForTesting
	void saveConfigurationChangesToDbAsync() {
		ContentValues values = new ContentValues();
		values.put("name", getName());

		// Only an IN_SYNC site is switched to MODIFIED; any other status is left as it is. The
		// status and the name are written in two separate asynchronous updates.
		if (syncStatus == Site.SyncStatus.IN_SYNC.getValue()) {
			siteDatabaseWriter.updateSiteInDatabaseAsync(siteBaseColumnId, "sync_status", Site.SyncStatus.MODIFIED.getValue());
		}

		siteDatabaseWriter.updateSiteInDatabaseAsync(siteBaseColumnId, values);
	}

	@VisibleForTesting
	void updateUiComponents(String name) {
		boolean isSiteNameEmpty = siteNameValidator.isEmpty(name);
		boolean containsInvalidCharacters = siteNameValidator.containsInvalidCharacters(name);
		boolean doesAlreadyExist = siteNameValidator.doesAlreadyExist(name);
		boolean hasChanged = !siteNameValidator.isSameAsOriginal(name);

		// Example: when the text equals the original name, hasChanged is false and save stays
		// disabled even though the name is valid.
		twoBottomButtonsViewModel.positiveButtonEnabled.set(!isSiteNameEmpty && !containsInvalidCharacters && !doesAlreadyExist && hasChanged);

		if (editTextErrorHandler == null) {
			return;
		}

		// Only one message shows, in priority order: empty first, then invalid characters, then an
		// existing name.
		if (isSiteNameEmpty) {
			editTextErrorHandler.showErrorTextAfterDelay(emptyNameString);
		} else if(containsInvalidCharacters) {
			editTextErrorHandler.showErrorTextAfterDelay(invalidCharactersString);
		} else if(doesAlreadyExist) {
			editTextErrorHandler.showErrorTextAfterDelay(nameAlreadyExistString);
		} else {
			editTextErrorHandler.hideErrorText();
		}
	}

	private void setName(String name) {
		this.name = name;
		// Data binding id of the name property
		notifyPropertyChanged(15);
	}

	private void updateSitesData(Cursor cursor, int loaderId) {
		// A null or closed cursor, or one from another loader, leaves the current state untouched.
		if (cursor == null || loaderId != 3 || cursor.isClosed()) return;

		// On an empty cursor this leaves isAfterLast true, so the loop is skipped and siteName
		// stays null.
		cursor.moveToFirst();
		List<String> siteNames = new ArrayList<>(cursor.getCount());
		String siteName = null;

		final int idIndex = cursor.getColumnIndex("_id");
		final int nameIndex = cursor.getColumnIndex("name");

		//Goes through all rows and copies the siteNames to a list
		while (!cursor.isAfterLast()) {
			siteNames.add(cursor.getString(nameIndex));
			if (cursor.getLong(idIndex) == siteBaseColumnId) {
				siteName = cursor.getString(nameIndex);
				// The status is that of the edited site's row.
				syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
			}
			cursor.moveToNext();
		}

		// With the row missing, the original becomes "" so any non-empty text counts as changed.
		if (siteName == null) {
			AxisLog.w("Could not find site name in database for id " + siteBaseColumnId);
			siteName = "";
		}

		// The button and error text are re-evaluated here against the current text.
		siteNameValidator = new NameValidator(siteName, siteNames);
		// The check uses the current field text rather than the stored name, so edits typed before
		// the data arrived are kept and judged against the full list.
		updateUiComponents(name);
	}

}
