/*
 * Builds the query parameter maps for each local storage disk request as plain string key-value
 * pairs. The class has no state and cannot be instantiated. Disks are addressed by the diskid key.
 * The file-system enums become lower-case names, and each builder accepts only the subset of file
 * systems its request takes.
 */
package com.dortedex.lib.vapix3.disks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {
    private RequestBuilder() {}

    static Map<String, String> makeListDisksRequest() {
        // Returns an immutable single-entry map, so callers cannot add parameters to it. The
        // capabilities request behaves the same way.
        return Collections.singletonMap("diskid", "all");
    }

    /**
     * Accepts CIFS, EXT4 and VFAT. NONE, or any other constant, throws IllegalArgumentException,
     * and a null fileSystem makes the switch throw NullPointerException.
     */
    static Map<String, String> makeFormatDiskRequest(String diskId, VapixDiskFileSystem fileSystem) {
        Map<String, String> params = new HashMap<>(2);
        params.put("diskid", diskId);
        switch (fileSystem) {
            case CIFS:
                params.put("filesystem", "cifs");
                break;
            case EXT4:
                params.put("filesystem", "ext4");
                break;
            case VFAT:
                params.put("filesystem", "vfat");
                break;
            default:
                throw new IllegalArgumentException("File system not allowed: " + fileSystem);
        }
        return params;
    }

    static Map<String, String> makeMountDiskRequest(String diskId) {
        Map<String, String> params = new HashMap<>(2);
        // The mount and unmount maps carry an action key, which the format map does not.
        params.put("action", "mount");
        params.put("diskid", diskId);
        return params;
    }

    static Map<String, String> makeUnmountDiskRequest(String diskId) {
        Map<String, String> params = new HashMap<>(2);
        params.put("action", "unmount");
        params.put("diskid", diskId);
        return params;
    }

    static Map<String, String> makeGetDiskCapabilitiesRequest(String diskId) {
        return Collections.singletonMap("diskid", diskId);
    }

    /**
     * Unlike the format request, this one allows NONE and maps it to "none", while CIFS falls to
     * the default branch and is rejected.
     */
    static Map<String, String> makeSetRequiredFileSystemRequest(String diskId,
                                                                VapixDiskFileSystem requiredFileSystem) {
        Map<String, String> params = new HashMap<>(3);
        // The three builders that change disk settings add schemaversion "1". The list, format,
        // mount, capability and job builders do not.
        params.put("schemaversion", "1");
        params.put("diskid", diskId);
        switch (requiredFileSystem) {
            case EXT4:
                params.put("filesystem", "ext4");
                break;
            case VFAT:
                params.put("filesystem", "vfat");
                break;
            case NONE:
                params.put("filesystem", "none");
                break;
            default:
                throw new IllegalArgumentException("Unsupported file system: " + requiredFileSystem);
        }
        return params;
    }

    static Map<String, String> makeEnableDiskEncryptionRequest(String diskId, String passphrase) {
        Map<String, String> params = new HashMap<>(3);
        params.put("schemaversion", "1");
        params.put("diskid", diskId);
        params.put("passphrase", passphrase);
        return params;
    }

    static Map<String, String> makeDisableDiskEncryptionRequest(String diskId) {
        Map<String, String> params = new HashMap<>(2);
        params.put("schemaversion", "1");
        params.put("diskid", diskId);
        return params;
    }

    /**
     * The job ID is sent as its decimal text, so 42 becomes "42".
     */
    static Map<String, String> makeJobRequest(String diskId, int jobId) {
        Map<String, String> params = new HashMap<>(2);
        params.put("diskid", diskId);
        params.put("jobid", Integer.toString(jobId));
        return params;
    }
}
