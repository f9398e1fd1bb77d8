package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds an immutable snapshot of an installation: its id, current stage, progress from 0 to 100,
 * and one status per device. The constructor rejects nulls and out-of-range progress, and copies
 * the device list into an unmodifiable list, so later changes to the caller's list do not show
 * through. The stage travels through a Parcel as its enum ordinal. Writer and reader must
 * therefore use the same InstallationTask constant order, or the stage will read back as a
 * different value.
 */
public class InstallationStatus implements Parcelable {

    public static final Creator<InstallationStatus> CREATOR = new Creator<InstallationStatus>() {
        @Override
        public InstallationStatus createFromParcel(Parcel source) {
            String id = source.readString();
            // Reads back the ordinal written by writeToParcel. An ordinal outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            InstallationTask installationTask = InstallationTask.values()[source.readInt()];
            int totalProgress = source.readInt();
            List<DeviceInstallationStatus> statuses = source.createTypedArrayList(DeviceInstallationStatus.CREATOR);
            return new InstallationStatus(id, installationTask, totalProgress, statuses);
        }

        @Override
        public InstallationStatus[] newArray(int size) {
            return new InstallationStatus[size];
        }
    };
    private final String id;
    private final InstallationTask installationTask;
    private final int totalProgress;
    private final List<DeviceInstallationStatus> deviceInstallationStatuses;

    InstallationStatus(String id, InstallationTask installationTask,
                       int totalProgress, List<DeviceInstallationStatus> deviceInstallationStatuses) {
        if (id == null) {
            throw new IllegalArgumentException("id");
        }
        if (installationTask == null) {
            throw new IllegalArgumentException("installationTask");
        }
        if (deviceInstallationStatuses == null) {
            throw new IllegalArgumentException("deviceInstallationStatuses");
        }
        // Rejects anything outside 0 to 100. For example, 101 throws with the message
        // "totalProgress: 101".
        if (totalProgress < 0 || totalProgress > 100) {
            throw new IllegalArgumentException("totalProgress: " + totalProgress);
        }

        this.id = id;
        this.installationTask = installationTask;
        this.totalProgress = totalProgress;
        // Copying first means only this object can see the list, and wrapping it makes the
        // getter's return value read-only.
        this.deviceInstallationStatuses = Collections.unmodifiableList(
                new ArrayList<>(deviceInstallationStatuses));
    }

    public String getId() {
        return id;
    }

    public InstallationTask getInstallationTask() {
        return installationTask;
    }

    /**
     * @return A value from 0 to 100 that represents the installation progress.
     */
    public int getTotalProgress() {
        return totalProgress;
    }

    public boolean isDone() {
        return installationTask == InstallationTask.DONE;
    }

    /**
     * Installation is considered successful if:
     * <p>
     * * Installation is done
     * * All device installations was successful
     *
     * @return true if installation was successful.
     */
    public boolean isSuccessful() {
        // A status that is not yet at DONE is never successful, even if every device has already
        // succeeded.
        if (!isDone()) {
            return false;
        }
        // With an empty device list the loop never runs, so a DONE status with no devices counts
        // as successful.
        for (DeviceInstallationStatus status : deviceInstallationStatuses) {
            if (status.getResult() != DeviceInstallationStatus.Result.SUCCESS) {
                return false;
            }
        }
        return true;
    }

    public List<DeviceInstallationStatus> getDeviceInstallationStatuses() {
        return deviceInstallationStatuses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(installationTask.ordinal());
        dest.writeInt(totalProgress);
        dest.writeTypedList(deviceInstallationStatuses);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstallationStatus that = (InstallationStatus) o;

        if (totalProgress != that.totalProgress) return false;
        if (!id.equals(that.id)) return false;
        if (installationTask != that.installationTask) return false;
        // List equality compares the device statuses pairwise in order, using their own equals.
        return deviceInstallationStatuses.equals(that.deviceInstallationStatuses);

    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + installationTask.hashCode();
        result = 31 * result + totalProgress;
        result = 31 * result + deviceInstallationStatuses.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InstallationStatus{" +
                "id='" + id + '\'' +
                ", installationTask=" + installationTask +
                ", totalProgress=" + totalProgress +
                ", deviceInstallationStatuses=" + deviceInstallationStatuses +
                '}';
    }
}
