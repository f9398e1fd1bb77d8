package com.dortedex.lib.vapix3.nvr;

/**
 * Maps the ErrorCode and Description of an NVR GeneralError reply to the exception to throw.
 */
public interface NvrExceptionFactory {
    Exception createException(String errorCode, String message);
}
