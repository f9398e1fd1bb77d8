/*
 * Maps the schedule type names used on the wire to enum constants, each carrying a numeric code
 * (Interval is 0, Pulse is 1).
 */
package com.dortedex.lib.vapix3.event.autogen;

public class SoapEnums {

    public static enum ScheduledType {
        Interval(0),
        Pulse(1);
        private int code;

        private ScheduledType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Matching is exact and case-sensitive. Any other text yields null, and a null argument
         * throws NullPointerException.
         */
        public static ScheduledType fromString(String strVal) {
            if (strVal.equals("Interval"))
                return ScheduledType.Interval;
            if (strVal.equals("Pulse"))
                return ScheduledType.Pulse;

            return null;
        }
    }
}
