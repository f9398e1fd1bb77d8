package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Used to enable the auto disk cleanup functionality in a camera.
 */
class AutoDiskCleanupInstallation {
    /**
     * The group of the disk will be inserted into the parameter.
     */
    static final String PARAM_STORAGE_DISK_ID_CLEANUP_POLICY_ACTIVE =
            "Storage.%s.CleanupPolicyActive";
    /**
     * The group of the disk will be inserted into the parameter.
     */
    static final String PARAM_STORAGE_DISK_ID_CLEANUP_MAX_AGE = "Storage.%s.CleanupMaxAge";

    /**
     * Value written to the cleanup policy parameter of the disk group.
     */
    static final String PARAM_VALUE_FIFO = "fifo";

    /**
     * Max value of clean-up age
     */
    static final String PARAM_VALUE_CLEANUP_MAX_AGE_DAYS = "7000";

    private final ParamClient paramClient;

    AutoDiskCleanupInstallation() {
        this(new ParamClient());
    }

    AutoDiskCleanupInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    Task<Void> setAutoDiskCleanupAsync(VapixDevice device, VapixDisk disk, CancellationToken ct) {
        AxisLog.i("Enabling automatic cleanup of disk " + disk.getId() + " on " + device
                .getAddress());

        Map<String,String> parameters = new HashMap<>();
        // Locale.US keeps the key free of locale-specific formatting. The group is inserted as
        // given, so a group "S0" gives "Storage.S0.CleanupPolicyActive".
        String cleanupPolicyParamKey = String.format(Locale.US,
                PARAM_STORAGE_DISK_ID_CLEANUP_POLICY_ACTIVE, disk.getGroup());
        parameters.put(cleanupPolicyParamKey, PARAM_VALUE_FIFO);

        String cleanupMaxAgeParamKey = String.format(Locale.US,
                PARAM_STORAGE_DISK_ID_CLEANUP_MAX_AGE, disk.getGroup());
        parameters.put(cleanupMaxAgeParamKey, PARAM_VALUE_CLEANUP_MAX_AGE_DAYS);

        // Both parameters go to the device in one call, and the returned task completes with that
        // call.
        return paramClient.setParametersAsync(device, ct, parameters);
    }
}
