/*
 * Rewrites URLs for cameras reached through a tunnel gateway device. Tunnel data comes from the
 * TunnelCamerasCache singleton, keyed by camera serial. The first dotted IPv4 address and port in
 * a URL are replaced with the gateway's product address and the HttpPort parsed from the device
 * link info. A "device" parameter naming the camera serial is then appended. Cameras that are not
 * in the cache pass through unchanged, and RTSP credentials are masked before URLs are logged.
 */
package com.dortedex.acc.connectionconfiguration;

import android.net.Uri;
import android.util.Pair;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.remoteaccess.LocalProxyWrapper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TunnelCamerasUrlHelper {
    /**
     * Matches a dotted IPv4 address plus a 1 to 4 digit port; the whole match is replaced, not
     * just group 1.
     */
    private static final String ADDRESS_AND_PORT_REGEX = "(?:[0-9]{1,3}\\.){3}[0-9]{1,3}:([0-9]{1,4})";
    private static final Pattern ADDRESS_AND_PORT_PATTERN = Pattern.compile(ADDRESS_AND_PORT_REGEX);
    /**
     * Finds the port after HttpPort": in the device link info text, with group 1 holding the
     * digits.
     */
    private static final String HTTP_PORT_REGEX = "HttpPort\":([0-9]{1,4})";
    private static final Pattern HTTP_PORT_PATTERN = Pattern.compile(HTTP_PORT_REGEX);
    private static final String PARAM_DEVICE = "device";
    private static final String PARAM_SEPARATOR = "&";
    private static final String RTSP_URL_PREFIX = "rtsp://";
    /**
     * The greedy match runs up to an "@" that has a ":" before it, so the user and password part
     * is what gets replaced.
     */
    private static final String RTSP_CREDENTIALS_REGEX = "rtsp://(?:.*:.*)@";
    private static final Pattern RTSP_CREDENTIALS_PATTERN = Pattern.compile(RTSP_CREDENTIALS_REGEX);
    private static final String PARAMETER_REDACTED = "<redacted>";

    /**
     * If the info has no HttpPort, the URL is returned as it is and an error is logged.
     */
    String configureTunnelCameraUrl(String url, DeviceLink deviceLink, NonCameraDevice nonCameraDevice) {
        String gatewayPort = getGatewayPort(deviceLink);
        String configuredUrl;
        if (gatewayPort == null) {
            configuredUrl = url;
            AxisLog.e("Info unexpectedly did not contain a gateway port: " + deviceLink.getInfo());
        } else {
            configuredUrl = replaceAddress(url, nonCameraDevice.getProductAddress(), gatewayPort);
            AxisLog.d("Configured url for tunnel camera, " +
                    "\noriginal url: " + hideRtspUrlCredentials(url) +
                    "\nconfigured url: " + hideRtspUrlCredentials(configuredUrl));
        }

        return configuredUrl;
    }

    public String configureUrlAndAppendDeviceIdIfTunnelCamera(String url, String cameraSerialNumber) {
        Pair<DeviceLink, NonCameraDevice> devicePair = TunnelCamerasCache.getInstance()
                .getTunnelCameraInfo(cameraSerialNumber);

        if (devicePair == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        // A URL already aimed at localhost on the local proxy's mapped port is not rewritten, but
        // it still gets the device parameter.
        if (!"localhost".equals(uri.getHost()) ||
                LocalProxyWrapper.getMappedPort() != uri.getPort()) {
            url = configureTunnelCameraUrl(url, devicePair.first, devicePair.second);
        }
        return appendDeviceId(url, cameraSerialNumber);
    }

    private String appendDeviceId(String url, String cameraSerialNumber) {
        // The parameter is joined with "&", so it follows any query the URL already has. Example:
        // "...?fps=15" becomes "...?fps=15&device=SERIAL".
        return url + PARAM_SEPARATOR + PARAM_DEVICE + "=" + cameraSerialNumber;
    }

    private String getGatewayPort(DeviceLink deviceLink) {
        String info = deviceLink.getInfo();
        Matcher m = HTTP_PORT_PATTERN.matcher(info);
        String gatewayPort = null;
        // Only the first HttpPort in the info is used; for example, info containing HttpPort":8080
        // gives "8080".
        if (m.find()) {
            gatewayPort = m.group(1);
        }
        return gatewayPort;
    }

    private String replaceAddress(String url, String nonCameraDeviceAddress, String port) {
        Matcher m = ADDRESS_AND_PORT_PATTERN.matcher(url);
        return m.replaceFirst(nonCameraDeviceAddress + ":" + port);
    }

    private String hideRtspUrlCredentials(String rtspUrl) {
        return RTSP_CREDENTIALS_PATTERN.matcher(rtspUrl)
                .replaceFirst(RTSP_URL_PREFIX + PARAMETER_REDACTED + ":" + PARAMETER_REDACTED + "@");
    }
}
