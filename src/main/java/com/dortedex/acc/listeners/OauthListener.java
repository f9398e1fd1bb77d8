package com.dortedex.acc.listeners;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

/**
 * Failures arrive through the inherited ErrorListener callbacks. Success arrives through
 * onAccessTokenReceived.
 */
public interface OauthListener extends ErrorListener {

    /**
     * Notification that a requested authentication token has been received successfully.
     */
    void onAccessTokenReceived();
}
