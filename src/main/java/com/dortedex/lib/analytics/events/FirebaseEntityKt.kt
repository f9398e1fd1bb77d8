/*
 * Derives analytics ids from enum constant names and adds Bundle put overloads that use a Param's
 * analyticsId as the key. JvmName fixes the Java class name for these top-level functions.
 */
@file:JvmName("FirebaseEntityKt")

package com.dortedex.lib.analytics.events

import android.os.Bundle

/**
 * Category and event ids drop underscores, so USER_PROFILE becomes userprofile and can pass
 * EventBuilder's pattern.
 */
@Suppress("unused")
fun <T> T.validCategoryId(): String
    where T : Enum<T>, T : Category = name.lowercase().replace("_", "")

@Suppress("unused")
fun <T> T.validEventId(): String
    where T : Enum<T>, T : Event = name.lowercase().replace("_", "")

/**
 * Param and ParamValue ids keep underscores, so LAST_SEEN becomes last_seen.
 */
fun <T> T.validParamId(): String
    where T : Enum<T>, T : Param = name.lowercase()

fun <T> T.validParamValueId(): String
    where T : Enum<T>, T : ParamValue = name.lowercase()

fun Bundle.putString(key: Param, value: String) = putString(key.analyticsId, value)

/**
 * Stores the value's analyticsId, which puts enum values into the bundle as their ids.
 */
fun Bundle.putString(key: Param, value: ParamValue) = putString(key.analyticsId, value.analyticsId)

fun Bundle.putLong(key: Param, value: Long) = putLong(key.analyticsId, value)

fun Bundle.putInt(key: Param, value: Int) = putInt(key.analyticsId, value)

fun Bundle.putBoolean(key: Param, value: Boolean) = putBoolean(key.analyticsId, value)

fun Bundle.putShort(key: Param, value: Short) = putShort(key.analyticsId, value)

fun Bundle.putByte(key: Param, value: Byte) = putByte(key.analyticsId, value)

fun Bundle.putChar(key: Param, value: Char) = putChar(key.analyticsId, value)

fun Bundle.putDouble(key: Param, value: Double) = putDouble(key.analyticsId, value)
