package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.HttpURLConnection;

/**
 * Applied to every connection before it is sent, for example to add headers or route it through
 * a tunnel.
 */
public interface VapixConnectionConfiguration {
    void customConfiguration(HttpURLConnection urlConnection, VapixDevice vapixDevice, CancellationToken ct);
}
