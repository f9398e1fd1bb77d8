/*
 * Identity strategy: both methods return the given array unchanged, so its round-trip support
 * check always succeeds.
 */
package com.dortedex.lib.security.crypto;

public class PlainTextEncryptionStrategy extends AbstractEncryptionStrategy {

    @Override
    public byte[] encrypt(byte[] plaintextData) {
        return plaintextData;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) {
        return encrypted;
    }
}
