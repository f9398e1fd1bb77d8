/*
 * Encodes a port pulse sequence as text. The Builder appends "/" for pulse up, "\" for pulse down
 * and a delay as plain decimal digits, in call order. It then freezes the string into a scheme
 * that has no setter.
 */
package com.dortedex.lib.vapix3.io;

public class VapixIOPortActionPulseScheme {

    private final static String PULSE_UP = "/";
    private final static String PULSE_DOWN = "\\";

    private String actionScheme;

    private VapixIOPortActionPulseScheme(String actionScheme) {
        this.actionScheme = actionScheme;
    }

    public String toStringFormat() {
        return this.actionScheme;
    }

    public static class Builder {
        private StringBuilder actionBuilder;

        public Builder() {
            this.actionBuilder = new StringBuilder();
        }

        public Builder pulseUp() {
            this.actionBuilder.append(VapixIOPortActionPulseScheme.PULSE_UP);
            return this;
        }

        public Builder pulseDown() {
            this.actionBuilder.append(VapixIOPortActionPulseScheme.PULSE_DOWN);
            return this;
        }

        /**
         * No separator is added, so pulseUp().delay(500).pulseDown() yields "/500\".
         */
        public Builder delay(int delay) {
            this.actionBuilder.append(delay);
            return this;
        }

        public VapixIOPortActionPulseScheme build() {
            return new VapixIOPortActionPulseScheme(actionBuilder.toString());
        }
    }
}
