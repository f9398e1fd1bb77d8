package com.dortedex.lib.vapix3.nvr.network;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.nvr.GeneralSuccessResponseParser;

/**
 * Client for NVR network settings: it reads and writes NTP and reads the IPv4 and IPv6
 * configuration. Each method makes one request through cgiClient and parses the body in a
 * continuation.
 */
public class NvrNetworkClient {
    private static final String GET_NTP_CGI_PATH = "axis-cgi/nvr/network/getntpconfig.cgi";
    private static final String SET_NTP_CGI_PATH = "axis-cgi/nvr/network/setntpconfig.cgi";
    private static final String GET_IPV4_CONFIGURATION_CGI_PATH = "axis-cgi/nvr/network/getipv4config.cgi";
    private static final String GET_IPV6_CONFIGURATION_CGI_PATH = "axis-cgi/nvr/network/getipv6config.cgi";

    private final CgiClient cgiClient;
    private final GeneralSuccessResponseParser generalSuccessResponseParser;

    public NvrNetworkClient() {
        // Each instance built this way gets its own new CgiClient.
        this(new CgiClient());
    }

    public NvrNetworkClient(final CgiClient cgiClient) {
        this.cgiClient = cgiClient;
        // Built once and shared by every call to setNtpConfigurationAsync, with the network
        // package's exception factory supplied to it.
        generalSuccessResponseParser =
                new GeneralSuccessResponseParser(new ResponseParser.NetworkExceptionFactory());
    }

    /**
     * Gets the current NTP configuration of an NVR.
     *
     * @param nvrDevice the device configuration to use to make the request.
     * @param ct Cancellation token to cancel an ongoing task.
     * @return A task that completes into a NvrNtpConfigurationResponse that describes the NTP configuration on the NVR.
     */
    public Task<NvrNtpConfigurationResponse> getNtpConfigurationAsync(final VapixDevice nvrDevice,
                                                                      final CancellationToken ct) {
        // onSuccess skips parsing when the request failed or was cancelled, and that outcome
        // becomes the result of the returned task.
        return cgiClient.getDataAsync(
                nvrDevice,
                GET_NTP_CGI_PATH,
                RequestBuilder.makeGetNtpRequest(),
                ct)
                .onSuccess(new Continuation<byte[], NvrNtpConfigurationResponse>() {
                    @Override
                    public NvrNtpConfigurationResponse then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // A new parser is created for each response, and the body is decoded with
                        // the platform default charset. Any exception thrown here faults the
                        // returned task.
                        return new ResponseParser().parseNtpConfigurationResponse(
                                new String(task.getResult()));
                    }
                });
    }

    /**
     * Set NTP configuration of an NVR.
     *
     * @param nvrDevice the device configuration to use to make the request.
     * @param useNtp Indicates whether or not use NTP.
     * @param ntpAddress NTP server address or host.
     * @param useDhcpNtpAddress Whether or not the NTP address/host should come from the DHCP server.
     * @param ct Cancellation token to cancel an ongoing task.
     * @return A task that completes once the NVR has accepted the configuration.
     */
    public Task<Void> setNtpConfigurationAsync(final VapixDevice nvrDevice,
                                               final boolean useNtp,
                                               final String ntpAddress,
                                               final boolean useDhcpNtpAddress,
                                               final CancellationToken ct) {
        // The three settings go into the request exactly as given, and ntpAddress is not checked
        // here.
        return cgiClient.getDataAsync(
                nvrDevice,
                SET_NTP_CGI_PATH,
                RequestBuilder.makeSetNtpRequest(useNtp, ntpAddress, useDhcpNtpAddress),
                ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(final Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // The body carries no result data and is only validated. A rejected or
                        // unreadable response throws and faults the task instead of completing it.
                        final String response = new String(task.getResult());
                        generalSuccessResponseParser.validateNvrResponse(response);
                        // On success the Task<Void> completes with null.
                        return null;
                    }
                });
    }

    /**
     * Gets the IPv4 configuration of a given NVR device.
     *
     * @param nvrDevice the device configuration to use to make the request.
     * @param ct Cancellation token to cancel an ongoing task.
     * @return Task that completes into a NvrIpv4Configuration object, holding the IPv4
     *         configuration.
     */
    public Task<NvrIpv4Configuration> getNvrIpv4ConfigurationAsync(final VapixDevice nvrDevice,
                                                                   final CancellationToken ct) {
        // Follows the same request, decoding and failure flow as getNtpConfigurationAsync.
        return cgiClient.getDataAsync(
                nvrDevice,
                GET_IPV4_CONFIGURATION_CGI_PATH,
                RequestBuilder.makeGetIpv4ConfigurationRequest(),
                ct)
                .onSuccess(new Continuation<byte[], NvrIpv4Configuration>() {
                    @Override
                    public NvrIpv4Configuration then(final Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        final String response = new String(task.getResult());
                        return new ResponseParser().parseIpv4ConfigurationResponse(response);
                    }
                });
    }

    /**
     * Gets the IPv6 configuration of a given NVR device.
     *
     * @param nvrDevice the device configuration to use to make the request.
     * @param ct Cancellation token to cancel an ongoing task.
     * @return Task that completes into a NvrIpv6Configuration object, holding the IPv6
     *         configuration.
     */
    public Task<NvrIpv6Configuration> getNvrIpv6ConfigurationAsync(final VapixDevice nvrDevice,
                                                                   final CancellationToken ct) {
        // Follows the same request, decoding and failure flow as getNtpConfigurationAsync.
        return cgiClient.getDataAsync(
                nvrDevice,
                GET_IPV6_CONFIGURATION_CGI_PATH,
                RequestBuilder.makeGetIpv6ConfigurationRequest(),
                ct)
                .onSuccess(new Continuation<byte[], NvrIpv6Configuration>() {
                    @Override
                    public NvrIpv6Configuration then(final Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        final String response = new String(task.getResult());
                        return new ResponseParser().parseIpv6ConfigurationResponse(response);
                    }
                });
    }
}
