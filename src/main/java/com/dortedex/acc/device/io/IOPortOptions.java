/*
 * Holds the parsed settings of one I/O port: its index, usage text, direction and output pulse
 * time in milliseconds. A nested enum converts direction text from the firmware.
 */
package com.dortedex.acc.device.io;

public class IOPortOptions {
    private final int portIndex;
    private final String usage;
    private final IODirection direction;
    private final int outputPulseTime;

    public IOPortOptions(int portIndex, String usage, IODirection direction, int outputPulseTime) {
        this.portIndex = portIndex;
        this.usage = usage;
        this.direction = direction;
        this.outputPulseTime = outputPulseTime;
    }

    public int getPortIndex() {
        return portIndex;
    }

    public String getUsage() {
        return usage;
    }

    public IODirection getDirection() {
        return direction;
    }

    /**
     * Milliseconds, or 0 when IOParameterParser found no usable pulse time.
     */
    public int getPulseTime() {
        return outputPulseTime;
    }

    public enum IODirection {
        INPUT("input"),
        OUTPUT("output"),
        UNKNOWN("unknown");

        private final String direction;

        IODirection(String direction) {
            this.direction = direction;
        }

        @Override
        public String toString() {
            return direction;
        }

        /**
         * Matching ignores case, so "Output" gives OUTPUT. A null or unrecognised value falls
         * through to UNKNOWN.
         */
        public static IODirection fromString(String text) {
            for (IODirection ioDirection : IODirection.values()) {
                if (ioDirection.direction.equalsIgnoreCase(text)) {
                    return ioDirection;
                }
            }

            return UNKNOWN;
        }
    }
}
