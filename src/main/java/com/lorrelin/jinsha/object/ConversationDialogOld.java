/*
 * A full-screen overlay that inflates one layout holding several panels (a guide conversation
 * bubble, a stage and puzzle info panel, a merchandise panel and an ad panel) and switches which
 * of them is visible through the type codes of setDialogShow. setTextContent loads a list of
 * conversation entries and moves one entry forward on each tap of the bubble, swapping sides when
 * the speaker id changes, then closes and calls its DialogFinishMethod. setStageInformation fills
 * the puzzle panel from the puzzle item linked to the stage's spot, and setPuzzleAnswer wires the
 * send button to check the typed answer, show a result dialog and log the attempt to
 * puzzle_record_data. Navigator portraits, names and puzzle data come from the shared
 * StaticVarRestore state (gamePlayO and mNavSelector), and the constructor replaces mNavSelector
 * before it reads from it.
 */
package com.lorrelin.jinsha.object;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.bitmap.ImageHintActivity;
import com.lorrelin.jinsha.dialog.PuzzleDialog;
import com.lorrelin.jinsha.settings.NavigatorSelector;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.SoundPlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConversationDialogOld extends FrameLayout{

    /**
     * Log tag used when a conversation reaches its last entry.
     */
    private String TAG = "ConversationDialogOld";

    /**
     * Index of the conversation entry the bubble currently shows; setTextContent resets it to 0
     * and each tap on the bubble moves it forward by one.
     */
    int textCount = 0;

    /**
     * Kept so that the previous instance of each dialog can be cancelled before a new one is
     * built, so repeated taps do not stack copies on screen.
     */
    Dialog ansCorrectDialog, ansWrongDialog, hintDialog;

    /**
     * Narration entries also force this to 1, so the next change of speaker toggles it relative to
     * that value.
     */
    int dialogDirection = 0; //0:right, 1:left

    public boolean isSoundPlaying = false;
    /**
     * True only after setDialogShow type 3; every other handled type sets it back to false.
     */
    boolean isSmallTextOpen = false;

    Context context;
    int orientation;

    /**
     * Filled from NavigatorSelector.getNavigator(). Entry 0 is the fallback portrait URI for most
     * panels, and entry 1 is the fallback for the stage info panel (setDialogShow type 1).
     */
    String[] navigator = null;

    /**
     * Every access to rightPersonImage and photoBgFrame is guarded by this flag. It starts true,
     * so the constructor always binds the navigator portrait.
     */
    boolean showNavigator = true;
    public boolean preview;
    /**
     * True while the send button has an answer-checking listener attached; it is cleared when an
     * answer is correct or when the stage has no answer to check.
     */
    boolean answerOn = false;
    /**
     * The indoor and outdoor mode flags are kept mutually exclusive by their setters; openTutorial
     * checks the outdoor flag first.
     */
    boolean indoorDirectionMode = false;
    boolean outdoorGpsDirectionMode = false;

    /**
     * Set to true by setAndOpenInformation.
     */
    boolean alertOn = false;
    boolean voiceResume = false;
    boolean changeApply = false;
    boolean oriChange = false;
    /**
     * One-shot listener stored by setAndOpenInformation; setDialogShow type 2 runs it and clears
     * it.
     */
    OnDialogCloseListener onClose;

    /**
     * Puzzle item found in setPuzzleAnswer. The send listener reads this field when it is clicked,
     * not when it is created.
     */
    PuzzleItem puzzleItem;

    /**
     * Image views whose bitmaps unbindDrawables() recycles. They are registered in the constructor
     * and in setNavigatorImage.
     */
    ArrayList<ImageView> recycleImageViewList;
    ArrayList<ImageView> ivList;

    View v;
    FrameLayout basedFrame;
    LinearLayout shadowLinear;
    FrameLayout photoBgFrame; //照片背景
    EditText hintAnswer;
    Button answerSend;
    ImageView leftPersonImage, smallTextDialog;
    CircleImageView rightPersonImage;
    RelativeLayout stageInfoDialog;
    ImageView stageCloseImage;
    LinearLayout textDialog, textDialogFrame;
    LinearLayout mdseDialog, mdseInfoDialogLinear, mdseBuyButton, mdseLeaveButton,
                arHintButton, hintButton, imageHintButton, mdsePlayingButton;
    TextView textSpeakerName, textContent, stageIntro, mdseInfoTitle, mdseName, mdseIntro, mdseBuyButtonText,
            mdseLeaveButtonText, mdsePlayingButtonText, mdsePrice;
    ScrollView stageIntroScroll, mdseIntroScroll;
    CircleImageView mdseCloseImg;
    ImageView bottomBg, mdseCloseImage, mdseImage;
    ImageView mdsePlayingButtonImg;
    /**
     * setStageInformation stores the stage, its callbacks, the button text and the preview flag in
     * these public fields so callers can read them back; setDialogShow type 2 clears mStage.
     * showType holds the last type passed to setDialogShow.
     */
    public StagePlayObject mStage;
    public int showType;
    public String buttonText;
    public View.OnClickListener onEnterClick, onSkipClick;

    //動態背景文字列
    View bgNotice;
    ImageView bgNoticeImage;
    ImageView bgNoticeIcon;
    View bgNoticeBg;
    TextView bgNoticeText;

    //廣告
    LinearLayout adInfoDialogLinear;
    TextView adName, adIntro;
    ScrollView adIntroScroll;
    ImageView adImage, adCloseImage;
    CircleImageView adDialogCloseImage;
    LinearLayout adEnterButton;
    TextView adEnterButtonText;
    ImageView adEnterButtonImage;
    //
    View difficultyFrame;
    ImageView difficultyIcon1, difficultyIcon2, difficultyIcon3, difficultyIcon4, difficultyIcon5,
        puzzleTitleIcon;
    TextView puzzleTitle;
    //
    View unclearFrame, clearFrame;
    TextView clearAnswer;

    /**
     * Called once the user taps past the last entry of a setTextContent conversation, after the
     * panels have been closed.
     */
    public interface DialogFinishMethod{

        void afterDialogFinish();
    }

    /**
     * Passed to setAndOpenInformation; it fires at most once, on the next setDialogShow call with
     * type 2.
     */
    public interface OnDialogCloseListener{

        void onDialogClose();
    }

    /**
     * setPuzzleAnswer uses it twice: once to hide the keyboard before an answer is checked, and
     * once when the user confirms the correct-answer dialog.
     */
    public interface OnAnswerSend{

        void onSend();
    }

    /**
     *
     * @param cntxt Context
     * @param tutorialShow boolean
     */
    public ConversationDialogOld(Context cntxt, boolean tutorialShow){
        super(cntxt);

        this.context = cntxt;

        // Read once here; later configuration changes do not update this value.
        orientation = context.getResources().getConfiguration().orientation;
        indoorDirectionMode = false;
        recycleImageViewList = new ArrayList<>();

        // MATCH_PARENT on both axes so that the overlay covers its whole parent.
        setLayoutParams( new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the XML root's own layout params are ignored; that is
        // why params are set on v before it is added as the only child.
        v = inflater.inflate(R.layout.layout_conversation_dialog_old, null);
        basedFrame = v.findViewById(R.id.conversationDialog);
        shadowLinear = v.findViewById(R.id.conversationDialogShadow);
        // Tapping the dimmed backdrop runs the type-2 close, but only when the navigator is shown
        // and one of the three panels is visible; it then switches the photo background to its off
        // state. The backdrop hides itself in every case. Type 2 ignores isShow, so passing true
        // here still closes. photoBgFrame is assigned below, but that is safe because it is only
        // read when the backdrop is clicked.
        shadowLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showNavigator &&  getDialogShowStatus()){
                    ConversationDialogOld.this.setDialogShow(true, 2);
                    photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);
                }
                v.setVisibility(View.GONE);
            }
        });

        //照片背景圖
        photoBgFrame = v.findViewById(R.id.photoBgFrame);
        // showNavigator still holds its initial value here, so the off background is applied.
        if (showNavigator) {
            photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);
        }

        //问题答案
        hintAnswer = v.findViewById(R.id.answerEdit);
        answerSend = v.findViewById(R.id.answerSend);
        // Keeps the send button enabled only while the field holds at least one character.
        // Whitespace counts as input: "  " enables the button, but the check in setPuzzleAnswer
        // trims it to "" before comparing.
        hintAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable != null) && (editable.toString() != null)
                        && (editable.toString().length() > 0)) {
                    answerSend.setBackgroundResource(R.drawable.on_blue_rectangle_click);
                    answerSend.setEnabled(true);
                } else {
                    answerSend.setBackgroundResource(R.drawable.button_greyrectangle_locked);
                    answerSend.setEnabled(false);
                }
            }
        });

        // Views loaded with bitmaps are added to recycleImageViewList so that unbindDrawables()
        // can later recycle their pixels.
        smallTextDialog = v.findViewById(R.id.smallTextDialog);
        recycleImageViewList.add(smallTextDialog);

        leftPersonImage = v.findViewById(R.id.leftPersonImage);
        recycleImageViewList.add(leftPersonImage);

        stageInfoDialog = v.findViewById(R.id.stageInfoDialog);              // 景點資訊的dialog
        // Panel backgrounds and fixed images are decoded through GetRecyclableBitmap.img_catch
        // from drawable resources.
        stageInfoDialog.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(cntxt, R.drawable.image_bg_deepwater_01)));
        bottomBg = v.findViewById(R.id.bottomBg);
        bottomBg.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.image_bottom_bar_ottergame_02));

        mdseDialog = v.findViewById(R.id.mdseInfoDialog);                     // 景點可購買資訊dialog
        mdseInfoDialogLinear = v.findViewById(R.id.mdseInfoDialogLinear);
        mdseInfoDialogLinear.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_cloud02_bg_with_picbg)));

        mdseName = v.findViewById(R.id.mdseName);
        mdseIntro = v.findViewById(R.id.mdseIntro);
        mdseIntroScroll = v.findViewById(R.id.mdseIntroScroll);
        // Starts the merchandise description at its top.
        mdseIntroScroll.scrollTo(0, 0);
        mdseCloseImg = v.findViewById(R.id.mdseDialogCloseImage);
        mdseCloseImage = v.findViewById(R.id.mdseCloseImage);
        mdseCloseImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.guide_return));
        // mdseCloseImg later receives the same round navigator portrait as rightPersonImage in
        // setNavigatorImage.
        recycleImageViewList.add(mdseCloseImg);
        mdseImage = v.findViewById(R.id.mdseImage);
        recycleImageViewList.add(mdseImage);
        mdsePrice = v.findViewById(R.id.mdsePrice);
        mdseBuyButton = v.findViewById(R.id.mdseBuyingButton);
        mdseLeaveButton = v.findViewById(R.id.mdseLeaveButton);
        mdseBuyButtonText = v.findViewById(R.id.mdseBuyingButtonText);
        mdseLeaveButtonText = v.findViewById(R.id.mdseLeaveButtonText);
        mdsePlayingButton = v.findViewById(R.id.mdseSoundButton);
        mdsePlayingButtonText = v.findViewById(R.id.mdseSoundButtonText);
        mdsePlayingButtonImg = v.findViewById(R.id.mdseSoundButtonImg);
        // The sound button icon is registered for recycling like the other images.
        recycleImageViewList.add(mdsePlayingButtonImg);


        // guide talks
        textDialog = v.findViewById(R.id.textDialog);
        textDialogFrame = v.findViewById(R.id.textDialogFrame);
        // The default cloud bubble background; setTextContent and setDialogShow swap it for the
        // square and left-side variants.
        textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));

        textContent = v.findViewById(R.id.textContent);

        stageIntro = v.findViewById(R.id.stageIntro);
        stageIntroScroll = v.findViewById(R.id.stageIntroScroll);
        // Starts the stage description at its top; setStageInformation resets it again each time
        // it loads a stage.
        stageIntroScroll.scrollTo(0, 0);

        textSpeakerName = v.findViewById(R.id.textSpeakerName);

        //動態背景文字列
        bgNotice = v.findViewById(R.id.bgNotice);
        bgNoticeImage = v.findViewById(R.id.bgNoticeImg);
        bgNoticeIcon = v.findViewById(R.id.bgNoticeIcon);
        bgNoticeBg = v.findViewById(R.id.bgNoticeBg);
        bgNoticeText = v.findViewById(R.id.bgNoticeText);

        arHintButton = v.findViewById(R.id.arHintFrame);
        hintButton = v.findViewById(R.id.hintFrame);
        imageHintButton = v.findViewById(R.id.imageHintFrame);

        // set navigator
        StaticVarRestore.mNavSelector = new NavigatorSelector(context);
        if (showNavigator) {
            setNavigatorImage();
        }

        // 廣告
        adInfoDialogLinear = v.findViewById(R.id.adInfoDialogLinear);
        adName = v.findViewById(R.id.adName);
        adIntro = v.findViewById(R.id.adIntro);
        adIntroScroll = v.findViewById(R.id.adIntroScroll);
        adImage = v.findViewById(R.id.adImage);
        adDialogCloseImage = v.findViewById(R.id.adDialogCloseImage);
        // The ad panel's close button runs the full type-2 close and hides the backdrop.
        adDialogCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogShow(false, 2);
                shadowLinear.setVisibility(GONE);
            }
        });
        adCloseImage = v.findViewById(R.id.adCloseImage);
        adEnterButton = v.findViewById(R.id.adEnterButton);
        adEnterButtonText = v.findViewById(R.id.adEnterButtonText);
        adEnterButtonImage = v.findViewById(R.id.adEnterButtonImage);

        // puzzle
        difficultyFrame = v.findViewById(R.id.difficultyFrame);
        difficultyIcon1 = v.findViewById(R.id.difficultyIcon1);
        difficultyIcon2 = v.findViewById(R.id.difficultyIcon2);
        difficultyIcon3 = v.findViewById(R.id.difficultyIcon3);
        difficultyIcon4 = v.findViewById(R.id.difficultyIcon4);
        difficultyIcon5 = v.findViewById(R.id.difficultyIcon5);
        puzzleTitle = v.findViewById(R.id.puzzleTitle);
        puzzleTitleIcon = v.findViewById(R.id.puzzleTitleIcon);
        unclearFrame = v.findViewById(R.id.unclearFrame);
        clearFrame = v.findViewById(R.id.clearFrame);
        clearAnswer = v.findViewById(R.id.clearAnswer);

        // Gives the inflated root a full-size layout before it is attached as this frame's only
        // child.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        this.addView(v);
    }

    /**
     *
     * @param show boolean
     */
    public void setNavigatorShow(boolean show){

        // Only the hiding direction acts immediately. Passing true later does not make
        // photoBgFrame visible again; setDialogShow does that when it next shows a panel.
        showNavigator = show;
        if(!show){
            photoBgFrame.setVisibility(GONE);
        }
    }

    public void setNavigatorImage(){

        // Binds the round portrait view and registers it for recycling. Each call adds it to the
        // list again; this is harmless, because the first recycle pass clears its drawable and the
        // second pass finds nothing to recycle.
        rightPersonImage = v.findViewById(R.id.profile_image);  // CircleImageView
        recycleImageViewList.add(rightPersonImage);
        // The empty listener makes the portrait clickable, so it takes in taps instead of letting
        // them reach the views beneath it.
        rightPersonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Portrait choice: with navigator index 0, the user's own image URI is used unless it
        // contains "null_string", in which case navigator[0] is used; any other index always uses
        // navigator[0]. setDialogShow repeats this same choice when it redraws the portrait.
        navigator = StaticVarRestore.mNavSelector.getNavigator();
        if(StaticVarRestore.mNavSelector.currentNavIndex == 0){ //user
            if(StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")){
                BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, navigator[0]);
                BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, navigator[0]);
            }else{
                BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, StaticVarRestore.gamePlayO.getUserImageUri());
                BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, StaticVarRestore.gamePlayO.getUserImageUri());
            }
        }else{ //nav list
            BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, navigator[0]);
            BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, navigator[0]);
        }
    }

    /**
     *
     * @param mStage StagePlayObject
     * @param onSend OnAnswerSend
     * @param hideKeyboard OnAnswerSend
     */
    public void setPuzzleAnswer(final StagePlayObject mStage, final OnAnswerSend onSend, final OnAnswerSend hideKeyboard) {

        // A null stage leaves the current send listener and answerOn unchanged.
        if (mStage != null) {
            // The puzzle item is matched through the stage's spot key id.
            puzzleItem = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(mStage.getSpotKeyId());
            if (puzzleItem != null) {
                // The expected answer is read once here and kept by the listener below.
                final String answer = puzzleItem.getAnswer();
                if ((answer != null) && (answerSend != null)) {

                    answerOn = true;
                    answerSend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The keyboard is hidden before any checking, even when onSend is null
                            // and no check happens.
                            if (hideKeyboard != null) {
                                hideKeyboard.onSend();
                            }
                            if (onSend != null && hintAnswer != null && hintAnswer.getText() != null) {
                                String answerWrongMsg = puzzleItem.getAnswerWrongMsg();

                                String mark;
                                // The match is exact and case-sensitive against the trimmed input.
                                // With an answer of "Tower", the input " Tower " matches but
                                // "tower" does not.
                                if ((answer != null)
                                        && answer.equals(hintAnswer.getText().toString().trim())) {
                                    // The message variable is reused, so the dialog below shows
                                    // the correct-answer message.
                                    answerWrongMsg = puzzleItem.getAnswerCorrectMsg();
                                    String imgUri = puzzleItem.getAnswerCorrectImg();
                                    String title = puzzleItem.getAnswerCorrectTitle();

                                    // Removing the listener means further taps do nothing until
                                    // setPuzzleAnswer is called again.
                                    answerOn = false;
                                    answerSend.setOnClickListener(null);

                                    if (ansCorrectDialog != null) {
                                        ansCorrectDialog.cancel();
                                    }
                                    // onSend fires only when the user taps this dialog's action,
                                    // followed by a full type-2 close. The dialog is made
                                    // non-cancelable so that this is the only way out of it.
                                    ansCorrectDialog = PuzzleDialog.PuzzleAnswerDialog(context, title, answerWrongMsg, R.drawable.image_dialog_ottergame_congratulation,
                                            new PuzzleDialog.DialogMethod() {

                                                @Override
                                                public void dialogOnClick() {
                                                    onSend.onSend();

                                                    setDialogShow(false, 2);
                                                    shadowLinear.setVisibility(GONE);
                                                }
                                            });
                                    ansCorrectDialog.setCancelable(false);
                                    ansCorrectDialog.show();
                                    SoundPlayer.playSound(R.raw.answer_correct);

                                    mark = "correct";
                                } else {
                                    // A wrong answer first looks for a custom reply: a word pack
                                    // with the same puzzle item id whose input equals the raw,
                                    // untrimmed text. The first match wins. For example, a pack
                                    // with input "tower" makes "tower" show that pack's reply
                                    // instead of the generic wrong message, but " tower" does not
                                    // match it.
                                    ArrayList<PuzzleWordPack> wordPacks = StaticVarRestore.gamePlayO.getPuzzle().getWordPacks();
                                    if (wordPacks != null) {
                                        for (PuzzleWordPack wordPack : wordPacks) {
                                            if (wordPack != null && puzzleItem.getId() == wordPack.getPuzzleItemId()
                                                    && hintAnswer.getText().toString().equals(wordPack.getInput())) {
                                                answerWrongMsg = wordPack.getReply();
                                                break;
                                            }
                                        }
                                    }
                                    String imgUri = puzzleItem.getAnswerWrongImg();
                                    String title = puzzleItem.getAnswerWrongTitle();

                                    if (ansWrongDialog != null) {
                                        ansWrongDialog.cancel();
                                    }
                                    // The wrong-answer dialog is left cancelable and has no
                                    // callback, so closing it only dismisses it.
                                    ansWrongDialog = PuzzleDialog.PuzzleAnswerDialog(context, title, answerWrongMsg, R.drawable.image_dialog_ottergame_sorry, null);

                                    ansWrongDialog.show();
                                    SoundPlayer.playSound(R.raw.answer_wrong);

                                    mark = "wrong";
                                }

                                // Every check, correct or wrong, adds one answer_input row. The
                                // insert runs on the click thread, and the row carries the raw
                                // typed text plus the "correct" or "wrong" mark.
                                ContentValues cv = new ContentValues();
                                cv.put("puzzle_id", puzzleItem.getPuzzleId());
                                cv.put("puzzle_item_id", puzzleItem.getId());
                                cv.put("guide_id", puzzleItem.getGuideId());
                                cv.put("spot_key_id", puzzleItem.getSpotKeyId());
                                // The user id falls back to -1 when StaticVarRestore.getUser
                                // returns null.
                                UserObject user = StaticVarRestore.getUser(context);
                                long userId;
                                if(user != null) {
                                    userId = user.getUserId();
                                } else {
                                    CallDBSQLMethod.getUserTokenData(context);
                                    if(user != null) {
                                        userId = user.getUserId();
                                    } else {
                                        userId = -1;
                                    }
                                }
                                cv.put("user_id", userId);
                                cv.put("input_content", hintAnswer.getText().toString());
                                cv.put("correct_or_wrong", mark);
                                // The pattern gives the local time in 24-hour form, down to the
                                // second.
                                cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                cv.put("type", "answer_input");
                                CallDBSQLMethod.InsertDataBaseData(context, "puzzle_record_data", cv);
                            }
                        }
                    });
                } else {
                    // When the item has no answer, the send button gets no listener and taps do
                    // nothing.
                    answerOn = false;
                    answerSend.setOnClickListener(null);
                }
            } else {
                answerOn = false;
                answerSend.setOnClickListener(null);
            }
        }
    }

    public void closeTutorial() {

        // Type 2 ignores isShow, so this closes every panel, then resets the photo background and
        // hides the backdrop.
        setDialogShow(true, 2);
        if (showNavigator) {
            photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);
        }
        shadowLinear.setVisibility(GONE);
    }

    public void hideTutorialView() { }

    /**
     *
     * @return boolean
     */
    public boolean isTutorialViewShowing() {
        return false;
    }

    /**
     *
     * @param mode boolean
     */
    public void setIndoorDirectionMode(boolean mode){
        // Turning one mode on turns the other off; passing false leaves both off.
        indoorDirectionMode = mode;
        outdoorGpsDirectionMode = false;
    }

    /**
     *
     * @param mode boolean
     */
    public void setOutdoorGpsDirectionMode(boolean mode){
        outdoorGpsDirectionMode = mode;
        indoorDirectionMode = false;
    }

    public void openTutorial() {

        // The tutorial text is chosen by mode, with outdoor taking priority over indoor; each
        // setSmallTextContent call opens the bubble in type 3.
        if(outdoorGpsDirectionMode){
            setSmallTextContent(context.getString(R.string.outdoor_gps_direction_mode_tutorial));
        }else if(indoorDirectionMode){
            setSmallTextContent(context.getString(R.string.indoor_direction_mode_tutorial));
        }else{
            setSmallTextContent(context.getString(R.string.search_place));
        }

        // When the game step equals the stage count (for example step 5 of 5 stages), the text is
        // replaced with the first line of the closing conversation. A non-null list must hold at
        // least one entry.
        if (StaticVarRestore.gamePlayO.getGameStep() == StaticVarRestore.gamePlayO.getStageList().size()) {
            ArrayList<ConversationObject> overTalk = StaticVarRestore.gamePlayO.getConversationArray(StaticVarRestore.gamePlayO.getStageList().size(), 0);
            if (overTalk != null) {
                setSmallTextContent(overTalk.get(0).conversation);
            }
        }
        shadowLinear.setVisibility(VISIBLE);
    }

    /**
     *
     * @param s String
     * @param oc OnDialogCloseListener
     */
    public void setAndOpenInformation(String s, OnDialogCloseListener oc) {

        // The text opens first and the listener is stored afterwards. It runs on the next type-2
        // close, for example a tap on the bubble or on the backdrop.
        alertOn = true;
        setSmallTextContent(s);
        shadowLinear.setVisibility(VISIBLE);
        onClose = oc;
    }

    /**
     *
     * @param i int
     */
    public void setRightPersonImageVisibility(int i) {
        // Affects the photo frame that holds the portrait, not the portrait view itself, and does
        // nothing while the navigator is hidden.
        if (showNavigator && (photoBgFrame!=null)) {
            photoBgFrame.setVisibility(i);
        }
    }

    /**
     *
     * @return FrameLayout
     */
    public FrameLayout getRightPersonImage() {

        return photoBgFrame;
    }

    /**
     *
     * @param conversation ArrayList<ConversationObject>
     * @param method DialogFinishMethod
     */
    public void setTextContent(final ArrayList<ConversationObject> conversation, final DialogFinishMethod method) {

        // A null list is ignored; a non-null list must have at least one entry, because entry 0 is
        // read right away. The index and side are reset for the new conversation.
        if (null != conversation) {
            textCount = 0;
            dialogDirection = 0;

            // For the first entry, any id other than 9 shows the speaker name and right-hand
            // portrait on the cloud bubble. Id 9 hides the name, clears the portrait bitmap, uses
            // the square bubble and sets the side to 1.
            if(conversation.get(0).id != 9) {
                textSpeakerName.setText(conversation.get(0).name);
                textSpeakerName.setVisibility(VISIBLE);
                if (showNavigator) {
                    rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversation.get(0).imageUri.toString())));
                }
                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
            }
            else{
                textSpeakerName.setText(null);
                textSpeakerName.setVisibility(GONE);
                if (showNavigator) {
                    rightPersonImage.setImageBitmap(null);
                }
                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square)));
                dialogDirection = 1;
            }

            textContent.setText(conversation.get(0).conversation);

            // Each tap moves to the next entry. The side toggles when the new entry's id differs
            // from the previous one's. With ids [1,1,2,1] the sides go right, right, left, right.
            // After an id-9 entry the side is 1, so a following speaker such as [9,3] toggles to
            // the right.
            textDialogFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous entry's id is used for the comparison even when that entry was
                    // narration.
                    if (textCount < conversation.size() - 1) {
                        int id = conversation.get(textCount).id;
                        textCount+=1;
                        int newId = conversation.get(textCount).id;
                        if(newId != 9){
                            if(id != newId){
                                if(dialogDirection == 0){
                                    dialogDirection = 1;
                                }else{
                                    dialogDirection = 0;
                                }
                            }

                            if(dialogDirection == 0){  // 對答右側之狀況
                                textSpeakerName.setText(conversation.get(textCount).name);
                                textSpeakerName.setVisibility(VISIBLE);
                                if (showNavigator) {
                                    rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversation.get(textCount).imageUri.toString())));
                                }
                                textContent.setText(conversation.get(textCount).conversation);
                                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
                                if (showNavigator) {
                                    rightPersonImage.setVisibility(VISIBLE);
                                }
                                leftPersonImage.setVisibility(GONE);
                            }
                            else{  // 對答左側之狀況
                                textSpeakerName.setText(conversation.get(textCount).name);
                                textSpeakerName.setVisibility(VISIBLE);
                                // The left portrait's bitmap is loaded only when a left-side entry
                                // is shown.
                                leftPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversation.get(textCount).imageUri.toString())));
                                textContent.setText(conversation.get(textCount).conversation);
                                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square_left)));
                                leftPersonImage.setVisibility(VISIBLE);
                                if (showNavigator) {
                                    rightPersonImage.setVisibility(GONE);
                                }
                            }
                        }
                        else{  // 旁白
                            // Narration hides both portraits and the name and always sets the side
                            // to 1.
                            textSpeakerName.setText(conversation.get(textCount).name);
                            textSpeakerName.setVisibility(GONE);
                            textContent.setText(conversation.get(textCount).conversation);
                            textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square)));
                            leftPersonImage.setVisibility(GONE);
                            if (showNavigator) {
                                rightPersonImage.setVisibility(GONE);
                            }
                            dialogDirection = 1;
                        }
                    } else {
                        // A tap on the last entry runs the full type-2 close (which also fires any
                        // pending onClose) and then the finish callback, which must not be null.
                        Log.i(TAG, "textDialogFinish");
                        setDialogShow(false, 2);
                        method.afterDialogFinish();
                    }
                }
            });
            // The bubble opens only after its tap listener is in place. Type 0 makes the right
            // portrait visible even when the first entry cleared its bitmap.
            setDialogShow(true, 0);
        }
    }

    /**
     *
     * @return boolean
     */
    public boolean getDialogShowStatus() {

        // True while the bubble, the stage panel or the merchandise panel is visible. The
        // small-text state counts only through the bubble.
        return textDialog.getVisibility() == VISIBLE ||
                stageInfoDialog.getVisibility() == VISIBLE ||
                mdseDialog.getVisibility() == VISIBLE;
    }

    /**
     * @param isShow true : dialog show, false : dialog close
     */
    public void setDialogShow(boolean isShow, int type) {
        // Each case sets the panels to a fixed visibility state. A type with no case only updates
        // showType. Types 2, 3 and 4 ignore isShow.
        showType = type;
        switch (type) {
            // Shows the bubble alone and hides the other panels. Hiding affects only the bubble;
            // the backdrop is left untouched.
            case 0:
                isSmallTextOpen = false;
                if (isShow) {
                    textDialog.setVisibility(VISIBLE);
                    stageInfoDialog.setVisibility(GONE);
                    smallTextDialog.setVisibility(GONE);
                    mdseDialog.setVisibility(GONE);
                    if (showNavigator) {
                        rightPersonImage.setVisibility(VISIBLE);
                        photoBgFrame.setVisibility(View.VISIBLE);
                    }
                } else {
                    textDialog.setVisibility(GONE);
                }
                break;
            case 2:
                // onClose is cleared before it runs, so the listener set by setAndOpenInformation
                // fires only once.
                if (onClose != null) {
                    OnDialogCloseListener listener = onClose;
                    onClose = null;
                    listener.onDialogClose();
                }
                // The listener runs before any panel is hidden, so it still sees the views as they
                // were.
                isSmallTextOpen = false;
                // A full reset: the three panels are hidden, the default portrait and bubble
                // background are restored, the options icon is switched off, the left portrait is
                // hidden, sound is stopped, the backdrop is hidden and the current stage is
                // dropped.
                textDialog.setVisibility(GONE);
                stageInfoDialog.setVisibility(GONE);
                mdseDialog.setVisibility(GONE);
                if (showNavigator) {
                    if(StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                        if(StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")){
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                        }else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                        }
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                    }
                }
                if (showNavigator) {
                    rightPersonImage.setVisibility(VISIBLE);
                    photoBgFrame.setVisibility(View.VISIBLE);
                }

                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));

                smallTextDialog.setImageDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.option_button_off)));
                leftPersonImage.setVisibility(GONE);
                stopVoice();
                closeShadowLinear();
                mStage = null;
                break;
            // Shows the stage info panel with the backdrop. Unlike the other cases, the fallback
            // portrait is navigator[1]. Hiding removes only this panel and the backdrop.
            case 1:
                isSmallTextOpen = false;
                if (isShow) {
                    stageInfoDialog.setVisibility(VISIBLE);
                    if (showNavigator) {
                        if(StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                            if(StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")){
                                rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[1])));
                            }else {
                                rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                            }
                        } else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[1])));
                        }
                    }
                    if (showNavigator) {
                        rightPersonImage.setVisibility(VISIBLE);
                        photoBgFrame.setVisibility(View.VISIBLE);
                    }
                    smallTextDialog.setVisibility(GONE);
                    leftPersonImage.setVisibility(GONE);
                    mdseDialog.setVisibility(GONE);
                    textDialog.setVisibility(GONE);
                    shadowLinear.setVisibility(VISIBLE);
                } else {
                    stageInfoDialog.setVisibility(GONE);
                    shadowLinear.setVisibility(GONE);
                }
                break;
            // Small-text mode: the bubble is shown with the other panels hidden and the options
            // icon switched on. The backdrop and the options view's visibility are left as they
            // were.
            case 3:
                isSmallTextOpen = true;
                textDialog.setVisibility(VISIBLE);
                stageInfoDialog.setVisibility(GONE);
                mdseDialog.setVisibility(GONE);
                smallTextDialog.setImageDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.option_button_on)));

                if (showNavigator) {
                    if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                        if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                        } else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                        }
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                    }
                }
                if (showNavigator) {
                    rightPersonImage.setVisibility(VISIBLE);
                    photoBgFrame.setVisibility(View.VISIBLE);
                }
                break;
            // Shows the merchandise panel with the backdrop, using the same portrait choice as
            // type 0. Hiding removes only this panel and the backdrop.
            case 5:
                isSmallTextOpen = false;
                if (isShow) {
                    mdseDialog.setVisibility(VISIBLE);
                    if (showNavigator) {
                        if(StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                            if(StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")){
                                rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                            }else {
                                rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                            }
                        } else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                        }
                    }
                    if (showNavigator) {
                        rightPersonImage.setVisibility(VISIBLE);
                        photoBgFrame.setVisibility(VISIBLE);
                    }
                    smallTextDialog.setVisibility(GONE);
                    leftPersonImage.setVisibility(GONE);
                    stageInfoDialog.setVisibility(GONE);
                    textDialog.setVisibility(GONE);
                    shadowLinear.setVisibility(VISIBLE);
                } else {
                    mdseDialog.setVisibility(GONE);
                    shadowLinear.setVisibility(GONE);
                }
                // Runs on both show and hide. A selected TextView is what lets marquee ellipsizing
                // scroll, if the layout sets it.
                mdseName.setSelected(true);

                break;
            // Hides every panel and both portraits but leaves the backdrop untouched.
            case 4:
                isSmallTextOpen = false;
                textDialog.setVisibility(GONE);
                stageInfoDialog.setVisibility(GONE);
                mdseDialog.setVisibility(GONE);
                if (showNavigator) {
                    rightPersonImage.setVisibility(GONE);
                    photoBgFrame.setVisibility(View.GONE);
                }
                smallTextDialog.setVisibility(GONE);
                leftPersonImage.setVisibility(GONE);
                break;
        }
    }

    /**
     *
     * @param information String
     */
    public void setSmallTextContent(String information) {

        // The speaker shown is the user's name for navigator index 0, and otherwise the selected
        // navigator's name.
        if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
            textSpeakerName.setText(StaticVarRestore.gamePlayO.getUserName());
        } else {
            textSpeakerName.setText(StaticVarRestore.mNavSelector.getNavigatorName());
        }

        textContent.setText(information);

        textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));

        // Replacing the bubble's listener stops any setTextContent conversation that is running:
        // its remaining entries are skipped and its DialogFinishMethod is not called. A tap now
        // runs the full type-2 close.
        textDialogFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialogShow(true, 2);
                shadowLinear.setVisibility(GONE);
            }
        });
        setDialogShow(true, 3);
        if (showNavigator) {
            photoBgFrame.setBackgroundResource(R.drawable.photo_bg_on);
        }
    }

    public void closeShadowLinear() {

        // Also called from the type-2 close.
        if(shadowLinear != null) shadowLinear.setVisibility(GONE);
    }

    public void checkAndStopVoicePlaying() {
    }

    public void stopVoice() {

        checkAndStopVoicePlaying();
    }

    /**
     *
     * @param mStage StagePlayObject
     * @param onSkipClick OnClickListener
     * @param onEnterClick OnClickListener
     * @param buttonText String
     * @param preview boolean
     */
    public void setStageInformation(final StagePlayObject mStage, View.OnClickListener onSkipClick,
                                    View.OnClickListener onEnterClick, String buttonText, boolean preview) {
        // The arguments are kept in public fields for callers; mStage must be non-null, because it
        // is dereferenced below.
        this.mStage = mStage;
        this.onSkipClick = onSkipClick;
        this.onEnterClick = onEnterClick;
        this.buttonText = buttonText;
        this.preview = preview;

        // Hidden until a difficulty above zero is known. If the stage has no puzzle item, the
        // title, intro text and answer frames keep whatever the previous stage set.
        difficultyFrame.setVisibility(View.GONE);

        // Clearing the field triggers the TextWatcher, which disables the send button.
        hintAnswer.setText(null);
        final PuzzleItem itemInfo = StaticVarRestore.gamePlayO.getPuzzle().getItemBySpot(mStage.getSpotKeyId());
        if(itemInfo != null) {
            // A true status shows the question title with the unanswered frame; false shows the
            // cleared title with the stored answer.
            if(mStage.getTmAnswerStatusOld() == true) {
                puzzleTitle.setText(R.string.question);
                puzzleTitleIcon.setImageBitmap(GetRecyclableBitmap.img_catch(context,R.drawable.icon_stage_quiz));
                clearAnswer.setText(null);
                clearFrame.setVisibility(View.GONE);
                unclearFrame.setVisibility(View.VISIBLE);
            } else {
                puzzleTitle.setText(R.string.clear_title);
                puzzleTitleIcon.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.icon_stage_cleared));
                clearAnswer.setText(itemInfo.getAnswer());
                unclearFrame.setVisibility(View.GONE);
                clearFrame.setVisibility(View.VISIBLE);
            }
            //
            if(itemInfo.getIsHtml() == 1) {
                stageIntro.setText(HtmlCompat.fromHtml(itemInfo.getQuestionHtml(), 0));
            } else {
                stageIntro.setText(itemInfo.getQuestion());
            }
            //
            int difficulty = itemInfo.getDifficulty();
            if(difficulty > 0) {
                difficultyIcon1.setAlpha(0.1f);
                difficultyIcon2.setAlpha(0.1f);
                difficultyIcon3.setAlpha(0.1f);
                difficultyIcon4.setAlpha(0.1f);
                difficultyIcon5.setAlpha(0.1f);
                if(difficulty >= 5) {
                    difficultyIcon1.setAlpha(0.5f);
                    difficultyIcon2.setAlpha(0.5f);
                    difficultyIcon3.setAlpha(0.5f);
                    difficultyIcon4.setAlpha(0.5f);
                    difficultyIcon5.setAlpha(0.5f);
                } else if(difficulty >= 4) {
                    difficultyIcon1.setAlpha(0.5f);
                    difficultyIcon2.setAlpha(0.5f);
                    difficultyIcon3.setAlpha(0.5f);
                    difficultyIcon4.setAlpha(0.5f);
                } else if(difficulty >= 3) {
                    difficultyIcon1.setAlpha(0.5f);
                    difficultyIcon2.setAlpha(0.5f);
                    difficultyIcon3.setAlpha(0.5f);
                } else if(difficulty >= 2) {
                    difficultyIcon1.setAlpha(0.5f);
                    difficultyIcon2.setAlpha(0.5f);
                } else if(difficulty >= 1) {
                    difficultyIcon1.setAlpha(0.5f);
                }
                difficultyFrame.setVisibility(View.VISIBLE);
            } else {
                difficultyFrame.setVisibility(View.GONE);
            }
        }
        stageIntroScroll.scrollTo(0, 0);

        // A negative count is treated as 0. With more than one image, file names "0" to "n-1" are
        // listed (3 gives "0", "1", "2"). Otherwise the bitmap named "0" is decoded as a test: it
        // is used if it loads, and the stage's general image URI is used if not.
        int imgCount = mStage.getSpotImageCount();
        if(imgCount < 0) imgCount = 0;

        final ArrayList<String> list = new ArrayList<String>();
        if (imgCount > 1) {
            for (int count=0; count<imgCount; count+=1) {
                list.add(mStage.getStageImageUriByFileName(Integer.toString(count)).toString());
            }
        } else {
            if(GetRecyclableBitmap.img_catch(context, Uri.parse(mStage.getStageImageUriByFileName(Integer.toString(0)).toString())) != null){
                list.add(mStage.getStageImageUriByFileName(Integer.toString(0)).toString());
            } else {
                list.add(mStage.getStageImageUri(context).toString());
            }
        }
        // Turned into an array because it is passed as an intent extra.
        final String[] urlArray = new String[list.size()];
        list.toArray(urlArray);

        imageHintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer on the first URI with the orientation_reset flag set; the
                // array is fixed when the stage is loaded.
                Intent intent = new Intent(context, ImageHintActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("img", urlArray);
                intent.putExtra("selected", 0);
                intent.putExtra("orientation_reset", true);
                context.startActivity(intent);
            }
        });
        // The text hint button is always hidden here. The AR button appears only when the stage
        // passes its recognition check, and it reuses onEnterClick.
        hintButton.setVisibility(GONE);
        // AR cognition
        arHintButton.setVisibility(GONE);
        if(mStage.getStageRecognitionCheck()) {
            arHintButton.setVisibility(VISIBLE);
            arHintButton.setOnClickListener(onEnterClick);
        }

    }

    /**
     *
     * @param puzzleItem PuzzleItem
     */
    public void showPuzzleHint(final PuzzleItem puzzleItem) {
        // Called before anything reads the count, so the answer_count written below includes this
        // call's update.
        puzzleItem.setAnsCount();

        String answerWrongMsg = puzzleItem.getAnswerHintMsg();
        String title = puzzleItem.getAnswerHintTitle();
        String imgUri = puzzleItem.getAnswerHintImg();

        if (hintDialog != null) {
            hintDialog.cancel();
        }
        // The DialogMethod given here opens a warning dialog; the one given to that dialog shows
        // the stored answer and logs a show_answer row.
        hintDialog = PuzzleDialog.PuzzleLongDialog(context, title,
                R.color.dialog_blue, answerWrongMsg, R.color.gray14, imgUri, R.drawable.image_dialog_ottergame_hint,
                R.string.got_it, null, -1, null, new PuzzleDialog.DialogMethod() {
                    @Override
                    public void dialogOnClick() {
                        Dialog dialog = PuzzleDialog.PuzzleLongDialog(context, context.getString(R.string.puzzle_answer_warning_title),
                                R.color.dialog_blue, context.getString(R.string.puzzle_answer_warning_content),
                                R.color.dialog_red, null, R.drawable.image_dialog_ottergame_help,
                                R.string.puzzle_answer_no, null, R.string.puzzle_answer_yes, new PuzzleDialog.DialogMethod() {
                                    @Override
                                    public void dialogOnClick() {
                                        Dialog dialog = PuzzleDialog.PuzzleShortDialog(context, context.getString(R.string.check_answer),
                                                R.color.dialog_blue, puzzleItem.getAnswer(), R.color.gray14, null, R.drawable.image_dialog_ottergame_help,
                                                R.string.got_it, null);
                                        // The answer dialog is shown only if PuzzleDialog returned
                                        // one.
                                        if(dialog != null) {
                                            dialog.show();
                                        }
                                        // The show_answer row is written on its own thread so that
                                        // the database insert does not run on the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ContentValues cv = new ContentValues();
                                                cv.put("puzzle_item_id", puzzleItem.getId());
                                                cv.put("puzzle_id", puzzleItem.getPuzzleId());
                                                cv.put("guide_id", puzzleItem.getGuideId());
                                                cv.put("spot_key_id", puzzleItem.getSpotKeyId());
                                                UserObject user = StaticVarRestore.getUser(context);
                                                long userId;
                                                if(user != null) {
                                                    userId = user.getUserId();
                                                } else {
                                                    CallDBSQLMethod.getUserTokenData(context);
                                                    if(user != null) {
                                                        userId = user.getUserId();
                                                    } else {
                                                        userId = -1;
                                                    }
                                                }
                                                cv.put("user_id", userId);
                                                cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                                cv.put("type", "show_answer");
                                                CallDBSQLMethod.InsertDataBaseData(context, "puzzle_record_data", cv);
                                            }
                                        }).start();
                                    }
                                }, null);
                        if(dialog != null) {
                            dialog.show();
                        }
                    }
                });
        hintDialog.show();

        // Two writes on one background thread: first answer_count is updated on the matching
        // puzzle_item_data row (id 42 gives the clause "puzzle_item_id = 42"), then an
        // answer_hint_click row is inserted. The thread is not joined, so the dialog appears
        // without waiting for either write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("answer_count", puzzleItem.getAnsCount());
                CallDBSQLMethod.UpdateDataBaseData(context, cv, "puzzle_item_data",
                        "puzzle_item_id = " + puzzleItem.getId());
                cv = new ContentValues();
                cv.put("puzzle_id", puzzleItem.getPuzzleId());
                cv.put("puzzle_item_id", puzzleItem.getId());
                cv.put("guide_id", puzzleItem.getGuideId());
                cv.put("spot_key_id", puzzleItem.getSpotKeyId());
                UserObject user = StaticVarRestore.getUser(context);
                long userId;
                if(user != null) {
                    userId = user.getUserId();
                } else {
                    CallDBSQLMethod.getUserTokenData(context);
                    if(user != null) {
                        userId = user.getUserId();
                    } else {
                        userId = -1;
                    }
                }
                cv.put("user_id", userId);
                cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                cv.put("type", "answer_hint_click");
                CallDBSQLMethod.InsertDataBaseData(context, "puzzle_record_data", cv);
            }
        }).start();
    }

    /**
     * Clears the bitmaps of the image views in ivList.
     */
    public void onConversationDialogOldDestroyed(){

        // A null list or null entries are skipped; bitmaps are only detached here, not recycled.
        if(ivList!=null){
            for(ImageView iv:ivList){
                if(iv!=null){
                    iv.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * recycle Bitmap by ImageView which was setImageBitmap.
     */
    private void unbindDrawables(){

        // recycle() frees the pixel memory at once, and a recycled bitmap must not be drawn again,
        // so each view is cleared right after its bitmap is recycled.
        if(recycleImageViewList!=null){
            for (ImageView iv:recycleImageViewList){
                Drawable drawable = iv.getDrawable();
                if(drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    Bitmap bmp = bitmapDrawable.getBitmap();
                    if(bmp!=null){
                        bmp.recycle();
                    }
                }
                iv.setImageBitmap(null);
            }
        }
    }

    /**
     * Detaches background callbacks and removes child views recursively.
     * @param view View
     */
    private void unbindDrawables(View view) {

        // Clearing the callback stops the background drawable from keeping a reference back to its
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited depth-first before their parent's children are removed. Exceptions
        // from removeAllViews are swallowed; AdapterView subclasses, for example, throw from that
        // call.
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                unbindDrawables(((ViewGroup) view).getChildAt(index));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            }
            catch (Exception e){
            }
        }
    }
}
