package com.dortedex.lib.streaming.ui;

import android.view.View;

import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test and debugging related functionality for ScaleAndTranslationHandler and VideoView.
 * The functionality is activated using a system property.
 */
class TestDebugSupport {
    
    /**
     * Created lazily by getInstance and kept for the process lifetime.
     */
    private static TestDebugSupport instance;

    private static final int VIDEO_VIEW_KEY = 0x12af;
    private String lastJsonTag;
    private View lastVideoView;
    private boolean activate;

    /**
     * The constructor checks system property "AXIS-ENABLE-METADATA-TEST" 
     * to determine if this functionality is active.
     */
    private TestDebugSupport() {
        // Boolean.getBoolean reads a Java system property and is true only for the text "true",
        // ignoring case.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }
    
    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        } 
        return instance;
    }
    
    /**
     * if activate this function updates "scaleFactor", "minScaleFactor", "mediaWidth" and "mediaHeight"
     * @param video the view
     * @param handler the handler
     */    
    public void updateViewTag(VideoView video, ScaleAndTranslationHandler handler) {
            
        if (!activate) {
            return;
        }
        // The tag is created and updated under the view's tagLock.
        synchronized (video.tagLock) {

            AxisLog.v("updateViewTag for VideoView");
            // Any tag already set must be a JSONObject, or the cast below throws.
            if (video.getTag() == null) {
                JSONObject jsonTag = new JSONObject();
                video.setTag(jsonTag);
            }
            JSONObject jsonTag = (JSONObject) video.getTag();

            try {
                // A null handler writes zeros for all four values.
                if (handler == null) {
                    jsonTag.put("scaleFactor", 0);
                    jsonTag.put("minScaleFactor", 0);
                    jsonTag.put("mediaWidth", 0);
                    jsonTag.put("mediaHeight", 0);
                } else {
                    jsonTag.put("scaleFactor", handler.getScaleFactor());
                    jsonTag.put("minScaleFactor", handler.getMinScaleFactor());
                    jsonTag.put("mediaWidth", handler.getMediaWidth());
                    jsonTag.put("mediaHeight", handler.getMediaHeight());
                }

                String jsonTagStr = jsonTag.toString();
                // On the first call lastVideoView is null, so the first test is true and
                // lastJsonTag is never read while null. The content description is only rewritten
                // when the view or the values change.
                if (lastVideoView != video || !lastJsonTag.equals(jsonTagStr)) {
                    // only update the tag if it has changed
                    video.setContentDescription(jsonTagStr);
                    lastJsonTag = jsonTagStr;
                    lastVideoView = video;
                    AxisLog.v("set libstreaming UI view content description " + lastJsonTag);
                }
            } catch (JSONException e) {
                AxisLog.w("JSONException");
            }            
        }
    }
}
