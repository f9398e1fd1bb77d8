package com.dortedex.lib.analytics

/**
 * Thrown on purpose by [DataAnalyticsManager.forceCrash] to check that crashes reach crash reporting.
 */
class TestAnalyticsException : RuntimeException("Test crash forced through DataAnalyticsManager")
