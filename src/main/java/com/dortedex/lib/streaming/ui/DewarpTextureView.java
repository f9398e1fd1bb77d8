/*
 * Runs its own RenderThread with a DewarpVideoGLRenderer on the view's SurfaceTexture instead of
 * handing the surface straight to the listener as the parent does. The thread is created and
 * started when the surface becomes available and is finished and joined when it is destroyed.
 * redraw and navigate reach the thread only while it exists. The renderer comes from the
 * DewarpInfo constructor or the first setDewarpInfo call, and the one present when the surface
 * appears is the one given to the thread.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.data.DewarpInfo;
import com.dortedex.lib.streaming.ui.openGL.DewarpVideoGLRenderer;
import com.dortedex.lib.streaming.ui.openGL.RenderThread;

public class DewarpTextureView extends GenericTextureView implements TextureView.SurfaceTextureListener {

    /**
     * Stays null after the AttributeSet constructors until setDewarpInfo creates it.
     */
    private DewarpVideoGLRenderer renderer;
    private SurfaceListener onSurfaceAvailableListener;
    private RenderThread glThread;

    public DewarpTextureView(Context context, DewarpInfo info) {
        super(context);
        setSurfaceTextureListener(this);
        this.renderer = new DewarpVideoGLRenderer(context, info);
    }

    public DewarpTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setSurfaceTextureListener(this);
    }

    public DewarpTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setOnSurfaceAvailableListener(SurfaceListener onSurfaceAvailableListener) {
        this.onSurfaceAvailableListener = onSurfaceAvailableListener;
    }

    @Override
    public void redraw() {
        // A local copy keeps the null check and the call on the same reference even if destroy
        // clears the field in between.
        RenderThread glThread = this.glThread;
        if (glThread != null) {
            glThread.requestRedraw();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Replaces the parent's behaviour: the listener and surface dimensions go to the render
        // thread rather than receiving a Surface here.
        glThread = new RenderThread(surfaceTexture, onSurfaceAvailableListener, renderer, width, height);
        glThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        glThread.requestUpdateViewportSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        RenderThread glThread = this.glThread;
        if (glThread != null) {
            // The thread is told to finish and the listener released before join blocks until the
            // thread ends; only then is the field cleared.
            glThread.finish();
            onSurfaceAvailableListener.releaseSurface();
            try {
                this.glThread.join();
            } catch (InterruptedException e) {
                AxisLog.exception(e);
            }
            this.glThread = null;
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }
        // No thread was started, so false leaves the SurfaceTexture unreleased by the view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing
    }

    public void navigate(float deltaRotationX, float deltaRotationY, float deltaRotationZ, float scale, float fitScale) {
        RenderThread glThread = this.glThread;
        if (glThread != null) {
            // All four updates are applied before requestNavigation, so the thread gets rotation
            // and scale together in one navigation step.
            glThread.updateDeltaXY(deltaRotationX, deltaRotationY);
            this.glThread.updateDeltaRotation(deltaRotationZ);
            this.glThread.setScale(scale, fitScale);
            this.glThread.requestNavigation();
        }
    }

    public void setDewarpInfo(DewarpInfo info) {
        // The first call creates the renderer; later calls update the existing one in place.
        if (renderer == null) {
            renderer = new DewarpVideoGLRenderer(getContext(), info);
            return;
        }
        renderer.setDewarpInfo(info);
    }
}
