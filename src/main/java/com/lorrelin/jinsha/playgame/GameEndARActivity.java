package com.lorrelin.jinsha.playgame;

import android.content.Intent;
import android.os.Bundle;

import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The AR photo at the end of a puzzle, opened by GameMap with the extra puzzle_id for request 103
 * (from the clear screen, or again from the reward screen). It is ARActivity in puzzle mode on
 * the guide's last stage, whose AR images make the swap list. Its photos are named "P" + puzzle
 * id, as the puzzle's gallery lists them, and the photo preview gets the puzzle's finish state:
 * finishing there marks the puzzle finished with its photo (2, which unlocks the prizes), and the
 * confirmed photo returns RESULT_OK.
 */
public class GameEndARActivity extends ARActivity {
    int puzzleId;
    int puzzleFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        puzzleId = getIntent().getIntExtra("puzzle_id", -1);
        GamePlayObject game = StaticVarRestore.gamePlayO;
        if (game != null && game.getStageList() != null && game.getStageList().size() > 0) {
            getIntent().putExtra("spot_key_id", game.getStageList().get(game.getStageList().size() - 1).getSpotKeyId());
            getIntent().putExtra("mode", "puzzle");
            if (game.getPuzzle() != null)
                puzzleFinish = game.getPuzzle().getPuzzleFinish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String generateFilenameWithoutPath(boolean hashExtension) {
        String name = "P" + puzzleId + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        return hashExtension ? name + ".jpg" : name;
    }

    /**
     * ARActivity opens the photo preview for request 0; the puzzle's finish state goes with it.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Bundle data = intent.getBundleExtra("data");
        if (requestCode == 0 && data != null) {
            data.putInt("puzzle_finish", puzzleFinish);
            intent.putExtra("data", data);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
