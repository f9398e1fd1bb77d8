// Stand-in for ksoap2's org.ksoap2.transport.HttpsTransportSE (ksoap2 is not served by any registry): SOAP over HTTPS POST.
package org.ksoap2.transport;

/**
 * HttpTransportSE to https://host:port/file, using the platform's default TLS setup.
 */
public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file), timeout);
    }
}
