/*
 * Copies a JSONArray into a list by index, casting each element to T.
 */
package com.dortedex.lib.vapix3.extensions

import org.json.JSONArray
import org.json.JSONException

@Throws(ClassCastException::class, JSONException::class)
fun <T> JSONArray.toList(): List<T> = (0 until length()).map { get(it) as T }
