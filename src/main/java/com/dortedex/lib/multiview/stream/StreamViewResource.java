package com.dortedex.lib.multiview.stream;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Set;

/**
 * What a multiview tile needs from the app for one stream: the stream request, the snapshot, its
 * options and icons.
 */
public interface StreamViewResource {

    /** What the tile does after the player reports the error (with ERROR_HANDLING configured). */
    StreamViewAction getStreamViewAction(VideoPlayerError error);

    /** The status icon for the state, or null for the library's default. */
    Integer getDrawableResourceFor(StreamViewState streamViewState);

    /** Builds the stream request and reports it (or why there is none) to the listener. */
    void getStreamRequest(StreamRequestListener streamRequestListener);

    /** The last frame of the stream before it was stopped (with CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER). */
    void capturedSnapshot(Bitmap lastFrame);

    /** Loads the stream's snapshot into the view and reports the outcome. */
    void requestSnapshot(ImageView snapshotView, SnapshotRequestListener snapshotRequestListener);

    StreamInfo getStreamInfo();

    Set<StreamViewConfig> getStreamViewConfig();

    /** Cancels the stream and snapshot requests in progress. */
    void cancelRequests();
}
