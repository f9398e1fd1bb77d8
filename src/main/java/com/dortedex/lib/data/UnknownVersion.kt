package com.dortedex.lib.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Comparisons go through compareTo, so these field values never decide the order.
 */
class UnknownVersion private constructor() : Version(
  Int.MAX_VALUE,
  Int.MAX_VALUE,
  Int.MAX_VALUE,
  0,
  ""
) {
  // An unknown version sorts after every known version
  override fun compareTo(otherVersion: Version) = if (otherVersion is UnknownVersion) 0 else 1

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Don't write anything,
  }

  override fun toString(): String {
    return "Version(Unknown)"
  }

  companion object {
    /**
     * Shared single instance; the constructor is private.
     */
    val VERSION = UnknownVersion()

    // Nothing is written, so reading back gives the single instance without reading anything.
    @JvmField
    val CREATOR = object : Parcelable.Creator<UnknownVersion> {
      override fun createFromParcel(parcel: Parcel) = VERSION
      override fun newArray(size: Int) = arrayOfNulls<UnknownVersion>(size)
    }
  }

  override val asString = "Unknown version"
}
