package com.dortedex.lib.oauth.header;

/**
 * Non-instantiable placeholder class.
 */
public final class R {
    private R() {}
}
