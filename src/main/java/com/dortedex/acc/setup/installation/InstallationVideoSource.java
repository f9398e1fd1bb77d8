/*
 * Holds one video source (index, name and storage info) that can be sent through an Android Parcel
 * and compared by value. writeToParcel writes the fields as an int, a string and a parcelable, and
 * CREATOR reads them back in that same order, so the two must always change together. equals and
 * hashCode both use all three fields, so the two stay consistent.
 */
package com.dortedex.acc.setup.installation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a video source, identified by its index, name and storage info.
 */
public class InstallationVideoSource implements Parcelable {

    private final int index;
    private final String name;
    private final InstallationStorageInfo storageInfo;

    public InstallationVideoSource(int index, String name, InstallationStorageInfo storageInfo) {
        this.index = index;
        this.name = name;
        this.storageInfo = storageInfo;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public InstallationStorageInfo getStorageInfo() {
        return storageInfo;
    }

    @Override
    public String toString() {
        return "InstallationVideoSource{" +
                "index=" + index +
                ", name='" + name + '\'' +
                ", storageInfo=" + storageInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel; if they differ,
        // every field after the first mismatch is read wrongly.
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeParcelable(storageInfo, flags);
    }

    public static final Creator<InstallationVideoSource> CREATOR = new Creator<InstallationVideoSource>() {
        @Override
        public InstallationVideoSource createFromParcel(Parcel in) {
            int index = in.readInt();
            String name = in.readString();
            // The storage info class loader is passed so the nested parcelable's class can be
            // found when it is unparcelled.
            InstallationStorageInfo storageInfo = in.readParcelable(InstallationStorageInfo.class.getClassLoader());

            return new InstallationVideoSource(index, name, storageInfo);
        }

        @Override
        public InstallationVideoSource[] newArray(int size) {
            return new InstallationVideoSource[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstallationVideoSource that = (InstallationVideoSource) o;

        if (index != that.index) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // This is true when both storage infos are null or are equal, so a null storage info
        // matches only another null.
        return !(storageInfo != null ? !storageInfo.equals(that.storageInfo) : that.storageInfo != null);

    }

    @Override
    public int hashCode() {
        // Example: index 2 with a null name and null storage info gives 31 * (31 * 2 + 0) + 0 =
        // 1922.
        int result = index;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (storageInfo != null ? storageInfo.hashCode() : 0);
        return result;
    }

}
