/*
 * Fixed snapshot of one device's installation: serial number, overall progress from 0 to 100, the
 * task involved, a result and an optional exception. Package-private factories produce the allowed
 * shapes: not started and ongoing with result UNDEFINED, and success and failure both at 100
 * percent. The constructor enforces the progress range and a non-null task and result. The parcel
 * reader also goes through the constructor, so bad values read back fail the same way. equals and
 * hashCode cover all five fields.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInstallationStatus implements Parcelable {

    /**
     * The not-started and ongoing factories use UNDEFINED for a status whose installation has not
     * finished.
     */
    public enum Result {
        SUCCESS,
        FAILED,
        UNDEFINED
    }

    private final String deviceSerial;
    private final int deviceTotalProgress;
    private final DeviceInstallationTask task;
    private final Result result;
    /**
     * Among the factories, only the failed one sets this; the other factories leave it null.
     */
    private final DeviceInstallationException exception;

    private DeviceInstallationStatus(String deviceSerial, int deviceTotalProgress, DeviceInstallationTask task,
                                     Result result, DeviceInstallationException exception) {
        // Example: -1 or 101 throws, while 0 and 100 are accepted.
        if (deviceTotalProgress < 0 || deviceTotalProgress > 100) {
            throw new IllegalArgumentException("deviceTotalProgress: " + deviceTotalProgress);
        } else if (task == null) {
            throw new IllegalArgumentException("task cannot be null");
        } else if (result == null) {
            throw new IllegalArgumentException("result cannot be null");
        }
        this.deviceSerial = deviceSerial;
        this.deviceTotalProgress = deviceTotalProgress;
        this.task = task;
        this.result = result;
        this.exception = exception;
    }

    /**
     * The same as an ongoing status at 0 percent with no specific task.
     */
    static DeviceInstallationStatus createNotStartedInstallationStatus(String deviceSerial) {
        return createOngoingInstallationStatus(deviceSerial, 0, DeviceInstallationTask.UNDEFINED);
    }

    static DeviceInstallationStatus createOngoingInstallationStatus(
            String deviceSerial, int deviceTotalProgress, DeviceInstallationTask task) {

        return new DeviceInstallationStatus(deviceSerial, deviceTotalProgress, task,
                Result.UNDEFINED, null);
    }

    /**
     * Success belongs to no particular task, so the task is UNDEFINED.
     */
    static DeviceInstallationStatus createSuccessfulInstallationStatus(String deviceSerial) {
        return new DeviceInstallationStatus(deviceSerial, 100, DeviceInstallationTask.UNDEFINED,
                Result.SUCCESS, null);
    }

    /**
     * Failure also reports 100 percent, so progress alone cannot tell success from failure and
     * getResult must be checked. The task records where the failure happened.
     */
    static DeviceInstallationStatus createFailedInstallationStatus(String deviceSerial,
                                                                   DeviceInstallationException exception,
                                                                   DeviceInstallationTask task) {
        return new DeviceInstallationStatus(deviceSerial, 100, task,
                Result.FAILED, exception);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getTotalProgress() {
        return deviceTotalProgress;
    }

    public DeviceInstallationTask getTask() {
        return task;
    }

    public Result getResult() {
        return result;
    }

    public DeviceInstallationException getException() {
        return exception;
    }

    // ------------ Parcelable implementation -------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as ordinals, so the order of the DeviceInstallationTask and Result
        // constants must be the same for writer and reader. The five fields must also be read in
        // this order.
        dest.writeInt(deviceTotalProgress);
        dest.writeInt(task.ordinal());
        dest.writeString(deviceSerial);
        dest.writeInt(result.ordinal());
        // writeValue accepts null, so a status without an exception comes back with a null
        // exception.
        dest.writeValue(exception);
    }

    public static final Creator<DeviceInstallationStatus> CREATOR = new Creator<DeviceInstallationStatus>() {
        @Override
        public DeviceInstallationStatus createFromParcel(Parcel source) {
            int deviceTotalProgress = source.readInt();
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
            DeviceInstallationTask task = DeviceInstallationTask.values()[source.readInt()];
            String deviceSerial = source.readString();
            Result result = Result.values()[source.readInt()];
            DeviceInstallationException exception =
                    (DeviceInstallationException) source.readValue(DeviceInstallationException.class.getClassLoader());
            // Reusing the constructor applies its range and null checks to data read from the
            // parcel.
            return new DeviceInstallationStatus(deviceSerial, deviceTotalProgress, task, result, exception);
        }

        @Override
        public DeviceInstallationStatus[] newArray(int size) {
            return new DeviceInstallationStatus[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInstallationStatus that = (DeviceInstallationStatus) o;

        if (deviceTotalProgress != that.deviceTotalProgress) return false;
        if (task != that.task) return false;
        if (!deviceSerial.equals(that.deviceSerial)) return false;
        if (result != that.result) return false;
        return exception != null ? exception.equals(that.exception) : that.exception == null;

    }

    @Override
    public int hashCode() {
        // Combines, with the usual multiplier of 31, the same fields that equals compares, which
        // keeps the two methods consistent.
        int result1 = deviceTotalProgress;
        result1 = 31 * result1 + task.hashCode();
        result1 = 31 * result1 + deviceSerial.hashCode();
        result1 = 31 * result1 + result.hashCode();
        result1 = 31 * result1 + (exception != null ? exception.hashCode() : 0);
        return result1;
    }

    @Override
    public String toString() {
        return "DeviceInstallationStatus{" +
                "deviceSerial='" + deviceSerial + '\'' +
                ", deviceTotalProgress=" + deviceTotalProgress +
                ", task=" + task +
                ", result=" + result +
                ", exception=" + exception + '}';
    }
}
