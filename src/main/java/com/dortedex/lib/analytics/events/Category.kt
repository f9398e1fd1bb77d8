/*
 * Marker for category entities, carrying only the inherited analyticsId.
 */
package com.dortedex.lib.analytics.events

interface Category : FirebaseEntity {
}
