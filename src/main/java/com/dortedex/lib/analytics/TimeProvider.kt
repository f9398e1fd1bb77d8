package com.dortedex.lib.analytics

/**
 * Source of the current time for measurements and the event history. The companion object is the
 * wall clock, used wherever no other provider is given.
 */
interface TimeProvider {
    fun currentTimeMillis(): Long

    companion object : TimeProvider {
        override fun currentTimeMillis() = System.currentTimeMillis()
    }
}
