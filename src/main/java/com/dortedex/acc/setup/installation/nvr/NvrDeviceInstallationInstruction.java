/*
 * Groups installation instructions by the NVR storage they point to. getNvrDevices walks each
 * NVR-type storage entry of every device. For each entry it collects the devices whose NVR entries
 * share its host name, and builds one instance holding that storage info, the serial numbers of
 * those devices and the storage's serial number. Results go into a HashSet, so entries that
 * produce equal instances (same device list, storage info and serial) collapse into one through
 * equals and hashCode.
 */
package com.dortedex.acc.setup.installation.nvr;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NvrDeviceInstallationInstruction {
    /**
     * Filled from each connected device's getSerialNumber() value, in the order the devices appear
     * in the input list.
     */
    private final List<String> macAddressesOfDevicesConnectedToNvr;
    private final InstallationNvrStorageInfo storageInfo;
    private final String serialNumber;

    private NvrDeviceInstallationInstruction(InstallationNvrStorageInfo nvrStorageInfo, List<DeviceInstallationInstruction> devicesConnectedToNvr, String serialNumber) {
        this.serialNumber = serialNumber;
        // A new list is built here, so later changes to the caller's device list do not change
        // this one.
        this.macAddressesOfDevicesConnectedToNvr = new ArrayList<>();

        for (DeviceInstallationInstruction deviceInstallationInstruction : devicesConnectedToNvr) {
            macAddressesOfDevicesConnectedToNvr.add(deviceInstallationInstruction.getSerialNumber());
        }

        storageInfo = nvrStorageInfo;
    }

    /**
     * Example: devices A and B each have an NVR entry for host h, and C has none. A's entry and
     * B's entry each yield an instance listing the serials of A and B, and the set keeps one of
     * them or both depending on whether the two entries compare equal. An empty input gives an
     * empty set.
     */
    public static Set<NvrDeviceInstallationInstruction> getNvrDevices(List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        Set<NvrDeviceInstallationInstruction> nvrList = new HashSet<>();

        for (DeviceInstallationInstruction device : deviceInstallationInstructions){
            for (InstallationNvrStorageInfo storageInfo : getNvrStorageInfos(device)) {
                nvrList.add(new NvrDeviceInstallationInstruction(storageInfo, getDevicesConnectedToNvr(storageInfo, deviceInstallationInstructions), storageInfo.getSerialNumber()));
            }
        }

        return nvrList;
    }

    public List<String> getConnectedDevices() {
        return macAddressesOfDevicesConnectedToNvr;
    }

    public InstallationNvrStorageInfo getStorageInfo() {
        return storageInfo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * A device is added once per matching NVR entry, so a device with two entries on the same host
     * appears twice in the result.
     */
    private static List<DeviceInstallationInstruction> getDevicesConnectedToNvr(InstallationNvrStorageInfo nvrStorageInfo, List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        List<DeviceInstallationInstruction> nvrConnectedDevices = new ArrayList<>();

        for (DeviceInstallationInstruction device : deviceInstallationInstructions) {
            for (InstallationNvrStorageInfo storageInfo : getNvrStorageInfos(device)) {
                if (storageInfo.hasSameHostName(nvrStorageInfo)) {
                    nvrConnectedDevices.add(device);
                }
            }
        }

        return nvrConnectedDevices;
    }

    private static List<InstallationNvrStorageInfo> getNvrStorageInfos(DeviceInstallationInstruction device) {
        List<InstallationNvrStorageInfo> nvrStorageInfos = new ArrayList<>();

        for (InstallationStorageInfo storageInfo : device.getStorageInfos()){
            // Null entries are skipped; the cast expects every entry typed NVR to be an
            // InstallationNvrStorageInfo and throws ClassCastException otherwise.
            if (storageInfo != null && storageInfo.getStorageType() == StorageType.NVR) {
                nvrStorageInfos.add((InstallationNvrStorageInfo) storageInfo);
            }
        }

        return nvrStorageInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NvrDeviceInstallationInstruction)) return false;

        NvrDeviceInstallationInstruction that = (NvrDeviceInstallationInstruction) o;

        // List equality depends on order, so the same devices listed in a different order make two
        // instances unequal.
        if (macAddressesOfDevicesConnectedToNvr != null ? !macAddressesOfDevicesConnectedToNvr.equals(that.macAddressesOfDevicesConnectedToNvr) : that.macAddressesOfDevicesConnectedToNvr != null)
            return false;
        if (storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null)
            return false;
        return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, which the HashSet in getNvrDevices needs to merge
        // equal instances.
        int result = macAddressesOfDevicesConnectedToNvr != null ? macAddressesOfDevicesConnectedToNvr.hashCode() : 0;
        result = 31 * result + (storageInfo != null ? storageInfo.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrDeviceInstallationInstruction{" +
                "macAddressesOfDevicesConnectedToNvr=" + macAddressesOfDevicesConnectedToNvr +
                ", storageInfo=" + storageInfo +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}
