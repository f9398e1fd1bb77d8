package com.dortedex.lib.streaming.ui;

import android.view.Surface;

/**
 * Told when a texture view's Surface becomes available and when it has to be given up.
 */
public interface SurfaceListener {
    void surfaceAvailable(Surface surface);

    void releaseSurface();
}
