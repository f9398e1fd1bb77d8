package com.dortedex.lib.vapix3.certificates

/**
 * CertificateSetType represents the different certificate sets that can be configured
 */
enum class CertificateSetType(val typeName: String) {
    /**
     * typeName is the exact name sent as CertSetName, so its spelling and casing must stay as
     * written.
     */
    STREAMING_RTSPS("Streaming_RTSPS"),
    WEB_SERVER("WebServer"),
    MQTT_CLIENT("mqtt_client"),
    AVHS("AVHS"),
    AUDIOSITE("AUDIOSITE"),
    EAPTLS_WIRED("EAPTLS_WIRED"),
    EAPTLS_WIFI("EAPTLS_WIFI"),
    EAPPEAP_MSCHAPV2_WIFI("EAPPEAP_MSCHAPV2_WIFI"),
    REMOTE_SYSLOG("RemoteSyslog")
}
