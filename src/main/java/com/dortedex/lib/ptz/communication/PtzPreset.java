package com.dortedex.lib.ptz.communication;

import java.io.Serializable;

/**
 * A bean class containing information about a PTZ preset. The number of a preset defaults to
 * NUMBER_UNDEFINED when it is not given.
 * <p/>
 * Two PtzPresets are considered equal if both their numbers and their names are equal.
 */
public class PtzPreset implements Serializable {

    /**
     * Constant representing that the number of a PTZ preset is undefined.
     */
    public static final int NUMBER_UNDEFINED = -1;
    private final String name;
    private final int number;

    public PtzPreset(String presetName) {
        this(NUMBER_UNDEFINED, presetName);
    }

    public PtzPreset(int presetNumber, String presetName) {
        name = presetName;
        number = presetNumber;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PtzPreset preset = (PtzPreset) o;
        // Names are compared null-safely, so two presets with null names and the same number are
        // equal, but a preset with an undefined number never equals one with the same name and a
        // real number.
        return number == preset.number && !(name != null ? !name.equals(preset.name) : preset.name != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // For example, name "A" (hash 65) and number 2 give 65 * 31 + 2 = 2017.
        result = 31 * result + number;
        return result;
    }
}
