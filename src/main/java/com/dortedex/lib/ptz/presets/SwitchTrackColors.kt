package com.dortedex.lib.ptz.presets

/**
 * Track colors of the PTZ mode switch.
 */
data class SwitchTrackColors(
    val presetSwitchTrackCheckedColor: Int,
    val presetSwitchTrackUncheckedColor: Int
)
