/*
 * Checked exception for stored ciphertext that cannot be parsed or decrypted, such as unreadable
 * text, broken chunk framing or failed padding, so callers must handle it explicitly.
 */
package com.dortedex.lib.security.crypto;

public class InvalidEncryptedDataException extends Exception {
    public InvalidEncryptedDataException() {
        super();
    }

    public InvalidEncryptedDataException(final String detailMessage) {
        super(detailMessage);
    }

    public InvalidEncryptedDataException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidEncryptedDataException(final Throwable throwable) {
        super(throwable);
    }
}
