/*
 * Tracks the progress of one device in an installation run. A fixed description and serial number
 * are paired with a status and task that change together through setInstallationStatus. The object
 * is sent through an Android Parcel with both enums written by name.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationTask;

public class InstallItem implements Parcelable {

    private final String description;
    private final String serialNumber;
    private DeviceInstallationStatus.Result installationStatus;
    private DeviceInstallationTask deviceInstallationTask;

    /**
     * A new item starts with both status and task set to UNDEFINED, so they are non-null before
     * any update.
     */
    public InstallItem(String description, String serialNumber) {
        this.description = description;
        this.serialNumber = serialNumber;
        this.installationStatus = DeviceInstallationStatus.Result.UNDEFINED;
        this.deviceInstallationTask = DeviceInstallationTask.UNDEFINED;
    }

    public String getDescription() {
        return description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceInstallationStatus.Result getInstallationStatus() {
        return installationStatus;
    }

    public DeviceInstallationTask getDeviceInstallationTask() {
        return deviceInstallationTask;
    }

    /**
     * Status and task are set in one call so they always describe the same step. Both must be
     * non-null when the item is written to a parcel, because writeToParcel calls name() on each.
     */
    public void setInstallationStatus(DeviceInstallationStatus.Result installationStatus, DeviceInstallationTask deviceInstallationTask) {
        this.installationStatus = installationStatus;
        this.deviceInstallationTask = deviceInstallationTask;
    }

    protected InstallItem(Parcel in) {
        description = in.readString();
        serialNumber = in.readString();
        // Reads in the order writeToParcel writes. valueOf throws IllegalArgumentException if a
        // name does not match a constant, for example when sender and receiver have different enum
        // constants.
        installationStatus = DeviceInstallationStatus.Result.valueOf(in.readString());
        deviceInstallationTask = DeviceInstallationTask.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(serialNumber);
        dest.writeString(installationStatus.name());
        dest.writeString(deviceInstallationTask.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InstallItem> CREATOR = new Parcelable.Creator<InstallItem>() {
        @Override
        public InstallItem createFromParcel(Parcel in) {
            return new InstallItem(in);
        }

        @Override
        public InstallItem[] newArray(int size) {
            return new InstallItem[size];
        }
    };
}
