package com.dortedex.lib.remoteaccess.acap.setup;

/**
 * Interface used for the generic Acap responses coming from the Configuration channel.
 */
public interface RemoteAccessResponse {
    public static final int ACAP_PROTOCOL_RESPONSE_PADDING = 4;
    boolean isSuccessfulResponse();
}
