/*
 * Shows a promotion screen for a companion app and sends the user either to that app's Play Store
 * listing or into the setup wizard. The download button builds a view intent limited to the Play
 * Store package. If no activity can handle that intent, it shows an OK dialog instead. The toolbar
 * close item and Back both start SetupWizardActivity for a result, and onActivityResult passes
 * that result on to whoever opened this screen, then finishes.
 */
package com.dortedex.acc.setup.wizard

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dortedex.acc.R
import com.dortedex.acc.analytics.AnalyticsAC4Promotion
import com.dortedex.lib.ui.fragments.DialogManager

class AC4PromotionActivity : AppCompatActivity() {

    companion object {
        private const val PLAY_STORE_INTENT_URI_STRING =
            "https://play.google.com/store/apps/details?id=com.dortedex.companion"
        /**
         * Setting this as the intent package lets only the Play Store app handle the link, so a
         * device without it throws ActivityNotFoundException instead of opening a browser.
         */
        private const val PLAY_STORE_INTENT_PACKAGE = "com.android.vending"
        /**
         * Fragment tag that DialogManager uses for the failure dialog.
         */
        private const val PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG = "no_playstore_available"

        private const val AC4_PACKAGE_NAME = "com.dortedex.companion"

        fun getStartIntent(context: Context): Intent {
            return Intent(context, AC4PromotionActivity::class.java)
        }
    }

    private val toolbarClickListener = Toolbar.OnMenuItemClickListener {
        if (it.itemId == R.id.menu_close) {
            launchInstallation()
        }
        // The click counts as consumed for every menu item, even ones other than menu_close.
        return@OnMenuItemClickListener true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ac4_promotion)
        findViewById<Button>(R.id.download_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(PLAY_STORE_INTENT_URI_STRING)
            intent.`package` = PLAY_STORE_INTENT_PACKAGE
            // Logged before startActivity, so the click is counted even when the Play Store turns
            // out to be missing.
            AnalyticsAC4Promotion.logDownloadClicked()
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                DialogManager.showDialog(
                    this,
                    supportFragmentManager,
                    PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG,
                    DialogManager.OkDialogData(
                        R.string.acc4_error_no_google_play_store_title,
                        R.string.acc4_error_no_google_play_store_description
                    )
                )
            }
        }
        // The menu is inflated before the listener is attached, and each call looks the toolbar up
        // again by id.
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.ac4_promote_menu)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(toolbarClickListener)
    }

    override fun onBackPressed() {
        // Back leads into setup rather than out of it; this activity finishes when the wizard
        // returns.
        launchInstallation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The wizard's result (siteId and password on success) goes on to the opener.
        if (requestCode == SetupWizardActivity.INSTALL_DEVICES_DONE_REQUEST_CODE) {
            setResult(resultCode, data)
            finish()
        }
    }

    private fun launchInstallation() {
        startActivityForResult(
            Intent(this, SetupWizardActivity::class.java),
            4
        )
    }
}
