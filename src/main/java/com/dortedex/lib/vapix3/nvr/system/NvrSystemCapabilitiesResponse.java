/*
 * Holds the capability values from a GetCapabilitiesSuccess element: four integer values and a
 * Wifi flag. Simple XML fills the fields through the annotated constructor. The constructor also
 * derives hasWifi once from the raw Wifi string. The raw string and the derived boolean are both
 * kept, and both take part in equals and hashCode.
 */
package com.dortedex.lib.vapix3.nvr.system;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetCapabilitiesSuccess", strict = false)
public class NvrSystemCapabilitiesResponse {

    /**
     * Simple XML converts the element text to int, so text that does not parse as an integer fails
     * the read.
     */
    @Element(name = "MaxDevices") private final int maxNbrOfDevices;

    @Element(name = "SwitchSpeed") private final int switchSpeed;

    @Element(name = "RecordingCapacity") private final int recordingCapacity;

    @Element(name = "PoeMax") private final int poeMax;

    @Element(name = "Wifi") private final String wifiString;
    /**
     * This field is not annotated, so Simple XML neither reads nor writes it, and only the
     * constructor sets it.
     */
    private final boolean hasWifi;

    public NvrSystemCapabilitiesResponse(@Element(name = "MaxDevices") int maxNbrOfDevices,
                                            @Element(name = "SwitchSpeed") int switchSpeed,
                                            @Element(name = "RecordingCapacity") int recordingCapacity,
                                            @Element(name = "PoeMax") int poeMax,
                                            @Element(name = "Wifi") String wifiString) {
        this.maxNbrOfDevices = maxNbrOfDevices;
        this.switchSpeed = switchSpeed;
        this.recordingCapacity = recordingCapacity;
        this.poeMax = poeMax;
        this.wifiString = wifiString;
        // TextUtils.equals accepts null, so a null Wifi value gives false instead of throwing, and
        // only the exact text "yes" gives true.
        this.hasWifi = TextUtils.equals("yes", wifiString);
    }

    public int getMaxNbrOfDevices() {
        return maxNbrOfDevices;
    }

    public int getSwitchSpeed() {
        return switchSpeed;
    }

    public int getRecordingCapacity() {
        return recordingCapacity;
    }

    public int getPoeMax() {
        return poeMax;
    }

    public boolean hasWifi() {
        return hasWifi;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NvrSystemCapabilitiesResponse)) {
            return false;
        }

        NvrSystemCapabilitiesResponse that = (NvrSystemCapabilitiesResponse) o;

        if (maxNbrOfDevices != that.maxNbrOfDevices) {
            return false;
        }
        if (switchSpeed != that.switchSpeed) {
            return false;
        }
        if (recordingCapacity != that.recordingCapacity) {
            return false;
        }
        if (poeMax != that.poeMax) {
            return false;
        }
        // hasWifi is derived from wifiString, so this check never fails when the strings match. It
        // only rejects some unequal objects earlier.
        if (hasWifi != that.hasWifi) {
            return false;
        }
        return wifiString != null ? wifiString.equals(that.wifiString) : that.wifiString == null;
    }

    @Override public int hashCode() {
        // Mixes every field used in equals with the multiplier 31, so equal objects get equal
        // hashes. For example, all four ints at 0 with a null Wifi string and hasWifi false give
        // 0.
        int result = maxNbrOfDevices;
        result = 31 * result + switchSpeed;
        result = 31 * result + recordingCapacity;
        result = 31 * result + poeMax;
        result = 31 * result + (wifiString != null ? wifiString.hashCode() : 0);
        result = 31 * result + (hasWifi ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        return "NvrSystemCapabilitiesResponse{" +
                "maxNbrOfDevices=" + maxNbrOfDevices +
                ", switchSpeed=" + switchSpeed +
                ", recordingCapacity=" + recordingCapacity +
                ", poeMax=" + poeMax +
                ", wifiString='" + wifiString + '\'' +
                ", hasWifi=" + hasWifi +
                '}';
    }
}
