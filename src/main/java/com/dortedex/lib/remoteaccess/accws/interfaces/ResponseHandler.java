package com.dortedex.lib.remoteaccess.accws.interfaces;

/**
 * This interface handles specific types of responses.
 *
 * @param <T> The response
 */
public interface ResponseHandler<T> {
    /**
     * Implementations may throw any exception, so callers must catch broadly.
     */
    void handleResponse(T response) throws Exception;
}
