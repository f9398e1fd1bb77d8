/*
 * Turns a null string into an empty one; non-null passes unchanged.
 */
package com.dortedex.lib.vapix3.extensions

fun String?.emptyIfNull(): String = this ?: ""
