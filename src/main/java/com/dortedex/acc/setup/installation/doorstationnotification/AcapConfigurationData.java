/*
 * Immutable pair of a salt and a notification server URL, built by AcapConfigurationPreparation
 * and read by the installer when it configures the device application. Equality, hashing and text
 * form all cover both fields.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

class AcapConfigurationData {
    private final String salt;
    private final String NSUrl;

    AcapConfigurationData(String salt, String NSUrl) {
        this.salt = salt;
        this.NSUrl = NSUrl;
    }

    String getSalt() {
        return salt;
    }

    String getUrl() {
        return NSUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AcapConfigurationData that = (AcapConfigurationData) o;

        // Null-safe comparison: two null salts count as equal, and a null salt never equals a
        // non-null one.
        if (salt != null ? !salt.equals(that.salt) : that.salt != null) return false;
        return NSUrl != null ? NSUrl.equals(that.NSUrl) : that.NSUrl == null;

    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, so an instance with both fields null hashes to 31 * 0 + 0 = 0.
        int result = salt != null ? salt.hashCode() : 0;
        result = 31 * result + (NSUrl != null ? NSUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AcapConfigurationData{" +
                "salt='" + salt + '\'' +
                ", NSUrl='" + NSUrl + '\'' +
                '}';
    }
}
