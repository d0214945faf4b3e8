/*
 * Shows a full-screen overlay built from one inflated layout that holds several content panels: a
 * talk bubble, stage info, merchandise, puzzle, AR and a finish gallery, plus a small audio
 * player. Callers fill a panel with one of the set… methods, which bind texts, images and click
 * listeners, and then display it through setDialogShow's numbered types. setDialogShow type 2
 * closes every panel, fires a one-shot close listener, releases the local stage MediaPlayer and
 * stops the shared StaticVarRestore.voicePlayer. Stage audio uses the field mp, whose SeekBar is
 * moved by a Handler loop every 300 ms, while merchandise audio goes through the shared voice
 * player. StaticVarRestore.gamePlayO and the navigator selector are read from construction onward,
 * so they must be ready before this view is built. The nested ImagePagerAdapter feeds the finish
 * panel's ViewPager.
 */
package com.lorrelin.jinsha.object;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.ExtendedViewPager;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.bitmap.ImagePagerActivity;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.settings.NavigatorSelector;
import com.lorrelin.jinsha.settings.NotificationSettings;
import com.lorrelin.jinsha.utility.MediaVoicePlayer;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 包含對話框的Object <br>
 * <br>
 * onConversationDialogDestroyed<br>
 * 必須放在onDestroy中的object<br>
 * 會停止音效播放+清除播放元件<br>
 */
public class ConversationDialog extends FrameLayout {
    private String TAG = "ConversationDialog";
    /**
     * Callback run by setTextContent's tap handler once the user taps past the last conversation
     * entry, right after all panels are closed with type 2.
     */
    public interface DialogFinishMethod {
        void afterDialogFinish();
    }

    /**
     * Index of the conversation entry now on screen; setTextContent resets it to 0 and each tap
     * advances it by one.
     */
    int textCount = 0;
    /**
     * Flipped by setTextContent whenever the speaker id changes between entries, and forced to 1
     * by any entry whose id is 9.
     */
    int dialogDirection = 0;// 0=右側,1=左側
    /**
     * Public flag read by the merchandise sound button, the merchandise auto-play path and
     * checkAndStopVoicePlaying to choose between pausing and starting the shared voice player.
     */
    public boolean isSoundPlaying = false;
    /**
     * Set to true only by setDialogShow type 3 and to false by types 0, 1, 2, 4 and 5;
     * checkIsSmallTextDialogOpen reports it.
     */
    boolean isSmallTextOpen = false;
    Context context;
    /**
     * Last type passed to setDialogShow, stored even for values the switch does not handle.
     */
    public int showType;

    /**
     * Filled from the navigator selector in setNavigatorImage; index 0 or index 1 is passed to the
     * image loaders depending on which panel is shown.
     */
    String[] navigator = null;
    boolean showNavigator = true;

    /**
     * Image views whose bitmaps unbindDrawables() recycles; filled in the constructor and again by
     * each setNavigatorImage call.
     */
    ArrayList<ImageView> recycleImageViewList;
    /**
     * Image views cleared by onConversationDialogDestroyed when this list is not null.
     */
    ArrayList<ImageView> ivList;

    int orientation;

    FrameLayout basedFrame;
    LinearLayout shadowLinear;
    FrameLayout photoBgFrame;

    ImageView smallTextDialog;
    ImageView leftPersonImage;

    View stageInfoDialog;
    View stageTypeLinear;
    TextView stageType;
    TextView stageAddress;
    ImageView stageImage;
    TextView stageId;

    LinearLayout mdseDialog;
    LinearLayout mdseInfoDialogLinear;
    TextView mdseName;
    TextView mdseIntro;
    ScrollView mdseIntroScroll;
    CircleImageView mdseCloseImg;
    ImageView mdseCloseImage;
    ImageView mdseImage;
    TextView mdsePrice;
    LinearLayout mdseBuyButton;
    LinearLayout mdseLeaveButton;
    TextView mdseBuyButtonText;
    TextView mdseLeaveButtonText;
    LinearLayout mdsePlayingButton;
    TextView mdsePlayingButtonText;
    ImageView mdsePlayingButtonImg;

    LinearLayout textDialog;
    LinearLayout textDialogFrame;
    TextView textContent;
    TextView stageName;
    TextView stageIntro;
    ScrollView stageIntroScroll;

    TextView textSpeakerName;

    LinearLayout adInfoDialogLinear;

    TextView adName;
    TextView adIntro;
    ScrollView adIntroScroll;
    ImageView adImage;
    CircleImageView adDialogCloseImage;
    ImageView adCloseImage;
    LinearLayout adEnterButton;
    TextView adEnterButtonText;
    ImageView adEnterButtonImage;

    View puzzleInfoDialog;
    ScrollView puzzleInfoScroll;
    TextView puzzleIntro;
    EditText puzzleInput;
    Button puzzleSend;
    ImageView puzzleBanner;

    View arInfoDialog;
    ImageView arImage;
    View arPhotoBtn;
    ScrollView arIntroScroll;

    View finishInfoDialog;
    ScrollView finishInfoScroll;
    ExtendedViewPager finishPager;
    LinearLayout finishPagerSelectionFrame;
    TextView finishName;
    TextView finishIntro;
    View finishArBtn;

    ArrayList<ImageView> imageSelectionViews;

    Dialog ansCorrectDialog;
    Dialog ansWrongDialog;
    /**
     * Kept in a field so the reveal dialog's own button handler can reach it and dismiss it.
     */
    Dialog customDialog;
    Dialog hintDialog;

    public boolean preview;//預覽模式

    public OnClickListener onSkipClick;
    public OnClickListener onEnterClick;
    public String buttonText;

    TextView mediaName;
    //播放器物件
    Button play, pause;
    TextView currentTime, totalTime;
    SeekBar sb;

    /**
     * Player for the stage audio in playerFrame; created in initialSpotMediaPlayer and stopped,
     * released and set to null by setStageInformation, setDialogShow type 2 and
     * onConversationDialogDestroyed, so every use checks it for null first.
     */
    MediaPlayer mp;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the view;
     * start and updatesb run on that thread.
     */
    Handler handler = new Handler();
    /**
     * True while a finger is down on the SeekBar, so updatesb does not drag the thumb away from
     * the user mid-drag.
     */
    boolean sbPressed = false;
    /**
     * Set when the SeekBar is released exactly at the clip length; while it is true updatesb
     * leaves the progress alone, and completion clears it.
     */
    boolean end = false;
    /**
     * Clip length in milliseconds, used as the SeekBar maximum and for the total time label.
     */
    int Duration;
    /**
     * -1 means no pending seek; otherwise it holds the position where the user released the
     * SeekBar, which the next updatesb tick shows once in place of getCurrentPosition.
     */
    int mPosition = -1;

    Timer timer;
    /**
     * Seconds left on the puzzle lock countdown; set to 10 on a wrong answer and decremented by
     * the timer task.
     */
    int time;

    PuzzleItem puzzleItem;

    //Target 以欄位保存,避免被GC回收
    Target spotTarget;
    Target arTarget;

    /**
     * Posts start rather than calling it directly, then swaps the buttons so pause is offered.
     */
    private View.OnClickListener playlis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.post(start);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Starts playback and launches the progress loop; the null check is needed because mp may have
     * been released between the post and this run.
     */
    Runnable start = new Runnable() {
        @Override
        public void run() {
            if (mp != null) {
                mp.start();
                handler.post(updatesb);
            }

		}
	};

	/**
	 * Progress loop: it reschedules itself every 300 ms only while mp is playing, so a pause, a
	 * completion or a release ends the loop, and start must post it again.
	 */
	Runnable updatesb = new Runnable() {
		@Override
		public void run() {
			if (mp != null && mp.isPlaying()) {
				if (!sbPressed && !end)
				{
					// After a seek, the released position is used once and the sentinel is
					// restored, so later ticks read the player again.
					if(mPosition >= 0)
					{
						sb.setProgress(mPosition);
						mPosition = -1;
					}
					else
					{
						mp.getCurrentPosition();
						sb.setProgress(mp.getCurrentPosition());
					}
				}
				handler.postDelayed(updatesb, 300);
			}

		}
	};

	private View.OnClickListener pauselis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mp != null) {
				mp.pause();
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			}

		}
	};

	private SeekBar.OnSeekBarChangeListener sbLis = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Formats milliseconds as mm:ss; for 125000 ms the minutes are 2 and the seconds are
			// 125 - 120 = 5, which gives 02:05.
			String runtime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress),

					TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)));

			currentTime.setText(runtime);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the drag ends, not on every progress change; the target is kept in
			// mPosition so the next tick shows it even if the player has not caught up yet.
			if (mp != null) {
				int i = seekBar.getProgress();
				Log.e("ReleaseSeekBar", Integer.toString(i));
				// Releasing at the very end, with progress equal to getDuration, sets end so the
				// loop stops overwriting the thumb.
				if (i == mp.getDuration()) {
					end = true;
				} else {
					end = false;
				}
				mPosition = i;
				mp.seekTo(seekBar.getProgress());
			}

		}

	};
	/**
	 * Rewinds to 0 and resets the thumb, the buttons, the pending seek and the end flag, so the
	 * next play tap restarts the clip from the beginning.
	 */
	private MediaPlayer.OnCompletionListener compLis = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(0);
				if (sb != null) {
					sb.setProgress(0);
				}
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				mPosition = -1;
				if (end) {
					end = false;
				}
			}
		}
	};

    boolean answerOn = false;
    /**
     * The two direction modes exclude each other because each setter turns the other off;
     * openTutorial picks its hint text from them.
     */
    boolean indoorDirectionMode = false, outdoorGpsDirectionMode = false;
    boolean alertOn = false, voiceResume = false;

    boolean changeApply = false;

    //要播放的音檔類型(景點,商品)
    final int SOUND_TYPE_SPOT = 0;
    /**
     * Passed to updateSoundPlaying to say which panel's sound state is changing.
     */
    final int SOUND_TYPE_MDSE = 1;

    /**
     * Builds the view tree once: inflates the layout, looks up every panel's views, paints the
     * fixed backgrounds, creates a new navigator selector and loads the navigator portrait, then
     * adds the inflated tree as this frame's only child.
     */
    public ConversationDialog(final Context context, final boolean tutorialShow) {
        super(context);

        this.context = context;

        orientation = context.getResources().getConfiguration().orientation;

        indoorDirectionMode = false;

        recycleImageViewList = new ArrayList<ImageView>();

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set by hand before addView below.
        v = inflater.inflate(R.layout.layout_conversation_dialog, null);
        basedFrame = (FrameLayout) v.findViewById(R.id.conversationDialog);
        shadowLinear = (LinearLayout) v.findViewById(R.id.conversationDialogShadow);
        // Tapping the mask closes every panel with type 2 and resets the photo background, but
        // only if some panel is visible; the mask itself is hidden either way.
        shadowLinear.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getDialogShowStatus()) {
                    setDialogShow(true, 2);
                    photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);
                }
                v.setVisibility(View.GONE);

            }
        });
        photoBgFrame = (FrameLayout) v.findViewById(R.id.photoBgFrame);
        photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);

        smallTextDialog = (ImageView) v.findViewById(R.id.smallTextDialog);
        // Each image view added to recycleImageViewList has its bitmap recycled by
        // unbindDrawables().
        recycleImageViewList.add(smallTextDialog);
        leftPersonImage = (ImageView) v.findViewById(R.id.leftPersonImage);
        recycleImageViewList.add(leftPersonImage);

        stageInfoDialog = v.findViewById(R.id.stageInfoDialog);
        stageTypeLinear = v.findViewById(R.id.stageTypeLinear);
        stageType = (TextView) v.findViewById(R.id.stageType);
        stageAddress = (TextView) v.findViewById(R.id.stageAddress);
        stageImage = (ImageView) v.findViewById(R.id.spotImage);
        stageId = (TextView) v.findViewById(R.id.stageId);

        mdseDialog = (LinearLayout) v.findViewById(R.id.mdseInfoDialog);
        mdseInfoDialogLinear = (LinearLayout) v.findViewById(R.id.mdseInfoDialogLinear);
        mdseInfoDialogLinear.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_cloud02_bg_with_picbg)));
        mdseName = (TextView) v.findViewById(R.id.mdseName);
        mdseIntro = (TextView) v.findViewById(R.id.mdseIntro);
        mdseIntroScroll = (ScrollView) v.findViewById(R.id.mdseIntroScroll);
        mdseIntroScroll.scrollTo(0, 0);
        mdseCloseImg = (CircleImageView) v.findViewById(R.id.mdseDialogCloseImage);
        mdseCloseImage = (ImageView) v.findViewById(R.id.mdseCloseImage);
        mdseCloseImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.guide_return));
        recycleImageViewList.add(mdseCloseImg);
        mdseImage = (ImageView) v.findViewById(R.id.mdseImage);
        recycleImageViewList.add(mdseImage);
        mdsePrice = (TextView) v.findViewById(R.id.mdsePrice);
        mdseBuyButton = (LinearLayout) v.findViewById(R.id.mdseBuyingButton);
        mdseLeaveButton = (LinearLayout) v.findViewById(R.id.mdseLeaveButton);
        mdseBuyButtonText = (TextView) v.findViewById(R.id.mdseBuyingButtonText);
        mdseLeaveButtonText = (TextView) v.findViewById(R.id.mdseLeaveButtonText);
        mdsePlayingButton = (LinearLayout) v.findViewById(R.id.mdseSoundButton);
        mdsePlayingButtonText = (TextView) v.findViewById(R.id.mdseSoundButtonText);
        mdsePlayingButtonImg = (ImageView) v.findViewById(R.id.mdseSoundButtonImg);
        recycleImageViewList.add(mdsePlayingButtonImg);

        textDialog = (LinearLayout) v.findViewById(R.id.textDialog);
        textDialogFrame = (LinearLayout) v.findViewById(R.id.textDialogFrame);
        textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
        textContent = (TextView) v.findViewById(R.id.textContent);
        stageName = (TextView) v.findViewById(R.id.stageName);
        stageIntro = (TextView) v.findViewById(R.id.stageIntro);
        stageIntroScroll = (ScrollView) v.findViewById(R.id.stageIntroScroll);
        stageIntroScroll.scrollTo(0, 0);

        textSpeakerName = (TextView) v.findViewById(R.id.textSpeakerName);

        // A new selector replaces the shared one each time this view is built. setNavigatorImage
        // reads it right away and also loads into mdseCloseImg, so this call must stay after that
        // lookup.
        StaticVarRestore.mNavSelector = new NavigatorSelector(context);
        setNavigatorImage();

        adInfoDialogLinear = (LinearLayout) v.findViewById(R.id.adInfoDialogLinear);
        adName = (TextView) v.findViewById(R.id.adName);
        adIntro = (TextView) v.findViewById(R.id.adIntro);
        adIntroScroll = (ScrollView) v.findViewById(R.id.adIntroScroll);
        adImage = (ImageView) v.findViewById(R.id.adImage);
        adDialogCloseImage = (CircleImageView) v.findViewById(R.id.adDialogCloseImage);
        // Closes all panels and also hides the mask.
        adDialogCloseImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialogShow(false, 2);
                shadowLinear.setVisibility(View.GONE);
            }
        });
        adCloseImage = (ImageView) v.findViewById(R.id.adCloseImage);
        adEnterButton = (LinearLayout) v.findViewById(R.id.adEnterButton);
        adEnterButtonText = (TextView) v.findViewById(R.id.adEnterButtonText);
        adEnterButtonImage = (ImageView) v.findViewById(R.id.adEnterButtonImage);

        puzzleInfoDialog = v.findViewById(R.id.puzzleInfoDialog);
        puzzleInfoScroll = (ScrollView) v.findViewById(R.id.puzzleIntroScroll);
        puzzleIntro = (TextView) v.findViewById(R.id.puzzleIntro);
        puzzleInput = (EditText) v.findViewById(R.id.puzzleInput);
        puzzleSend = (Button) v.findViewById(R.id.puzzleSend);
        puzzleBanner = (ImageView) v.findViewById(R.id.puzzleBanner);

        arInfoDialog = v.findViewById(R.id.arInfoDialog);
        arImage = (ImageView) v.findViewById(R.id.arImage);
        arPhotoBtn = v.findViewById(R.id.arPhotoBtn);
        arIntroScroll = (ScrollView) v.findViewById(R.id.arIntroScroll);

        finishInfoDialog = v.findViewById(R.id.finishInfoDialog);
        finishInfoScroll = (ScrollView) v.findViewById(R.id.finishInfoScroll);
        finishPager = (ExtendedViewPager) v.findViewById(R.id.view_pager);
        finishPagerSelectionFrame = (LinearLayout) v.findViewById(R.id.imageSelectionFrame);
        finishName = (TextView) v.findViewById(R.id.finishName);
        finishIntro = (TextView) v.findViewById(R.id.finishIntro);
        finishArBtn = v.findViewById(R.id.finishArBtn);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(contentParams);

        addView(v);

        // Shown or hidden by setStageInformation according to the stage's voice flag.
        playerFrame = v.findViewById(R.id.playerFrame);
    }

    /**
     * 設定導航列顯示與否
     *
     * @param show 顯示與否
     */
    public void setNavigatorShow(boolean show) {
        // Only hides the photo frame; passing true later does not make it visible again in this
        // method.
        showNavigator = show;
        if (!showNavigator) {
            photoBgFrame.setVisibility(View.GONE);
        }
    }

    View playerFrame;

    /**
     * initialize media player to play sightseeing spot's voice
     *
     * @param mSpot current Sightseeing Spot
     */
    public void initialSpotMediaPlayer(StagePlayObject mSpot) {
        // Rebinds the player widgets, creates mp from the stage's voice URI and, if that works,
        // wires the listeners, shows the total length and starts playing at once.
        // MediaPlayer.create returns null on failure; then nothing is wired and the play button
        // stays visible.
        end = false;
        play = (Button) v.findViewById(R.id.play);
        pause = (Button) v.findViewById(R.id.pause);
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
        sb = (SeekBar) v.findViewById(R.id.sb);
        // Returning false lets the SeekBar handle the touch as usual; this listener only records
        // whether a finger is down.
        sb.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    sbPressed = true;
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    sbPressed = false;
                return false;
            }
        });
        currentTime = (TextView) v.findViewById(R.id.currentTime);
        totalTime = (TextView) v.findViewById(R.id.totalTime);
        mediaName = (TextView) v.findViewById(R.id.mediaName);
        mediaName.setText(mSpot.getStageName());

        String pathUri = mSpot.getStageVoiceUri();
        Uri uriPath = Uri.parse(pathUri);
        mp = MediaPlayer.create(context, uriPath);

        if (mp != null) {
            play.setOnClickListener(playlis);
            pause.setOnClickListener(pauselis);
            sb.setOnSeekBarChangeListener(sbLis);
			/* max time and total time viewProperties */
            Duration = mp.getDuration();
            sb.setMax(Duration);
            sb.setProgress(0);
            mp.setOnCompletionListener(compLis);

            String runtime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Duration),

					TimeUnit.MILLISECONDS.toSeconds(Duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Duration)));

            // The same mm:ss formatting applied to zero, which yields 00:00.
            String init = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(0), TimeUnit.MILLISECONDS.toSeconds(0) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0)));

            currentTime.setText(init);
            totalTime.setText(runtime);

            v.findViewById(R.id.playerFrame).setVisibility(View.VISIBLE);

            // Auto-plays: posts start and shows the pause button, as if play had been tapped.
            handler.post(start);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        }


    }

    /**
     * get Navigator Icon by getNavigator function
     */
    public void setNavigatorImage() {
        // Loads the same round image into the right portrait and into the merchandise close
        // button. That image is the user's own when the navigator index is 0 and the user image
        // URI does not contain "null_string", and navigator[0] otherwise.
        rightPersonImage = (CircleImageView) v.findViewById(R.id.profile_image);
        recycleImageViewList.add(rightPersonImage);
        rightPersonImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        navigator = StaticVarRestore.mNavSelector.getNavigator();
        if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
            if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {

                BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, navigator[0]);
                BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, navigator[0]);
            } else {// 顯示會員頭像
                BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, StaticVarRestore.gamePlayO.getUserImageUri());
                BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, StaticVarRestore.gamePlayO.getUserImageUri());

            }
        } else {
            /* 使用導航圖像的URI顯示在圖像元件上 */
            BitmapUtils.setRoundBitmapDrawableByUri(rightPersonImage, context, navigator[0]);
            BitmapUtils.setRoundBitmapDrawableByUri(mdseCloseImg, context, navigator[0]);
        }
    }

    CircleImageView rightPersonImage;

    /**
     * Root of the inflated layout; every findViewById in this class goes through it.
     */
    View v;

    /**
     * 設定小謎題頁面
     *
     * @param map     地圖類型,0與其他值使用不同的標題圖
     * @param mSpot   要設定的景點
     * @param onClick 送出答案後呼叫
     */
    public void setPuzzleAnswer(int map, final StagePlayObject mSpot, final OnAnswerSend onClick, final OnAnswerSend hideKeyboard) {
        // Returns before showing the puzzle panel when the spot, its puzzle item or its answer is
        // null. In the last case the banner and question are already set, and the send button's
        // listener is left as it was.
        if (mSpot == null) {
            return;
        }
        puzzleItem = mSpot.getPuzzleItem();
        if (puzzleItem == null) {
            return;
        }
        puzzleInfoScroll.scrollTo(0, 0);
        if (map == 0) {
            puzzleBanner.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.image_mlion_stagetitle));
        } else {
            puzzleBanner.setImageBitmap(GetRecyclableBitmap.img_catch(context, R.drawable.image_tlion_stagetitle));
        }
        // Clears any text typed for an earlier puzzle.
        puzzleInput.setText(null);
        puzzleIntro.setText(puzzleItem.getQuestion());
        final String answer = puzzleItem.getAnswer();
        if (answer == null) {
            return;
        }
        // Each tap first reports -1 so the caller can hide the keyboard, then compares the input
        // with the answer by exact String equality, so case and spaces count.
        puzzleSend.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hideKeyboard != null) {
                    hideKeyboard.onSend(-1);
                }
                if (onClick != null) {
                    if (answer != null) {
                        if (answer.equals(puzzleInput.getText().toString())) {
                            answerOn = false;
                            // Removing the listener keeps a second tap from reporting the correct
                            // answer again.
                            puzzleSend.setOnClickListener(null);
                            onClick.onSend(0);
                        } else {
                            // The wrong-attempt count is kept on the puzzle item, so it persists
                            // for the same spot when the panel is rebuilt.
                            puzzleItem.setAnsCount();

                            // From the third wrong attempt on, the answer is revealed in a
                            // non-cancelable dialog and onSend is not called. Attempts one and two
                            // lock the button for a countdown and report onSend(1).
                            if (puzzleItem.getAnsCount() >= 3) {
                                String ans = context.getString(R.string.monthly_map_answer_hint) + "「" + answer + "」";
                                customDialog = SystemDialog.SpotDialog(context, ans, R.drawable.image_dialog_lion_wrong, new SystemDialog.SystemDialogMethod() {

                                    @Override
                                    public void systemDialogOnClick() {
                                        customDialog.dismiss();
                                    }
                                });
                                customDialog.setCancelable(false);
                                if (customDialog != null) {
                                    customDialog.show();
                                }
                            } else {
                                puzzleSend.setEnabled(false);
                                puzzleSend.setBackground(new BitmapDrawable(context.getResources(), GetRecyclableBitmap.img_catch(context, R.drawable.button_greyrectangle_locked)));
                                final String ans = context.getString(R.string.monthly_map_answer_lock);
                                // The button shows 10 at once. Ticks start after 1 s and repeat
                                // every 1 s, showing 9 down to 0, and the tick after 0 re-enables
                                // the button, so the lock lasts about 11 s.
                                time = 10;
                                puzzleSend.setText(ans + "(" + time + ")");

                                timer = new Timer();
                                timer.scheduleAtFixedRate(new TimerTask() {

                                    @Override
                                    public void run() {
                                        ((Activity) context).runOnUiThread(new Runnable() {

                                            // This Runnable runs on the UI thread because the
                                            // TimerTask fires on the Timer's own thread, so the
                                            // context must be an Activity. cancel() here resolves
                                            // to the enclosing TimerTask, and timer.cancel() also
                                            // ends the Timer's thread.
                                            @Override
                                            public void run() {
                                                if (puzzleSend == null) {
                                                    cancel();
                                                }
                                                if (time == 0) {
                                                    puzzleSend.setEnabled(true);
                                                    puzzleSend.setBackgroundResource(R.drawable.on_puzzle_send_click);
                                                    puzzleSend.setText(R.string.send);
                                                    timer.cancel();
                                                } else {
                                                    time--;
                                                    puzzleSend.setText(ans + "(" + time + ")");
                                                }
                                            }
                                        });

                                    }
                                }, 1000, 1000);
                                onClick.onSend(1);
                            }
                        }
                    }

                }
            }
        });
        // Only the AR and finish panels are hidden here; the stage panel and the others keep their
        // state.
        arInfoDialog.setVisibility(View.GONE);
        finishInfoDialog.setVisibility(View.GONE);
        puzzleInfoDialog.setVisibility(View.VISIBLE);
    }

    /**
     * @param mSpot   要設定的景點
     * @param onClick 呼叫啟動AR的動作
     */
    public void setARInfo(StagePlayObject mSpot, final View.OnClickListener onClick) {
        // Clears the previous stamp first so it does not show while Picasso loads the new one into
        // arTarget. The stamp is looked up by the spot key id in the first activity of the game's
        // list; a spot with no stamp leaves the image empty.
        if (mSpot == null) {
            return;
        }
        arIntroScroll.scrollTo(0, 0);
        arImage.setImageBitmap(null);
        //取得景點對應的stamp
        StampObject mSpotStamp = ((ActivityObject) StaticVarRestore.gamePlayO.getActivityList().get(0)).getStampByKeyId(mSpot.getSpotKeyId());

        //把stamp圖載入ImageView
        if (mSpotStamp != null) {

            arTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    arImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.with(context)
                    .load(Uri.parse(mSpotStamp.getImageUri()))
                    .noFade()
                    .into(arTarget);
        }
        arPhotoBtn.setOnClickListener(onClick);
        finishInfoDialog.setVisibility(View.GONE);
        arInfoDialog.setVisibility(View.VISIBLE);
    }

    /**
     * @param mSpot   要設定的景點
     * @param onClick 呼叫啟動AR的動作
     */
    public void setFinishInfo(StagePlayObject mSpot, final OnClickListener onClick) {
        // Fills the finish panel's texts and AR button, builds the gallery from the spot's images
        // and shows the panel; a null spot changes nothing.
        if (mSpot == null) {
            return;
        }
        finishInfoScroll.scrollTo(0, 0);

        finishName.setText(mSpot.getStageName());
        finishIntro.setText(mSpot.getStageIntro());
        finishArBtn.setOnClickListener(onClick);

        String[] arr;
        int spotCount = mSpot.getSpotImageCount();

        // A negative image count is treated as zero.
        if (spotCount < 0) {
            spotCount = 0;
        }

        ArrayList<String> imgList = new ArrayList<String>();
        // Example: a count of 3 gives file names "0", "1" and "2". A count of 0 or 1 uses file "0"
        // if it decodes, and the stage's default image URI otherwise, so imgList always holds at
        // least one entry.
        if (spotCount > 1) {
            for (int i = 0; i < spotCount; i++) {
                imgList.add(mSpot.getStageImageUriByFileName(Integer.toString(i)).toString());
            }
        } else if (GetRecyclableBitmap.img_catch(context, Uri.parse(mSpot.getStageImageUriByFileName(Integer.toString(0)).toString())) != null) {
            imgList.add(mSpot.getStageImageUriByFileName(Integer.toString(0)).toString());
        } else {
            imgList.add(mSpot.getStageImageUri(context).toString());
        }
        arr = (String[]) imgList.toArray(new String[0]);

        if (arr != null && arr.length > 0) {
            finishPager.setAdapter(new ImagePagerAdapter(context, arr));
            // Dots are refreshed from getCurrentItem whenever the scroll state changes, not in
            // onPageSelected.
            finishPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    int pager = finishPager.getCurrentItem();
                    updatePagerSelectedViews(pager);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }
            });
            // One 15 dp dot per image is rebuilt on each call; the frame is emptied first so dots
            // from an earlier spot do not pile up.
            imageSelectionViews = new ArrayList<ImageView>();
            finishPagerSelectionFrame.removeAllViews();
            for (int count = 0; count < arr.length; count++) {
                ImageView img = new ImageView(context);
                int sizePx = (int) BitmapUtils.convertDpToPixel(context, 15);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizePx, sizePx);
                img.setLayoutParams(layoutParams);
                Picasso.with(context).load(R.drawable.icon_page_off).into(img);
                finishPagerSelectionFrame.addView(img);
                imageSelectionViews.add(img);
            }
            updatePagerSelectedViews(0);
        }

        finishInfoDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the on icon into the dot whose list index equals pageIndex and the off icon into all
     * the others; an index outside the list turns every dot off.
     */
    private void updatePagerSelectedViews(final int pageIndex) {
        if (imageSelectionViews != null) {
            for (ImageView view : imageSelectionViews) {
                if (imageSelectionViews.indexOf(view) == pageIndex) {
                    Picasso.with(context).load(R.drawable.icon_page_on).into(view);
                } else {
                    Picasso.with(context).load(R.drawable.icon_page_off).into(view);
                }
            }
        }
    }

    public void closeTutorial() {
        //關閉遊戲說明
        setDialogShow(true, 2);
        // Resets the photo background to its off state; the mask is hidden even when no panel was
        // open.
        photoBgFrame.setBackgroundResource(R.drawable.photo_bg_off);
        shadowLinear.setVisibility(View.GONE);
    }

    /**
     * Set indoor mode<br>
     * 設定室內模式<br>
     *
     * @param indoorDirectionMode
     */
    public void setIndoorDirectionMode(boolean indoorDirectionMode) {
        // Turning indoor mode on or off always clears the outdoor mode.
        this.indoorDirectionMode = indoorDirectionMode;
        this.outdoorGpsDirectionMode = false;
    }

    /**
     * Set Outdoor GPS mode<br>
     * 設定戶外的GPS模式<br>
     *
     * @param outdoorGpsDirectionMode
     */
    public void setOutdoorGpsDirectionMode(boolean outdoorGpsDirectionMode) {
        this.outdoorGpsDirectionMode = outdoorGpsDirectionMode;
        this.indoorDirectionMode = false;
    }

    public void openTutorial() {
        String str = "";
        // Outdoor GPS mode takes priority over indoor mode; with neither, the generic search hint
        // is shown.
        if (outdoorGpsDirectionMode) {
            str = context.getString(R.string.outdoor_gps_direction_mode_tutorial);
            setSmallTextContent(str);
        } else if (indoorDirectionMode) {
            str = context.getString(R.string.indoor_direction_mode_tutorial);
            setSmallTextContent(str);
        } else {
            str = context.getString(R.string.search_place);
            setSmallTextContent(str);
        }

        // When the game step equals the stage count and that step has a conversation list, its
        // first entry replaces the mode hint; setSmallTextContent then runs twice and the second
        // text stays.
        if (StaticVarRestore.gamePlayO.getGameStep() == StaticVarRestore.gamePlayO.getStageList().size() && StaticVarRestore.gamePlayO.getConversationArray(StaticVarRestore.gamePlayO.getStageList().size(), 0) != null) {
            setSmallTextContent(((ConversationObject) StaticVarRestore.gamePlayO.getConversationArray(StaticVarRestore.gamePlayO.getStageList().size(), 0).get(0)).conversation);
        }

        shadowLinear.setVisibility(View.VISIBLE);
    }

    /**
     * 開啟對話框
     * 
     * @param stringID
     *            info
     */
    public void setAndOpenInformation(String stringID, OnDialogCloseListener listener) {
        // Shows the given text in the small dialog and stores the listener; setDialogShow type 2
        // clears the field and calls the listener once.
        alertOn = true;
        String str = "";
        str = stringID;

        setSmallTextContent(str);
        shadowLinear.setVisibility(View.VISIBLE);
        this.onClose = listener;
    }

    /**
     * @return right Person Image
     */
    public FrameLayout getRightPersonImage() {
        // Returns the photo frame that holds the portrait, not the portrait view itself.
        return photoBgFrame;
    }

    public interface OnDialogCloseListener {
        public void onDialogClose();
    }

    OnDialogCloseListener onClose;

    /**
     * 0 = correct <br>
     * 1 = wrong <br>
     * -1 = Keyboard close.<br>
     *
     */
    public interface OnAnswerSend {
        public void onSend(int ans);
    }

    /**
     * @param conversationArray 顯示內容
     * @param routerFrame       結束後設定
     */
    public void setTextContent(final ArrayList<ConversationObject> conversationArray, final DialogFinishMethod routerFrame) {
        // Shows entry 0 at once and installs a tap handler that advances one entry per tap. The
        // list must hold at least one entry, because index 0 is read before any size check; a null
        // list leaves the dialog as it was.
        if (conversationArray == null) {
            return;
        }
        textCount = 0;
        dialogDirection = 0;// 0=右,1=左
        // An entry whose id is 9 is drawn with no name or portrait on the square bubble and sets
        // the direction to 1; any other id shows its name and portrait with the cloud bubble.
        if (conversationArray.get(0).id != 9) {
            textSpeakerName.setText(conversationArray.get(0).name);
            textSpeakerName.setVisibility(View.VISIBLE);
            // 設定圖片View
            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversationArray.get(0).imageUri.toString())));
            textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
        } else {
            textSpeakerName.setText(null);
            textSpeakerName.setVisibility(View.GONE);
            rightPersonImage.setImageBitmap(null);
            textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square)));
            dialogDirection = 1;
        }
        textContent.setText(conversationArray.get(0).conversation);
        textDialogFrame.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with ids 1,1,2,9,2: tap 1 stays on the right, tap 2 flips to the left
                // because the id changed, tap 3 (id 9) shows no portrait and sets direction 1, and
                // tap 4 flips back to the right since 9 differs from 2. Tap 5 finds no next entry
                // and finishes.
                if (textCount < conversationArray.size() - 1) {
                    int preId = conversationArray.get(textCount).id;
                    textCount++;
                    int nowId = conversationArray.get(textCount).id;
                    if (nowId != 9) {
                        if (preId != nowId) {
                            if (dialogDirection == 0) {
                                dialogDirection = 1;
                            } else {
                                dialogDirection = 0;
                            }
                        }
                        if (dialogDirection == 0) {
                            textSpeakerName.setText(conversationArray.get(textCount).name);
                            textSpeakerName.setVisibility(View.VISIBLE);
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversationArray.get(textCount).imageUri.toString())));
                            textContent.setText(conversationArray.get(textCount).conversation);
                            textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
                            rightPersonImage.setVisibility(View.VISIBLE);
                            leftPersonImage.setVisibility(View.GONE);
                        } else {
                            textSpeakerName.setText(conversationArray.get(textCount).name);
                            textSpeakerName.setVisibility(View.VISIBLE);
                            leftPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(conversationArray.get(textCount).imageUri.toString())));
                            textContent.setText(conversationArray.get(textCount).conversation);
                            textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square_left)));
                            leftPersonImage.setVisibility(View.VISIBLE);
                            rightPersonImage.setVisibility(View.GONE);
                        }
                    } else {
                        textSpeakerName.setText(conversationArray.get(textCount).name);
                        textSpeakerName.setVisibility(View.GONE);
                        textContent.setText(conversationArray.get(textCount).conversation);
                        textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.chat_square)));
                        leftPersonImage.setVisibility(View.GONE);
                        rightPersonImage.setVisibility(View.GONE);
                        dialogDirection = 1;
                    }
                } else {
                    // Panels close before the callback runs, so a panel the callback opens is not
                    // hidden afterwards.
                    Log.i(TAG, "textDialogFinish");
                    setDialogShow(false, 2);
                    routerFrame.afterDialogFinish();
                }
            }
        });
        setDialogShow(true, 0);
    }

    /**
     * 關閉陰影遮罩<br>
     */
    public void closeShadowLinear() {
        if (shadowLinear != null) {
            shadowLinear.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放中的語音
     */
    public void stopVoice() {
        // Stops, not pauses, the shared voice player, which merchandise audio also uses; the local
        // stage player mp is not touched.
        updateSoundPlaying(false, SOUND_TYPE_SPOT);
        if (StaticVarRestore.voicePlayer != null) {
            StaticVarRestore.voicePlayer.stopPlay();
        }
    }

    /**
     * 顯示景點資訊用
     *
     * @param mSpot       選擇的景點
     * @param onSkipClick 略過的點擊事件
     * @param buttonText  按鈕顯示文字
     * @param preview     是否為預覽模式
     */
    public void setStageInformation(final StagePlayObject mSpot, OnClickListener onSkipClick, OnClickListener onEnterClick, String buttonText, final boolean preview, final int mapType) {
        // Stores the spot and callbacks in public fields, hides the puzzle, AR and finish panels,
        // fills the stage texts, starts the stamp load and replaces any earlier stage player. It
        // does not show the stage panel itself; setDialogShow type 1 does that.
        this.mStage = mSpot;
        this.onSkipClick = onSkipClick;
        this.onEnterClick = onEnterClick;
        this.buttonText = buttonText;
        this.preview = preview;
        puzzleInfoDialog.setVisibility(View.GONE);
        arInfoDialog.setVisibility(View.GONE);
        finishInfoDialog.setVisibility(View.GONE);

        //景點編號防呆(一位數前方補0)
        String stepString = Integer.toString(mSpot.getStageId() + 1);
        // Pads one-digit numbers: a stage id of 0 gives "01" and 11 gives "12"; ids of 99 and
        // above give three digits.
        stepString = stepString.length() == 1 ? "0" + stepString : stepString;
        stageId.setText(stepString);
        stageName.setText(mSpot.getStageName());
        stageIntro.setText(mSpot.getStageIntro());
        stageAddress.setText(mSpot.getAddress());
        //判斷若無景點種類,則隱藏景點種類資訊
        if (mSpot.getType() == null || mSpot.getType().length() == 0) {
            stageTypeLinear.setVisibility(View.GONE);
        } else {
            stageType.setText(mSpot.getType());
            stageTypeLinear.setVisibility(View.VISIBLE);
        }

        // Only map types 0 and 1 set a number background; other values keep the earlier one.
        if (mapType == 0)
            stageId.setBackground(new BitmapDrawable(context.getResources(), GetRecyclableBitmap.img_catch(context, R.drawable.image_bg_number_brown)));
        else if (mapType == 1)
            stageId.setBackground(new BitmapDrawable(context.getResources(), GetRecyclableBitmap.img_catch(context, R.drawable.image_bg_number_orange)));

        stageIntroScroll.scrollTo(0, 0);
        boolean voiceCheck = mSpot.getStageVoiceCheck();

        stageImage.setImageBitmap(null);

        //取得景點對應的stamp
        StampObject mSpotStamp = ((ActivityObject) StaticVarRestore.gamePlayO.getActivityList().get(0)).getStampByKeyId(mSpot.getSpotKeyId());

        //把stamp圖載入ImageView
        if (mSpotStamp != null) {

            // On load the image is first shown fully opaque. In preview it is greyed and faded to
            // 30% when the stage is unfinished (map 0) or getTmAnswerStatus is not 2 (map 1);
            // outside preview it blinks.
            spotTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    stageImage.setImageBitmap(bitmap);
                    stageImage.setAlpha(1.0f);
                    /*
                       1.查看景點是否完成,未完成則灰色化
                       2.非預覽時播放動畫
                     */
                    if (preview) {
                        if (mapType == 0) {
                            if (!mSpot.getStageFinish()) {
                                setGreyBitmap(stageImage);
                                stageImage.setAlpha(0.3f);
                            }
                        }
                        else if (mapType == 1) {
                            if (mSpot.getTmAnswerStatus() != 2) {
                                setGreyBitmap(stageImage);
                                stageImage.setAlpha(0.3f);
                            }
                        }
                    } else {
                        // fade_in with repeat count 5 in reverse mode runs six passes of 200 ms,
                        // about 1.2 s of blinking.
                        Animation startAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                        startAnimation.setRepeatMode(Animation.REVERSE);
                        startAnimation.setRepeatCount(5);
                        startAnimation.setDuration(200);
                        stageImage.startAnimation(startAnimation);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.with(context)
                    .load(Uri.parse(mSpotStamp.getImageUri()))
                    .noFade()
                    .into(spotTarget);
        }
        // The old player is released before a new one may be created, so only one stage player
        // exists at a time.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        playerFrame.setVisibility(View.GONE);
        if (voiceCheck) {
            playerFrame.setVisibility(View.VISIBLE);
            initialSpotMediaPlayer(mSpot);
        }
    }

    /**
     * Replaces the shown bitmap with a grey copy from BitmapUtils and tags the view "grayed". The
     * cast expects a BitmapDrawable, which is what setImageBitmap in the Picasso target leaves.
     */
    private void setGreyBitmap(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable imgDrawable = (BitmapDrawable) imageView.getDrawable();
            if (imgDrawable != null) {
                Bitmap greyBmp = BitmapUtils.convertGreyImg(imgDrawable.getBitmap());
                imageView.setImageBitmap(greyBmp);
                imageView.setTag("grayed");
            }
        }
    }

    /**
     * 顯示商品資訊用
     *
     * @param onSkipClick 關閉的點擊事件
     * @param buttonText  購買按鈕的顯示文字
     * @param preview     是否為預覽模式
     */
    public void setMerchandiseInformation(final String des, String name, final Bitmap bmp, int price, String buttonText, boolean voiceCheck,
                                          final String voiceUri, OnClickListener onSkipClick, OnClickListener onEnterClick, boolean preview, OnClickListener onLeaveClick) {

        // Fills the merchandise panel and wires its close, buy and leave buttons. The sound button
        // is shown only when voiceCheck is set, and the voice may start at once when the auto_play
        // preference is on; showing the panel is left to setDialogShow type 5.
        mdseName.setText(name);
        mdseImage.setImageBitmap(bmp);
        mdseImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Example: 0 shows the free label, 150 shows "NT$ 150", and any negative price leaves the
        // label empty.
        if (price == 0) {
            mdsePrice.setText(R.string.price_free);
        } else if (price > 0) {
            mdsePrice.setText("NT$ " + Integer.toString(price));
        } else {
            mdsePrice.setText("");
        }

        mdseCloseImg.setOnClickListener(onSkipClick);
        mdseBuyButtonText.setText(buttonText);
        mdseLeaveButtonText.setText(R.string.leave);
        //非預覽模式才顯示mdseLeaveButton
        if (!preview) {
            mdseLeaveButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the leave button's space in the layout.
            mdseLeaveButton.setVisibility(View.INVISIBLE);
        }
        mdseLeaveButton.setOnClickListener(onLeaveClick);
        mdseBuyButton.setOnClickListener(onEnterClick);
        mdsePlayingButton.setVisibility(View.INVISIBLE);
        if (voiceCheck) {
            mdsePlayingButton.setVisibility(View.VISIBLE);
        }
        // Toggles on the isSoundPlaying flag: if set, it pauses the shared player; otherwise it
        // stops any earlier shared player, creates a new one for voiceUri and starts it, then
        // registers a completion handler.
        mdsePlayingButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isSoundPlaying) {
                    // 暫停音樂
                    updateSoundPlaying(false, SOUND_TYPE_MDSE);
                    StaticVarRestore.voicePlayer.pausePlay();
                } else {
                    if (StaticVarRestore.voicePlayer != null) {
                        StaticVarRestore.voicePlayer.stopPlay();
                    }
                    StaticVarRestore.voicePlayer = new MediaVoicePlayer(voiceUri, context);
                    StaticVarRestore.voicePlayer.startPlay();
                    updateSoundPlaying(true, SOUND_TYPE_MDSE);
                    StaticVarRestore.voicePlayer.setFinishHandler(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Here mp is the callback's parameter, which shadows the stage player
                            // field; on completion the shared player is stopped.
                            if (mp != null) {
                                StaticVarRestore.voicePlayer.stopPlay();
                            }
                            updateSoundPlaying(false, SOUND_TYPE_MDSE);
                        }
                    });
                }
            }
        });
        mdseIntro.setText(des);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean auto_play = NotificationSettings.getBooleanPreferenceSettings(context, settings, "auto_play", true);
        // Auto-play runs only when the item has a voice and the auto_play preference, true by
        // default, is on; it uses the same stop, create and start sequence as the button.
        if (voiceCheck && auto_play) {
            if (isSoundPlaying) {
                // 暫停音樂

                updateSoundPlaying(false, SOUND_TYPE_MDSE);
                StaticVarRestore.voicePlayer.pausePlay();
            }

            if (StaticVarRestore.voicePlayer != null) {
                StaticVarRestore.voicePlayer.stopPlay();
            }
            StaticVarRestore.voicePlayer = new MediaVoicePlayer(voiceUri, context);
            StaticVarRestore.voicePlayer.startPlay();
            updateSoundPlaying(true, SOUND_TYPE_MDSE);
            StaticVarRestore.voicePlayer.setFinishHandler(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        StaticVarRestore.voicePlayer.stopPlay();
                    }
                    updateSoundPlaying(false, SOUND_TYPE_MDSE);

                }
            });

        }
    }

    /**
     * True when any of the six content panels is visible; the small toggle image and the mask are
     * not counted.
     */
    public boolean getDialogShowStatus() {
        if (textDialog.getVisibility() == View.VISIBLE || stageInfoDialog.getVisibility() == View.VISIBLE || mdseDialog.getVisibility() == View.VISIBLE || puzzleInfoDialog.getVisibility() == View.VISIBLE
                || arInfoDialog.getVisibility() == View.VISIBLE || finishInfoDialog.getVisibility() == View.VISIBLE) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * @param enable 顯示與否
     * @param type   0=顯示對話框,1=顯示景點資訊,2=關閉所有資訊框,3=顯示小對話框,4=隱藏全部,5=顯示商品資訊
     *               setDialogShow Max = 5
     */
    public void setDialogShow(boolean enable, int type) {
        // Types 2, 3 and 4 ignore enable. Types 0, 1 and 5 show their panel and hide the others
        // when enable is true, and otherwise hide only their own panel, plus the mask for 1 and 5.
        // Other values only record showType.
        showType = type;

        switch (type) {
            case 0:
                isSmallTextOpen = false;
                if (enable) {
                    textDialog.setVisibility(View.VISIBLE);
                    stageInfoDialog.setVisibility(View.GONE);
                    puzzleInfoDialog.setVisibility(View.GONE);
                    arInfoDialog.setVisibility(View.GONE);
                    finishInfoDialog.setVisibility(View.GONE);
                    smallTextDialog.setVisibility(View.GONE);
                    mdseDialog.setVisibility(View.GONE);
                    rightPersonImage.setVisibility(View.VISIBLE);
                } else {
                    textDialog.setVisibility(View.GONE);

                }
                break;
            case 1:
                isSmallTextOpen = false;
                if (enable) {
                    stageInfoDialog.setVisibility(View.VISIBLE);
                    // Portrait for the stage panel: the user's image when the navigator index is 0
                    // and the stored URI lacks "null_string", otherwise navigator[1].
                    if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                        if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[1]));
                        } else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                            // 改成使用會員頭像
                        }
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[1]));
                    }
                    rightPersonImage.setVisibility(View.VISIBLE);
                    puzzleInfoDialog.setVisibility(View.GONE);
                    arInfoDialog.setVisibility(View.GONE);
                    finishInfoDialog.setVisibility(View.GONE);
                    smallTextDialog.setVisibility(View.GONE);
                    leftPersonImage.setVisibility(View.GONE);
                    mdseDialog.setVisibility(View.GONE);
                    textDialog.setVisibility(View.GONE);
                    shadowLinear.setVisibility(View.VISIBLE);
                } else {
                    stageInfoDialog.setVisibility(View.GONE);
                    shadowLinear.setVisibility(View.GONE);
                }
                stageName.setSelected(true);
                break;
            case 2:
                //介紹說明物件關閉callback
                if (onClose != null) {
                    // The field is cleared before the call, so a listener that itself closes the
                    // dialog with type 2 does not run a second time.
                    OnDialogCloseListener listener = onClose;
                    onClose = null;
                    listener.onDialogClose();
                }
                isSmallTextOpen = false;
                textDialog.setVisibility(View.GONE);
                stageInfoDialog.setVisibility(View.GONE);
                puzzleInfoDialog.setVisibility(View.GONE);
                arInfoDialog.setVisibility(View.GONE);
                finishInfoDialog.setVisibility(View.GONE);
                mdseDialog.setVisibility(View.GONE);
                // Closing releases the stage player, so the stage panel needs setStageInformation
                // again to build a new one.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                    if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[0]));
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                    }// 改成使用會員頭像
                } else {
                    rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[0]));
                }
                rightPersonImage.setVisibility(View.VISIBLE);

                // Restores the cloud bubble and the collapsed toggle image, which a conversation
                // or the small text may have changed.
                textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
                smallTextDialog.setImageDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.option_button_off)));// 閉合狀態
                leftPersonImage.setVisibility(View.GONE);
				/* 關閉訊息時停止播音並關閉遮罩 */
                stopVoice();
                closeShadowLinear();
                break;
            case 3:
                // Type 3 shows the text panel in small-text mode without touching the mask or
                // leftPersonImage.
                isSmallTextOpen = true;
                textDialog.setVisibility(View.VISIBLE);
                stageInfoDialog.setVisibility(View.GONE);
                puzzleInfoDialog.setVisibility(View.GONE);
                arInfoDialog.setVisibility(View.GONE);
                finishInfoDialog.setVisibility(View.GONE);
                mdseDialog.setVisibility(View.GONE);
                smallTextDialog.setImageDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.option_button_on)));// 展開狀態
                if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                    if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[0]));
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                    }// 改成使用會員頭像
                } else {
                    rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, navigator[0]));
                }
                rightPersonImage.setVisibility(View.VISIBLE);
                break;
            // Type 4 also hides both portraits, the toggle image and the photo frame; no case in
            // this switch makes the photo frame visible again.
            case 4:
                isSmallTextOpen = false;
                textDialog.setVisibility(View.GONE);
                puzzleInfoDialog.setVisibility(View.GONE);
                arInfoDialog.setVisibility(View.GONE);
                finishInfoDialog.setVisibility(View.GONE);
                stageInfoDialog.setVisibility(View.GONE);
                mdseDialog.setVisibility(View.GONE);
                rightPersonImage.setVisibility(View.GONE);
                smallTextDialog.setVisibility(View.GONE);
                leftPersonImage.setVisibility(View.GONE);
                photoBgFrame.setVisibility(View.GONE);
                break;
            case 5:
                isSmallTextOpen = false;
                if (enable) {
                    mdseDialog.setVisibility(View.VISIBLE);
                    // Unlike type 1, the navigator strings are parsed as URIs first, and
                    // navigator[1] is used only when the navigator index is not 0.
                    if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
                        if (StaticVarRestore.gamePlayO.getUserImageUri().contains("null_string")) {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[0])));
                        } else {
                            rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(StaticVarRestore.gamePlayO.getUserImageUri())));
                        }// 改成使用會員頭像
                    } else {
                        rightPersonImage.setImageBitmap(GetRecyclableBitmap.img_catch(context, Uri.parse(navigator[1])));
                    }
                    rightPersonImage.setVisibility(View.VISIBLE);
                    smallTextDialog.setVisibility(View.GONE);
                    leftPersonImage.setVisibility(View.GONE);
                    stageInfoDialog.setVisibility(View.GONE);
                    puzzleInfoDialog.setVisibility(View.GONE);
                    arInfoDialog.setVisibility(View.GONE);
                    finishInfoDialog.setVisibility(View.GONE);
                    textDialog.setVisibility(View.GONE);
                    shadowLinear.setVisibility(View.VISIBLE);
                } else {
                    mdseDialog.setVisibility(View.GONE);
                    shadowLinear.setVisibility(View.GONE);
                }
                mdseName.setSelected(true);
                break;
        }
    }

    /**
     * The speaker name is the user's name for navigator index 0 and the navigator's name
     * otherwise. A tap on the bubble closes everything and hides the mask. The call opens type 3
     * and switches the photo background on; closing through the mask or closeTutorial turns it off
     * again.
     */
    public void setSmallTextContent(String content) {
        if (StaticVarRestore.mNavSelector.currentNavIndex == 0) {
            textSpeakerName.setText(StaticVarRestore.gamePlayO.getUserName());
        } else {
            textSpeakerName.setText(StaticVarRestore.mNavSelector.getNavigatorName());
        }
        textContent.setText(content);
        textDialogFrame.setBackgroundDrawable(new BitmapDrawable(GetRecyclableBitmap.img_catch(context, R.drawable.image_dialog_cloud_bg)));
        textDialogFrame.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialogShow(true, 2);
                shadowLinear.setVisibility(View.GONE);
            }
        });
        setDialogShow(true, 3);
        photoBgFrame.setBackgroundResource(R.drawable.photo_bg_on);
    }

    public boolean checkIsSmallTextDialogOpen() {
        return isSmallTextOpen;
    }

    /**
     * Pauses rather than stops, and only when a shared player exists and the flag says sound is
     * playing.
     */
    public void checkAndStopVoicePlaying() {
        if (StaticVarRestore.voicePlayer != null) {
            if (isSoundPlaying) {
                StaticVarRestore.voicePlayer.pausePlay();
                updateSoundPlaying(false, -1);
            }
        }
    }

    public void setRightPersonImageVisibility(int visibility) {
    }


    public StagePlayObject mStage;

    public ConversationDialog applyOrientationChanged() {
        return null;
    }

    public void hideTutorialView() {
    }

    public boolean isTutorialViewShowing() {
        return false;
    }

    /**
     * 判斷說明視窗狀態更新所有播音視窗內容<br>
     * type<br>
     * SOUND_TYPE_SPOT = 0;<br>
     * SOUND_TYPE_MDSE = 1;<br>
     * <br>
     * isPlaying 是否播放
     */
    public void updateSoundPlaying(boolean isPlaying, int type) {

    }

    /**
     * Stops and drops the shared voice player, clears the images in ivList when it is set, and
     * releases the stage player; the view tree and the bitmaps in recycleImageViewList are left
     * alone here.
     */
    public void onConversationDialogDestroyed() {
        if (StaticVarRestore.voicePlayer != null) {
            StaticVarRestore.voicePlayer.stopPlay();
        }
        StaticVarRestore.voicePlayer = null;

        if (ivList != null) {
            for (ImageView image : ivList) {
                if (image != null) {
                    image.setImageBitmap(null);
                }
            }
        }
        //釋放MediaPlayer
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Recycles the bitmap behind each listed image view, then clears the view so it does not draw
     * a recycled bitmap; any other view sharing one of those bitmaps can no longer draw it either.
     */
    private void unbindDrawables() {
        if (recycleImageViewList != null) {
            for (ImageView v : recycleImageViewList) {
                Drawable draw = v.getDrawable();
                if (draw instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
                    if (bitmap != null)
                        bitmap.recycle();
                }
                v.setImageBitmap(null);
            }
        }
    }

    /**
     * Walks the tree depth first, detaching each background drawable's callback from its view,
     * then empties each group. The catch covers groups such as AdapterView, whose removeAllViews
     * throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pager adapter for the finish gallery: one ImageView per URI string, created on demand and
     * removed on destroy.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context mContext;
        private String[] images;

        public ImagePagerAdapter(Context con, String[] images) {
            this.images = images;
            mContext = con;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.black));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads at 300 dp wide with height 0, so Picasso keeps the aspect ratio. A tap opens
            // ImagePagerActivity with the whole array and the tapped position under "type", "img"
            // and "selected".
            if (images[position] != null && images[position].length() > 0) {
                Picasso.with(mContext)
                        .load(Uri.parse(images[position]))
                        .resize((int) BitmapUtils.convertDpToPixel(mContext, 300), 0)
                        .placeholder(R.drawable.image_default)
                        .into(view);
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (images[position] != null && images[position].length() > 0) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("img", images);
                            intent.putExtra("selected", position);
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                // A null or empty URI gets the default image and no click action.
                Picasso.with(mContext).load(R.drawable.image_default).noFade().into(view);
                view.setOnClickListener(null);
            }

            container.addView(view, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the ImageView itself, so comparing identities is enough.
            return view == object;
        }
    }
}
