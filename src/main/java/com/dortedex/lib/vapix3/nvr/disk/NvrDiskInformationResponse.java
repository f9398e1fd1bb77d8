/*
 * Holds one disk's details, either read by Simple XML from a GetDiskInformationSuccess element or
 * built directly by code. Both paths meet in the private constructor, which keeps the raw
 * HDDPosition text for XML and derives the HDDPosition enum from it, so an unknown position makes
 * construction fail. Used capacity stays a string and is parsed only when free capacity is asked
 * for. Equality and hashing cover the six XML values but not the derived enum.
 */
package com.dortedex.lib.vapix3.nvr.disk;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NvrDiskInformationResponse {
    @Element(name = "HDDModel")
    private final String hddModel;
    @Element(name = "HDDSerial")
    private final String hddSerial;

    /**
     * The String representation (XML value) of {@link #hddPosition}, represented as a String so
     * that it can be used as XML element.
     */
    @Element(name = "HDDPosition")
    private final String hddPositionString;

    /**
     * Not mapped to XML; it is always derived from hddPositionString in the constructor, so the
     * two never disagree.
     */
    private final HDDPosition hddPosition;

    @Element(name = "HDDCapacity")
    private final long hddCapacity;

    @Element(name = "HDDUsedCapacity")
    private final String hddUsedCapacityString;

    @Element(name = "HDDFileSystem")
    private final String hddFileSystem;

    public NvrDiskInformationResponse(
            final String hddModel,
            final String hddSerial,
            final HDDPosition hddPosition,
            final long hddCapacity,
            final String hddUsedCapacityString,
            final String hddFileSystem) {
        // Passes the enum's XML text down, so a null position throws NullPointerException here.
        this(hddModel, hddSerial, hddPosition.xmlRepresentation, hddCapacity, hddUsedCapacityString, hddFileSystem);
    }

    /**
     * The parameter annotations let Simple XML build the object through this constructor even
     * though the fields are final.
     */
    private NvrDiskInformationResponse(
            @Element(name = "HDDModel") final String hddModel,
            @Element(name = "HDDSerial") final String hddSerial,
            @Element(name = "HDDPosition") final String hddPositionString,
            @Element(name = "HDDCapacity") final long hddCapacity,
            @Element(name = "HDDUsedCapacity") final String hddUsedCapacityString,
            @Element(name = "HDDFileSystem") final String hddFileSystem) {
        this.hddModel = hddModel;
        this.hddSerial = hddSerial;
        this.hddPositionString = hddPositionString;
        this.hddPosition = HDDPosition.fromXmlString(hddPositionString);
        this.hddCapacity = hddCapacity;
        this.hddUsedCapacityString = hddUsedCapacityString;
        this.hddFileSystem = hddFileSystem;
    }

    public String getHddModel() {
        return hddModel;
    }

    public String getHddSerial() {
        return hddSerial;
    }

    public HDDPosition getHddPosition() {
        return hddPosition;
    }

    public long getHddCapacity() {
        return hddCapacity;
    }

    public String getHddUsedCapacity() {
        return hddUsedCapacityString;
    }

    public String getHddFileSystem() {
        return hddFileSystem;
    }

    /**
     * Subtracts the parsed used capacity from the total: capacity 1000 with used "250.5" gives
     * 749.5. A non-numeric used value throws NumberFormatException.
     */
    public Double getHddFreeCapacity(){
        return hddCapacity - Double.parseDouble(hddUsedCapacityString);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NvrDiskInformationResponse other = (NvrDiskInformationResponse) o;

        // Compares the position text rather than the enum, which is derived from it; every string
        // field must be non-null on this object.
        if (!this.hddPositionString.equals(other.hddPositionString)) {
            return false;
        }
        if (!this.hddModel.equals(other.hddModel)) {
            return false;
        }
        if (!this.hddSerial.equals(other.hddSerial)){
            return false;
        }
        return this.hddCapacity == other.hddCapacity
                && this.hddUsedCapacityString.equals(other.hddUsedCapacityString)
                && this.hddFileSystem.equals(other.hddFileSystem);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.hddModel.hashCode();
        result = 31 * result + this.hddSerial.hashCode();
        result = 31 * result + this.hddPositionString.hashCode();
        // Hashes the capacity through its decimal text; equal longs give equal text, so this stays
        // consistent with equals.
        result = 31 * result + String.valueOf(hddCapacity).hashCode();
        result = 31 * result + hddUsedCapacityString.hashCode();
        result = 31 * result + hddFileSystem.hashCode();

        return result;
    }

    @Override
    public String toString() {
        // Shows the enum constant name, such as INTERNAL, not the XML text.
        return "NvrDiskInformationResponse{" +
                "HDDModel=" + hddModel +
                ", HDDSerial=" + hddSerial +
                ", HDDPosition=" + hddPosition +
                ", HDDCapacity=" + hddCapacity +
                ", HDDUsedCapacity=" + hddUsedCapacityString +
                ", HDDFileSystem=" + hddFileSystem +
                "}";
    }
}
