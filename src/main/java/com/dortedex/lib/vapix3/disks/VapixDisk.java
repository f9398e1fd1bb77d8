/*
 * Holds one disk entry from a disk list reply. It is built either by the XML reader through the
 * annotated private constructor or by code through the public typed constructor. Both paths end in
 * the private constructor, which stores the raw attribute strings and fills defaults for the four
 * optional attributes. It then derives the typed cleanup policy, flags and file system from those
 * strings. All fields are final. equals and hashCode compare the raw strings as well as the
 * derived values.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Local storage disk. This is what's returned by a local storage disk list request.
 */
@Root(strict = false)
public class VapixDisk {
    /**
     * Each attribute string is kept beside the typed field derived from it, for example
     * lockedString and locked. The strings mirror the XML text exactly.
     */
    @Attribute(name = "diskid")
    private final String id;

    @Attribute(name = "name")
    private final String name;

    @Attribute(name = "totalsize")
    private final long totalSize;

    @Attribute(name = "freesize")
    private final long freeSize;

    @Attribute(name = "cleanuplevel")
    private final int cleanupLevel;

    @Attribute(name = "cleanupmaxage")
    private final int cleanupMaxAge;

    @Attribute(name = "cleanuppolicy")
    private final String cleanupPolicyString;

    private final CleanupPolicy cleanupPolicy;

    @Attribute(name = "locked")
    private final String lockedString;

    private final boolean locked;

    @Attribute(name = "full")
    private final String fullString;

    private final boolean full;

    @Attribute(name = "readonly")
    private final String readOnlyString;

    private final boolean readOnly;

    @Attribute(name = "status")
    private final String status;

    @Attribute(name = "group")
    private final String group;

    /**
     * Set to "none" by the private constructor when the attribute is absent.
     */
    @Attribute(name = "requiredfilesystem", required = false)
    private final String requiredFileSystem;

    @Attribute(name = "encryptionenabled", required = false)
    private final String encryptionEnabledString;

    private final boolean encryptionEnabled;

    @Attribute(name = "diskencrypted", required = false)
    private final String diskEncryptedString;

    private final boolean diskEncrypted;

    /**
     * An absent filesystem attribute becomes "illegal", which stringToFileSystem maps to NONE.
     */
    @Attribute(name = "filesystem", required = false)
    private final String fileSystemString;

    private final VapixDiskFileSystem fileSystem;

    /**
     * Converts typed values to their XML spellings before delegating. locked, full and readOnly
     * become "yes"/"no", the two encryption flags become "1"/"0", and the file system goes through
     * fileSystemToString. Example: locked true and encryptionEnabled false store "yes" and "0",
     * which parseBoolean reads back as true and false. A null cleanupPolicy or fileSystem throws
     * NullPointerException.
     */
    public VapixDisk(String id, String name, long totalSize, long freeSize, int cleanupLevel,
                     int cleanupMaxAge, CleanupPolicy cleanupPolicy, boolean locked, boolean full,
                     boolean readOnly, String status, String group, String requiredFileSystem,
                     boolean encryptionEnabled, boolean diskEncrypted,
                     VapixDiskFileSystem fileSystem) {
        this(id, name, totalSize, freeSize, cleanupLevel, cleanupMaxAge,
                cleanupPolicy.xmlRepresentation, locked ? "yes" : "no", full ? "yes" : "no", readOnly ? "yes" : "no",
                status, group, requiredFileSystem, encryptionEnabled ? "1" : "0", diskEncrypted ? "1" : "0",
                fileSystemToString(fileSystem));
    }

    /**
     * The Simple XML reader calls this constructor, matching each parameter to the attribute of
     * the same name. Attributes without required = false must be present in the element, or the
     * read fails.
     */
    private VapixDisk(@Attribute(name = "diskid") String id,
                      @Attribute(name = "name") String name,
                      @Attribute(name = "totalsize") long totalSize,
                      @Attribute(name = "freesize") long freeSize,
                      @Attribute(name = "cleanuplevel") int cleanupLevel,
                      @Attribute(name = "cleanupmaxage") int cleanupMaxAge,
                      @Attribute(name = "cleanuppolicy") String cleanupPolicyString,
                      @Attribute(name = "locked") String lockedString,
                      @Attribute(name = "full") String fullString,
                      @Attribute(name = "readonly") String readOnlyString,
                      @Attribute(name = "status") String status,
                      @Attribute(name = "group") String group,
                      @Attribute(name = "requiredfilesystem", required = false)
                              String requiredFileSystem,
                      @Attribute(name = "encryptionenabled", required = false)
                              String encryptionEnabledString,
                      @Attribute(name = "diskencrypted", required = false)
                              String diskEncryptedString,
                      @Attribute(name = "filesystem", required = false)
                              String fileSystemString) {
        // Defaults are applied before assignment, so the derived values below and equals/hashCode
        // never see null for these four attributes.
        if (requiredFileSystem == null) {
            requiredFileSystem = "none";
        }
        if (encryptionEnabledString == null) {
            encryptionEnabledString = "0";
        }
        if (diskEncryptedString == null) {
            diskEncryptedString = "0";
        }
        if (fileSystemString == null) {
            fileSystemString = "illegal";
        }
        this.id = id;
        this.name = name;
        this.totalSize = totalSize;
        this.freeSize = freeSize;
        this.cleanupLevel = cleanupLevel;
        this.cleanupMaxAge = cleanupMaxAge;
        this.cleanupPolicyString = cleanupPolicyString;
        this.lockedString = lockedString;
        this.fullString = fullString;
        this.readOnlyString = readOnlyString;
        this.status = status;
        this.group = group;
        this.requiredFileSystem = requiredFileSystem;
        this.encryptionEnabledString = encryptionEnabledString;
        this.diskEncryptedString = diskEncryptedString;
        this.fileSystemString = fileSystemString;

        // Derivation runs after every string is stored. An unknown cleanuppolicy or filesystem
        // text throws IllegalArgumentException here and aborts construction.
        cleanupPolicy = CleanupPolicy.fromXmlString(cleanupPolicyString);
        locked = parseBoolean(lockedString);
        full = parseBoolean(fullString);
        readOnly = parseBoolean(readOnlyString);
        encryptionEnabled = parseBoolean(this.encryptionEnabledString);
        diskEncrypted = parseBoolean(this.diskEncryptedString);
        fileSystem = stringToFileSystem(this.fileSystemString);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getFreeSize() {
        return freeSize;
    }

    public int getCleanupLevel() {
        return cleanupLevel;
    }

    public int getCleanupMaxAge() {
        return cleanupMaxAge;
    }

    public CleanupPolicy getCleanupPolicy() {
        return cleanupPolicy;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getStatus() {
        return status;
    }

    public String getGroup() {
        return group;
    }

    public String getRequiredFileSystem() {
        return requiredFileSystem;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public boolean isDiskEncrypted() {
        return diskEncrypted;
    }

    public VapixDiskFileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Only "yes", "1" and "true" count as true, compared case-sensitively. "no", "0", "YES" and
     * null all give false.
     */
    private static boolean parseBoolean(String string) {
        return "yes".equals(string) || "1".equals(string) || "true".equals(string);
    }

    /**
     * NONE is written as "illegal", the spelling that stringToFileSystem turns back into NONE, so
     * NONE round-trips through the two methods. The throw is reached only for a constant that none
     * of the four cases names.
     */
    private static String fileSystemToString(VapixDiskFileSystem fileSystem) {
        switch (fileSystem) {
            case EXT4:
                return "ext4";
            case NONE:
                return "illegal";
            case VFAT:
                return "vfat";
            case CIFS:
                return "cifs";
        }
        throw new IllegalArgumentException("Illegal file system: " + fileSystem);
    }

    /**
     * Exact, case-sensitive match against four spellings. "ext4" gives EXT4, while "EXT4" or
     * "ntfs" throws IllegalArgumentException.
     */
    private static VapixDiskFileSystem stringToFileSystem(String fileSystem) {
        if (fileSystem.equals("ext4")) {
            return VapixDiskFileSystem.EXT4;
        } else if (fileSystem.equals("illegal")) {
            return VapixDiskFileSystem.NONE;
        } else if (fileSystem.equals("vfat")) {
            return VapixDiskFileSystem.VFAT;
        } else if (fileSystem.equals("cifs")) {
            return VapixDiskFileSystem.CIFS;
        }
        throw new IllegalArgumentException("Illegal file system: " + fileSystem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixDisk vapixDisk = (VapixDisk) o;

        // Primitive fields are compared first as a cheap early exit. The raw strings are compared
        // too, so a disk read with "true" differs from one read with "yes" even though both have
        // locked true.
        if (totalSize != vapixDisk.totalSize) return false;
        if (freeSize != vapixDisk.freeSize) return false;
        if (cleanupLevel != vapixDisk.cleanupLevel) return false;
        if (cleanupMaxAge != vapixDisk.cleanupMaxAge) return false;
        if (locked != vapixDisk.locked) return false;
        if (full != vapixDisk.full) return false;
        if (readOnly != vapixDisk.readOnly) return false;
        if (encryptionEnabled != vapixDisk.encryptionEnabled) return false;
        if (diskEncrypted != vapixDisk.diskEncrypted) return false;
        if (!id.equals(vapixDisk.id)) return false;
        if (!name.equals(vapixDisk.name)) return false;
        if (!cleanupPolicyString.equals(vapixDisk.cleanupPolicyString)) return false;
        if (!lockedString.equals(vapixDisk.lockedString)) return false;
        if (!fullString.equals(vapixDisk.fullString)) return false;
        if (!readOnlyString.equals(vapixDisk.readOnlyString)) return false;
        if (!status.equals(vapixDisk.status)) return false;
        if (!group.equals(vapixDisk.group)) return false;
        if (!requiredFileSystem.equals(vapixDisk.requiredFileSystem)) return false;
        if (!encryptionEnabledString.equals(vapixDisk.encryptionEnabledString)) return false;
        if (!diskEncryptedString.equals(vapixDisk.diskEncryptedString)) return false;
        return cleanupPolicy == vapixDisk.cleanupPolicy;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        // Folds each 64-bit size into an int by XOR of its two halves. For example, 4294967301
        // (high word 1, low word 5) contributes 1 ^ 5 = 4.
        result = 31 * result + (int) (totalSize ^ (totalSize >>> 32));
        result = 31 * result + (int) (freeSize ^ (freeSize >>> 32));
        result = 31 * result + cleanupLevel;
        result = 31 * result + cleanupMaxAge;
        result = 31 * result + cleanupPolicyString.hashCode();
        result = 31 * result + lockedString.hashCode();
        result = 31 * result + fullString.hashCode();
        result = 31 * result + readOnlyString.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + group.hashCode();
        result = 31 * result + requiredFileSystem.hashCode();
        result = 31 * result + encryptionEnabledString.hashCode();
        result = 31 * result + diskEncryptedString.hashCode();
        result = 31 * result + cleanupPolicy.hashCode();
        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (full ? 1 : 0);
        result = 31 * result + (readOnly ? 1 : 0);
        result = 31 * result + (encryptionEnabled ? 1 : 0);
        result = 31 * result + (diskEncrypted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Of the raw flag strings, only fullString is printed. The other flags appear only as
        // their derived booleans.
        return "VapixDisk{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", totalSize=" + totalSize +
                ", freeSize=" + freeSize +
                ", cleanupLevel=" + cleanupLevel +
                ", cleanupMaxAge=" + cleanupMaxAge +
                ", fullString='" + fullString + '\'' +
                ", status='" + status + '\'' +
                ", group='" + group + '\'' +
                ", requiredFileSystem='" + requiredFileSystem + '\'' +
                ", cleanupPolicy=" + cleanupPolicy +
                ", locked=" + locked +
                ", full=" + full +
                ", readOnly=" + readOnly +
                ", encryptionEnabled=" + encryptionEnabled +
                ", diskEncrypted=" + diskEncrypted +
                '}';
    }

    /**
     * Maps the cleanuppolicy attribute text to a constant. The public VapixDisk constructor writes
     * xmlRepresentation back as that text.
     */
    public enum CleanupPolicy {
        NONE("none"),
        FIFO("fifo");

        private final String xmlRepresentation;

        CleanupPolicy(String xmlRepresentation) {
            this.xmlRepresentation = xmlRepresentation;
        }

        /**
         * Linear scan over the constants with exact, case-sensitive matching. "fifo" gives FIFO,
         * while "FIFO" or null throws IllegalArgumentException.
         */
        public static CleanupPolicy fromXmlString(String xml) {
            for (CleanupPolicy cleanupPolicy : CleanupPolicy.values()) {
                if (cleanupPolicy.xmlRepresentation.equals(xml)) {
                    return cleanupPolicy;
                }
            }
            throw new IllegalArgumentException("Invalid cleanuppolicy: " + xml);
        }
    }
}
