/*
 * Checked exception with no message or fields of its own.
 */
package com.dortedex.lib.remoteaccess.async;

public class CancelException extends Exception {
    private static final long serialVersionUID = 7792170488592542101L;

}
