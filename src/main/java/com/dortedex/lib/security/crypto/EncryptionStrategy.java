package com.dortedex.lib.security.crypto;

/**
 * One way of turning stored bytes into ciphertext and back.
 */
public interface EncryptionStrategy {

    /**
     * @throws EncryptionNotSupportedException if encryption cannot be done here
     */
    byte[] encrypt(byte[] plaintextData);

    /**
     * @throws InvalidEncryptedDataException  if the data is not in this strategy's format
     * @throws EncryptionNotSupportedException if decryption cannot be done here
     */
    byte[] decrypt(byte[] encrypted) throws InvalidEncryptedDataException;

    /** Whether this strategy works on this device; unsupported strategies are never used. */
    boolean isSupported();
}
