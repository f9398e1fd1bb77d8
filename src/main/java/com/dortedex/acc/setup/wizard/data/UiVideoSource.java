/*
 * Binds one video source to the SetupDeviceConfiguration it belongs to, so a list item can ask for
 * its display name, id and storage details without holding the configuration separately. The
 * storage getters look the source up by index in the configuration's lazily computed distribution.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class UiVideoSource extends Pair<SetupDeviceConfiguration, VideoSourceInfo> implements Parcelable {

    public UiVideoSource(SetupDeviceConfiguration deviceConfig, VideoSourceInfo videoSourceInfo) {
        super(deviceConfig, videoSourceInfo);
    }

    public SetupDeviceConfiguration getSetupDeviceConfiguration() {
        return first;
    }

    public VideoSourceInfo getVideoSourceInfo() {
        return second;
    }

    public String getVideoSourceName() {
        return getSetupDeviceConfiguration().getVideoSourceName(getVideoSourceInfo());
    }

    /**
     * Precondition for the three storage getters: the distribution must hold an entry for this
     * source's index, or the lookup returns null and the call fails. On the SD card path, only
     * selected sources have such an entry.
     */
    public int getResIdForStorageIcon() {
        return getSetupDeviceConfiguration().getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo())
                .getIconResourceId();
    }

    public int getResIdForStorageString() {
        return getSetupDeviceConfiguration()
                .getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo()).getStorageTypeResId();
    }

    public boolean hasStorage() {
        return getSetupDeviceConfiguration().getStorageInfoFromVideoSourceStorageDistribution(getVideoSourceInfo())
                .hasStorage();
    }

    /**
     * Example: serial S and index 1 give "S_1"; clearAllSnapshots uses this id to find the
     * snapshot file.
     */
    public String getVideoSourceId() {
        return getSetupDeviceConfiguration().getDeviceInfo().getSerialNumber() +
                "_" + getVideoSourceInfo().getIndex();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UiVideoSource that = (UiVideoSource) o;

        // Compares the whole configuration, including its cached distribution, as well as the
        // video source info.
        if (!first.equals(that.first)) return false;
        return second.equals(that.second);

    }

    @Override
    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The full configuration is written with each source, so unpacking builds a new
        // configuration object for every UiVideoSource, and changes made to it are not seen by the
        // original.
        dest.writeParcelable(first, flags);
        dest.writeParcelable(second, flags);
    }

    public static final Parcelable.Creator<UiVideoSource> CREATOR =
            new Creator<UiVideoSource>() {
                @Override
                public UiVideoSource createFromParcel(Parcel source) {
                    SetupDeviceConfiguration deviceConfig =
                            source.readParcelable(SetupDeviceConfiguration.class.getClassLoader());
                    VideoSourceInfo videoSourceInfo =
                            source.readParcelable(VideoSourceInfo.class.getClassLoader());

                    return new UiVideoSource(deviceConfig, videoSourceInfo);
                }

                @Override
                public UiVideoSource[] newArray(int size) {
                    return new UiVideoSource[size];
                }
            };
}
