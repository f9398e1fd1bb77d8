package com.dortedex.lib.media.data;

import java.util.EnumSet;
import java.util.Set;

/**
 * Supported display ratios, kept as integer pairs rather than floats so that matching is exact.
 * UNKNOWN is the only entry with (0, 0).
 */
public enum AspectRatio {
    UNKNOWN(0, 0),
    FOUR_BY_THREE(4, 3),
    FIVE_BY_FOUR(5, 4),
    SIXTEEN_BY_NINE(16, 9),
    SIXTEEN_BY_TEN(16, 10),
    EIGHT_BY_THREE(8, 3);

    /**
     * Excludes UNKNOWN because 0 * height == 0 * width is true for every input, so it would match
     * anything in calculate.
     */
    public static final Set<AspectRatio> VALID_VALUES =
            EnumSet.complementOf(EnumSet.of(UNKNOWN));

    private final int antecedent;
    private final int consequent;

    AspectRatio(final int antecedent, final int consequent) {
        this.antecedent = antecedent;
        this.consequent = consequent;
    }

    public int getAntecedent() {
        return antecedent;
    }

    public int getConsequent() {
        return consequent;
    }

    public static AspectRatio calculate(final int width, final int height) {

        // If width and height are both 0, every aspect ratio would match, so no ratio can be determined.
        if (width == 0 && height == 0) return AspectRatio.UNKNOWN;

        // Ensures that the given width and height matches one of the five supported AspectRatio:s.
        // The calculation is made by comparing the ratio to be identical against the default ratio of the supported values.
        // A match can be found from the ratio of width and height.
        // To prevent integer division errors we increase the accuracy by using interger multiplication.
        // A match can be found by multiplying the width with the consequent and multiplying height with the antecedent.
        // If the multiplication is equal we have found a valid AspectRatio.
        for (AspectRatio optAspectRatio : VALID_VALUES) {
            // Cross-multiplying avoids division. For 1920x1080 and 16:9, 16 * 1080 = 17280 = 9 *
            // 1920. Ratios need not be reduced: 1280x800 matches 16:10. EnumSet iterates in
            // declaration order, and the first match wins.
            if (optAspectRatio.getAntecedent() * height == optAspectRatio.getConsequent() * width) {
                return optAspectRatio;
            }
        }

        // If there is no match, we cannot map the given parameters to a valid aspect ratio.
        // Send an UNKNOWN.
        return AspectRatio.UNKNOWN;
    }

    @Override
    public String toString() {
        return this == UNKNOWN ?
                "Unknown" : getAntecedent() + ":" + getConsequent();
    }
}
