/*
 * Holds the role and the anonymous-viewer flag for a camera login and carries both across
 * processes as a Parcelable. Equality and hashing use exactly these two fields.
 */
package com.dortedex.acc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.UserRoleHelper;

/**
 * The VAPIX user the app is logged in to a camera as. The user name follows from the role
 * (ACCAdmin, ACCOperator or ACCViewer).
 */
public class User implements Parcelable {

    /**
     * UNKNOWN until a role is set. setRole accepts null, which hashCode treats as 0.
     */
    private UserRole role = UserRole.UNKNOWN;
    private boolean anonymousViewerActive;

    public User() {
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    /**
     * @return the VAPIX user name of the role.
     */
    public String getName() {
        return UserRoleHelper.toString(role);
    }

    public boolean isAnonymousViewerActive() {
        return anonymousViewerActive;
    }

    public void setAnonymousViewerActive(boolean anonymousViewerActive) {
        this.anonymousViewerActive = anonymousViewerActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        if (anonymousViewerActive != user.anonymousViewerActive) return false;
        return role == user.role;
    }

    @Override
    public int hashCode() {
        int result = role != null ? role.hashCode() : 0;
        result = 31 * result + (anonymousViewerActive ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "role=" + role +
                ", anonymousViewerActive=" + anonymousViewerActive +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, the role and then a one-byte flag, must match the read order in the
        // Parcel constructor. The flag is written as 1 for true and 0 for false.
        dest.writeSerializable(role);
        dest.writeByte((byte) (anonymousViewerActive ? 1 : 0));
    }

    protected User(Parcel source) {
        // Any nonzero byte reads as true.
        role = (UserRole) source.readSerializable();
        anonymousViewerActive = source.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild Users, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
