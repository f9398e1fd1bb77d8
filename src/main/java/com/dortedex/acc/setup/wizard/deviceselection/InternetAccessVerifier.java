/*
 * Checks Internet reachability by opening a TCP connection to a fixed public host on port 80 on a
 * background thread. A daemon timer closes the socket channel after one second, which aborts a
 * connect that is still pending and turns it into a false result. The check is synchronized, so
 * concurrent calls run one at a time and never overwrite each other's timer.
 */
package com.dortedex.acc.setup.wizard.deviceselection;

import bolts.Task;

import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class InternetAccessVerifier {

    private static final String INTERNET_VERIFICATION_ADDRESS = "www.google.com";
    private static final int PORT = 80;
    /**
     * Limit in milliseconds before the timer forcibly closes the channel.
     */
    private static final int TIMEOUT = 1000; //in ms.

    /**
     * Holds the watchdog of the check in progress; it is replaced at each start and cancelled in
     * the finally block.
     */
    private Timer timer;

    /**
     * Completes with true only when the blocking connect succeeds within the timeout; every
     * failure yields false rather than a faulted task.
     */
    public Task<Boolean> verifyAsync() {
        AxisLog.d("Verify Internet access");
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verifyInternetAccess();
            }
        });
    }

    private synchronized boolean verifyInternetAccess() {
        boolean isReachable = false;
        SocketChannel socketChannel = null;
        try {
            socketChannel = SocketChannel.open();
            // The timer starts before connect, so the one-second limit also covers the host name
            // lookup inside connect.
            startTimer(socketChannel);
            isReachable = connect(socketChannel);
        } catch (IOException | UnresolvedAddressException e) {
            AxisLog.w("Unable to connect socket: " + e);
        } finally {
            // Cancelling the timer first stops a late close from firing after the check has
            // already finished.
            if (timer != null) {
                timer.cancel();
            }
            close(socketChannel);
        }
        AxisLog.d("Is Internet reachable? " + isReachable);
        return isReachable;
    }

    private void startTimer(final SocketChannel socketChannel) {
        if (timer != null) {
            timer.cancel();
        }
        // A daemon timer thread does not keep the process alive if a check is abandoned.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    AxisLog.d("Closing socket channel.");
                    // Closing the channel from another thread makes the blocked connect throw,
                    // which ends the wait.
                    socketChannel.close();
                } catch (IOException e) {
                    AxisLog.w("Unable to close socket: " + e);
                }
            }
        }, TIMEOUT);
    }

    private boolean connect(SocketChannel socketChannel) throws IOException {
        SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(INTERNET_VERIFICATION_ADDRESS), PORT);
        AxisLog.d("Connecting to " + INTERNET_VERIFICATION_ADDRESS + ":" + PORT);
        // On a blocking channel connect returns true once the connection is made, or throws.
        return socketChannel.connect(socketAddress);
    }

    private void close(SocketChannel socketChannel) {
        if (socketChannel != null) {
            try {
                AxisLog.d("Finally closing the socket channel.");
                socketChannel.close();
            } catch (IOException e) {
                AxisLog.w("Unable to close socket: " + e);
            }
        }
    }
}
