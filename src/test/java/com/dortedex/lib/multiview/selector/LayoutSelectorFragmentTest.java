/*
 * Hosts the layout selector fragment with arguments holding a 2 by 2 layout for both orientations
 * and a 3 by 3 grid. It moves the selection with D-pad presses and saves through the toolbar menu.
 * The listener appends to the changed and saved lists, which the assertions then read.
 */
package com.dortedex.lib.multiview.selector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutSelectorFragmentTest {

    /**
     * Filled by onChangeLayout, one entry per selection change.
     */
    private final List<MultiviewLayoutConfig> changed = new ArrayList<>();
    /**
     * Filled by onSaveLayout when the save menu item runs.
     */
    private final List<MultiviewLayoutConfig> saved = new ArrayList<>();

    @Test
    public void keepsTheSelectedLayoutAndReportsItOnSave() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutSelectorFragment fragment = LayoutSelectorFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putParcelable(LayoutSelectorFragment.ARGUMENT_LAYOUT_SELECTOR_CONFIG,
                new LayoutSelectorConfig(new MultiviewLayoutConfig(2, 2, 2, 2), 9, 3, 3, Color.BLUE));
        fragment.setArguments(arguments);
        fragment.setChangeLayoutListener(new LayoutSelectorFragment.ChangeLayoutListener() {
            @Override
            public void onChangeLayout(MultiviewLayoutConfig multiviewLayoutConfig) {
                changed.add(multiviewLayoutConfig);
            }

            @Override
            public void onCancelLayout() {
            }

            @Override
            public void onSaveLayout(MultiviewLayoutConfig multiviewLayoutConfig) {
                saved.add(multiviewLayoutConfig);
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // D-pad: one more row, then one more column, of the 3 x 3 grid.
        View selector = fragment.getView().findViewById(R.id.layout_selector_view);
        press(selector, KeyEvent.KEYCODE_DPAD_DOWN);
        press(selector, KeyEvent.KEYCODE_DPAD_LEFT);
        // Each press reports one change, so two presses give two entries.
        assertEquals(2, changed.size());

        Toolbar toolbar = fragment.getView().findViewById(R.id.layout_selector_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Running the save menu item hands the current selection to onSaveLayout.
        toolbar.getMenu().performIdentifierAction(R.id.save_layout, 0);

        assertEquals(1, saved.size());
        // Portrait went from 2 by 2 to 3 by 3 after one added row and one added column.
        assertEquals(3, saved.get(0).getColumns(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(3, saved.get(0).getRows(Configuration.ORIENTATION_PORTRAIT));
        // The other orientation keeps its layout.
        assertEquals(2, saved.get(0).getColumns(Configuration.ORIENTATION_LANDSCAPE));
    }

    private static void press(View view, int keyCode) {
        // A down followed by an up mirrors a real key press; one press is one such pair.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
