package com.lorrelin.jinsha.map;

import android.content.Intent;
import android.view.View;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.asynctask.DBUpdateGameRecordAsyntask;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.ARActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

/**
 * The monthly challenge map (每月挑戰): GuideMap's map of guide 5210 with only the month spots
 * (source "month") loaded, following GPSServiceNew's "monthFilter" fixes and showing the
 * "month_intro" intro. ImmersiveActivity.doMonthApi opens it once the guide is loaded; the GPS
 * service's notification reopens it; without loaded data it runs doMonthApi itself.
 * <p>
 * GuideMap handles only annual and travel stages. A month stage keeps its progress in its answer
 * status, as the server's month records give it: 0 open, 1 question answered, 2 AR photo taken.
 * Its spot dialog (the month style of ConversationDialog) first asks the spot's question when the
 * spot has one and it is still open, then opens the AR camera; each answer and the photo are
 * recorded as month visits (source 1) and uploaded.
 */
public class MonthlyMap extends GuideMap {

    public MonthlyMap() {
        locationFilter = Constant.MONTH_FILTER;
        introPrefix = "month";
    }

    @Override
    protected void loadMapData() {
        doMonthApi(true);
    }

    /**
     * Month stages only; GuideMap handles the others. Type 1 (a GPS trigger) alerts first and,
     * with stage false, only makes the stage current, as GuideMap does.
     */
    @Override
    protected void executeCallStageDialog(final int id, final int type, final boolean stage) {
        final StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(id);
        if (mStage == null || !StagePlayObject.SOURCE_MONTH.equals(mStage.getSource())) {
            super.executeCallStageDialog(id, type, stage);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StaticVarRestore.gamePlayO.setCurrentStage(id);
                if (onDestroy)
                    return;
                if (type == 1) {
                    if (vib != null)
                        vib.vibrate(1000);
                    SoundPlayer.playSound(R.raw.notification_gps_trigger);
                    lastStage = id;
                    if (!stage)
                        return;
                }
                openEvent = type == 2;
                mToolbarTitle.setText(mStage.getStageName());
                talkDialog.setStageInformation(mStage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        talkDialog.setDialogShow(type != 1, 2);
                        talkDialog.closeShadowLinear();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerOrOpenAR(mStage);
                    }
                }, !mStage.getStageRecognitionCheck() ? getString(R.string.confirm) : "AR", type != 1, 1);
                talkDialog.setDialogShow(true, 1);

                enableViews(true);
                if (mapItem != null)
                    mapItem.setVisible(false);
                searchView.setVisibility(View.GONE);
            }
        });
    }

    private void answerOrOpenAR(final StagePlayObject mStage) {
        if (mStage.getTmAnswerStatus() == 0 && mStage.getHasPuzzle()) {
            talkDialog.setPuzzleAnswer(0, mStage, new ConversationDialog.OnAnswerSend() {
                @Override
                public void onSend(int result) {
                    if (result == 0) {
                        mStage.setTmAnswerStatus(1);
                        saveMonthRecord(mStage, "answer_correct");
                        openAR(mStage);
                    } else if (result == 1) {
                        saveMonthRecord(mStage, "answer_wrong");
                    }
                }
            }, new ConversationDialog.OnAnswerSend() {
                @Override
                public void onSend(int answer) {
                    hideSoftKeyboard();
                }
            });
        } else {
            openAR(mStage);
        }
    }

    private void openAR(StagePlayObject mStage) {
        notice = false;
        onDestroy = true;
        otherActivity = true;
        Intent intent = new Intent(this, ARActivity.class);
        intent.putExtra("spot_key_id", mStage.getSpotKeyId());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo taken at a month stage (GuideMap's request 1 skips month stages).
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && StaticVarRestore.gamePlayO != null) {
            StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(data.getIntExtra("spot_key_id", -1));
            if (mStage != null && StagePlayObject.SOURCE_MONTH.equals(mStage.getSource())) {
                mStage.setTmAnswerStatus(2);
                saveMonthRecord(mStage, "stamp_collect");
            }
        }
    }

    private void saveMonthRecord(StagePlayObject mStage, String type) {
        new DBUpdateGameRecordAsyntask(this, new DBUpdateGameRecordAsyntask.DBUpdateGameRecordMethod() {
            @Override
            public void afterDBUpdateGameRecord(String result) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadStampRecord(new ImmersiveActivity.AfterRecordUpload() {
                            @Override
                            public void onUpload(boolean success) {
                            }
                        });
                    }
                }).start();
            }
        }, StaticVarRestore.gamePlayO.getGameId(), mStage.getStageId(), mStage.getSpotKeyId(), mStage.getMarkerId(), 1, type, 1);
    }
}
