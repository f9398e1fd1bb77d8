/*
 * Describes one file system a disk supports, built from the XML attributes name, nicename and an
 * optional requiredfssupported flag. Construction maps the name onto a VapixDiskFileSystem
 * constant and parses the flag string, so a bad name makes the whole object fail to build. The
 * public constructor turns a nullable Boolean into a string and reuses the annotated constructor,
 * so parsed and hand-built objects follow the same defaulting and mapping.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;

public class VapixFileSystemCapabilities {

	@Attribute(name = "name")
	private final String name;

	@Attribute(name = "nicename")
	private final String niceName;

	@Attribute(name = "requiredfssupported", required = false)
	private final String requiredFsSupportedString;

	private final VapixDiskFileSystem fileSystem;

	private final boolean requiredFsSupported;

	public VapixFileSystemCapabilities(String name, String niceName, Boolean requiredFsSupported) {
		// A null Boolean becomes a null string, which the next constructor replaces with "0",
		// giving false.
		this(name, niceName, booleanToString(requiredFsSupported));
	}

	private VapixFileSystemCapabilities(@Attribute(name = "name") String name,
			                           @Attribute(name = "nicename") String niceName,
			@Attribute(name = "requiredfssupported", required = false) String requiredFsSupportedString) {
		if (requiredFsSupportedString == null) {
			requiredFsSupportedString = "0";
		}
		this.name = name;
		this.niceName = niceName;
		this.requiredFsSupportedString = requiredFsSupportedString;
		// Mapping here means any unrecognised name throws IllegalArgumentException while the
		// object is being read, rather than when getFileSystem is later called.
		this.fileSystem = nameToFileSystem(name);

		requiredFsSupported = parseBoolean(requiredFsSupportedString);
	}

	/**
	 * Exact, case-sensitive match: "ext4" to EXT4, "illegal" to NONE, "vfat" to VFAT, "cifs" to
	 * CIFS; "EXT4" throws IllegalArgumentException, and a null name throws NullPointerException
	 * from the string switch.
	 */
	private static VapixDiskFileSystem nameToFileSystem(String name) {
		switch (name) {
			case "ext4":
				return VapixDiskFileSystem.EXT4;

			case "illegal":
				return VapixDiskFileSystem.NONE;

			case "vfat":
				return VapixDiskFileSystem.VFAT;

			case "cifs":
				return VapixDiskFileSystem.CIFS;

			default:
				throw new IllegalArgumentException("Illegal file system: " + name);
		}
	}

	public String getName() {
		return name;
	}

	public String getNiceName() {
		return niceName;
	}

	public boolean isRequiredFsSupported() {
		return requiredFsSupported;
	}

	public VapixDiskFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * Only "1" or "true" give true; anything else, including null, gives false.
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

		VapixFileSystemCapabilities that = (VapixFileSystemCapabilities) o;

		if (requiredFsSupported != that.requiredFsSupported)
			return false;
		// String fields are compared null-safely here, so two objects with null niceName are
		// equal.
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
			return false;
		if (requiredFsSupportedString != null ? !requiredFsSupportedString.equals(that.requiredFsSupportedString)
				                              : that.requiredFsSupportedString != null)
			return false;
		// Enum constants are singletons, so == is enough.
		return fileSystem == that.fileSystem;
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
		result = 31 * result + (requiredFsSupportedString != null ? requiredFsSupportedString.hashCode() : 0);
		result = 31 * result + (requiredFsSupported ? 1 : 0);
		// Matches the fields equals checks, keeping equal objects' hashes equal.
		result = 31 * result + (fileSystem != null ? fileSystem.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VapixFileSystemCapabilities{" + "name='" + name + '\'' + ", niceName='" + niceName + '\''
				+ ", requiredFsSupportedString='" + requiredFsSupportedString + '\'' + ", requiredFsSupported=" +
				requiredFsSupported + ", fileSystem=" + fileSystem + '}';
	}
}
