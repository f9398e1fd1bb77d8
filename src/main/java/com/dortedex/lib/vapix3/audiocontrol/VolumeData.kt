package com.dortedex.lib.vapix3.audiocontrol

/** @suppress */
data class VolumeData(
    val foregroundVolume: Int,
    val foregroundVolumeUnit: String,
    val isForegroundVolumeMute: Boolean,
    val backgroundVolume: Int,
    val backgroundVolumeUnit: String,
    val isBackgroundVolumeMute: Boolean
)
