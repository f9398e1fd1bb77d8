/*
 * Receives the outcome of one login attempt on a single connection: success, rejected credentials
 * or no contact.
 */
package com.dortedex.acc.login;

import com.dortedex.acc.data.ConnectionInfo;

interface AddressLoginListener {
    void onLoginSuccessful(ConnectionInfo connectionInfo);

    void onInvalidCredentials(ConnectionInfo connectionInfo);

    void onNoContact(ConnectionInfo connectionInfo);
}
