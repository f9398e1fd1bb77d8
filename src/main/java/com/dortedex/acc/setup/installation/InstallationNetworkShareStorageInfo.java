/*
 * Describes a network share chosen as installation storage and carries it across Android Parcels.
 * Every instance uses the same fixed disk id, so two shares are told apart by the name, addresses,
 * share name, credentials and quota compared in equals. The Parcel layout is a fixed sequence of
 * seven values that writeToParcel and CREATOR must keep in the same order. The disk id is not
 * written to the Parcel, because the constructor restores it from the constant.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;

public class InstallationNetworkShareStorageInfo extends InstallationStorageInfo {

    /**
     * Passed as the disk id for every network share, so the base-class equality check on disk id
     * is the same for all of them.
     */
    private static final String NETWORK_SHARE_ID = "NetworkShare";

    public static final Creator<InstallationNetworkShareStorageInfo> CREATOR
            = new Creator<InstallationNetworkShareStorageInfo>() {
        @Override
        public InstallationNetworkShareStorageInfo createFromParcel(Parcel source) {
            // The fields are read in exactly the order writeToParcel writes them. Username comes
            // before password here, just as in the constructor's parameter list.
            String niceName = source.readString();
            String ipv4Address = source.readString();
            String ipv6LinkLocalAddress = source.readString();
            String shareName = source.readString();
            String username = source.readString();
            String password = source.readString();
            int quota = source.readInt();
            return new InstallationNetworkShareStorageInfo(niceName, ipv4Address,
                    ipv6LinkLocalAddress, shareName, username, password, quota);
        }

        @Override
        public InstallationNetworkShareStorageInfo[] newArray(int size) {
            return new InstallationNetworkShareStorageInfo[size];
        }
    };
    private final String niceName;
    private final String ipv4Address;
    private final String ipv6LinkLocalAddress;
    private final String shareName;
    private final int quota;
    private final String username;
    private final String password;

    public InstallationNetworkShareStorageInfo(String niceName, String ipv4Address,
                                               String ipv6LinkLocalAddress, String shareName, String username, String password, int quota) {
        // The caller cannot choose the disk id, unlike with the SD card type.
        super(NETWORK_SHARE_ID);
        this.niceName = niceName;
        this.ipv4Address = ipv4Address;
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
        this.shareName = shareName;
        this.password = password;
        this.username = username;
        this.quota = quota;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }

    public String getShareName() {
        return shareName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getQuota() {
        return quota;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.NETWORK_SHARE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(niceName);
        dest.writeString(ipv4Address);
        dest.writeString(ipv6LinkLocalAddress);
        dest.writeString(shareName);
        dest.writeString(username);
        // The password goes into the Parcel as its plain value. Only toString hides it.
        dest.writeString(password);
        dest.writeInt(quota);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checks the exact class and the disk id first, then the share fields.
        if (!super.equals(o)) return false;

        InstallationNetworkShareStorageInfo that = (InstallationNetworkShareStorageInfo) o;

        if (quota != that.quota) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (ipv4Address != null ? !ipv4Address.equals(that.ipv4Address) : that.ipv4Address != null)
            return false;
        if (ipv6LinkLocalAddress != null ? !ipv6LinkLocalAddress.equals(that.ipv6LinkLocalAddress)
                : that.ipv6LinkLocalAddress != null)
            return false;
        if (shareName != null ? !shareName.equals(that.shareName) : that.shareName != null)
            return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        return username != null ? username.equals(that.username) : that.username == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (ipv4Address != null ? ipv4Address.hashCode() : 0);
        result = 31 * result + (ipv6LinkLocalAddress != null ? ipv6LinkLocalAddress.hashCode() : 0);
        result = 31 * result + (shareName != null ? shareName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        // Mixes in the same fields that equals compares, so equal objects give equal hashes.
        result = 31 * result + quota;
        return result;
    }

    @Override
    public String toString() {
        // Prints a fixed placeholder in place of the password value.
        return "InstallationNetworkShareStorageInfo{" +
                "niceName='" + niceName + '\'' +
                ", ipv4Address='" + ipv4Address + '\'' +
                ", ipv6LinkLocalAddress='" + ipv6LinkLocalAddress + '\'' +
                ", shareName='" + shareName + '\'' +
                ", password='<redacted>'" +
                ", username='" + username + '\'' +
                ", quota=" + quota +
                "} " + super.toString();
    }
}
