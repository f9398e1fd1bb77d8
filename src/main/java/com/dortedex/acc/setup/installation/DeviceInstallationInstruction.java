/*
 * Holds the fixed per-device data that the setup flow needs to install a device: address, port and
 * credentials, serial number, tilt orientation, product type, firmware version and the selected
 * video sources keyed by index. Instances are created only through the nested Builder. Its setters
 * reject bad values, and build() checks that address, serial number and product type were set. The
 * parcel reader reuses the Builder, so an instance read back from a Parcel passes the same checks
 * as one built directly. toVapixDevice turns the connection fields into a device handle.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class contains data needed to install an Axis device during initial setup of the ACC system.
 */
public class DeviceInstallationInstruction implements Parcelable {

    /**
     * These are the only two user names the builder accepts, and root is also the default.
     */
    private static final String USER_NAME_ROOT = "root";
    private static final String USER_NAME_ACC_ADMIN = "ACCAdmin";

    private final String serialNumber;

    private final String address;
    private final int port;
    private final String username;
    private final String password;

    private final TiltOrientation tiltOrientation;
    private final ProductType productType;
    private final Version firmwareVersion;

    /**
     * Keyed by video source index. The constructor stores an unmodifiable copy, so the map cannot
     * change after build().
     */
    private final Map<Integer, InstallationVideoSource> videoSources;

    private DeviceInstallationInstruction(String serialNumber,
                                          String address,
                                          int port,
                                          String username,
                                          String password,
                                          TiltOrientation tiltOrientation,
                                          Map<Integer, InstallationVideoSource> videoSources,
                                          ProductType productType,
                                          Version firmwareVersion) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
        this.tiltOrientation = tiltOrientation;
        // Copying before wrapping separates the instance from the builder's map, so a later clear
        // or add on the same builder (for example through videoSources) does not change an
        // instance already built.
        this.videoSources = Collections.unmodifiableMap(new HashMap<>(videoSources));
        this.productType = productType;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Collects fields and checks each one as it is set. The defaults are port 80, user name root,
     * an empty password, tilt NOT_APPLICABLE, an unknown firmware version and no video sources.
     * Address, serial number and product type have no default, and build() fails without them.
     */
    public static class Builder {

        private String address;
        private int port = 80;
        private String serialNumber;
        private String username = USER_NAME_ROOT;
        private String password = "";
        private TiltOrientation tiltOrientation = TiltOrientation.NOT_APPLICABLE;
        private final Map<Integer, InstallationVideoSource> videoSources = new HashMap<>();
        private ProductType productType;
        private Version firmwareVersion = Version.UNKNOWN_VERSION;

        public Builder address(String address) {
            if (address == null) {
                throw new IllegalArgumentException("address must not be null");
            }
            this.address = address;
            return this;
        }

        /**
         * The port is stored as given, with no range check.
         */
        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            if (serialNumber == null) {
                throw new IllegalArgumentException("serialNumber must not be null");
            }
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * Only exactly root or ACCAdmin passes, compared case-sensitively with String.equals, so
         * credentials taken from elsewhere must use one of these two names.
         */
        public Builder username(String username) {
            if (username == null) {
                throw new IllegalArgumentException("username must not be null");
            } else if (!USER_NAME_ROOT.equals(username) && !USER_NAME_ACC_ADMIN.equals(username)) {
                throw new IllegalArgumentException("User name must be " + USER_NAME_ROOT + " or " + USER_NAME_ACC_ADMIN);
            }
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            if (password == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            this.password = password;
            return this;
        }

        public Builder tiltOrientation(TiltOrientation tiltOrientation) {
            if (tiltOrientation == null) {
                throw new IllegalArgumentException("tiltOrientation must not be null");
            }
            this.tiltOrientation = tiltOrientation;
            return this;
        }

        /**
         * Rejects a second source whose index is already present, then checks the new source's
         * storage against the sources already added. The map changes only after both checks pass,
         * so a rejected source leaves the builder as it was.
         */
        public Builder addVideoSource(InstallationVideoSource videoSource) {
            if (videoSources.containsKey(videoSource.getIndex())) {
                throw new IllegalArgumentException("Multiple video source with index " + videoSource.getIndex());
            }
            verifyStorageInfo(videoSource.getStorageInfo());

            videoSources.put(videoSource.getIndex(), videoSource);
            return this;
        }

        public Builder productType(ProductType productType) {
            // UNSUPPORTED is refused along with null, so the check in build() can only ever see a
            // missing type, never an unsupported one.
            if (productType == null || productType == ProductType.UNSUPPORTED) {
                throw new IllegalArgumentException("Product type must not be null or unsupported.");
            }
            this.productType = productType;
            return this;
        }

        public Builder firmwareVersion(Version firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        /**
         * Checks that the storage of all sources, including the new one, is an allowed mix: SD
         * cards alone, or NVRs and network shares with at most one distinct NVR. Equal storage
         * infos count once because they are collected in a set. Example: two sources already on
         * the same NVR plus a new source on a network share give NVR 1 and share 1, which passes;
         * a new SD card source would instead give SD 1 and NVR 1, which throws. A source with no
         * storage skips the check.
         */
        private void verifyStorageInfo(InstallationStorageInfo storageInfo) {
            if (storageInfo == null) {
                return;
            }
            // The set is seeded with the new storage info because that source is not yet in
            // videoSources when this runs.
            Set<InstallationStorageInfo> storageInfos = new HashSet<>();
            storageInfos.add(storageInfo);
            for (InstallationVideoSource videoSource : videoSources.values()) {
                if (videoSource.getStorageInfo() != null) {
                    storageInfos.add(videoSource.getStorageInfo());
                }
            }

            int distinctSdCards = 0;
            int distinctNvrs = 0;
            int distinctNetworkShares = 0;

            for (InstallationStorageInfo distinctStorageInfo : storageInfos) {
                if (distinctStorageInfo == null) {
                    throw new IllegalArgumentException("Unsupported storage type: storage info is null");
                } else if (distinctStorageInfo.getStorageType() == StorageType.SD_CARD) {
                    distinctSdCards++;
                } else if (distinctStorageInfo.getStorageType() == StorageType.NVR) {
                    distinctNvrs++;
                } else if (distinctStorageInfo.getStorageType() == StorageType.NETWORK_SHARE) {
                    distinctNetworkShares++;
                } else {
                    throw new IllegalArgumentException("Unsupported storage type: " + distinctStorageInfo.getClass());
                }
            }

            // Several distinct SD cards together are fine; only combining SD cards with an NVR or
            // a network share is refused.
            if (distinctSdCards > 0 && (distinctNvrs > 0 || distinctNetworkShares > 0)) {
                throw new IllegalArgumentException("SD card storage cannot be mixed with other storage types");
            }
            // Network shares have no count limit; only NVRs are capped.
            if (distinctNvrs > 1) {
                throw new IllegalArgumentException("More than one NVR is not allowed");
            }
        }

        /**
         * Replaces the current sources rather than adding to them. Each element goes through
         * addVideoSource, so duplicate indexes or a disallowed storage mix inside the collection
         * are rejected. If one element fails, the elements added before it stay in the builder.
         */
        public Builder videoSources(Collection<? extends InstallationVideoSource> videoSources) {
            this.videoSources.clear();
            for (InstallationVideoSource videoSource : videoSources) {
                addVideoSource(videoSource);
            }
            return this;
        }

        /**
         * Checks only the three fields that have no default; the setters have already validated
         * the others.
         */
        public DeviceInstallationInstruction build() {
            if (address == null) {
                throw new IllegalArgumentException("Mandatory parameter address missing");
            }
            if (serialNumber == null) {
                throw new IllegalArgumentException("Mandatory parameter serialNumber missing");
            }
            if (productType == null) {
                throw new IllegalArgumentException("Mandatory parameter product type missing");
            }
            return new DeviceInstallationInstruction(
                    serialNumber, address, port, username, password, tiltOrientation, videoSources, productType, firmwareVersion);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAddress() {
        return address;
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

    public String getSerialNumber() { return serialNumber; }

    public Map<Integer, InstallationVideoSource> getVideoSources() {
        return videoSources;
    }

    /**
     * Builds a new set on each call from the sources' storage infos, skipping sources without
     * storage, so storage shared by several sources appears once.
     */
    public Set<InstallationStorageInfo> getStorageInfos() {
        Set<InstallationStorageInfo> result = new HashSet<>();
        for (InstallationVideoSource videoSource : getVideoSources().values()) {
            if (videoSource.getStorageInfo() != null) {
                result.add(videoSource.getStorageInfo());
            }
        }
        return result;
    }

    public TiltOrientation getTiltOrientation() {
        return tiltOrientation;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Passes only the connection and identity fields; orientation, product type, firmware and
     * video sources are not part of the device handle.
     */
    public VapixDevice toVapixDevice() {
        return new VapixDevice(address, port, username, password, serialNumber);
    }

    @Override
    public String toString() {
        // The password is replaced by a fixed mask so that logged instances do not show it.
        return "DeviceInstallationInstruction{" +
                "serialNumber='" + serialNumber + '\'' +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='****'" +
                ", tiltOrientation=" + tiltOrientation +
                ", videoSources=" + videoSources +
                '}';
    }

    // ------------ Parcelable implementation -------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in CREATOR exactly. Enums are written as
        // their names and the firmware version as its string form, followed by the source count
        // and then each source.
        dest.writeString(serialNumber);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(tiltOrientation.name());
        dest.writeString(productType.name());
        dest.writeString(firmwareVersion.getAsString());
        dest.writeInt(videoSources.size());
        // Sources are written in the map's iteration order, but the reader keys them again by
        // their own index, so this order does not matter.
        for (InstallationVideoSource videoSource : videoSources.values()) {
            dest.writeParcelable(videoSource, flags);
        }
    }

    public static final Creator<DeviceInstallationInstruction> CREATOR = new Creator<DeviceInstallationInstruction>() {
        @Override
        public DeviceInstallationInstruction createFromParcel(Parcel source) {
            // Reading goes through the Builder, so the same checks apply. An unknown enum name
            // makes valueOf throw, and a user name outside the two allowed ones, an UNSUPPORTED
            // product type or a disallowed storage mix makes the setters throw.
            Builder builder = new Builder();
            builder.serialNumber(source.readString())
                    .address(source.readString())
                    .port(source.readInt())
                    .username(source.readString())
                    .password(source.readString())
                    .tiltOrientation(TiltOrientation.valueOf(source.readString()))
                    .productType(ProductType.valueOf(source.readString()))
                    .firmwareVersion(Version.fromStringAllowUnknownVersion(source.readString()));
            // Reads exactly as many sources as the count written before them.
            int videoSourceCounter = source.readInt();
            for (int i = 0; i < videoSourceCounter; i++) {
                InstallationVideoSource videoSource = source.readParcelable(InstallationVideoSource.class.getClassLoader());
                builder.addVideoSource(videoSource);
            }
            return builder.build();
        }

        @Override
        public DeviceInstallationInstruction[] newArray(int size) {
            return new DeviceInstallationInstruction[size];
        }
    };
}
