package com.dortedex.lib.data

import android.os.Parcel
import android.os.Parcelable
import java.util.UnknownFormatConversionException

/**
 * A firmware or software version such as "5.70", "9.80.1", "6.50.5.3" or "10.12.114_2": major,
 * minor, micro and build numbers, compared in that order, then any trailing text (the suffix).
 * Missing numbers count as 0, so "5.50" equals "5.50.0".
 */
open class Version(
  private val major: Int,
  private val minor: Int,
  private val micro: Int,
  private val build: Int,
  private val suffix: String
) : Comparable<Version>, Parcelable {

  constructor(major: Int, minor: Int) : this(major, minor, 0, 0, "")

  /** The version as text that [fromString] reads back to an equal version, e.g. "9.80.1". */
  open val asString: String
    get() {
      val text = StringBuilder().append(major).append('.').append(minor)
      if (micro != 0 || build != 0) text.append('.').append(micro)
      if (build != 0) text.append('.').append(build)
      return text.append(suffix).toString()
    }

  override fun compareTo(other: Version): Int {
    // An unknown version sorts after every known one.
    if (other is UnknownVersion) return -1
    return compareValuesBy(this, other, { it.major }, { it.minor }, { it.micro }, { it.build }, { it.suffix })
  }

  fun isGreaterThanOrEqual(other: Version) = this >= other

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other.javaClass != javaClass) return false
    other as Version
    return major == other.major && minor == other.minor && micro == other.micro && build == other.build &&
      suffix == other.suffix
  }

  override fun hashCode(): Int = ((((major * 31) + minor) * 31 + micro) * 31 + build) * 31 + suffix.hashCode()

  override fun toString(): String = "Version($asString)"

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(major)
    parcel.writeInt(minor)
    parcel.writeInt(micro)
    parcel.writeInt(build)
    parcel.writeString(suffix)
  }

  override fun describeContents() = 0

  companion object {
    /** major.minor, then optional .micro and a build number after '.' or '_', then any text. */
    private val VERSION_PATTERN = Regex("""(\d+)\.(\d+)(?:\.(\d+))?(?:[._](\d+))?(.*)""", RegexOption.DOT_MATCHES_ALL)

    @JvmField
    val CREATOR = object : Parcelable.Creator<Version> {
      override fun createFromParcel(parcel: Parcel) =
        Version(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString() ?: "")

      override fun newArray(size: Int) = arrayOfNulls<Version>(size)
    }

    @JvmField
    val ZERO_VERSION = Version(0, 0)

    /**
     * Parses a version such as "5.70" or "10.12.114_2" (surrounding white space is ignored).
     * @throws java.util.IllegalFormatException if the text does not start with major.minor
     * @throws NumberFormatException if a number does not fit an Int
     */
    @JvmStatic
    fun fromString(versionString: String): Version {
      val match = VERSION_PATTERN.matchEntire(versionString.trim())
        ?: throw UnknownFormatConversionException("Not a version: $versionString")
      val (major, minor, micro, build, suffix) = match.destructured
      return Version(major.toInt(), minor.toInt(), micro.toIntOrZero(), build.toIntOrZero(), suffix)
    }

    /**
     * Like [fromString], but a missing version (null) and the text of [UNKNOWN_VERSION] give
     * [UNKNOWN_VERSION].
     */
    @JvmStatic
    fun fromStringAllowUnknownVersion(versionString: String?): Version =
      if (versionString == null || versionString == UNKNOWN_VERSION.asString) UNKNOWN_VERSION else fromString(versionString)

    private fun String.toIntOrZero() = if (isEmpty()) 0 else toInt()

    // Last, so the fields above are set when UnknownVersion's construction runs.
    @JvmField
    val UNKNOWN_VERSION: Version = UnknownVersion.VERSION
  }
}
