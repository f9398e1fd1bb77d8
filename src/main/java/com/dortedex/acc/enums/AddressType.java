/*
 * Enumerates six address kinds, ending in an UNKNOWN fallback value.
 */
package com.dortedex.acc.enums;

public enum AddressType {
    MANUAL,
    LOCAL,
    EXTERNAL,
    HOSTNAME,
    REMOTE,
    UNKNOWN
}
