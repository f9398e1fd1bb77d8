package com.dortedex.lib.multiview.analytics;

import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.List;

/**
 * Receives the start-time measurements of each multiview stream run; set on
 * MultiviewAnalyticsManager by the app.
 */
public interface MultiviewAnalytics {

    void logVideoInfo(StreamInfo streamInfo, List<MeasurementInfo> measurements, VideoPlayerError error,
            ConnectionInfo.StreamType streamType, int retryCounter);
}
