/*
 * Holds what the app knows about one video source of a networked device: its serial number, name,
 * address and port, connection status, signed-in user, firmware version, number of sources and
 * stream authentication method. It can be passed between Android components as a Parcelable and
 * shown as a stream through StreamInfo, which receives the local database id and the name. The
 * user field is shared: the role, username and anonymous-viewer getters all read from it, and
 * toVapixDevice takes its name. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.dortedex.acc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;

public class Camera implements Parcelable, StreamInfo {

    public static final String KEY = "camera";
    /**
     * The shorter constructors here and in ConnectionInfo store this string as the address when no
     * address is known, so the address is then this value rather than null.
     */
    public static final String ADDRESS_UNKNOWN = "cameraAddressUnknown";

    /**
     * Stored as the port by the shorter constructor when the port is not known.
     */
    public static final int PORT_UNKNOWN = -1;
    /**
     * Default local database id, so getId returns -1 until a real id is given or set.
     */
    public static final int LOCAL_DATABASE_ID_NOT_SET = -1;

    private String serialNumber;
    private String name;
    private String address;

    private int port;

    private ConnectionStatus status;
    private int videoSource;

    /**
     * Starts as an empty User so that getUserRole, getUsername and isAnonymousViewerActive have an
     * object to read before setUser is called.
     */
    private User user = new User();

    /**
     * Starts at the zero version rather than null, so a new Camera always has a version to compare
     * or print.
     */
    private Version firmwareVersion = Version.ZERO_VERSION;
    private int nbrOfVideoSources;
    private StreamAuthenticationMethod streamAuthenticationMethod;
    private long myAxisCameraLocalDatabaseId = LOCAL_DATABASE_ID_NOT_SET;

    public Camera(final String cameraSerialNumber, final String cameraName,
                  final String cameraAddress, final int cameraPort, final ConnectionStatus cameraStatus,
                  final int videoSource, final long myAxisCameraLocalDatabaseId) {
        this.serialNumber = cameraSerialNumber;
        this.name = cameraName;
        this.address = cameraAddress;
        this.port = cameraPort;
        this.status = cameraStatus;
        this.videoSource = videoSource;
        this.myAxisCameraLocalDatabaseId = myAxisCameraLocalDatabaseId;
    }

    public Camera(final String cameraSerialNumber, final String cameraName,
                  final ConnectionStatus cameraStatus,
                  final int videoSource, final long myAxisCameraLocalDatabaseId) {
        // Fills in ADDRESS_UNKNOWN and PORT_UNKNOWN for a camera known only by serial number, name
        // and source; setAddress and setPort can supply real values later.
        this(cameraSerialNumber, cameraName, ADDRESS_UNKNOWN, PORT_UNKNOWN,
                cameraStatus, videoSource, myAxisCameraLocalDatabaseId);
    }

    public long getMyAxisCameraLocalDatabaseId() {
        return this.myAxisCameraLocalDatabaseId;
    }

    public void setMyAxisCameraLocalDatabaseId(long id) {
        this.myAxisCameraLocalDatabaseId = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public long getId() {
        // The stream id shown through StreamInfo is the local database id, so it is -1 while that
        // id is unset.
        return this.getMyAxisCameraLocalDatabaseId();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AdditionalInfoHandler getAdditionalInfoHandler() {
        // Returns null, so StreamInfo callers get no additional info handler from a Camera.
        return null;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Reads the role from the current user object, so the result changes after setUser.
     */
    public UserRole getUserRole() {
        return user.getRole();
    }

    public String getUsername() {
        return user.getName();
    }

    public boolean isAnonymousViewerActive() {
        return user.isAnonymousViewerActive();
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getNbrOfVideoSources() {
        return nbrOfVideoSources;
    }

    public void setNbrOfVideoSources(int nbrOfVideoSources) {
        this.nbrOfVideoSources = nbrOfVideoSources;
    }

    /**
     * @return identifier where serialNumber and videoSource are joined together.
     */
    public String getIdentifier() {
        // The result depends only on serial number and video source, so each source of one device
        // gets its own key; serial "ABC" with source 2 gives "ABC_2".
        return serialNumber + "_" + videoSource;
    }

    public ConnectionStatus getConnectionStatus() {
        return status;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public void setStreamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    public VapixDevice toVapixDevice(String password) {
        // The password is passed to the new device and not kept in this Camera; the username comes
        // from the current user object.
        return new VapixDevice(address, port, user.getName(), password, serialNumber);
    }

    @Override
    public String toString() {
        return "Camera{" +
                "serialNumber='" + serialNumber + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", status=" + status +
                ", videoSource=" + videoSource +
                ", user=" + user +
                ", firmwareVersion=" + firmwareVersion +
                ", nbrOfVideoSources=" + nbrOfVideoSources +
                ", streamAuthenticationMethod=" + streamAuthenticationMethod +
                ", myAxisCameraLocalDatabaseId=" + myAxisCameraLocalDatabaseId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a Camera subclass can be equal to a Camera.
        if (!(o instanceof Camera)) return false;

        Camera camera = (Camera) o;

        // Every field takes part, including status and database id, so the same camera at another
        // status or id is not equal; the ConnectionStatus and StreamAuthenticationMethod values
        // are compared with ==.
        if (myAxisCameraLocalDatabaseId != camera.myAxisCameraLocalDatabaseId) return false;
        if (port != camera.port) return false;
        if (videoSource != camera.videoSource) return false;
        if (nbrOfVideoSources != camera.nbrOfVideoSources) return false;
        if (serialNumber != null ? !serialNumber.equals(camera.serialNumber) : camera.serialNumber != null)
            return false;
        if (name != null ? !name.equals(camera.name) : camera.name != null) return false;
        if (address != null ? !address.equals(camera.address) : camera.address != null)
            return false;
        if (status != camera.status) return false;
        if (user != null ? !user.equals(camera.user) : camera.user != null) return false;
        if (firmwareVersion != null ? !firmwareVersion.equals(camera.firmwareVersion) : camera.firmwareVersion != null)
            return false;
        return streamAuthenticationMethod == camera.streamAuthenticationMethod;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; the unset id -1 folds
        // to 0. The same fields as equals are mixed in with 31, which keeps equal cameras at equal
        // hashes.
        int result = (int) (myAxisCameraLocalDatabaseId ^ (myAxisCameraLocalDatabaseId >>> 32));
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + videoSource;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + nbrOfVideoSources;
        result = 31 * result + (streamAuthenticationMethod != null ? streamAuthenticationMethod.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Camera(Parcel); a change to one needs the
        // same change to the other.
        dest.writeString(serialNumber);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(port);
        // The status is written as its enum name, so it must be non-null here.
        dest.writeString(status.name());
        dest.writeInt(videoSource);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(firmwareVersion, flags);
        dest.writeInt(nbrOfVideoSources);
        dest.writeSerializable(streamAuthenticationMethod);
        dest.writeLong(myAxisCameraLocalDatabaseId);
    }

    public Camera(Parcel source) {
        serialNumber = source.readString();
        name = source.readString();
        address = source.readString();
        port = source.readInt();
        // Turns the stored name back into the enum; valueOf throws IllegalArgumentException for a
        // name that ConnectionStatus does not define.
        status = ConnectionStatus.valueOf(source.readString());
        videoSource = source.readInt();
        // User and Version are read with their own class loaders so their Parcelable creators can
        // be found.
        user = source.readParcelable(User.class.getClassLoader());
        firmwareVersion = source.readParcelable(Version.class.getClassLoader());
        nbrOfVideoSources = source.readInt();
        // Reads the Serializable written by writeToParcel and casts it back.
        streamAuthenticationMethod = (StreamAuthenticationMethod) source.readSerializable();
        myAxisCameraLocalDatabaseId = source.readLong();
    }

    /**
     * Android uses this creator to rebuild a Camera from a Parcel and to allocate Camera arrays.
     */
    public static final Creator<Camera> CREATOR = new Creator<Camera>() {

        @Override
        public Camera createFromParcel(Parcel source) {
            return new Camera(source);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };
}
