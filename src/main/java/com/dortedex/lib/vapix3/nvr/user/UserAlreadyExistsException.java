/*
 * A distinct InvalidRequestVapixException subtype, so callers can tell this one user error apart
 * from other request failures; each constructor only forwards to the superclass.
 */
package com.dortedex.lib.vapix3.nvr.user;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

/**
 * Exception for when a user already exists.
 */
public class UserAlreadyExistsException extends InvalidRequestVapixException {
    public UserAlreadyExistsException(String detailMessage) {
        super(detailMessage);
    }

    public UserAlreadyExistsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserAlreadyExistsException(Throwable throwable) {
        super(throwable);
    }
}
