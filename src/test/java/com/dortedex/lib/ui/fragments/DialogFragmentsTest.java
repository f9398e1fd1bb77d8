/*
 * Shows each dialog fragment on a Robolectric-built AppCompatActivity and gets the resulting
 * AlertDialog from ShadowAlertDialog. It then clicks the dialog's buttons or list items and
 * checks, in order, the strings the callbacks append to choices. Both the lookup and each click
 * idle the main looper, so pending fragment transactions and posted callbacks have run before
 * anything is asserted.
 */
package com.dortedex.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogFragmentsTest {

    /**
     * Every callback appends here in call order, and the assertions index into it, so reordering
     * the clicks changes the expected indexes.
     */
    private final List<String> choices = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment managers
        // can show dialogs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void twoButtonDialogsReportTheButtonAndCheckbox() {
        // This dialog goes through the framework FragmentManager, while the checkbox variant below
        // uses the support one.
        assertTrue(TwoButtonsDialogFragment.showDialog("Title", "Message", "Yes", "No", "two",
                activity.getFragmentManager(), record("positive"), record("negative")));
        // Only the negative button is clicked, so index 0 holds "negative".
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("negative", choices.get(0));

        assertTrue(TwoButtonsDialogWithCheckboxSupportFragment.showDialog("Title", "Message", "Go", "Later",
                "Don't show again", "checkbox", activity.getSupportFragmentManager(), record("go"), record("later"),
                (button, checked) -> choices.add("checked=" + checked)));
        AlertDialog dialog = latestDialog();
        // The checkbox is found by the library's R.id.checkbox inside the dialog's own view.
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);
        assertEquals("Don't show again", checkBox.getText().toString());
        checkBox.performClick();
        // The checkbox callback fires before the button's: "checked=true" lands at index 1 and
        // "go" at index 2.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("checked=true", choices.get(1));
        assertEquals("go", choices.get(2));
    }

    @Test
    public void singleChoiceDialogReportsTheCheckedItem() {
        assertTrue(SingleChoiceDialogFragment.showDialog("Pick", null, new CharSequence[]{"a", "b", "c"}, 0, "OK",
                (dialog, which) -> choices.add("item " + which), activity.getFragmentManager(), "single"));
        AlertDialog dialog = latestDialog();
        // The arguments are view, position and id, and position 2 is "c", counting from 0. The
        // callback's which must then be 2.
        dialog.getListView().performItemClick(null, 2, 2);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("item 2", choices.get(0));
    }

    /**
     * Each listener appends its fixed label and ignores the dialog and button it is given.
     */
    private DialogInterface.OnClickListener record(final String choice) {
        return (dialog, which) -> choices.add(choice);
    }

    /**
     * Idling after the click lets callbacks posted to the main thread run before the caller
     * asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so the fragment's pending transaction commits and its dialog exists before the
     * latest one is fetched.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
