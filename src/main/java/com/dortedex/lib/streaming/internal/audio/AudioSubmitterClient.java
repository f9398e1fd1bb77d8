/*
 * Receives compressed audio frames from an RTSP stream, queues them and feeds them into an Android
 * MediaCodec decoder, whose output is played by a separate AudioRenderingClient thread.
 * clientSetup picks a MIME type from the stream's codec id, builds a two-byte AAC config, and
 * starts both the decoder and the rendering thread. Until setup succeeds, addMediaFrame discards
 * frames. addMediaFrame fills a bounded queue that clientPlay drains, copying each frame into a
 * decoder input buffer. Pause, resume, reset and stop are passed on to the rendering client, and
 * clientStop joins that thread before stopping and releasing the decoder they share.
 */
package com.dortedex.lib.streaming.internal.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs as the audio submitter thread client of the VideoController: it is the consumer of
 * mediaFrameQueue and the owner of the decoder that the rendering client reads from.
 */
public class AudioSubmitterClient extends AbstractStreamClient {

	private final static String TAG = AudioSubmitterClient.class.getSimpleName();

	private static final String AUDIO_MP4A_LATM = "audio/mp4a-latm";

	private final static String AUDIO_MLAW_G711 = "audio/g711-mlaw";

	/**
	 * Sampling frequency indexes from MPEG-4 audio profile.
	 */
	private static final int[] SAMPLING_FREQUENCIES = { 96000,//
			88200, //
			64000, //
			48000, //
			44100, //
			32000, //
			24000, //
			22050, //
			16000, //
			12000, //
			11025, //
			8000 }; //

	private final static int AV_CODEC_ID_AAC = 86018;

	private static final int AV_CODEC_ID_MULAW = 65542;
	/**
	 * Queue fill level above which video is told to stop waiting for audio; it is half of the
	 * 400-frame capacity.
	 */
	private static final int AUDIO_QUEUE_SIZE_MARGIN = 200;
	private static final int AUDIO_SUBMIT_QUEUE_SIZE = 400;
	/**
	 * Used both for offer() in addMediaFrame and poll() in clientPlay, so neither side blocks more
	 * than 40 ms on the queue.
	 */
	private static final int TIMEOUT_QUEUE_MILLIS = 40;
	/**
	 * The AAC config data needs two bytes: the channel check reads a short from it, and csd-0 is
	 * built with this size.
	 */
	private static final int AUDIO_PARAMS_EXTRA_DATA_SIZE = 2;

	private FFmpegMediaExtractor mediaExtractor;
	/**
	 * Decoder MIME type, or null when the stream has no supported audio or the decoder failed to
	 * start; addMediaFrame drops frames while it is null.
	 */
	private String audioCodec;
	private MediaCodec audioDecoder;
	private boolean audioDecoderStarted;
	/**
	 * Set by whichever of addMediaFrame or decodeAudio first sees a frame, so the first-frame time
	 * is reported once until clientReset clears it.
	 */
	private boolean firstFrameSubmitted;

	// Decoder
	private ByteBuffer[] audioCodecInputBuffers;

	/**
	 * The thread that handles audio playback.
	 */
	private AudioRenderingClient audioRenderingClient;
	
	/**
	 * Bounded hand-off between addMediaFrame (producer) and clientPlay (consumer).
	 */
	private BlockingQueue<MediaFrame> mediaFrameQueue = new ArrayBlockingQueue<MediaFrame>(
			AUDIO_SUBMIT_QUEUE_SIZE);
	private int frameCount = 0;
	private boolean isAudioOn = true;
	/**
	 * Taken from the extractor once, so setup and codec detection read parameters from the same
	 * native client.
	 */
	private final NativeRtspClient rtspClient;

	public AudioSubmitterClient(VideoController videoController,
			StreamRequest request, FFmpegMediaExtractor mediaExtractor) {
		super(videoController, request,
				VideoController.ThreadClient.AUDIO_SUBMITTER_CLIENT);

		// Stops this client's execution as soon as the controller enters STOPPING, without waiting
		// for the play loop to notice isStopping().
		videoController
				.addOnStateChangedListener(new OnStateChangedListener() {
					@Override
					public void onStateChanged(VideoState newState) {
						if (newState == VideoState.STOPPING) {
							continueExecution(false);
						}
					}
				});

		this.mediaExtractor = mediaExtractor;
		rtspClient = mediaExtractor.getRtspClient();
	}
	
	/**
	 * Sets the audio on/off. May be called before the client starts.
	 */
	public void setAudioOn(boolean isAudioOn) {
		// Kept locally so the value can be applied to the rendering client once it is created in
		// setupAudioDecoder.
		this.isAudioOn = isAudioOn;
		if (audioRenderingClient != null)
			audioRenderingClient.setAudioOn(isAudioOn);
	}
	
	/**
	 * Returns true if audio is on.
	 */
	public boolean isAudioOn() {
		// Before the rendering client exists, the locally stored flag is the answer; afterwards
		// the rendering client's own state is.
		if (audioRenderingClient == null)
			return isAudioOn;
		
		return audioRenderingClient.isAudioOn();
	}
	
	@Override
	public void pauseStream() {
		// Only sets the flag here; the play loop's sleepIfPaused is expected to act on it.
		isStreamPaused = true;
		
		if (audioRenderingClient != null)
			audioRenderingClient.pauseStream();
	}

	@Override
	public void resumeStream() {
		continueExecution(true);

		if (audioRenderingClient != null)
			audioRenderingClient.resumeStream();
	}
	
	@Override
	public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
		//Nothing to do
	}

	@Override
	protected void clientSetup() {
		AxisLog.d(TAG, "Setting up audio submitter :)");

		// Checked both before and after decoder setup, because the controller can start stopping
		// while the decoder is being created.
		if (videoController.isStopping()) {
			AxisLog.d(TAG, "Not playing, cancelling stream.");
			mediaExtractor.cancel();
			return;
		}

		// Open an audio input and output stream if the movie has audio
		audioCodec = determineAudioCodec();
		// On failure audioCodec is cleared, which makes addMediaFrame discard all later frames.
		audioDecoderStarted = setupAudioDecoder();
		if (!audioDecoderStarted) {
			audioCodec = null;
		}

		if (videoController.isStopping()) {
			AxisLog.d(TAG, "Not playing, cancelling stream.");
			mediaExtractor.cancel();
			return;
		}
		
		if (audioDecoderStarted) {
			AudioSyncHelper.setHasAudioStream(true);
		}
	}

	@Override
	protected void clientPlay() {

		// The loop never runs when setup failed, so no frame is decoded without a started decoder.
		while(!videoController.isStopping() && audioDecoderStarted) {
			try {
				
				AxisLog.v(TAG, "Before poll() audio submitter queue size: " + mediaFrameQueue.size());
				// A timed poll rather than take() lets the loop re-check isStopping() at least
				// every 40 ms even when no audio arrives.
				MediaFrame mediaFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);							
				if(mediaFrame == null)
					continue;
				
				// Pausing is checked after a frame is taken, so the frame already dequeued is held
				// until resume and decoded then, unless sleepIfPaused returns false.
				if (!sleepIfPaused())
					break;
	
				AxisLog.v(TAG, "Decoding audio frame.");
				decodeAudio(mediaFrame);
			} catch (InterruptedException e) {
				// Retry!
			}
		}
		
		AxisLog.d(TAG, "Submitted " + frameCount + " audio frames.");
	}

	@Override
	protected void clientStop() {
		AxisLog.d(TAG, "Waiting for AudioRenderClient to finish.");
		continueExecution(false);
		
		// The rendering thread was given the decoder, so it must finish before the decoder is
		// stopped and released below.
		if (audioRenderingClient != null) {
			try {
				audioRenderingClient.join();
			} catch (InterruptedException e) {
				AxisLog.e(TAG, "Unable to wait for AudioRenderClient.");
			}
		}
		
		// Cleanup audio decoder and audio track last since the client can still
		// be blocked in using them.
		if (audioDecoder != null) {
			AxisLog.d(TAG, "Stopping audio decoder.");
			audioDecoder.stop();
			
			AxisLog.d(TAG, "Releasing audio decoder.");
			audioDecoder.release();
			audioDecoder = null;
		}
		
		// Clears the flag set in clientSetup so other code stops treating the stream as having
		// audio.
		AudioSyncHelper.setHasAudioStream(false);
	}

	@Override
	public void clientReset() {
		continueExecution(false);
		// Drops queued frames and flushes the audio track so nothing from before the reset is
		// played afterwards.
		mediaFrameQueue.clear();
		
		if (audioRenderingClient != null)
			audioRenderingClient.flushAudioTrack();	
		
		// Makes the next frame report its time to the first-frame listener again.
		firstFrameSubmitted = false;
	}

	private boolean setupAudioDecoder() {
		// Open an audio input and output stream if the movie has audio
		if (!rtspClient.streamHasAudio()) {
			return false;
		}

		if (audioCodec == null) {
			return false;
		}

		AudioParameters audioParams = rtspClient.getAudioParameters();
		if (audioCodec.equals(AUDIO_MP4A_LATM)) {
			
			/*
			 * NOTE: The channel configuration in the audio parameters can not
			 * always be trusted to be correct. So we reset the channel
			 * configuration here to what it actually is set to be in this
			 * stream, based on the configuration data.
			 */
			byte[] audioConfigurationData = rtspClient
					.getAudioConfigurationData();
			if (audioConfigurationData.length < AUDIO_PARAMS_EXTRA_DATA_SIZE) {
				AxisLog.w("Not enough data to resolve AAC format");
				return false;
			}
			ByteBuffer aacData = ByteBuffer.wrap(
					audioConfigurationData).order(
					ByteOrder.BIG_ENDIAN);

			// Reads the first two config bytes as one big-endian short; bits 3 to 6 hold the
			// channel configuration. For bytes 0x12 0x10 the short is 0x1210, and (0x1210 >> 3) &
			// 0x0F gives 2 channels.
			short frameLength = aacData.getShort(0);
			int channelConfiguration = (frameLength >> 3) & 0x0F;
			if (audioParams.channels != channelConfiguration) {
				AxisLog.w("Channels mismatch: " + audioParams.channels + " vs "
						+ channelConfiguration);
				// Override the number of channels.
				audioParams = new AudioParameters(new int[] {
						audioParams.sampleRate, audioParams.bitRate,
						channelConfiguration, audioParams.codecId });
			}
		}

		try {
			audioDecoder = MediaCodec.createDecoderByType(audioCodec);
		} catch (Exception e) {
			AxisLog.logStackTrace();
			return false;
		}

		MediaFormat decoderFormat = MediaFormat.createAudioFormat(audioCodec,
				audioParams.sampleRate, audioParams.channels);

		// Looks up the rate's position in SAMPLING_FREQUENCIES; for 44100 the index is 4. A rate
		// that is not in the table ends setup with false for every codec, including G.711.
		int samplingFrequencyIndex = -1;
		for (int index = 0; index < SAMPLING_FREQUENCIES.length; index++) {
			if (SAMPLING_FREQUENCIES[index] == audioParams.sampleRate) {
				samplingFrequencyIndex = index;
				break;
			}
		}
		//Defaulting to AACLC
		int audioProfile = 2; 
		if(samplingFrequencyIndex == -1) {
			AxisLog.e("Couldn't find sample rate index for sample rate: " + audioParams.sampleRate + ", can't start audio.");
			return false;
		}
			
		int nbrOfChannels = audioParams.channels;

		// Two-byte AudioSpecificConfig: profile, sampling frequency index, channels
		ByteBuffer csd_0 = ByteBuffer.allocate(AUDIO_PARAMS_EXTRA_DATA_SIZE);
		// Packs profile and index into the two-byte config. With profile 2, index 4 and 2
		// channels: byte 0 = 2<<3 | 4>>1 = 0x12, and byte 1 = (4&1)<<7 | 2<<3 = 0x10.
		byte profileParams = (byte) (audioProfile << 3 | samplingFrequencyIndex >> 1);
		byte sfParamsAndChannels = (byte) ((samplingFrequencyIndex & 0b00000001) << 7 | nbrOfChannels << 3);

		csd_0.put(0, profileParams);
		csd_0.put(1, sfParamsAndChannels);

		// Setting formats for the decoder
		decoderFormat.setByteBuffer("csd-0", csd_0);
		decoderFormat.setString(MediaFormat.KEY_MIME, audioCodec);
		decoderFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, nbrOfChannels);
		decoderFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,
				audioParams.sampleRate);
		decoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioParams.bitRate);
		decoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, audioProfile);
		decoderFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);

		// Configured with no surface or crypto; decoded output is consumed by the rendering client
		// and not rendered here.
		audioDecoder.configure(decoderFormat, null, null, 0);
		audioDecoder.start();

		// Create and start audio rendering thread.
		audioRenderingClient = new AudioRenderingClient(videoController,
				audioDecoder, request, audioParams,
				mediaExtractor.getCreationTime());
		audioRenderingClient.setAudioOn(isAudioOn);
		audioRenderingClient.start();

		// The decoder must be started before its input buffers are fetched; decodeAudio indexes
		// this array with the index returned by dequeueInputBuffer.
		audioCodecInputBuffers = audioDecoder.getInputBuffers();
		return true;
	}

	private void decodeAudio(MediaFrame mediaFrame) {

		boolean frameIsProcessed = false;

		// Retries until one input buffer is obtained or the controller stops; each dequeue waits
		// at most 50 ms (50 * 1000 µs).
		while (!frameIsProcessed && !videoController.isStopping()) {

			// Queue the compressed audio frame into the decoder.
			int inputBufIndex = audioDecoder.dequeueInputBuffer(50 * 1000);
			if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				AxisLog.v(TAG, "Failed to dequeue audio input buffer");
			} else if (inputBufIndex >= 0) {
				int size = mediaFrame.getFrameData().length;
				long presentationTimeUs = 0;
				boolean sawInputEOS = false;
				ByteBuffer audioInputBuffer = audioCodecInputBuffers[inputBufIndex];
				audioInputBuffer.clear();

				// The whole frame is copied at position 0 after clear(), and the byte count passed
				// to queueInputBuffer is the frame length.
				audioInputBuffer.put(mediaFrame.getFrameData());

				long sampleTimeMicroseconds = mediaExtractor
						.getSampleTimeInMicroseconds(mediaFrame);

				if (!firstFrameSubmitted) {
					AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(sampleTimeMicroseconds);
					firstFrameSubmitted = true;
				}
				
				if (size < 0) {
					sawInputEOS = true;
					size = 0;
				} else {
					presentationTimeUs = sampleTimeMicroseconds;

				}

				AxisLog.v(TAG, "PUT AUDIO IN DECODER, SIZE:" + size + " time:"
						+ presentationTimeUs);
				audioDecoder.queueInputBuffer(inputBufIndex, 0, size,
						presentationTimeUs,
						sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				frameIsProcessed = true;
				++frameCount;
			}
		}
	}

	
	/**
	 * Producer side of the queue; it returns false when the frame could not be queued within 40 ms
	 * or the wait was interrupted.
	 */
	public boolean addMediaFrame(MediaFrame mediaFrame) {
		
		// With no supported codec or no started decoder the frame is discarded, but the call still
		// reports success.
		if(audioCodec == null)
			return true;
		
		try {
			if (!firstFrameSubmitted) {
				AudioSyncHelper
						.getFirstFrameListener()
						.onGotFirstAudioFrame(
								mediaExtractor
										.getSampleTimeInMicroseconds(mediaFrame));
				firstFrameSubmitted = true;
			}
			
			AxisLog.v(TAG, "Before offer() audio submitter queue size: " + mediaFrameQueue.size());
			boolean addSuccess = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
			
			// Once more than 200 frames are waiting, video sync stops holding for audio; the flag
			// is only cleared here, never set back.
			if (mediaFrameQueue.size() > AUDIO_QUEUE_SIZE_MARGIN) {
				AxisLog.v("Audio frame queue is nearly full, size: " + mediaFrameQueue.size());
				AxisLog.v("Video should no longer wait for Audio.");
				AudioSyncHelper.setWaitForAudio(false);
			}
			
			return addSuccess;
		} catch (InterruptedException e) {
			return false;
		}
		
	}

	/**
	 * Retrieves the audio codec
	 * 
	 * @return null if unsupported.
	 */
	private String determineAudioCodec() {
		AudioParameters audioParameters = rtspClient.getAudioParameters();
		if (audioParameters == null) {
			AxisLog.d("No audio parameters found.");
			return null;
		}
		// Only the two codec ids named by the constants map to a decoder type; every other id,
		// like missing parameters, yields null.
		switch (audioParameters.codecId) {
		case AV_CODEC_ID_AAC:
			return AUDIO_MP4A_LATM;
		case AV_CODEC_ID_MULAW:
			return AUDIO_MLAW_G711;
		default:
			AxisLog.e("Non supported audio codec: "
					+ Integer.toHexString(audioParameters.codecId));
			return null;
		}
	}

}
