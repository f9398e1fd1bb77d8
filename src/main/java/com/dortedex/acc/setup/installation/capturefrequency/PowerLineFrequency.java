/*
 * Power-line frequency classes that a country code can map to.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

public enum PowerLineFrequency {
    AC50HZ,
    AC60HZ,
    AC50AND60HZ,
    UNKNOWN;
}
