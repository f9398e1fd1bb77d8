/*
 * Continuation that normalises how a task ended: success gives null, cancellation becomes a
 * CancellationException, and a failure is rethrown unchanged when it is already of type T or is a
 * runtime exception. Any other failure is wrapped by the subclass's createException.
 */
package com.dortedex.acc.setup.installation;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.CancellationException;

public abstract class TranslateErrorContinuation<T extends DeviceInstallationException> implements Continuation<Void, Void> {

    private Class<T> exceptionClass;

    public TranslateErrorContinuation(Class<T> exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    @Override
    public Void then(Task<Void> task) throws Exception {
        // Cancellation is checked first because a cancelled Bolts task is not faulted and would
        // otherwise be reported as a success.
        if (task.isCancelled()) {
            throw new CancellationException();
        }

        if (!task.isFaulted()) {
            return null;
        }

        Exception rootCause = task.getError();

        if(shouldRethrowException(rootCause)) {
            // The original exception object is rethrown as it is, keeping its type and stack
            // trace.
            throw rootCause;
        } else {
            throw createException(rootCause);
        }
    }

    private boolean shouldRethrowException(Exception rootCause) {
        if (exceptionClass.isInstance(rootCause)) {
            return true; // Already of the translated type, pass it along.
        } else if (rootCause instanceof RuntimeException) {
            return true; // Runtime exceptions are passed along untranslated.
        }

        return false;
    }

    /**
     * Called only for checked exceptions that are not already of type T, with the original error
     * as the root cause.
     */
    protected abstract T createException(Exception rootCause);
}
