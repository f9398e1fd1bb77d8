package com.dortedex.acc.setup.installation.storage;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

/**
 * Thrown as a result of some error when installing disks.
 *
 * @see DiskInstallation
 */
@SuppressWarnings("UnusedDeclaration")
public class DiskInstallationException extends DeviceInstallationException {
    /**
     * All constructors pass straight to DeviceInstallationException. DiskRecoverableErrorException
     * extends this class, so instanceof checks must test the subclass first.
     */
    public DiskInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public DiskInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DiskInstallationException(Throwable throwable) {
        super(throwable);
    }
}
