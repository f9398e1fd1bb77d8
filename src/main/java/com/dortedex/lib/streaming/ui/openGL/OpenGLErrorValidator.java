package com.dortedex.lib.streaming.ui.openGL;

import android.opengl.GLES20;

import com.dortedex.lib.log.AxisLog;

/**
 * Error checks for OpenGL calls.
 */
class OpenGLErrorValidator {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private OpenGLErrorValidator() {
    }

    /**
     * Checks glError for messages and throw exceptions and logs them.
     *
     * @param operation   The operation that might have lead to an exception
     * @throws OpenGLException If glError has a return value other then GL_NO_ERROR
     */
    static void checkGLError(String operation) throws OpenGLException {
        int error;
        String errorMessage;
        // glGetError returns one flag per call, so other pending errors are left for the next
        // check.
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            errorMessage = operation + ": glError " + error;
            AxisLog.e(errorMessage);

            throw new OpenGLException(errorMessage);
        }
    }
}
