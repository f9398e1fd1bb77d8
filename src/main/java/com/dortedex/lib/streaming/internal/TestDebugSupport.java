package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for debugging only.
 * <br>
 * Parse video information from StreamingManager to TestTag which is attached on view. Integration
 * tests can check information from view tag to determine if stream is losing. It can also
 * log the playback offset and events happened in StreamingManager.
 * <br>
 * Note that enabling this class requires adding the following property to VM options of unit test:
 *  -DAXIS-ENABLE-METADATA-TEST=true
 */
class TestDebugSupport {

    /** static instance of testDebugSupport class. */
    private static TestDebugSupport instance;
    private String lastJsonTag = "";
    private VideoView lastVideoView;
    /**
     * Set only in the constructor, so the property is read once per process.
     */
    private boolean activate = false;

    private static final int STREAMING_MANAGER_KEY = 3452;

    /** private constructor. Singleton class */
    private TestDebugSupport() {
        // True only when the system property is set to "true", ignoring case.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }

    /** returns static instance of the TestDebugSupport class. */
    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    /** true when enabled. Parsing video info to view tag will slow down the UI responsiveness
     * because of JSON encoding */
    public boolean isActivated() {
        return activate;
    }

    public void updateViewTag(SurfaceProvider surfaceProvider, VideoController videoController,
                              StreamRequest streamRequest) {

        if (!activate) {
            return;
        }

        // Only a VideoView carries the test tag.
        if (!(surfaceProvider instanceof VideoView)) {
            return;
        }

        VideoView videoView = (VideoView)surfaceProvider;

        // Modify info in videoView. videoView has lock "tagLock" to be protected. But there is
        // another thread to read test tag to set content description. So we use the lock here to
        // protect the following operations. Delay the view's becoming null issue for showing
        // content description(which is protected by tagLock as well).

        synchronized (videoView.tagLock) {
            AxisLog.v("updateViewTag for StreamingManager");

            // Checked inside the lock, so a null controller leaves the existing tag unchanged.
            if (videoController == null) {
                return;
            }

            // create a JSON object and attach the key/values
            if (videoView.getTag() == null) {
                // The tag object is created once and reused, so each call overwrites the same
                // keys.
                videoView.setTag(new JSONObject());
            }
            JSONObject testTag = (JSONObject)videoView.getTag();

            try {
                testTag.put("videoViewState", videoController.getState().name());
                testTag.put("isRenderingStarted", videoController.isRenderingStarted());
                // Microseconds are converted to whole seconds by truncation, for example 2,750,000
                // becomes 2.
                testTag.put("videoViewPlayOffsetInSecond",
                        (int)(videoController.getPlayOffsetInMicros() / 1E6f));
                // Credentials are stripped before the URL is exposed on the view.
                testTag.put("rtspUrl", StreamingHelper.hideCredentials(streamRequest.getUrl()));
                testTag.put("protocol", streamRequest.getStreamingMethod().toString());
                String jsonTag = testTag.toString();

                // The content description is rewritten only when the view or the JSON changed. The
                // first call always writes because lastVideoView starts as null.
                if (lastVideoView != videoView || !lastJsonTag.equals(jsonTag)) {
                    videoView.setContentDescription(testTag.toString());
                    AxisLog.v("set libstreaming view content description " + jsonTag);
                    lastVideoView = videoView;
                    lastJsonTag = jsonTag;
                }
            } catch (JSONException e) {
                AxisLog.w("JSONException");
            }
        }
    }
}
