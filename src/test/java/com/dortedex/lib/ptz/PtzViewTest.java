/*
 * Drives PtzView with synthetic touch events and records the commands it sends. Setup gives the
 * view an exact 800 by 600 size and a communicator that appends center and zoom commands, in
 * order, to a shared list; preset calls do nothing. A tap must yield one center command carrying
 * the touch point and the view size. A two-finger spread must yield a center command at the
 * midpoint followed by a zoom with positive scale.
 */
package com.dortedex.lib.ptz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtzViewTest {

    /**
     * Commands in the order the view sent them; each test reads entries by index.
     */
    private final List<Object> commands = new ArrayList<>();
    private PtzView ptzView;

    @Before
    public void setUp() {
        ptzView = new PtzView(RuntimeEnvironment.getApplication(), null);
        ptzView.setPtzCommunicator(new PtzCommunicator() {
            @Override
            public void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand) {
                commands.add(ptzCenterCommand);
            }

            @Override
            public void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand) {
                commands.add(ptzZoomCommand);
            }

            @Override
            public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
            }

            @Override
            public List<PtzPreset> executePtzGetPresets() {
                return Collections.emptyList();
            }
        });
        // Exact measure specs and layout fix the view at 800 by 600, the size the center command
        // must report.
        ptzView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ptzView.layout(0, 0, 800, 600);
    }

    @Test
    public void tapSendsCenterCommand() {
        long downTime = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 50, 0));
        dispatch(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        // A single tap is confirmed once no second tap can follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));

        assertEquals(1, commands.size());
        PtzCenterCommand center = (PtzCenterCommand) commands.get(0);
        assertEquals(100, center.getPoint().getX());
        assertEquals(50, center.getPoint().getY());
        assertEquals(800, center.getSize().getWidth());
        assertEquals(600, center.getSize().getHeight());
    }

    @Test
    public void pinchSendsCenterThenZoomCommand() {
        long downTime = SystemClock.uptimeMillis();
        // Two fingers spread apart symmetrically around (400, 300).
        dispatch(twoFingers(downTime, downTime, MotionEvent.ACTION_DOWN, 1, 300));
        // The second finger, pointer index 1, goes down at x = 550, 300 px from the first.
        dispatch(twoFingers(downTime, downTime + 10, pointerAction(MotionEvent.ACTION_POINTER_DOWN), 2, 300));
        for (int step = 1; step <= 5; step++) {
            // The span grows by 40 px per step. At step 5 it is 500 px, with fingers at 150 and
            // 650, while the midpoint stays at 400.
            dispatch(twoFingers(downTime, downTime + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, 300 + step * 40));
        }
        // The second finger lifts at the final 500 px span before the last one leaves.
        dispatch(twoFingers(downTime, downTime + 200, pointerAction(MotionEvent.ACTION_POINTER_UP), 2, 500));
        dispatch(twoFingers(downTime, downTime + 210, MotionEvent.ACTION_UP, 1, 500));

        assertEquals(2, commands.size());
        PtzCenterCommand center = (PtzCenterCommand) commands.get(0);
        assertEquals(400, center.getPoint().getX());
        assertEquals(300, center.getPoint().getY());
        // The span went from 300 to 500 px: a zoom in.
        assertTrue(((PtzZoomCommand) commands.get(1)).getScale() > 0f);
    }

    private static int pointerAction(int action) {
        // Puts pointer index 1 into the action's index bits. For example, ACTION_POINTER_DOWN is 5
        // and the shift is 8, so 5 | 256 = 261.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /**
     * Fingers on a horizontal line through y = 300, span px apart, centered at x = 400.
     */
    private static MotionEvent twoFingers(long downTime, long eventTime, int action, int pointerCount, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half a span left of x = 400, and the other sits half a span right.
            coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, eventTime, action, pointerCount, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void dispatch(MotionEvent event) {
        ptzView.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch returns, so it must not be used after this
        // call.
        event.recycle();
    }
}
