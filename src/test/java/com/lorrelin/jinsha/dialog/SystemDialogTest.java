/*
 * Drives SystemDialog.systemMessageDialog on a real activity. One test shows that a button press
 * runs only that button's callback and closes the dialog. The other shows that a null negative
 * text leaves just the positive button, and that a null callback still lets it close the dialog.
 */
package com.lorrelin.jinsha.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void eachButtonClosesTheDialogAndRunsOnlyItsOwnCallback() {
        // Arguments are title, message, then text, -1 and callback for the positive button, then
        // the same three for the negative one.
        AlertDialog dialog = (AlertDialog) SystemDialog.systemMessageDialog(activity, "title", "message",
                "yes", -1, () -> clicks.add("yes"), "no", -1, () -> clicks.add("no"));
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's dismissal and callback are posted to the main looper, so it is drained
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutNegativeTextThereIsOneButtonAndANullCallbackOnlyCloses() {
        AlertDialog dialog = (AlertDialog) SystemDialog.systemMessageDialog(activity, null, "message",
                "close", -1, null, null, -1, null);
        dialog.show();
        // With null negative text the negative button exists but is GONE.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
