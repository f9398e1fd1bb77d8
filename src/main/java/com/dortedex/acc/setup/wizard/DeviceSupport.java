/*
 * Decides whether a discovered device can be installed. Its model must not be on the installation
 * blacklist, its firmware must meet the minimum for its product type, and its best supported
 * VmdType must be VMD3.
 */
package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.data.Version;

public final class DeviceSupport {
    private static final Version MINIMUM_CAMERA_FIRMWARE_VERSION = Version.fromString("5.50.5");
    private static final Version MINIMUM_VIDEO_ENCODER_FIRMWARE_VERSION = Version.fromString("5.50.5");
    private static final Version MINIMUM_DOORSTATION_FIRMWARE_VERSION = Version.fromString("1.58");

    private final ModelBlacklist modelBlacklist;

    public DeviceSupport() {
        this(new ModelBlacklist(AccApplication.getContext()));
    }

    /**
     * Takes the blacklist directly instead of building one from the application context.
     */
    DeviceSupport(ModelBlacklist modelBlacklist) {
        this.modelBlacklist = modelBlacklist;
    }

    /**
     * All three checks must pass. The blacklist lookup runs first, and the && chain stops at the
     * first failure.
     */
    public boolean isDeviceSupported(String modelName, Version deviceFirmwareVersion, VmdType deviceBestSupportedVmd, ProductType type) {
        return !modelBlacklist.isOnInstallationBlacklist(modelName) &&
                isFirmwareSupported(deviceFirmwareVersion, type) &&
                isCompatibleVmdSupported(deviceBestSupportedVmd);
    }

    /**
     * Example: a camera on 5.50.4 fails and a door station on 1.58 passes. UNKNOWN types pass
     * whatever their firmware, and any other type value falls through to the final false.
     */
    public static boolean isFirmwareSupported(Version deviceFirmwareVersion, ProductType type) {
        switch (type) {
            case CAMERA:
                return deviceFirmwareVersion.isGreaterThanOrEqual(MINIMUM_CAMERA_FIRMWARE_VERSION);
            case VIDEO_ENCODER:
                return deviceFirmwareVersion.isGreaterThanOrEqual(MINIMUM_VIDEO_ENCODER_FIRMWARE_VERSION);
            case DOOR_STATION:
                return deviceFirmwareVersion.isGreaterThanOrEqual(MINIMUM_DOORSTATION_FIRMWARE_VERSION);
            case UNKNOWN:
                return true;
        }

        return false;
    }

    private static boolean isCompatibleVmdSupported(VmdType deviceBestSupportedVmd) {
        return deviceBestSupportedVmd == VmdType.VMD3;
    }
}
