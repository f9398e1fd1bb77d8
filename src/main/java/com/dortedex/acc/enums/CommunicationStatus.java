/*
 * Two-valued outcome, OK or ERROR, handed to the sites screen.
 */
package com.dortedex.acc.enums;

public enum CommunicationStatus {
    OK,
    ERROR
}
