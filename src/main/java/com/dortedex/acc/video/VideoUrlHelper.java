/*
 * Builds RTSP URLs for one camera's live streams and recordings and adapts them to how that camera
 * is reached. An inner builder assembles the raw string with the encoded credentials, stream
 * profile or recording id, and a fixed trailing parameter. tryModifyUrl then passes it through
 * tunnel rewriting (only for cameras found in TunnelCamerasCache) and HTTPS handling. Last,
 * applyOverlaySettingsToUri may append overlay-off parameters. The class also builds local proxy
 * headers for a URL and tells whether a URL targets the local remote-access proxy.
 */
package com.dortedex.acc.video;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper;
import com.dortedex.acc.connectionconfiguration.TunnelCamerasUrlHelper;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VideoUrlHelper {
    /**
     * Appended only while overlay is disabled, turning off the clock, date and text overlays and
     * making the text background transparent; being a HashMap, the order they appear in the query
     * is not fixed.
     */
    private static final Map<String, String> DISABLE_OVERLAY_PARAMS = new HashMap<String, String>() {{
        put("clock", "0");
        put("date", "0");
        put("text", "0");
        put("textbackgroundcolor", "transparent");
    }};

    private Camera camera;
    /**
     * After construction this holds the URL-encoded password, or the raw one if encoding threw,
     * and is placed as-is in the URL user-info.
     */
    private String password;
    private boolean isOverlayDisabled = false;


    public VideoUrlHelper(Camera camera, String password) {
        this.camera = camera;
        this.password = password;

        try {
            // URLEncoder writes spaces as "+", which are then turned into "%20"; a literal "+" is
            // already "%2B" so it is untouched, e.g. "a b&c" becomes "a%20b%26c".
            this.password = URLEncoder.encode(password, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            AxisLog.exception(e);
        }
    }

    public boolean isOverlayDisabled() {
        return isOverlayDisabled;
    }

    public void setOverlayDisabled(boolean overlayDisabled) {
        isOverlayDisabled = overlayDisabled;
    }

    /**
     * Generates RTSP URL for live stream with scheme "rtsp://address:port/axis-media/media.amp?streamprofile=profileName"
     * Where profileName is video stream profile name.
     *
     * @param streamProfileName VideoStreamProfileName
     * @return RTSP video stream url.
     */
    public Uri getRtspLiveUrl(String streamProfileName) {
        // The builder's camera number is the video source plus one: source 0 gives 1, the default,
        // so no camera parameter is written; source 1 gives "&camera=2".
        RtspStreamUrlBuilder urlBuilder = new RtspStreamUrlBuilder()
                .setAddressAndPort(camera)
                .setStreamProfileNameAndCameraSource(streamProfileName, camera.getVideoSource() + 1);

        String cameraSerialNumber = camera.getSerialNumber();
        // A non-null pair means the serial belongs to a tunnel camera; the same lookup is repeated
        // in tryModifyUrl and getAdditionalHeaders.
        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(cameraSerialNumber);
        if (tunnelCameraInfo != null) {
            /* Tunnel cameras need to be identified by source device */
            urlBuilder.setStreamProfileSerialNumber(cameraSerialNumber);
        }

        /* Anonymous viewer user does not have credentials and does not need them in uri */
        if (!camera.isAnonymousViewerActive()) {
            // The builder writes user-info only when both username and password are non-empty, so
            // an empty username still yields a URL without credentials.
            urlBuilder.setUsernameAndPassword(camera.getUsername(), password);
        }
        // Tunnel rewriting and HTTPS handling run on the raw string first, so the overlay
        // parameters are added to the final URI.
        return applyOverlaySettingsToUri(tryModifyUrl(urlBuilder.toString()));
    }

    /**
     * Generates RTSP URL for recording stream with scheme "rtsp://address:port/axis-media/media.amp?recordingid=recordingId&pull=1"
     *
     * @param recordingId recording id
     * @return RTSP video recording url.
     */
    public Uri getRtspRecordingUrl(String recordingId) {
        // setRecordingId clears any profile and camera source, so toString takes the recording
        // branch and writes "recordingid=<id>&pull=1".
        RtspStreamUrlBuilder urlBuilder = new RtspStreamUrlBuilder()
                .setAddressAndPort(camera)
                .setRecordingId(recordingId);

        /* Anonymous viewer user does not have credentials and does not need them in uri */
        if (!camera.isAnonymousViewerActive()) {
            urlBuilder.setUsernameAndPassword(camera.getUsername(), password);
        }
        return applyOverlaySettingsToUri(tryModifyUrl(urlBuilder.toString()));
    }

    /**
     * For a tunnel camera the headers use the serial of the device held in the pair's second
     * element instead of the camera's own serial; a new TaskCancellation is passed that no other
     * code here holds.
     */
    public Map<String, String> getAdditionalHeaders(String url) {
        String deviceSerialNumber = camera.getSerialNumber();
        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(deviceSerialNumber);
        if (tunnelCameraInfo != null) {
            deviceSerialNumber = tunnelCameraInfo.second.getSerialNumber();
        }

        return LocalProxy.generateProxyHeaderMap(url, deviceSerialNumber, new TaskCancellation());
    }

    public static boolean isRemoteAccessUrl(String url) {
        Uri uri = Uri.parse(url);
        // True only when the host is exactly "localhost" and the port equals the proxy's mapped
        // port; a URL without an explicit port reports -1 from getPort.
        return "localhost".equals(uri.getHost()) && LocalProxyWrapper.getMappedPort() == uri.getPort();
    }

    /**
     * Returns the same Uri unchanged when overlay is not disabled.
     */
    private Uri applyOverlaySettingsToUri(Uri uri) {
        if (isOverlayDisabled) {
            Uri.Builder builder = uri.buildUpon();
            for (Map.Entry<String, String> entry : DISABLE_OVERLAY_PARAMS.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        return uri;
    }

    /**
     * The tunnel step runs only for cached tunnel cameras, while the HTTPS step is applied to
     * every URL, both keyed by the camera serial.
     */
    private Uri tryModifyUrl(String url) {
        String cameraSerialNumber = camera.getSerialNumber();

        Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo = TunnelCamerasCache.getInstance().getTunnelCameraInfo(cameraSerialNumber);
        if (tunnelCameraInfo != null) {
            TunnelCamerasUrlHelper tunnelCamerasUrlHelper = new TunnelCamerasUrlHelper();
            url = tunnelCamerasUrlHelper.configureUrlAndAppendDeviceIdIfTunnelCamera(url, cameraSerialNumber);
        }

        HttpsUrlHelper httpsUrlHelper = new HttpsUrlHelper();
        return Uri.parse(httpsUrlHelper.configureUrlForHttps(url, camera.getSerialNumber()));
    }

    private static class RtspStreamUrlBuilder {

        private static final String RTSP_PROTOCOL = "rtsp://";
        private static final String MEDIA_CGI_PATH = "axis-media/media.amp";

        private static final String PARAM_KEY_STREAMPROFILE = "streamprofile";
        private static final String PARAM_KEY_CAMERA = "camera";
        private static final String PARAM_KEY_PULL = "pull";
        private static final String PARAM_KEY_RECORDING_ID = "recordingid";
        private static final String PARAM_KEY_ACL_CAMERA = "Axis-Orig-Sw";

        /**
         * Sentinel meaning no camera source was set; toString skips the stream profile branch
         * while it holds.
         */
        private static final int VIDEO_SOURCE_UNDEFINED = Integer.MIN_VALUE;
        /**
         * Source 1 is written without a camera parameter.
         */
        private static final int VIDEO_SOURCE_DEFAULT = 1;

        private String username;
        private String password;
        private String address;
        private int port;
        private String streamProfileName;
        private int cameraSource = VIDEO_SOURCE_UNDEFINED;
        private String streamProfileSerialNumber;
        private String recordingId;

        private RtspStreamUrlBuilder() {
        }

        private RtspStreamUrlBuilder setAddressAndPort(Camera camera) {
            this.address = camera.getAddress();
            this.port = camera.getPort();
            return this;
        }

        private RtspStreamUrlBuilder setUsernameAndPassword(String username, String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        private RtspStreamUrlBuilder setStreamProfileNameAndCameraSource(String streamProfileName, int cameraSource) {
            // Clears the recording id, and setRecordingId clears these fields, so whichever of the
            // two is called last decides the query.
            this.recordingId = null;
            this.streamProfileName = streamProfileName;
            this.cameraSource = cameraSource;
            return this;
        }

        private RtspStreamUrlBuilder setStreamProfileSerialNumber(String streamProfileSerialNumber) {
            this.streamProfileSerialNumber = streamProfileSerialNumber;
            return this;
        }

        private RtspStreamUrlBuilder setRecordingId(String recordingId) {
            this.streamProfileName = null;
            this.cameraSource = VIDEO_SOURCE_UNDEFINED;
            this.recordingId = recordingId;
            return this;
        }

        @Override
        public String toString() {
            final char CREDENTIALS_DELIMITER = ':';
            final char PATH_DELIMITER = '/';
            final char QUERY_DELIMITER = '?';
            final char PARAMETER_DELIMITER = '&';
            final char PARAMETER_ASSIGNMENT = '=';
            final char UNDERSCORE = '_';
            final String TRUE = "1";

            final StringBuilder sb = new StringBuilder();

            sb.append(RTSP_PROTOCOL);

            // Credentials need both parts non-empty and are joined as "user:password@".
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                sb.append(username).append(CREDENTIALS_DELIMITER).append(password).append('@');
            }

            // Builds "address:port/axis-media/media.amp?" ahead of the query parameters.
            sb.append(address)
                    .append(CREDENTIALS_DELIMITER)
                    .append(port)
                    .append(PATH_DELIMITER)
                    .append(MEDIA_CGI_PATH)
                    .append(QUERY_DELIMITER);

            // Checked before the recording branch; it needs a non-empty profile name and a defined
            // camera source.
            if (!TextUtils.isEmpty(streamProfileName) && cameraSource != VIDEO_SOURCE_UNDEFINED) {
                sb.append(PARAM_KEY_STREAMPROFILE)
                        .append(PARAMETER_ASSIGNMENT)
                        .append(streamProfileName);
                if (!TextUtils.isEmpty(streamProfileSerialNumber)) {
                    // For tunnel cameras the serial is joined with an underscore, e.g.
                    // "streamprofile=HD_SERIAL".
                    sb.append(UNDERSCORE).append(streamProfileSerialNumber);
                }
                if (cameraSource != VIDEO_SOURCE_DEFAULT) {
                    sb.append(PARAMETER_DELIMITER)
                            .append(PARAM_KEY_CAMERA)
                            .append(PARAMETER_ASSIGNMENT)
                            .append(cameraSource);
                }
            } else if (!TextUtils.isEmpty(recordingId)) {
                sb.append(PARAM_KEY_RECORDING_ID)
                        .append(PARAMETER_ASSIGNMENT)
                        .append(recordingId);
                sb.append(PARAMETER_DELIMITER)
                        .append(PARAM_KEY_PULL)
                        .append(PARAMETER_ASSIGNMENT)
                        .append(TRUE);
            }

            // Added to every URL; appending the boolean writes the text "true", so a plain live
            // URL ends like "media.amp?streamprofile=HD&Axis-Orig-Sw=true".
            sb.append(PARAMETER_DELIMITER)
                    .append(PARAM_KEY_ACL_CAMERA)
                    .append(PARAMETER_ASSIGNMENT)
                    .append(true);

            return sb.toString();
        }
    }
}
