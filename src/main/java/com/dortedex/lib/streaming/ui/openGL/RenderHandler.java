package com.dortedex.lib.streaming.ui.openGL;

import android.os.Handler;
import android.os.Message;

import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;

/**
 * This handler handles messages to be sent to RenderThread
 */
public class RenderHandler extends Handler {
    /**
     * The message codes are private; other classes post them only through the send methods below.
     */
    private static final int MSG_NAVIGATE = 1;
    private static final int MSG_SURFACE_DESTROYED = 2;
    private static final int MSG_SHUTDOWN = 3;
    private static final int MSG_FRAME_AVAILABLE = 4;
    private static final int MSG_REDRAW = 5;
    private static final int MSG_VIEWPORT_CHANGED = 6;

    /**
     * Weak, so pending messages do not keep a finished RenderThread alive.
     */
    private WeakReference<RenderThread> mWeakRenderThread;

    /**
     * Constructor
     *
     * @param rt RenderThread to pass messages to, held by a weak reference
     */
    RenderHandler(RenderThread rt) {
        // The no-argument Handler constructor binds to the current thread's Looper and throws if
        // there is none. Build this on the render thread so messages are handled there.
        mWeakRenderThread = new WeakReference<>(rt);
    }

    /**
     * Sends navigate message
     */
    void sendNavigate() {
        sendMessage(obtainMessage(MSG_NAVIGATE));
    }

    /**
     * Sends surface destroyed message
     */
    void sendSurfaceDestroyed() {
        sendMessage(obtainMessage(MSG_SURFACE_DESTROYED));
    }

    /**
     * Sends shutdown message
     */
    void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    /**
     * Sends frame available message
     */
    void sendFrameAvailable() {
        sendMessage(obtainMessage(MSG_FRAME_AVAILABLE));
    }

    /**
     * Sends redraw message
     */
    void sendRedraw() {
        sendMessage(obtainMessage(MSG_REDRAW));
    }

    /**
     * Sends viewport resize message
     */
    void sendViewportChanged(int w, int h) {
        // Width and height travel in arg1 and arg2, so no object is allocated.
        sendMessage(obtainMessage(MSG_VIEWPORT_CHANGED, w, h));
    }

    /**
     * Handle messages and passes it on to RenderThread
     *
     * @param msg incoming message
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        RenderThread renderThread = mWeakRenderThread.get();
        if (renderThread == null) {
            // Messages arriving after the RenderThread was collected are dropped.
            AxisLog.w("RenderHandler.handleMessage: weak ref is null");
            return;
        }

        switch (what) {
            case MSG_NAVIGATE:
                // A redraw follows so the new navigation shows without waiting for a video frame.
                renderThread.navigate();
                renderThread.redraw(false);
                break;
            case MSG_SURFACE_DESTROYED:
                renderThread.finishGL();
                break;
            case MSG_SHUTDOWN:
                renderThread.shutdown();
                break;
            case MSG_FRAME_AVAILABLE:
                renderThread.drawNewFrame();
                break;
            case MSG_REDRAW:
                renderThread.redraw(false);
                break;
            case MSG_VIEWPORT_CHANGED:
                renderThread.setViewportSize(msg.arg1, msg.arg2);
                break;
            default:
                // Unknown codes are logged rather than thrown, so the looper keeps running.
                AxisLog.e("RenderHandler message: " + what + " not handled!");
                break;
        }
    }
}

/* RenderHandler usage:
   - If you in your main thread want to make changes to the renderer on renderThread then you
     make a RenderThread call from RenderHandler.
 */
