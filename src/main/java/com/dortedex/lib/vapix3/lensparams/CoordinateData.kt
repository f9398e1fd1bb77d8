/*
 * Holds an x/y coordinate pair; either value may be null.
 */
package com.dortedex.lib.vapix3.lensparams

data class CoordinateData(val x: Double?, val y: Double?)
