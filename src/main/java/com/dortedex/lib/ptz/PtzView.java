package com.dortedex.lib.ptz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dortedex.lib.ptz.communication.PtzCommunicator;

/**
 * PtzView is a view that listens on touch events which are used to apply PTZ commands
 * through a PtzCoordinator.
 */

public class PtzView extends FrameLayout {
    private final PtzControlView ptzControlView;

    public PtzView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ptzControlView = new PtzControlView(context);
        addView(ptzControlView);
    }

    /**
     * Each call wraps the communicator in a new coordinator, replacing any earlier one. This must
     * be called before the first touch, or the control view throws.
     */
    public void setPtzCommunicator(PtzCommunicator ptzCommunicator) {
        ptzControlView.setPtzCoordinator(new PtzCoordinator(ptzCommunicator));
    }

    /**
     * Claims every touch so the layout keeps receiving the whole gesture, even where the control
     * view does not cover it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Return true here to always receive the ACTION_MOVE, ACTION_DOWN and ACTION_UP.
        return true;
    }

    /**
     * Resize PtzControlView according to video size and position.
     *
     * @param left Position of left
     * @param top Position of top
     * @param right Position of right
     * @param bottom Position of bottom
     */
    public void resizeControlView(int left, int top, int right, int bottom) {
        ptzControlView.setSize(left, top, right, bottom);
    }

    /**
     * @param enableControlView Enable or disable the ptz control view
     */
    public void setControlViewActive(final boolean enableControlView) {
        // The change is posted to the UI thread so callers on any thread can use it. GONE also
        // drops the view from layout and from touch handling.
        post(new Runnable() {
            @Override
            public void run() {
                ptzControlView.setVisibility(enableControlView ? VISIBLE : GONE);
            }
        });
    }
}
