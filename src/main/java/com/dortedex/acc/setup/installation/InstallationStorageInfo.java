/*
 * Forms the abstract base for installation storage choices. It requires a non-null disk id and
 * bases equality and hashing on that id. equals also requires the exact same class, so storage
 * types with the same disk id never compare equal. Subclasses report their StorageType and do
 * their own parcelling.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcelable;

public abstract class InstallationStorageInfo implements Parcelable {

    private final String diskId;

    protected InstallationStorageInfo(String diskId) {
        if (diskId == null) {
            throw new IllegalArgumentException("diskId cannot be null");
        }
        this.diskId = diskId;
    }

    public String getDiskId() {
        return diskId;
    }

    public abstract StorageType getStorageType();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstallationStorageInfo that = (InstallationStorageInfo) o;

        return diskId.equals(that.diskId);

    }

    @Override
    public int hashCode() {
        return diskId.hashCode();
    }

    @Override
    public String toString() {
        return "InstallationStorageInfo{" +
                "diskId='" + diskId + '\'' +
                '}';
    }
}
