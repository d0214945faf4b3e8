/*
 * Runs a once-per-day dice arena screen: it fetches the arena data from the server, fills the
 * intro, participant and opening-time panels and three favorite dice sets, and sets up the play,
 * rank and record buttons from the returned status flags. A roll posts to the server, copies ten
 * dice and up to three bonus rows into a hidden result overlay, and then plays a timed run of
 * sounds, a GIF and fades before revealing it. initialViews must run before loadData, because
 * every later step writes into the views it binds. The shared customDialog slot, the inAnimation
 * flag and one main-thread handler link these steps.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.SoundUtils;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.utility.TextUtils;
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

/**
 * The progress-dialog helpers called around each request are inherited rather than declared here.
 * This class owns every view of the arena page and of the roll-result overlay, and binds all of
 * them once in initialViews.
 */
public class DiceArenaActivity extends ImmersiveActivity {

    /**
     * basedFrame is the page root that takes the red arena background; buttonFrame belongs to the
     * result overlay and is the last of its parts to fade in.
     */
    View basedFrame, buttonFrame;

    /**
     * One shared slot for whichever dialog is current. The play confirmation, the rank-waiting
     * notice and the day-change notice each dismiss the previous occupant before replacing it, so
     * a new dialog from this slot never stacks on an older one.
     */
    Dialog customDialog;
    ImageView diceImageView, favoriteVisual, contentIcon2;
    TextView diceInfoIntro;
    View playerNumberFrame;
    TextView playerNumberTitle, playerNumberValue;
    View openTimeFrame;
    TextView openTimeTitle, openTimeValue;
    View contentTag1, contentTag2;
    TextView contentValue1, contentValue2;
    TextView titleName1, titleName2, titleName3, titleScore1, titleScore2, titleScore3;
    ImageView titleIcon1, titleIcon2, titleIcon3, unitIcon1, unitIcon2, unitIcon3;
    ImageView fav1Image1, fav1Image2, fav1Image3, fav1Image4, fav1Image5, fav1Image6;
    ImageView fav2Image1, fav2Image2, fav2Image3, fav2Image4, fav2Image5, fav2Image6;
    ImageView fav3Image1, fav3Image2, fav3Image3, fav3Image4, fav3Image5, fav3Image6;
    TextView fav1Name1, fav1Name2, fav1Name3, fav1Name4, fav1Name5, fav1Name6;
    TextView fav2Name1, fav2Name2, fav2Name3, fav2Name4, fav2Name5, fav2Name6;
    TextView fav3Name1, fav3Name2, fav3Name3, fav3Name4, fav3Name5, fav3Name6;
    /**
     * Index-aligned lists of the six image slots and six name slots of each favorite set, so
     * setFavorite1..3 can fill slot i from entry i of the server list.
     */
    ArrayList<ImageView> fav1Images, fav2Images, fav3Images;
    ArrayList<TextView> fav1Names, fav2Names, fav3Names;

    View noDataFrame;
    TextView noDataMessage;
    View retry;

    /**
     * diceContentScroll is reset to the top on every loadData. doInfoUpdate swaps playButton's
     * image and click listener according to the play and open status.
     */
    ScrollView diceContentScroll;
    ImageView diceGameBottomBg, playButton;
    View rankButton, recordButton, resultFrame;

    /**
     * The popup window and its inflated layout are created on the first menu tap and reused
     * afterwards; while both are null the popup has not been built yet.
     */
    View backButton, menuButton, mMenuPopupLayout;
    PopupWindow mMenuPopupWindow;

    /**
     * resultFrame is the full-screen overlay for a roll. The black and white frames are layered in
     * during the roll sequence, while resultInnerFrame2, resultInnerFrame3 and buttonFrame hold
     * the content that is revealed in stages.
     */
    View resultWhiteFrame, resultBlackFrame, resultInnerFrame2, resultInnerFrame3;
    ImageView resultBg, resultTitle, resultGifView;
    /**
     * Ten fixed slots, one per die. Each fresh roll or stored record writes normal results 0 to 9
     * into them in order.
     */
    ImageView resultDiceImage1, resultDiceImage2, resultDiceImage3, resultDiceImage4, resultDiceImage5,
            resultDiceImage6, resultDiceImage7, resultDiceImage8, resultDiceImage9, resultDiceImage10;
    TextView resultDiceScore1, resultDiceScore2, resultDiceScore3, resultDiceScore4, resultDiceScore5,
            resultDiceScore6, resultDiceScore7, resultDiceScore8, resultDiceScore9, resultDiceScore10;
    /**
     * Up to three bonus rows filled from the special-result list. The total row shows the server's
     * score string exactly as it arrives.
     */
    ImageView iconExtra1, iconExtra2, iconExtra3, scoreTotalIcon;
    TextView infoExtra1, infoExtra2, infoExtra3, scoreExtra1, scoreExtra2, scoreExtra3, scoreTotal;
    View scoreTotalFrame, resultContinue;

    /**
     * True from the start of the roll sequence until the final callback in displayResultAnimation.
     * While it is set, the back key does nothing.
     */
    boolean inAnimation = false;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main looper and every delayed step below may touch views directly.
     */
    Handler handler = new Handler();

    /**
     * One die in a favorite set, with its drawable resolved once at construction.
     */
    class Favorite {
        int imageRes;
        int diceNum;
        String diceName;

        /**
         * dN and dNm come from the server's dice_num and dice_name fields.
         */
        Favorite(int dN, String dNm) {
            diceNum = dN;
            diceName = dNm;
            // This works because Favorite is an inner class, not a static one, and so can call the
            // activity's getDiceImageResource. A dice number outside 1 to 6 leaves imageRes at -1.
            imageRes = getDiceImageResource(diceNum);
        }
    }

    /**
     * One rolled die or one bonus row. score and count stay strings and are only shown with a "+ "
     * prefix; they are never used in arithmetic.
     */
    class DiceResult {
        int diceNum;
        String diceName;
        String score;
        /**
         * Only bonus rows carry a count; normal dice are built with null here.
         */
        String count;

        /**
         * Built both from a fresh roll response and from a stored play record.
         */
        DiceResult(int dN, String dNm, String s, String c) {
            diceNum = dN;
            diceName = dNm;
            score = s;
            count = c;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById in initialViews can find anything.
        setContentView(R.layout.activity_dice_arena);

        // Binding must come first. loadData and the network callbacks write into these fields,
        // which stay null until initialViews runs.
        initialViews();
        loadData();
        // Runs after loadData, so the info request is already in flight when a day-change notice
        // appears. The returned flag is not used at this call.
        checkSameDay();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while staged callbacks are pending. If the overlay were hidden
        // mid-sequence, a later callback would set resultFrame visible again.
        if (inAnimation) return;

        // With the result overlay open, back closes only the overlay, and a second press leaves
        // the screen.
        if (resultFrame != null && resultFrame.getVisibility() == View.VISIBLE) {
            resultFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initialViews() {

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws its own system-bar
        // backgrounds, so the flag is added before the color is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);

        basedFrame = findViewById(R.id.basedFrame);

        diceContentScroll = findViewById(R.id.diceContentScroll);

        diceImageView = findViewById(R.id.diceImageView);
        diceInfoIntro = findViewById(R.id.diceInfoIntro);
        playerNumberFrame = findViewById(R.id.playerNumberFrame);
        playerNumberTitle = findViewById(R.id.playerNumberTitle);
        playerNumberValue = findViewById(R.id.playerNumberValue);
        openTimeFrame = findViewById(R.id.openTimeFrame);
        openTimeTitle = findViewById(R.id.openTimeTitle);
        openTimeValue = findViewById(R.id.openTimeValue);
        contentTag1 = findViewById(R.id.contentTag1);
        contentTag2 = findViewById(R.id.contentTag2);
        contentIcon2 = findViewById(R.id.contentIcon2);
        contentValue1 = findViewById(R.id.contentValue1);
        contentValue2 = findViewById(R.id.contentValue2);

        favoriteVisual = findViewById(R.id.favoriteVisual);

        titleIcon1 = findViewById(R.id.titleIcon1);
        titleIcon2 = findViewById(R.id.titleIcon2);
        titleIcon3 = findViewById(R.id.titleIcon3);
        unitIcon1 = findViewById(R.id.unitIcon1);
        unitIcon2 = findViewById(R.id.unitIcon2);
        unitIcon3 = findViewById(R.id.unitIcon3);
        titleName1 = findViewById(R.id.titleName1);
        titleName2 = findViewById(R.id.titleName2);
        titleName3 = findViewById(R.id.titleName3);
        titleScore1 = findViewById(R.id.titleScore1);
        titleScore2 = findViewById(R.id.titleScore2);
        titleScore3 = findViewById(R.id.titleScore3);
        fav1Image1 = findViewById(R.id.fav1Image1);
        fav1Image2 = findViewById(R.id.fav1Image2);
        fav1Image3 = findViewById(R.id.fav1Image3);
        fav1Image4 = findViewById(R.id.fav1Image4);
        fav1Image5 = findViewById(R.id.fav1Image5);
        fav1Image6 = findViewById(R.id.fav1Image6);
        // The order of the adds must match the on-screen slot order, because setFavorite1
        // addresses slots by list index.
        fav1Images = new ArrayList<>();
        fav1Images.add(fav1Image1);
        fav1Images.add(fav1Image2);
        fav1Images.add(fav1Image3);
        fav1Images.add(fav1Image4);
        fav1Images.add(fav1Image5);
        fav1Images.add(fav1Image6);
        fav1Name1 = findViewById(R.id.fav1Name1);
        fav1Name2 = findViewById(R.id.fav1Name2);
        fav1Name3 = findViewById(R.id.fav1Name3);
        fav1Name4 = findViewById(R.id.fav1Name4);
        fav1Name5 = findViewById(R.id.fav1Name5);
        fav1Name6 = findViewById(R.id.fav1Name6);
        fav1Names = new ArrayList<>();
        fav1Names.add(fav1Name1);
        fav1Names.add(fav1Name2);
        fav1Names.add(fav1Name3);
        fav1Names.add(fav1Name4);
        fav1Names.add(fav1Name5);
        fav1Names.add(fav1Name6);
        fav2Image1 = findViewById(R.id.fav2Image1);
        fav2Image2 = findViewById(R.id.fav2Image2);
        fav2Image3 = findViewById(R.id.fav2Image3);
        fav2Image4 = findViewById(R.id.fav2Image4);
        fav2Image5 = findViewById(R.id.fav2Image5);
        fav2Image6 = findViewById(R.id.fav2Image6);
        fav2Images = new ArrayList<>();
        fav2Images.add(fav2Image1);
        fav2Images.add(fav2Image2);
        fav2Images.add(fav2Image3);
        fav2Images.add(fav2Image4);
        fav2Images.add(fav2Image5);
        fav2Images.add(fav2Image6);
        fav2Name1 = findViewById(R.id.fav2Name1);
        fav2Name2 = findViewById(R.id.fav2Name2);
        fav2Name3 = findViewById(R.id.fav2Name3);
        fav2Name4 = findViewById(R.id.fav2Name4);
        fav2Name5 = findViewById(R.id.fav2Name5);
        fav2Name6 = findViewById(R.id.fav2Name6);
        fav2Names = new ArrayList<>();
        fav2Names.add(fav2Name1);
        fav2Names.add(fav2Name2);
        fav2Names.add(fav2Name3);
        fav2Names.add(fav2Name4);
        fav2Names.add(fav2Name5);
        fav2Names.add(fav2Name6);
        fav3Image1 = findViewById(R.id.fav3Image1);
        fav3Image2 = findViewById(R.id.fav3Image2);
        fav3Image3 = findViewById(R.id.fav3Image3);
        fav3Image4 = findViewById(R.id.fav3Image4);
        fav3Image5 = findViewById(R.id.fav3Image5);
        fav3Image6 = findViewById(R.id.fav3Image6);
        fav3Images = new ArrayList<>();
        fav3Images.add(fav3Image1);
        fav3Images.add(fav3Image2);
        fav3Images.add(fav3Image3);
        fav3Images.add(fav3Image4);
        fav3Images.add(fav3Image5);
        fav3Images.add(fav3Image6);
        fav3Name1 = findViewById(R.id.fav3Name1);
        fav3Name2 = findViewById(R.id.fav3Name2);
        fav3Name3 = findViewById(R.id.fav3Name3);
        fav3Name4 = findViewById(R.id.fav3Name4);
        fav3Name5 = findViewById(R.id.fav3Name5);
        fav3Name6 = findViewById(R.id.fav3Name6);
        fav3Names = new ArrayList<>();
        fav3Names.add(fav3Name1);
        fav3Names.add(fav3Name2);
        fav3Names.add(fav3Name3);
        fav3Names.add(fav3Name4);
        fav3Names.add(fav3Name5);
        fav3Names.add(fav3Name6);

        backButton = findViewById(R.id.backButton);
        // Unlike the system back key, this button calls finish directly, so it leaves the screen
        // even mid-animation or while the result overlay is showing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLocationOnScreen fills x and then y of the button's top-left corner in screen
                // pixels. showMenuPopup then offsets this point downward.
                int[] loc_int = new int[2];
                view.getLocationOnScreen(loc_int);
                Point p = new Point();
                p.x = loc_int[0];
                p.y = loc_int[1];
                showMenuPopup(DiceArenaActivity.this, p);
            }
        });

        playButton = findViewById(R.id.dicePlayButton);
        diceGameBottomBg = findViewById(R.id.diceGameBottomBg);
        rankButton = findViewById(R.id.diceRankButton);
        recordButton = findViewById(R.id.diceRecordButton);
        // The record screen is started with no extras and no result expected.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiceArenaActivity.this, DiceArenaRecordActivity.class);
                startActivity(intent);
            }
        });

        // Large backgrounds here and in loadData are set as BitmapDrawable wrappers around bitmaps
        // from GetRecyclableBitmap, while smaller images go through Glide.
        basedFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dice_arena_red)));

        // Only four things change resultFrame's visibility: the roll sequence, displayResult, the
        // continue button and the back key.
        resultFrame = findViewById(R.id.resultFrame);
        resultFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dice_result_02)));
        resultInnerFrame2 = findViewById(R.id.resultInnerFrame2);
        resultInnerFrame3 = findViewById(R.id.resultInnerFrame3);
        buttonFrame = findViewById(R.id.buttonFrame);
        resultBg = findViewById(R.id.resultBg);
        // The dice-cup picture, the result title and the total icon are loaded once here, because
        // they do not change between rolls.
        Glide.with(this).load(R.drawable.image_bg_dicecup).into(resultBg);
        resultGifView = findViewById(R.id.resultGifView);
        resultWhiteFrame = findViewById(R.id.resultWhiteFrame);
        resultBlackFrame = findViewById(R.id.resultBlackFrame);
        resultTitle = findViewById(R.id.resultTitle);
        Glide.with(this).load(R.drawable.image_dice_result_title_03).into(resultTitle);
        resultDiceImage1 = findViewById(R.id.resultDiceImage1);
        resultDiceImage2 = findViewById(R.id.resultDiceImage2);
        resultDiceImage3 = findViewById(R.id.resultDiceImage3);
        resultDiceImage4 = findViewById(R.id.resultDiceImage4);
        resultDiceImage5 = findViewById(R.id.resultDiceImage5);
        resultDiceImage6 = findViewById(R.id.resultDiceImage6);
        resultDiceImage7 = findViewById(R.id.resultDiceImage7);
        resultDiceImage8 = findViewById(R.id.resultDiceImage8);
        resultDiceImage9 = findViewById(R.id.resultDiceImage9);
        resultDiceImage10 = findViewById(R.id.resultDiceImage10);
        resultDiceScore1 = findViewById(R.id.resultDiceScore1);
        resultDiceScore2 = findViewById(R.id.resultDiceScore2);
        resultDiceScore3 = findViewById(R.id.resultDiceScore3);
        resultDiceScore4 = findViewById(R.id.resultDiceScore4);
        resultDiceScore5 = findViewById(R.id.resultDiceScore5);
        resultDiceScore6 = findViewById(R.id.resultDiceScore6);
        resultDiceScore7 = findViewById(R.id.resultDiceScore7);
        resultDiceScore8 = findViewById(R.id.resultDiceScore8);
        resultDiceScore9 = findViewById(R.id.resultDiceScore9);
        resultDiceScore10 = findViewById(R.id.resultDiceScore10);
        iconExtra1 = findViewById(R.id.iconExtra1);
        iconExtra2 = findViewById(R.id.iconExtra2);
        iconExtra3 = findViewById(R.id.iconExtra3);
        infoExtra1 = findViewById(R.id.infoExtra1);
        infoExtra2 = findViewById(R.id.infoExtra2);
        infoExtra3 = findViewById(R.id.infoExtra3);
        scoreExtra1 = findViewById(R.id.scoreExtra1);
        scoreExtra2 = findViewById(R.id.scoreExtra2);
        scoreExtra3 = findViewById(R.id.scoreExtra3);
        scoreTotalFrame = findViewById(R.id.scoreTotalFrame);
        scoreTotalFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dice_totalzone)));
        scoreTotal = findViewById(R.id.scoreTotal);
        scoreTotalIcon = findViewById(R.id.scoreTotalIcon);
        Glide.with(this).load(R.drawable.icon_lion_heart_yellow).into(scoreTotalIcon);
        resultContinue = findViewById(R.id.resultContinue);
        // Continue stays disabled during the roll sequence. displayResultAnimation or
        // displayResult enables it again.
        resultContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the fading animation that displayResultAnimation started on this button
                // before the overlay is hidden.
                resultContinue.clearAnimation();
                resultFrame.setVisibility(View.GONE);
            }
        });

        // The no-data panel reuses the generic network message. Only doInfoUpdate's callback shows
        // or hides it.
        noDataMessage = findViewById(R.id.noDataMessage);
        noDataMessage.setText(R.string.network_message);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        // Retry re-runs only the info request, not loadData, so the scroll position and the static
        // images are left as they are.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doInfoUpdate();
            }
        });
    }

    private void showMenuPopup(final Context context, Point point) {

        int sizeMarginDP = 35;
        // popY is the vertical offset that BitmapUtils.convertDpToPixel computes from 35; the
        // popup opens that far below the menu button's top-left corner.
        int popY = (int) BitmapUtils.convertDpToPixel(context, sizeMarginDP);

        // Reuse path: a popup built by an earlier tap is shown again at the new point, which skips
        // inflation and listener setup.
        if (mMenuPopupWindow != null && mMenuPopupLayout != null) {
            mMenuPopupWindow.showAtLocation(mMenuPopupLayout, Gravity.NO_GRAVITY, point.x + 0, point.y + popY);
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the popup window hosts it rather than any view group
        // of the activity.
        mMenuPopupLayout = layoutInflater.inflate(R.layout.view_menu_dice_info, null);

        View infoFrame = mMenuPopupLayout.findViewById(R.id.menu_info);
        // The info entry of the shared menu layout is hidden on this screen, which leaves report
        // as the only wired item.
        infoFrame.setVisibility(View.GONE);

        View report = mMenuPopupLayout.findViewById(R.id.menu_report);
        setMenuItemClick(report);

        mMenuPopupWindow = new PopupWindow(context);
        mMenuPopupWindow.setContentView(mMenuPopupLayout);
        mMenuPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable makes the popup take input focus while it is open.
        mMenuPopupWindow.setFocusable(true);
        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMenuPopupWindow.showAtLocation(mMenuPopupLayout, Gravity.NO_GRAVITY, point.x + 0, point.y + popY);
    }

    private void setMenuItemClick(final View menuItem) {
        // One listener per item, dispatched on the item's id. Whichever item is tapped, the popup
        // is dismissed afterwards.
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (menuItem.getId() == R.id.menu_report) {
                    Intent onto = new Intent(DiceArenaActivity.this, ReportActivity.class);
                    onto.putExtra("type", "dicegame_arena");
                    startActivity(onto);
                }

                // The field is assigned right after this listener is attached and before the popup
                // is first shown, so it is already set when a tap arrives.
                mMenuPopupWindow.dismiss();
            }
        });
    }

    private void loadData() {

        // loadData runs again after every roll and after a refused roll on the same day, so the
        // page returns to its top each time the data reloads.
        diceContentScroll.scrollTo(0, 0);

        // Every static image and capsule background is applied again on each call. The info
        // request then refreshes the text, the favorites and the button states.
        Glide.with(this).load(R.drawable.image_dice_arena_titlecover).into(diceImageView);
        playerNumberFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dice_arena_playernum)));
        openTimeFrame.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_dice_totalzone)));
        contentTag1.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_capsule_goldenborder)));
        contentTag2.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_capsule_goldenborder)));

        Glide.with(this).load(R.drawable.image_dice_arena_favorite_title).into(favoriteVisual);
        Glide.with(this).load(R.drawable.icon_point_sorghum).into(contentIcon2);
        Glide.with(this).load(R.drawable.icon_littlecircle_white).into(titleIcon1);
        Glide.with(this).load(R.drawable.icon_littlecircle_white).into(titleIcon2);
        Glide.with(this).load(R.drawable.icon_littlecircle_white).into(titleIcon3);
        Glide.with(this).load(R.drawable.icon_lion_heart_white).into(unitIcon1);
        Glide.with(this).load(R.drawable.icon_lion_heart_white).into(unitIcon2);
        Glide.with(this).load(R.drawable.icon_lion_heart_white).into(unitIcon3);

        Glide.with(this).load(R.drawable.image_dice_game_bottombar_02).into(diceGameBottomBg);

        // The network request is the last step. Its callback fills the text views asynchronously,
        // after this method has returned.
        doInfoUpdate();
    }

    // Sends the user back when the stored game entry date is not today.
    private boolean checkSameDay() {
        // Starts as true, so a missing stored date, or one that fails to parse, counts as the same
        // day and lets the player stay.
        boolean sameDay = true;
        try {
            // The stored text must follow this pattern: date, then 24-hour time. Text that does
            // not parse throws ParseException.
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences current_calendar = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Reads the entry timestamp from the default shared preferences; this class only reads
            // the key and never writes it.
            String last_entered = current_calendar.getString("enter_dicegame_date", null);

            if (last_entered != null) {
                // A parse failure jumps to the catch and leaves sameDay true.
                Date d1 = dateFormat.parse(last_entered);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);

                Calendar c2 = Calendar.getInstance();
                Date d2 = new Date();
                c2.setTime(d2);

                // Both calendars use the default time zone, and both the day of the year and the
                // year must match. Example: day 100 of one year against day 100 of the next year
                // differs only in YEAR, and the second test catches it.
                if (c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR) ||
                        c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                    sameDay = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!sameDay) {
            // Any earlier dialog is dismissed first, so this notice is the only one showing.
            if (customDialog != null) customDialog.dismiss();
            String warning_title = getString(R.string.notice);
            String warning_message = "日期已變更，請重新進入遊戲以讀取最新的資料。";
            String warning_confirm = getString(R.string.confirm);

            // The confirm action sets result code 11 and finishes, so a caller waiting for a
            // result receives 11.
            customDialog = SystemDialog.systemMessageDialog(this, warning_title, warning_message,
                    warning_confirm, R.color.gray14, new SystemDialog.SystemDialogMethod() {
                        @Override
                        public void systemDialogOnClick() {
                            setResult(11);
                            finish();
                        }
                    }, null, -1, null);
            // The dialog is not cancelable, so back and outside taps cannot close it; confirming
            // is the only way past it.
            customDialog.setCancelable(false);
            if (customDialog != null) customDialog.show();
        }

        // doDiceRoll's refusal path uses this value to decide whether to reload the data.
        return sameDay;
    }

    private void displayResult() {
        // Shows an already-played result at once, with no fades. The views it reveals were filled
        // by doInfoUpdate from user_play_record; if no valid record came, the slots show whatever
        // they last held.
        resultGifView.setVisibility(View.GONE);
        resultWhiteFrame.setVisibility(View.GONE);
        resultInnerFrame2.setVisibility(View.VISIBLE);
        resultInnerFrame3.setVisibility(View.VISIBLE);
        buttonFrame.setVisibility(View.VISIBLE);
        resultFrame.setVisibility(View.VISIBLE);
        // Continue is enabled straight away because no animation runs on this path.
        resultContinue.setEnabled(true);
    }

    private void displayProcessAnimation() {
        // Timeline in ms from this call: at 0 the shake sound plays and the black frame shows. At
        // 333 the GIF starts, and at 1583 the black frame is removed and the overlay is shown with
        // its content invisible. At 2666 the GIF is cleared, the white frame starts fading and the
        // settle sound plays. The reveal starts at 3333 at the earliest, and the success sound
        // plays at 3666. Every delayed step checks isDestroyed first.
        resultContinue.setEnabled(false);
        // Set before any delay, so a back press during the first 333 ms is already ignored.
        inAnimation = true;
        resultBlackFrame.setVisibility(View.VISIBLE);
        SoundUtils.play(this, R.raw.dice_shake);
        // Each nested postDelayed counts its delay from the callback that posts it, not from the
        // tap, which is how the timeline totals add up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;

                resultGifView.setVisibility(View.VISIBLE);
                // Both caches are skipped for the GIF, so each roll loads it anew instead of
                // reusing a cached copy.
                Glide.with(DiceArenaActivity.this).load(R.raw.dice_animation)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(resultGifView);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;

                        resultGifView.setVisibility(View.GONE);
                        // Clearing the Glide request before nulling the bitmap cancels and
                        // releases it, so the next roll starts from an empty view.
                        Glide.with(DiceArenaActivity.this).clear(resultGifView);
                        resultGifView.setImageBitmap(null);
                        Animation transparent = AnimationUtils.loadAnimation(DiceArenaActivity.this, android.R.anim.fade_out);
                        // setFillAfter keeps the faded-out state after the animation ends, so the
                        // white frame stays transparent while still VISIBLE.
                        transparent.setFillAfter(true);
                        // The reveal waits for the fade's own duration but never less than 667 ms;
                        // a 400 ms fade would still wait 667. The 100 ms start offset is not added
                        // to this wait.
                        long duration = transparent.getDuration();
                        if (duration < 667) {
                            duration = 667;
                        }
                        transparent.setStartOffset(100);
                        // Only the white frame fades here. The overlay's content stays INVISIBLE
                        // until displayResultAnimation runs.
                        resultWhiteFrame.startAnimation(transparent);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;

                                displayResultAnimation();
                            }
                        }, duration);

                        SoundUtils.play(DiceArenaActivity.this, R.raw.dice_settle);
                        // The success sound follows the settle sound by 1000 ms, which is 3666 ms
                        // after the sequence began.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;

                                SoundUtils.play(DiceArenaActivity.this, R.raw.answer_correct);
                            }
                        }, 1000);
                    }
                }, 2333);
                // Posted alongside the 2333 ms step, so it runs first, 1250 ms after the GIF
                // starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;

                        resultBlackFrame.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps these parts' layout space, so the
                        // overlay does not shift when they fade in.
                        resultInnerFrame2.setVisibility(View.INVISIBLE);
                        resultInnerFrame3.setVisibility(View.INVISIBLE);
                        buttonFrame.setVisibility(View.INVISIBLE);
                        resultFrame.setVisibility(View.VISIBLE);
                        resultWhiteFrame.setVisibility(View.VISIBLE);
                    }
                }, 1250);
            }
        }, 333);

    }

    private void displayResultAnimation() {
        // Fades are staggered: inner frame 2 at 300 ms, inner frame 3 at 600 ms and the button
        // frame at 900 ms. Each view is made VISIBLE right after its animation starts, because the
        // roll sequence left it INVISIBLE.
        Animation innerFrame2Animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        innerFrame2Animation.setStartOffset(300);
        resultInnerFrame2.startAnimation(innerFrame2Animation);
        resultInnerFrame2.setVisibility(View.VISIBLE);
        Animation innerFrame3Animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        innerFrame3Animation.setStartOffset(600);
        resultInnerFrame3.startAnimation(innerFrame3Animation);
        resultInnerFrame3.setVisibility(View.VISIBLE);
        Animation buttonFrameAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        buttonFrameAnimation.setStartOffset(900);
        buttonFrame.startAnimation(buttonFrameAnimation);
        buttonFrame.setVisibility(View.VISIBLE);
        // The continue button gets its own fading animation from AnimationTools, which its click
        // listener clears.
        AnimationTools.startFadingAnimation(resultContinue, this);
        // At 1100 ms, after the last fade has begun, continue is enabled and back works again.
        // This is the only place inAnimation returns to false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;

                resultContinue.setEnabled(true);
                inAnimation = false;
            }
        }, 1100);
    }

    /**
     * All six slots are reset before filling, so a set shorter than last time leaves no stale
     * dice. Entry i goes to slot i; more than six entries would throw IndexOutOfBoundsException,
     * which doInfoUpdate's catch turns into the no-data panel.
     */
    private void setFavorite1(ArrayList<Favorite> data) {
        for (ImageView iv : fav1Images) {
            iv.setImageBitmap(null);
        }
        for (TextView tv : fav1Names) {
            tv.setText(null);
        }
        // Non-empty data makes each filled slot visible again, which undoes the GONE that an
        // earlier empty set put on slot one. Slots beyond the data keep their old visibility but
        // show nothing.
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                Favorite favorite = data.get(i);
                Glide.with(DiceArenaActivity.this).load(favorite.imageRes).into(fav1Images.get(i));
                fav1Images.get(i).setVisibility(View.VISIBLE);
                fav1Names.get(i).setText(favorite.diceName);
            }
        } else {
            // An empty set hides the first image and puts the single placeholder name 無 in the
            // first name slot.
            fav1Image1.setVisibility(View.GONE);
            fav1Name1.setText("無");
        }
    }

    /**
     * Same rules as setFavorite1, applied to the second set's slot lists.
     */
    private void setFavorite2(ArrayList<Favorite> data) {
        for (ImageView iv : fav2Images) {
            iv.setImageBitmap(null);
        }
        for (TextView tv : fav2Names) {
            tv.setText(null);
        }
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                Favorite favorite = data.get(i);
                Glide.with(DiceArenaActivity.this).load(favorite.imageRes).into(fav2Images.get(i));
                fav2Images.get(i).setVisibility(View.VISIBLE);
                fav2Names.get(i).setText(favorite.diceName);
            }
        } else {
            fav2Image1.setVisibility(View.GONE);
            fav2Name1.setText("無");
        }
    }

    /**
     * Same rules as setFavorite1, applied to the third set's slot lists.
     */
    private void setFavorite3(ArrayList<Favorite> data) {
        for (ImageView iv : fav3Images) {
            iv.setImageBitmap(null);
        }
        for (TextView tv : fav3Names) {
            tv.setText(null);
        }
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                Favorite favorite = data.get(i);
                Glide.with(DiceArenaActivity.this).load(favorite.imageRes).into(fav3Images.get(i));
                fav3Images.get(i).setVisibility(View.VISIBLE);
                fav3Names.get(i).setText(favorite.diceName);
            }
        } else {
            fav3Image1.setVisibility(View.GONE);
            fav3Name1.setText("無");
        }
    }

    /**
     * Shows progress and posts the roll. The callback then fills the overlay from the response and
     * starts the animation.
     */
    private void doDiceRoll() {

        showProgressDialog();

        doDiceRoll(new DataJsonMatchingMethod() {
            @Override
            public void onDataResponse(JSONObject response) {

                // The response can arrive after the screen has closed; in that case nothing is
                // touched.
                if (isDestroyed()) return;

                // Progress is closed before parsing, so it also closes on errors and refusals.
                closeProgressDialog();

                try {

                    // A null response from the error listener makes this getString throw, and the
                    // generic catch at the end handles it.
                    String errorCode = response.getString("RtnCode");

                    // RtnCode S marks success. Any other code is treated as a refusal that carries
                    // a message to show.
                    if ("S".equals(errorCode)) {
                        JSONObject rtnData = response.getJSONObject("RtnData");
                        String score = rtnData.getString("dice_result_score");
                        // Normal dice read dice_score, while bonus rows read score and count, so
                        // the two loops parse different fields.
                        ArrayList<DiceResult> normalResult = new ArrayList<>();
                        JSONArray normalResultArray = rtnData.getJSONArray("dice_result");
                        for (int i = 0; i < normalResultArray.length(); i++) {
                            JSONObject diceObject = normalResultArray.getJSONObject(i);
                            int diceNum = diceObject.getInt("dice_num");
                            String diceName = diceObject.getString("dice_name");
                            String diceScore = diceObject.getString("dice_score");
                            normalResult.add(new DiceResult(diceNum, diceName, diceScore, null));
                        }
                        ArrayList<DiceResult> specialResult = new ArrayList<>();
                        JSONArray specialResultArray = rtnData.getJSONArray("dice_result_score_special_array");
                        for (int i = 0; i < specialResultArray.length(); i++) {
                            JSONObject diceObject = specialResultArray.getJSONObject(i);
                            int diceNum = diceObject.getInt("dice_num");
                            String diceName = diceObject.getString("dice_name");
                            String diceScore = diceObject.getString("score");
                            String diceCount = diceObject.getString("count");
                            specialResult.add(new DiceResult(diceNum, diceName, diceScore, diceCount));
                        }
                        // Ten normal results are shown. Fewer than ten throws at the first missing
                        // index, after the earlier slots were filled, so the animation never
                        // starts and the network toast appears; more than ten are ignored.
                        DiceResult result1 = normalResult.get(0);

                        int imageRes1 = getDiceImageResource(result1.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes1).into(resultDiceImage1);
                        resultDiceScore1.setText("+ " + result1.score);
                        DiceResult result2 = normalResult.get(1);

                        int imageRes2 = getDiceImageResource(result2.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes2).into(resultDiceImage2);
                        resultDiceScore2.setText("+ " + result2.score);
                        DiceResult result3 = normalResult.get(2);

                        int imageRes3 = getDiceImageResource(result3.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes3).into(resultDiceImage3);
                        resultDiceScore3.setText("+ " + result3.score);
                        DiceResult result4 = normalResult.get(3);

                        int imageRes4 = getDiceImageResource(result4.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes4).into(resultDiceImage4);
                        resultDiceScore4.setText("+ " + result4.score);
                        DiceResult result5 = normalResult.get(4);

                        int imageRes5 = getDiceImageResource(result5.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes5).into(resultDiceImage5);
                        resultDiceScore5.setText("+ " + result5.score);
                        DiceResult result6 = normalResult.get(5);

                        int imageRes6 = getDiceImageResource(result6.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes6).into(resultDiceImage6);
                        resultDiceScore6.setText("+ " + result6.score);
                        DiceResult result7 = normalResult.get(6);

                        int imageRes7 = getDiceImageResource(result7.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes7).into(resultDiceImage7);
                        resultDiceScore7.setText("+ " + result7.score);
                        DiceResult result8 = normalResult.get(7);

                        int imageRes8 = getDiceImageResource(result8.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes8).into(resultDiceImage8);
                        resultDiceScore8.setText("+ " + result8.score);
                        DiceResult result9 = normalResult.get(8);

                        int imageRes9 = getDiceImageResource(result9.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes9).into(resultDiceImage9);
                        resultDiceScore9.setText("+ " + result9.score);
                        DiceResult result10 = normalResult.get(9);

                        int imageRes10 = getDiceImageResource(result10.diceNum);
                        Glide.with(DiceArenaActivity.this).load(imageRes10).into(resultDiceImage10);
                        resultDiceScore10.setText("+ " + result10.score);

                        // For bonus rows, the first row shows 無 and + 0 when there is no bonus,
                        // while rows two and three are only blanked. Entries past the third are
                        // not shown.
                        if (specialResult.size() > 0) {
                            DiceResult extra1 = specialResult.get(0);
                            int extraImage1 = getDiceImageResource(extra1.diceNum);
                            Glide.with(DiceArenaActivity.this).load(extraImage1).into(iconExtra1);
                            iconExtra1.setVisibility(View.VISIBLE);
                            infoExtra1.setText("相同有 " + extra1.count + " 顆");
                            scoreExtra1.setText("+ " + extra1.score);
                        } else {
                            iconExtra1.setVisibility(View.GONE);
                            infoExtra1.setText("無");
                            scoreExtra1.setText("+ 0");
                        }
                        if (specialResult.size() > 1) {
                            DiceResult extra2 = specialResult.get(1);
                            int extraImage2 = getDiceImageResource(extra2.diceNum);
                            Glide.with(DiceArenaActivity.this).load(extraImage2).into(iconExtra2);
                            iconExtra2.setVisibility(View.VISIBLE);
                            infoExtra2.setText("相同有 " + extra2.count + " 顆");
                            scoreExtra2.setText("+ " + extra2.score);
                        } else {
                            iconExtra2.setImageBitmap(null);
                            infoExtra2.setText(null);
                            scoreExtra2.setText(null);
                        }
                        if (specialResult.size() > 2) {
                            DiceResult extra3 = specialResult.get(2);
                            int extraImage3 = getDiceImageResource(extra3.diceNum);
                            Glide.with(DiceArenaActivity.this).load(extraImage3).into(iconExtra3);
                            iconExtra3.setVisibility(View.VISIBLE);
                            infoExtra3.setText("相同有 " + extra3.count + " 顆");
                            scoreExtra3.setText("+ " + extra3.score);
                        } else {
                            iconExtra3.setImageBitmap(null);
                            infoExtra3.setText(null);
                            scoreExtra3.setText(null);
                        }
                        // The total shows the server's string, not a sum of the rows above.
                        scoreTotal.setText(score);
                        // The overlay is filled before the sequence starts, so the reveal at about
                        // 3.3 s shows the new roll.
                        displayProcessAnimation();

                        // Reloading right after starting the animation lets the play button switch
                        // to whatever state the server now reports; the refresh runs alongside the
                        // animation.
                        loadData();

                    } else {
                        // On a refusal the server message is toasted. The page reloads only if the
                        // day has not changed; otherwise the blocking notice from checkSameDay
                        // takes over.
                        String RtnMessage = response.getString("RtnMessage");
                        Toast.makeText(getApplicationContext(), RtnMessage, Toast.LENGTH_LONG).show();

                        if (checkSameDay()) {
                            loadData();
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, null response or short dice list ends here: the stack
                    // trace is logged, the network toast is shown and no animation runs.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.network_message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts a JSON body that holds only user_token. Success and error both end in the same
     * callback, with null standing for any Volley error.
     */
    private void doDiceRoll(final DataJsonMatchingMethod onDataObtain) {

        try {
            // The stored user is used without a null check, so a user must be stored before a roll
            // is posted.
            UserObject user = StaticVarRestore.getUser(DiceArenaActivity.this);

            String url = "https://app.example/api/activity/dicegame/arena/dice/roll";

            JSONObject params = new JSONObject();
            // A JSONException while building the body is logged below, and no request is queued.
            params.put("user_token", user.getUserToken());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            onDataObtain.onDataResponse(response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onDataObtain.onDataResponse(null);
                        }
                    }
            );

            // Queued on the shared request queue obtained from MySingleton.
            MySingleton.getInstance(DiceArenaActivity.this).addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the arena data and applies it in one pass: text panels, three favorite sets, play
     * button mode and rank button action. Only a full pass hides the no-data panel; a non-S code,
     * a null response or any parse error shows it, and views updated earlier in the pass keep
     * their new values.
     */
    private void doInfoUpdate() {

        showProgressDialog();

        doInfoUpdate(new DataJsonMatchingMethod() {
            @Override
            public void onDataResponse(JSONObject response) {

                // Same closed-screen guard as in the roll callback.
                if (isDestroyed()) return;

                closeProgressDialog();

                try {

                    // A null response from the error listener throws here, and the catch shows the
                    // no-data panel with its retry button.
                    String errorCode = response.getString("RtnCode");

                    if ("S".equals(errorCode)) {

                        JSONObject rtnData = response.getJSONObject("RtnData");

                        String intro = rtnData.getString("intro");
                        String plyNumTitle = rtnData.getString("participants_title");
                        String plyNumValue = rtnData.getString("participants");
                        String openTmTitle = rtnData.getString("open_time_title");
                        String openTmValue = rtnData.getString("open_time");

                        String target = rtnData.getString("target");
                        String point = rtnData.getString("prize_point");

                        // open_status and user_is_play are only compared with 1, so any other
                        // value counts as closed or not played. The open title and message are
                        // final so the rank listener can show them later.
                        final int openStatus = rtnData.getInt("open_status");
                        final String openTitle = rtnData.getString("open_status_title");
                        final String openMsg = rtnData.getString("open_status_message");

                        String favorite = rtnData.getString("favorites");

                        int playStatus = rtnData.getInt("user_is_play");

                        DiceArenaActivity.this.diceInfoIntro.setText(intro);
                        DiceArenaActivity.this.playerNumberTitle.setText(plyNumTitle);
                        DiceArenaActivity.this.playerNumberValue.setText(plyNumValue);
                        DiceArenaActivity.this.openTimeTitle.setText(openTmTitle);
                        DiceArenaActivity.this.openTimeValue.setText(openTmValue);
                        DiceArenaActivity.this.contentValue1.setText(target);
                        // The second content value is a fixed label followed by the prize point
                        // string.
                        DiceArenaActivity.this.contentValue2.setText("裸穗點 + " + point);

                        // favorites is read with getString and then parsed. org.json's getString
                        // turns a nested array into its JSON text, so this works whether the
                        // server sends an array or a string that holds one.
                        JSONArray favArray = new JSONArray(favorite);
                        // At least three sets are required and only the first three are used; a
                        // missing index throws and shows the no-data panel, with the earlier sets
                        // already drawn.
                        JSONObject fav1 = favArray.getJSONObject(0);

                        String fav1Title = fav1.getString("name");
                        String fav1Score = fav1.getString("score");
                        JSONArray fav1List = fav1.getJSONArray("dices");
                        ArrayList<Favorite> fav1Result = new ArrayList<>();
                        for (int i = 0; i < fav1List.length(); i++) {
                            JSONObject favObject = fav1List.getJSONObject(i);
                            int diceNum = favObject.getInt("dice_num");
                            String diceName = favObject.getString("dice_name");
                            fav1Result.add(new Favorite(diceNum, diceName));
                        }
                        // Each set's title and score are written before its dice are drawn, and
                        // the score gets the same "+ " prefix as the roll scores.
                        DiceArenaActivity.this.titleName1.setText(fav1Title);
                        DiceArenaActivity.this.titleScore1.setText("+ " + fav1Score);
                        DiceArenaActivity.this.setFavorite1(fav1Result);

                        JSONObject fav2 = favArray.getJSONObject(1);

                        String fav2Title = fav2.getString("name");
                        String fav2Score = fav2.getString("score");
                        JSONArray fav2List = fav2.getJSONArray("dices");
                        ArrayList<Favorite> fav2Result = new ArrayList<>();
                        for (int i = 0; i < fav2List.length(); i++) {
                            JSONObject favObject = fav2List.getJSONObject(i);
                            int diceNum = favObject.getInt("dice_num");
                            String diceName = favObject.getString("dice_name");
                            fav2Result.add(new Favorite(diceNum, diceName));
                        }
                        DiceArenaActivity.this.titleName2.setText(fav2Title);
                        DiceArenaActivity.this.titleScore2.setText("+ " + fav2Score);
                        DiceArenaActivity.this.setFavorite2(fav2Result);

                        JSONObject fav3 = favArray.getJSONObject(2);

                        String fav3Title = fav3.getString("name");
                        String fav3Score = fav3.getString("score");
                        JSONArray fav3List = fav3.getJSONArray("dices");
                        ArrayList<Favorite> fav3Result = new ArrayList<>();
                        for (int i = 0; i < fav3List.length(); i++) {
                            JSONObject favObject = fav3List.getJSONObject(i);
                            int diceNum = favObject.getInt("dice_num");
                            String diceName = favObject.getString("dice_name");
                            fav3Result.add(new Favorite(diceNum, diceName));
                        }
                        DiceArenaActivity.this.titleName3.setText(fav3Title);
                        DiceArenaActivity.this.titleScore3.setText("+ " + fav3Score);
                        DiceArenaActivity.this.setFavorite3(fav3Result);

                        // There are three button modes. If the user has played, tapping shows the
                        // stored result. If not played and the arena is open, tapping asks for
                        // confirmation and then rolls. If not played and closed, the button shows
                        // the locked image and has no listener.
                        if (playStatus != 1) {
                            if (openStatus != 1) {
                                Glide.with(DiceArenaActivity.this).load(R.drawable.button_dice_arena_play_locked)
                                        .into(DiceArenaActivity.this.playButton);
                                // The listener is removed because an earlier pass may have set the
                                // play listener on the same button.
                                DiceArenaActivity.this.playButton.setOnClickListener(null);

                            } else {
                                DiceArenaActivity.this.playButton.setImageResource(R.drawable.on_button_dice_arena_play_click);
                                // A new listener is built on each pass. It dismisses any open
                                // dialog, then builds and shows the confirmation.
                                DiceArenaActivity.this.playButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (customDialog != null) {
                                            customDialog.dismiss();
                                        }

                                        // Only the positive button starts doDiceRoll; the negative
                                        // button gets a null action.
                                        customDialog = DiceGameDialog.generateLongDialog(DiceArenaActivity.this,
                                                DiceArenaActivity.this.getString(R.string.dice_arena_start_title),
                                                DiceArenaActivity.this.getString(R.string.dice_arena_start_content),
                                                R.drawable.image_dialog_dice_twlg,
                                                R.string.dice_arena_start_positive, new DiceGameDialog.DialogMethod() {
                                                    @Override
                                                    public void dialogOnClick() {
                                                        doDiceRoll();
                                                    }
                                                }, R.string.dice_arena_start_negative, null);
                                        if (customDialog != null) {
                                            customDialog.show();
                                        }
                                    }
                                });
                            }

                        } else {
                            DiceArenaActivity.this.playButton.setImageResource(R.drawable.on_button_dice_arena_result_click);
                            DiceArenaActivity.this.playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayResult();
                                }
                            });

                            // The record is read as a string and checked with
                            // TextUtils.isValidJSONObject, and only then read as an object. A
                            // record that fails the check leaves the result slots as they were,
                            // while a missing key throws and shows the no-data panel.
                            String user_record = rtnData.getString("user_play_record");

                            if (TextUtils.isValidJSONObject(user_record)) {
                                JSONObject recordObj = rtnData.getJSONObject("user_play_record");
                                String score = recordObj.getString("dice_result_score");
                                ArrayList<DiceResult> normalResult = new ArrayList<>();
                                // Inside a stored record the dice lists are read as text and
                                // parsed with new JSONArray.
                                String normalResultString = recordObj.getString("dice_result");
                                JSONArray normalResultArray = new JSONArray(normalResultString);
                                for (int i = 0; i < normalResultArray.length(); i++) {
                                    JSONObject diceObject = normalResultArray.getJSONObject(i);
                                    int diceNum = diceObject.getInt("dice_num");
                                    String diceName = diceObject.getString("dice_name");
                                    String diceScore = diceObject.getString("dice_score");
                                    normalResult.add(new DiceResult(diceNum, diceName, diceScore, null));
                                }
                                ArrayList<DiceResult> specialResult = new ArrayList<>();
                                String specialResultString = recordObj.getString("dice_result_score_special_array");
                                JSONArray specialResultArray = new JSONArray(specialResultString);
                                for (int i = 0; i < specialResultArray.length(); i++) {
                                    JSONObject diceObject = specialResultArray.getJSONObject(i);
                                    int diceNum = diceObject.getInt("dice_num");
                                    String diceName = diceObject.getString("dice_name");
                                    String diceScore = diceObject.getString("score");
                                    String diceCount = diceObject.getString("count");
                                    specialResult.add(new DiceResult(diceNum, diceName, diceScore, diceCount));
                                }

                                // Same ten-slot and three-bonus-row filling as in doDiceRoll,
                                // taken from the stored record instead of a fresh roll.
                                DiceResult result1 = normalResult.get(0);

                                int imageRes1 = getDiceImageResource(result1.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes1).into(resultDiceImage1);
                                resultDiceScore1.setText("+ " + result1.score);
                                DiceResult result2 = normalResult.get(1);

                                int imageRes2 = getDiceImageResource(result2.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes2).into(resultDiceImage2);
                                resultDiceScore2.setText("+ " + result2.score);
                                DiceResult result3 = normalResult.get(2);

                                int imageRes3 = getDiceImageResource(result3.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes3).into(resultDiceImage3);
                                resultDiceScore3.setText("+ " + result3.score);
                                DiceResult result4 = normalResult.get(3);

                                int imageRes4 = getDiceImageResource(result4.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes4).into(resultDiceImage4);
                                resultDiceScore4.setText("+ " + result4.score);
                                DiceResult result5 = normalResult.get(4);

                                int imageRes5 = getDiceImageResource(result5.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes5).into(resultDiceImage5);
                                resultDiceScore5.setText("+ " + result5.score);
                                DiceResult result6 = normalResult.get(5);

                                int imageRes6 = getDiceImageResource(result6.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes6).into(resultDiceImage6);
                                resultDiceScore6.setText("+ " + result6.score);
                                DiceResult result7 = normalResult.get(6);

                                int imageRes7 = getDiceImageResource(result7.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes7).into(resultDiceImage7);
                                resultDiceScore7.setText("+ " + result7.score);
                                DiceResult result8 = normalResult.get(7);

                                int imageRes8 = getDiceImageResource(result8.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes8).into(resultDiceImage8);
                                resultDiceScore8.setText("+ " + result8.score);
                                DiceResult result9 = normalResult.get(8);

                                int imageRes9 = getDiceImageResource(result9.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes9).into(resultDiceImage9);
                                resultDiceScore9.setText("+ " + result9.score);
                                DiceResult result10 = normalResult.get(9);

                                int imageRes10 = getDiceImageResource(result10.diceNum);
                                Glide.with(DiceArenaActivity.this).load(imageRes10).into(resultDiceImage10);
                                resultDiceScore10.setText("+ " + result10.score);

                                if (specialResult.size() > 0) {
                                    DiceResult extra1 = specialResult.get(0);
                                    int extraImage1 = getDiceImageResource(extra1.diceNum);
                                    Glide.with(DiceArenaActivity.this).load(extraImage1).into(iconExtra1);
                                    iconExtra1.setVisibility(View.VISIBLE);
                                    infoExtra1.setText("相同有 " + extra1.count + " 顆");
                                    scoreExtra1.setText("+ " + extra1.score);
                                } else {
                                    iconExtra1.setVisibility(View.GONE);
                                    infoExtra1.setText("無");
                                    scoreExtra1.setText("+ 0");
                                }
                                if (specialResult.size() > 1) {
                                    DiceResult extra2 = specialResult.get(1);
                                    int extraImage2 = getDiceImageResource(extra2.diceNum);
                                    Glide.with(DiceArenaActivity.this).load(extraImage2).into(iconExtra2);
                                    iconExtra2.setVisibility(View.VISIBLE);
                                    infoExtra2.setText("相同有 " + extra2.count + " 顆");
                                    scoreExtra2.setText("+ " + extra2.score);
                                } else {
                                    iconExtra2.setImageBitmap(null);
                                    infoExtra2.setText(null);
                                    scoreExtra2.setText(null);
                                }
                                if (specialResult.size() > 2) {
                                    DiceResult extra3 = specialResult.get(2);
                                    int extraImage3 = getDiceImageResource(extra3.diceNum);
                                    Glide.with(DiceArenaActivity.this).load(extraImage3).into(iconExtra3);
                                    iconExtra3.setVisibility(View.VISIBLE);
                                    infoExtra3.setText("相同有 " + extra3.count + " 顆");
                                    scoreExtra3.setText("+ " + extra3.score);
                                } else {
                                    iconExtra3.setImageBitmap(null);
                                    infoExtra3.setText(null);
                                    scoreExtra3.setText(null);
                                }
                                scoreTotal.setText(score);
                            }
                        }

                        // The rank button is set again on every pass, because the open status can
                        // change between reloads.
                        if (openStatus != 1) {
                            rankButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (customDialog != null) {
                                        customDialog.dismiss();
                                    }

                                    // Closed arena: the waiting dialog shows the server's
                                    // open_status title and message captured above.
                                    customDialog = DiceGameDialog.generateShortDialog(DiceArenaActivity.this,
                                            openTitle, openMsg,
                                            R.drawable.image_dialog_dice_rank_waiting,
                                            R.string.got_it, null);
                                    if (customDialog != null) {
                                        customDialog.show();
                                    }
                                }
                            });

                        } else {

                            rankButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        UserObject user = StaticVarRestore.getUser(DiceArenaActivity.this);
                                        // A missing user gives an empty token here, whereas
                                        // doInfoUpdate(callback) reads the token without a check.
                                        String userToken = (user != null) ? user.getUserToken() : "";

                                        ArrayList<NameValuePair> params = new ArrayList<>();
                                        params.add(new BasicNameValuePair("user_token", userToken));

                                        String simpleURL = "https://app.example/activity/dicegame/arena/leaderboard";
                                        // addGetDataToUrl adds the token as a query parameter to
                                        // the leaderboard page address.
                                        String url = ApiConnection.addGetDataToUrl(simpleURL, params);

                                        otherActivity = true;
                                        Intent intent = new Intent(DiceArenaActivity.this, WebViewActivity.class);
                                        intent.putExtra("title", getString(R.string.dicegame_arena_ranking_title));
                                        // The page address goes in the extra named spot_video_id,
                                        // together with a title. The result comes back under
                                        // Constant.INTENT_MAP_RANKING.
                                        intent.putExtra("spot_video_id", url);
                                        startActivityForResult(intent, Constant.INTENT_MAP_RANKING);

                                    } catch (Exception e) {
                                        // Any exception while building or starting the web screen
                                        // shows a short generic error instead of escaping the
                                        // click handler.
                                        Toast.makeText(DiceArenaActivity.this, R.string.error_msg,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }

                        // Reached only after every field has parsed, so the no-data panel
                        // disappears only on full success.
                        noDataFrame.setVisibility(View.GONE);

                    } else {
                        // A non-S code shows the no-data panel without showing any message from
                        // the server.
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
     * GET request with user_token added as a query parameter. As with the roll, a Volley error is
     * passed on as a null response.
     */
    private void doInfoUpdate(final DataJsonMatchingMethod onDataObtain) {

        // The stored user is used without a null check, so a user must be stored before the arena
        // data loads.
        UserObject dataObj = StaticVarRestore.getUser(this);

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_token", dataObj.getUserToken()));

        String simpleURL = "https://app.example/api/activity/dicegame/arena/data";
        String url = ApiConnection.addGetDataToUrl(simpleURL, params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onDataObtain.onDataResponse(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDataObtain.onDataResponse(null);
                    }
                }
        );

        MySingleton.getInstance(DiceArenaActivity.this).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Maps dice numbers 1 to 6 to six face drawables and returns -1 for any other number. Every
     * dice image on this screen, in favorites, roll results and bonus rows, goes through this
     * method.
     */
    private int getDiceImageResource(int diceNum) {
        switch (diceNum) {
            case 1:
                return R.drawable.image_dice_show_windliongod;
            case 2:
                return R.drawable.image_dice_show_taro;
            case 3:
                return R.drawable.image_dice_show_sorghum;
            case 4:
                return R.drawable.image_dice_show_clam;
            case 5:
                return R.drawable.image_dice_show_oyster;
            case 6:
                return R.drawable.image_dice_show_holypalanquin;
            default:
                return -1;
        }
    }
}
