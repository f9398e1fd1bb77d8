/*
 * Unchecked exception thrown when the platform cannot perform a strategy's cryptographic
 * operation.
 */
package com.dortedex.lib.security.crypto;

public class EncryptionNotSupportedException extends RuntimeException {

    public EncryptionNotSupportedException(Exception cause) {
        super(cause);
    }

    public EncryptionNotSupportedException(String message) { super(message); }
}
