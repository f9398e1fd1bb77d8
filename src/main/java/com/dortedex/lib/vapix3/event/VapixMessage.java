/*
 * Holds the parsed content of one event message: whether it describes a property, plus its source,
 * key and data simple items. The lists are copied at construction and wrapped as unmodifiable, so
 * later changes to the caller's lists do not show through, and equality compares all four parts.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixMessage {

    private final boolean isProperty;
    private final List<VapixSimpleItem> source;
    private final List<VapixSimpleItem> key;
    private final List<VapixSimpleItem> data;

    public VapixMessage(boolean isProperty, List<VapixSimpleItem> source, List<VapixSimpleItem> key, List<VapixSimpleItem> data) {
        this.isProperty = isProperty;
        // A null list makes the ArrayList copy throw NullPointerException, so after construction
        // none of the three lists is null; ResponseParser always passes lists.
        this.source = Collections.unmodifiableList(new ArrayList<>(source));
        this.key = Collections.unmodifiableList(new ArrayList<>(key));
        this.data = Collections.unmodifiableList(new ArrayList<>(data));
    }

    public boolean isProperty() {
        return isProperty;
    }

    public List<VapixSimpleItem> getSource() {
        return source;
    }

    public List<VapixSimpleItem> getKey() {
        return key;
    }

    public List<VapixSimpleItem> getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixMessage that = (VapixMessage) o;

        // List equality is order-sensitive, so messages holding the same items in a different
        // order are not equal.
        if (isProperty != that.isProperty) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode() {
        // The hash mixes the same four parts as equals, in the same order, so equal messages have
        // equal hashes.
        int result = (isProperty ? 1 : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixMessage{" +
                "isProperty=" + isProperty +
                ", source=" + source +
                ", key=" + key +
                ", data=" + data +
                '}';
    }

}
