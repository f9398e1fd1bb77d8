/*
 * Holds one snapshot of a discovered device: its address, login, serial number, firmware,
 * capabilities, video sources and connection state. Instances are made through the nested Builder,
 * which rejects nulls and negative counts, normalizes the serial number, orders video sources by
 * index and supplies defaults for everything except the address and serial number. The object can
 * also be sent through an Android Parcel: writeToParcel and the Parcel constructor handle the
 * fields in one fixed order. equals and hashCode cover every field, while equalsSerialNumber
 * compares devices by serial number alone.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.lib.data.Version;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Device information data, wrapped inside the DeviceInfo class.
 */
public class DeviceInfo implements Parcelable {

    private final InetSocketAddress address;
    private final String userName;
    /**
     * Kept as a String rather than the char array of PasswordAuthentication, so it can be written
     * to a parcel and turned back into credentials by getCredentials.
     */
    private final String password;
    private final String serialNumber;
    private final Version firmwareVersion;
    private final VmdType bestSupportedVmd;
    private final boolean isCameraOrientationSet;
    private final TiltOrientation tiltOrientation;
    private final String modelName;
    private final boolean isMultiSdCardDevice;

    private final ConnectionStatus connectionStatus;
    /**
     * For instances from the Builder this is a read-only list sorted by ascending source index,
     * because the Builder collects sources in a TreeMap keyed by index.
     */
    private final List<VideoSourceInfo> videoSourceInfos;
    private final int nbrOfVideoSources;
    private final int nbrOfViews;
    private final ProductType productType;

    /**
     * Serves as the Builder's default source count and as its lower bound, so zero sources is
     * allowed but a negative count is rejected.
     */
    private static final int NO_VIDEO_SOURCES = 0;
    private static final int NO_VIEWS = 0;

    /**
     * Only the Builder calls this constructor. The credentials are split into a user name and a
     * password here, so credentials must not be null; build always passes a non-null value.
     */
    private DeviceInfo(
            String modelName,
            InetSocketAddress address,
            PasswordAuthentication credentials,
            String serialNumber,
            Version firmwareVersion,
            VmdType bestSupportedVmd,
            boolean isCameraOrientationSet,
            TiltOrientation tiltOrientation,
            List<VideoSourceInfo> videoSourceInfos,
            ConnectionStatus connectionStatus,
            int nbrOfVideoSources,
            int nbrOfViews,
            boolean isMultiSdCardDevice,
            ProductType productType) {
        this.address = address;
        this.bestSupportedVmd = bestSupportedVmd;
        this.userName = credentials.getUserName();
        // new String(char[]) copies the characters, so later changes to the caller's char array do
        // not reach the stored password.
        this.password = new String(credentials.getPassword());
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.isCameraOrientationSet = isCameraOrientationSet;
        this.tiltOrientation = tiltOrientation;
        this.modelName = modelName;
        this.isMultiSdCardDevice = isMultiSdCardDevice;
        // Callers of getVideoSourceInfos get a view they cannot modify. The Builder passes a
        // freshly made ArrayList, so no other code holds a writable reference to it.
        this.videoSourceInfos = Collections.unmodifiableList(videoSourceInfos);
        this.connectionStatus = connectionStatus;
        this.nbrOfVideoSources = nbrOfVideoSources;
        this.nbrOfViews = nbrOfViews;
        this.productType = productType;
    }

    /**
     * Return a new {@link PasswordAuthentication} with credentials
     * as given when this instance was built.
     *
     * @return {@link PasswordAuthentication}
     */
    public PasswordAuthentication getCredentials() {
        // Each call creates a new PasswordAuthentication with a new char array from toCharArray,
        // so a caller that clears the returned password does not wipe the stored one.
        return new PasswordAuthentication(userName, password.toCharArray());
    }

    /**
     * Return the serial number of the device.
     *
     * @return String
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Return the firmware version of the device.
     *
     * @return {@link Version}
     */
    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Return an enum with the type of VMD supported by the device.
     *
     * @return {@link VmdType}
     */
    public VmdType getBestSupportedVmd() {
        return bestSupportedVmd;
    }

    /**
     * Return the model name of this device.
     *
     * @return String
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Return the tilt orientation of this device.
     *
     * @return {@link TiltOrientation}
     */
    public TiltOrientation getTiltOrientation() {
        return tiltOrientation;
    }

    /**
     * Returns a read-only list with information about the video sources of this device.
     *
     * @return list of {@link VideoSourceInfo}.
     */
    public List<VideoSourceInfo> getVideoSourceInfos() {
        return videoSourceInfos;
    }

    /**
     * Return the address of this device.
     *
     * @return {@link InetSocketAddress}
     */
    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Return the connection status of this device.
     *
     * @return {@link ConnectionStatus}
     */
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Returns the number of video sources on the device.
     *
     * @return int with number of sources.
     *
     */
    public int getNbrOfVideoSources() {
        return nbrOfVideoSources;
    }

    /**
     * Returns the number of views on the device.
     *
     * @return int with number of views
     *
     */
    public int getNbrOfViews() {
        return nbrOfViews;
    }

    /**
     * Returns true if this device has camera orientation set.
     *
     * @return boolean with camera orientation status
     *
     */
    public boolean isCameraOrientationSet() {
        return isCameraOrientationSet;
    }

    /**
     * Returns true if this device has multiple SD cards.
     *
     * @return boolean
     *
     */
    public boolean isMultiSdCardDevice() {
        return isMultiSdCardDevice;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Compares the serial number of this {@link DeviceInfo} to another {@link DeviceInfo} to see if it is equal.
     * The serial number is unique for a device so this method can be used if two DeviceInfo
     * objects contains different values but refer to the same actual device.
     *
     * @param otherDeviceInfo the other DeviceInfo to compare to.
     * @return {@code true} if otherDeviceInfo is not {@code null} and both have the same serial number.
     * {@code false} otherwise.
     */
    public boolean equalsSerialNumber(DeviceInfo otherDeviceInfo) {
        // Returns false if either serial number is null, so two devices with unknown serials never
        // match. The comparison ignores case, so "AB12" matches "ab12". Unlike equals, every other
        // field is ignored.
        return otherDeviceInfo != null && otherDeviceInfo.getSerialNumber() != null &&
                serialNumber != null && serialNumber.equalsIgnoreCase(otherDeviceInfo.getSerialNumber());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo{");
        sb.append("address=").append(address);
        sb.append(", bestSupportedVmd=").append(bestSupportedVmd);
        sb.append(", userName='").append(userName).append('\'');
        // The password is left out so it doesn't end up in logs
        sb.append(", serialNumber='").append(serialNumber).append('\'');
        sb.append(", firmwareVersion=").append(firmwareVersion);
        sb.append(", isCameraOrientationSet=").append(isCameraOrientationSet);
        sb.append(", tiltOrientation=").append(tiltOrientation);
        sb.append(", modelName='").append(modelName).append('\'');
        sb.append(", isMultiSdCardDevice=").append(isMultiSdCardDevice);
        sb.append(", connectionStatus=").append(connectionStatus);
        sb.append(", videoSourceInfos=").append(videoSourceInfos);
        sb.append(", nbrOfVideoSources=").append(nbrOfVideoSources);
        sb.append(", nbrOfViews=").append(nbrOfViews);
        sb.append(", productType=").append(productType.name());
        sb.append('}');
        return sb.toString();
    }

     // Parcelable implementation

    /**
     * Creates this class from a parcel.
     *
     * @param source the parcel to read from.
     */
    public DeviceInfo(Parcel source) {
        // Reads fields in exactly the order writeToParcel writes them. If a field is added,
        // removed or moved in one method, the same change must be made in the other, or later
        // reads pick up the wrong values.
        this.address = (InetSocketAddress) source.readSerializable();
        this.userName = source.readString();
        this.password = source.readString();
        this.serialNumber = source.readString();
        this.firmwareVersion = source.readParcelable(Version.class.getClassLoader());
        // The VMD type travels as its ordinal, so sender and receiver must share the same order of
        // VmdType constants. The other enums travel by name, and valueOf throws
        // IllegalArgumentException for a name it does not know.
        this.bestSupportedVmd = VmdType.values()[source.readInt()];
        // Booleans are stored as ints: 1 means true and any other value reads as false.
        this.isCameraOrientationSet = (source.readInt() == 1);
        this.tiltOrientation = TiltOrientation.valueOf(source.readString());
        this.modelName = source.readString();
        this.connectionStatus = ConnectionStatus.valueOf(source.readString());
        this.videoSourceInfos = source.readArrayList(VideoSourceInfo.class.getClassLoader());
        this.nbrOfVideoSources = source.readInt();
        this.nbrOfViews = source.readInt();
        this.isMultiSdCardDevice = source.readInt() == 1;
        this.productType = ProductType.valueOf(source.readString());
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on.
        dest.writeSerializable(address);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(serialNumber);
        dest.writeParcelable(firmwareVersion, flags);
        // Written as an ordinal to match the VmdType.values() lookup on the reading side; the
        // other enums are written with name() to match valueOf.
        dest.writeInt(bestSupportedVmd.ordinal());
        dest.writeInt(isCameraOrientationSet ? 1 : 0);
        dest.writeString(tiltOrientation.name());
        dest.writeString(modelName);
        dest.writeString(connectionStatus.name());
        dest.writeList(videoSourceInfos);
        dest.writeInt(nbrOfVideoSources);
        dest.writeInt(nbrOfViews);
        dest.writeInt(isMultiSdCardDevice ? 1 : 0);
        dest.writeString(productType.name());
    }

    /**
     * Android uses this static CREATOR field to rebuild DeviceInfo objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR
            = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Compares all data of this <code>DeviceInfo</code> with another object.
     *
     * @param o the object to compare this <code>DeviceInfo</code> with
     * @return <code>true</code> if the <code>DeviceInfo</code>'s data is consistent between the two objects.
     */
    @Override
    public boolean equals(Object o) {
        // Same reference is equal at once; a null or an object of another class, including a
        // subclass, is never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInfo that = (DeviceInfo) o;

        // Primitive fields are checked first because they are the cheapest comparisons. The serial
        // number below is compared case-sensitively, unlike in equalsSerialNumber, and the
        // password is also compared.
        if (isCameraOrientationSet != that.isCameraOrientationSet) return false;
        if (isMultiSdCardDevice != that.isMultiSdCardDevice) return false;
        if (nbrOfVideoSources != that.nbrOfVideoSources) return false;
        if (nbrOfViews != that.nbrOfViews) return false;
        // Each nullable field counts as equal when both sides are null, or when both are non-null
        // and equals returns true.
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (bestSupportedVmd != that.bestSupportedVmd) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        if (firmwareVersion != null ? !firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion != null)
            return false;
        if (tiltOrientation != that.tiltOrientation) return false;
        if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null)
            return false;
        if (connectionStatus != that.connectionStatus) return false;
        if (videoSourceInfos != null ? !videoSourceInfos.equals(that.videoSourceInfos) : that.videoSourceInfos != null)
            return false;
        return productType == that.productType;
    }

    /**
     * Combines the hash codes of all fields.
     *
     * @return the hashcode for this object
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects get equal hash codes. Each step
        // multiplies the running result by 31 and adds the next field's hash, with 0 for null and
        // 1 or 0 for booleans.
        int result = (address != null ? address.hashCode() : 0);
        result = 31 * result + (bestSupportedVmd != null ? bestSupportedVmd.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (isCameraOrientationSet ? 1 : 0);
        result = 31 * result + (tiltOrientation != null ? tiltOrientation.hashCode() : 0);
        result = 31 * result + (modelName != null ? modelName.hashCode() : 0);
        result = 31 * result + (isMultiSdCardDevice ? 1 : 0);
        result = 31 * result + (connectionStatus != null ? connectionStatus.hashCode() : 0);
        result = 31 * result + (videoSourceInfos != null ? videoSourceInfos.hashCode() : 0);
        result = 31 * result + nbrOfVideoSources;
        result = 31 * result + nbrOfViews;
        result = 31 * result + (productType != null ? productType.hashCode() : 0);
        return result;
    }

    /**
     * Builder for {@link DeviceInfo} class.
     */
    public static class Builder {

        /**
         * The address and serial number start as null and build rejects them if they are never
         * set. Every other field starts with a default, so a minimal Builder needs only those two
         * calls.
         */
        private InetSocketAddress address;
        private String serialNumber;
        private String modelName = "";
        private String username = "";
        private String password = "";
        /**
         * When set, these credentials replace anything given through username and password;
         * otherwise build creates credentials from those two strings, which both default to "".
         */
        private PasswordAuthentication credentials;
        private TiltOrientation tiltOrientation = TiltOrientation.NOT_APPLICABLE;
        /**
         * Keyed by source index, which lets addVideoSource detect duplicates and lets build emit
         * sources in ascending index order whatever order they were added in. For example, adding
         * index 2 and then index 0 gives the list [0, 2].
         */
        private final TreeMap<Integer, VideoSourceInfo> videoSources = new TreeMap<Integer, VideoSourceInfo>();
        private Version firmwareVersion = Version.ZERO_VERSION;
        private VmdType bestSupportedVmd = VmdType.UNKNOWN;
        private ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
        private int nbrOfVideoSources = NO_VIDEO_SOURCES;
        private int nbrOfViews = NO_VIEWS;
        private boolean isCameraOrientationSet = false;
        private boolean isMultiSdCardDevice = false;
        private ProductType productType = ProductType.UNKNOWN;

        public Builder address(InetSocketAddress address) {
            if (address == null) { throw new IllegalArgumentException("address must not be null"); }
            this.address = address;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            if (serialNumber == null) { throw new IllegalArgumentException("serialNumber must not be null"); }
            // Removes every colon and converts to upper case, so "ab:cd:12" is stored as "ABCD12".
            // Locale.US keeps the result the same on devices whose locale has other casing rules.
            this.serialNumber = serialNumber.replaceAll(":", "").toUpperCase(Locale.US);
            return this;
        }

        public Builder firmwareVersion(Version firmwareVersion) {
            if (firmwareVersion == null) { throw new IllegalArgumentException("firmwareVersion must not be null"); }
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder bestSupportedVmd(VmdType bestSupportedVmd) {
            if (bestSupportedVmd == null) { throw new IllegalArgumentException("bestSupportedVmd"); }
            this.bestSupportedVmd = bestSupportedVmd;
            return this;
        }

        public Builder username(String username) {
            if (username == null) { throw new IllegalArgumentException("username must not be null"); }
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            if (password == null) { throw new IllegalArgumentException("password must not be null"); }
            this.password = password;
            return this;
        }

        public Builder credentials(PasswordAuthentication credentials) {
            if (credentials == null) { throw new IllegalArgumentException("password must not be null"); }
            this.credentials = credentials;
            return this;
        }

        public Builder tiltOrientation(TiltOrientation tiltOrientation) {
            if (tiltOrientation == null) { throw new IllegalArgumentException("tiltOrientation must not be null");}
            this.tiltOrientation = tiltOrientation;
            return this;
        }

        public Builder modelName(String modelName) {
            if (modelName == null) { throw new IllegalArgumentException("modelName must not be null"); }
            this.modelName = modelName;
            return this;
        }

        public Builder addVideoSource(VideoSourceInfo videoSource) {
            // A null videoSource fails on getIndex with a NullPointerException. A second source
            // with an index already present throws IllegalArgumentException, and the first source
            // is kept.
            if (videoSources.containsKey(videoSource.getIndex())) {
                throw new IllegalArgumentException("Multiple video source with index " + videoSource.getIndex());
            }
            videoSources.put(videoSource.getIndex(), videoSource);
            return this;
        }

        public Builder addVideoSources(Collection<? extends VideoSourceInfo> videoSources) {
            // Sources are added one at a time, so if a duplicate index throws part way through,
            // the sources added before it stay in the Builder.
            for (VideoSourceInfo videoSource : videoSources) {
                addVideoSource(videoSource);
            }
            return this;
        }

        public Builder connectionStatus(ConnectionStatus connectionStatus) {
            if (connectionStatus == null) { throw new IllegalArgumentException("connectionStatus must not be null"); }
            this.connectionStatus = connectionStatus;
            return this;
        }

        public Builder nbrOfVideoSources(int nbrOfVideoSources) {
            // Zero is accepted and is also the default; only negative counts are rejected.
            if (nbrOfVideoSources < NO_VIDEO_SOURCES) {
                throw new IllegalArgumentException("nbrOfVideoSources must not be less than 0.");
            }
            this.nbrOfVideoSources = nbrOfVideoSources;
            return this;
        }

        public Builder nbrOfViews(int nbrOfViews) {
            if (nbrOfViews < NO_VIEWS) {
                throw new IllegalArgumentException("nbrOfViews must not be less than 0.");
            }
            this.nbrOfViews = nbrOfViews;
            return this;
        }

        public Builder isCameraOrientationSet(boolean isCameraOrientationSet) {
            this.isCameraOrientationSet = isCameraOrientationSet;
            return this;
        }

        public Builder isMultiSdCardDevice(boolean isMultiSdCardDevice) {
            this.isMultiSdCardDevice = isMultiSdCardDevice;
            return this;
        }

        public Builder productType(ProductType productType) {
            if (productType == null) {
                throw new IllegalArgumentException("productType must not be null");
            }

            this.productType = productType;
            return this;
        }

        public DeviceInfo build() {
            // The only two required values; each missing one is reported with
            // IllegalArgumentException.
            if (address == null) { throw new IllegalArgumentException("Mandatory parameter address missing"); }
            if (serialNumber == null) {throw new IllegalArgumentException("Mandatory parameter serialNumber missing"); }
            // Credentials come from credentials if set, otherwise from username and password. The
            // video sources are copied into a new ArrayList in index order, so later Builder
            // changes do not affect the built object.
            return new DeviceInfo(
                    modelName,
                    address,
                    credentials == null ? new PasswordAuthentication(username, password.toCharArray()) : credentials,
                    serialNumber,
                    firmwareVersion,
                    bestSupportedVmd,
                    isCameraOrientationSet,
                    tiltOrientation,
                    new ArrayList<VideoSourceInfo>(videoSources.values()),
                    connectionStatus,
                    nbrOfVideoSources,
                    nbrOfViews,
                    isMultiSdCardDevice,
                    productType
            );
        }
    }
}
