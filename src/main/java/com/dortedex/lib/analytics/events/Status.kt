/*
 * Packs an outcome into a Bundle that is built only by the two factories. error also stores its
 * reason string next to the status value.
 */
package com.dortedex.lib.analytics.events

import android.os.Bundle
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue

/**
 * The private constructor makes every Status start from a factory, which writes the status entry.
 */
class Status private constructor() {

    val params = Bundle()

    companion object {

        fun success(): Status {
            return Status().apply {
                params.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
            }
        }

        fun error(reason: String): Status {
            return Status().apply {
                params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
                params.putString(CoreParam.REASON, reason)
            }
        }
    }
}
