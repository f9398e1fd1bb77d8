package com.dortedex.lib.multiview.rearrange;

import com.dortedex.lib.multiview.stream.StreamViewResource;

import java.util.List;

/**
 * Told the new order of the streams after the user dragged a tile to another place.
 */
public interface RearrangeListener {

    void onStreamsRearranged(List<StreamViewResource> streamViewResources);
}
