/*
 * Holds one allowed value of a simple item: the raw value and the label shown for it, which
 * ResponseParser fills from UserString, NiceName or the value itself.
 */
package com.dortedex.lib.vapix3.event;

public class VapixLegalValue {

    private final String niceName;
    private final String value;

    public VapixLegalValue(String niceName, String value) {
        this.niceName = niceName;
        this.value = value;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixLegalValue that = (VapixLegalValue) o;

        // Both fields may be null; equals and hashCode treat two nulls as equal, so instances can
        // serve as set members or map keys.
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        return !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixLegalValue{" +
                "niceName='" + niceName + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

}
