/*
 * Builds a stamp-collection panel as a FrameLayout with two tabs: a book tab showing a grid of
 * stamps from the first activity in the list, and a present tab filled from a lottery-info server
 * response. The constructor inflates both panels, lays stamps out four to a row, reveals finished
 * stamps through checkStampStatus and pushes progress counts through updateCollectStatus, which
 * also broadcasts the total. Switching to the present tab runs a chain: a background thread
 * uploads pending visit records, prize info is then fetched, and only after that is the panel
 * filled on the UI thread. The tagClick flag spans that whole chain, so further tab switches are
 * ignored until it ends. Prize redemption and the prize list adapter use the same callback style,
 * with results posted back through the hosting Activity.
 */
package com.lorrelin.jinsha.object;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.jinsha.LotteryActivity;
import com.lorrelin.jinsha.jinsha.PrizeInfoActivity;
import com.lorrelin.jinsha.jinsha.UserRegister;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A FrameLayout holding one inflated view_event tree. The context passed in must be an Activity,
 * because network results are posted back with Activity.runOnUiThread and the lottery screen is
 * opened with startActivityForResult on it.
 */
public class EventView extends FrameLayout
{
    /**
     * Open and close share the EventShowListener type. onEventOpen fires after showEventView makes
     * the view visible, and onEventClose fires after hideEventView hides it, including the call
     * made during construction when show is false.
     */
    EventView.EventShowListener onEventClose;
    EventView.EventShowListener onEventOpen;

    public interface EventShowListener {
        void onShow();
    }

    /**
     * Receives the index of the tab that just became visible: 0 for the stamp book and 1 for the
     * prize panel. For index 1 it fires only after a prize response was parsed without error, so a
     * failed request never reports a switch.
     */
    EventView.TagSwitchListener onTagSwitch;

    public interface TagSwitchListener {
        void onTagSwitch(int indexTag);
    }

    /**
     * Receives the spot key id of a tapped stamp image. Every stamp cell gets a click listener
     * that forwards its own id, and a null listener makes those taps do nothing.
     */
    EventView.SpotClickListener spotClickListener;

    public interface SpotClickListener {
        void onSpotClicked(int spotKeyId);
    }

    public final String TAG = "EventView";

    LayoutInflater inflater;
    /**
     * eventView is the root inflated from view_event and is what the show, hide and visibility
     * methods act on. bookSelection and presentSelection are the markers under the two tabs; each
     * tab switch shows one and hides the other.
     */
    View eventView,bookTag,presentTag,tagFrame, bookSelection, presentSelection;
    ImageView bookIcon,presentIcon;
    AutoResizeTextView eventName;
    ScrollView prizeHeaderScroll,eventPanel,prizeInfoScroll;
    TextView eventDesRulePrize,collectStatusPrize,collectStatusMsg,collectStatusMsg2,collectStatusMsg3;
    ImageView collectIcon,prizeBanner,prizeCollectIcon;
    TextView prizeTitle,prizeRequirement,prizePurpose,collectTitle1,collection1,lotteryBtnText;
    View prizePanel,lotteryBtn,finishIcon1,prizeInfoBtn;

    //pop up dialog
    ProgressDialog prizeProgress;
    /**
     * Each dialog is kept in a field so an older copy can be cancelled before a new one is built,
     * and so the dialog's own button handlers can reach and cancel it.
     */
    Dialog registerDialog, prizeDialog, prizeResponseDialog;

    //Bitmap recycle
    ArrayList<ImageView> recycleImageViewList;
    /**
     * The latest Picasso target built in setupSticker. It is overwritten for every sticker that
     * falls back to a network load, so only stampTargets holds on to the earlier ones.
     */
    Target stampTarget;
    // Picasso holds targets weakly, so every pending one is kept here.
    ArrayList<Target> stampTargets = new ArrayList<>();
    ArrayList<ArrayList<ImageView>> stampImgList;
    /**
     * One map per built grid, from spot key id to sticker ImageView. The constructor adds a single
     * map for the first activity, and checkStampStatus searches every map to reveal finished
     * stamps. For travel maps the normal, special and lieyu maps are merged into one, so if two
     * stamps share a spot key id only the view put last is kept.
     */
    ArrayList<HashMap<Integer, ImageView>> stampImgMapList;
    ArrayList<ArrayList<TextView>> stampTextList;
    /**
     * currentIndex is -1 until the first tab switch; the constructor switches to tab 0 itself, so
     * getCurrentIndex returns 0 or 1 once construction ends. specialMatchCount and lieyuMatchCount
     * are filled while matching travel stamps against the saved spot data, and they later tell the
     * special and lieyu loops which stamp closes the last row.
     */
    int currentIndex,specialMatchCount=0,lieyuMatchCount=0;
    String specialStampName,lieyuStampName;

    //Objects
    Context mContext;
    /**
     * scanRedeemCode(String) does nothing while this is null; otherwise its id is sent as the
     * prize_id of the redeem request.
     */
    Prize currentPrize;
    ArrayList<ActivityObject> activityList;
    /**
     * The map type passed as the first constructor argument. "general", "month" and "travel"
     * select icons, number colours and, for travel, the split of stamps into three groups; the
     * value is also sent as the type query of the lottery info request and as the type extra of
     * started screens. Any other value leaves the type-dependent icons and colours as the layout
     * defines them.
     */
    String mapSource;
    /**
     * withPrize decides whether the tab buttons get click handlers or the tag frame is hidden.
     * tagClick is true while a tab switch is in progress and makes onTagButtonClick return at once
     * until it is cleared.
     */
    boolean withPrize,tagClick;
    boolean isPrizeClicked = false;

    /**
     * Builds the whole view in one pass: tabs, the book panel with its stamp grids, the prize
     * panel in its locked state, then the initial tab, stamp visibility, show or hide and collect
     * counts. actList must hold at least one element, since only its first element is rendered,
     * and StaticVarRestore.screenWidth must already hold the screen width because every cell size
     * is derived from it.
     */
    public EventView(final String type, final Context con, final ArrayList<ActivityObject> actList,
                     EventView.EventShowListener onClose, EventView.EventShowListener onOpen, boolean show,
                     EventView.TagSwitchListener onTagSwitch, final EventView.SpotClickListener spotClickListener,
                     boolean enablePrize) {

        super(con);
        mContext = con;
        onEventClose = onClose;
        onEventOpen = onOpen;
        this.onTagSwitch = onTagSwitch;
        this.spotClickListener = spotClickListener;
        this.withPrize = enablePrize;
        mapSource = type;
        currentIndex = -1;
        tagClick = false;
        recycleImageViewList = new ArrayList<>();
        // activityList has to be set before any sticker is built, because setupSticker and
        // setStampGreyBitmap read stamps through this field rather than through actList.
        activityList = actList;

        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the tree is attached later by addView(eventView), after
        // both panels are in place.
        eventView = inflater.inflate(R.layout.view_event, null);

        // With prizes enabled both tabs get click handlers mapped to tab 0 and tab 1; without them
        // the whole tag frame is removed from layout, so users only see the stamp book, although
        // code can still call onTagButtonClick with 1.
        if(withPrize) {
            bookTag = eventView.findViewById(R.id.bookTag);
            presentTag = eventView.findViewById(R.id.presentTag);
            setOnTagClickListener(con, bookTag, 0);
            setOnTagClickListener(con, presentTag, 1);
        }else {
            tagFrame = eventView.findViewById(R.id.tagFrame);
            tagFrame.setVisibility(GONE);
        }

        // The tab icons and selection markers are looked up in both modes because onTagButtonClick
        // updates them regardless of withPrize.
        bookIcon = (ImageView) eventView.findViewById(R.id.bookIcon);
        presentIcon = (ImageView) eventView.findViewById(R.id.presentIcon);
        bookSelection = (View) eventView.findViewById(R.id.bookSelection);
        presentSelection = (View) eventView.findViewById(R.id.presentSelection);

        LinearLayout eventPanelLinear = (LinearLayout) eventView.findViewById(R.id.event_panel_linear);
        stampImgMapList = new ArrayList<>();
        stampTextList = new ArrayList<>();
        // Only the first activity's description and stamps fill the book panel; later elements of
        // actList are read only by checkStampStatus.
        final ActivityObject actObj = actList.get(0);

        // The book panel is inflated on its own and appended to event_panel_linear once its grids
        // are built; it stays hidden until a switch to tab 0 shows it.
        eventPanel = (ScrollView) inflater.inflate(R.layout.event_panel, null);
        eventPanel.setScrollbarFadingEnabled(true);
        TextView eventDesRule = (TextView) eventPanel.findViewById(R.id.event_des_rule);
        collectIcon = (ImageView) eventPanel.findViewById(R.id.collectIcon);
        eventDesRule.setText(actObj.getDesRule());

        // Picks the collected-icon artwork by map type; any other type leaves the icon as the
        // layout defines it.
        if(type.equals("general")){
            collectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_collected));
        }else if(type.equals("month")){
            collectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_collected_month));
        }else if(type.equals("travel")){
            collectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_collected_travel));
        }

        collectStatusMsg = (TextView) eventPanel.findViewById(R.id.collectStatusMsg);
        final LinearLayout stickerPanel = (LinearLayout) eventPanel.findViewById(R.id.stickerPanel);

        final TextView eventDesRule2 = (TextView) eventPanel.findViewById(R.id.event_des_rule2);
        collectStatusMsg2 = (TextView) eventPanel.findViewById(R.id.collectStatusMsg2);
        final LinearLayout stickerPanel2 = (LinearLayout) eventPanel.findViewById(R.id.stickerPanel2);

        final TextView eventDesRule3 = (TextView) eventPanel.findViewById(R.id.event_des_rule3);
        collectStatusMsg3 = (TextView) eventPanel.findViewById(R.id.collectStatusMsg3);
        final LinearLayout stickerPanel3 = (LinearLayout) eventPanel.findViewById(R.id.stickerPanel3);

        // Travel maps split stamps into normal, special and lieyu groups. For each stamp the saved
        // spots_collection JSON array is scanned, and the first entry whose spot_key_id equals the
        // stamp's decides: type_sub "special" or "lieyu" marks the stamp and raises that group's
        // count, while any other type_sub, or no matching entry, leaves it normal.
        if(type.equals("travel")){

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

            specialStampName = mContext.getString(R.string.collect_title_special);
            lieyuStampName = mContext.getString(R.string.collect_title_lieyu);

            boolean isSpecial = false;
            boolean isLieyu = false;
            String tempIntro = null;
            String tempCollect = null;
            // These two preference strings become the descriptions of the special and lieyu
            // sections; a missing preference is null, which TextView shows as empty text.
            tempIntro = sharedpreferences.getString("special_stamp_collect_intro",null);
            tempCollect = sharedpreferences.getString("lieyu_stamp_collect_intro",null);
            String tempSpots = sharedpreferences.getString("spots_collection",null);

            try{
                JSONArray spotsArray = new JSONArray(tempSpots);
                if(actObj != null){
                    // Check stamp list and count which stamp is special or lieyu
                    for(StampObject tempStamp : actObj.getStampList()){

                        for(int i=0;i<spotsArray.length();i++) {
                            JSONObject spotObj2 = spotsArray.getJSONObject(i);
                            String type_sub = spotObj2.getString("type_sub");
                            int spotKeyId = spotObj2.getInt("spot_key_id");

                            // Example: stamps with ids 5, 8 and 9 against entries {5, special} and
                            // {9, lieyu} give specialMatchCount 1 and lieyuMatchCount 1, and stamp
                            // 8 stays normal. The break stops at the first entry with a matching
                            // id, whatever its type_sub, so a stamp is counted at most once.
                            if(spotKeyId == tempStamp.getSpotKeyId()){

                                if(type_sub.equals("special")){
                                    specialMatchCount +=1;
                                    tempStamp.setSpecial(true);
                                    isSpecial = true;
                                }else if(type_sub.equals("lieyu")){
                                    lieyuMatchCount +=1;
                                    tempStamp.setLieyu(true);
                                    isLieyu = true;
                                }
                                break;
                            }
                        }
                    }

                    // The descriptions are set whether or not any stamp matched; the special and
                    // lieyu sections themselves only become visible when at least one stamp joined
                    // that group.
                    eventDesRule2.setText(tempIntro);
                    eventDesRule3.setText(tempCollect);

                    if(isSpecial){
                        View specialView = eventPanel.findViewById(R.id.secondEvent);
                        specialView.setVisibility(VISIBLE);
                    }

                    if(isLieyu){
                        View lieyuView = eventPanel.findViewById(R.id.thirdEvent);
                        lieyuView.setVisibility(VISIBLE);
                    }
                }

            }catch (Exception e){
                // missing or malformed spot data: groups matched so far are still shown
                if(isSpecial) eventPanel.findViewById(R.id.secondEvent).setVisibility(VISIBLE);
                // A failure partway through the scan leaves the descriptions unset, but stamps
                // already marked keep their flags, so the grids built below still place them in
                // their groups.
                if(isLieyu) eventPanel.findViewById(R.id.thirdEvent).setVisibility(VISIBLE);
            }
        }

        // Grid rule shared by all loops below: stamps are numbered from 1 within their group,
        // every fourth stamp closes a full row of four, and the last stamp of a group whose size
        // is not a multiple of four closes a shorter row padded with empty cells. stampIdList
        // gathers spot key ids in build order across all groups, so its tail always holds the
        // current group's newest stamps.
        if (actObj.getStampList() != null) {
            int eventStampIndex = 0;
            final ArrayList<Integer> stampIdList = new ArrayList<>();
            HashMap<Integer, ImageView> stampImgMap, normalStampImgMap,specialStampImgMap,lieyuStampImgMap;

            // The map-type test is written with the literal first, matching the null-tolerant form
            // used in updateCollectStatus, though type was already dereferenced above.
            if("travel".equals(type)){
                stampImgMap = new HashMap<>();
                normalStampImgMap = new HashMap<>();
                specialStampImgMap = new HashMap<>();
                lieyuStampImgMap = new HashMap<>();

                // Normal stamps are those left after the matched special and lieyu ones; this
                // count tells the normal loop which stamp closes its final partial row. Example:
                // 15 stamps with 3 special and 2 lieyu give 10 normal.
                int tempCount = actObj.getStampList().size()-specialMatchCount-lieyuMatchCount;

                //add normal stamp
                for (final StampObject stObj : actObj.getStampList()) {
                    if(!stObj.isSpecial() && !stObj.isLieyu()){
                        eventStampIndex++;
                        final int staInt = eventStampIndex;
                        // Positions are found with indexOf, so setupSticker reads the first
                        // element equal to actObj and to stObj in their lists.
                        ImageView stampImage = setupSticker(con, actList.indexOf(actObj),
                                actObj.getStampList().indexOf(stObj));

                        // The keyed tag stores the stamp's number within its group as a string. It
                        // is separate from the unkeyed tag that setupSticker and checkStampStatus
                        // use for the grey state, so neither overwrites the other.
                        stampImage.setTag(R.string.stamp_id, Integer.toString(eventStampIndex));
                        stampImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (spotClickListener != null) spotClickListener.onSpotClicked(stObj.getSpotKeyId());
                            }
                        });
                        recycleImageViewList.add(stampImage);

                        // These MATCH_PARENT params replace the square size set inside
                        // setupSticker, so the image fills its cell and sits centred over the
                        // number text beneath it.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        stampImage.setAdjustViewBounds(true);
                        stampImage.setLayoutParams(params);

                        normalStampImgMap.put(stObj.getSpotKeyId(),stampImage);//for hashing

                        stampIdList.add(stObj.getSpotKeyId());
                        // Example with 10 normal stamps: index 4 builds the row 01 to 04 and index
                        // 8 builds 05 to 08, each from the last four ids in stampIdList, which at
                        // that moment are exactly the stamps just numbered.
                        if (eventStampIndex % 4 == 0) {

                            LinearLayout stampLinear = new LinearLayout(con);

                            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            stampLinear.setLayoutParams(linearParam);

                            stampLinear.setOrientation(LinearLayout.HORIZONTAL);
                            addStampView(con, staInt - 3,
                                    normalStampImgMap.get(stampIdList.get(stampIdList.size() - 4)), stampLinear, 0);
                            addStampView(con, staInt - 2,
                                    normalStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1);
                            addStampView(con, staInt - 1,
                                    normalStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                            addStampView(con, staInt,
                                    normalStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);

                            stickerPanel.addView(stampLinear);
                        } else if (staInt == tempCount) {
                            //Create new line
                            LinearLayout stampLinear = new LinearLayout(con);
                            // Continuing the example, index 10 equals tempCount and 10 % 4 is 2,
                            // so stamps 09 and 10 are added and followed by two empty cells. A
                            // count that is a multiple of four never reaches here, since the
                            // full-row branch already handles its last stamp, and a count of zero
                            // never enters the loop body.
                            if (tempCount % 4 == 3) {
                                addStampView(con, staInt - 2,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1);
                                addStampView(con, staInt - 1,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                                addStampView(con, staInt,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                                // The empty cell has the same fixed size as a stamp cell, so a
                                // partial row keeps the same width and position as full rows.
                                addEmptyStampView(con, stampLinear);
                            } else if (tempCount % 4 == 2) {
                                addStampView(con, staInt - 1,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                                addStampView(con, staInt,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            } else if (tempCount % 4 == 1) {
                                addStampView(con, staInt,
                                        normalStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            }

                            stickerPanel.addView(stampLinear);
                        }
                    }
                }

                // The normal map is merged into the combined map before the special loop starts
                // filling its own map.
                stampImgMap.putAll(normalStampImgMap);//Hashing for normal stamp

                // Numbering restarts at 1 for the special group, so its cells show 01, 02 and
                // onward independently of the normal grid.
                eventStampIndex = 0;
                //add special stamp
                for (final StampObject stObj : actObj.getStampList()) {
                    // Same row logic as the normal loop, passing true for the special flag so the
                    // numbers are drawn in the special colour; the final partial row is detected
                    // against specialMatchCount and rows go to stickerPanel2.
                    if(stObj.isSpecial()){
                        eventStampIndex++;

                        final int staInt = eventStampIndex;
                        ImageView stampImage = setupSticker(con, actList.indexOf(actObj),
                                actObj.getStampList().indexOf(stObj));

                        stampImage.setTag(R.string.stamp_id, Integer.toString(eventStampIndex));
                        stampImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (spotClickListener != null) spotClickListener.onSpotClicked(stObj.getSpotKeyId());
                            }
                        });
                        recycleImageViewList.add(stampImage);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        stampImage.setAdjustViewBounds(true);
                        stampImage.setLayoutParams(params);

                        specialStampImgMap.put(stObj.getSpotKeyId(),stampImage);//for hashing

                        // Ids keep being appended to the same stampIdList; since a row is built as
                        // soon as four special stamps follow each other in it, the last four
                        // entries are always special ones here.
                        stampIdList.add(stObj.getSpotKeyId());
                        if (eventStampIndex % 4 == 0) {

                            LinearLayout stampLinear = new LinearLayout(con);

                            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            stampLinear.setLayoutParams(linearParam);

                            stampLinear.setOrientation(LinearLayout.HORIZONTAL);
                            addStampView(con, staInt - 3,
                                    specialStampImgMap.get(stampIdList.get(stampIdList.size() - 4)), stampLinear, 0,true);
                            addStampView(con, staInt - 2,
                                    specialStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1,true);
                            addStampView(con, staInt - 1,
                                    specialStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,true);
                            addStampView(con, staInt,
                                    specialStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,true);

                            stickerPanel2.addView(stampLinear);
                        } else if (staInt == specialMatchCount) {
                            //Create new line
                            LinearLayout stampLinear = new LinearLayout(con);
                            if (specialMatchCount % 4 == 3) {
                                addStampView(con, staInt - 2,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1,true);
                                addStampView(con, staInt - 1,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,true);
                                addStampView(con, staInt,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,true);
                                addEmptyStampView(con, stampLinear);
                            } else if (specialMatchCount % 4 == 2) {
                                addStampView(con, staInt - 1,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,true);
                                addStampView(con, staInt,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,true);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            } else if (specialMatchCount % 4 == 1) {
                                addStampView(con, staInt,
                                        specialStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,true);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            }
                            stickerPanel2.addView(stampLinear);
                        }
                    }
                }

                stampImgMap.putAll(specialStampImgMap);//Hashing for special stamp

                // Numbering restarts again for the lieyu group, which is laid out last.
                eventStampIndex = 0;
                //add lieyu stamp
                for (final StampObject stObj : actObj.getStampList()) {
                    // Same row logic again, passing false then true so addStampView picks the
                    // lieyu colour; the final partial row is detected against lieyuMatchCount and
                    // rows go to stickerPanel3.
                    if(stObj.isLieyu()){
                        eventStampIndex++;

                        final int staInt = eventStampIndex;
                        ImageView stampImage = setupSticker(con, actList.indexOf(actObj),
                                actObj.getStampList().indexOf(stObj));

                        stampImage.setTag(R.string.stamp_id, Integer.toString(eventStampIndex));
                        stampImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (spotClickListener != null) spotClickListener.onSpotClicked(stObj.getSpotKeyId());
                            }
                        });
                        recycleImageViewList.add(stampImage);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        stampImage.setAdjustViewBounds(true);
                        stampImage.setLayoutParams(params);

                        lieyuStampImgMap.put(stObj.getSpotKeyId(),stampImage);//for hashing

                        stampIdList.add(stObj.getSpotKeyId());
                        if (eventStampIndex % 4 == 0) {

                            LinearLayout stampLinear = new LinearLayout(con);

                            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            stampLinear.setLayoutParams(linearParam);

                            stampLinear.setOrientation(LinearLayout.HORIZONTAL);
                            addStampView(con, staInt - 3,
                                    lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 4)), stampLinear, 0,false,true);
                            addStampView(con, staInt - 2,
                                    lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1,false,true);
                            addStampView(con, staInt - 1,
                                    lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,false,true);
                            addStampView(con, staInt,
                                    lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,false,true);

                            stickerPanel3.addView(stampLinear);
                        } else if (staInt == lieyuMatchCount) {
                            //Create new line
                            LinearLayout stampLinear = new LinearLayout(con);
                            if (lieyuMatchCount % 4 == 3) {
                                addStampView(con, staInt - 2,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1,false,true);
                                addStampView(con, staInt - 1,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,false,true);
                                addStampView(con, staInt,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,false,true);
                                addEmptyStampView(con, stampLinear);
                            } else if (lieyuMatchCount % 4 == 2) {
                                addStampView(con, staInt - 1,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2,false,true);
                                addStampView(con, staInt,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,false,true);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            } else if (lieyuMatchCount % 4 == 1) {
                                addStampView(con, staInt,
                                        lieyuStampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3,false,true);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                                addEmptyStampView(con, stampLinear);
                            }
                            stickerPanel3.addView(stampLinear);
                        }
                    }
                }

                stampImgMap.putAll(lieyuStampImgMap);//Hashing for lieyu stamp

                // One combined map covering all three travel groups is added, keyed by spot key
                // id.
                stampImgMapList.add(stampImgMap);

            }else{
                // Non-travel maps show every stamp in one grid on stickerPanel, using the list
                // size to detect the last partial row; the special and lieyu panels are left
                // untouched and stay hidden.
                int tempCount = actObj.getStampList().size();
                stampImgMap = new HashMap<>();
                for (final StampObject stObj : actObj.getStampList()) {
                    eventStampIndex++;
                    final int staInt = eventStampIndex;
                    ImageView stampImage = setupSticker(con, actList.indexOf(actObj),
                                actObj.getStampList().indexOf(stObj));

                    stampImage.setTag(R.string.stamp_id, Integer.toString(eventStampIndex));
                    stampImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (spotClickListener != null) spotClickListener.onSpotClicked(stObj.getSpotKeyId());
                        }
                    });
                    recycleImageViewList.add(stampImage);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    stampImage.setAdjustViewBounds(true);
                    stampImage.setLayoutParams(params);

                    stampImgMap.put(stObj.getSpotKeyId(),stampImage);//for hashing

                    stampIdList.add(stObj.getSpotKeyId());
                    if (eventStampIndex % 4 == 0) {

                        LinearLayout stampLinear = new LinearLayout(con);

                        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        stampLinear.setLayoutParams(linearParam);

                        stampLinear.setOrientation(LinearLayout.HORIZONTAL);
                        addStampView(con, staInt - 3,
                                stampImgMap.get(stampIdList.get(stampIdList.size() - 4)), stampLinear, 0);
                        addStampView(con, staInt - 2,
                                stampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1);
                        addStampView(con, staInt - 1,
                                stampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                        addStampView(con, staInt,
                                stampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);

                        stickerPanel.addView(stampLinear);
                    } else if (staInt == tempCount) {
                        //Create new line
                        LinearLayout stampLinear = new LinearLayout(con);
                        if (tempCount % 4 == 3) {
                            addStampView(con, staInt - 2,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 3)), stampLinear, 1);
                            addStampView(con, staInt - 1,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                            addStampView(con, staInt,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                            addEmptyStampView(con, stampLinear);
                        } else if (tempCount % 4 == 2) {
                            addStampView(con, staInt - 1,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 2)), stampLinear, 2);
                            addStampView(con, staInt,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                            addEmptyStampView(con, stampLinear);
                            addEmptyStampView(con, stampLinear);
                        } else if (tempCount % 4 == 1) {
                            addStampView(con, staInt,
                                    stampImgMap.get(stampIdList.get(stampIdList.size() - 1)), stampLinear, 3);
                            addEmptyStampView(con, stampLinear);
                            addEmptyStampView(con, stampLinear);
                            addEmptyStampView(con, stampLinear);
                        }

                        stickerPanel.addView(stampLinear);
                    }
                }

                stampImgMapList.add(stampImgMap);
            }
        }

        // Hidden here; the constructor's switch to tab 0 makes it visible.
        eventPanel.setVisibility(GONE);
        eventPanelLinear.addView(eventPanel);
        // ===============================================    Prize Panel Set Up    ===============================================
        prizePanel = (View) inflater.inflate(R.layout.prize_panel, null);

        //ScrollView Header
        prizeInfoScroll = (ScrollView) prizePanel.findViewById(R.id.prizeInfoScroll);

        prizeBanner = (ImageView) prizePanel.findViewById(R.id.prizeBanner);

        prizeTitle = (TextView) prizePanel.findViewById(R.id.prizeTitle);
        prizeRequirement = (TextView) prizePanel.findViewById(R.id.prizeRequirement);

        collectTitle1 = (TextView) prizePanel.findViewById(R.id.collectTitle1);
        collection1 = (TextView) prizePanel.findViewById(R.id.collection1);

        prizeCollectIcon = (ImageView) prizePanel.findViewById(R.id.collectIcon1);

        prizePurpose = (TextView) prizePanel.findViewById(R.id.prizePurpose);
        lotteryBtnText = (TextView) prizePanel.findViewById(R.id.lotteryBtnText);

        lotteryBtn = (View) prizePanel.findViewById(R.id.lotteryBtn);
        finishIcon1 = (View) prizePanel.findViewById(R.id.finishIcon1);
        prizeInfoBtn = (View) prizePanel.findViewById(R.id.prizeInfoBtn);

        // The lottery button starts locked, greyed and disabled; only a lottery_status of 1 in a
        // prize response enables it.
        lotteryBtnText.setText(R.string.go_stamp_prize_invalid);
        lotteryBtn.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(mContext,R.drawable.button_greyrectangle_locked)));
        lotteryBtn.setEnabled(false);

        // Hidden until a prize response is parsed successfully during a switch to tab 1.
        prizePanel.setVisibility(GONE);
        eventPanelLinear.addView(prizePanel);

        // ===============================================   Prizes Panel Set Up    ===============================================

        onTagButtonClick(con,0);
        // Switching to tab 0 before attaching sets the icons, markers and panel visibility so the
        // view is in a known state when it first appears.
        addView(eventView);

        // Runs after every grid exists, because it finds sticker views through stampImgMapList;
        // stamps already finished become visible here.
        checkStampStatus(actList,con);

        // showEventView switches to tab 0 again and fires onEventOpen; otherwise hideEventView
        // hides the root and fires onEventClose during construction.
        if (show) {
            showEventView(con);
        } else
            hideEventView(con);

        // Counted last so the special and lieyu marks set during matching are reflected in the
        // three status lines and the broadcast.
        updateCollectStatus();
    }//EndOfEventView Construction

    /**
     * Normal stamp cell: both colour flags false.
     */
    private void addStampView(Context con, int staInt, ImageView stampImg, LinearLayout stampLinear, int line) {
        addStampView(con,staInt, stampImg,stampLinear,line,false);
    }

    /**
     * Special-or-normal cell: the lieyu flag defaults to false.
     */
    private void addStampView(Context con, int staInt, ImageView stampImg, LinearLayout stampLinear, int line,boolean isSpecial) {
        addStampView(con,staInt, stampImg,stampLinear,line,isSpecial,false);
    }

    /**
     * Builds one square cell a fifth of screenWidth wide with 10 px margins on a rounded black
     * background, stacks the number text under the sticker image and appends the cell to the row.
     * Example: a 1080 px wide screen gives 216 px cells.
     */
    private void addStampView(Context con, int staInt, ImageView stampImg, LinearLayout stampLinear, int line,boolean isSpecial,boolean isLieyu) {

        RelativeLayout stampCell = new RelativeLayout(con);

        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                StaticVarRestore.screenWidth / 5,
                StaticVarRestore.screenWidth / 5);
        linearParam.setMargins(10, 10, 10, 10);
        stampCell.setLayoutParams(linearParam);

        stampCell.setBackground(new BitmapDrawable(con.getResources(), GetRecyclableBitmap.img_catch(con, R.drawable.image_bg_rounded_rectangle_black_s)));

        TextView textNum = new TextView(con);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                StaticVarRestore.screenWidth / 4);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
        textNum.setLayoutParams(layoutParam);

        // Number colour: white for general and stamp yellow for month; travel uses orange for
        // special, purple for lieyu and blue otherwise, with the special flag checked first.
        if (mapSource.equals("general"))
            textNum.setTextColor(ContextCompat.getColor(con,R.color.white));
        else if(mapSource.equals("month"))
            textNum.setTextColor(ContextCompat.getColor(con,R.color.stamp_yellow));
        else if(mapSource.equals("travel")){
            if(isSpecial)
                textNum.setTextColor(ContextCompat.getColor(con,R.color.light_orange2));
            else if(isLieyu)
                textNum.setTextColor(ContextCompat.getColor(con,R.color.purple));
            else
                textNum.setTextColor(ContextCompat.getColor(con,R.color.blue));
        }


        textNum.setGravity(Gravity.CENTER);
        textNum.setTextSize(22);

        // Numbers below 10 get a leading zero so single and double digits look alike: 7 becomes
        // "07", while 12 and 100 stay "12" and "100".
        String number = Integer.toString(staInt);
        if (number.length() == 1)
            number = "0" + number;

        textNum.setText(number);

        // Order matters: the text is added first, so the image drawn above it covers the number
        // while visible, and the number shows through once the image is set INVISIBLE.
        stampCell.addView(textNum);
        stampCell.addView(stampImg);

        // Setting centre gravity here also centres partial rows, whose LinearLayout is created
        // without layout params or an explicit orientation.
        stampLinear.setGravity(Gravity.CENTER);
        stampLinear.addView(stampCell);
    }

    /**
     * Placeholder with the same size and margins as a stamp cell but no background or content,
     * used to pad partial rows to four cells.
     */
    private void addEmptyStampView(Context con, LinearLayout stampLinear) {
        RelativeLayout emptyCell = new RelativeLayout(con);

        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                StaticVarRestore.screenWidth / 5,
                StaticVarRestore.screenWidth / 5);
        linearParam.setMargins(10, 10, 10, 10);
        emptyCell.setLayoutParams(linearParam);

        stampLinear.addView(emptyCell);
    }

    /**
     * Returns the sticker image for stamp position index of activity actIndex. A local bitmap
     * decoded from the stamp's image URI at 75 dp is used when one is returned, and hidden at
     * once; otherwise the image is loaded from the stamp's URL through Picasso. Either way the
     * view leaves here tagged "grayed", and only checkStampStatus makes it visible.
     */
    private ImageView setupSticker(final Context con,final int actIndex, final int index){
        final ImageView stampImg = new ImageView(con);
        stampImg.setBackground(new BitmapDrawable(con.getResources(), GetRecyclableBitmap.img_catch(
                con,R.drawable.image_bg_rounded_rectangle_black_s1)));
        // Sets a square size of 13/27 of screen width; the constructor later replaces these params
        // with MATCH_PARENT ones.
        setStickersSize(stampImg);
        Bitmap bitmap;
        if((bitmap = GetRecyclableBitmap.img_catch(con,Uri.parse(
                activityList.get(actIndex).getStampList().get(index).getImageUri()),
                (int)BitmapUtils.convertDpToPixel(con,75))) != null) {
            stampImg.setImageBitmap(bitmap);
            setStampGreyBitmap(stampImg,actIndex,false);
        }
        else {
            stampTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    stampImg.setImageBitmap(bitmap);
                    // A finished stamp has its tag cleared to "" by checkStampStatus, so a bitmap
                    // arriving after that stays visible. Any other tag, including null when the
                    // bitmap arrives before this method sets its tag, hides the image.
                    if (!"".equals(stampImg.getTag())) setStampGreyBitmap(stampImg,actIndex,false);
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Added before the load starts so the target is still referenced whenever Picasso
            // delivers.
            stampTargets.add(stampTarget);
            Picasso.with(con)
                    .load(activityList.get(actIndex).getStampList().get(index).getImageUrl())
                    .resize(0, (int) BitmapUtils.convertDpToPixel(con,75))
                    .noFade().into(stampTarget);

        }
        // Set on both paths, so the asynchronous callback can tell a stamp not yet marked finished
        // from one checkStampStatus has already shown.
        stampImg.setTag("grayed");
        return stampImg;
    }

    /**
     * Replaces activityList with the given list, then, for every finished stamp in every activity,
     * shows each view in any map whose key equals that stamp's spot key id. It only reveals views
     * and never hides them again, so a stamp that stops being finished in a newer list stays
     * visible.
     */
    public void checkStampStatus(ArrayList<ActivityObject> actList,Context con){
        activityList = actList;
        for (final ActivityObject actObj : actList) {
            if (actObj.getStampList() != null) {
                for (int j=0; j< actObj.getStampList().size(); j++) {
                    final StampObject stampObj = actObj.getStampList().get(j);
                    if (actObj.getStampList().get(j).getFinish()) {
                        for (HashMap<Integer, ImageView> stampImgMap : stampImgMapList) {
                            for (Map.Entry<Integer, ImageView> entry : stampImgMap.entrySet()) {
                                int spotKeyId = entry.getKey();
                                if(spotKeyId == stampObj.getSpotKeyId()) {
                                    setStampNormalBitmap(entry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts finished and total stamps for the first activity and writes "finished/total" to the
     * three status lines, then broadcasts the overall total. Travel maps count each group
     * separately; other types put every stamp in the first group and leave the others at 0/0. An
     * empty or null activity list gives 0/0 everywhere.
     */
    public void updateCollectStatus(){
        int firCount = 0,firTotalCount = 0,secCount = 0,secTotalCount = 0,thiCount = 0,thiTotalCount = 0;

        if(activityList != null && activityList.size() > 0 && activityList.get(0) != null){
            ActivityObject actObject = activityList.get(0);
            if(actObject.getStampList() != null){
                if("travel".equals(mapSource)){
                    // Example: 10 normal stamps with 6 finished, 3 special with 1 and 2 lieyu with
                    // none give "6/10", "1/3" and "0/2". Null stamp entries are skipped.
                    for(StampObject stObj : actObject.getStampList()) {
                        if(stObj != null){
                            if (stObj.isSpecial()) {
                                secTotalCount += 1;
                                if (stObj.getFinish()) secCount += 1;
                            } else if (stObj.isLieyu()) {
                                thiTotalCount += 1;
                                if (stObj.getFinish()) thiCount += 1;
                            } else {
                                firTotalCount += 1;
                                if (stObj.getFinish()) firCount += 1;
                            }
                        }
                    }
                }else{
                    // Outside travel the total is the list size, which includes null entries,
                    // while the finished count skips them.
                    firTotalCount = actObject.getStampList().size();

                    for(StampObject stObj : actObject.getStampList()){
                        if (stObj != null && stObj.getFinish()) {
                            firCount += 1;
                        }
                    }
                }
            }
        }

        String data = firCount+"/"+firTotalCount;
        String data2 = secCount+"/"+secTotalCount;
        String data3 = thiCount+"/"+thiTotalCount;

        // Continuing the travel example, the overall figure is (6+1+0)/(10+3+2), that is "7/15".
        String dataAll = (firCount+secCount+thiCount)+"/"+(firTotalCount+secTotalCount+thiTotalCount);

        // Sent through LocalBroadcastManager with the action "collect_update"; receivers read the
        // "data" extra as the overall "finished/total" string.
        Intent intent = new Intent("collect_update");
        intent.putExtra("data", dataAll );
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Each line prefixes its group title from string resources; the null checks only matter if
        // the panel layout lacks one of these views.
        if(collectStatusMsg != null) collectStatusMsg.setText(mContext.getString(R.string.collect_title)+" "+data);
        if(collectStatusMsg2 != null) collectStatusMsg2.setText(mContext.getString(R.string.collect_title_special)+" "+data2);
        if(collectStatusMsg3 != null) collectStatusMsg3.setText(mContext.getString(R.string.collect_title_lieyu)+" "+data3);
    }

    /**
     * Hides a sticker and marks it "grayed", but only when it already holds a drawable, which must
     * be a BitmapDrawable for the cast to succeed. With no drawable the view is left as it is.
     */
    private void setStampGreyBitmap(ImageView img, int actIndex, boolean onlyStamp) {
        if (img != null) {
            int type = activityList.get(actIndex).getType();

            BitmapDrawable stamp = (BitmapDrawable) img.getDrawable();
            if (stamp != null) {
                img.setVisibility(View.INVISIBLE);
                img.setTag("grayed");
            }
        }
    }

    /**
     * Shows a sticker and clears its tag to "", which the Picasso callback in setupSticker reads
     * as finished and leaves visible.
     */
    private void setStampNormalBitmap(ImageView img) {
        img.setVisibility(View.VISIBLE);
        img.setTag("");
    }

    /**
     * Side length is 13/27 of the screen width, multiplied first to keep integer precision: 1080
     * px gives 14040 / 27 = 520 px.
     */
    private void setStickersSize(View img) {
        int imageHeight = (StaticVarRestore.screenWidth * 13) / 27;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageHeight,imageHeight);
        img.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }

    /**
     * Binds a tab button to a fixed tab index; clicks go through onTagButtonClick and so respect
     * the tagClick guard.
     */
    private void setOnTagClickListener(final Context con, final View tagBtn, final int indexTag) {
        tagBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagButtonClick(con, indexTag);
            }
        });
    }

    /**
     * -1 only before the first switch; afterwards the index of the last tab fully shown, which
     * stays unchanged when a prize request fails.
     */
    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * Switches tabs unless a switch is already running. Tab 0 is applied synchronously. Any other
     * index starts the prize chain: upload pending visit records, fetch prize info, then fill and
     * show the prize panel on the UI thread. On any failure the current tab stays and a network
     * toast appears. The con argument must be an Activity.
     */
    public void onTagButtonClick(final Context con,final int indexTag){
        if(!tagClick) {
            tagClick = true;
            if (indexTag == 0) {
                // Book icon artwork depends on map type, while the present icon is always set to
                // its off state.
                if(mapSource.equals("general")){
                    bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_book_on));
                }else if(mapSource.equals("travel")){
                    bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_travelbook_on));
                }else if(mapSource.equals("month")){
                    bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_monthbook_on));
                }
                presentIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con,R.drawable.icon_presents_off));

                bookSelection.setVisibility(VISIBLE);
                presentSelection.setVisibility(GONE);

                // Scrolled to the top on every switch so the panel always opens at its start.
                eventPanel.scrollTo(0,0);
                eventPanel.setVisibility(VISIBLE);
                prizePanel.setVisibility(GONE);
                currentIndex = indexTag;

                if (onTagSwitch != null) onTagSwitch.onTagSwitch(indexTag);

                // Cleared at once because this branch runs no background work.
                tagClick = false;
            } else {

                    // Any non-zero index takes the prize path. The loading dialog stays up, and
                    // tagClick stays set, until the chain ends in either outcome.
                    ImmersiveActivity.popLoadingDialog(mContext);

                    // Pending visit records are uploaded before prize info is requested; a failed
                    // upload ends the chain without asking for prize info.
                    uploadStampRecord(new EventView.AfterRecordUpload() {
                        @Override
                        public void onUpload(final boolean success) {
                            ((Activity) con).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        // obtainPrizeInfo passes null on a network error; parsing
                                        // a null response throws, so that case lands in the catch
                                        // below with a toast and no tab change.
                                        obtainPrizeInfo(new EventView.AfterInfoObtain() {
                                            @Override
                                            public void onObtain(final String response) {
                                                ((Activity)con).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        ImmersiveActivity.closeLoadingDialog(mContext);

                                                        try {
                                                            JSONObject rootJson = new JSONObject(response);

                                                            // The response must hold an RtnData object with
                                                            // every key read below; a missing key throws and
                                                            // aborts the switch the same way.
                                                            JSONObject prizeObj = rootJson.getJSONObject("RtnData");

                                                            String tempName = prizeObj.getString("title");
                                                            String tempIntro = prizeObj.getString("requirement");
                                                            String tempIntro2 = prizeObj.getString("intro");
                                                            String tempNotice = prizeObj.getString("notice");
                                                            String pTitle = prizeObj.getString("prize_title");
                                                            String pIntro = prizeObj.getString("prize_intro");
                                                            String pImage = prizeObj.getString("prize_image");
                                                            String collectTitle = prizeObj.getString("collection_title");
                                                            int ownCount = prizeObj.getInt("own_count");
                                                            int targetCount = prizeObj.getInt("target_count");
                                                            int lotteryStatus = prizeObj.getInt("lottery_status");

                                                            // The info button is shown when any of prize title,
                                                            // intro or image is non-empty, and each successful
                                                            // response rebinds its listener with the latest
                                                            // values. Nothing here hides it again, so it stays
                                                            // visible on later responses.
                                                            if((pTitle != null && pTitle.length() > 0) || (pIntro != null && pIntro.length() > 0) || (pImage != null && pImage.length() > 0)){
                                                                prizeInfoBtn.setVisibility(VISIBLE);
                                                                prizeInfoBtn.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent intent = new Intent(mContext, PrizeInfoActivity.class);
                                                                        intent.putExtra("type", mapSource);
                                                                        intent.putExtra("image", pImage);
                                                                        intent.putExtra("name", pTitle);
                                                                        intent.putExtra("content", pIntro);
                                                                        mContext.startActivity(intent);

                                                                    }
                                                                });

                                                            }

                                                            // Month maps get their own banner artwork; every
                                                            // other type shares one.
                                                            if(mapSource.equals("month")){
                                                                prizeBanner.setImageBitmap(GetRecyclableBitmap.img_catch(mContext,R.drawable.image_luckydraw_title_monthchallenge));
                                                            }else{
                                                                prizeBanner.setImageBitmap(GetRecyclableBitmap.img_catch(mContext,R.drawable.image_luckydraw_title));
                                                            }


                                                            if(mapSource.equals("general")){
                                                                prizeCollectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(mContext,R.drawable.icon_collected));
                                                            }else if(mapSource.equals("month")){
                                                                prizeCollectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(mContext,R.drawable.icon_collected_month));
                                                            }else if(mapSource.equals("travel")){
                                                                prizeCollectIcon.setImageBitmap(GetRecyclableBitmap.img_catch(mContext,R.drawable.icon_collected_travel));
                                                            }

                                                            prizeTitle.setText(tempName);
                                                            prizeRequirement.setText(tempIntro);
                                                            prizePurpose.setText(tempIntro2);
                                                            collectTitle1.setText(collectTitle);
                                                            // Example: own_count 3 with target_count 5 shows
                                                            // "3/5" in white with no finish icon; own_count 5 or
                                                            // more shows yellow text and the finish icon.
                                                            collection1.setText(ownCount+"/"+targetCount);

                                                            if(ownCount >= targetCount){
                                                                collection1.setTextColor(ContextCompat.getColor(mContext,R.color.yellow));
                                                                finishIcon1.setVisibility(VISIBLE);
                                                            }else{
                                                                collection1.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                                                                finishIcon1.setVisibility(GONE);
                                                            }

                                                            // lottery_status 0 locks the button with the invalid
                                                            // text, 1 enables it, 2 locks it with the done text
                                                            // and 3 locks it with the closed text. Any other
                                                            // value leaves the button as the previous response
                                                            // left it.
                                                            if(lotteryStatus == 0){
                                                                lotteryBtnText.setText(R.string.go_stamp_prize_invalid);
                                                                lotteryBtn.setBackground(new BitmapDrawable(getResources(),
                                                                        GetRecyclableBitmap.img_catch(mContext,R.drawable.button_greyrectangle_locked)));
                                                                lotteryBtn.setEnabled(false);
                                                            }else if(lotteryStatus == 1){
                                                                lotteryBtnText.setText(R.string.go_stamp_prize_valid);
                                                                lotteryBtn.setBackgroundResource(R.drawable.on_puzzle_send_click);
                                                                lotteryBtn.setEnabled(true);

                                                                lotteryBtn.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // A missing stored user counts as unregistered,
                                                                        // since isValid stays 0.
                                                                        UserObject user = StaticVarRestore.getUser(mContext);
                                                                        int isValid = 0;
                                                                        if (user != null) {
                                                                            isValid = user.getIsValid();
                                                                        }

                                                                        //Check If User Register
                                                                        if (isValid == 0) {
                                                                            //request for register.
                                                                            if (registerDialog != null && registerDialog.isShowing())
                                                                                registerDialog.cancel();

                                                                            // Unregistered users get a dialog: yes cancels it
                                                                            // and opens the registration screen, no just cancels
                                                                            // it. An already showing copy is cancelled first so
                                                                            // two never stack.
                                                                            registerDialog = SystemDialog.systemMessageDialog(mContext,
                                                                                    mContext.getString(R.string.helpful_tips),
                                                                                    mContext.getString(R.string.register_hint),
                                                                                    mContext.getString(R.string.yes),
                                                                                    R.color.orange, new SystemDialog.SystemDialogMethod() {
                                                                                        @Override
                                                                                        public void systemDialogOnClick() {
                                                                                            if (registerDialog != null)
                                                                                                registerDialog.cancel();
                                                                                            mContext.startActivity(new Intent(mContext, UserRegister.class));
                                                                                        }
                                                                                    }, mContext.getString(R.string.no),
                                                                                    R.color.gray14, new SystemDialog.SystemDialogMethod() {
                                                                                        @Override
                                                                                        public void systemDialogOnClick() {
                                                                                            if (registerDialog != null)
                                                                                                registerDialog.cancel();

                                                                                        }
                                                                                    });

                                                                            if (registerDialog != null) registerDialog.show();
                                                                            tagClick = false;
                                                                        } else {
                                                                            // Registered users open the lottery screen on the
                                                                            // hosting Activity with request code
                                                                            // Constant.SEND_LOTTERY, passing the notice text and
                                                                            // map type.
                                                                            Intent intent = new Intent(mContext, LotteryActivity.class);
                                                                            intent.putExtra("intro", tempNotice);
                                                                            intent.putExtra("type", mapSource);
                                                                            ((Activity)mContext).startActivityForResult(intent,Constant.SEND_LOTTERY);
                                                                        }

                                                                    }
                                                                });

                                                            }else if(lotteryStatus == 2){
                                                                lotteryBtnText.setText(R.string.go_stamp_prize_done);
                                                                lotteryBtn.setBackground(new BitmapDrawable(getResources(),
                                                                        GetRecyclableBitmap.img_catch(mContext,R.drawable.button_greyrectangle_locked)));
                                                                lotteryBtn.setEnabled(false);

                                                            }else if(lotteryStatus == 3){
                                                                lotteryBtnText.setText(R.string.go_stamp_prize_close);
                                                                lotteryBtn.setBackground(new BitmapDrawable(getResources(),
                                                                        GetRecyclableBitmap.img_catch(mContext,R.drawable.button_greyrectangle_locked)));
                                                                lotteryBtn.setEnabled(false);

                                                            }

                                                            // The tab visuals change only after every prize
                                                            // field was read without error, so a bad response
                                                            // never leaves the prize tab half shown.
                                                            if (mapSource.equals("general")) {
                                                                bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con, R.drawable.icon_book_off));
                                                            } else if (mapSource.equals("travel")) {
                                                                bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con, R.drawable.icon_travelbook_off));
                                                            } else if (mapSource.equals("month")) {
                                                                bookIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con, R.drawable.icon_monthbook_off));
                                                            }
                                                            presentIcon.setImageBitmap(GetRecyclableBitmap.img_catch(con, R.drawable.icon_presents_on));

                                                            bookSelection.setVisibility(GONE);
                                                            presentSelection.setVisibility(VISIBLE);

                                                            prizeInfoScroll.scrollTo(0, 0);
                                                            eventPanel.setVisibility(GONE);
                                                            prizePanel.setVisibility(VISIBLE);
                                                            currentIndex = indexTag;

                                                            if (onTagSwitch != null) onTagSwitch.onTagSwitch(indexTag);

                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                            Toast.makeText(mContext, R.string.network_message, Toast.LENGTH_SHORT).show();
                                                        }

                                                        // Cleared after both the success and the exception
                                                        // path, ending the chain.
                                                        tagClick = false;
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Upload failed: the flag and the loading dialog are
                                        // cleared here, since prize info is never requested.
                                        tagClick = false;
                                        ImmersiveActivity.closeLoadingDialog(mContext);
                                        Toast.makeText(mContext, R.string.network_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
            }
        }
    }

    /**
     * True only when every listed permission is granted to mContext; an empty array gives true. It
     * stops at the first permission not granted.
     */
    public boolean checkIfAlreadyhavePermission(final String[] PERMISSIONS) {
        for(String permis : PERMISSIONS) {
            int result = ActivityCompat.checkSelfPermission(mContext, permis);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Redeems against currentPrize and does nothing while it is null.
     */
    public void scanRedeemCode(final String scanString) {
        if(currentPrize != null) scanRedeemCode(scanString, currentPrize);
    }

    /**
     * Cancels any prize dialog, shows loading, sends the scanned code with the prize id, and then
     * shows a result dialog on the UI thread. A null or unparsable response gives a network toast
     * instead of a dialog.
     */
    private void scanRedeemCode(final String scanString, final Prize prize) {
        if(prizeDialog != null) prizeDialog.cancel();
        ImmersiveActivity.popLoadingDialog(mContext);
        executePrizeRedeem(scanString, new EventView.AfterInfoObtain() {
            @Override
            public void onObtain(final String response) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImmersiveActivity.closeLoadingDialog(mContext);
                        String content;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("RtnCode");
                            // RtnCode "S" means redeemed, "F2" no prize, "F1" already redeemed;
                            // any other code falls back to the network message.
                            switch (code) {
                                case "S":
                                    content = mContext.getString(R.string.redeem_success);
                                    break;
                                case "F2":
                                    content = mContext.getString(R.string.redeem_no_prize);
                                    break;
                                case "F1":
                                    content = mContext.getString(R.string.redeem_duplicate);
                                    break;
                                default:
                                    content = mContext.getString(R.string.network_message);
                                    break;
                            }
                            // An older result dialog still showing is cancelled before the new one
                            // is built.
                            if (prizeResponseDialog != null && prizeResponseDialog.isShowing())
                                prizeResponseDialog.cancel();
                            prizeResponseDialog = SystemDialog.systemMessageDialog(mContext,
                                    null,
                                    content,
                                    mContext.getString(R.string.confirm),
                                    R.color.orange, new SystemDialog.SystemDialogMethod() {
                                        @Override
                                        public void systemDialogOnClick() {
                                            // Confirm runs the tab 1 chain again, which re-uploads
                                            // visit records and refetches prize info so the panel
                                            // shows the state after redemption.
                                            onTagButtonClick(mContext, 1);
                                        }
                                    }, null, -1, null);

                            if (prizeResponseDialog != null) prizeResponseDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.network_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, prize.id);
    }

    /**
     * Always opens on the stamp book tab, then makes the root visible and fires onEventOpen.
     */
    public void showEventView(final Context con){
        if(eventView != null) {
            onTagButtonClick(con,0);
            eventView.setVisibility(VISIBLE);
            if (onEventOpen != null) onEventOpen.onShow();
        }
    }

    /**
     * Opens on the given tab. For a non-zero index the root becomes visible and onEventOpen fires
     * before the prize request ends, and the earlier tab stays on screen if that request fails.
     */
    public void showEventView(final Context con,int index){
        if(eventView != null) {
            onTagButtonClick(con,index);
            eventView.setVisibility(VISIBLE);
            if (onEventOpen != null) onEventOpen.onShow();
        }
    }

    /**
     * Hides the root only; the current tab and panels keep their state for the next show.
     */
    public void hideEventView(final Context con){
        if(eventView != null) {
            eventView.setVisibility(GONE);
            if (onEventClose != null) onEventClose.onShow();
        }
    }

    /**
     * False before eventView exists; otherwise true only for VISIBLE, so INVISIBLE and GONE both
     * count as hidden.
     */
    public boolean isEventViewShowing() {
        if (eventView == null)
            return false;
        else
            return eventView.getVisibility() == VISIBLE;
    }

    // RECYCLE EVENTVIEW DRAWABLES //
    private void unbindDrawables() {
        // Recycles the bitmap behind every sticker ImageView and then clears the image, so no view
        // tries to draw a recycled bitmap. A recycled bitmap cannot be drawn again, so the
        // stickers need new images if the view is used afterwards.
        if(recycleImageViewList != null) {
            for (ImageView imageView : recycleImageViewList) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) bitmap.recycle();
                }
                imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Walks the tree depth-first, detaching each background's callback and removing children after
     * they are processed; the try covers view groups such as AdapterView that refuse
     * removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
                //AdapterView does not support removeAllViews
            }
        }
    }

    public void onEventDestroyed() {
    }

    /**
     * Uploads locally stored visit records on a new thread and reports the outcome through
     * afterRecordUpload exactly once per call. No records counts as success; a non-"S" code, a bad
     * response, a network error or a failure while building the request reports false.
     */
    private void uploadStampRecord(final EventView.AfterRecordUpload afterRecordUpload) {
        Thread autoUPloadStampRecord = new Thread(new Runnable() {
            @Override
            public void run() {

                long currentTempUserId = StaticVarRestore.tempUserId;

                // A user id of zero or below triggers a reload of user token data from the
                // database, and the id is read again afterwards.
                if(StaticVarRestore.tempUserId <= 0){
                    CallDBSQLMethod.getUserTokenData(mContext);
                    currentTempUserId = StaticVarRestore.tempUserId;
                }

                // A null record means nothing is pending, which reports success straight away from
                // this thread.
                final JSONObject stampRecord = CallDBSQLMethod.getStageVisitCountData(mContext,currentTempUserId);
                if (stampRecord != null) {
                    try {
                        StringRequest stampRecordRequest = new StringRequest(Request.Method.POST,
                                "https://stamps.example/api/user/collect/record/upload",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String code = jsonObject.getString("RtnCode");

                                            // On "S" each uploaded row is deleted from
                                            // spot_visit_record by its spot_visit_id before
                                            // success is reported; any other code leaves the rows
                                            // for a later upload.
                                            if (code.equals("S")){
                                                Log.i(TAG, "deleteStampRecord");
                                                JSONArray dataArray = stampRecord.getJSONArray("data_array");
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    int currentVisitID = dataArray.getJSONObject(i).getInt("spot_visit_id");
                                                    CallDBSQLMethod.clearTableData(mContext,"spot_visit_record"," where spot_visit_id = "+currentVisitID);
                                                }

                                                afterRecordUpload.onUpload(true);
                                            }else {
                                                afterRecordUpload.onUpload(false);
                                            }
                                        }catch (Exception e) {
                                            Log.e(TAG, e.toString());
                                            afterRecordUpload.onUpload(false);
                                        }
                                    }
                                },new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                afterRecordUpload.onUpload(false);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                // The body is the record JSON as bytes in the platform default
                                // charset, sent with a JSON content type.
                                return stampRecord.toString().getBytes();
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json";
                            }
                        };

                        // Volley runs the request off this thread and, by default, delivers
                        // onResponse and onErrorResponse on the main thread.
                        MySingleton.getInstance(mContext).addToRequestQueue(stampRecordRequest);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        afterRecordUpload.onUpload(false);
                    }
                } else
                    afterRecordUpload.onUpload(true);
            }
        });

        autoUPloadStampRecord.start();
    }

    /**
     * Requests lottery info for the current user and map type on a new thread and hands the raw
     * response, or null on a network error, to afterInfoObtain.
     */
    private void obtainPrizeInfo(final EventView.AfterInfoObtain afterInfoObtain){

        Thread prizeInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserObject user = StaticVarRestore.getUser(mContext);
                // Without a stored user the query still carries user_token with an empty value.
                String userToken = "user_token=";
                if (user != null)
                    userToken += user.getUserToken();

                String mapType = "type="+mapSource;
                final String getPrizeInfoUrl = "https://stamps.example/api/activity/lottery/info?" + userToken +"&"+ mapType;

                StringRequest prizeInfoRequest = new StringRequest(Request.Method.GET, getPrizeInfoUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if(afterInfoObtain != null) afterInfoObtain.onObtain(response);
                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(afterInfoObtain != null) afterInfoObtain.onObtain(null);
                    }
                });

                MySingleton.getInstance(mContext).addToRequestQueue(prizeInfoRequest);
            }
        });

        prizeInfoThread.start();
    }

    /**
     * Posts the scanned code for prizeId as form parameters on a new thread; the raw response, or
     * null on a network error, goes to afterInfoObtain.
     */
    private void executePrizeRedeem(final String scanString, final EventView.AfterInfoObtain afterInfoObtain, final int prizeId) {
        Thread executePrizeRedeem = new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing user is sent as user_id -1.
                long userId = -1;
                UserObject user = StaticVarRestore.getUser(mContext);
                if (user != null) userId = user.getUserId();
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", Long.toString(userId)));
                nameValuePairs.add(new BasicNameValuePair("prize_id", Integer.toString(prizeId)));
                nameValuePairs.add(new BasicNameValuePair("valid_code", scanString));
                final String postParam = ApiConnection.convertPostData(nameValuePairs);

                StringRequest prize = new StringRequest(Request.Method.POST, "https://stamps.example/api/prize/record/update",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (afterInfoObtain != null) afterInfoObtain.onObtain(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (afterInfoObtain != null) afterInfoObtain.onObtain(null);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The body is the form string built by convertPostData; the content type
                        // is not overridden, so Volley's default form type applies.
                        return postParam.getBytes();
                    }
                };

                MySingleton.getInstance(mContext).addToRequestQueue(prize);
            }
        });

        executePrizeRedeem.start();
    }

    /**
     * Receives a raw response body, or null when the request failed.
     */
    interface AfterInfoObtain {
        void onObtain(String result);
    }

    /**
     * Receives true when records were uploaded and cleared or when there was nothing to send.
     */
    interface AfterRecordUpload {
        void onUpload(boolean success);
    }



    /**
     * List adapter for Prize rows. Each row shows name, target count and remaining count, dims and
     * disables prizes that cannot be redeemed, and forwards taps on a row's frame to the
     * PrizeListener.
     */
    class PrizeAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflator;
        List<Prize> displayList;
        ArrayList<Prize> originalList;
        PrizeListener prizeListener;

        PrizeAdapter(Context con, List<Prize> list, PrizeListener listener) {
            mContext = con;
            inflator = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            displayList = list;
            originalList = new ArrayList<>();
            // displayList is the caller's list itself, while originalList is a separate copy of
            // its elements taken now.
            originalList.addAll(list);
            prizeListener = listener;
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Prize getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // No row counts as enabled, so the ListView does not treat rows as clickable; taps
            // reach the prizeFrame listener set in getView instead.
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps the shown list and takes a fresh copy; the ListView only redraws once
         * notifyDataSetChanged is called.
         */
        public void setList(ArrayList<Prize> list) {
            displayList = list;
            originalList = new ArrayList<>();
            originalList.addAll(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MainListHolder holder;

            // Views are found once per inflated row and kept in a holder on the row's tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                holder = new MainListHolder();
                convertView = inflator.inflate(R.layout.view_prize_item, null);

                holder.prizeFrame = (View) convertView.findViewById(R.id.prizeFrame);
                holder.divider = (View) convertView.findViewById(R.id.divider);
                holder.validIcon = (View) convertView.findViewById(R.id.validIcon);
                holder.name = (TextView)convertView.findViewById(R.id.prizeName);
                holder.target = (TextView)convertView.findViewById(R.id.prizeTarget);
                holder.remain = (TextView)convertView.findViewById(R.id.prizeCount);

                convertView.setTag(holder);
            } else {
                holder = (MainListHolder) convertView.getTag();
            }

            // The listener is rebound on every call with the current position, so a recycled row
            // reports the prize it now shows rather than the one it was built for.
            holder.prizeFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(prizeListener != null) {
                        prizeListener.onPrizeClick(displayList.get(position));
                    }
                }
            });

            holder.name.setText(displayList.get(position).name);

            // Counts are wrapped in prefix and suffix strings: a collectCount of 5 shows
            // target_count_1, then "5", then target_count_2.
            holder.target.setText(mContext.getString(R.string.target_count_1) + displayList.get(position).collectCount + mContext.getString(R.string.target_count_2));
            holder.remain.setText(mContext.getString(R.string.remain_count_1) + displayList.get(position).prizeCount + mContext.getString(R.string.remain_count_2));

            // Lottery prizes replace the remaining-count text with a fixed lottery label.
            if("lottery".equals(displayList.get(position).type))
                holder.remain.setText(R.string.prize_lottery);

            // The last row hides its divider but keeps its space, since INVISIBLE still takes part
            // in layout.
            if(position == displayList.size()-1)
                holder.divider.setVisibility(View.INVISIBLE);
            else
                holder.divider.setVisibility(View.VISIBLE);

            int isRedeemValid = displayList.get(position).redeemValid;
            int isRedeemed = displayList.get(position).isRedeemed;
            boolean collectStatus = displayList.get(position).collectStatus;

            // A redeemValid of 1 shows the row at full opacity and enabled; any other value gives
            // half opacity and disables the frame, so its click listener does not fire.
            if (isRedeemValid == 1) {
                holder.prizeFrame.setAlpha(1.0f);
                holder.prizeFrame.setEnabled(true);
            } else {
                holder.prizeFrame.setAlpha(0.5f);
                holder.prizeFrame.setEnabled(false);
            }

            // The redeemed icon shows only for isRedeemed 1.
            if(isRedeemed == 1)
                holder.validIcon.setVisibility(VISIBLE);
            else
                holder.validIcon.setVisibility(GONE);

            // Background depends on collectStatus: the clickable redeem drawable when true, the
            // locked one otherwise.
            if (collectStatus)
                holder.prizeFrame.setBackgroundResource(R.drawable.on_redeem_click);
            else
                holder.prizeFrame.setBackgroundResource(R.drawable.button_redeem_lock);

            return convertView;

        }

        /**
         * Holds the row views found once at inflation, kept on the row through setTag.
         */
        class MainListHolder {
            private View prizeFrame,divider,validIcon;
            private TextView name,target,remain;
        }
    }

    /**
     * Receives the Prize behind a tapped row frame.
     */
    interface PrizeListener {
        void onPrizeClick(Prize prize);
    }



    /**
     * Plain data holder for one prize row. id is sent as prize_id when redeeming; redeemValid and
     * isRedeemed use 1 for yes, as read by the adapter; a type of "lottery" changes the
     * remaining-count text; collectStatus picks the row background.
     */
    class Prize {
        int id;
        int collectCount;
        int prizeCount;
        int redeemValid;
        int isRedeemed;
        String name;
        String type;
        boolean collectStatus;
        String intro;

        Prize(int id, int collectCount, int prizeCount, int redeemValid, int isRedeemed, String name, String type, boolean collectStatus, String intro) {
            this.id = id;
            this.collectCount = collectCount;
            this.prizeCount = prizeCount;
            this.redeemValid = redeemValid;
            this.isRedeemed = isRedeemed;
            this.name = name;
            this.type = type;
            this.collectStatus = collectStatus;
            this.intro = intro;
        }
    }
}
