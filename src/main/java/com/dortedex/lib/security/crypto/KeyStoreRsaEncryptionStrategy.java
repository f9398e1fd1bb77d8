/*
 * Encrypts and decrypts byte arrays with an RSA key pair held in the Android key store, creating
 * the pair on first use under a fixed alias. Input is cut into chunks that each fit one RSA block.
 * Each ciphertext chunk is preceded by its length, written through an object stream, and
 * decryption reads chunks back until the input is used up. Every public call loads the key store
 * again. Support needs KitKat or later and a working round trip. Platform crypto failures become
 * EncryptionNotSupportedException, while malformed ciphertext becomes
 * InvalidEncryptedDataException.
 */
package com.dortedex.lib.security.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyStoreRsaEncryptionStrategy extends AbstractEncryptionStrategy {

    private static final int KEY_SIZE = 2048;
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * The alias embeds the transformation and the key size, so changing either constant points at
     * a different key store entry, and a new key is generated the next time the entry is looked
     * up.
     */
    private static final String CERTIFICATE_ALIAS = "AxisCert-" + TRANSFORMATION + "-" + KEY_SIZE;
    private static final String X500_ORGANIZATION = "AXIS Communications";
    private static final String X500_COMMON_NAME = "AxisCert";
    private static final String X500_DISTINGUISHED_NAME = "CN=" + X500_COMMON_NAME + ", O=" + X500_ORGANIZATION;
    private final Context context;
    // RSA block size in bytes minus the 11 bytes of PKCS#1 padding
    private static final int MAX_NUMBER_OF_PLAIN_TEXT_BYTES_PER_CHUNK = KEY_SIZE / 8 - 11;
    private static final String KEY_ALGORITHM_RSA = "RSA";
    private static final String ANDROID_KEY_STORE_NAME = "AndroidKeyStore";
    /**
     * KitKat is API level 19. Both isSupported and key generation check against it.
     */
    private static final int MINIMUM_API_LEVEL = Build.VERSION_CODES.KITKAT;

    public KeyStoreRsaEncryptionStrategy(Context context) {
        this.context = context;
    }

    @Override
    public byte[] encrypt(byte[] plaintextData) {
        try {
            // The key store is loaded on every call rather than cached. The key pair itself
            // persists inside the key store between calls.
            KeyStore keystore = initializeKeystore();
            byte[] encryptedData = encrypt(context, keystore, CERTIFICATE_ALIAS, plaintextData);
            return encryptedData;
        } catch (CertificateException
                | NoSuchAlgorithmException
                | KeyStoreException
                | IOException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            // Any encryption failure, including a cipher error on a single chunk, surfaces
            // unchecked as EncryptionNotSupportedException.
            throw new EncryptionNotSupportedException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws InvalidEncryptedDataException {
        try {
            KeyStore keystore = initializeKeystore();
            byte[] decryptedData = decrypt(context, keystore, CERTIFICATE_ALIAS, encrypted);
            return decryptedData;
        } catch (CertificateException
                | NoSuchAlgorithmException
                | KeyStoreException
                | IOException
                | NoSuchProviderException
                | UnrecoverableKeyException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | NoSuchPaddingException e) {
            // Platform failures are wrapped here. Framing and padding errors pass through from the
            // helper as the checked InvalidEncryptedDataException.
            throw new EncryptionNotSupportedException(e);
        }
    }

    @Override
    public boolean isSupported() {
        // The API check runs first, so below KitKat the inherited round trip, which would create a
        // key, is never attempted.
        return isSufficientApiLevel() && super.isSupported();
    }

    private byte[] encrypt(Context context, KeyStore keyStore, String certificateAlias, byte[] data) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        // Encryption needs only the public key from the certificate. On a device's first call, the
        // key pair is created here.
        final Certificate certificate = createOrGetCertificate(context, keyStore, certificateAlias);
        PublicKey publicKey = certificate.getPublicKey();
        int pos = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and yields an empty array.
        while (pos < data.length) {
            // A 2048-bit key gives 256 - 11 = 245 plaintext bytes per chunk. For example, 500
            // bytes split into chunks of 245, 245 and 10, and each becomes a 256-byte RSA block.
            int length = Math.min(MAX_NUMBER_OF_PLAIN_TEXT_BYTES_PER_CHUNK, (data.length - pos));
            encryptChunk(publicKey, out, data, pos, length);
            pos += length;
        }
        return out.toByteArray();
    }

    private void encryptChunk(PublicKey publicKey, OutputStream output, byte[] data, int startPos, int length) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        // A fresh cipher is used for each chunk, since each chunk is a separate RSA operation with
        // its own padding.
        final Cipher cipher = createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // The expected output size is used only as the buffer's starting capacity.
        ByteArrayOutputStream blockData = new ByteArrayOutputStream(cipher.getOutputSize(length));
        byte[] encryptedData;
        // Output from both update and doFinal is appended only when it is non-null, so the block
        // is complete whichever call returns the bytes.
        encryptedData = cipher.update(data, startPos, length);
        if (encryptedData != null) {
            blockData.write(encryptedData);
        }
        encryptedData = cipher.doFinal();
        if (encryptedData != null) {
            blockData.write(encryptedData);
        }

        // Each chunk gets a new object stream, which writes its own stream header before the
        // length. The reader must therefore open a new object stream per chunk. The flush pushes
        // the header and the length into output before the raw ciphertext follows.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(output);
        // The length is written as a signed short, and the reader rejects values that are not
        // positive. A 256-byte block fits well within that range.
        objectOutputStream.writeShort(blockData.toByteArray().length);
        objectOutputStream.flush();
        output.write(blockData.toByteArray());
    }

    public byte[] decrypt(Context context, KeyStore keyStore, String certificateAlias, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidKeyException, InvalidEncryptedDataException, IOException {
        // This call is made for its side effect: if the alias is missing, the key pair is
        // generated, so getPrivateKey finds an entry.
        createOrGetCertificate(context, keyStore, certificateAlias);
        PrivateKey privateKey = getPrivateKey(keyStore, certificateAlias);
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // On a ByteArrayInputStream, available reports exactly the bytes left, so the loop stops
        // once every framed chunk has been consumed. Leftover bytes that do not form a frame raise
        // an exception from the chunk reader.
        while (input.available() > 0) {
            decryptChunk(privateKey, output, input);
        }
        return output.toByteArray();
    }

    public void decryptChunk(PrivateKey privateKey, OutputStream output, InputStream input) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidKeyException, InvalidEncryptedDataException, IOException {
        // Reads back the stream header and short length that encryptChunk wrote before each block.
        ObjectInputStream objectInputStream = new ObjectInputStream(input);
        int chunkLength = objectInputStream.readShort();
        // Lengths of zero or less are rejected as corrupt. This includes lengths above 32767,
        // which wrap to negative numbers when written as a short.
        if (chunkLength <= 0) {
            throw new InvalidEncryptedDataException("Invalid chunk length: " + chunkLength);
        }
        byte[] chunk = new byte[chunkLength];
        // A ByteArrayInputStream returns every requested byte that is still present, so a smaller
        // count or -1 means the data was cut short.
        int bytesRead = input.read(chunk);
        if (bytesRead != chunkLength) {
            throw new InvalidEncryptedDataException("Premature end of data, unable to read chunk of " + chunkLength + " byte(s)");
        }

        final Cipher cipher = createCipher();
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decryptedData;
        decryptedData = cipher.update(chunk);
        if (decryptedData != null) {
            output.write(decryptedData);
        }
        // Padding problems show up only at doFinal, and they are reported as invalid data, for
        // example for a tampered or mismatched chunk.
        try {
            decryptedData = cipher.doFinal();
            if (decryptedData != null) {
                output.write(decryptedData);
            }
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new InvalidEncryptedDataException(e);
        }
    }

    private PrivateKey getPrivateKey(KeyStore keyStore, String certificateAlias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // The entry is read with a null password, and the cast assumes the alias holds a private
        // key entry.
        return (PrivateKey) keyStore.getKey(certificateAlias, null);
    }

    private static boolean isSufficientApiLevel() {
        return Build.VERSION.SDK_INT >= MINIMUM_API_LEVEL;
    }

    private Certificate createOrGetCertificate(Context context, KeyStore keyStore, String certificateAlias) throws KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        if (!keyStore.containsAlias(certificateAlias)) {
            generateKeyInAndroidKeyStore(context, certificateAlias);
        }
        return keyStore.getCertificate(certificateAlias);
    }

    private void generateKeyInAndroidKeyStore(Context context, String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Repeats the API check for callers that reach key creation through encrypt or decrypt,
        // which do not check the level themselves.
        if (!isSufficientApiLevel()) {
            throw new EncryptionNotSupportedException("Key generation not supported until API level " + MINIMUM_API_LEVEL);
        }
        Date certificateStartDate = new Date();
        Date certificateEndDate = getCertificateEndDate(certificateStartDate);

        KeyPairGeneratorSpec spec;
        // Builds a self-signed certificate with serial number one and a fixed subject. This class
        // uses only the resulting key pair.
        spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(X500_DISTINGUISHED_NAME))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(certificateStartDate)
                .setEndDate(certificateEndDate)
                .setKeyType(KEY_ALGORITHM_RSA)
                .setKeySize(KEY_SIZE)
                .build();

        final KeyPairGenerator kpg;
        kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, ANDROID_KEY_STORE_NAME);
        kpg.initialize(spec);
        // Generating the pair stores it in the key store under the alias. The returned object is
        // not needed.
        kpg.generateKeyPair();
        AxisLog.i("Generated key with alias " + alias + " in key store, key size: " + spec.getKeySize());
    }

    private static Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(TRANSFORMATION);
    }

    private Date getCertificateEndDate(Date certificateStartDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(certificateStartDate);
        // Validity runs 1000 years from creation: a key made in year N is valid until year N +
        // 1000.
        cal.add(Calendar.YEAR, 1000);
        return cal.getTime();
    }

    private static KeyStore initializeKeystore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keystore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME);
        // The Android key store must be loaded, here with null parameters, before any lookup.
        keystore.load(null);
        return keystore;
    }
}
