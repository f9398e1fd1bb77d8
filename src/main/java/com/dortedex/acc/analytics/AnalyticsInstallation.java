/*
 * Summarises a list of device installation instructions into analytics events, but only when
 * analytics is enabled. The public entry point first logs one event with the device count, then
 * one event per instruction with a bundle describing that device's storage and firmware version.
 * The storage label comes from collecting the distinct storage types across all of a device's
 * video sources and collapsing them into one value.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.analytics.events.constants.EventType;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AnalyticsInstallation {

    private static class Params {
        static final String INSTALLATION_START_NBR_OF_DEVICES = "nbr_of_devices";
        static final String INSTALLATION_DEVICE_STORAGE = "device_storage";
        static final String INSTALLATION_DEVICE_FIRMWARE = "device_firmware";
    }

    /**
     * Placeholder type for a video source without storage info; a device whose sources all lack it
     * goes through the single-type branch and also ends as storage_none.
     */
    private static final String STORAGE_NONE = "none";
    private static final String STORAGE_PREFIX = "storage_";
    private static final String INSTALLATION_DEVICE_STORAGE_NONE = "storage_none";
    private static final String INSTALLATION_DEVICE_STORAGE_MIXED = "storage_mixed";

    /**
     * Package-private, so the bundle can be built without logging. Example: sources with types A
     * and A give storage_a; type A plus a source with no storage info gives the set {A, none}, so
     * storage_mixed; a device with no video sources gives storage_none.
     */
    static Bundle buildDeviceInstallationDataParams(DeviceInstallationInstruction installationInstruction) {
        Bundle deviceInstallationDataParams = new Bundle();

        Set<String> storageTypesFound = new HashSet<>();
        for (InstallationVideoSource vs : installationInstruction.getVideoSources().values()) {
            InstallationStorageInfo storageInfo = vs.getStorageInfo();
            storageTypesFound.add(storageInfo != null ? storageInfo.getStorageType().toString() : STORAGE_NONE);
        }

        String storageType;
        if (storageTypesFound.isEmpty()) {
            storageType = INSTALLATION_DEVICE_STORAGE_NONE;
        } else if (storageTypesFound.size() > 1) {
            storageType = INSTALLATION_DEVICE_STORAGE_MIXED;
        } else {
            storageType = STORAGE_PREFIX + storageTypesFound.iterator().next().toLowerCase(Locale.US);
        }
        deviceInstallationDataParams.putString(Params.INSTALLATION_DEVICE_STORAGE, storageType);
        deviceInstallationDataParams.putString(Params.INSTALLATION_DEVICE_FIRMWARE,
                installationInstruction.getFirmwareVersion().getAsString());

        return deviceInstallationDataParams;
    }

    private static void logInstallationNumberOfDevices(int numberOfDevices) {
        Bundle installation_start_params = new Bundle();
        installation_start_params.putInt(Params.INSTALLATION_START_NBR_OF_DEVICES, numberOfDevices);

        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.START, AccEvent.INSTALL, installation_start_params,
                EventType.INFO);
    }

    private static void logStorageFromInstallationData(List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        for (DeviceInstallationInstruction deviceInstallationInstruction : deviceInstallationInstructions) {
            Bundle installation_data_params = buildDeviceInstallationDataParams(deviceInstallationInstruction);
            AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.START, AccEvent.INSTALL_DEVICE_DATA,
                    installation_data_params, EventType.INFO);
        }
    }

    public static void logInstallationData(List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        // The check sits before the count event, so neither the count nor any per-device bundle is
        // built when analytics is off.
        if (!DataAnalyticsManager.isAnalyticsEnabled()) {
            return;
        }

        // The count is logged before the per-device data; an empty list still logs a count of zero
        // and no device events.
        logInstallationNumberOfDevices(deviceInstallationInstructions.size());
        logStorageFromInstallationData(deviceInstallationInstructions);
    }

    private AnalyticsInstallation() { }
}
