/*
 * Immutable storage description for NVR storage: host name, port, credentials and serial number,
 * on top of the disk ID held by the parent class. It travels through an Android Parcel, so
 * writeToParcel and CREATOR must handle the same fields in the same order. Equality and hashing
 * cover every field plus the parent's checks, while toString hides the password.
 */
package com.dortedex.acc.setup.installation.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;

public class InstallationNvrStorageInfo extends InstallationStorageInfo {

    /**
     * Reads the fields in the exact order writeToParcel writes them: disk ID, host name, port,
     * username, password, serial number. Changing one side without the other shifts every later
     * field.
     */
    public static final Parcelable.Creator<InstallationNvrStorageInfo> CREATOR = new Parcelable.Creator<InstallationNvrStorageInfo>() {
        @Override
        public InstallationNvrStorageInfo createFromParcel(Parcel source) {
            String diskId = source.readString();
            String hostName = source.readString();
            int port = source.readInt();
            String username = source.readString();
            String password = source.readString();
            String serialNumber = source.readString();
            return new InstallationNvrStorageInfo(diskId, hostName, port, username,
                                                  password, serialNumber);
        }

        @Override
        public InstallationNvrStorageInfo[] newArray(int size) {
            // Parcelable.Creator needs this for typed arrays; the elements start as null.
            return new InstallationNvrStorageInfo[size];
        }
    };
    
    private final String hostName;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;

    /**
     * diskid is passed to the parent, which returns it through getDiskId.
     */
    public InstallationNvrStorageInfo(String diskid, String hostName, int port,
                                      String username, String password, String serialNumber) {
        super(diskid);
        this.hostName = hostName;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.NVR;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Compares only host names, exactly and case-sensitively. A null argument throws
     * IllegalArgumentException, and this object's own host name must be non-null.
     */
    public boolean hasSameHostName(InstallationNvrStorageInfo storageInfo) {
        if (storageInfo == null) {
            throw new IllegalArgumentException("Storage info cannot be null.");
        }

        return hostName.equals(storageInfo.getHostName());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the format CREATOR reads back.
        dest.writeString(getDiskId());
        dest.writeString(hostName);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(serialNumber);
    }

    @Override
    public String toString() {
        // The disk ID is omitted and the password is replaced with a fixed placeholder, so
        // printing this object never shows the password.
        return "InstallationNvrStorageInfo{" +
                "hostName='" + hostName + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='<redacted>'" +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstallationNvrStorageInfo)) return false;
        // Disk ID equality is left to the parent's equals; the instanceof test also lets
        // subclasses compare equal.
        if (!super.equals(o)) return false;

        InstallationNvrStorageInfo that = (InstallationNvrStorageInfo) o;

        if (port != that.port) return false;
        // Null-safe comparison: two null host names count as equal, and a null and a non-null do
        // not.
        if (hostName != null ? !hostName.equals(that.hostName) : that.hostName != null)
            return false;
        if (username != null ? !username.equals(that.username) : that.username != null)
            return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        return !(serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber
                != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual multiplier 31, so equal objects get equal
        // hashes; null fields add 0.
        int result = super.hashCode();
        result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }
}
