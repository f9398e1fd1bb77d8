/*
 * Registers itself as its own SurfaceTextureListener in every constructor and forwards the surface
 * lifecycle to a SurfaceListener: a new Surface when the texture becomes available, releaseSurface
 * when it is destroyed. The listener must be set before the surface appears, since both callbacks
 * call it without a null check. redraw does nothing here and can be overridden.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class GenericTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private SurfaceListener onSurfaceAvailableListener;

    public GenericTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GenericTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public GenericTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setOnSurfaceAvailableListener(SurfaceListener onSurfaceAvailableListener) {
        this.onSurfaceAvailableListener = onSurfaceAvailableListener;
    }

    public void redraw() {
        // Do nothing
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the view's current texture from getSurfaceTexture rather than the surfaceTexture
        // argument.
        onSurfaceAvailableListener.surfaceAvailable(new Surface(getSurfaceTexture()));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Do nothing
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        onSurfaceAvailableListener.releaseSurface();
        // True lets the TextureView release the SurfaceTexture once the listener has let go of its
        // Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing
    }
}
