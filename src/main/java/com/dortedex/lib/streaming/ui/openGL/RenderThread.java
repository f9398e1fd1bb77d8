/*
 * Runs an OpenGL ES 2 render loop on its own thread, drawing into the given SurfaceTexture through
 * a GLRenderer. run sets up EGL, wraps the SurfaceTexture the renderer creates in a Surface for
 * the SurfaceListener, then loops on a RenderHandler until its looper quits, and finally tears
 * down EGL and releases the surface and the renderer. The public request methods post to that
 * handler from other threads. New frames and redraws are merged onto Choreographer vsync
 * callbacks, and touch deltas accumulate under the object lock until navigate consumes them.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceListener;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressWarnings("WeakerAccess")
public class RenderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Values of the EGL 1.4 constants of the same names, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final SurfaceTexture mSurface;

    private boolean isFirstFrame = true;
    /**
     * Set when a render callback is posted and cleared only after a successful buffer swap, so
     * later requests while it is set can be merged into the pending callback.
     */
    private AtomicBoolean isWaitingForRendering = new AtomicBoolean(false);
    private SurfaceListener onSurfaceAvailableListener;
    private GLRenderer renderer;
    private volatile RenderHandler handler;
    private Choreographer.FrameCallback redrawFrameCallback, renderNewFrameCallback;
    private int viewportWidth, viewportHeight;
    /**
     * The three deltas are running sums guarded by this object's lock: the update methods add to
     * them and navigate takes and resets them.
     */
    private float scaleFactor,scaleFactorWhenTextureFillsScreen,deltaRotation,deltaX,deltaY;
    private volatile boolean finishRequested;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    public RenderThread(SurfaceTexture surface,
                        SurfaceListener onSurfaceAvailableListener,
                        GLRenderer renderer,
                        int viewportWidth, int viewportHeight) {
        super();
        this.mSurface = surface;
        this.onSurfaceAvailableListener = onSurfaceAvailableListener;
        this.renderer = renderer;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.renderNewFrameCallback = createRenderCallback(true);
        this.redrawFrameCallback = createRenderCallback(false);
    }

    @Override
    public void run() {
        // If EGL setup fails, the listener never receives a Surface and the thread ends after the
        // same cleanup as a normal exit.
        if (!attachContext()) {
            finishGL();
            mSurface.release();
            renderer.release();
            return;
        }
        onSurfaceAvailableListener.surfaceAvailable(new Surface(renderer.createSurfaceTexture(this, viewportWidth, viewportHeight)));
        Looper.prepare();
        // Created after Looper.prepare so it is bound to this thread's looper. Until it exists,
        // the request methods do nothing and finish only marks the thread to end. It is volatile
        // so callers on other threads see it once set.
        handler = new RenderHandler(this);
        // A finish call made before the handler existed only set the flag, so it is checked here
        // to skip the loop entirely.
        if (!finishRequested && checkCurrentContext()) {
            Looper.loop();
        }
        // Reached once shutdown quits this thread's looper.
        finishGL();
        mSurface.release();
        renderer.release();
    }

    /**
     * The flag covers a call that arrives before run has created the handler. Otherwise the
     * messages are queued for the render thread.
     */
    public void finish(){
        finishRequested = true;
        if (handler != null) {
            handler.sendShutdown();
            handler.sendSurfaceDestroyed();
        }
    }

    public void setScale(float scaleFactor,float scaleFactorWhenTextureFillsScreen){
        this.scaleFactor = scaleFactor;
        this.scaleFactorWhenTextureFillsScreen = scaleFactorWhenTextureFillsScreen;
    }

    public synchronized void updateDeltaRotation(float deltaRotation){
        this.deltaRotation+=deltaRotation;
    }

    public synchronized void updateDeltaXY(float deltaX, float deltaY) {
        this.deltaX += deltaX;
        this.deltaY += deltaY;
    }

    /**
     * Forced so that the new size is drawn even while an earlier render is still pending.
     */
    void setViewportSize(int viewportWidth, int viewportHeight){
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        renderer.setViewportSize(viewportWidth, viewportHeight);
        redraw(true);
    }

    public void requestNavigation(){
        if (handler != null) handler.sendNavigate();
    }

    public void requestUpdateViewportSize(int width, int height){
        if (handler != null) handler.sendViewportChanged(width, height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (handler != null)  handler.sendFrameAvailable();
    }

    public void requestRedraw() {
        if (handler != null) handler.sendRedraw();
    }

    void drawNewFrame() {
        draw(true, false);
    }

    void redraw(boolean force) {
        draw(false, force);
    }

    void navigate(){
        float x, y, d;
        // Each total is read and reduced by the amount read under one lock, so deltas added
        // concurrently are not lost. For example, updateDeltaXY(3, 1) then updateDeltaXY(2, -4)
        // makes navigate pass x=5, y=-3 and leave both totals at 0.
        synchronized (this) {
            x = deltaX;
            deltaX-=x;
            y = deltaY;
            deltaY-=y;
            d = deltaRotation;
            deltaRotation-=d;
        }
        renderer.navigate(x,y,d,scaleFactor,scaleFactorWhenTextureFillsScreen);
        redraw(false);
    }

    /**
     * The first call renders at once, with a new frame, whatever its arguments. After that,
     * rendering is deferred to the next Choreographer frame, which requires the calling thread to
     * have a Looper.
     */
    private void draw(boolean updateFrame, boolean force) {
        if (isFirstFrame) {
            render(true);
            isFirstFrame = false;
            return;
        }
        // A render is already pending: a plain redraw adds nothing. A new frame removes both
        // callbacks and reposts the new-frame one, so a pending redraw is upgraded and only one
        // callback stays queued.
        if (isWaitingForRendering.get() && !force) {
            if (updateFrame) {
                Choreographer.getInstance().removeFrameCallback(redrawFrameCallback);
                Choreographer.getInstance().removeFrameCallback(renderNewFrameCallback);
                Choreographer.getInstance().postFrameCallback(renderNewFrameCallback);
            }
        } else {
            isWaitingForRendering.set(true);
            Choreographer.getInstance().postFrameCallback(updateFrame ? renderNewFrameCallback : redrawFrameCallback);
        }
    }

    private Choreographer.FrameCallback createRenderCallback(final Boolean updateFrame) {
        return new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                render(updateFrame);
            }
        };
    }

    /**
     * Makes the context current before each draw because destroySurface or checkCurrentContext may
     * have changed it. If the swap fails, the exception leaves isWaitingForRendering set.
     */
    private void render(boolean updateFrame) {
        if (renderer != null ) {
            makeCurrentContext();
            renderer.onDrawFrame(updateFrame);
            if(!egl.eglSwapBuffers(eglDisplay, eglSurface)){
                throw new OpenGLException("Cannot swap OpenGL buffers");
            }
            isWaitingForRendering.set(false);
        }
    }

    /**
     * Destroys the window surface first, then detaches and destroys the context and terminates the
     * display. It does nothing when attachContext never obtained a display.
     */
    void finishGL() {
        if(egl != null && eglDisplay != null) {
            destroySurface();
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
        }
    }

    /**
     * Quits the looper of the calling thread, so it ends the loop in run only when it runs on this
     * render thread.
     */
    void shutdown() {
        Looper looper = Looper.myLooper();
        if (looper != null) looper.quit();
    }

    private boolean attachContext() {
        egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        eglDisplay =  egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version, which are not used.
        egl.eglInitialize(eglDisplay, new int[2]);
        eglConfig = chooseEglConfig();
        eglContext = createContext(egl, eglDisplay, eglConfig);
        if (!createSurface()) {
            AxisLog.e("Creating surface failed, cannot initiate OpenGL rendering");
            return false;
        }
        return makeCurrentContext();
    }

    private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        int[] attribList = new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
    }

    /**
     * Returns true without further calls when this context and surface are already current for
     * drawing. Otherwise it retries makeCurrentContext and logs any pending EGL error.
     */
    private boolean checkCurrentContext() {
        boolean ok = true;
        if (!eglContext.equals(egl.eglGetCurrentContext()) ||
                !eglSurface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
            ok = makeCurrentContext();
            checkEglError();
        }
        return ok;
    }

    private boolean makeCurrentContext() {
        boolean makeCurrentResult = egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        if (!makeCurrentResult) {
            AxisLog.e("eglMakeCurrent failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
        }
        return makeCurrentResult;
    }

    private void checkEglError() {
        int error = egl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            AxisLog.e("RenderThread error", "EGL error = 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Requests a single ES 2 renderable config with 8-bit RGB and no alpha, depth or stencil
     * buffers. It returns null if the call fails or nothing matches, which createSurface then
     * rejects.
     */
    private EGLConfig chooseEglConfig() {
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        int[] configSpec = new int[] {
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        final int configsSize = 1;
        if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, configsSize, configsCount)) {
            AxisLog.e("Choosing EGL configs failed");
            return null;
        }

        return (configsCount[0] > 0 ? configs[0] : null);
    }

    private boolean createSurface() {
        if (egl == null) {
            AxisLog.e("EGL was not initialized");
            return false;
        }
        if (eglDisplay == null) {
            AxisLog.e("eglDisplay was not initialized");
            return false;
        }
        if (eglConfig == null) {
            AxisLog.e("eglConfig was not initialized");
            return false;
        }

        // Any earlier window surface is destroyed before a new one is created on mSurface.
        destroySurface();

        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, mSurface, null);
        } catch ( IllegalArgumentException e ) {
            return false;
        }

        // Only EGL_BAD_NATIVE_WINDOW is treated as failure here. A missing surface with any other
        // error still returns true.
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            int error = egl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                AxisLog.e("createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
                return false;
            }
        }
        return true;
    }

    private void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            // The context is made current before the surface is destroyed. The field is then
            // nulled, so a repeated call does nothing.
            makeCurrentContext();
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }
}
