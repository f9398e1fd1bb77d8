/*
 * Rewrites an HTTP device URL to HTTPS when DeviceHttpsCache holds a nonzero HTTPS port for the
 * camera serial and the URL is not a remote access URL. In that case the first ":port/" is swapped
 * for the cached port and the scheme is changed.
 */
package com.dortedex.acc.connectionconfiguration;

import com.dortedex.acc.https.DeviceHttpsCache;
import com.dortedex.acc.video.VideoUrlHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpsUrlHelper {
    /**
     * Matches the first ":" followed by 1 to 5 digits and "/". ":8080/" and ":10080/" match.
     */
    private static final String PORT_REGEX = ":([0-9]{1,5})/";
    private static final Pattern PORT_PATTERN = Pattern.compile(PORT_REGEX);

    public String configureUrlForHttps(String httpUrl, String cameraSerial) {
        if (!shouldUseHttps(httpUrl, cameraSerial)) {
            return httpUrl;
        }
        int httpsPort = DeviceHttpsCache.getInstance().getHttpsPort(cameraSerial);
        String httpsHttpPortReplaced = replacePort(httpUrl, httpsPort);
        return httpsHttpPortReplaced.replace("http://", "https://");
    }

    /**
     * A null serial or a cached port of 0 leaves the URL as HTTP.
     */
    public static boolean shouldUseHttps(String url, String cameraSerial) {
        return cameraSerial != null
                && !VideoUrlHelper.isRemoteAccessUrl(url)
                && DeviceHttpsCache.getInstance().getHttpsPort(cameraSerial) != 0;
    }

    /**
     * Only the first match is replaced, and the pattern needs the trailing "/", so "host:80" with
     * no path keeps its port.
     */
    private String replacePort(String url, int port) {
        Matcher m = PORT_PATTERN.matcher(url);
        return m.replaceFirst(":" + port + "/");
    }
}
