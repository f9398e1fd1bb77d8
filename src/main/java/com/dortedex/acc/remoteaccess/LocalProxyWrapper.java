/*
 * Returns the local proxy's mapped port, and reports a non-fatal error with the caller's stack
 * trace when that port is 0.
 */
package com.dortedex.acc.remoteaccess;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.Arrays;

public class LocalProxyWrapper {
    public static int getMappedPort() {
        int port = LocalProxy.getMappedPort();
        // Still returns 0 to the caller; the report only records where the call came from.
        if (port == 0) {
            StackTraceElement[] e = Thread.currentThread().getStackTrace();
            // Arrays.toString separates frames with commas, so replacing them with newlines prints
            // one frame per line.
            String stackTrace = "Stack trace: " + Arrays.toString(e).replace(",", "\n");
            DataAnalyticsManager.getInstance().logNonFatalError(new Throwable("LocalProxy port was 0, stacktrace: \n" + stackTrace));
        }
        return port;
    }
}
