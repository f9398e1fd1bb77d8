/*
 * Marker for parameter keys, carrying only the inherited analyticsId.
 */
package com.dortedex.lib.analytics.events

interface Param : FirebaseEntity {
}
