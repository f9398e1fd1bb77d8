/*
 * Holds one wall-clock timing as start and end System.currentTimeMillis values, where zero marks a
 * time that has not been set.
 */
package com.dortedex.lib.multiview.stream.measurement;

import com.dortedex.lib.log.AxisLog;

public class MeasurementInfo {
    private StreamMeasurement.MeasureType measureType;
    private long start;
    private long end;


    public MeasurementInfo(StreamMeasurement.MeasureType measureType) {
        this.start = 0;
        this.end = 0;
        this.measureType = measureType;
    }


    public StreamMeasurement.MeasureType getMeasureType() {
        return measureType;
    }


    public long getStart() {
        return start;
    }


    public long getEnd() {
        return end;
    }


    /**
     * Returns -1 with a warning unless both times are set; for example, start 1,000 and end 1,500
     * give 500.
     */
    public long getDurationMillis() {
        if (start == 0 || end == 0) {
            AxisLog.w("Invalid stream measurement duration. The measurement has never been started or ended");
            return -1;
        }

        return end - start;
    }

    /**
     * Restarting clears end so an earlier end cannot pair with the new start.
     */
    public void start() {
        start = System.currentTimeMillis();
        end = 0L;
    }


    public void end() {
        end = System.currentTimeMillis();
    }


    public void clear() {
        start = 0L;
        end = 0L;
    }


    /**
     * Copies the fields into a new instance instead of calling super.clone, giving a snapshot that
     * later clear calls on this object do not touch.
     */
    @Override
    public MeasurementInfo clone() {
        MeasurementInfo newMeasurementInfo = new MeasurementInfo(measureType);
        newMeasurementInfo.start = start;
        newMeasurementInfo.end = end;

        return newMeasurementInfo;
    }
}
