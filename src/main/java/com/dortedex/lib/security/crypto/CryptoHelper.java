/*
 * Converts between strings and the byte arrays that strategies work on. Text is encoded as UTF-8,
 * encrypted, and rendered by ByteUtils.toHex, and decrypt undoes these steps in reverse order. The
 * class also provides a salted MD5 hash and a source of random bytes.
 */
package com.dortedex.lib.security.crypto;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class CryptoHelper {

    public static String encrypt(EncryptionStrategy strategy, String cleartext) {
        try {
            // UTF-8 is a charset every Java platform must support, so the rethrow branch is not
            // expected to run.
            return ByteUtils.toHex(strategy.encrypt(cleartext.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(EncryptionStrategy strategy, String encrypted) throws InvalidEncryptedDataException {
        byte[] encryptedBytes;
        try {
            // Text that ByteUtils.toByte cannot parse becomes a checked
            // InvalidEncryptedDataException, so callers can skip a corrupt stored value.
            encryptedBytes = ByteUtils.toByte(encrypted);
        } catch (NumberFormatException e) {
            throw new InvalidEncryptedDataException(e);
        }
        try {
            return new String(strategy.decrypt(encryptedBytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String hash(String value, byte[] salt) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The value is encoded with the platform default charset and the salt is appended
            // after it, so the digest covers value bytes followed by salt bytes.
            out.write(value.getBytes());
            out.write(salt);
            digester.update(out.toByteArray());
            return ByteUtils.toHex(digester.digest());
        } catch (Exception e) {
            AxisLog.exception(e);
            return null;
        }
    }

    public static byte[] pseudoRandom(int length) {
        SecureRandom secureRandom = new SecureRandom();
        // A negative length fails here when the array is created.
        byte[] randomBytes = new byte[length];
        secureRandom.nextBytes(randomBytes);
        return randomBytes;
    }
}
