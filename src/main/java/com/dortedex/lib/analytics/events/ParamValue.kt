/*
 * Marker for parameter values, carrying only the inherited analyticsId.
 */
package com.dortedex.lib.analytics.events

interface ParamValue : FirebaseEntity {
}
