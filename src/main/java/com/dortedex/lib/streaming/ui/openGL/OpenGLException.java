/*
 * Unchecked exception thrown when a GL call reports an error or a shader location lookup returns
 * -1.
 */
package com.dortedex.lib.streaming.ui.openGL;

public class OpenGLException extends RuntimeException {

    public OpenGLException(String message) {
        super(message);
    }

    public OpenGLException(String message, Throwable cause) {
        super(message, cause);
    }

    public OpenGLException(Throwable cause) {
        super(cause);
    }
}
