package com.dortedex.lib.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Subclass this class if you want to encrypt the values you store to Android <code>SharedPreferences</code>.
 */
public abstract class CryptoPrefsHelper extends PrefsHelper {

    /**
     * Order is essential - the first on the list will be used for encryption. For decryption, the first strategy
     * whose prefix matches the stored value is used.
     */
    private final List<EncryptionStrategy> prioritizedStrategies = new ArrayList<>();

    /**
     * Kept even when it is not in the list, because unprefixed values are decrypted with it below
     * API level 24.
     */
    private KnownKeyEncryptionStrategy legacyStrategy;

    /**
     * @param context    context
     * @param prefsPath  the name of the prefs file
     * @param seed       the seed string used for the pseudorandom number generator.
     * @param enableLegacyStrategy the legacy strategy, used for reading unprefixed values below API level 24.
     */
    CryptoPrefsHelper(Context context, String prefsPath, String seed, KnownKeyEncryptionStrategy enableLegacyStrategy) {
        super(context, prefsPath);
        // The order of these calls sets the priority. Plain text comes last, so it is used for
        // writing only when every other strategy fails its support check.
        addToStrategies(new ProperKeyEncryptionStrategy(seed));
        this.legacyStrategy = enableLegacyStrategy;
        // The legacy strategy is only used below API level 24
        if (Build.VERSION.SDK_INT < 24) {
            // At API level 24 and above, values with the KK: prefix match no listed strategy, so
            // they read as NO_VALUE.
            addToStrategies(enableLegacyStrategy);
        }
        addToStrategies(new PlainTextEncryptionStrategy());
    }

    /**
     * @param context    context
     * @param prefsPath  the name of the prefs file
     * @param key        the key to encrypt the data with.
     */
    public CryptoPrefsHelper(Context context, String prefsPath, SecretKey key) {
        super(context, prefsPath);
        addToStrategies(new ProperKeyEncryptionStrategy(key));
        addToStrategies(new PlainTextEncryptionStrategy());
    }

    /**
     * Uses the seed both for the proper key strategy and for the legacy strategy.
     *
     * @param context    context
     * @param prefsPath  the name of the prefs file
     * @param seed       the seed string used for the pseudorandom number generator.
     */
    public CryptoPrefsHelper(Context context, String prefsPath, String seed) {
        this(context, prefsPath, seed, new KnownKeyEncryptionStrategy(seed));
    }

    protected void putEncrypted(SharedPreferences.Editor edit, String key, String value) {
        // PlainTextEncryptionStrategy always passes its probe, so the list is never empty. The
        // stored form is the prefix plus hex, such as "PK:" followed by hex ciphertext.
        EncryptionStrategy bestStrategy = prioritizedStrategies.get(0);
        String encryptedValue = getStrategyPrefix(bestStrategy) + CryptoHelper.encrypt(bestStrategy, value);
        edit.putString(key, encryptedValue);
    }

    protected String getEncrypted(String key) {
        // A missing key and a stored empty string both return NO_VALUE.
        String encryptedValue = prefs.getString(key, NO_VALUE);
        if (NO_VALUE.equals(encryptedValue)) {
            return NO_VALUE;
        }

        try {
            // The prefixes are distinct three-character tags, so at most one strategy matches. Its
            // tag is stripped before decrypting.
            for (EncryptionStrategy strategy : prioritizedStrategies) {
                String prefix = getStrategyPrefix(strategy);
                if (encryptedValue.startsWith(prefix)) {
                    return CryptoHelper.decrypt(strategy, encryptedValue.substring(prefix.length()));
                }
            }
            // A value with no known prefix is treated as legacy data and decrypted whole, with
            // nothing stripped.
            if (Build.VERSION.SDK_INT < 24 && legacyStrategy != null) {
                return CryptoHelper.decrypt(legacyStrategy, encryptedValue);
            } else {
                return NO_VALUE;
            }
        } catch (InvalidEncryptedDataException | EncryptionNotSupportedException e) {
            // Only the cause's message goes into the text; the exception itself is passed to the
            // log as well. The caller always gets NO_VALUE.
            Throwable cause = e.getCause();
            String causeMsg = "";
            if (cause != null) {
                causeMsg = cause.getMessage();
            }
            AxisLog.e("Could not decrypt data for key " + key + ", ignoring stored value (cause: " + causeMsg + ")", e);
        }

        return NO_VALUE;
    }

    private void addToStrategies(EncryptionStrategy strategy) {
        // Strategies that fail the round-trip probe are dropped, so neither writes nor prefix
        // lookups ever reach one that cannot work.
        if (strategy.isSupported()) {
            prioritizedStrategies.add(strategy);
        }
    }

    /**
     * These tags are persisted inside stored values, so changing one makes existing values
     * unreadable. Any other strategy class throws here.
     */
    private static String getStrategyPrefix(EncryptionStrategy strategy) {
        if (strategy instanceof ProperKeyEncryptionStrategy) {
            return "PK:";
        } else if (strategy instanceof KeyStoreRsaEncryptionStrategy) {
            return "KS:";
        } else if (strategy instanceof KnownKeyEncryptionStrategy) {
            return "KK:";
        } else if (strategy instanceof PlainTextEncryptionStrategy) {
            return "PT:";
        } else {
            throw new IllegalArgumentException("Unsupported strategy: " + strategy);
        }
    }
}
