package com.dortedex.lib.remoteaccess.async;

import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One-shot cancellation flag. Once it is cancelled it stays cancelled, and each registered
 * listener is notified at most once.
 */
public class TaskCancellation {
    private boolean cancel;
    private List<OnCancelListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized void cancel() {
        // Repeated cancel() calls do nothing, so listeners never fire twice.
        if (cancel) {
            return;
        }
        AxisLog.v("cancel()");
        cancel = true;
        notifyCancel();
    }

    private synchronized void notifyCancel() {
        for (OnCancelListener listener : listeners) {
            listener.onCancel();
        }
        // Listeners are dropped once notified; addListener calls any later registrant directly.
        listeners.clear();
    }

    /**
     * True if cancel() has been called or false if not.
     *
     * @return true if cancelled or false if not
     */
    public synchronized boolean isCancelled() {
        return cancel;
    }

    /**
     * Adds a cancellation listener and calls onCancel() if cancel() has been called.
     *
     * @param c <code>OnCancelListener</code>
     */
    public synchronized void addListener(OnCancelListener c) {
        // A listener added after cancellation is called right away, while this lock is held, and
        // is never stored.
        if (cancel) {
            c.onCancel();
        } else {
            listeners.add(c);
        }
    }

    /**
     * Removes cancellation listener.
     *
     * @param c <code>OnCancelListener</code>
     */
    public synchronized void removeListener(OnCancelListener c) {
        listeners.remove(c);
    }

    /**
     * Cancel listener interface.
     */
    public interface OnCancelListener {

        /**
         * Called when cancel() has been called.
         */
        void onCancel();
    }
}
