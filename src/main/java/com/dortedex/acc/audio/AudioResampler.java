package com.dortedex.acc.audio;

final class AudioResampler {
    /**
     * If resampling ratio is equal to 1 the samples in the input array correspond to those of
     * the output array and most operations can be skipped.
     *
     * Since the ratio is a floating point decimal a "pseudo equality"-value is used here.
     */
    private static final int SAMPLE_RATE_RATIO_MATCH = 1;

    private AudioResampler() { }

    /**
     * Resamples an array of pcm samples up or down in sample rate.
     *
     * @param audioData an array of pcm samples
     * @param audioDataSize the number of pcm samples to resample (it is expected
     *                      that time moves forward when increasing indexes)
     * @param sourceSampleRate  the sample rate of the input array
     * @param targetSampleRate resampling-output sample rate
     * @return the resampled samples, or the input array if the sample rates are equal
     */
    static short[] resample(short[] audioData, int audioDataSize, double sourceSampleRate, double targetSampleRate) {
        // This is an exact double comparison. When the rates are equal, the same array is returned
        // without copying, and audioDataSize is not applied.
        if (targetSampleRate == sourceSampleRate) {
            return audioData;
        }

        final double sampleRateRatio = targetSampleRate / sourceSampleRate;

        // The output length is truncated. For example, 320 samples going from 44100 Hz to 16000 Hz
        // give (int)(320 × 0.3628) = 116.
        final int resampledBufferSize = (int) (audioDataSize * sampleRateRatio);
        final short[] reSampledAudioData = new short[resampledBufferSize];

        int resampledBufferIndex = 0;
        float accumulatedSampleRatio = 0.0f;
        for (int i = 0; i < audioDataSize; i++) {
            // Each input sample is written once for every whole unit the accumulator crosses. A
            // ratio of 0.5 keeps every second sample, and 2.0 writes each sample twice; the
            // fraction carries over to the next sample.
            accumulatedSampleRatio += sampleRateRatio;
            while (accumulatedSampleRatio >= SAMPLE_RATE_RATIO_MATCH) {
                reSampledAudioData[resampledBufferIndex++] = audioData[i];
                accumulatedSampleRatio -= SAMPLE_RATE_RATIO_MATCH;
            }
        }
        return reSampledAudioData;
    }
}
