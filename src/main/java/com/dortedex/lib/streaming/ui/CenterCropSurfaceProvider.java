/*
 * Makes the media fill the whole TextureView at its own aspect ratio by stretching one axis of the
 * view's transform and shifting it so the overflow is cropped equally on both sides. It reads the
 * view's current size, so it depends on the view already being laid out.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.Matrix;
import android.view.TextureView;

public class CenterCropSurfaceProvider extends TextureViewSurfaceProvider {

    private static final int NO_TRANSLATION = 0;
    private static final int DEFAULT_SCALE = 1;

    private final TextureView textureView;

    /**
     * Creates a new {@link CenterCropSurfaceProvider} instance.
     *
     * @param textureView the {@link TextureView} to use
     */
    public CenterCropSurfaceProvider(TextureView textureView) {
        super(textureView);
        this.textureView = textureView;
    }

    @Override
    public synchronized void setMediaSize(int width, int height) {
        int currentViewWidth = textureView.getWidth();
        int currentViewHeight = textureView.getHeight();

        float mediaAspectRatio = (float) width / (float) height;
        float viewAspectRatio = (float) currentViewWidth / (float) currentViewHeight;

        Matrix unityMatrix = new Matrix();
        // Example: view 1000x500 (ratio 2.0), media 4:3 (1.333): scaleY is 1.5 and the shift is
        // -0.5*500/2 = -125, so content spans -125 to 625 and 125 pixels are cut from top and
        // bottom.
        if (viewAspectRatio > mediaAspectRatio) {
            float scaleY = viewAspectRatio / mediaAspectRatio;
            unityMatrix.setScale(DEFAULT_SCALE, scaleY);
            unityMatrix.postTranslate(NO_TRANSLATION, -(scaleY - DEFAULT_SCALE) * currentViewHeight / 2);
        } else if (mediaAspectRatio > viewAspectRatio) {
            float scaleX = mediaAspectRatio / viewAspectRatio;
            unityMatrix.setScale(scaleX, DEFAULT_SCALE);
            unityMatrix.postTranslate(-(scaleX - DEFAULT_SCALE) * currentViewWidth / 2, NO_TRANSLATION);
        }

        // With equal ratios neither branch runs, and the identity matrix clears any earlier
        // transform.
        textureView.setTransform(unityMatrix);
    }

}
