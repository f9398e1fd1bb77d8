package com.dortedex.lib.streaming.ui.openGL;

import android.graphics.SurfaceTexture;

/**
 * Draws video frames with OpenGL ES on a {@link RenderThread}. Every method runs on that thread,
 * with its EGL context current.
 */
public interface GLRenderer {

    /**
     * Draws a frame.
     *
     * @param updateFrame true to latch the newest video frame first, false to draw the last one again.
     */
    void onDrawFrame(Boolean updateFrame);

    /**
     * Sets up drawing and makes the texture the video is decoded into.
     *
     * @return the texture, or null if drawing could not be set up.
     */
    SurfaceTexture createSurfaceTexture(SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener,
                                        int surfaceWidth, int surfaceHeight);

    /**
     * Applies the user's pan (x, y), fling rotation and zoom.
     */
    void navigate(float x, float y, float rotation, float scaleFactor,
                  float scaleFactorWhenTextureFillsScreen);

    void setViewportSize(int surfaceWidth, int surfaceHeight);

    /**
     * Frees the GL objects made in createSurfaceTexture.
     */
    void release();
}
