/*
 * Gives every analytics entity the string id used in bundle keys and event names.
 */
package com.dortedex.lib.analytics.events

interface FirebaseEntity {
    val analyticsId: String
}
