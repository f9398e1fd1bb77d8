/*
 * Supplies the vapix3 hook that rewrites each request URL for a VapixDevice. The tunnel rewrite
 * runs first, and only for serials found in TunnelCamerasCache. The HTTPS rewrite then works on
 * that result, so a cached HTTPS port replaces whatever port the tunnel step wrote. If the final
 * string is not a valid URL, the original URL is returned.
 */
package com.dortedex.acc.connectionconfiguration;

import android.util.Pair;

import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

public class VapixDeviceUrlConfiguration implements VapixUrlConfiguration {

    private final HttpsUrlHelper httpsUrlHelper;
    private final TunnelCamerasUrlHelper tunnelCamerasUrlHelper;

    public VapixDeviceUrlConfiguration() {
        this(new TunnelCamerasUrlHelper(), new HttpsUrlHelper());
    }

    /**
     * The public constructor creates new helpers, while this package-level one lets callers supply
     * them.
     */
    VapixDeviceUrlConfiguration(TunnelCamerasUrlHelper tunnelCamerasUrlHelper, HttpsUrlHelper httpsUrlHelper) {
        this.tunnelCamerasUrlHelper = tunnelCamerasUrlHelper;
        this.httpsUrlHelper = httpsUrlHelper;
    }

    @Override
    public URL configureUrl(URL url, VapixDevice vapixDevice) {
        String cameraSerialNumber = vapixDevice.getSerialNumber();
        String configuredUrlForTunnelCamera;
        Pair<DeviceLink, NonCameraDevice> tunnelInfo = TunnelCamerasCache.getInstance().
                getTunnelCameraInfo(cameraSerialNumber);

        // Devices without tunnel info keep their URL, so only the HTTPS step can change it.
        if (tunnelInfo == null) {
            configuredUrlForTunnelCamera = url.toString();
        } else {
            configuredUrlForTunnelCamera =
                    tunnelCamerasUrlHelper.configureTunnelCameraUrl(url.toString(),
                            tunnelInfo.first, tunnelInfo.second);
        }

        String httpsConfiguredUrl = httpsUrlHelper.configureUrlForHttps(
                configuredUrlForTunnelCamera, vapixDevice.getSerialNumber());

        URL configuredUrl;

        // On MalformedURLException, both the tunnel and HTTPS rewrites are dropped and the
        // original URL is used.
        try {
            configuredUrl = new URL(httpsConfiguredUrl);
        } catch (MalformedURLException e) {
            //This should not happen
            AxisLog.e("This should not happen. URL: " + httpsConfiguredUrl);
            configuredUrl = url;
        }

        return configuredUrl;
    }
}
