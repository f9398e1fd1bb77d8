package com.dortedex.lib.vapix3.configuration;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.URL;

/**
 * Rewrites the URL of each request, run again every time a request is sent.
 */
public interface VapixUrlConfiguration {
    URL configureUrl(URL url, VapixDevice vapixDevice);
}
