/*
 * Builds the MediaFormat used to configure an Android video decoder from what an
 * FFmpegMediaExtractor reports. createMediaFormat sets width and height, then picks an H.265 or
 * H.264 branch by the extractor's codec name. Each branch sets the MIME type, an optional
 * KEY_MAX_INPUT_SIZE estimate and the configuration bytes as csd-0. Only the H.264 branch checks
 * those bytes and passes them through MediaCodecConfigurator. Other codec names throw
 * InvalidCodecException.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import android.media.MediaFormat;
import android.os.Build;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.MediaCodecConfigurator;

import java.nio.ByteBuffer;

public class FFmpegMediaFormatFactory {

    /**
     * Compression ratios assumed by getCodecMaxInputSize; the larger H.265 value yields a smaller
     * input buffer.
     */
    private static final int H264_MIN_COMPRESSION_RATE = 2;
    private static final int H265_MIN_COMPRESSION_RATE = 4;
    private static final String H264_MIME = "video/avc";
    private static final String H265_MIME = "video/hevc";

    public static final String H264_DECODER_NAME = "h264";
    public static final String H265_DECODER_NAME = "hevc";

    /**
     * Means no limit; callers then leave KEY_MAX_INPUT_SIZE unset.
     */
    private static final int NO_VALUE = -1;

    private static final String KINDLE_SOHO_MODEL = "KFSOWI";
    private static final String SONY_BRAVIA_MODEL = "BRAVIA 4K 2015";
    private static final String AMAZON = "Amazon";

    /**
     * Stream dimensions are used only when exactly two positive values are reported. The branches
     * derive the input size from the stream values alone, so whenever the fallback resolution is
     * used no KEY_MAX_INPUT_SIZE is set.
     */
    public MediaFormat createMediaFormat(FFmpegMediaExtractor mediaExtractor, Resolution resolution) throws InvalidCodecException {
        MediaFormat mediaFormat = new MediaFormat();

        int[] rtspClientResolution = mediaExtractor.getStreamResolution();
        if (rtspClientResolution.length == 2
                && rtspClientResolution[0] > 0
                && rtspClientResolution[1] > 0) {
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, rtspClientResolution[0]);
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, rtspClientResolution[1]);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, resolution.getWidth());
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, resolution.getHeight());
        }

        if (H265_DECODER_NAME.equals(mediaExtractor.getVideoCodecName())) {
            return configureH265MediaFormat(mediaExtractor, mediaFormat);
        } else if (H264_DECODER_NAME.equals(mediaExtractor.getVideoCodecName())) {
            return configureH264MediaFormat(mediaFormat, mediaExtractor);
        } else {
            AxisLog.d("Invalid codec: " + mediaExtractor.getVideoCodecName());
            throw new InvalidCodecException("Unknown Codec:" + mediaExtractor.getVideoCodecName());
        }
    }

    /**
     * H.265 configuration bytes go into csd-0 without the check or rewrite applied on the H.264
     * path.
     */
    private MediaFormat configureH265MediaFormat(FFmpegMediaExtractor mediaExtractor, MediaFormat mediaFormat) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H265_MIME);
        int[] resolution = mediaExtractor.getStreamResolution();
        if (resolution.length == 2) {
            int codecMaxInputSize = getCodecMaxInputSize(H265_MIME, resolution[0], resolution[1]);
            if (codecMaxInputSize != NO_VALUE) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxInputSize);
            }
        }
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mediaExtractor.getVideoCodecConfigurationParameters()));
        return mediaFormat;
    }

    private MediaFormat configureH264MediaFormat(MediaFormat mediaFormat, FFmpegMediaExtractor mediaExtractor) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H264_MIME);

        int[] resolution = mediaExtractor.getStreamResolution();
        if (resolution.length == 2) {
            int codecMaxInputSize = getCodecMaxInputSize(H264_MIME, resolution[0], resolution[1]);
            if (codecMaxInputSize != NO_VALUE) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxInputSize);
            }
        }

        byte[] parameters = mediaExtractor.getVideoCodecConfigurationParameters();
        // Validation runs before the level rewrite, so malformed data throws
        // IllegalArgumentException before the configurator sees it; the same array is then wrapped
        // as csd-0.
        validateH264Parameters(parameters);

        MediaCodecConfigurator configurator = new MediaCodecConfigurator();
        configurator.rewriteH264Level(parameters);

        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(parameters));
        return mediaFormat;
    }

    /**
     * Example for H.264 at 1920x1080: 120 by 68 macro blocks give 2,088,960, times 3 is 6,266,880,
     * and dividing by 2*2 gives 1,566,720. For H.265 the 2,073,600 pixels give 777,600.
     * Non-positive sizes and other MIME types yield NO_VALUE.
     */
    private static int getCodecMaxInputSize(String mimeType, int frameWidth, int frameHeight) {
        if (frameWidth < 1 || frameHeight < 1) {
            return NO_VALUE;
        }

        int size = 0;
        int minCompressionRate = 0;

        switch (mimeType) {
            // Since && binds tighter than ||, the Bravia model matches with any manufacturer,
            // while the Kindle model also needs Amazon as manufacturer.
            case H264_MIME:
                // Avoid using the max input size on the Kindle Soho and the Sony Bravia 4K 2015 models
                if (AMAZON.equals(Build.MANUFACTURER) && KINDLE_SOHO_MODEL.equals(Build.MODEL) ||
                        SONY_BRAVIA_MODEL.equals(Build.MODEL)) {
                    return NO_VALUE;
                }
                // H.264/AVC coding operates on 16x16 pixel macro blocks, so the frame is rounded up
                // to a whole number of blocks.
                size = (int) (Math.ceil(frameWidth / 16.0) * Math.ceil(frameHeight / 16.0) * 16 * 16);
                minCompressionRate = H264_MIN_COMPRESSION_RATE;

                break;
            case H265_MIME:
                size = frameWidth * frameHeight;
                minCompressionRate = H265_MIN_COMPRESSION_RATE;
                break;
            default:
                return NO_VALUE;
        }

        // Times 3 over 2 is the size of a 4:2:0 frame at 1.5 bytes per pixel; the extra division
        // by the compression rate gives the bound, with integer truncation.
        size *= 3;
        size /= minCompressionRate * 2;

        return size;
    }

    /**
     * The hex text is split on 00000001, the Annex B start code. For example, start code, SPS,
     * start code, PPS gives an empty lead plus two parts, three in all, which passes; fewer parts
     * throw.
     */
    private void validateH264Parameters(byte[] parameters) {
        String concatParam = bytesToHexString(parameters);
        AxisLog.d("H264 configuration data is " + concatParam);
        String[] sps = concatParam.split("00000001");
        if (sps.length < 3) {
            throw new IllegalArgumentException("Could not find header prefix in configuration data");
        }
    }

    /**
     * Masking with 0xff stops sign extension, so byte -1 prints as "ff"; an empty array gives an
     * empty string.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = String.format("%02x", bytes[i] & 0xff);
            buffer.append(hex);
        }

        return buffer.toString();
    }

}
