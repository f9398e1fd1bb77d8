/*
 * Joins category and event ids into an event name shaped ax_category_event and throws
 * IllegalArgumentException when either id fails the pattern or the result is too long.
 */
package com.dortedex.lib.analytics.events

object EventBuilder {
    private const val AXIS_PREFIX = "ax"
    private const val EVENT_NAME_MAX_LENGTH = 40
    private const val EVENT_NAME_MIN_LENGTH = 1
    /**
     * Ids must start with a lowercase letter and contain only lowercase letters and digits, so the
     * only underscores are the separators.
     */
    private val validityRegex = Regex("[a-z][a-z0-9]*")

    @JvmStatic
    fun getEvent(category: Category, event: Event): String {
        val e = "${AXIS_PREFIX}_${validate(category.analyticsId)}_${validate(event.analyticsId)}"
        validateEvent(e)
        return e
    }

    private fun validate(value: String): String {
        if (!validityRegex.matches(value)) {
            throw IllegalArgumentException(
                "Disallowed syntax for ${value}."
            )
        }

        return value
    }

    private fun validateEvent(event: String) {
        // The prefix and two underscores take 4 characters, so the two ids share at most 36. For
        // example, a 20-character category leaves at most 16 for the event.
        if (event.length > EVENT_NAME_MAX_LENGTH || event.length < EVENT_NAME_MIN_LENGTH) {
            throw IllegalArgumentException(
                "$event does not abide to length requirements, must be of length within" +
                        " [$EVENT_NAME_MIN_LENGTH, $EVENT_NAME_MAX_LENGTH]."
            )
        }
    }
}
