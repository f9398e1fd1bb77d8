/*
 * Shows the PTZ presets fragment with a communicator whose preset fetch blocks on a latch until
 * the test releases it. This lets the loading state be checked first, and then the test idles the
 * main looper until the view switches. Go-to-preset and mode callbacks go into blocking queues,
 * since they may arrive off the test thread, and are polled with a 5 s timeout. A second test
 * checks that an empty preset list shows the error text.
 */
package com.dortedex.lib.ptz.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtzPresetsFragmentTest {

    /**
     * Holds the preset fetch back, with a single count, until the test has checked the loading
     * state.
     */
    private final CountDownLatch presetsRequested = new CountDownLatch(1);
    private final BlockingQueue<PtzPreset> presetsGoneTo = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> ptzModes = new LinkedBlockingQueue<>();

    @Test
    public void listsPresetsAndSendsTheChosenOne() throws Exception {
        View view = showFragment(Arrays.asList(new PtzPreset(1, "Door"), new PtzPreset(2, "Gate")));
        final ListView list = view.findViewById(R.id.list);
        View progressWheel = view.findViewById(R.id.video_progress_wheel);
        // Before the fetch returns, the list is hidden and the progress wheel shows.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, progressWheel.getVisibility());

        // The fetched presets flip the view model's observables; the binding shows the list.
        presetsRequested.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, progressWheel.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.preset_error_text).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gate", ((PtzPreset) list.getAdapter().getItem(1)).getName());

        // Position 1 is "Gate", so the preset sent must have number 2.
        list.performItemClick(null, 1, 1);
        assertEquals(2, presetsGoneTo.poll(5, TimeUnit.SECONDS).getNumber());

        // The mode switch starts from the stored mode and reports changes.
        SwitchCompat modeSwitch = view.findViewById(R.id.ptz_mode_switch);
        // The switch starts checked because getInitialPtzModeState returns true. One click turns
        // it off, which is reported as false.
        assertTrue(modeSwitch.isChecked());
        modeSwitch.performClick();
        assertEquals(Boolean.FALSE, ptzModes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void showsErrorWhenTheCameraHasNoPresets() throws Exception {
        View view = showFragment(Collections.<PtzPreset>emptyList());
        final View errorText = view.findViewById(R.id.preset_error_text);
        presetsRequested.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorText.getVisibility() == View.VISIBLE;
            }
        });
    }

    private View showFragment(final List<PtzPreset> presets) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PtzPresetsFragment fragment = PtzPresetsFragment.newInstance(new PtzCommunicator() {
            @Override
            public void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand) {
            }

            @Override
            public void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand) {
            }

            @Override
            public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
                presetsGoneTo.add(ptzPreset);
            }

            @Override
            public List<PtzPreset> executePtzGetPresets() {
                try {
                    // The await result is ignored, so even without a release the fetch returns the
                    // presets after 5 s.
                    presetsRequested.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                return presets;
            }
        }, new PtzModeCommunicator() {
            @Override
            public void onPtzModeChanged(boolean state) {
                ptzModes.add(state);
            }

            @Override
            public boolean getInitialPtzModeState() {
                return true;
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition gets 10 s. Each round fails with "timed out" once the deadline passes,
        // otherwise sleeps 10 ms and idles the main looper so posted view updates can apply.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
