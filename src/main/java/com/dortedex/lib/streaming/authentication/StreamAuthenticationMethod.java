package com.dortedex.lib.streaming.authentication;

/**
 * Where a camera asks for the credentials of an RTSP over HTTP stream: on the HTTP requests of the
 * tunnel, or on the RTSP requests inside it. Stored by name.
 */
public enum StreamAuthenticationMethod {
    HTTP, RTSP
}
