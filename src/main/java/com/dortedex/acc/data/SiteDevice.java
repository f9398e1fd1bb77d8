package com.dortedex.acc.data;

/**
 * Common view of a device, exposing only its serial number.
 */
public interface SiteDevice {
    /**
     * @return Serial number of the device.
     */
    public String getSerialNumber();
}
