/*
 * Lists the fixed analytics parameter values as enum constants implementing ParamValue, each with
 * an analyticsId from validParamValueId.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.ParamValue
import com.dortedex.lib.analytics.events.validParamValueId

enum class CoreParamValue : ParamValue {
    DISABLE,
    ENABLE,
    ERROR,
    PORTRAIT,
    LANDSCAPE,
    SUCCESS;

    override val analyticsId = validParamValueId<CoreParamValue>()
}
