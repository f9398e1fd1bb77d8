/*
 * Describes one video stream configuration (id, name, resolution text, frame rate, codec, pixel
 * width and height) that can move between Android components as a Parcel or be written with Java
 * serialization. The main constructor copies width and height out of a Resolution, while the
 * Parcel constructor rebuilds an instance from the exact field sequence writeToParcel emits, with
 * CREATOR linking the two. equals and hashCode cover the same seven fields, so two profiles are
 * equal only when every stored value matches.
 */
package com.dortedex.lib.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StreamProfile implements Serializable, Parcelable {
    /**
     * Kept fixed so serialized instances stay readable after recompiling; changing it makes
     * previously serialized data fail with an InvalidClassException.
     */
    private static final long serialVersionUID = -5017229944332750827L;

    private int id;
    private String name;
    private String resolutionString;
    private int framerate;
    private String videoCodec;

    /**
     * Held separately from resolutionString, and nothing here checks that the two describe the
     * same size.
     */
    private int resolutionWidth;
    private int resolutionHeight;

    /**
     * resolution must be non-null, since its width and height are read immediately; passing null
     * throws a NullPointerException.
     */
    public StreamProfile(int id, String name, String resolutionString, int framerate, String videoCodec, Resolution resolution) {
        this.id = id;
        this.name = name;
        this.framerate = framerate;
        this.videoCodec = videoCodec;
        this.resolutionString = resolutionString;
        this.resolutionWidth = resolution.getWidth();
        this.resolutionHeight = resolution.getHeight();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    /**
     * This is the only setter; videoCodec takes part in equals and hashCode, so changing it alters
     * both results for an existing instance.
     */
    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getFramerate() {
        return framerate;
    }

    //Parcelable

    public StreamProfile(Parcel source) {
        // Reads must follow the write order in writeToParcel: id, name, codec, width, height,
        // framerate. resolutionString is not in the parcel, so it stays null here.
        this.id = source.readInt();
        this.name = source.readString();
        this.videoCodec = source.readString();
        this.resolutionWidth = source.readInt();
        this.resolutionHeight = source.readInt();
        this.framerate = source.readInt();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(videoCodec);
        dest.writeInt(resolutionWidth);
        dest.writeInt(resolutionHeight);
        dest.writeInt(framerate);
    }

    public static final Parcelable.Creator<StreamProfile> CREATOR = new Parcelable.Creator<StreamProfile>() {
        // Android uses this to rebuild instances and arrays when unparceling.
        @Override public StreamProfile createFromParcel(Parcel source) {return new StreamProfile(source);}
        @Override public StreamProfile[] newArray(int size) {return new StreamProfile[size];}
    };

    @Override
    public String toString() {
        return "StreamProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", resolutionString='" + resolutionString + '\'' +
                ", framerate=" + framerate +
                ", videoCodec='" + videoCodec + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamProfile that = (StreamProfile) o;

        if (id != that.id) return false;
        if (framerate != that.framerate) return false;
        if (resolutionWidth != that.resolutionWidth) return false;
        if (resolutionHeight != that.resolutionHeight) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (resolutionString != null ? !resolutionString.equals(that.resolutionString) : that.resolutionString != null) return false;
        return videoCodec != null ? videoCodec.equals(that.videoCodec) : that.videoCodec == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares using the usual multiply-by-31 step, so equal
        // profiles get equal hashes; a null string contributes 0.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (resolutionString != null ? resolutionString.hashCode() : 0);
        result = 31 * result + framerate;
        result = 31 * result + (videoCodec != null ? videoCodec.hashCode() : 0);
        result = 31 * result + resolutionWidth;
        result = 31 * result + resolutionHeight;
        return result;
    }
}
