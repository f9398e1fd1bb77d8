/*
 * Holds one Disk entry from a disk list response: its numeric id and its position. The public
 * constructor and Simple XML both reach the private one, which stores the raw HDDPosition text and
 * derives the enum from it.
 */
package com.dortedex.lib.vapix3.nvr.disk;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NvrListedDiskResponse {

    @Element(name = "DiskId")
    private final int id;

    /**
     * The String representation (XML value) of {@link #hddPosition}, represented as a String so
     * that it can be used as XML element.
     */
    @Element(name = "HDDPosition")
    private final String hddPositionString;
    /**
     * Has no XML annotation; it is set from hddPositionString, so unknown text makes construction
     * throw IllegalArgumentException.
     */
    private final HDDPosition hddPosition;

    public NvrListedDiskResponse(
            final int id,
            final HDDPosition hddPosition) {
        this(id, hddPosition.xmlRepresentation);
    }

    /**
     * The parameter annotations let Simple XML call this constructor to fill the final fields.
     */
    private NvrListedDiskResponse(
            @Element(name = "DiskId") final int id,
            @Element(name = "HDDPosition") final String hddPositionString) {
        this.id = id;
        this.hddPositionString = hddPositionString;
        this.hddPosition = HDDPosition.fromXmlString(hddPositionString);
    }

    public int getId() {
        return id;
    }

    public HDDPosition getHddPosition() {
        return hddPosition;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NvrListedDiskResponse other = (NvrListedDiskResponse) o;

        // Two entries are equal only when the id, the position text and the position enum all
        // match.
        if (id != other.id) {
            return false;
        }
        if (!this.hddPositionString.equals(other.hddPositionString)) {
            return false;
        }
        return hddPosition != other.hddPosition ? false : true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + this.hddPositionString.hashCode();
        // Mixes in both the text and the enum, matching the fields that equals compares.
        result = 31 * result + hddPosition.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NvrListedDiskResponse{" +
                "id=" + id +
                ", hddPosition=" + hddPosition +
                "}";
    }
}
