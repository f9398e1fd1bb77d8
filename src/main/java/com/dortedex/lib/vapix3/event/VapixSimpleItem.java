/*
 * Describes one simple item of an event message: its value type, name, display name, whether it
 * carries a property state, and the values it may take. ResponseParser builds these from
 * SimpleItemInstance elements, using the name as the display name when none is given. The
 * legal-values list is copied and wrapped as unmodifiable at construction, and equals and hashCode
 * cover all five fields.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixSimpleItem {

    private final SimpleItemType type;
    private final String name;
    private final String niceName;
    /**
     * True only when the element's isPropertyState attribute is exactly "true".
     */
    private final boolean isPropertyState;
    private final List<VapixLegalValue> legalValues;

    public VapixSimpleItem(SimpleItemType type, String name, String niceName, boolean isPropertyState, List<VapixLegalValue> legalValues) {
        this.type = type;
        this.name = name;
        this.niceName = niceName;
        this.isPropertyState = isPropertyState;
        // A null list throws NullPointerException in the ArrayList copy; an item with no Value
        // children gets an empty list instead.
        this.legalValues = Collections.unmodifiableList(new ArrayList<>(legalValues));
    }

    public SimpleItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public boolean isPropertyState() {
        return isPropertyState;
    }

    public List<VapixLegalValue> getLegalValues() {
        return legalValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixSimpleItem that = (VapixSimpleItem) o;

        if (isPropertyState != that.isPropertyState) return false;
        // Enum constants are compared by identity, which is enough because each constant exists
        // only once.
        if (type != that.type) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        return !(legalValues != null ? !legalValues.equals(that.legalValues) : that.legalValues != null);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (isPropertyState ? 1 : 0);
        result = 31 * result + (legalValues != null ? legalValues.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixSimpleItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", isPropertyState=" + isPropertyState +
                ", legalValues=" + legalValues +
                '}';
    }

}
