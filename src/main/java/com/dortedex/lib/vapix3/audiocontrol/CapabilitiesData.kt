package com.dortedex.lib.vapix3.audiocontrol

/**
 * The data that makes up the control object of the capabilities.
 */
data class CapabilitiesData(val volumeRanges: MutableList<VolumeRangeData>)
