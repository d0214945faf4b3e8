package com.lorrelin.jinsha.map;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBSaveSpotPreviewRecordAsynctask;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.object.ConversationDialogOld;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.PuzzleItem;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.PermissionUtils;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class GameMap extends ImmersiveActivity implements SensorEventListener {
    Vibrator vib;
    ScrollView storyScroll;
    StoryBoardListener storyBoardListener;
    HashMap<Integer, PermissionUtils.PermissionListener> permissionListenerHashMap;
    ConversationDialogOld talkDialog;
    /**
     * Static, so the value outlives this activity instance. -1 means no stage has been triggered
     * yet.
     */
    static int lastStage = -1;
    StagePlayObject nextStage;
    Dialog locationHintDialog, hintDialog;
    EventView eventView;

    int detectStage;
    boolean puzzle, eventOn, onDestroy;

    //Story Board
    private interface StoryBoardListener {
        void onShow();

        void onHide();
    }

    FrameLayout basedFrame;
    View storyBoard, storyImageFrame, storyBtnBar;
    ImageView storyBg, storyImage;
    Button storyBtn;
    TextView storyTitle, storyContent, toolbarTextBtn, toolbarTitle;

    //callStageDialog
    private void executeCallStageDialog(final int detectStage, final int type, final boolean finish) {
        // All of the work touches views, so it is posted to the UI thread whatever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // initialPopViews may still leave talkDialog null. In that case the call does
                // nothing, rather than failing further down.
                if (talkDialog == null)
                    initialPopViews();
                if (talkDialog == null)
                    return;
                final StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageList().get(detectStage);

                if (mStage == null)
                    return;

                // Type 0 opens the stage dialog directly. Type 1 first alerts the player
                // (vibration and sound), records lastStage, and may show the before-story. Any
                // other type does nothing.
                switch (type) {
                    case 0: //open Dialog
                        StaticVarRestore.gamePlayO.setCurrentStage(detectStage);
                        // Nothing is shown once the activity has flagged itself as being
                        // destroyed.
                        if (!onDestroy) {
                            final StagePlayObject stage = StaticVarRestore.gamePlayO.getStageList().get(detectStage);

                            if (stage == null)
                                return;

                            boolean check = stage.getStageFinish() && !stage.getTmAnswerStatusOld();

                            talkDialog.setStageInformation(StaticVarRestore.gamePlayO.getStageList().get(detectStage),

                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            talkDialog.setDialogShow(true, 2);
                                            talkDialog.closeShadowLinear();
                                        }
                                    },

                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GameMap.this.detectStage = detectStage;
                                            PermissionUtils.PermissionListener permissionListener = new PermissionUtils.PermissionListener() {
                                                @Override
                                                public void onPermissionGranted() {
                                                    openARCamera(mStage);
                                                }
                                            };
                                            if (permissionListenerHashMap == null)
                                                permissionListenerHashMap = new HashMap<>();
                                            // The map key equals the request code passed to
                                            // requestPermission just below. Every tap stores its
                                            // listener under key 1, replacing any earlier one, so
                                            // only the most recent stage's AR launch is kept.
                                            permissionListenerHashMap.put(1, permissionListener);
                                            PermissionUtils.requestPermission(GameMap.this, new String[]{Manifest.permission.CAMERA}, getString(R.string.permission_request_camera_ar), 1, permissionListener);
                                        }
                                    },
                                    StaticVarRestore.gamePlayO.getStageList().get(detectStage).getStageRecognitionCheck() ? "AR" : getString(R.string.confirm), true
                            );
                            talkDialog.setDialogShow(true, 1);
                            new DBSaveSpotPreviewRecordAsynctask(GameMap.this, new DBSaveSpotPreviewRecordAsynctask.DBUpdateGameRecordMethod() {
                                @Override
                                public void afterDBUpdateGameRecord(String result) {
                                    Log.d("GameMap", "SpotPreview:" + result);
                                }
                            }, StaticVarRestore.gamePlayO.getStageList().get(detectStage).getSpotKeyId());
                            final PuzzleItem puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(stage.getSpotKeyId());
                            if (puzzleItem != null) {
                                toolbarTitle.setText(puzzleItem.getTitle());
                                enableViews(true);
                                if (!check) {
                                    toolbarTextBtn.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // If the item has answers, the hint opens at once.
                                            // Otherwise a warning dialog asks for confirmation
                                            // before the hint is shown.
                                            if (puzzleItem.getAnsCount() > 0)
                                                talkDialog.showPuzzleHint(puzzleItem);
                                            else {
                                                // Any earlier hint dialog is cancelled first, so
                                                // repeated taps never stack dialogs.
                                                if (hintDialog != null)
                                                    hintDialog.cancel();
                                                hintDialog = PuzzleDialog.PuzzleLongDialog(GameMap.this, getString(R.string.puzzle_hint_warning_title), R.color.dialog_blue, getString(R.string.puzzle_hint_warning_content), R.color.dialog_red, null, R.drawable.image_dialog_ottergame_hint, R.string.puzzle_hint_no, null, R.string.puzzle_hint_yes,
                                                        new PuzzleDialog.DialogMethod() {
                                                            @Override
                                                            public void dialogOnClick() {
                                                                talkDialog.showPuzzleHint(puzzleItem);
                                                            }
                                                        }, null);
                                                if (hintDialog != null)
                                                    hintDialog.show();
                                            }
                                        }
                                    });
                                    toolbarTextBtn.setVisibility(View.VISIBLE);
                                } else {
                                    toolbarTextBtn.setOnClickListener(null);
                                    toolbarTextBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 1: //open StoryBoard
                        if (!onDestroy) {
                            // The vibrator is created lazily. If it is still null, the one-second
                            // vibration is skipped and only the sound plays.
                            if (vib == null)
                                initialVibrate();
                            if (vib != null)
                                vib.vibrate(1000);
                            SoundPlayer.playSound(R.raw.notification_gps_trigger);
                            StaticVarRestore.gamePlayO.setCurrentStage(detectStage);
                            lastStage = detectStage;
                            final StagePlayObject stage = StaticVarRestore.gamePlayO.getStageList().get(detectStage);
                            final PuzzleItem puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(stage.getSpotKeyId());
                            boolean readStory = puzzleItem != null && puzzleItem.getStoryBeforeContent() != null && puzzleItem.getStoryBeforeContent().length() > 0;
                            if (stage == null)
                                return;

                            // A stage counts as settled when it is finished and no old answer
                            // status is pending. Settled stages get no hint button and do not
                            // start the activity event.
                            boolean check = stage.getStageFinish() && !stage.getTmAnswerStatusOld();

                            StoryBoardListener storyBoardListener = new StoryBoardListener() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onHide() {

                                    talkDialog.setStageInformation(StaticVarRestore.gamePlayO.getStageList().get(detectStage),

                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    talkDialog.setDialogShow(false, 2);
                                                    talkDialog.closeShadowLinear();
                                                    if (!puzzle) {
                                                        int activityId = StaticVarRestore.gamePlayO.getStageList().get(detectStage).getActivityId();
                                                        int stampId = StaticVarRestore.gamePlayO.getStageList().get(detectStage).getStampId();
                                                        // The event starts only when both ids are set, since
                                                        // -1 means none, and the stage is not already
                                                        // settled.
                                                        if (activityId != -1 && stampId != -1 && !check) {
                                                            if (eventView == null)
                                                                initialEvent(false);
                                                            eventOn = true;
                                                        }
                                                    }
                                                }
                                            },
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GameMap.this.detectStage = detectStage;
                                                    PermissionUtils.PermissionListener permissionListener = new PermissionUtils.PermissionListener() {
                                                        @Override
                                                        public void onPermissionGranted() {
                                                            openARCamera(mStage);
                                                        }
                                                    };
                                                    if (permissionListenerHashMap == null)
                                                        permissionListenerHashMap = new HashMap<>();
                                                    permissionListenerHashMap.put(1, permissionListener);
                                                    PermissionUtils.requestPermission(GameMap.this, new String[]{Manifest.permission.CAMERA}, getString(R.string.permission_request_camera_ar), 1, permissionListener);
                                                }
                                            },
                                            StaticVarRestore.gamePlayO.getStageList().get(detectStage).getStageRecognitionCheck() ? "AR" : getString(R.string.confirm), false
                                    );
                                    talkDialog.setDialogShow(true, 1);

                                    if (toolbarTitle != null)
                                        toolbarTitle.setText(puzzleItem.getTitle());
                                    enableViews(true);
                                    if (!check) {
                                        toolbarTextBtn.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (puzzleItem.getAnsCount() > 0)
                                                    talkDialog.showPuzzleHint(puzzleItem);
                                                else {
                                                    if (hintDialog != null)
                                                        hintDialog.cancel();
                                                    hintDialog = PuzzleDialog.PuzzleLongDialog(GameMap.this, getString(R.string.puzzle_hint_warning_title), R.color.dialog_blue, getString(R.string.puzzle_hint_warning_content), R.color.dialog_red, null, R.drawable.image_dialog_ottergame_hint, R.string.puzzle_hint_no, null, R.string.puzzle_hint_yes,
                                                            new PuzzleDialog.DialogMethod() {
                                                                @Override
                                                                public void dialogOnClick() {
                                                                    talkDialog.showPuzzleHint(puzzleItem);
                                                                }
                                                            }, null);
                                                    if (hintDialog != null)
                                                        hintDialog.show();
                                                }
                                            }
                                        });
                                        toolbarTextBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        toolbarTextBtn.setOnClickListener(null);
                                        toolbarTextBtn.setVisibility(View.GONE);
                                    }
                                }
                            };
                            // With no non-empty before-story, onHide runs at once and the stage
                            // dialog opens without the story board step. Otherwise the same code
                            // runs only after the story button is tapped.
                            if (!readStory)
                                storyBoardListener.onHide();
                            else
                                showStoryBoard(0, puzzleItem.getStoryBeforeTitle(), puzzleItem.getStoryBeforeContent(), puzzleItem.getStoryBeforeImage("0"), R.string.enter, storyBoardListener);
                        }
                        break;
                }
            }
        });
    }

    //主動回答答案
    public void sendAnswer(final StagePlayObject mStage) {
        int activityId = mStage.getActivityId();
        int stampId = mStage.getStampId();

        // Both ids must differ from -1 before the activity/stamp status is checked. A stage with
        // either id unset skips the event entirely.
        if (activityId != -1 && stampId != -1) {
            if (eventView == null)
                initialEvent(false);
            checkPuzzleActivityStatus(activityId, stampId);
        }
        mStage.setTmAnswerStatusOld(false);
        setMapMarkerComplete(mStage.getStageId());
        ContentValues storageValues = new ContentValues();
        storageValues.put("stage_answer_status", 0);
        CallDBSQLMethod.UpdateDataBaseData(GameMap.this, storageValues, "user_game_stage_record", "game_id = " + StaticVarRestore.gamePlayO.getGameId() + " AND spot_key_id = " + mStage.getSpotKeyId());
        // While a next stage exists, only its detection flag is written. When none is left, this
        // was the final stage, and a single finish_guide row is inserted instead.
        if (nextStage != null) {
            ContentValues nextStorageValues = new ContentValues();
            nextStorageValues.put("stage_for_detection", 1);
            CallDBSQLMethod.UpdateDataBaseData(GameMap.this, nextStorageValues, "user_game_stage_record", "game_id = " + StaticVarRestore.gamePlayO.getGameId() + " AND spot_key_id = " + nextStage.getSpotKeyId());
        } else {
            ContentValues puzzleFinishStorageValues = new ContentValues();
            puzzleFinishStorageValues.put("puzzle_id", StaticVarRestore.gamePlayO.getPuzzle().getId());
            puzzleFinishStorageValues.put("guide_id", StaticVarRestore.gamePlayO.getGameId());
            UserObject userObject = StaticVarRestore.getUser(GameMap.this);
            // Stays -1 when no user object is available, and that value is what gets stored in
            // user_id.
            long userId = -1;
            if (userObject != null)
                userId = userObject.getUserId();
            else {
                CallDBSQLMethod.getUserTokenData(GameMap.this);
                if (userObject != null)
                    userId = userObject.getUserId();
            }
            puzzleFinishStorageValues.put("user_id", userId);
            // This uses the default locale and time zone. A new formatter is made on each call, so
            // no instance is shared.
            puzzleFinishStorageValues.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            puzzleFinishStorageValues.put("type", "finish_guide");
            CallDBSQLMethod.InsertDataBaseData(GameMap.this, "puzzle_record_data", puzzleFinishStorageValues);
        }
        // After the story board closes (or immediately, when there is none), the game advances to
        // the next stage's hint or finishes the puzzle.
        StoryBoardListener storyBoardListener = new StoryBoardListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                if (nextStage != null) {
                    // The in-memory flag mirrors the stage_for_detection value written to the
                    // database above, so the map and the stored record agree.
                    nextStage.setForDetectionOld(true);
                    updateHint(nextStage);
                    updateAnswer(null, null);
                    if (locationHintDialog != null) {
                        // The location hint sound plays only when the dialog exists and is shown.
                        locationHintDialog.show();
                        SoundPlayer.playSound(R.raw.location_hint);
                    }
                } else {
                    updateHint(null);
                    updateAnswer(null, null);
                    handlePuzzleFinish(true);
                }
            }
        };
        PuzzleItem puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(mStage.getSpotKeyId());
        boolean readStory = puzzleItem != null && puzzleItem.getStoryAfterContent() != null && puzzleItem.getStoryAfterContent().length() > 0;
        // Without an after-story the follow-up (next-stage hint or puzzle finish) runs
        // synchronously here. Otherwise it waits until the story board is closed.
        if (!readStory)
            storyBoardListener.onHide();
        else
            showStoryBoard(1, puzzleItem.getStoryAfterTitle(), puzzleItem.getStoryAfterContent(), puzzleItem.getStoryAfterImage("0"), R.string.leave, storyBoardListener);
        // This runs right after the story board is shown or onHide has already run, so the hint
        // button is gone in both paths.
        toolbarTextBtn.setOnClickListener(null);
        toolbarTextBtn.setVisibility(View.GONE);
    }

    /**
     * The story board is inflated once and then reused. Each call refills its title, content,
     * image and button, and shows it. type 0 sets the opening title, type 1 sets the ending title,
     * and other values leave the toolbar title unchanged.
     */
    private void showStoryBoard(int type, String title, String content, String imageUri, int buttonHintTextId, final StoryBoardListener storyBoardListener) {
        if (storyBoard == null) {
            storyBoard = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_story_board, null);
            basedFrame.addView(storyBoard);
            storyBg = (ImageView) storyBoard.findViewById(R.id.storyBg);
            storyBg.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_deepwater_01));
            storyScroll = (ScrollView) storyBoard.findViewById(R.id.storyScroll);
            storyImage = (ImageView) storyBoard.findViewById(R.id.storyImage);
            storyImageFrame = storyBoard.findViewById(R.id.storyImageFrame);
            storyTitle = (TextView) storyBoard.findViewById(R.id.storyTitle);
            storyContent = (TextView) storyBoard.findViewById(R.id.storyContent);
            storyBtn = (Button) storyBoard.findViewById(R.id.storyBtn);
            storyBtnBar = storyBoard.findViewById(R.id.storyBtnBar);
        }
        // The listener is also kept in a field, but the button click uses the parameter captured
        // here.
        this.storyBoardListener = storyBoardListener;
        Bitmap bitmap = GetRecyclableBitmap.img_catch(this, Uri.parse(imageUri));
        // When the image URI yields no bitmap, the whole image frame is hidden and the stale
        // bitmap is cleared.
        if (bitmap != null) {
            storyImage.setImageBitmap(bitmap);
            storyImageFrame.setVisibility(View.VISIBLE);
        } else {
            storyImage.setImageBitmap(null);
            storyImageFrame.setVisibility(View.GONE);
        }
        storyTitle.setText(title);
        // A null or empty title hides the title view, so no blank line is left at the top.
        if (title != null && title.length() > 0)
            storyTitle.setVisibility(View.VISIBLE);
        else
            storyTitle.setVisibility(View.GONE);
        storyContent.setText(content);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board is hidden and the toolbar restored before onHide runs, so that a
                // listener which sets its own title and calls enableViews(true) has the last word.
                // Reversing the order would overwrite the listener's toolbar state.
                storyBoard.setVisibility(View.GONE);
                // Only these two game ids get a title back here. For any other game the toolbar
                // keeps the opening or ending title until a listener replaces it.
                if (StaticVarRestore.gamePlayO.getGameId() == 2526)
                    toolbarTitle.setText(R.string.sidebar_zoo);
                else if (StaticVarRestore.gamePlayO.getGameId() == 2594)
                    toolbarTitle.setText(R.string.sidebar_festival);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                enableViews(false);
                mDrawerToggle.syncState();
                if (storyBoardListener != null)
                    storyBoardListener.onHide();
            }
        };
        storyBtn.setOnClickListener(clickListener);
        // A value of -1 falls back to the close text. The button bar is visible in both cases.
        if (buttonHintTextId != -1) {
            storyBtn.setText(buttonHintTextId);
            storyBtnBar.setVisibility(View.VISIBLE);
        } else {
            storyBtn.setText(R.string.close);
            storyBtnBar.setVisibility(View.VISIBLE);
        }
        // The scroll is reset because the reused board may still be scrolled from earlier content.
        storyScroll.scrollTo(0, 0);


        if (type == 0)
            toolbarTitle.setText(R.string.journal_spot_opening);
        else if (type == 1)
            toolbarTitle.setText(R.string.journal_spot_ending);
        // Home/up navigation is disabled while the board is visible, and the close handler enables
        // it again.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        storyBoard.setVisibility(View.VISIBLE);
        if (storyBoardListener != null)
            storyBoardListener.onShow();
    }
}
