/*
 * Fetches the NVR's IPv6 configuration and resolves it to the link-local address. It resolves to
 * null instead when the request was cancelled or failed, or when IPv6 is disabled on the NVR. A
 * failed request is logged and turned into a null result rather than a faulted task, so callers
 * must check for null.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.network.NvrIpv6Configuration;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;

public class NvrIpv6Installation {
    private final NvrNetworkClient nvrNetworkClient;

    public NvrIpv6Installation() {
        this(new NvrNetworkClient());
    }

    /**
     * Package-private so code in this package can pass its own network client.
     */
    NvrIpv6Installation(NvrNetworkClient nvrNetworkClient) {
        this.nvrNetworkClient = nvrNetworkClient;
    }

    public Task<String> getNvrIpv6LinkLocalAddressAsync(final VapixDevice vapixDevice, CancellationToken ct) {
        return nvrNetworkClient.getNvrIpv6ConfigurationAsync(vapixDevice, ct)
                .continueWith(new Continuation<NvrIpv6Configuration,String>() {
                    @Override
                    public String then(Task<NvrIpv6Configuration> task) {
                        NvrIpv6Configuration nvrIpv6Configuration = task.getResult();
                        if (task.isCancelled()) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            AxisLog.d("Failed to get ACR IPv6 address", task.getError());
                            return null;
                        }
                        // Reached only after a successful request, so the configuration here is
                        // the request's own result.
                        if (!nvrIpv6Configuration.isIpv6Enabled()) {
                            AxisLog.d("IPv6 configuration on NVR is disabled");
                            return null;
                        }
                        return nvrIpv6Configuration.getIpv6LinkLocalAddress();
                    }
                });
    }
}
