/*
 * Describes an SD card used as installation storage. The disk id given to the constructor is its
 * only state, so equality and hashing come from the base class, and the disk id is the single
 * value written to and read back from a Parcel.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;

public final class InstallationSdCardStorageInfo extends InstallationStorageInfo {

    public static final Creator<InstallationSdCardStorageInfo> CREATOR
            = new Creator<InstallationSdCardStorageInfo>() {
        @Override
        public InstallationSdCardStorageInfo createFromParcel(Parcel source) {
            String id = source.readString();
            return new InstallationSdCardStorageInfo(id);
        }

        @Override
        public InstallationSdCardStorageInfo[] newArray(int size) {
            return new InstallationSdCardStorageInfo[size];
        }
    };

    public InstallationSdCardStorageInfo(String id) {
        super(id);
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.SD_CARD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDiskId());
    }

    @Override
    public String toString() {
        return "InstallationSdCardStorageInfo{}"
                + " " + super.toString();
    }
}
