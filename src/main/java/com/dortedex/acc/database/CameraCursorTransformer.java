/*
 * Turns the current row of a camera cursor into a Camera, with its user role and stream
 * authentication method, and reads single values from such a row. Every method reads at the
 * cursor's present position and by column name. The caller must therefore have moved the cursor to
 * a row that carries the needed my_axis_camera and runtime_camera columns.
 */
package com.dortedex.acc.database;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

public class CameraCursorTransformer {

    private CameraCursorTransformer() {
    }

    /**
     * The joined projection renames the runtime table's _ID to runtime_camera_column_base_id, so
     * in such a cursor _ID here is the camera table's id. A null or empty method name leaves the
     * Camera's own setting; a name that matches no constant makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    public static Camera transform(Cursor cursor) {
        String serial = cursor.getString(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.NAME));
        String address = cursor.getString(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CURRENT_ADDRESS));
        int port = cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CURRENT_PORT));
        ConnectionStatus connectionStatus = ConnectionStatus.valueOf(
                cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS)));
        int videoSource = cursor.getInt(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE));

        int dbId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

        Camera camera = new Camera(serial, name, address, port, connectionStatus, videoSource, dbId);
        User user = new User();
        user.setRole(UserRole.valueOf(cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.USER_ROLE))));
        camera.setUser(user);

        String streamAuthenticationString =
                cursor.getString(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.STREAM_AUTHENTICATION_METHOD));
        if (!TextUtils.isEmpty(streamAuthenticationString)) {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.valueOf(streamAuthenticationString));
        }

        return camera;

    }

    /**
     * Returns UNKNOWN for a null cursor instead of failing; getUserRole follows the same rule.
     */
    public static ConnectionStatus getConnectionStatus(Cursor cursor) {
        if (cursor == null) {
            return ConnectionStatus.UNKNOWN;
        }

        int statusValue =
                cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.CONNECTION_STATUS));
        return ConnectionStatus.valueOf(statusValue);
    }

    /**
     * Reads the integer video source as text and joins it to the serial number with an underscore;
     * for example, serial ABC123 with video source 1 gives ABC123_1.
     */
    public static String getCameraIdentifier(Cursor cursor) {
        String serial = cursor.getString(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.SERIAL_NUMBER));
        String videoSource = cursor.getString(cursor.getColumnIndex(Contract.MY_AXIS_CAMERA.VIDEO_SOURCE));

        return serial + "_" + videoSource;
    }

    public static UserRole getUserRole(Cursor cursor) {
        if (cursor == null) {
            return UserRole.UNKNOWN;
        }

        int role = cursor.getInt(cursor.getColumnIndex(Contract.RUNTIME_CAMERA.USER_ROLE));
        return UserRole.valueOf(role);
    }
}
