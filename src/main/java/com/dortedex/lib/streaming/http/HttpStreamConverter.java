/*
 * Picks a converter by codec name and returns start-code extra data, falling back to the input
 * unchanged.
 */
package com.dortedex.lib.streaming.http;

import com.dortedex.lib.log.AxisLog;

public class HttpStreamConverter {
    public static byte[] attemptConvertVideoExtraData(String codec, byte[] extraData) {
        byte[] converting = null;
        if ("h264".equals(codec) && AvcConverter.isAvcDecoderConfigurationRecord(extraData)) {
            AxisLog.v("Extra config data is in AvcDecoderConfigurationRecord form, converting it");
            converting = AvcConverter.convert(extraData);
        } else if ("hevc".equals(codec) && HevcConverter.isHevcDecoderConfigurationRecord(extraData)) {
            AxisLog.v("Extra config data is in HEVCDecoderConfigurationRecord form, converting it.");
            converting = HevcConverter.convert(extraData);
        }
        // Null here means either a converter failed or the codec or record form did not match. In
        // both cases the original extraData is returned, so callers get either converted bytes or
        // their own input.
        if (converting == null) {
            AxisLog.e("Failed to convert extra data to NALUs, leaving it as is");
            converting = extraData;
        } else {
            AxisLog.v("Successfully converted extra config data to NALUs");
        }
        return converting;
    }
}
