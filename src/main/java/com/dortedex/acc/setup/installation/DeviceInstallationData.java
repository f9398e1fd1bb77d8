/*
 * Holds values that one installation step finds out and a later step needs. DeviceInstallSequence
 * passes the same instance to every step, so the steps pass results to each other by setting and
 * getting its fields. It has no synchronization of its own. Equality and hash cover all five
 * fields.
 */
package com.dortedex.acc.setup.installation;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;

/**
 * Data storage for information gathered during installation,
 * to be used for later installation.
 */
public class DeviceInstallationData {
    private MultiPortMultiViewStatus multiPortMultiViewStatus;
    private InstallationNetworkShareStorageInfo networkShareStorageInfo;
    private String remoteAccessSalt;
    /**
     * Defaults to false, so the install sequence skips its remote-access step unless a step sets
     * this to true first.
     */
    private boolean remoteAccessPossible = false;
    private String fingerprint;

    public MultiPortMultiViewStatus getMultiPortMultiViewStatus() {
        return multiPortMultiViewStatus;
    }

    public void setMultiPortMultiViewStatus(MultiPortMultiViewStatus multiPortMultiViewStatus) {
        this.multiPortMultiViewStatus = multiPortMultiViewStatus;
    }

    public void setNetworkShareStorageInfo(InstallationNetworkShareStorageInfo info) {
        networkShareStorageInfo = info;
    }

    public InstallationNetworkShareStorageInfo getNetworkShareStorageInfo() {
        return networkShareStorageInfo;
    }

    public void setRemoteAccessSalt(String remoteAccessSalt) {
        this.remoteAccessSalt = remoteAccessSalt;
    }

    public String getRemoteAccessSalt() {
        return remoteAccessSalt;
    }

    public void setRemoteAccessPossible(boolean remoteAccessPossible) {
        this.remoteAccessPossible = remoteAccessPossible;
    }

    public boolean isRemoteAccessPossible() {
        return remoteAccessPossible;
    }

    public void setDeviceFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getDeviceFingerprint() {
        return fingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInstallationData that = (DeviceInstallationData) o;

        if (remoteAccessPossible != that.remoteAccessPossible) return false;
        // The multi-port/multi-view status is compared by identity. The other object fields use
        // equals, and null on both sides counts as equal.
        if (multiPortMultiViewStatus != that.multiPortMultiViewStatus) return false;
        if (networkShareStorageInfo != null ? !networkShareStorageInfo.equals(that.networkShareStorageInfo) : that.networkShareStorageInfo != null)
            return false;
        if (remoteAccessSalt != null ? !remoteAccessSalt.equals(that.remoteAccessSalt) : that.remoteAccessSalt != null)
            return false;
        return fingerprint != null ? fingerprint.equals(that.fingerprint) : that.fingerprint == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, multiplying by 31 at each step, with
        // 0 for null and 1 or 0 for the flag, so equal objects get equal hashes.
        int result = multiPortMultiViewStatus != null ? multiPortMultiViewStatus.hashCode() : 0;
        result = 31 * result + (networkShareStorageInfo != null ? networkShareStorageInfo.hashCode() : 0);
        result = 31 * result + (remoteAccessSalt != null ? remoteAccessSalt.hashCode() : 0);
        result = 31 * result + (remoteAccessPossible ? 1 : 0);
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceInstallationData{" +
                "multiPortMultiViewStatus=" + multiPortMultiViewStatus +
                ", networkShareStorageInfo=" + networkShareStorageInfo +
                ", remoteAccessSalt='" + remoteAccessSalt + '\'' +
                ", remoteAccessPossible=" + remoteAccessPossible +
                ", fingerprint='" + fingerprint + '\'' +
                '}';
    }
}
