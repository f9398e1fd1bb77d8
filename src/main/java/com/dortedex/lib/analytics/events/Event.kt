/*
 * Marker for event entities, carrying only the inherited analyticsId.
 */
package com.dortedex.lib.analytics.events

interface Event : FirebaseEntity {
}
