package com.dortedex.lib.streaming.ui;

import android.view.Surface;

import com.dortedex.lib.streaming.data.DewarpInfo;

/**
 * Gives a stream the Surface its video is decoded onto.
 */
public interface SurfaceProvider {
    /**
     * @return the surface, or null while none is available.
     */
    Surface getSurface();

    /**
     * @param runnable run once, when the next surface becomes available; null clears it.
     */
    void setSurfaceAvailableRunnable(Runnable runnable);

    /**
     * Tells the size of the decoded video.
     */
    void setMediaSize(int width, int height);

    /**
     * Makes the view fit the dewarping (null for none).
     *
     * @return true if a new surface will be made, so the caller has to wait for it.
     */
    boolean exchangeTexture(DewarpInfo dewarpInfo);
}
