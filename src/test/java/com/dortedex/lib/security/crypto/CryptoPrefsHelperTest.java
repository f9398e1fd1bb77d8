package com.dortedex.lib.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoPrefsHelperTest {

    private static final String PREFS = "crypto_test_prefs";

    private static class TestPrefs extends CryptoPrefsHelper {
        TestPrefs(Context context, String seed) {
            super(context, PREFS, seed);
        }

        TestPrefs(Context context, SecretKey key) {
            super(context, PREFS, key);
        }

        void put(String key, String value) {
            SharedPreferences.Editor editor = prefs.edit();
            putEncrypted(editor, key, value);
            editor.commit();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private String stored(String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void seedStrategyStoresCiphertextAndIgnoresUnreadableValues() {
        TestPrefs prefs = new TestPrefs(context, "seed-from-resources");
        prefs.put("password", "s3cret pässword");

        String stored = stored("password");
        assertTrue(stored, stored.startsWith("PK:"));
        assertFalse(stored.contains("s3cret"));
        assertEquals("s3cret pässword", prefs.getEncrypted("password"));
        // A fresh helper with the same seed reads it.
        assertEquals("s3cret pässword", new TestPrefs(context, "seed-from-resources").getEncrypted("password"));

        // From API 24 on, legacy (KK: or unprefixed) values are not read; broken hex neither.
        SharedPreferences raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        raw.edit().putString("legacy", "KK:" + CryptoHelper.encrypt(new PlainTextEncryptionStrategy(), "x"))
                .putString("unprefixed", "0A0B").putString("broken", "PK:zz").commit();
        assertEquals("", prefs.getEncrypted("legacy"));
        assertEquals("", prefs.getEncrypted("unprefixed"));
        assertEquals("", prefs.getEncrypted("broken"));
        assertEquals("", prefs.getEncrypted("missing"));
    }

    @Test
    public void keyStrategyOrPlainTextFallback() throws Exception {
        TestPrefs prefs = new TestPrefs(context, new SecretKeySpec(new byte[16], "AES"));
        prefs.put("token", "access-token");
        // The key path uses AES/CBC/PKCS7Padding; where no provider offers it, the strategy fails
        // its probe and plain text is written instead.
        assertTrue(stored("token").startsWith(hasPkcs7Padding() ? "PK:" : "PT:"));
        assertEquals("access-token", prefs.getEncrypted("token"));

        // A key AES rejects (5 bytes) leaves only the plain-text strategy.
        TestPrefs plain = new TestPrefs(context, new SecretKeySpec(new byte[5], "AES"));
        plain.put("token", "access-token");
        assertEquals("PT:" + CryptoHelper.encrypt(new PlainTextEncryptionStrategy(), "access-token"), stored("token"));
        assertEquals("access-token", plain.getEncrypted("token"));
    }

    private static boolean hasPkcs7Padding() {
        try {
            Cipher.getInstance("AES/CBC/PKCS7Padding");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
