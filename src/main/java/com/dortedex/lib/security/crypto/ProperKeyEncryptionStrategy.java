package com.dortedex.lib.security.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This encryption strategy either uses a provided secret key, or derives an AES key from a
 * character array seed (password) using PBKDF2, and uses that key for encrypting and decrypting.
 * <p>
 * A newly generated initialization vector (IV) and salt are used for every encryption; they are
 * appended to the resulting data from the encryption and separated using a ";".
 */
public class ProperKeyEncryptionStrategy extends AbstractEncryptionStrategy {

    /**
     * Standard Base64 output never contains ";", so splitting on it cannot cut inside a field.
     */
    private static final String SUFFIX_SEPARATOR = ";";
    /**
     * Encrypt and decrypt both derive keys with this count and KEY_LENGTH. Changing either makes
     * seed-encrypted data already stored undecryptable.
     */
    private static final int ITERATION_COUNT = 1000;
    /**
     * In bits: PBKDF2 yields 16 bytes, giving an AES-128 key.
     */
    private static final int KEY_LENGTH = 128;

    private SecretKey secretKey;
    private String seed;

    public ProperKeyEncryptionStrategy(String seed) {
        this.seed = seed;
    }

    public ProperKeyEncryptionStrategy(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * {@inheritDoc}
     * <p>
     * New initialization vector (IV) and salt is generated with a {@link SecureRandom} for every
     * encryption and is appended to the encrypted data.
     *
     * @param dataToEncrypt the clear text data to encrypt
     * @return the encrypted data on a specific format with IV and salt appended.
     * @throws EncryptionNotSupportedException if neither key nor seed is set or if something goes wrong
     */
    @Override
    public byte[] encrypt(byte[] dataToEncrypt) {
        // A provided key takes precedence over a seed. If both are null, control falls through to
        // the exception below.
        try {
            if (secretKey != null) {
                return encrypt(secretKey, dataToEncrypt);
            } else if (seed != null) {
                // getBytes() uses the platform default charset. generateSecretKey turns the bytes
                // back into a String the same way, so both sides must run under the same default
                // charset.
                return encrypt(seed.getBytes(), dataToEncrypt);
            }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalBlockSizeException | BadPaddingException
                 | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException
                 | UnsupportedEncodingException e) {
            // Every checked crypto failure, including a wrong key detected by padding, is rethrown
            // as this one unchecked type.
            throw new EncryptionNotSupportedException(e);
        }
        throw new EncryptionNotSupportedException("Neither key nor seed for encrypting was provided, aborting!");
    }


    /**
     * {@inheritDoc}
     * <p>
     * The ciphertext which is expected to <b>NOT</b> be in a Base64 representation, should contain
     * the initialization vector (IV) and salt used to encrypt the data.
     *
     * @param encryptedData the encrypted data to process
     * @throws InvalidEncryptedDataException if data to decrypt does not follow required format
     */
    @Override
    public byte[] decrypt(byte[] encryptedData) throws InvalidEncryptedDataException {
        try {
            // The key path is chosen whenever a key is set, mirroring encrypt.
            return secretKey != null ? decrypt(secretKey, encryptedData) : decrypt(seed.getBytes(), encryptedData);
        } catch (NoSuchPaddingException | UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException
                | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeySpecException | IllegalBlockSizeException e) {
            throw new EncryptionNotSupportedException(e);
        }
    }

    /**
     * Encrypt data using a seed and a randomly generated salt and vector.
     *
     * @param seed           to create a secret key of which to use to encrypt
     * @param clearTextBytes clear text data to encrypt
     * @return encrypted data on a specific format with IV and salt appended.
     */
    private static byte[] encrypt(byte[] seed, byte[] clearTextBytes) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, UnsupportedEncodingException, IllegalBlockSizeException {

        // A fresh 16-byte salt per call gives a different derived key each time. It is stored in
        // the output so decrypt can derive the same key again.
        byte[] salt = getRandomByteArray(16);
        SecretKey secretKey = generateSecretKey(seed, salt);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be exactly one AES block, which is 16 bytes.
        byte[] randomIv = getRandomByteArray(cipher.getBlockSize());
        IvParameterSpec iv = new IvParameterSpec(randomIv);

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        // Padding always adds 1 to 16 bytes. For example, 20 bytes of input give 32 bytes of
        // ciphertext, and empty input gives 16.
        byte[] encodedEncryptedBytes = cipher.doFinal(clearTextBytes);
        String assembledResult = assembleEncryptedString(salt, randomIv, encodedEncryptedBytes);
        // The result is ASCII text "ciphertext;iv;salt", with each part Base64 encoded.
        return assembledResult.getBytes();
    }

    /**
     * Encrypt data using a secret key and a randomly generated vector.
     *
     * @param secretKey      to use
     * @param clearTextBytes clear text data to encrypt
     * @return encrypted data on a specific format with IV and salt appended.
     */
    private static byte[] encrypt(SecretKey secretKey, byte[] clearTextBytes) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        // The salt goes only into the third field, keeping the three-part layout that
        // unpackEncrypted requires.
        byte[] salt = getRandomByteArray(16);

        // This must stay the same transformation that decrypt(SecretKey, byte[]) uses.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // With no IV given, the provider picks a random one. It has to be read back via getIV() so
        // it can be stored with the data.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = cipher.getIV();
        byte[] encodedEncryptedBytes = cipher.doFinal(clearTextBytes);
        String assembledResult = assembleEncryptedString(salt, iv, encodedEncryptedBytes);

        return assembledResult.getBytes();
    }

    /**
     * Decrypt encrypted data using a seed and the salt and vector contained in the data.
     *
     * @param seed the seed to construct a secret key to use to decrypt
     * @param encryptedTextWithVectorBytes the encrypted data on a specific format with IV and salt appended
     */
    private static byte[] decrypt(byte[] seed, byte[] encryptedTextWithVectorBytes) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, InvalidEncryptedDataException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException, InvalidKeySpecException {

        // Fields come in the order written by assembleEncryptedString: ciphertext, IV, salt.
        String[] fields = unpackEncrypted(encryptedTextWithVectorBytes);

        byte[] encryptedBytes = Base64.decode(fields[0], Base64.NO_WRAP);
        byte[] iv = Base64.decode(fields[1], Base64.NO_WRAP);
        byte[] salt = Base64.decode(fields[2], Base64.NO_WRAP);
        // The same seed, stored salt and fixed constants reproduce the key used for encryption.
        SecretKey secretKey = generateSecretKey(seed, salt);

        Cipher cipher = initCipherForDecryption(iv, secretKey, "AES/CBC/PKCS5Padding");

        // A wrong seed or corrupted data usually shows up here as BadPaddingException.
        return cipher.doFinal(encryptedBytes);
    }

    /**
     * Decrypt encrypted data using secret key and the vector contained in the data.
     *
     * @param secretKey      to use to decrypt
     * @param dataToDecrypt the encrypted data on a specific format with IV and salt appended
     */
    private static byte[] decrypt(SecretKey secretKey, byte[] dataToDecrypt) throws
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            NoSuchPaddingException, InvalidEncryptedDataException, InvalidAlgorithmParameterException {

        // The third field (salt) is ignored on this path.
        String[] fields = unpackEncrypted(dataToDecrypt);

        byte[] encryptedBytes = Base64.decode(fields[0], Base64.NO_WRAP);
        byte[] iv = Base64.decode(fields[1], Base64.NO_WRAP);
        Cipher cipher = initCipherForDecryption(iv, secretKey, "AES/CBC/PKCS7Padding");

        return cipher.doFinal(encryptedBytes);
    }

    /**
     * Generate a Secret key from character array seed (password).
     *
     * @param seed          to use
     * @param saltBytesUsed to use
     */
    private static SecretKey generateSecretKey(byte[] seed, byte[] saltBytesUsed) throws
            NoSuchAlgorithmException, InvalidKeySpecException {

        // new String(seed) decodes with the platform default charset before PBKDF2 runs.
        KeySpec keySpec = new PBEKeySpec(new String(seed).toCharArray(), saltBytesUsed, ITERATION_COUNT, KEY_LENGTH);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
        // The factory's key is typed as PBKDF2. Rewrapping the raw bytes lets Cipher accept them
        // as an AES key.
        return new SecretKeySpec(keyBytes, "AES");
    }

    private static String[] unpackEncrypted(byte[] encryptedTextWithVectorBytes) throws InvalidEncryptedDataException {
        String encryptedTextString = new String(encryptedTextWithVectorBytes);
        // split drops trailing empty strings, so "abc;;" or empty input leaves fewer than three
        // fields and is rejected. Fields past the third are ignored.
        String[] fields = encryptedTextString.split(SUFFIX_SEPARATOR);
        if (fields.length < 3) {
            throw new InvalidEncryptedDataException();
        }
        return fields;
    }

    private static Cipher initCipherForDecryption(byte[] theIv, SecretKey secretKey, String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(transformation);
        IvParameterSpec iv = new IvParameterSpec(theIv);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        return cipher;
    }

    /**
     * Base64 encodes the encrypted data, the initialization vector and the salt and joins them,
     * in that order, separated by SUFFIX_SEPARATOR.
     */
    private static String assembleEncryptedString(byte[] saltBytesUsed, byte[] randomIv, byte[] encryptedBytes) {
        // The output order is data, IV, salt, which is the reverse of the parameter order for salt
        // and data.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
                + SUFFIX_SEPARATOR + Base64.encodeToString(randomIv, Base64.NO_WRAP)
                + SUFFIX_SEPARATOR + Base64.encodeToString(saltBytesUsed, Base64.NO_WRAP);
    }

    private static byte[] getRandomByteArray(int length) {
        byte[] vector = new byte[length];
        // A new SecureRandom is created on every call.
        SecureRandom random = new SecureRandom();
        random.nextBytes(vector);
        return vector;
    }
}
