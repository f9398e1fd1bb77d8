package com.dortedex.acc.setup.installation;

/**
 * The kind of storage a video source records to. The constant name (via toString) is what
 * analytics reports, lowercased.
 */
public enum StorageType {
    SD_CARD,
    NVR,
    NETWORK_SHARE
}
