package com.dortedex.acc.discovery;

import android.content.Context;

import com.dortedex.acc.discovery.jmdns.JmDNSDiscovery;
import com.dortedex.acc.discovery.nsd.NsdDiscovery;

import java.util.Set;

/**
 * Class for {@link MulticastDnsDiscovery}.
 */
public class MulticastDnsDiscoveries {

    private static final MulticastDnsDiscoveries instance = new MulticastDnsDiscoveries();

    private MulticastDnsDiscoveries() { }

    public static MulticastDnsDiscoveries getInstance() {
        return instance;
    }

    /**
     * Get a discovery matching requested capabilities.
     *
     * @param context application or activity context.
     * @param discoveryCapabilities required capabilities of the discovery.
     * @return {@link MulticastDnsDiscovery} implementation matching requested capabilities
     */
    public MulticastDnsDiscovery getDiscovery(Context context, Set<MulticastDnsDiscovery.DiscoveryCapabilities>
            discoveryCapabilities) {
        // Order matters: NSD is chosen whenever it covers every requested capability, and JmDNS is
        // only the fallback. An empty set always gets NSD. Each call creates a new instance.
        if (NsdDiscovery.CAPABILITIES.containsAll(discoveryCapabilities)) {
            return new NsdDiscovery(context);
        } else if (JmDNSDiscovery.CAPABILITIES.containsAll(discoveryCapabilities)) {
            return new JmDNSDiscovery();
        }
        // Reached only when neither implementation covers the requested set.
        throw new IllegalArgumentException("Could not find discovery with requested capabilities: "
                +discoveryCapabilities);
    }
}
