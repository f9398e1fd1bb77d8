/*
 * Holds one process-wide multiview analytics sink in a single-constant enum, backed by a static
 * field that setMultiviewAnalytics replaces. Callers read it through getMultiviewAnalytics, which
 * falls back to a no-op implementation when nothing has been set.
 */
package com.dortedex.lib.multiview.analytics;

import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.List;

public enum MultiviewAnalyticsManager {

    INSTANCE;

    static MultiviewAnalytics multiviewAnalytics;

    public void setMultiviewAnalytics(MultiviewAnalytics multiviewAnalytics) {
        MultiviewAnalyticsManager.multiviewAnalytics = multiviewAnalytics;
    }

    public MultiviewAnalytics getMultiviewAnalytics() {
        // While unset, each call builds a new do-nothing stub, so callers never get null and their
        // logVideoInfo calls are dropped.
        return multiviewAnalytics != null ? multiviewAnalytics : new MultiviewAnalyticsStub();
    }

    private class MultiviewAnalyticsStub implements MultiviewAnalytics {
        @Override
        public void logVideoInfo(StreamInfo streamInfo, List<MeasurementInfo> measurements, VideoPlayerError error, ConnectionInfo.StreamType streamType, int retryCounter) {

        }
    }
}
