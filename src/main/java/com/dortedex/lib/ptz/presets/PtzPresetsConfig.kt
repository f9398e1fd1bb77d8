package com.dortedex.lib.ptz.presets

/**
 * Styling of the presets panel; a null color keeps the layout's own.
 */
data class PtzPresetsConfig(
    val presetBackgroundColor: Int? = null,
    val presetHeaderTitleColor: Int? = null,
    val presetDividerColor: Int? = null,
    val presetTextColor: Int? = null,
    val presetListTitleBackgroundColor: Int? = null,
    val presetListTitleTextColor: Int? = null,
    val presetSwitchTrackColors: SwitchTrackColors? = null,
    val presetViewRoundedCorner: Boolean = false,
    val applyPresetListTitleAllCaps: Boolean = false
)
