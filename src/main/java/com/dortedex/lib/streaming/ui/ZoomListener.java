package com.dortedex.lib.streaming.ui;

/**
 * Told of every zoom change of a {@link VideoView}, with the scale factor and the smallest scale
 * factor allowed.
 */
@Deprecated
public interface ZoomListener {
    void onZoom(float scaleFactor, float minScaleFactor);
}
