/*
 * Binds a list of PTZ presets to a ListView. On construction it loads the model's current presets
 * into the adapter, registers itself for fetch callbacks, and wires item clicks to go to the
 * tapped preset and highlight its row. Fetch callbacks are re-posted to the main looper, where the
 * adapter and the observable flags hasPresets and hasFailedToFetchPresets are refreshed. PTZ mode
 * state and switch toggles pass through an optional communicator.
 */
package com.dortedex.lib.ptz.presets

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean

import com.dortedex.lib.ptz.communication.PtzModeCommunicator
import com.dortedex.lib.ptz.communication.PtzPreset

class PtzPresetsViewModel(private val ptzPresetsModel: PtzPresetsModel?, private val adapter: PtzPresetsListAdapter?, presetsListView: ListView?) :
  BaseObservable(), PtzPresetsModel.PtzPresetsModelListener {

  var ptzModeCommunicator: PtzModeCommunicator? = null
  val hasPresets = ObservableBoolean(false)
  val hasFailedToFetchPresets = ObservableBoolean(false)
  /**
   * True when no communicator is set or it returns null.
   */
  @get:Bindable
  val initialPtzModeState: Boolean
    get() = ptzModeCommunicator?.getInitialPtzModeState() ?: true

  private val mainHandler: Handler

  init {
    mainHandler = Handler(Looper.getMainLooper())
    if (adapter != null) {
      adapter.setPresets(ptzPresetsModel?.getPresets() ?: emptyList())
    }
    ptzPresetsModel?.setPtzPresetsModelListener(this)
    updateUI()
    presetsListView?.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (adapter != null) {
          val ptzPreset: PtzPreset? = adapter.getItem(position)
          if (ptzPreset != null) {
            // The selection and redraw below still happen when no preset is found at the position.
            ptzPresetsModel?.goToPresetAsync(ptzPreset)
          }
        }
        if (adapter != null) {
          adapter.setSelectedPosition(position)
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged()
        }
      }
    }
  }

  override fun onPresetsFetched() {
    // Posted to the main looper so that adapter and binding updates run on the UI thread, whatever
    // thread the model calls from.
    mainHandler.post {
      if (adapter != null) {
        adapter.setPresets(ptzPresetsModel?.getPresets())
      }
      updateUI()
    }
  }

  fun onSwitchToggled(button: CompoundButton, isChecked: Boolean) {
    ptzModeCommunicator?.onPtzModeChanged(isChecked)
  }

  private fun updateUI() {
    // hasPresets tracks only whether a fetch has completed, not how many presets came back.
    hasPresets.set(ptzPresetsModel?.hasFetchedPresets() ?: false)
    // Elvis binds tighter than &&, so this reads as (fetched ?: false) && (empty ?: true). A fetch
    // with zero presets gives true, a fetch with two gives false, and a null model gives false.
    val hasFailedToFetchPresets = ptzPresetsModel?.hasFetchedPresets() ?: false && (ptzPresetsModel?.getPresets()?.isEmpty() ?: true)
    this.hasFailedToFetchPresets.set(hasFailedToFetchPresets)
  }
}
