/*
 * Lazily supplies a symmetric key kept in the Android keystore under keyStoreAlias, by default
 * 256-bit AES. getSecretKey checks an in-memory cache, then reads the alias entry. If no entry is
 * found it generates a key and reads the entry again, and whatever comes back is cached. Listed
 * checked exceptions from keystore loading, lookup or generator setup are logged and turned into
 * null, while any other exception is rethrown. Generated keys allow encryption and decryption with
 * CBC mode and PKCS7 padding only.
 */
package com.dortedex.lib.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStore.SecretKeyEntry
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Helper class that creates and caches a secret key in the Android keystore
 *
 */
class KeyStoreHelper(
    private val keyStoreAlias: String,
    private val keyAlgorithm: String = DEFAULT_ALGORITHM,
    private val keyLength: Int = DEFAULT_KEY_LENGTH
) {

    companion object {
        private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
        private const val DEFAULT_ALGORITHM = "AES"
        private const val DEFAULT_KEY_LENGTH = 256
    }

    fun getSecretKey(): SecretKey? {
        // A non-null cached key is returned without touching the keystore again.
        if (secretKey != null) return secretKey

        var keyEntry: SecretKeyEntry? = getSecretKeyEntry()
        // A null here means either that no key exists under the alias or that the keystore failed
        // to load. Both cases lead to one generation attempt and a second lookup.
        if (keyEntry == null) {
            createKey()
            keyEntry = getSecretKeyEntry()
        }

        // If the second lookup also fails, null is cached, so the next call retries the whole
        // sequence.
        secretKey = keyEntry?.secretKey
        return secretKey
    }

    private fun getSecretKeyEntry(): SecretKeyEntry? {
        var secretKeyEntry: SecretKeyEntry? = null
        try {
            val keyStore: KeyStore? = getKeyStore()

            if (keyStore != null) {
                // The entry is cast to SecretKeyEntry. An entry of another type under the same
                // alias throws ClassCastException, which is not in the caught list and is
                // rethrown.
                secretKeyEntry = keyStore.getEntry(keyStoreAlias, null) as SecretKeyEntry?
            }
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException,
                is NoSuchAlgorithmException,
                is UnrecoverableEntryException -> {
                    AxisLog.e("Failed to retrieve secret key entry from keyStore: ${e.message}")
                }
                else -> throw e
            }
        }

        return secretKeyEntry
    }

    private var secretKey: SecretKey? = null

    /**
     * This single builder is reused by every setupKeyGenerator call, whose setters modify it in
     * place.
     */
    private val keyGenParameterBuilder: KeyGenParameterSpec.Builder =
        KeyGenParameterSpec.Builder(keyStoreAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)

    /**
     * getSecretKey ignores the Boolean result and instead judges success by re-reading the entry.
     */
    private fun createKey() = setupKeyGenerator()?.generateKey() != null

    private fun getKeyStore(): KeyStore? {
        var keyStore: KeyStore? = null
        try {
            val loadedKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER)
            // The AndroidKeyStore provider must be loaded with a null parameter before entries can
            // be read.
            loadedKeyStore.load(null)
            keyStore = loadedKeyStore
        } catch (e: Exception) {
            when (e) {
                is IOException,
                is KeyStoreException,
                is NoSuchAlgorithmException,
                is CertificateException -> AxisLog.e("KeyStore could not be loaded: ${e.message}")
                else -> throw e
            }
        }
        return keyStore
    }

    private fun setupKeyGenerator(): KeyGenerator? {
        val result: KeyGenerator = getKeyGeneratorInstance() ?: return null

        // Because randomized encryption is required, encryption with this key needs a
        // cipher-generated IV rather than one supplied by the caller.
        val keySpec: KeyGenParameterSpec = keyGenParameterBuilder
            .setKeySize(keyLength)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setRandomizedEncryptionRequired(true)
            .build()

        try {
            // For example, a key size the algorithm does not accept makes init throw here, and the
            // method returns null.
            result.init(keySpec)
        } catch (e: InvalidAlgorithmParameterException) {
            AxisLog.e("Invalid algorithm parameter supplied: ${e.message}")
            return null
        }

        return result
    }

    private fun getKeyGeneratorInstance(): KeyGenerator? {
        var result: KeyGenerator? = null
        try {
            // keyAlgorithm must be a name the AndroidKeyStore provider supports. Otherwise
            // NoSuchAlgorithmException is logged and null is returned.
            result = KeyGenerator.getInstance(keyAlgorithm, ANDROID_KEYSTORE_PROVIDER)
        } catch (e: Exception) {
            when (e) {
                is NoSuchAlgorithmException,
                is NoSuchProviderException -> {
                    AxisLog.e("Could not initialize Key: ${e.message}")
                    result = null
                }
                else -> throw e
            }
        }
        return result
    }
}
