/*
 * Tests the older puzzle answer dialog against a one-item puzzle placed on the shared
 * StaticVarRestore.gamePlayO. open builds the game, a puzzle whose only item has a fixed answer,
 * and one word pack with a reply for a near input, then creates the dialog. answer types text,
 * presses send and returns the newest dialog. record reads puzzle_record_data, and sent counts
 * runs of the callback given to setPuzzleAnswer.
 */
package com.lorrelin.jinsha.object;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.sqlite.TestDb;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game map's puzzle answer: each try is recorded; a wrong one answers with the word pack's
 * reply for that input, the right one (spaces aside) reports success once its dialog is closed;
 * the hint shows the answer only after its warning is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDialogOldTest {
    /**
     * JUnit builds a new instance for every test, so this activity is new and sent starts at zero
     * each time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int sent;
    private Context context;

    private ConversationDialogOld open() throws Exception {
        context = TestDb.context();
        // Replacing the static game in every test keeps one test's puzzle from leaking into
        // another.
        StaticVarRestore.gamePlayO = new GamePlayObject(2526, "謎題遊戲", null, null, false, 0, 0, 1, "玩家", null, 0, new int[]{1});
        Puzzle puzzle = new Puzzle();
        puzzle.setItems(new ArrayList<>(List.of(ConversationDialogTest.item("金沙", 0))));
        // The word pack pairs the input the wrong-answer test sends with the reply that test
        // expects.
        puzzle.setWordPacks(new ArrayList<>(List.of(new PuzzleWordPack(1, 1, 7, 2526, 0, 0, "金門", "很接近了", "reply"))));
        StaticVarRestore.gamePlayO.setPuzzle(puzzle);
        return new ConversationDialogOld(activity, false);
    }

    private AlertDialog answer(String text) throws Exception {
        ConversationDialogOld dialog = open();
        // The callback only increments sent, so sent counts how often the dialog reports a right
        // answer.
        dialog.setPuzzleAnswer(new StagePlayObject(), () -> sent++, null);
        ((EditText) dialog.findViewById(R.id.answerEdit)).setText(text);
        dialog.findViewById(R.id.answerSend).performClick();
        // The newest dialog after send is what each test inspects.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posted before the next dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String record() {
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(context).getReadableDatabase()
                .rawQuery("select input_content, correct_or_wrong from puzzle_record_data", null)) {
            c.moveToFirst();
            // Joins the first row's input and verdict with the row count, giving for example
            // 金門/wrong/1 after one wrong try.
            return c.getString(0) + "/" + c.getString(1) + "/" + c.getCount();
        }
    }

    @Test
    public void aWrongAnswerGetsTheWordPackReplyAndIsRecorded() throws Exception {
        AlertDialog shown = answer("金門");
        assertEquals("很接近了", shadowOf(shown).getMessage().toString());
        assertEquals("金門/wrong/1", record());
        assertEquals(0, sent);
    }

    @Test
    public void theRightAnswerIsReportedWhenItsDialogIsClosed() throws Exception {
        answer(" 金沙 ");
        // The stored input keeps its spaces even though the answer is accepted.
        assertEquals(" 金沙 /correct/1", record());
        assertEquals(0, sent);
        // Closing the result dialog with its negative button is what triggers the report, so sent
        // goes from 0 to 1.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, sent);
    }

    @Test
    public void aStageWithoutAPuzzleItemHasNoAnswerToSend() throws Exception {
        ConversationDialogOld dialog = open();
        dialog.setPuzzleAnswer(new StagePlayObject(), () -> sent++, null);
        // Items are emptied between two setPuzzleAnswer calls, so the second one sees no item and
        // sending the right word reports nothing.
        StaticVarRestore.gamePlayO.getPuzzle().setItems(new ArrayList<>());
        dialog.setPuzzleAnswer(new StagePlayObject(), () -> sent++, null);
        ((EditText) dialog.findViewById(R.id.answerEdit)).setText("金沙");
        dialog.findViewById(R.id.answerSend).performClick();
        assertEquals(0, sent);
    }

    @Test
    public void theHintLeadsThroughAWarningToTheAnswer() throws Exception {
        open().showPuzzleHint(StaticVarRestore.gamePlayO.getPuzzle().getItems().get(0));
        // Leaving the hint with its negative button opens the warning; its positive button then
        // shows the item's answer.
        AlertDialog warning = click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(context.getString(R.string.puzzle_answer_warning_content), shadowOf(warning).getMessage().toString());
        assertEquals("金沙", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
    }
}
