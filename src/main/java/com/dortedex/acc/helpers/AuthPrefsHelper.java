/*
 * Keeps OAuth request and access token pairs, per-site passwords and the current site id in an
 * encrypting preferences file. Token pairs and passwords go through putEncrypted and getEncrypted,
 * while the current site id is stored as plain text. Writes here use a synchronous commit and hand
 * back its success flag.
 */
package com.dortedex.acc.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.crypto.CryptoPrefsHelper;

public class AuthPrefsHelper extends CryptoPrefsHelper {
    private static final String AUTH_PREFS_NAME = "auth_prefs_file";
    private static final String KEY_OAUTH_REQUEST_TOKEN = "oauthRequestToken";
    private static final String KEY_OAUTH_REQUEST_TOKEN_SECRET = "oauthRequestTokenSecret";
    private static final String KEY_OAUTH_ACCESS_TOKEN = "oauthAccessToken";
    private static final String KEY_OAUTH_ACCESS_TOKEN_SECRET = "oauthAccessTokenSecret";
    private static final String KEY_CURRENT_SITE_ID = "currentSiteId";
    private static final String KEY_PASSWORD = "password";

    public AuthPrefsHelper(Context context) {
        super(context, AUTH_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    public AuthPrefsHelper() {
        this(AccApplication.getContext());
    }

    /**
     * Only the token key is checked, not its secret.
     */
    public boolean isAccessTokenStored() {
        return contains(KEY_OAUTH_ACCESS_TOKEN);
    }

    public boolean setRequestToken(String token, String secret) {
        // Both values are queued on one editor, so a single commit writes the pair together or
        // reports failure for both.
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, KEY_OAUTH_REQUEST_TOKEN, token);
        putEncrypted(editor, KEY_OAUTH_REQUEST_TOKEN_SECRET, secret);
        return editor.commit();
    }

    public String getRequestToken() {
        return getEncrypted(KEY_OAUTH_REQUEST_TOKEN);
    }

    public String getRequestTokenSecret() {
        return getEncrypted(KEY_OAUTH_REQUEST_TOKEN_SECRET);
    }

    public boolean removeRequestToken() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_OAUTH_REQUEST_TOKEN);
        editor.remove(KEY_OAUTH_REQUEST_TOKEN_SECRET);
        return editor.commit();
    }

    public boolean setAccessToken(String token, String secret) {
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, KEY_OAUTH_ACCESS_TOKEN, token);
        putEncrypted(editor, KEY_OAUTH_ACCESS_TOKEN_SECRET, secret);
        return editor.commit();
    }

    public String getAccessToken() {
        return getEncrypted(KEY_OAUTH_ACCESS_TOKEN);
    }

    public boolean removeAccessToken() {
        // Returns false when no access token is stored, even if a secret alone is still present.
        if (!contains(KEY_OAUTH_ACCESS_TOKEN)) {
            AxisLog.d("No access token or secret stored in Shared Preferences.");
            return false;
        }
        // The token and secret are removed in two separate writes; if the token removal fails the
        // method stops and the secret stays stored.
        boolean successfulResult = remove(KEY_OAUTH_ACCESS_TOKEN);
        if (!successfulResult) {
            return false;
        }

        return remove(KEY_OAUTH_ACCESS_TOKEN_SECRET);
    }

    public String getAccessTokenSecret() {
        return getEncrypted(KEY_OAUTH_ACCESS_TOKEN_SECRET);
    }

    public boolean removeSitePassword(String siteId) {
        // Passwords are keyed by appending the site id to KEY_PASSWORD, so site "42" is kept under
        // "password42".
        if (!contains(KEY_PASSWORD + siteId)) {
            AxisLog.d("Password for Site " + siteId + " doesn't exist in Shared Preferences.");
            return false;
        }
        return remove(KEY_PASSWORD + siteId);
    }

    public boolean setSitePassword(String id, String password) {
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, KEY_PASSWORD + id, password);
        return editor.commit();
    }

    public String getSitePassword(String id) {
        return getEncrypted(KEY_PASSWORD + id);
    }

    public boolean setCurrentSiteId(String id) {
        return prefs.edit().putString(KEY_CURRENT_SITE_ID, id).commit();
    }

    public String getCurrentSiteId() {
        // Returns an empty string, not null, when no site has been set; isEmpty below tests for
        // exactly that value.
        return prefs.getString(KEY_CURRENT_SITE_ID, "");
    }

    public boolean isEmpty(String stringToCheck) {
        // The literal is on the left, so a null argument gives false rather than an exception.
        return "".equals(stringToCheck);
    }
}
