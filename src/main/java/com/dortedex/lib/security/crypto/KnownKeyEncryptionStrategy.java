/*
 * Encrypts with AES using a 128-bit key derived from a seed string: the seed feeds a SHA1PRNG
 * random source that drives an AES key generator. No key is kept. Each encrypt and decrypt call
 * rebuilds the key from the seed, so both directions rely on the same seed producing the same key.
 * Every cryptographic failure, including padding errors during decryption, is rethrown as the
 * unchecked EncryptionNotSupportedException instead of InvalidEncryptedDataException.
 */
package com.dortedex.lib.security.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KnownKeyEncryptionStrategy extends AbstractEncryptionStrategy {

    /**
     * This is the only input to key derivation. It is turned into bytes with the platform default
     * charset.
     */
    private final String seed;

    private static final int KEY_SIZE = 128;

    private static final String ALGORITHM = "AES";

    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * @param seed the seed string used for the pseudorandom number generator.
     */
    public KnownKeyEncryptionStrategy(String seed) {
        this.seed = seed;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws InvalidEncryptedDataException {
        try {
            return decrypt(getKeyAsRaw(seed.getBytes()), encrypted);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw new EncryptionNotSupportedException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] plaintextData) {
        try {
            return encrypt(getKeyAsRaw(seed.getBytes()), plaintextData);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new EncryptionNotSupportedException(e);
        }
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException {
        // The bare algorithm name leaves the mode and padding to the provider's defaults, which
        // encrypt and decrypt share because both use the same name.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec secretKeySpecification = new SecretKeySpec(raw, ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecification);
        byte[] decryptedKey = cipher.doFinal(encrypted);
        return decryptedKey;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec secretKeySpecification = new SecretKeySpec(raw, ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecification);
        byte[] encryptedKey = cipher.doFinal(clear);
        return encryptedKey;
    }

    @SuppressWarnings("deprecation")
    private static byte[] getKeyAsRaw(byte[] seed) throws NoSuchAlgorithmException {

        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        SecureRandom secureRandomInstance = SecureRandom.getInstance(RANDOM_ALGORITHM);
        // The seed is set before the key generator draws any bytes from this source.
        secureRandomInstance.setSeed(seed);
        // KEY_SIZE is in bits, so the raw key returned below is 16 bytes long.
        keyGenerator.init(KEY_SIZE, secureRandomInstance);
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] rawKey = secretKey.getEncoded();
        return rawKey;
    }

}
