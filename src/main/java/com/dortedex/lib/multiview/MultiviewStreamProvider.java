package com.dortedex.lib.multiview;

import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

/**
 * The streams a Multiview shows, by position. Implemented by the app.
 */
public interface MultiviewStreamProvider {

    int size();

    StreamViewResource getStreamViewResource(int position);

    StreamInfo getStreamInfo(int position);
}
