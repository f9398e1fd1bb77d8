/*
 * Tracks the loading time and play time of one stream, plus its stream type. Each MeasureType maps
 * to its own MeasurementInfo, created up front, so callers start and stop a timing by type and
 * later read one duration or collect snapshots of all finished timings.
 */
package com.dortedex.lib.multiview.stream.measurement;

import com.dortedex.lib.multiview.stream.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamMeasurement {
    /**
     * Holds an entry for both enum values, so the map lookups below never return null for a
     * MeasureType.
     */
    private Map<MeasureType, MeasurementInfo> measurements = new HashMap<MeasureType, MeasurementInfo>() {
        {
            put(MeasureType.STREAM_LOADING_TIME, new MeasurementInfo(MeasureType.STREAM_LOADING_TIME));
            put(MeasureType.STREAM_PLAY_TIME, new MeasurementInfo(MeasureType.STREAM_PLAY_TIME));
        }
    };
    private ConnectionInfo.StreamType streamType;


    public void setStreamType(ConnectionInfo.StreamType streamType) {
        this.streamType = streamType;
    }


    public ConnectionInfo.StreamType getStreamType() {
        return streamType != null ? streamType : ConnectionInfo.StreamType.OTHER;
    }


    public void startMeasure(MeasureType measureType) {
        measurements.get(measureType).start();
    }


    public void stopMeasure(MeasureType measureType) {
        measurements.get(measureType).end();
    }


    public long getDurationMillis(MeasureType measureType) {
        return measurements.get(measureType).getDurationMillis();
    }


    public long getStart(MeasureType measureType) {
        return measurements.get(measureType).getStart();
    }


    public long getEnd(MeasureType measureType) {
        return measurements.get(measureType).getEnd();
    }


    /**
     * When stopUnfinished is set, any entry with no end is ended now, even one never started; the
     * start check then drops it, and the short-circuit skips the warning in getDurationMillis.
     * Kept entries are copied before the optional clear and come out in HashMap order.
     */
    public List<MeasurementInfo> collectMeasurements(boolean stopUnfinished, boolean clear) {
        List<MeasurementInfo> measurementsInfo = new ArrayList<>();
        for (MeasurementInfo measurementInfo : measurements.values()) {
            // Stop measurement that was started but never ended
            if (stopUnfinished && measurementInfo.getEnd() == 0L) {
                measurementInfo.end();
            }
            // Collect only valid measurement info
            if (measurementInfo.getEnd() > 0L && measurementInfo.getStart() > 0L && measurementInfo.getDurationMillis() > 0L) {
                measurementsInfo.add(measurementInfo.clone());
            }
            // Clear data in measurement info
            if (clear) {
                measurementInfo.clear();
            }
        }
        return measurementsInfo;
    }


    /**
     * Requires every given type to be both started and ended; a zero duration passes here although
     * collectMeasurements would drop it, and a call with no arguments returns true.
     */
    public boolean hasValidMeasurements(MeasureType... measureTypes) {
        for (MeasureType measureType : measureTypes) {
            if (getDurationMillis(measureType) < 0) {
                return false;
            }
        }
        return true;
    }


    public enum MeasureType {
        STREAM_LOADING_TIME,
        STREAM_PLAY_TIME
    }
}
