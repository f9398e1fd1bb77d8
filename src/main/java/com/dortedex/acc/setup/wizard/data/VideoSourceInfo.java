/*
 * Carries one video source's slot index, name and enabled flag as an immutable value that can
 * cross Android component boundaries as a Parcelable. The Parcel constructor and writeToParcel
 * must agree on field order, and CREATOR gives the framework a way to rebuild instances from that
 * order. Equality and hashing cover all three fields, so two instances with the same index, name
 * and flag count as the same source in sets and maps.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSourceInfo implements Parcelable {

    public static final String EMPTY_VIDEO_SOURCE_NAME = "";
    private final String name;
    private final int index;
    private final boolean isEnabled;

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public VideoSourceInfo(int index, String name, boolean isEnabled) {
        this.name = name;
        this.index = index;
        this.isEnabled = isEnabled;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, index, then the flag, so
     * changing one side without the other scrambles the values.
     */
    public VideoSourceInfo(Parcel source) {
        this.name = source.readString();
        this.index = source.readInt();
        // The flag travels as an int, and only the value 1 reads back as true.
        this.isEnabled = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: name, index, then the flag as 1 or 0.
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(isEnabled ? 1 : 0);
    }

    /**
     * Used by the framework to rebuild instances and arrays from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<VideoSourceInfo> CREATOR = new Parcelable.Creator<VideoSourceInfo>() {
        @Override
        public VideoSourceInfo createFromParcel(Parcel source) {
            return new VideoSourceInfo(source);
        }

        @Override
        public VideoSourceInfo[] newArray(int size) {
            return new VideoSourceInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoSourceInfo)) return false;

        VideoSourceInfo that = (VideoSourceInfo) o;

        if (index != that.index) return false;
        if (isEnabled != that.isEnabled) return false;
        // A null name equals only another null name, so sources without a parsed name still
        // compare safely.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Same fields as equals, with a null name adding 0, so equal objects always share a hash
        // code.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + index;
        result = 31 * result + (isEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoSourceInfo{" +
                "name='" + name + '\'' +
                ", index=" + index +
                ", isEnabled=" + isEnabled +
                '}';
    }
}
