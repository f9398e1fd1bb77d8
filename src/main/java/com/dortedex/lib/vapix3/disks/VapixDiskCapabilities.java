/*
 * Holds one disk's capability record as mapped from XML by Simple XML: a disk id, two optional
 * "supported" flags kept as raw strings, and a list of per-file-system capabilities. Both
 * constructors end in the private annotated one, which defaults absent flags to "0", wraps the
 * list read-only and parses each flag string into a boolean once. Getters expose the id, list and
 * parsed booleans, while equals and hashCode also take in the raw strings.
 */
package com.dortedex.lib.vapix3.disks;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class VapixDiskCapabilities {

	@Attribute(name = "diskid")
	private final String diskId;

	@Attribute(name = "requiredfssupported", required = false)
	private final String requiredFsSupportedString;

	@Attribute(name = "encryptionsupported", required = false)
	private final String encryptionSupportedString;

	@ElementList(name = "filesystems")
	private final List<VapixFileSystemCapabilities> fileSystems;

	private final boolean requiredFsSupported;

	private final boolean encryptionSupported;

	public VapixDiskCapabilities(String diskId, Boolean requiredFsSupported, Boolean encryptionSupported,
			List<VapixFileSystemCapabilities> fileSystems) {
		// Nullable Booleans become "true", "false" or null here, and a null then falls to the "0"
		// default, so null ends as false.
		this(diskId, booleanToString(requiredFsSupported), booleanToString(encryptionSupported), fileSystems);
	}

	private VapixDiskCapabilities(@Attribute(name = "diskid") String diskId,
			@Attribute(name = "requiredfssupported", required = false) String requiredFsSupportedString,
			@Attribute(name = "encryptionsupported", required = false) String encryptionSupportedString,
			@ElementList(name = "filesystems") List<VapixFileSystemCapabilities> fileSystems) {

		// Defaulting to "0" makes the parsed flag false and keeps the raw string non-null, which
		// equals and hashCode rely on since they call methods on it without a null check.
		if (requiredFsSupportedString == null) {
			requiredFsSupportedString = "0";
		}
		if (encryptionSupportedString == null) {
			encryptionSupportedString = "0";
		}
		this.diskId = diskId;
		this.requiredFsSupportedString = requiredFsSupportedString;
		this.encryptionSupportedString = encryptionSupportedString;
		// Collections.unmodifiableList throws NullPointerException on null, so the list must be
		// present; it is a read-only view, so later changes to the caller's list still show
		// through.
		this.fileSystems = Collections.unmodifiableList(fileSystems);

		requiredFsSupported = parseBoolean(requiredFsSupportedString);
		encryptionSupported = parseBoolean(encryptionSupportedString);
	}

	public String getDiskId() {
		return diskId;
	}

	public List<VapixFileSystemCapabilities> getFileSystems() {
		return fileSystems;
	}

	public boolean isRequiredFsSupported() {
		return requiredFsSupported;
	}

	public boolean isEncryptionSupported() {
		return encryptionSupported;
	}

	/**
	 * Only the exact strings "1" and "true" count as true; "TRUE", "yes", "0" and null all give
	 * false.
	 */
	private static boolean parseBoolean(String string) {
		return "1".equals(string) || "true".equals(string);
	}

	private static String booleanToString(Boolean booleanObject) {
		return booleanObject == null ? null : booleanObject.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

	    VapixDiskCapabilities that = (VapixDiskCapabilities) o;

		if (requiredFsSupported != that.requiredFsSupported)
			return false;
		if (encryptionSupported != that.encryptionSupported)
			return false;
		if (!diskId.equals(that.diskId))
			return false;
		// Raw strings are compared as well as the booleans, so a disk built with Boolean.TRUE
		// ("true") is not equal to one read from XML as "1", though both report true.
		if (!requiredFsSupportedString.equals(that.requiredFsSupportedString))
			return false;
		if (!encryptionSupportedString.equals(that.encryptionSupportedString))
			return false;
		return fileSystems.equals(that.fileSystems);

	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects get equal hashes; diskId must be
		// non-null here too.
		int result = diskId.hashCode();
		result = 31 * result + requiredFsSupportedString.hashCode();
		result = 31 * result + encryptionSupportedString.hashCode();
		result = 31 * result + fileSystems.hashCode();
		result = 31 * result + (requiredFsSupported ? 1 : 0);
		result = 31 * result + (encryptionSupported ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VapixDiskCapabilities{" + "diskId='" + diskId + '\'' + ", fileSystems=" + fileSystems
				+ ", requiredFsSupported=" + requiredFsSupported + ", encryptionSupported=" + encryptionSupported + '}';
	}
}
