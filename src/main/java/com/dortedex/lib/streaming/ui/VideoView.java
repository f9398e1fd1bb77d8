/*
 * Hosts the video surface inside a FrameLayout: a texture view, either DewarpTextureView when
 * DewarpInfo is given or GenericTextureView otherwise, is built on demand and replaced whenever
 * exchangeTexture or resetTexture asks for another kind. Each texture view reports its Surface
 * back through surfaceAvailable, which stores it for getSurface and runs a pending runnable once.
 * A fresh ScaleAndTranslationHandler is built with every texture view, and the zoom, motion and
 * layout listeners kept in fields are reapplied to it, so settings made earlier survive a swap.
 * Texture swaps and media size updates are run on the main thread, and a white overlay view plays
 * an animation when a snapshot is taken.
 */
package com.dortedex.lib.streaming.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.streaming.R;
import com.dortedex.lib.streaming.data.DewarpInfo;

/**
 * This class is responsible for handling the actual size and position of the video.
 * <p/>
 * It provides a method for zoom in/out, moving and double tap to zoom (see {@link
 * ScaleAndTranslationHandler}) for details
 * <p/>
 */
public class VideoView extends FrameLayout implements SurfaceProvider, SurfaceListener {

    protected static final int HANDLER_UPDATE_MEDIA_SIZE = 1;

    /**
     * Snapshots start at 70% of the texture view's size before further limits apply.
     */
    private static final float DOWN_SCALE_VALUE = 0.7f;
    /**
     * Upper bound, in pixels, for the larger side of a bitmap from takeSnapshotFromLastFrame.
     */
    private static final float MAX_DIMENSION_VALUE = 512f;

    /**
     * Full-size white overlay, kept GONE except while snapshotAnimation plays.
     */
    private final View animationView;
    /**
     * Null until the first swap or reset; each reset replaces it with a new instance rather than
     * reusing it.
     */
    private GenericTextureView textureView;
    /**
     * Created together with each texture view and null while none exists, so every use checks for
     * null first.
     */
    private ScaleAndTranslationHandler scaleAndTranslationHandler;
    /**
     * Run on the next surfaceAvailable call and then cleared.
     */
    private Runnable surfaceAvailableRunnable;
    /**
     * Volatile so a read of getSurface from another thread sees the latest value written by
     * surfaceAvailable or releaseSurface.
     */
    private volatile Surface surface;
    private OnTapListener onTapListener;
    private Animation snapshotAnimation;
    /**
     * One centered MATCH_PARENT layout object shared by the overlay and every texture view.
     */
    private LayoutParams params;
    private GestureDetector gestureDetector;
    public Object tagLock = new Object();
    /**
     * These listener and zoom fields outlive the handler, so createTextureView can hand them to
     * each new ScaleAndTranslationHandler.
     */
    private ZoomDetectionListener zoomDetectionListener;
    private MotionActionListener motionActionListener;
    private OnLayoutChangeListener onLayoutChangeListener;
    /**
     * Once set, it never returns to false; every later handler gets its own gesture detector
     * disabled.
     */
    private boolean isUsingCustomGestureDetector;
    private ZoomListener zoomListener;
    private boolean zoomEnabled = true;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector
            .SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onTapListener != null) {
                onTapListener.onTap();
                return true;
            }
            return false;
        }

    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        animationView = new View(getContext());
        animationView.setVisibility(GONE);
        animationView.setBackgroundColor(getResources().getColor(android.R.color.white));

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(animationView, params);

        gestureDetector = new GestureDetector(context, gestureListener);

        setupSnapshotAnimation();

        // This call goes to the overridden addOnLayoutChangeListener below, so the redraw listener
        // is not registered on this view; it is stored and attached to each texture view created
        // later, and a later call to addOnLayoutChangeListener replaces it.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (textureView != null) {
                    textureView.redraw();
                }
            }
        });
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceAvailableRunnable(Runnable runnable) {
        surfaceAvailableRunnable = runnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the rest of the gesture keeps arriving; events reach either the
        // built-in tap detector or one set with setCustomGestureDetector.
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setDisplaySize(w, h, oldw, oldh);
        }

        // Make sure there's a layout done after onSizeChanged()
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's looper, which for onSizeChanged is the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

        TestDebugSupport.getInstance().updateViewTag(this, scaleAndTranslationHandler);
    }

    @Override
    public void surfaceAvailable(Surface surface) {
        this.surface = surface;
        if (surfaceAvailableRunnable != null) {
            surfaceAvailableRunnable.run();
            surfaceAvailableRunnable = null;
        }
    }

    @Override
    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }


    @Override
    public boolean exchangeTexture(DewarpInfo dewarpInfo) {
        if (textureView == null) {
            triggerExchangeOfTexture(dewarpInfo);
            return true; // since we fixed the view tree in trigger method.
        } else if (dewarpInfo != null && textureView instanceof DewarpTextureView) {
            ((DewarpTextureView) textureView).setDewarpInfo(dewarpInfo);
            return false;
        } else if (dewarpInfo == null && textureView instanceof DewarpTextureView) {
            triggerExchangeOfTexture(dewarpInfo);
            return true; // since we fixed the view tree in trigger method.
        } else if (dewarpInfo != null) {
            triggerExchangeOfTexture(dewarpInfo);
            return true; // since we fixed the view tree in trigger method.
        }
        return false;
    }

    @Deprecated
    public void setZoomListener(ZoomListener listener) {
        // Stored so handlers created after a texture swap receive it as well.
        zoomListener = listener;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setZoomListener(listener);
        }
    }

    /**
     * Routes touch events, and on a TV also generic motion events such as remote scrolls, to the
     * current handler; with no handler yet, null is passed and any listener is cleared until
     * createTextureView calls this again.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (enabled) {
            setOnTouchListener(scaleAndTranslationHandler);

            UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                AxisLog.d("Running on a TV");
                setOnGenericMotionListener(scaleAndTranslationHandler);
            }

        } else {
            setOnTouchListener(null);
            setOnGenericMotionListener(null);
        }
    }

    public void resetZoomLevel() {
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.resetZoomLevel();
        }
    }

    /**
     * Runs at once on the main thread and is posted otherwise. The size is dropped when no handler
     * exists, or when the view is off the main thread and getHandler() returns null.
     */
    @Override
    public synchronized void setMediaSize(final int width, final int height) {
        if (scaleAndTranslationHandler != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    scaleAndTranslationHandler.setMediaSize(width, height);
                    TestDebugSupport.getInstance().updateViewTag(VideoView.this, scaleAndTranslationHandler);
                }
            };

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                runnable.run();
            } else if (getHandler() != null) {
                getHandler().post(runnable);
            }
        }
    }

    public void setCustomGestureDetector(GestureDetector gestureDetector) {
        // Replaces the tap detector used by onTouchEvent, so the OnTapListener no longer fires
        // through it, and disables the handler's own detector now and in later handlers.
        isUsingCustomGestureDetector = true;
        this.gestureDetector = gestureDetector;

        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.disableGestureDetector();
        }
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void takeSnapshot(MediaHelper mediaHelper, String filename,
            SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener listener) {
        // Starts the overlay animation, then hands the current texture view and handler to
        // SaveVideoSnapshotTask.
        animationView.startAnimation(snapshotAnimation);
        new SaveVideoSnapshotTask(getContext(), mediaHelper, filename, textureView,
                scaleAndTranslationHandler, listener).saveSnapshot();

    }

    public Bitmap takeSnapshotFromLastFrame() {
        // Needs an existing texture view. Example: texture view 1920x1080 inside a 960x540 view
        // gives 1344x756, divided by resize factor 2 gives 672x378, then scaled by 512/672 to
        // 512x288.
        float downScaledWidth = textureView.getWidth() * DOWN_SCALE_VALUE;
        float downScaledHeight = textureView.getHeight() * DOWN_SCALE_VALUE;

        // Check if image has been scaled, if so, scale with that value back with and height.
        if (textureView.getWidth() > getWidth()
                || textureView.getHeight() > getHeight()) {
            // Dividing by the zoom makes the bitmap size follow the visible area rather than the
            // enlarged texture.
            float scale = calculateResizeFactor();
            downScaledWidth = downScaledWidth / scale;
            downScaledHeight = downScaledHeight / scale;
        }

        float maxScaleAttempt = Math.max(downScaledWidth, downScaledHeight);
        float scaleValue = getDimensionScaleValue(maxScaleAttempt);
        downScaledWidth = downScaledWidth * scaleValue;
        downScaledHeight = downScaledHeight * scaleValue;

        Bitmap bitmap = textureView.getBitmap((int) downScaledWidth, (int) downScaledHeight);
        AxisLog.v("Snapshot taken with Width: " + downScaledWidth + " Height: " + downScaledHeight);

        if (bitmap != null) {
            // getBitmap returns ARGB_8888; the immutable RGB_565 copy uses half the bytes per
            // pixel.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        return bitmap;
    }

    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        // Keeps a single listener that is attached to the texture view rather than to this view.
        onLayoutChangeListener = listener;

        addCurrentOnLayoutChangeListenerToTextureView();
    }

    @Override
    public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
        // Clears the stored listener so later texture views do not get it, and detaches the given
        // one from the current texture view.
        onLayoutChangeListener = null;
        if (textureView != null) {
            textureView.removeOnLayoutChangeListener(listener);
        }
    }

    private void setupSnapshotAnimation() {
        snapshotAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.video_snapshot);
        snapshotAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay is visible only between animation start and end.
                animationView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(GONE);
            }
        });
    }

    public void resetTexture() {
        // Builds a generic texture view; the DewarpInfo overload below builds whichever kind its
        // argument selects.
        removeView(textureView);
        scaleAndTranslationHandler = null;
        createTextureView(null);
    }

    public void resetTexture(DewarpInfo dewarpInfo) {
        removeView(textureView);
        scaleAndTranslationHandler = null;
        createTextureView(dewarpInfo);
    }

    public void attachZoomDetectionListener(ZoomDetectionListener zoomListenerDetector) {
        // Stored so the next handler receives it as well.
        zoomDetectionListener = zoomListenerDetector;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setZoomDetectionListener(zoomListenerDetector);
        }
    }

    public void detachZoomDetectionListener() {
        zoomDetectionListener = null;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.removeZoomDetectionListener();
        }
    }

    public void attachMotionActionListener(MotionActionListener motionActionListener) {
        // Stored so handlers created after a texture swap receive it as well.
        this.motionActionListener = motionActionListener;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setMotionActionListener(motionActionListener);
        }
    }

    public void detachMotionActionListener() {
        motionActionListener = null;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.removeMotionActionListener();
        }
    }

    private void createTextureView(DewarpInfo dewarpInfo) {
        // Order matters: the handler must exist before setZoomEnabled, because that call passes
        // the current handler to setOnTouchListener, and the view is added last with the shared
        // layout params.
        if (dewarpInfo != null) {
            textureView = new DewarpTextureView(getContext(), dewarpInfo);
            addCurrentOnLayoutChangeListenerToTextureView();
        } else {
            textureView = new GenericTextureView(getContext());
            addCurrentOnLayoutChangeListenerToTextureView();
        }

        textureView.setOnSurfaceAvailableListener(this);

        scaleAndTranslationHandler = new ScaleAndTranslationHandler(getContext(), this, textureView);
        scaleAndTranslationHandler.setZoomDetectionListener(zoomDetectionListener);
        scaleAndTranslationHandler.setMotionActionListener(motionActionListener);
        if (zoomListener != null) {
            scaleAndTranslationHandler.setZoomListener(zoomListener);
        }

        setZoomEnabled(zoomEnabled);

        if (isUsingCustomGestureDetector) {
            scaleAndTranslationHandler.disableGestureDetector();
        }

        addView(textureView, params);
    }

    private float calculateResizeFactor() {
        // Ratio of texture size to view size on each axis; with a 1920x1080 texture in a 960x540
        // view, both are 2.
        float factorWidth = (float) textureView.getWidth() / getWidth();
        float factorHeight = (float) textureView.getHeight() / getHeight();

        float scaleFactor = Math.max(factorWidth, factorHeight);

        // Clamped to at least 1, so the snapshot is never enlarged by this factor.
        return Math.max(1f, scaleFactor);
    }

    private float getDimensionScaleValue(float currentBiggestValue) {
        // Scale down so that the largest dimension doesn't exceed MAX_DIMENSION_VALUE
        if (MAX_DIMENSION_VALUE < currentBiggestValue) {
            return MAX_DIMENSION_VALUE / currentBiggestValue;
        } else {
            return 1.0f;
        }
    }

    private void triggerExchangeOfTexture(final DewarpInfo dewarpInfo) {
        // ensures everything with Textures is happening on Main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resetTexture(dewarpInfo);
            }
        });
    }

    private void addCurrentOnLayoutChangeListenerToTextureView() {
        // Does nothing until both a texture view and a stored listener exist.
        if (textureView != null && onLayoutChangeListener != null) {
            textureView.addOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

}
