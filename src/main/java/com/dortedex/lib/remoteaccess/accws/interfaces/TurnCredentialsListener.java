/*
 * Callback receiving the TurnCredentials produced by a credentials request.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

public interface TurnCredentialsListener {
    void onGetCredentialsDone(TurnCredentials turnCredentials);
}
