/*
 * Holds an immutable description of a door station: identity, address and port, user and password,
 * video source, stream authentication and connection status. It can be passed between Android
 * components as a Parcelable. It also converts itself into a VapixDevice and a Camera built from
 * the same fields. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;

public class DoorStation implements Parcelable {
    private final String serial;
    private final String name;
    private final int port;
    private final String ipAddress;
    private final User user;
    private final String password;
    private final int videoSourceId;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    private final ConnectionStatus connectionStatus;

    public DoorStation(String serial, String name, int port, String ipAddress, User user, String password, int videoSourceId, StreamAuthenticationMethod streamAuthenticationMethod, ConnectionStatus connectionStatus) {
        this.serial = serial;
        this.name = name;
        this.port = port;
        this.ipAddress = ipAddress;
        this.user = user;
        this.password = password;
        this.videoSourceId = videoSourceId;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.connectionStatus = connectionStatus;
    }

    public String getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    /**
     * Taken from the user object, so user must be non-null here and in toVapixDevice.
     */
    public String getUsername() {
        return user.getName();
    }

    public int getPort() {
        return port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPassword() {
        return password;
    }

    public int getVideoSourceId() {
        return videoSourceId;
    }

    /**
     * Reads in the same order writeToParcel writes: serial, name, port, address, user, password,
     * source id, authentication method, connection status. A new field needs the same position in
     * both.
     */
    public DoorStation(Parcel in) {
        this.serial = in.readString();
        this.name = in.readString();
        this.port = in.readInt();
        this.ipAddress = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.password = in.readString();
        this.videoSourceId = in.readInt();
        // The two enum-typed values travel as Serializable and are cast back to their types.
        this.streamAuthenticationMethod = (StreamAuthenticationMethod) in.readSerializable();
        this.connectionStatus = (ConnectionStatus) in.readSerializable();
    }

    public VapixDevice toVapixDevice() {
        return new VapixDevice(this.ipAddress, this.port, getUsername(), this.password, this.serial);
    }

    public Camera toCamera() {
        Camera camera = new Camera(this.serial, this.name, this.ipAddress, this.port, this.connectionStatus, this.videoSourceId, -1L);
        // User and stream authentication method are not Camera constructor arguments, so they are
        // set afterwards.
        camera.setUser(this.user);
        camera.setStreamAuthenticationMethod(this.streamAuthenticationMethod);

        return camera;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serial);
        dest.writeString(this.name);
        dest.writeInt(this.port);
        dest.writeString(this.ipAddress);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.password);
        dest.writeInt(this.videoSourceId);
        dest.writeSerializable(this.streamAuthenticationMethod);
        dest.writeSerializable(this.connectionStatus);
    }

    /**
     * Required by the Parcelable contract: the platform looks up this static field to recreate
     * instances and arrays.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public DoorStation createFromParcel(Parcel in) {
            return new DoorStation(in);
        }

        @Override
        public DoorStation[] newArray(int size) {
            return new DoorStation[size];
        }
    };
}
