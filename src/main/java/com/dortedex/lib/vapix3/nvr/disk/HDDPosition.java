/*
 * Maps the disk position text of NVR XML responses to enum constants, matching each constant's
 * xmlRepresentation exactly.
 */
package com.dortedex.lib.vapix3.nvr.disk;

public enum HDDPosition {
    INTERNAL("internal"),
    EXTERNAL("external");

    public final String xmlRepresentation;

    HDDPosition(final String xmlRepresentation) {
        this.xmlRepresentation = xmlRepresentation;
    }

    /**
     * Searches values() in order; an unknown, differently cased or null string throws
     * IllegalArgumentException.
     */
    public static HDDPosition fromXmlString(final String xmlposition) {
        for (HDDPosition position : values()) {
            if (position.xmlRepresentation.equals(xmlposition)) {
                return position;
            }
        }

        throw new IllegalArgumentException("Invalid HDDPosition: " + xmlposition);
    }
}
