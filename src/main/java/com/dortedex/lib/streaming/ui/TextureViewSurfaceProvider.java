/*
 * Exposes a TextureView's drawing surface through the SurfaceProvider interface by registering
 * itself as the view's SurfaceTextureListener in the constructor. When the texture becomes
 * available, a Surface is wrapped around it and stored, and any pending runnable is run once and
 * then dropped. When the texture is destroyed, the Surface is released and cleared. A runnable set
 * after the texture is already available waits for the next availability callback.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.data.DewarpInfo;

import java.util.concurrent.atomic.AtomicReference;

public class TextureViewSurfaceProvider implements SurfaceProvider, TextureView.SurfaceTextureListener {

    /**
     * Null before the texture is available and again after it is destroyed; the atomic reference
     * lets getSurface on another thread see the latest value.
     */
    private AtomicReference<Surface> surface = new AtomicReference<>();
    private Runnable surfaceAvailableRunnable;

    public TextureViewSurfaceProvider(TextureView textureView) {
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public Surface getSurface() {
        return surface.get();
    }

    @Override
    public void setSurfaceAvailableRunnable(Runnable runnable) {
        surfaceAvailableRunnable = runnable;
    }

    @Override
    public synchronized void setMediaSize(int width, int height) {
    }

    @Override
    public boolean exchangeTexture(DewarpInfo dewarpInfo) {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AxisLog.d("onSurfaceTextureAvailable, width=" + width + ", height=" + height);
        this.surface.set(new Surface(surface));
        if (surfaceAvailableRunnable != null) {
            surfaceAvailableRunnable.run();
            // Cleared after running, so one registration fires at most once.
            surfaceAvailableRunnable = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AxisLog.d("onSurfaceTextureSizeChanged, width=" + width + ", height=" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AxisLog.d("onSurfaceTextureDestroyed");
        if (this.surface == null) {
            return false;
        }
        this.surface.get().release();
        // Cleared so callers of getSurface stop receiving a released Surface.
        this.surface.set(null);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        AxisLog.v("onSurfaceTextureUpdated");
    }
}
