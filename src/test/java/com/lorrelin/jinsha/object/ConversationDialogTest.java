/*
 * Drives ConversationDialog's puzzle answer path under Robolectric. answer() builds a fresh dialog
 * for a StagePlayObject whose puzzle expects 金沙 and already counts a given number of misses. The
 * dialog's callback adds each value it reports to sent, and answer() then types the text and
 * clicks send. Each test checks what was sent, the send button's state, and any dialog that
 * opened.
 */
package com.lorrelin.jinsha.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.lorrelin.jinsha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide map's puzzle answer: 0 is sent for the right answer, 1 for a wrong one, which locks
 * sending; from the third miss on the answer is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDialogTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * sent list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> sent = new ArrayList<>();
    private ConversationDialog dialog;
    private Button send;

    /**
     * Only the answer and the count of earlier misses vary; every other constructor argument stays
     * fixed, so the dialog's texts are the same in each test.
     */
    static PuzzleItem item(String answer, int wrongAnswers) {
        return new PuzzleItem(7, 1, 2526, 0, 0, null, null, null, "謎題", "哪裡?", answer, null, null, null,
                "答對了", null, "正確", "再想想", null, "錯誤", null, null, wrongAnswers, 0, null, 0, null, null, null, null, null, null);
    }

    private void answer(int wrongSoFar, String text) {
        dialog = new ConversationDialog(activity, false);
        StagePlayObject stage = new StagePlayObject();
        stage.setPuzzleItem(item("金沙", wrongSoFar));
        // sent::add is the result callback, so the list holds every code the dialog reports, in
        // order.
        dialog.setPuzzleAnswer(0, stage, sent::add, null);
        ((EditText) dialog.findViewById(R.id.puzzleInput)).setText(text);
        send = dialog.findViewById(R.id.puzzleSend);
        send.performClick();
    }

    @Test
    public void theRightAnswerIsSentOnce() {
        answer(0, "金沙");
        // A second click after a right answer must not report again; the list holds a single 0.
        send.performClick();
        assertEquals(List.of(0), sent);
    }

    @Test
    public void aWrongAnswerLocksSendingWithATenSecondCountdown() {
        // The trailing space makes the answer wrong, so the input is compared as typed, with no
        // trimming.
        answer(0, "金沙 ");
        assertEquals(List.of(1), sent);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("(10)"));
        // Stops the countdown so its timer does not outlive the test.
        dialog.timer.cancel();
    }

    @Test
    public void fromTheThirdWrongAnswerTheAnswerIsShownInsteadOfALock() {
        // Two earlier misses plus this one make the third miss, which shows the answer instead of
        // locking.
        answer(2, "金門");
        assertEquals(List.of(), sent);
        assertTrue(send.isEnabled());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shadowOf(shown).getMessage().toString().endsWith("「金沙」"));
    }
}
