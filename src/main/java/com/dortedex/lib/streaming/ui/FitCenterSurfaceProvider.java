/*
 * Letterboxes media inside a TextureView: it finds the largest rectangle with the media's aspect
 * ratio that fits the view, centers it, and applies that as a scale plus translation on the view's
 * transform, logging the sizes used.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.Matrix;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;

public class FitCenterSurfaceProvider extends TextureViewSurfaceProvider {

    private final TextureView textureView;

    public FitCenterSurfaceProvider(TextureView textureView) {
        super(textureView);
        this.textureView = textureView;
    }

    @Override
    public synchronized void setMediaSize(int width, int height) {
        int currentViewWidth = textureView.getWidth();
        int currentViewHeight = textureView.getHeight();

        // Ratio is height over width, the inverse of the one in CenterCropSurfaceProvider.
        double mediaAspectRatio = (double) height / (double) width;
        int newViewWidth;
        int newViewHeight;

        // Example: view 1000x1000, media 1920x1080 (0.5625): 1000 > 562, so the new size is
        // 1000x562 with offsets 0 and 219.
        if (currentViewHeight > (int) (currentViewWidth * mediaAspectRatio)) {
            newViewWidth = currentViewWidth;
            newViewHeight = (int) (currentViewWidth * mediaAspectRatio);
        } else {
            newViewHeight = currentViewHeight;
            newViewWidth = (int) (currentViewHeight / mediaAspectRatio);
        }

        int xoff = (currentViewWidth - newViewWidth) / 2;
        int yoff = (currentViewHeight - newViewHeight) / 2;

        AxisLog.d("media=" + width + "x" + height
                + ", view=" + currentViewWidth + "x" + currentViewHeight
                + ", newView=" + newViewWidth + "x" + newViewHeight
                + ", off=" + xoff + "," + yoff);

        Matrix transform = new Matrix();
        textureView.getTransform(transform);
        // setScale replaces the whole matrix, so the transform read just above does not carry
        // over; the scale is relative to the view size because the content is first stretched to
        // fill the view.
        transform.setScale((float) newViewWidth / currentViewWidth, (float) newViewHeight / currentViewHeight);
        transform.postTranslate(xoff, yoff);

        textureView.setTransform(transform);
    }

}
