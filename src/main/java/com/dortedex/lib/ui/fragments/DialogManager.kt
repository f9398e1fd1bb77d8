/*
 * Turns a dialog description into one of four support dialog fragments. The description holds
 * string resource ids, optional format arguments and optional callbacks. A caller builds one of
 * the DialogData subclasses and passes it to showDialog along with a Context and a
 * FragmentManager. showDialog resolves the title and message text and logs them. It then picks the
 * fragment by the runtime type of the data and wraps each lambda in an Android listener, so a null
 * callback does nothing when its button or checkbox fires.
 */
package com.dortedex.lib.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.widget.CompoundButton
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

object DialogManager {
    /**
     * The tag and fragmentManager are handed unchanged to the chosen fragment's showDialog.
     */
    fun showDialog(context: Context, fragmentManager: FragmentManager, tag: String, data: DialogData) {
        // A null titleRes gives a null title, which is forwarded as is. With args, each one fills
        // a format placeholder, for example a resource "Delete %1$s?" with titleArgs ["a.txt"]
        // gives "Delete a.txt?".
        val title = data.titleRes?.let { res ->
            data.titleArgs?.let { context.getString(res, *it.toTypedArray()) } ?: context.getString(res)
        }
        // messageRes has no null case. Only a null messageArgs takes the plain getString path, so
        // an empty list still goes through the formatting overload.
        val message = data.messageArgs?.let { context.getString(data.messageRes, *it.toTypedArray()) } ?: context.getString(data.messageRes)
        // The logged text is the resolved text, so a missing title shows as null in quotes.
        AxisLog.d("Showing dialog with title: \"$title\", message: \"$message\", and tag: \"$tag\"")
        // The subclasses are data classes and so cannot extend one another, which means at most
        // one branch matches. A plain DialogData, or any other subclass, falls to else and gets an
        // OK dialog with no action and no touch-outside setting.
        when (data) {
            is OkDialogData -> OkDialogSupportFragment.showDialog(title, message, tag, fragmentManager, data.cancelOnTouchOutside, DialogInterface.OnClickListener { _, _ ->
                data.okAction?.invoke()
            })
            is TwoButtonDialogData -> TwoButtonsDialogSupportFragment.showDialog(title, message, context.getString(data.positiveLabelRes), context.getString(data.negativeLabelRes), tag, fragmentManager, DialogInterface.OnClickListener { dialog, which ->
                data.positiveAction?.invoke()
            }, DialogInterface.OnClickListener { dialog, which ->
                data.negativeAction?.invoke()
            })
            is OkCheckboxDialogData -> OkDialogWithCheckboxSupportFragment.showDialog(title, message, context.getString(data.checkboxDialogTextRes), tag, fragmentManager, DialogInterface.OnClickListener { dialog, which ->
                data.dismissAction?.invoke()
            }, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                data.checkboxAction?.invoke(isChecked)
            })
            is TwoButtonWithCheckboxDialogData -> TwoButtonsDialogWithCheckboxSupportFragment.showDialog(title, message, context.getString(data.positiveLabelRes), context.getString(data.negativeLabelRes), context.getString(data.checkboxDialogTextRes), tag, fragmentManager, DialogInterface.OnClickListener { dialog, which ->
                data.positiveAction?.invoke()
            }, DialogInterface.OnClickListener { dialog, which ->
                data.negativeAction?.invoke()
            }, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                data.checkboxAction?.invoke(isChecked)
            })
            else -> OkDialogSupportFragment.showDialog(title, message, tag, fragmentManager)
        }
    }

    data class OkDialogData @JvmOverloads constructor(
        @StringRes override val titleRes: Int? = null,
        @StringRes override val messageRes: Int,
        val okAction: (() -> Unit)? = null,
        val cancelOnTouchOutside: Boolean = true,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ): DialogData(titleRes, messageRes = messageRes, titleArgs = titleArgs, messageArgs = messageArgs)

    /**
     * Both label resources are required. Each button runs only its own action, if one is set.
     */
    data class TwoButtonDialogData @JvmOverloads constructor(
        @StringRes override val titleRes: Int? = null,
        @StringRes override val messageRes: Int,
        @StringRes val positiveLabelRes: Int,
        @StringRes val negativeLabelRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ): DialogData(titleRes, messageRes = messageRes, titleArgs = titleArgs, messageArgs = messageArgs)

    /**
     * checkboxAction receives the new checked state on every toggle. dismissAction runs on the
     * dialog's button click.
     */
    data class OkCheckboxDialogData @JvmOverloads constructor(
        @StringRes override val titleRes: Int? = null,
        @StringRes override val messageRes: Int,
        @StringRes val checkboxDialogTextRes: Int,
        val dismissAction: (() -> Unit)? = null,
        val checkboxAction: ((Boolean) -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ): DialogData(titleRes, messageRes = messageRes, titleArgs = titleArgs, messageArgs = messageArgs)

    /**
     * Combines the two-button callbacks with a checkbox, and all five string resources are
     * resolved before the fragment is shown.
     */
    data class TwoButtonWithCheckboxDialogData @JvmOverloads constructor(
        @StringRes override val titleRes: Int? = null,
        @StringRes override val messageRes: Int,
        @StringRes val positiveLabelRes: Int,
        @StringRes val negativeLabelRes: Int,
        @StringRes val checkboxDialogTextRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        val checkboxAction: ((Boolean) -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ): DialogData(titleRes, messageRes = messageRes, titleArgs = titleArgs, messageArgs = messageArgs)

    /**
     * Subclasses override these properties and also pass the same values up. The base class is not
     * abstract, so a direct instance reaches the else branch.
     */
    open class DialogData(@StringRes open val titleRes: Int? = null, @StringRes open val messageRes: Int, open val titleArgs: List<String>? = null, open val messageArgs: List<String>? = null)
}
