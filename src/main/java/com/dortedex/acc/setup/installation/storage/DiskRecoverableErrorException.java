package com.dortedex.acc.setup.installation.storage;

/**
 * Thrown as a result of some error when installing disks. The error is deemed to be recoverable
 * and will not prohibit the install process.
 *
 * @see DiskInstallation
 */
class DiskRecoverableErrorException extends DiskInstallationException {
    /**
     * DiskInstallation logs this error and still goes on to auto format. It must be tested before
     * its parent class.
     */
    public DiskRecoverableErrorException(String detailMessage) {
        super(detailMessage);
    }

    public DiskRecoverableErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DiskRecoverableErrorException(Throwable throwable) {
        super(throwable);
    }
}
