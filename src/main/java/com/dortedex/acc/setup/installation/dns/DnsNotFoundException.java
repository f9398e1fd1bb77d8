/*
 * DNS installation failure raised when the phone provides no DNS addresses to copy to the device.
 */
package com.dortedex.acc.setup.installation.dns;

public class DnsNotFoundException extends DnsInstallationException {

    public DnsNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public DnsNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DnsNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
