/*
 * Shows a dialog saying background execution is restricted, with a positive button, a "got it"
 * button and a don't-show-again checkbox. The checkbox listener stores its state in a companion
 * field. The dismiss listener passes that state to BGExecutionPreferences.setDecisionMade.
 */
package com.dortedex.acc.doorstation.permission

import android.content.DialogInterface
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acc.R
import com.dortedex.acc.helpers.IntentHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithCheckboxSupportFragment

class BGExecutionPermissionHelper @JvmOverloads constructor(
        private val context: AppCompatActivity,
        private val prefs: BGExecutionPreferences = BGExecutionPreferences(context)) {

    companion object {
        private const val BACKGROUND_EXECUTION_RESTRICTED_DIALOG_FRAGMENT_TAG = "background_execution_restricted_fragment_tag"
        /**
         * This lives in the companion, so the checkbox state is shared by all instances. It lasts
         * for the whole process and is cleared each time a dialog is shown.
         */
        private var isInfoDialogCheckboxChecked = false
    }

    fun showBgExecutionRestrictedDialog() {
        // The flag is reset before showing, so a checkbox ticked in an earlier dialog is not saved
        // for this one.
        isInfoDialogCheckboxChecked = false
        val title = context.getString(R.string.door_station_bg_execution_restriction_title)
        val message = context.getString(R.string.door_station_bg_execution_restriction_message)
        val checkboxLabel = context.getString(R.string.app_dont_show_again)
        val positiveAction = context.getString(R.string.door_station_bg_execution_restriction_positive_label)
        val negativeAction = context.getString(R.string.app_got_it)

        val checkBoxCallback = CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> isInfoDialogCheckboxChecked = isChecked }
        val dissmissCallback = DialogInterface.OnClickListener { dialog, which ->
            prefs.setDecisionMade(isInfoDialogCheckboxChecked)
            if (isInfoDialogCheckboxChecked) {
                AxisLog.d("User decided to not see background restricted dialog again")
            }
        }

        // The positive listener calls IntentHelper.startApplicationSettings and does not update
        // prefs, so the checkbox state is saved only through the dismiss listener.
        TwoButtonsDialogWithCheckboxSupportFragment.showDialog(title, message, positiveAction, negativeAction,
                checkboxLabel, BACKGROUND_EXECUTION_RESTRICTED_DIALOG_FRAGMENT_TAG, context.supportFragmentManager,
                { _, _ -> IntentHelper.startApplicationSettings(context) }, dissmissCallback, checkBoxCallback)
    }
}
