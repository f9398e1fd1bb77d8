package com.dortedex.lib.streaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;

import com.dortedex.acc.AppHost;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.streaming.saveclip.ExportEvent;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.stubs.camera.RtspStandIn;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

/** Live view, playback from an offset and clip export against the stand-in camera's RTSP service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingTest {
    private static final int FPS = 10;

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private RtspStandIn camera;
    private final AtomicInteger decodedFrames = new AtomicInteger();
    private final AtomicReference<byte[]> firstDecoderInput = new AtomicReference<>();
    private final AtomicReference<MediaFormat> decoderFormat = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        File clip = RtspStandIn.makeClip(new File(folder.getRoot(), "clip.h264"), 3, FPS);
        camera = new RtspStandIn(clip, FPS, "root", "pass").start();

        // Host setup: a decoder for video/avc that counts what the player feeds it.
        AppHost.addAvcDecoder(new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                if (in.remaining() > 0 && decodedFrames.getAndIncrement() == 0) {
                    byte[] bytes = new byte[in.remaining()];
                    in.get(bytes);
                    firstDecoderInput.set(bytes);
                }
            }

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface,
                                     android.media.MediaCrypto crypto, int flags) {
                decoderFormat.set(format);
            }
        });
    }

    @After
    public void tearDown() {
        camera.close();
    }

    @Test
    public void playsLiveStreamIntoVideoView() {
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer(view);
        List<VideoPlayerError> errors = new CopyOnWriteArrayList<>();
        player.addErrorListener(errors::add);

        player.startStreamAsync(request("", StreamingMethod.RTSP_OVER_HTTP).build());
        provideSurface(view);

        waitFor(() -> player.getState() == VideoPlayerState.PLAYING && decodedFrames.get() >= 5
                && player.getPresentationTimestampMicros() > 0);
        assertTrue(errors.toString(), errors.isEmpty());
        // The decoder is set up with the stream's resolution, not the requested one.
        assertEquals(320, decoderFormat.get().getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(240, decoderFormat.get().getInteger(MediaFormat.KEY_HEIGHT));
        // The first key frame carries SPS and PPS (start code, then NAL type 7).
        byte[] first = firstDecoderInput.get();
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(first, 4));
        assertEquals(7, first[4] & 0x1f);

        player.stopStreamAsync();
        waitFor(() -> player.getState() == VideoPlayerState.STOPPED);
        assertEquals(VideoPlayer.StreamStopReason.STOP_CALLED, player.getStreamStopReason());
    }

    @Test
    public void playsRecordingFromOffsetToItsEnd() {
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer(view);

        player.startStreamAsync(request("?recordingid=rec1", StreamingMethod.RTSP_OVER_TCP).targetTimeInMillis(1000).build());
        provideSurface(view);

        waitFor(() -> player.getState() == VideoPlayerState.STOPPED
                && player.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED);
        // The camera starts at the 1 s key frame: 20 of the 30 frames, timed from the recording start.
        assertEquals(20, decodedFrames.get());
        long last = player.getPresentationTimestampMicros();
        assertTrue(String.valueOf(last), last >= 2_899_000 && last <= 2_902_000);
    }

    @Test
    public void reportsRefusedCredentialsAsStreamOpenError() {
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer(view);
        List<VideoPlayerError> errors = new CopyOnWriteArrayList<>();
        player.addErrorListener(errors::add);

        player.startStreamAsync(new StreamRequest.Builder()
                .url("rtsp://root:wrong@127.0.0.1:" + camera.getPort() + "/axis-media/media.amp")
                .streamingMethod(StreamingMethod.RTSP_OVER_HTTP)
                .resolution(new Resolution(640, 400))
                .streamAuthenticationMethod(StreamAuthenticationMethod.RTSP)
                .build());

        waitFor(() -> !errors.isEmpty() && player.getState() == VideoPlayerState.STOPPED);
        assertEquals(Collections.singletonList(VideoPlayerError.FFMPEG_STREAM_OPEN), errors);
        assertEquals(VideoPlayerError.FFMPEG_STREAM_OPEN, player.getError());
        assertEquals(0, decodedFrames.get());
    }

    @Test
    public void exportsRecordingClipToMp4() throws Exception {
        File mediaDir = folder.newFolder();
        List<Double> progress = new CopyOnWriteArrayList<>();
        List<File> files = new CopyOnWriteArrayList<>();
        AtomicInteger outcome = new AtomicInteger(-1);
        DownloadClipsTask task = new DownloadClipsTask();
        ExportEvent event = new ExportEvent("Entrance", url("?recordingid=rec1"), StreamingMethod.RTSP_OVER_HTTP,
                null, 1_700_000_000_000L, 1_700_000_003_000L, 1000, 1000);

        task.downloadClip(new DownloadClipsTask.DownloadClipsListener() {
            @Override
            public void onProgress(int fileIndex, int numberOfFiles, double totalProgress) {
                progress.add(totalProgress);
            }

            @Override
            public void onFileDownloaded(int fileIndex, int numberOfFiles, File file) {
                files.add(file);
            }

            @Override
            public void onError(int completed, int totalRecordings) {
                outcome.set(0);
            }

            @Override
            public void onSuccess(int numberOfFiles) {
                outcome.set(numberOfFiles);
            }
        }, mediaDir.getPath(), StreamAuthenticationMethod.RTSP, Collections.singletonList(event));

        // Progress and success are posted as separate coroutines: the last progress may land after success.
        waitFor(() -> outcome.get() >= 0 && progress.contains(1.0));
        assertEquals(1, outcome.get());
        assertEquals(1.0, Collections.max(progress), 0.0);
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 1));
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName(), files.get(0).getName().startsWith("Entrance_") && files.get(0).getName().endsWith(".mp4"));

        // The file holds one second of the recording (10 frames), readable by the same client.
        NativeRtspClient reader = new NativeRtspClient();
        assertTrue(reader.openStream(files.get(0).getPath(), StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD.toString(), 0, false));
        assertEquals("h264", reader.getVideoCodecName());
        int frames = 0;
        for (MediaFrame frame = reader.readFrame(); frame.getMediaStatus() >= 0; frame = reader.readFrame()) {
            frames++;
        }
        reader.closeStream();
        assertEquals(10, frames);
    }

    private String url(String query) {
        return "rtsp://root:pass@127.0.0.1:" + camera.getPort() + "/axis-media/media.amp" + query;
    }

    private StreamRequest.Builder request(String query, StreamingMethod method) {
        return new StreamRequest.Builder()
                .url(url(query))
                .streamingMethod(method)
                .resolution(new Resolution(640, 400))
                .frameRate(FPS)
                .streamAuthenticationMethod(StreamAuthenticationMethod.RTSP);
    }

    /** Host setup: the platform's compositor gives the view's texture view its SurfaceTexture. */
    private static void provideSurface(VideoView view) {
        waitFor(() -> view.getChildCount() > 1);
        TextureView textureView = (TextureView) view.getChildAt(1);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surfaceTexture);
        assertNotNull(textureView.getSurfaceTextureListener());
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 240);
    }

    /** Runs the main looper until the condition holds (callbacks of the player arrive there). */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
