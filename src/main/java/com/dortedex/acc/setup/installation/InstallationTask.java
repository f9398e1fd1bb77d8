package com.dortedex.acc.setup.installation;

/**
 * Enum representing the different steps in the installation process.
 */
public enum InstallationTask {
    /**
     * Reordering these constants changes their ordinals and any comparison built on them.
     */
    NOT_STARTED,
    INSTALL_NVR,
    PREPARE_REMOTE_ACCESS,
    INSTALL_DEVICES,
    SAVE_BLOB,
    DONE
}
