package com.dortedex.lib.multiview.stream;

/**
 * The camera behind a multiview tile.
 */
public interface StreamInfo {

    /** Stable id of the stream; also the adapter's item id. */
    long getId();

    String getName();

    /** Adds extra views to the tile, or null for none. */
    AdditionalInfoHandler getAdditionalInfoHandler();
}
