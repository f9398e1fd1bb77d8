/*
 * Carries the details used to connect to one video source of a device: serial number, address,
 * port, address type and a user whose role and anonymous-viewer flag can be set. Firmware version,
 * number of video sources and stream authentication method are set afterwards through setters.
 * Equality and hashing use only address, port, serial number, video source and stream
 * authentication method.
 */
package com.dortedex.acc.data;

import com.dortedex.acc.enums.AddressType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

public class ConnectionInfo {

    private String serialNumber;
    private String address;
    private int port;
    private int videoSource;
    /**
     * Starts as an empty User; setUserRole and setAnonymousViewerActive change this object in
     * place rather than replacing it.
     */
    private User user = new User();
    private AddressType type;
    /**
     * Unlike Camera, this starts as null until setFirmwareVersion is called.
     */
    private Version firmwareVersion;
    private int nbrOfVideoSources;
    private StreamAuthenticationMethod streamAuthenticationMethod;

    public ConnectionInfo(final String serialNumber, final String address, final int port,
                          final int videoSource,
                          final AddressType type) {
        this.serialNumber = serialNumber;
        this.address = address;
        this.port = port;
        this.videoSource = videoSource;
        this.type = type;
    }

    public ConnectionInfo(final String cameraSerialNumber, final int videoSource) {
        // Uses Camera's unknown-address and unknown-port values and AddressType.UNKNOWN when only
        // serial number and source are known.
        this(cameraSerialNumber, Camera.ADDRESS_UNKNOWN, Camera.PORT_UNKNOWN,
                videoSource, AddressType.UNKNOWN);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getVideoSource() {
        return videoSource;
    }

    /**
     * @return identifier where serialNumber and videoSource are joined together.
     */
    public String getIdentifier() {
        // Built the same way as Camera.getIdentifier, so a ConnectionInfo and a Camera for the
        // same serial number and source give the same string.
        return serialNumber + "_" + videoSource;
    }

    /**
     * Returns the held User itself, so changes made to it by the caller show up in this object.
     */
    public User getUser() {
        return user;
    }

    public void setUserRole(UserRole userRole){
        this.user.setRole(userRole);
    }

    public UserRole getUserRole() {
        return user.getRole();
    }

    public AddressType getType() {
        return type;
    }

    public void setAnonymousViewerActive(boolean anonymousViewerActive) {
        user.setAnonymousViewerActive(anonymousViewerActive);
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getNumberOfVideoSources() {
        return nbrOfVideoSources;
    }

    public void setNumberOfVideoSources(int nbrOfVideoSources) {
        this.nbrOfVideoSources = nbrOfVideoSources;
    }

    public void setStreamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same five fields as equals; user, address type, firmware version and number of
        // sources have no effect on the hash.
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + port;
        result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
        result = prime * result + videoSource;
        result = prime * result + (streamAuthenticationMethod != null ? streamAuthenticationMethod.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class check, so an instance of a subclass is never equal to a plain
        // ConnectionInfo.
        if (getClass() != obj.getClass())
            return false;
        ConnectionInfo other = (ConnectionInfo) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (port != other.port)
            return false;
        if (serialNumber == null) {
            if (other.serialNumber != null)
                return false;
        } else if (!serialNumber.equals(other.serialNumber))
            return false;
        if (videoSource != other.videoSource)
            return false;
        // Null-safe: two null authentication methods are equal; otherwise equals decides.
        if (streamAuthenticationMethod == null) {
            if (other.streamAuthenticationMethod != null)
                return false;
        } else if (!streamAuthenticationMethod.equals(other.streamAuthenticationMethod))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ConnectionInfo [serialNumber=" + serialNumber + ", address=" + address + ", port=" + port + ", videoSource=" +
                videoSource + ", user=" + user + ", firmwareVersion=" + firmwareVersion + ", nbrOfVideoSources=" + nbrOfVideoSources +
                ", streamAuthenticationMethod=" + streamAuthenticationMethod + "]";
    }
}
