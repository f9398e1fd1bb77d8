package com.dortedex.lib.vapix3.audiocontrol

/** @suppress */
data class VolumeRangeData(
    val unit: String,
    val minValue: Int,
    val maxValue: Int
)
