package com.dortedex.acc.setup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * The host's part of NsdManager under Robolectric. On a phone NsdManager asks the system's mDNS
 * service; Robolectric's NsdManager only keeps the app's listeners. This plays that service: it
 * browses mDNS on loopback (JmDNS bound to 127.0.0.1) and answers the app's discovery and resolve
 * listeners with what it finds. {@link #serve()} is called while a test waits.
 */
final class HostNsd implements Closeable {
    private final String type;
    private final JmDNS mdns;
    private final Map<String, ServiceInfo> resolved = new ConcurrentHashMap<>();
    private final Map<Object, Set<String>> told = new IdentityHashMap<>();

    /** @param type a service type as the app passes it to NsdManager, e.g. "_axis-nvr._tcp" */
    HostNsd(String type) throws IOException {
        this.type = type;
        mdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "host-nsd");
        mdns.addServiceListener(type + ".local.", new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                mdns.requestServiceInfo(event.getType(), event.getName());
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                resolved.remove(event.getName());
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                resolved.put(event.getName(), event.getInfo());
            }
        });
    }

    /** Reports each found service once to every running discovery and answers pending resolves. */
    void serve() {
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        for (ServiceInfo info : resolved.values()) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName(info.getName());
            found.setServiceType(type);
            for (NsdManager.DiscoveryListener listener : orEmpty(nsd.getDiscoveryListeners(type))) {
                if (told.computeIfAbsent(listener, l -> new java.util.HashSet<>()).add(info.getName())) {
                    listener.onServiceFound(found);
                }
            }
            for (NsdManager.ResolveListener listener : orEmpty(nsd.getResolveListeners(found))) {
                if (told.put(listener, Collections.emptySet()) == null) {
                    found.setHost(info.getInet4Addresses()[0]);
                    found.setPort(info.getPort());
                    listener.onServiceResolved(found);
                }
            }
        }
    }

    /** The shadow answers null where no listener was ever registered. */
    private static <T> List<T> orEmpty(List<T> listeners) {
        return listeners == null ? Collections.emptyList() : listeners;
    }

    @Override
    public void close() throws IOException {
        mdns.close();
    }
}
