/*
 * Runs one dice-game stage screen. It reads the stage chosen by the spot_key_id extra from the
 * shared in-memory game data, then fills the header, the rule capsules, three sample combinations
 * and a seven-slot counter of remaining plays, and arms the play button. A play makes three
 * network calls in order: it uploads pending local visit records, requests the roll, then
 * refetches the stage, saves it to the local database and redraws through loadData. Results are
 * revealed by chains of delayed Handler posts that share the inAnimation and inGameProcess flags,
 * which hold off back presses and repeat plays until the last step clears them.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.AnimationTools;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.jinsha.ReportActivity;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.SoundUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiceGameActivity extends ImmersiveActivity {

    /**
     * Stage key read from the launching intent. It stays -1 when the extra is missing; then
     * loadData returns before any view is filled, and any request built later sends -1.
     */
    int spotKeyId;

    /**
     * Stage currently shown. Each loadData(int) call reassigns it, so after a refresh it is the
     * object looked up again in StaticVarRestore.gamePlayO. The continue handler reads its
     * threshold at click time, not at roll time.
     */
    StagePlayObject mStage;

    View diceImageFrame;
    ImageView diceImageView;
    TextView diceNameView;

    ImageView diceNameCorner1;
    ImageView diceNameCorner2;
    ImageView diceNameCorner3;
    ImageView diceNameCorner4;

    ImageView contentBgView;
    ScrollView diceContentScroll;
    View contentTag1;
    ImageView contentIcon1;
    TextView contentValue1;
    View contentTag2;
    ImageView contentIcon2;
    TextView contentValue2;
    View contentTag3;

    ImageView titleIcon1;
    TextView titleName1;
    TextView titleScore1;

    ImageView fav1Image1;
    ImageView fav1Image2;
    ImageView fav1Image3;
    ImageView fav1Image4;
    ImageView fav1Image5;
    ImageView fav1Image6;
    /**
     * The six fav1 image views in order, so setFavorite1 can reach them by die position; the fav2
     * and fav3 lists below use the same layout and size.
     */
    ArrayList<ImageView> fav1Images;
    TextView fav1Name1;
    TextView fav1Name2;
    TextView fav1Name3;
    TextView fav1Name4;
    TextView fav1Name5;
    TextView fav1Name6;
    ArrayList<TextView> fav1Names;

    ImageView titleIcon2;
    TextView titleName2;
    TextView titleScore2;

    ImageView fav2Image1;
    ImageView fav2Image2;
    ImageView fav2Image3;
    ImageView fav2Image4;
    ImageView fav2Image5;
    ImageView fav2Image6;
    ArrayList<ImageView> fav2Images;
    TextView fav2Name1;
    TextView fav2Name2;
    TextView fav2Name3;
    TextView fav2Name4;
    TextView fav2Name5;
    TextView fav2Name6;
    ArrayList<TextView> fav2Names;

    ImageView titleIcon3;
    TextView titleName3;
    TextView titleScore3;

    ImageView fav3Image1;
    ImageView fav3Image2;
    ImageView fav3Image3;
    ImageView fav3Image4;
    ImageView fav3Image5;
    ImageView fav3Image6;
    ArrayList<ImageView> fav3Images;
    TextView fav3Name1;
    TextView fav3Name2;
    TextView fav3Name3;
    TextView fav3Name4;
    TextView fav3Name5;
    TextView fav3Name6;
    ArrayList<TextView> fav3Names;

    ImageView divShadow;

    View backButton;
    View menuButton;

    ImageView playButton;
    View diceGameBottomFrame;
    View rankButton;
    View recordButton;

    ImageView unitIcon1;
    ImageView unitIcon2;
    ImageView unitIcon3;

    ImageView diceCounter1;
    ImageView diceCounter2;
    ImageView diceCounter3;
    ImageView diceCounter4;
    ImageView diceCounter5;
    ImageView diceCounter6;
    ImageView diceCounter7;
    /**
     * Seven play-count slots that updateDiceCounter fills from left to right; seven is the most
     * plays this row can show.
     */
    ArrayList<ImageView> diceCounters;

    View resultFrame;
    View resultInnerFrame2;
    View resultInnerFrame3;
    View resultInnerFrame4;
    View scoreTotalFrame;
    View pointFrame;
    View buttonFrame;
    ImageView resultBg;
    ImageView resultGifView;
    View resultWhiteFrame;
    View resultBlackFrame;
    ImageView resultTitle;
    ImageView resultDiceImage1;
    ImageView resultDiceImage2;
    ImageView resultDiceImage3;
    ImageView resultDiceImage4;
    ImageView resultDiceImage5;
    TextView resultDiceScore1;
    TextView resultDiceScore2;
    TextView resultDiceScore3;
    TextView resultDiceScore4;
    TextView resultDiceScore5;
    ImageView iconExtra;
    TextView infoExtra;
    TextView scoreExtra;
    TextView scoreThreshold;
    TextView scoreTotal;
    ImageView scoreTotalIcon;
    ImageView resultStatusImage;
    ImageView resultPointIcon;
    TextView resultPointInfo;
    View resultContinue;

    View emojiFrame;
    ImageView emojiBg;
    ImageView emojiView;

    ImageView diceCupView;

    PopupWindow mMenuPopupWindow;
    View mMenuPopupLayout;

    Dialog tutorialDialog;

    /**
     * Set while a result reveal runs. onBackPressed ignores the back key and the continue button
     * stays disabled until displayResultAnimation clears it.
     */
    boolean inAnimation = (false);
    /**
     * Blocks a second play until the current one ends; each failure path and the end of the reveal
     * reset it together with re-enabling the play button.
     */
    boolean inGameProcess = (false);
    Dialog customDialog;

    /**
     * Created while the activity is built, so its delayed steps run on the main thread. Nothing in
     * this class cancels pending posts, which is why each posted runnable checks isDestroyed
     * before touching views.
     */
    Handler handler = new Handler();

    /**
     * Overlay shown when the refresh in doInfoUpdate fails; its retry button starts the same
     * refresh again.
     */
    View noDataFrame;
    View retry;
    TextView noDataMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dice_game);

        // Views must be bound before loadData, which writes into them.
        initialViews();

        loadData();

        // The return value is ignored here. If the stored entry date is from another day, a
        // blocking notice appears over the loaded screen and closes it on confirm.
        checkSameDay();
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while a reveal runs, so the result frame is not hidden while
        // later posts still change its children.
        if(inAnimation) {
            return;
        }
        // A visible result panel takes the first back press, so leaving the screen from there
        // needs a second press.
        if(resultFrame!=null && resultFrame.getVisibility()==View.VISIBLE) {
            resultFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every view once, groups repeated views into lists for indexed access, and wires the
     * buttons whose behaviour does not depend on stage data. The play button is wired later in
     * loadData(int) because its listener depends on the remaining play counts.
     */
    private void initialViews() {
        diceImageFrame = findViewById(R.id.diceImageFrame);
        RelativeLayout.LayoutParams diceImageFrameParams = (RelativeLayout.LayoutParams) diceImageFrame.getLayoutParams();
        BitmapUtils.getGridItemSize(this);
        // The scene area is two thirds as tall as the screen is wide; for example, 1080 px wide
        // gives 720 px. getGridItemSize is called just before StaticVarRestore.screenWidth is
        // read.
        diceImageFrameParams.height = StaticVarRestore.screenWidth*2/3;
        diceImageView = (ImageView) findViewById(R.id.diceImageView);
        diceNameView = (TextView) findViewById(R.id.diceNameView);

        diceNameCorner1 = (ImageView) findViewById(R.id.diceNameCorner1);
        diceNameCorner2 = (ImageView) findViewById(R.id.diceNameCorner2);
        diceNameCorner3 = (ImageView) findViewById(R.id.diceNameCorner3);
        diceNameCorner4 = (ImageView) findViewById(R.id.diceNameCorner4);

        contentBgView = (ImageView) findViewById(R.id.contentBgView);
        diceContentScroll = (ScrollView) findViewById(R.id.diceContentScroll);
        contentTag1 = findViewById(R.id.contentTag1);
        contentTag2 = findViewById(R.id.contentTag2);
        contentTag3 = findViewById(R.id.contentTag3);
        contentIcon1 = (ImageView) findViewById(R.id.contentIcon1);
        contentIcon2 = (ImageView) findViewById(R.id.contentIcon2);
        contentValue1 = (TextView) findViewById(R.id.contentValue1);
        contentValue2 = (TextView) findViewById(R.id.contentValue2);

        titleIcon1 = (ImageView) findViewById(R.id.titleIcon1);
        titleIcon2 = (ImageView) findViewById(R.id.titleIcon2);
        titleIcon3 = (ImageView) findViewById(R.id.titleIcon3);

        unitIcon1 = (ImageView) findViewById(R.id.unitIcon1);
        unitIcon2 = (ImageView) findViewById(R.id.unitIcon2);
        unitIcon3 = (ImageView) findViewById(R.id.unitIcon3);

        titleName1 = (TextView) findViewById(R.id.titleName1);
        titleName2 = (TextView) findViewById(R.id.titleName2);
        titleName3 = (TextView) findViewById(R.id.titleName3);

        titleScore1 = (TextView) findViewById(R.id.titleScore1);
        titleScore2 = (TextView) findViewById(R.id.titleScore2);
        titleScore3 = (TextView) findViewById(R.id.titleScore3);

        fav1Image1 = (ImageView) findViewById(R.id.fav1Image1);
        fav1Image2 = (ImageView) findViewById(R.id.fav1Image2);
        fav1Image3 = (ImageView) findViewById(R.id.fav1Image3);
        fav1Image4 = (ImageView) findViewById(R.id.fav1Image4);
        fav1Image5 = (ImageView) findViewById(R.id.fav1Image5);
        fav1Image6 = (ImageView) findViewById(R.id.fav1Image6);
        fav1Images = new ArrayList<>();
        fav1Images.add(fav1Image1);
        fav1Images.add(fav1Image2);
        fav1Images.add(fav1Image3);
        fav1Images.add(fav1Image4);
        fav1Images.add(fav1Image5);
        fav1Images.add(fav1Image6);

        fav1Name1 = (TextView) findViewById(R.id.fav1Name1);
        fav1Name2 = (TextView) findViewById(R.id.fav1Name2);
        fav1Name3 = (TextView) findViewById(R.id.fav1Name3);
        fav1Name4 = (TextView) findViewById(R.id.fav1Name4);
        fav1Name5 = (TextView) findViewById(R.id.fav1Name5);
        fav1Name6 = (TextView) findViewById(R.id.fav1Name6);
        fav1Names = new ArrayList<>();
        fav1Names.add(fav1Name1);
        fav1Names.add(fav1Name2);
        fav1Names.add(fav1Name3);
        fav1Names.add(fav1Name4);
        fav1Names.add(fav1Name5);
        fav1Names.add(fav1Name6);

        fav2Image1 = (ImageView) findViewById(R.id.fav2Image1);
        fav2Image2 = (ImageView) findViewById(R.id.fav2Image2);
        fav2Image3 = (ImageView) findViewById(R.id.fav2Image3);
        fav2Image4 = (ImageView) findViewById(R.id.fav2Image4);
        fav2Image5 = (ImageView) findViewById(R.id.fav2Image5);
        fav2Image6 = (ImageView) findViewById(R.id.fav2Image6);
        fav2Images = new ArrayList<>();
        fav2Images.add(fav2Image1);
        fav2Images.add(fav2Image2);
        fav2Images.add(fav2Image3);
        fav2Images.add(fav2Image4);
        fav2Images.add(fav2Image5);
        fav2Images.add(fav2Image6);

        fav2Name1 = (TextView) findViewById(R.id.fav2Name1);
        fav2Name2 = (TextView) findViewById(R.id.fav2Name2);
        fav2Name3 = (TextView) findViewById(R.id.fav2Name3);
        fav2Name4 = (TextView) findViewById(R.id.fav2Name4);
        fav2Name5 = (TextView) findViewById(R.id.fav2Name5);
        fav2Name6 = (TextView) findViewById(R.id.fav2Name6);
        fav2Names = new ArrayList<>();
        fav2Names.add(fav2Name1);
        fav2Names.add(fav2Name2);
        fav2Names.add(fav2Name3);
        fav2Names.add(fav2Name4);
        fav2Names.add(fav2Name5);
        fav2Names.add(fav2Name6);

        fav3Image1 = (ImageView) findViewById(R.id.fav3Image1);
        fav3Image2 = (ImageView) findViewById(R.id.fav3Image2);
        fav3Image3 = (ImageView) findViewById(R.id.fav3Image3);
        fav3Image4 = (ImageView) findViewById(R.id.fav3Image4);
        fav3Image5 = (ImageView) findViewById(R.id.fav3Image5);
        fav3Image6 = (ImageView) findViewById(R.id.fav3Image6);
        fav3Images = new ArrayList<>();
        fav3Images.add(fav3Image1);
        fav3Images.add(fav3Image2);
        fav3Images.add(fav3Image3);
        fav3Images.add(fav3Image4);
        fav3Images.add(fav3Image5);
        fav3Images.add(fav3Image6);

        fav3Name1 = (TextView) findViewById(R.id.fav3Name1);
        fav3Name2 = (TextView) findViewById(R.id.fav3Name2);
        fav3Name3 = (TextView) findViewById(R.id.fav3Name3);
        fav3Name4 = (TextView) findViewById(R.id.fav3Name4);
        fav3Name5 = (TextView) findViewById(R.id.fav3Name5);
        fav3Name6 = (TextView) findViewById(R.id.fav3Name6);
        fav3Names = new ArrayList<>();
        fav3Names.add(fav3Name1);
        fav3Names.add(fav3Name2);
        fav3Names.add(fav3Name3);
        fav3Names.add(fav3Name4);
        fav3Names.add(fav3Name5);
        fav3Names.add(fav3Name6);

        divShadow = (ImageView) findViewById(R.id.divShadow);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's top-left corner on screen becomes the anchor that showMenuPopup
                // offsets downward.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Point point = new Point();
                point.x = location[0];
                point.y = location[1];
                showMenuPopup(DiceGameActivity.this,point);
            }
        });


        playButton = (ImageView) findViewById(R.id.dicePlayButton);
        diceGameBottomFrame = findViewById(R.id.diceGameBottomFrame);

        rankButton = findViewById(R.id.diceRankButton);
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the page address, such as a failing user lookup,
                // shows a generic error toast instead of opening the page.
                try {
                    // Without a stored user, the token parameter is sent as an empty string rather
                    // than left out.
                    String userToken = "";
                    UserObject user = StaticVarRestore.getUser(DiceGameActivity.this);
                    if (user != null) {
                        userToken = user.getUserToken();
                    }
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("user_token", userToken));
                    nameValuePairs.add(new BasicNameValuePair("data_type", "point_spot"));
                    nameValuePairs.add(new BasicNameValuePair("spot_key_id", Integer.toString(spotKeyId)));
                    String mUrl = "https://project.example/jinsha/activity/dicegame/point/leaderboard";
                    String query_url = ApiConnection.addGetDataToUrl(mUrl, nameValuePairs);
                    // Sets the flag inherited from ImmersiveActivity before the web page is
                    // started.
                    otherActivity = true;
                    Intent intent = new Intent(DiceGameActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.dicegame_ranking_title));
                    // The full query address travels in the spot_video_id extra and the page title
                    // in title; any result returns under the ranking request code.
                    intent.putExtra("spot_video_id", query_url);
                    startActivityForResult(intent, Constant.INTENT_MAP_RANKING);
                } catch(Exception e) {
                    Toast.makeText(DiceGameActivity.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                }
            }
        });

        recordButton = findViewById(R.id.diceRecordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen gets the same stage key as an int extra, which is -1 if this
                // screen was opened without one.
                Intent intent = new Intent(DiceGameActivity.this,DiceRecordActivity.class);
                intent.putExtra("spot_key_id",spotKeyId);
                startActivity(intent);
            }
        });

        diceCounter1 = (ImageView) findViewById(R.id.diceCounter1);
        diceCounter2 = (ImageView) findViewById(R.id.diceCounter2);
        diceCounter3 = (ImageView) findViewById(R.id.diceCounter3);
        diceCounter4 = (ImageView) findViewById(R.id.diceCounter4);
        diceCounter5 = (ImageView) findViewById(R.id.diceCounter5);
        diceCounter6 = (ImageView) findViewById(R.id.diceCounter6);
        diceCounter7 = (ImageView) findViewById(R.id.diceCounter7);
        diceCounters = new ArrayList<>();
        diceCounters.add(diceCounter1);
        diceCounters.add(diceCounter2);
        diceCounters.add(diceCounter3);
        diceCounters.add(diceCounter4);
        diceCounters.add(diceCounter5);
        diceCounters.add(diceCounter6);
        diceCounters.add(diceCounter7);

        resultFrame = findViewById(R.id.resultFrame);
        // Large backgrounds are decoded through GetRecyclableBitmap and wrapped as drawables,
        // while icons and smaller images are loaded through Glide straight into their ImageViews.
        resultFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_bg_dice_result_01)));
        resultInnerFrame2 = findViewById(R.id.resultInnerFrame2);
        resultInnerFrame3 = findViewById(R.id.resultInnerFrame3);
        resultInnerFrame4 = findViewById(R.id.resultInnerFrame4);
        pointFrame = findViewById(R.id.pointFrame);
        buttonFrame = findViewById(R.id.buttonFrame);
        resultBg = (ImageView) findViewById(R.id.resultBg);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicecup).into(resultBg);
        resultGifView = (ImageView) findViewById(R.id.resultGifView);
        resultWhiteFrame = findViewById(R.id.resultWhiteFrame);
        resultBlackFrame = findViewById(R.id.resultBlackFrame);
        diceCupView = (ImageView) findViewById(R.id.diceCupView);
        resultTitle = (ImageView) findViewById(R.id.resultTitle);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_dice_result_title_01).into(resultTitle);
        resultDiceImage1 = (ImageView) findViewById(R.id.resultDiceImage1);
        resultDiceImage2 = (ImageView) findViewById(R.id.resultDiceImage2);
        resultDiceImage3 = (ImageView) findViewById(R.id.resultDiceImage3);
        resultDiceImage4 = (ImageView) findViewById(R.id.resultDiceImage4);
        resultDiceImage5 = (ImageView) findViewById(R.id.resultDiceImage5);
        resultDiceScore1 = (TextView) findViewById(R.id.resultDiceScore1);
        resultDiceScore2 = (TextView) findViewById(R.id.resultDiceScore2);
        resultDiceScore3 = (TextView) findViewById(R.id.resultDiceScore3);
        resultDiceScore4 = (TextView) findViewById(R.id.resultDiceScore4);
        resultDiceScore5 = (TextView) findViewById(R.id.resultDiceScore5);

        iconExtra = (ImageView) findViewById(R.id.iconExtra);
        infoExtra = (TextView) findViewById(R.id.infoExtra);
        scoreExtra = (TextView) findViewById(R.id.scoreExtra);

        scoreTotalFrame = findViewById(R.id.scoreTotalFrame);
        scoreTotalFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_bg_dice_totalzone)));
        scoreThreshold = (TextView) findViewById(R.id.scoreThreshold);
        scoreTotal = (TextView) findViewById(R.id.scoreTotal);
        scoreTotalIcon = (ImageView) findViewById(R.id.scoreTotalIcon);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_lion_heart_yellow).into(scoreTotalIcon);

        resultStatusImage = (ImageView) findViewById(R.id.resultStatusImage);
        resultPointIcon = (ImageView) findViewById(R.id.resultPointIcon);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_point_sorghum).into(resultPointIcon);
        resultPointInfo = (TextView) findViewById(R.id.resultPointInfo);
        resultContinue = findViewById(R.id.resultContinue);

        emojiFrame = findViewById(R.id.emojiFrame);
        emojiBg = (ImageView) findViewById(R.id.emojiBg);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_emoji_bg_dialog).into(emojiBg);
        emojiView = (ImageView) findViewById(R.id.emojiView);

        noDataMessage = (TextView) findViewById(R.id.noDataMessage);
        // The empty-state text is fixed to the network message, because the overlay is only shown
        // after a failed refresh.
        noDataMessage.setText(R.string.network_message);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the full refresh, which on success also hides this overlay and
                // redraws the stage.
                doInfoUpdate();
            }
        });
    }

    /**
     * Shows the info and report menu 35 dp below the tapped point, with the dp value converted so
     * the gap scales with density. The first call inflates the layout and builds the PopupWindow.
     * Later calls find both cached and only show the popup again at the new point, so the item
     * listeners are attached once.
     */
    private void showMenuPopup(final Context context, Point p) {
        // Reuse the popup once it has been built
        int marginTopLog = (int) BitmapUtils.convertDpToPixel(context,35);
        if (mMenuPopupWindow!=null && mMenuPopupLayout!=null) {
            mMenuPopupWindow.showAtLocation(mMenuPopupLayout, Gravity.NO_GRAVITY, p.x + 0, p.y + marginTopLog);
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        mMenuPopupLayout = layoutInflater.inflate(R.layout.view_menu_dice_info,null);

        View mMenuItem = mMenuPopupLayout.findViewById(R.id.menu_info);
        setMenuItemClick(mMenuItem);

        mMenuItem = mMenuPopupLayout.findViewById(R.id.menu_report);
        setMenuItemClick(mMenuItem);

        // Creating the PopupWindow
        mMenuPopupWindow = new PopupWindow(context);
        mMenuPopupWindow.setContentView(mMenuPopupLayout);
        mMenuPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with a background drawable lets a touch outside or the back key
        // dismiss the popup.
        mMenuPopupWindow.setFocusable(true);

        // Horizontal offset relative to the button's position
        int OFFSET_X = 0;

        // Clear the default translucent background
        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        mMenuPopupWindow.showAtLocation(mMenuPopupLayout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + marginTopLog);
    }
    /**
     * Both menu items share one listener and are told apart by view id. Either branch ends by
     * dismissing the popup, which already exists because the items are wired only while it is
     * being built.
     */
    private void setMenuItemClick(final View menuItem) {
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = menuItem.getId();
                if (id == R.id.menu_info) {
                    // Any earlier tutorial dialog is dismissed and a fresh one is built each time,
                    // so repeated taps never stack dialogs.
                    if (tutorialDialog != null)
                        tutorialDialog.dismiss();
                    tutorialDialog = generateTutorialDialog(DiceGameActivity.this, getString(R.string.dice_game_tutorial_title), getString(R.string.dice_game_tutorial_content), R.drawable.image_dialog_info_dicegame_local);
                    if (tutorialDialog != null)
                        tutorialDialog.show();
                } else if (id == R.id.menu_report) {
                    // The report screen is told the report type and the stage key through extras.
                    Intent intent = new Intent(DiceGameActivity.this, ReportActivity.class);
                    intent.putExtra("type", "dicegame_spot");
                    intent.putExtra("spot_key_id", spotKeyId);
                    startActivity(intent);
                }
                mMenuPopupWindow.dismiss();
            }
        });
    }

    /**
     * Builds a title-less dialog with a transparent window from the description layout, but does
     * not show it. An imageRes of -1 hides the image view instead of loading it. The positive
     * button cancels the dialog. The method is static and public and needs only the Context passed
     * in.
     */
    public static Dialog generateTutorialDialog(final Context mContext, String titleStr, String contentSrt, int imageRes) {
        final Dialog dialog = new Dialog(mContext);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.view_description_dialog,null);
        ImageView mImageView = (ImageView) layout.findViewById(R.id.imageView);
        if(imageRes!=-1) {
            Glide.with(mContext).load(imageRes)
                    .into(mImageView);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        TextView mTitleView = (TextView) layout.findViewById(R.id.titleView);
        mTitleView.setText(titleStr);
        TextView mContentView = (TextView) layout.findViewById(R.id.contentView);
        mContentView.setText(contentSrt);
        View positiveBtn = layout.findViewById(R.id.positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The no-title feature has to be requested before setContentView; Android rejects it once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    private void loadData() {
        // A missing extra leaves the key at -1 and returns silently, so the screen stays unfilled
        // rather than closing.
        spotKeyId = getIntent().getIntExtra("spot_key_id",-1);
        if(spotKeyId==-1) {
            return;
        }
        loadData(spotKeyId);
    }
    /**
     * Shows a generic error, gives the caller result code 11 and finishes; the day-change notice
     * uses the same code.
     */
    private void handleDataError() {
        Toast.makeText(getApplicationContext(),R.string.error_msg,Toast.LENGTH_SHORT).show();
        setResult(11);
        finish();
    }
    /**
     * Fills the whole screen for one stage. It runs again after every refresh from doInfoUpdate,
     * so each step overwrites what an earlier call set. It needs StaticVarRestore.gamePlayO, a
     * stage with this key, and a stamp for that stage in the first activity of the list. If any of
     * these is missing, the screen closes through handleDataError before any view changes.
     */
    private void loadData(int spotKeyId) {
        if(StaticVarRestore.gamePlayO==null) {
            handleDataError();
            return;
        }
        mStage = StaticVarRestore.gamePlayO.getStageByKeyId(spotKeyId);
        if(mStage==null) {
            handleDataError();
            return;
        }
        // Only the first entry of the activity list is searched for the stage's stamp.
        ActivityObject mActivity = (ActivityObject) StaticVarRestore.gamePlayO.getActivityList().get(0);
        StampObject mStamp = mActivity.getStampByKeyId(mStage.getSpotKeyId());
        if(mStamp==null) {
            handleDataError();
            return;
        }

        diceImageFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_bg_dicegame_scene_01)));
        Glide.with(DiceGameActivity.this).load(Uri.parse(mStamp.getImageUri())).into(diceImageView);
        diceNameView.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_bg_dicegame_title_main_01)));
        diceNameView.setText(mStage.getStageName());

        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicegame_title_left_up).into(diceNameCorner1);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicegame_title_left_bottom).into(diceNameCorner2);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicegame_title_right_up).into(diceNameCorner3);
        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicegame_title_right_bottom).into(diceNameCorner4);

        Glide.with(DiceGameActivity.this).load(R.drawable.image_bg_dicegame_content).into(contentBgView);
        // The description scroll returns to the top, so a redraw after a play does not keep the
        // old scroll position.
        diceContentScroll.scrollTo(0,0);

        contentTag1.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_capsule_goldenborder)));
        contentTag2.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_capsule_goldenborder)));
        contentTag3.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_capsule_goldenborder)));

        Glide.with(DiceGameActivity.this).load(R.drawable.icon_lion_heart_white).into(contentIcon1);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_point_sorghum).into(contentIcon2);

        // The rule capsules show the stage's score threshold and its reward points, the latter
        // after a fixed text prefix.
        contentValue1.setText(Integer.toString(mStage.getScoreThreshold()));
        contentValue2.setText("裸穗點 + "+mStage.getPoint());

        Glide.with(DiceGameActivity.this).load(R.drawable.icon_littlecircle_white).into(titleIcon1);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_littlecircle_white).into(titleIcon2);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_littlecircle_white).into(titleIcon3);

        Glide.with(DiceGameActivity.this).load(R.drawable.icon_lion_heart_white).into(unitIcon1);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_lion_heart_white).into(unitIcon2);
        Glide.with(DiceGameActivity.this).load(R.drawable.icon_lion_heart_white).into(unitIcon3);

        // favorites holds three combinations, each with a name, a score and its dices
        try {
            // The favorites string must parse to an array of at least three objects, each holding
            // name, score and a dices array of dice_num and dice_name entries. A missing key or a
            // shorter array throws JSONException, which is only logged. Rows filled before the
            // failure keep their new values and later rows keep what they showed before.
            JSONArray rtnArray = new JSONArray(mStage.getFavorites());
            // 1
            JSONObject jObject;
            JSONArray jsonArray;
            String srcName;
            String srcPoint;
            int srcDiceNum;
            String srcDiceName;
            ArrayList<Favorite> favorites;

            jObject = rtnArray.getJSONObject(0);
            srcName = jObject.getString("name");
            srcPoint = jObject.getString("score");
            jsonArray = jObject.getJSONArray("dices");
            favorites = new ArrayList<>();
            // Each dice entry becomes a Favorite, which looks up its image resource when it is
            // constructed.
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject itemData = jsonArray.getJSONObject(i);
                srcDiceNum = itemData.getInt("dice_num");
                srcDiceName = itemData.getString("dice_name");
                favorites.add(new Favorite(srcDiceNum,srcDiceName));
            }
            titleName1.setText(srcName);
            // The score stays the server's string and gets a plus prefix, so "15" is shown as "+
            // 15".
            titleScore1.setText("+ "+srcPoint);
            // At most six dice per combination fit, one per view in fav1Images; the second and
            // third rows below are parsed the same way into their own views.
            setFavorite1(favorites);
            // 2
            jObject = rtnArray.getJSONObject(1);
            srcName = jObject.getString("name");
            srcPoint = jObject.getString("score");
            jsonArray = jObject.getJSONArray("dices");
            favorites = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject itemData = jsonArray.getJSONObject(i);
                srcDiceNum = itemData.getInt("dice_num");
                srcDiceName = itemData.getString("dice_name");
                favorites.add(new Favorite(srcDiceNum,srcDiceName));
            }
            titleName2.setText(srcName);
            titleScore2.setText("+ "+srcPoint);
            setFavorite2(favorites);
            // 3
            jObject = rtnArray.getJSONObject(2);
            srcName = jObject.getString("name");
            srcPoint = jObject.getString("score");
            jsonArray = jObject.getJSONArray("dices");
            favorites = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject itemData = jsonArray.getJSONObject(i);
                srcDiceNum = itemData.getInt("dice_num");
                srcDiceName = itemData.getString("dice_name");
                favorites.add(new Favorite(srcDiceNum,srcDiceName));
            }
            titleName3.setText(srcName);
            titleScore3.setText("+ "+srcPoint);
            setFavorite3(favorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Glide.with(DiceGameActivity.this).load(R.drawable.image_shadow_titlebar).into(divShadow);

        diceGameBottomFrame.setBackground(new BitmapDrawable(getResources(), GetRecyclableBitmap.img_catch(this,R.drawable.image_dice_game_bottombar)));

        // Extra plays count only when the stage's arrived flag is 1; otherwise they count as zero
        // for both the counter row and the button lock. For example, normal 0 and extra 2 on a
        // stage not arrived gives a total of 0, so the button is locked.
        int remainNormal = mStage.getRemainCountNormal();
        int remainExtra;
        if(mStage.getIsArrived()==1) {
            remainExtra = mStage.getRemainCountExtra();
        } else {
            remainExtra = 0;
        }
        updateDiceCounter(remainNormal,remainExtra);

        // The button is rewired on every load, so a refresh after the last play swaps in the
        // locked image and removes the listener.
        if(remainNormal+remainExtra>0)
        {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before the flag check. Every path below that clears
                    // inGameProcess also re-enables it.
                    playButton.setEnabled(false);
                    if(inGameProcess)
                        return;
                    inGameProcess = true;

                    Log.e("PLAY_BUTTON", "CLICK");

                    // One progress dialog covers both the upload and the roll. It is closed in the
                    // roll callback, or in the upload-failure branch when no roll is sent.
                    showProgressDialog();
                    // Local visit records must upload successfully before a roll is requested; a
                    // failed upload ends the play with the network message.
                    uploadSpotRecord(new RecordListener() {
                        @Override
                        public void onRecordUpload(boolean success) {
                            if(success) {
                                doDiceRoll(new DataJsonMatchingMethod() {
                                    @Override
                                    public void onDataResponse(JSONObject rtnData) {
                                        // A response that arrives after the screen is destroyed is
                                        // dropped before any view is touched.
                                        if (isDestroyed()) return;
                                        closeProgressDialog();
                                        // A null response from the error listener makes getString
                                        // throw, so network errors and malformed replies both end
                                        // in the catch below.
                                        try {
                                            if ("S".equals(rtnData.getString("RtnCode"))) {
                                                JSONObject rtnO = rtnData.getJSONObject("RtnData");
                                                int is_success = rtnO.getInt("is_success");
                                                final int point = rtnO.getInt("point");
                                                String dice_result_score = rtnO.getString("dice_result_score");
                                                // dice_result must hold at least five entries, one
                                                // per result image. Plain dice carry no count, so
                                                // the last constructor argument is null.
                                                ArrayList<DiceResult> diceResults = new ArrayList<>();
                                                JSONArray diceArray = rtnO.getJSONArray("dice_result");
                                                for (int i = 0; i < diceArray.length(); i++) {
                                                    JSONObject itemData = diceArray.getJSONObject(i);
                                                    int dice_num = itemData.getInt("dice_num");
                                                    String dice_name = itemData.getString("dice_name");
                                                    String score = itemData.getString("dice_score");
                                                    diceResults.add(new DiceResult(dice_num,dice_name,score,null));
                                                }
                                                // Only the first special entry is displayed; its
                                                // count and score describe the bonus for matching
                                                // dice.
                                                ArrayList<DiceResult> specialResults = new ArrayList<>();
                                                JSONArray dicespecialArray = rtnO.getJSONArray("dice_result_score_special_array");
                                                for (int i = 0; i < dicespecialArray.length(); i++) {
                                                    JSONObject itemData = dicespecialArray.getJSONObject(i);
                                                    int dice_num = itemData.getInt("dice_num");
                                                    String dice_name = itemData.getString("dice_name");
                                                    String score = itemData.getString("score");
                                                    String count = itemData.getString("count");
                                                    specialResults.add(new DiceResult(dice_num,dice_name,score,count));
                                                }
                                                // set dice image
                                                int imageRes;
                                                DiceResult diceResult1 = diceResults.get(0);
                                                imageRes = getDiceImageResource(diceResult1.diceNum);
                                                Glide.with(DiceGameActivity.this).load(imageRes).into(resultDiceImage1);
                                                resultDiceScore1.setText("+ " + diceResult1.score);
                                                DiceResult diceResult2 = diceResults.get(1);
                                                imageRes = getDiceImageResource(diceResult2.diceNum);
                                                Glide.with(DiceGameActivity.this).load(imageRes).into(resultDiceImage2);
                                                resultDiceScore2.setText("+ " + diceResult2.score);
                                                DiceResult diceResult3 = diceResults.get(2);
                                                imageRes = getDiceImageResource(diceResult3.diceNum);
                                                Glide.with(DiceGameActivity.this).load(imageRes).into(resultDiceImage3);
                                                resultDiceScore3.setText("+ " + diceResult3.score);
                                                DiceResult diceResult4 = diceResults.get(3);
                                                imageRes = getDiceImageResource(diceResult4.diceNum);
                                                Glide.with(DiceGameActivity.this).load(imageRes).into(resultDiceImage4);
                                                resultDiceScore4.setText("+ " + diceResult4.score);
                                                DiceResult diceResult5 = diceResults.get(4);
                                                imageRes = getDiceImageResource(diceResult5.diceNum);
                                                Glide.with(DiceGameActivity.this).load(imageRes).into(resultDiceImage5);
                                                resultDiceScore5.setText("+ " + diceResult5.score);

                                                // With no special entry, the bonus row hides the
                                                // icon and shows a fixed placeholder text and a zero
                                                // score.
                                                if (specialResults.size() > 0) {
                                                    DiceResult specialResult = specialResults.get(0);
                                                    imageRes = getDiceImageResource(specialResult.diceNum);
                                                    Glide.with(DiceGameActivity.this).load(imageRes).into(iconExtra);
                                                    iconExtra.setVisibility(View.VISIBLE);
                                                    infoExtra.setText("相同有 " + specialResult.count + " 顆");
                                                    scoreExtra.setText("+ " + specialResult.score);
                                                } else {
                                                    iconExtra.setVisibility(View.GONE);
                                                    infoExtra.setText("無");
                                                    scoreExtra.setText("+ 0");
                                                }
                                                // The threshold line and the total come from the
                                                // stage and the response as given; the client does
                                                // not add up the die scores itself.
                                                scoreThreshold.setText("所需滿足度為 " + mStage.getScoreThreshold());
                                                scoreTotal.setText(dice_result_score);
                                                // An is_success of 1 shows the success banner and
                                                // the reward points. Any other value shows the
                                                // failure banner, hides the point icon and shows a
                                                // fixed encouragement text.
                                                if (is_success==1) {
                                                    Glide.with(DiceGameActivity.this).load(R.drawable.image_effect_01_success).into(resultStatusImage);
                                                    resultPointIcon.setVisibility(View.VISIBLE);
                                                    resultPointInfo.setText("裸穗點 + " + point);
                                                } else {
                                                    Glide.with(DiceGameActivity.this).load(R.drawable.image_effect_02_failure).into(resultStatusImage);
                                                    resultPointIcon.setVisibility(View.GONE);
                                                    resultPointInfo.setText("再接再厲");
                                                }

                                                // Any emoji from an earlier play is hidden and its
                                                // animations cleared before the new result is
                                                // prepared.
                                                emojiFrame.setVisibility(View.GONE);
                                                emojiFrame.clearAnimation();
                                                emojiView.clearAnimation();
                                                // The continue handler is replaced on each play, so
                                                // its closure uses this play's point value.
                                                resultContinue.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        resultFrame.setVisibility(View.GONE);
                                                        int emojiRes;
                                                        // The emoji is chosen by comparing the reward point
                                                        // with the stage threshold read at click time, then
                                                        // with 100. With a threshold of 30, a point of 20
                                                        // gives the smile, 50 the happy face and 120 the
                                                        // love face.
                                                        if (point < mStage.getScoreThreshold()) {
                                                            emojiRes = R.drawable.icon_emoji_01_smile;
                                                        } else {
                                                            if (point < 100) {
                                                                emojiRes = R.drawable.icon_emoji_02_happy;
                                                            } else {
                                                                emojiRes = R.drawable.icon_emoji_03_love;
                                                            }
                                                        }
                                                        Glide.with(DiceGameActivity.this).load(emojiRes).into(emojiView);
                                                        // The fade-in starts after 300 ms, and the float
                                                        // loop is posted for the same 300 ms, so the two
                                                        // begin together.
                                                        Animation animation0idle = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
                                                        animation0idle.setStartOffset(300);
                                                        emojiFrame.startAnimation(animation0idle);
                                                        emojiFrame.setVisibility(View.VISIBLE);
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (isDestroyed())
                                                                    return;
                                                                displayEmojiAnimation();
                                                            }
                                                        }, 300);
                                                    }
                                                });
                                                // The reveal and the data refresh run side by side.
                                                // The refresh redraws the stage views under the
                                                // result frame while the animation plays.
                                                displayProcessAnimation();
                                                doInfoUpdate();
                                            } else {
                                                // A non-S reply shows the server's own message. If
                                                // the day has changed, the day-change notice takes
                                                // over; otherwise a refresh starts, and the button
                                                // is re-enabled at once without waiting for it.
                                                String RtnMessage = rtnData.getString("RtnMessage");
                                                Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_LONG).show();
                                                if (checkSameDay()) {
                                                    doInfoUpdate();
                                                }
                                                inGameProcess = false;
                                                playButton.setEnabled(true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                            inGameProcess = false;
                                            playButton.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                                closeProgressDialog();
                                Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                                inGameProcess = false;
                                playButton.setEnabled(true);
                            }
                        }
                    });
                }
            });
            // State drawable for the playable button; the locked branch below loads its image
            // through Glide instead.
            playButton.setImageResource(R.drawable.on_button_dice_play_click);
        }
        else
        {
            playButton.setOnClickListener(null);
            Glide.with(DiceGameActivity.this).load(R.drawable.button_dice_play_locked).into(playButton);
        }
    }
    /**
     * Plays the three vertical shifts together as one set that shares its interpolator. The set
     * restarts itself from onAnimationEnd, so the emoji keeps floating in a loop.
     */
    private void displayEmojiAnimation() {

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.vertical_shift_1);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.vertical_shift_2);
        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.vertical_shift_3);

        final AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(anim1);
        animationSet.addAnimation(anim2);
        animationSet.addAnimation(anim3);

        // Restart the set whenever it ends, so the emoji keeps floating
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The restart chain ends once the activity is finishing.
                if(isFinishing())
                    return;
                emojiView.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        emojiView.startAnimation(animationSet);
    }

    /**
     * Compares the time stored under enter_dicegame_date with now, by calendar year and day of
     * year in the default time zone. A missing or unparsable entry counts as the same day. On a
     * different day it shows a non-cancelable notice whose confirm sets result 11 and finishes the
     * screen. Returns true when no day change was found.
     */
    private boolean checkSameDay() {
        boolean isSameDay = true;
        try {
            // The stored string must follow this exact pattern; any other form throws
            // ParseException and is treated as the same day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            String enter_dge_date = prefs.getString("enter_dicegame_date", null);
            if(enter_dge_date!=null)
            {
                Date date = simpleDateFormat.parse(enter_dge_date);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(new Date());

                // Year and day of year are both compared, so the same day of year in another year
                // still counts as a change.
                boolean sameDay = c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
                if(!sameDay) {
                    isSameDay = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(!isSameDay) {
            // An earlier notice is dismissed first, so repeated checks never stack dialogs.
            if(customDialog!=null)
                customDialog.dismiss();
            customDialog = SystemDialog.systemMessageDialog(DiceGameActivity.this,
                    getString(R.string.notice),"日期已變更，請重新進入遊戲以讀取最新的資料。",
                    getString(R.string.confirm),
                    R.color.gray14,new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            setResult(11);
                            finish();
                        }
                    }, null,-1,null);
            customDialog.setCancelable(false);
            if(customDialog!=null)
                customDialog.show();
        }
        return isSameDay;
    }

    /**
     * Runs the short reveal after a roll, timed from the call. At 0 ms come the black cover and
     * the shake sound, and at 333 ms the shaking animation. At 1583 ms the result frame opens with
     * its parts hidden under a white layer. At 2666 ms the animation is removed and the white
     * layer fades, and at least 667 ms later displayResultAnimation reveals the parts.
     */
    private void displayProcessAnimation() {
        resultContinue.setEnabled(false);
        inAnimation = true;
        resultBlackFrame.setVisibility(View.VISIBLE);
        SoundUtils.play(DiceGameActivity.this,R.raw.dice_shake);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed())
                    return;
                resultGifView.setVisibility(View.VISIBLE);
                // Caching is turned off in both Glide layers for this animated resource, so each
                // play loads it anew.
                Glide.with(DiceGameActivity.this)
                        .load(R.raw.dice_animation)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(resultGifView);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isDestroyed())
                            return;
                        resultGifView.setVisibility(View.GONE);
                        // Clearing the Glide request and the bitmap stops the animation and drops
                        // its frames once the view is hidden.
                        Glide.with(DiceGameActivity.this).clear(resultGifView);
                        resultGifView.setImageBitmap(null);
                        Animation animation = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_out);
                        animation.setFillAfter(true);
                        // The next step waits for the fade's own duration, but never less than 667
                        // ms. Only the wait is stretched; the fade keeps the duration it was
                        // loaded with.
                        long duration = animation.getDuration();
                        if(duration<667)
                            duration = 667;
                        animation.setStartOffset(100);
                        resultWhiteFrame.startAnimation(animation);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isDestroyed())
                                    return;
                                displayResultAnimation();
                            }
                        },duration);
                        // The settle sound plays as the white layer starts fading and the success
                        // sound one second later, whatever the outcome.
                        SoundUtils.play(DiceGameActivity.this,R.raw.dice_settle);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isDestroyed())
                                    return;
                                SoundUtils.play(DiceGameActivity.this,R.raw.answer_correct);
                            }
                        },1000);
                    }
                },2333);
                // Although written after the 2333 ms post, this one fires first, at 1583 ms. It
                // sets the hidden starting state that displayResultAnimation later fades in.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isDestroyed())
                            return;
                        resultBlackFrame.setVisibility(View.GONE);
                        resultInnerFrame2.setVisibility(View.INVISIBLE);
                        resultInnerFrame3.setVisibility(View.INVISIBLE);
                        resultInnerFrame4.setVisibility(View.INVISIBLE);
                        pointFrame.setVisibility(View.INVISIBLE);
                        buttonFrame.setVisibility(View.INVISIBLE);
                        resultFrame.setVisibility(View.VISIBLE);
                        resultWhiteFrame.setBackgroundColor(ContextCompat.getColor(DiceGameActivity.this, R.color.white));
                        resultWhiteFrame.setVisibility(View.VISIBLE);
                    }
                },1250);
            }
        },333);
    }
    /**
     * Longer variant with a cup drop. The black cover fades in, and when that fade ends the cup
     * slides down with the settle sound. The shaking animation, the white layer and the result
     * steps then follow the same pattern as displayProcessAnimation, shifted by the fade duration
     * plus one second. Here the success sound plays just before displayResultAnimation instead of
     * on its own timer.
     */
    private void displayFullProcessAnimation() {
        resultContinue.setEnabled(false);
        inAnimation = true;
        Animation animation0 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        long duration = animation0.getDuration();
        diceCupView.setVisibility(View.GONE);
        resultBlackFrame.setVisibility(View.VISIBLE);
        resultBlackFrame.startAnimation(animation0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed())
                    return;
                Animation animation0idle = AnimationUtils.loadAnimation(DiceGameActivity.this, R.anim.translate_down);
                animation0idle.setFillAfter(false);
                diceCupView.setVisibility(View.VISIBLE);
                diceCupView.startAnimation(animation0idle);
                SoundUtils.play(DiceGameActivity.this,R.raw.dice_settle);
            }
        },duration);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed())
                    return;
                resultGifView.setVisibility(View.VISIBLE);
                Glide.with(DiceGameActivity.this)
                        .load(R.raw.dice_animation)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(resultGifView);
                SoundUtils.play(DiceGameActivity.this,R.raw.dice_shake);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isDestroyed())
                            return;
                        resultGifView.setVisibility(View.GONE);
                        Glide.with(DiceGameActivity.this).clear(resultGifView);
                        resultGifView.setImageBitmap(null);
                        Animation animation = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_out);
                        animation.setFillAfter(true);
                        // This duration shadows the outer one; the wait is at least 667 ms, as in
                        // the shorter variant.
                        long duration = animation.getDuration();
                        if(duration<667)
                            duration = 667;
                        resultWhiteFrame.startAnimation(animation);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isDestroyed())
                                    return;
                                SoundUtils.play(DiceGameActivity.this,R.raw.answer_correct);
                                displayResultAnimation();
                            }
                        },duration);
                    }
                },2333);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isDestroyed())
                            return;
                        resultBlackFrame.setVisibility(View.GONE);
                        diceCupView.setVisibility(View.GONE);
                        resultInnerFrame2.setVisibility(View.INVISIBLE);
                        resultInnerFrame3.setVisibility(View.INVISIBLE);
                        resultInnerFrame4.setVisibility(View.INVISIBLE);
                        pointFrame.setVisibility(View.INVISIBLE);
                        buttonFrame.setVisibility(View.INVISIBLE);
                        resultFrame.setVisibility(View.VISIBLE);
                        resultWhiteFrame.setBackgroundColor(ContextCompat.getColor(DiceGameActivity.this, R.color.white));
                        resultWhiteFrame.setVisibility(View.VISIBLE);
                    }
                },1250);
            }
        },duration+1000);
    }
    /**
     * Fades in the result parts one after another, timed from the call: the second frame at 300
     * ms, the third at 600 ms, the fourth at 900 ms with a scale-up at 1000 ms, and the point and
     * button rows at 1100 ms. The views are set visible at once, and the start offsets hold back
     * their appearance. At 1100 ms the continue button is enabled, both flags are reset and the
     * play button is enabled again, which ends the play.
     */
    private void displayResultAnimation() {
        Animation animation1 = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
        animation1.setStartOffset(300);
        resultInnerFrame2.startAnimation(animation1);
        resultInnerFrame2.setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
        animation2.setStartOffset(600);
        resultInnerFrame3.startAnimation(animation2);
        resultInnerFrame3.setVisibility(View.VISIBLE);
        Animation animation3 = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
        animation3.setStartOffset(900);
        resultInnerFrame4.startAnimation(animation3);
        resultInnerFrame4.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed())
                    return;
                AnimationTools.startScaleUpAnimation(resultInnerFrame4);
            }
        },1000);
        Animation animation4 = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
        animation4.setStartOffset(1100);
        pointFrame.startAnimation(animation4);
        pointFrame.setVisibility(View.VISIBLE);
        Animation animation5 = AnimationUtils.loadAnimation(DiceGameActivity.this, android.R.anim.fade_in);
        animation5.setStartOffset(1100);
        buttonFrame.startAnimation(animation5);
        buttonFrame.setVisibility(View.VISIBLE);
        AnimationTools.startFadingAnimation(resultContinue,DiceGameActivity.this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed())
                    return;
                resultContinue.setEnabled(true);
                inAnimation = false;
                inGameProcess = false;
                playButton.setEnabled(true);
            }
        },1100);
    }

    /**
     * Clears all six image and name views, then fills one pair per favorite in order. An empty
     * list hides the first image and shows a fixed placeholder name. Views past the list length
     * keep their visibility but have no image and no text. The list must not exceed six entries,
     * the number of views.
     */
    private void setFavorite1(ArrayList<Favorite> favorites) {
        for(ImageView iv:fav1Images) {
            iv.setImageBitmap(null);
        }
        for(TextView tv:fav1Names) {
            tv.setText(null);
        }
        if(favorites.size()>0) {
            for(int i=0;i<favorites.size();i++) {
                Favorite favorite = favorites.get(i);
                Glide.with(DiceGameActivity.this).load(favorite.imageRes).into(fav1Images.get(i));
                fav1Images.get(i).setVisibility(View.VISIBLE);
                fav1Names.get(i).setText(favorite.diceName);
            }
        } else {
            fav1Image1.setVisibility(View.GONE);
            fav1Name1.setText("無");
        }
    }
    /**
     * Same filling as setFavorite1, applied to the second row's views.
     */
    private void setFavorite2(ArrayList<Favorite> favorites) {
        for(ImageView iv:fav2Images) {
            iv.setImageBitmap(null);
        }
        for(TextView tv:fav2Names) {
            tv.setText(null);
        }
        if(favorites.size()>0) {
            for(int i=0;i<favorites.size();i++) {
                Favorite favorite = favorites.get(i);
                Glide.with(DiceGameActivity.this).load(favorite.imageRes).into(fav2Images.get(i));
                fav2Images.get(i).setVisibility(View.VISIBLE);
                fav2Names.get(i).setText(favorite.diceName);
            }
        } else {
            fav2Image1.setVisibility(View.GONE);
            fav2Name1.setText("無");
        }
    }
    /**
     * Same filling as setFavorite1, applied to the third row's views.
     */
    private void setFavorite3(ArrayList<Favorite> favorites) {
        for(ImageView iv:fav3Images) {
            iv.setImageBitmap(null);
        }
        for(TextView tv:fav3Names) {
            tv.setText(null);
        }
        if(favorites.size()>0) {
            for(int i=0;i<favorites.size();i++) {
                Favorite favorite = favorites.get(i);
                Glide.with(DiceGameActivity.this).load(favorite.imageRes).into(fav3Images.get(i));
                fav3Images.get(i).setVisibility(View.VISIBLE);
                fav3Names.get(i).setText(favorite.diceName);
            }
        } else {
            fav3Image1.setVisibility(View.GONE);
            fav3Name1.setText("無");
        }
    }

    // Normal plays are shown in orange first, extra plays fill the remaining slots in yellow
    private void updateDiceCounter(int orange,int yellow) {
        // Every slot is hidden first, so counts that drop between loads leave no stale icons.
        // Example: orange 3 and yellow 5 fill slots 0 to 2 in orange and slots 3 to 6 in yellow,
        // and the fifth extra play gets no slot.
        for(int i=0;i<7;i++) {
            diceCounters.get(i).setVisibility(View.GONE);
        }
        for(int i=0;i<7;i++) {
            if(orange>=(i+1)) {
                Glide.with(DiceGameActivity.this).load(R.drawable.icon_dice_number_orangered).dontAnimate().into(diceCounters.get(i));
                diceCounters.get(i).setVisibility(View.VISIBLE);
            }
        }
        // With orange at 7 or more, all seven slots are already orange and no yellow pass runs.
        if((7-orange)<=0)
            return;
        for(int i=0;i<(7-orange);i++) {
            if(yellow>=(i+1)) {
                // Yellow icons start right after the last orange slot, at index i plus orange.
                Glide.with(DiceGameActivity.this).load(R.drawable.icon_dice_number_yellow).dontAnimate().into(diceCounters.get(i+orange));
                diceCounters.get(i+orange).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports whether pending local visit records reached the server; uploadSpotRecord calls it
     * once on each path.
     */
    interface RecordListener {
        void onRecordUpload(boolean success);
    }

    /**
     * One die outcome or one special bonus from the roll reply. Score and count stay as the
     * server's strings, and count is null for plain dice.
     */
    class DiceResult {
        int diceNum;
        String diceName;
        String score;
        String count;

        DiceResult(int diceNum,String diceName,String score,String count) {
            this.diceNum = diceNum;
            this.diceName = diceName;
            this.score = score;
            this.count = count;
        }
    }

    /**
     * One die of a sample combination. As an inner class its constructor can use
     * getDiceImageResource, which gives -1 for numbers outside 1 to 6.
     */
    class Favorite {
        int diceNum;
        String diceName;
        int imageRes;

        Favorite(int diceNum,String diceName) {
            this.diceNum = diceNum;
            this.diceName = diceName;
            imageRes = getDiceImageResource(diceNum);
        }
    }

    /**
     * Uploads locally stored visit records before a roll. A user id of 0 or less reports failure,
     * and so does an exception such as a missing stored user. If the database helper returns null,
     * success is reported without any request. On an S reply each uploaded row is deleted and
     * success is reported. Any other reply, parse error or network error reports failure and
     * leaves the rows in place.
     */
    private void uploadSpotRecord(final RecordListener recordListener) {
        try {
            long userId = StaticVarRestore.getUser(DiceGameActivity.this).getUserId();
            if(userId>0) {
                final JSONObject obj = CallDBSQLMethod.getStageVisitCountData(DiceGameActivity.this, userId);
                if(obj!=null) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://project.example/jinsha/api/user/collect/record/upload"
                            , new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            boolean RtnCode = false;
                            try {
                                JSONObject rtnData = new JSONObject(response);
                                if(rtnData.getString("RtnCode").equals("S")) {
                                    Log.i("DICE", "deleteSpotRecord");
                                    // delete the uploaded local visit records
                                    JSONArray rtnArray = obj.getJSONArray("data_array");
                                    for(int i=0;i<rtnArray.length();i++) {
                                        JSONObject itemData = rtnArray.getJSONObject(i);
                                        int spot_visit_id = itemData.getInt("spot_visit_id");
                                        String where = " where spot_visit_id = "+spot_visit_id;
                                        CallDBSQLMethod.clearTableData(DiceGameActivity.this, "spot_visit_record", where);
                                    }
                                    RtnCode = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recordListener.onRecordUpload(RtnCode);
                        }
                    }
                            , new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            recordListener.onRecordUpload(false);
                        }
                    }) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // The body is the database helper's JSON object sent as a raw JSON
                            // string, not as form parameters.
                            return obj.toString().getBytes();
                        }
                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    MySingleton.getInstance(DiceGameActivity.this).addToRequestQueue(stringRequest);
                } else {
                    recordListener.onRecordUpload(true);
                }
            } else {
                recordListener.onRecordUpload(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordListener.onRecordUpload(false);
        }
    }

    /**
     * Posts the user token and stage key as a JSON body and hands the parsed reply to the
     * callback; a network error reaches the callback as null.
     */
    private void doDiceRoll(final DataJsonMatchingMethod onDataObtain) {
        try {
            UserObject user = StaticVarRestore.getUser(DiceGameActivity.this);
            JSONObject obj = new JSONObject();
            obj.put("user_token", user.getUserToken());
            obj.put("spot_key_id", spotKeyId);
            JsonObjectRequest jsonOReq = new JsonObjectRequest(Request.Method.POST,
                    "https://project.example/jinsha/api/activity/dicegame/spot/dice/roll", obj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject rtnData) {
                            onDataObtain.onDataResponse(rtnData);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onDataObtain.onDataResponse(null);
                }
            });
            MySingleton.getInstance(DiceGameActivity.this).addToRequestQueue(jsonOReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Refetches the stage from the server and updates three copies to match: the game_stage_data
     * row, the user_game_stage_record row and the in-memory StagePlayObject. It then returns the
     * key to the caller with RESULT_OK and reruns loadData(int) to redraw. A non-S code, a null
     * response or a missing field shows the retry overlay instead.
     */
    private void doInfoUpdate() {
        showProgressDialog();
        doInfoUpdate(new DataJsonMatchingMethod() {
            @Override
            public void onDataResponse(JSONObject rtnData) {
                closeProgressDialog();
                try {
                    if ("S".equals(rtnData.getString("RtnCode"))) {
                        JSONObject rtnO = rtnData.getJSONObject("RtnData");
                        // The key taken from the response, not the field, selects the rows and the
                        // stage to update.
                        int spot_key_id = rtnO.getInt("spot_key_id");
                        // update game_stage_data
                        int daily_extra_play_count = rtnO.getInt("daily_extra_play_count");
                        int is_high_bonus = rtnO.getInt("is_high_bonus");
                        int point = rtnO.getInt("point");
                        int score_threshold = rtnO.getInt("score_threshold");
                        int dice_count = rtnO.getInt("dice_count");
                        String favorites = rtnO.getString("favorites");
                        ContentValues cv = new ContentValues();
                        cv.put("daily_extra_play_count", daily_extra_play_count);
                        cv.put("is_high_bonus", is_high_bonus);
                        cv.put("point", point);
                        cv.put("score_threshold", score_threshold);
                        cv.put("dice_count", dice_count);
                        cv.put("favorites", favorites);
                        String where = "spot_key_id = " + spot_key_id;
                        CallDBSQLMethod.UpdateDataBaseData(DiceGameActivity.this, cv, "game_stage_data", where);
                        // update user_game_stage_record
                        JSONObject recordO = rtnO.getJSONObject("record");
                        int game_status = recordO.getInt("game_status");
                        int is_arrived = recordO.getInt("is_arrived");
                        int remain_count_total = recordO.getInt("remain_count_total");
                        int remain_count_normal = recordO.getInt("remain_count_normal");
                        int remain_count_extra = recordO.getInt("remain_count_extra");
                        ContentValues cvR = new ContentValues();
                        cvR.put("game_status", game_status);
                        cvR.put("is_arrived", is_arrived);
                        cvR.put("remain_count_total", remain_count_total);
                        cvR.put("remain_count_normal", remain_count_normal);
                        cvR.put("remain_count_extra", remain_count_extra);
                        String whereR = "spot_key_id = " + spot_key_id;
                        CallDBSQLMethod.UpdateDataBaseData(DiceGameActivity.this, cvR, "user_game_stage_record", whereR);
                        // update StagePlayObject
                        StagePlayObject stage = StaticVarRestore.gamePlayO.getStageByKeyId(spot_key_id);
                        // The daily extra play count is stored through setArrivedGetCount.
                        stage.setArrivedGetCount(daily_extra_play_count);
                        stage.setIsHighBonus(is_high_bonus);
                        stage.setPoint(point);
                        stage.setScoreThreshold(score_threshold);
                        stage.setDiceCount(dice_count);
                        stage.setFavorites(favorites);

                        stage.setGameStatus(game_status);
                        stage.setIsArrived(is_arrived);
                        stage.setRemainCountTotal(remain_count_total);
                        stage.setRemainCountNormal(remain_count_normal);
                        stage.setRemainCountExtra(remain_count_extra);

                        Intent intent = new Intent();
                        intent.putExtra("spot_key_id",spot_key_id);
                        setResult(RESULT_OK, intent);

                        // Redraws from the updated stage, which also re-arms or locks the play
                        // button according to the fresh counts.
                        loadData(spot_key_id);

                        noDataFrame.setVisibility(View.GONE);
                    } else {
                        noDataFrame.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Sends a GET with the token and key as query parameters. The callback receives the parsed
     * JSON, or null on any network error. A null stored user throws here before any request is
     * queued.
     */
    private void doInfoUpdate(final DataJsonMatchingMethod onDataObtain) {
        UserObject user = StaticVarRestore.getUser(DiceGameActivity.this);
        ArrayList<NameValuePair> nameValue = new ArrayList<>();
        nameValue.add(new BasicNameValuePair("user_token", user.getUserToken()));
        nameValue.add(new BasicNameValuePair("spot_key_id", Integer.toString(spotKeyId)));
        String query_url = ApiConnection.addGetDataToUrl("https://project.example/jinsha/api/activity/dicegame/spot/data", nameValue);
        JsonObjectRequest jsonOrder = new JsonObjectRequest(Request.Method.GET, query_url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onDataObtain.onDataResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDataObtain.onDataResponse(null);
            }
        });

        MySingleton.getInstance(DiceGameActivity.this).addToRequestQueue(jsonOrder);
    }

    /**
     * Maps die faces 1 to 6 to their display images; any other number returns -1.
     */
    private int getDiceImageResource(int diceNum) {
        // 1 windliongod
        // 2 taro
        // 3 sorghum
        // 6 holypalanquin
        // 4 clam
        // 5 oyster
        switch (diceNum) {
            case 1:
                return R.drawable.image_dice_show_windliongod;
            case 2:
                return R.drawable.image_dice_show_taro;
            case 3:
                return R.drawable.image_dice_show_sorghum;
            case 6:
                return R.drawable.image_dice_show_holypalanquin;
            case 4:
                return R.drawable.image_dice_show_clam;
            case 5:
                return R.drawable.image_dice_show_oyster;
            default:
                return -1;
        }
    }
}
