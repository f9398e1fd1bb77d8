/*
 * Gives a device DNS servers when it reports none. installDnsAsync reads the two resolver
 * name-server parameters. UpdateDnsContinuation writes nothing if either parameter is non-empty.
 * Otherwise it takes the phone's DNS addresses from DeviceWifiDnsProvider and writes them as
 * DNSServer1 and DNSServer2, with DHCP for the resolver set to "no". Failures, including the phone
 * having no DNS addresses, reach the error-translation continuation, whose createException wraps
 * them as DnsInstallationException.
 */
package com.dortedex.acc.setup.installation.dns;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsInstallation {

    private static final String PARAM_VALUE_NO = "no";
    private static final String PARAM_NETWORK_RESOLVER_OBTAIN_FROM_DHCP = "Network.Resolver.ObtainFromDHCP";
    private static final String PARAM_NETWORK_DNS_SERVER_1 = "Network.DNSServer1";
    private static final String PARAM_NETWORK_DNS_SERVER_2 = "Network.DNSServer2";
    private static final String PARAM_NETWORK_RESOLVER_NAME_SERVER_1 = "Network.Resolver.NameServer1";
    private static final String PARAM_NETWORK_RESOLVER_NAME_SERVER_2 = "Network.Resolver.NameServer2";

    private ParamClient paramClient;
    private DeviceWifiDnsProvider dnsProvider;

    /**
     * Production wiring: a fresh ParamClient and the phone's Wi-Fi DNS provider.
     */
    public DnsInstallation() {
        this(new ParamClient(), new DeviceWifiDnsProvider());
    }

    public DnsInstallation(ParamClient paramClient, DeviceWifiDnsProvider dnsProvider) {
        this.paramClient = paramClient;
        this.dnsProvider = dnsProvider;
    }

    /**
     * As with the capture-frequency step, onSuccessTask runs only after a successful read, and
     * continueWith sees every outcome for error translation.
     */
    public Task<Void> installDnsAsync(DeviceInstallationInstruction deviceInstallationInstruction, CancellationToken ct) {

        AxisLog.i("Installing DNS on device " + deviceInstallationInstruction);

        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        return paramClient.getParametersAsync(vapixDevice,
                ct,
                PARAM_NETWORK_RESOLVER_NAME_SERVER_1,
                PARAM_NETWORK_RESOLVER_NAME_SERVER_2)
            .onSuccessTask(new UpdateDnsContinuation(vapixDevice, ct))
            .continueWith(new TranslateErrorContinuation<DnsInstallationException>(DnsInstallationException.class) {
                @Override
                protected DnsInstallationException createException(Exception rootCause) {
                    return new DnsInstallationException("Failed to set DNS server", rootCause);
                }
            });
    }

    private class UpdateDnsContinuation implements Continuation<Map<String, String>, Task<Void>> {

        private final VapixDevice device;
        private final CancellationToken ct;

        public UpdateDnsContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {

            Map<String, String> readParams = task.getResult();

            String primaryDnsServer = readParams.get(PARAM_NETWORK_RESOLVER_NAME_SERVER_1);
            String secondaryDnsServer = readParams.get(PARAM_NETWORK_RESOLVER_NAME_SERVER_2);

            // TextUtils.isEmpty treats null and "" alike, so a missing key counts as empty. A
            // single non-empty server is enough to leave the device unchanged.
            if (TextUtils.isEmpty(primaryDnsServer) == false || TextUtils.isEmpty(secondaryDnsServer) == false) {
                AxisLog.i("Device has at least one OK DNS server: " + primaryDnsServer + " " + secondaryDnsServer + " - no action");
                return Task.forResult(null);
            }
            else {
                AxisLog.i("Device has no OK DNS server - set to current device's");

                List<String> dnsAddresses = dnsProvider.getDnsAddresses();

                // An empty list becomes a DnsNotFoundException thrown inside the continuation. It
                // faults the task and is then handled by the translation step.
                if (dnsAddresses.isEmpty()) {
                    throw new DnsNotFoundException("No DNS information found in phone");
                }

                return paramClient.setParametersAsync(device, ct, createSetParameters(dnsAddresses));
            }
        }

        private Map<String, String> createSetParameters(List<String> dnsServers) {

            Map<String, String> paramsToWrite = new HashMap<>(3);
            // Written together with the servers, so the resolver does not take its settings from
            // DHCP.
            paramsToWrite.put(PARAM_NETWORK_RESOLVER_OBTAIN_FROM_DHCP, PARAM_VALUE_NO);
            paramsToWrite.put(PARAM_NETWORK_DNS_SERVER_1, dnsServers.get(0));

            if (dnsServers.size() > 1) {
                // the phone's second DNS server goes in "DNSServer2"
                paramsToWrite.put(PARAM_NETWORK_DNS_SERVER_2, dnsServers.get(1));
            }

            return paramsToWrite;
        }
    }
}
