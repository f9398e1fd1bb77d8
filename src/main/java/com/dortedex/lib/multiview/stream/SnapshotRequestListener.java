package com.dortedex.lib.multiview.stream;

/**
 * Receives the outcome of a snapshot request.
 */
public interface SnapshotRequestListener {

    void onSnapshotRequestSuccess();

    void onSnapshotRequestError(SnapshotRequestError error);
}
