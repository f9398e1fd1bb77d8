package com.dortedex.lib.multiview.stream;

import com.dortedex.lib.streaming.StreamRequest;

/**
 * Receives the stream request a StreamViewResource built, or why it could not build one.
 */
public interface StreamRequestListener {

    void onStreamRequestSuccess(StreamRequest streamRequest);

    void onStreamRequestError(StreamRequestStatus error);
}
