/*
 * Shows the software licenses as an HTML page in a WebView. onCreate binds the layout, makes the
 * toolbar the action bar, then a coroutine gets base64-encoded license HTML from the assets via
 * LicensesModel and loads it. The toolbar's up button ends the activity through
 * onOptionsItemSelected.
 */
package com.dortedex.acc.licenses

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.dortedex.acc.R
import com.dortedex.acc.databinding.ActivityLicensesBinding
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.launch

class LicensesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AxisLog.i("Show software licenses view")
        val binding: ActivityLicensesBinding = DataBindingUtil.setContentView<ViewDataBinding>(
            this, R.layout.activity_licenses
        ) as ActivityLicensesBinding
        initToolbar()

        // lifecycleScope cancels this coroutine when the activity is destroyed, so the WebView is
        // not touched after that.
        lifecycleScope.launch {
            val assets = this@LicensesActivity.assets
            val htmlData = LicensesModel.getLicensesHTMLAsBase64(assets)
            // The "base64" encoding tells the WebView to decode the data first, so htmlData must
            // already be base64 text.
            binding.licensesContent.loadData(htmlData, "text/html; charset=utf-8", "base64")
            // Wide viewport with overview mode fits the page to the screen width, and zoom
            // controls let the user enlarge it.
            binding.licensesContent.settings.useWideViewPort = true
            binding.licensesContent.settings.loadWithOverviewMode = true
            binding.licensesContent.settings.builtInZoomControls = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // android.R.id.home is the toolbar's up button; returning true marks the event as
            // handled.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(com.dortedex.acc.debug.R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_action_up)
        toolbar.setTitle(R.string.privacy_preference_title_eula)
    }
}
