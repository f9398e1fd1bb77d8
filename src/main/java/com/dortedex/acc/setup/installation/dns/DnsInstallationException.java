/*
 * Common exception type for failed DNS installation, created by DnsInstallation's error
 * translation from a message and root cause.
 */
package com.dortedex.acc.setup.installation.dns;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class DnsInstallationException extends DeviceInstallationException {

    public DnsInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public DnsInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DnsInstallationException(Throwable throwable) {
        super(throwable);
    }
}
