package com.dortedex.lib.vapix3;

import com.dortedex.stubs.camera.StandInCamera;

import java.util.concurrent.TimeUnit;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * Shared by the vapix3 client tests: a VapixDevice for a stand-in camera, and waiting on client
 * tasks.
 */
public final class VapixTestSupport {
    public static final CancellationToken CT = new CancellationTokenSource().getToken();

    private VapixTestSupport() {
    }

    public static VapixDevice device(StandInCamera camera, String user, String password) {
        return new VapixDevice(camera.getAddress(), camera.getPort(), user, password, null);
    }

    /** The task's result; its error is rethrown. */
    public static <T> T await(Task<T> task) throws Exception {
        if (!task.waitForCompletion(30, TimeUnit.SECONDS)) {
            throw new AssertionError("task timed out");
        }
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** The error the task failed with; fails if it succeeded. */
    public static Exception error(Task<?> task) throws InterruptedException {
        if (!task.waitForCompletion(30, TimeUnit.SECONDS) || !task.isFaulted()) {
            throw new AssertionError("expected the task to fail");
        }
        return task.getError();
    }
}
