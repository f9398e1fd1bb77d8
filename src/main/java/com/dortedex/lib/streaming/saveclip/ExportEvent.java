/*
 * Holds the settings for exporting one clip: a name, an RTSP URL with its streaming method and
 * extra headers, and four millisecond values, all in final fields set once by the constructor. Its
 * toString masks the credentials and secret query parameters in the URL and leaves the headers
 * out, so no header value ever appears in that text.
 */
package com.dortedex.lib.streaming.saveclip;

import com.dortedex.lib.streaming.StreamingMethod;

import java.util.Map;

public class ExportEvent {

    public final String name;
    public final String rtspUrl;
    public final StreamingMethod streamingMethod;
    /**
     * The caller's map is stored as given, not copied, so later changes to that map show through
     * this field.
     */
    public final Map<String, String> additionalHeaders;
    public final long startMillis;
    public final long endMillis;
    public final long offsetMillis;
    public final long lengthMillis;

    public ExportEvent(String name,
                       String rtspUrl,
                       StreamingMethod streamingMethod,
                       Map<String, String> additionalHeaders,
                       long startMillis,
                       long endMillis,
                       long offsetMillis,
                       long lengthMillis) {
        this.name = name;
        this.rtspUrl = rtspUrl;
        this.streamingMethod = streamingMethod;
        this.additionalHeaders = additionalHeaders;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.offsetMillis = offsetMillis;
        this.lengthMillis = lengthMillis;
    }

    @Override
    public String toString() {
        // The URL goes through removeSensitiveInformation and additionalHeaders is omitted; every
        // other field prints unchanged.
        return "ExportEvent{" +
                "name='" + name + '\'' +
                ", rtspUrl='" + removeSensitiveInformation(rtspUrl) + '\'' + ", streamingMethod=" + streamingMethod +
                ", startMillis=" + startMillis +
                ", endMillis=" + endMillis +
                ", offsetMillis=" + offsetMillis +
                ", lengthMillis=" + lengthMillis +
                '}';
    }

    /**
     * Replaces everything up to the first '@' that follows a ':' with a masked user:password
     * prefix. Drops the Axis-Orig-Sw parameter only when it is preceded by '&', and the
     * X_AXIS_DEVICE_SECRET parameter when it is preceded by '&' or '?'. Null input gives null.
     */
    private String removeSensitiveInformation(String string) {
        if (string != null) {
            return rtspUrl
                    .replaceAll(".*?:.*?\\@", "http://XXXX:XXX@")
                    .replaceAll("&Axis-Orig-Sw=[^&]*", "")
                    .replaceAll("&X_AXIS_DEVICE_SECRET=[^&]*", "")
                    .replaceAll("\\?X_AXIS_DEVICE_SECRET=[^&]*&?", "?");
        }
        // A null URL then prints as the text null in toString.
        return null;
    }

}
