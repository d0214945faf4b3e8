/*
 * Runs the app's home screen: a bottom toolbar, region shortcut buttons, a self-advancing banner
 * pager and two horizontal spot lists, all filled from one GET request. onCreate wires the toolbar
 * and views first, with empty adapters, then loadData calls getMainData, whose Volley callback
 * parses the reply. That callback stores the user fields in SQLite and in the static user, hands
 * banner rows to initialBannerPager and gives Spot lists to the two RecyclerSpotAdapter instances.
 * The banner Runnable and the pager's page-change listener share the page field; the Runnable is
 * posted in onResume and removed in onPause. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, shows the new-notification badge.
 */
package com.lorrelin.jinsha.jinsha;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.ExtendedViewPager;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.network.MySingleton;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.view.HorizontalSpacingItemDecoration;
import com.lorrelin.jinsha.view.ViewPagerScroller;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Every toolbar or game button starts its target with no transition animation and then finishes
 * this activity, so those screens replace the home screen instead of stacking on it. Region
 * buttons start their target and keep this activity underneath.
 */
public class HomeActivity extends ImmersiveActivity {
    /**
     * Log tag, used only when the pager scroller swap in changePagerScroller fails.
     */
    final String TAG = "HomeActivity";
    /**
     * Buttons without a suffix send region "jinsha" and buttons ending in 2 send region "lieyu".
     * newsBtn sends no region, and gameBtn behaves like the toolbar game button.
     */
    View trafficBtn,trafficBtn2,travelBtn,newsBtn,aboutBtn,travelBtn2,aboutBtn2,gameBtn;
    ImageView mobileEntryImage;
    /**
     * Stays null until a reply with at least one banner arrives, and the rotation Runnable does
     * nothing while it is null.
     */
    ImagePagerAdapter bannerAdapter;
    ExtendedViewPager imagePager;
    ScrollingPagerIndicator indicator;
    /**
     * noDataFrame is shown when the request fails or parsing throws. Tapping retry runs loadData
     * again.
     */
    View noDataFrame,retry;
    ImageView bgBrickRedView,gameBannerView;
    // frame of recycler view
    View progressFrame,travelJinshaMore,travelLieyuMore;
    //-------------------------tool bar-------------------------
    View bottomBarShadow,bottomBar,toolbarGameBtn,toolbarNotificationBtn,toolbarSettingBtn,titleBg;
    /**
     * notificationNewImage is the new-notification badge: the broadcast or a true "news"
     * preference shows it, and tapping the notification button hides it.
     */
    ImageView notificationNewImage,toolbarHomeIcon,toolbarGameIcon,toolbarNotificationIcon,toolbarSettingIcon;
    //------------------------recycler view----------------------
    RecyclerSpotAdapter recyclerSpotAdapterJinsha,recyclerSpotAdapterLieyu;
    RecyclerView recyclerViewJinsha,recyclerViewLieyu;
    //--------------------------Receiver-------------------------
    BroadcastReceiver pushNotificationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null guard keeps a broadcast from throwing if the badge view has not been bound.
            if (notificationNewImage!=null) {
                notificationNewImage.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Called up front; the list holders call it again only if
        // StaticVarRestore.gridItemImgWidth is still -1.
        BitmapUtils.getGridItemSize(this);
        initialToolbar();
        initialViews();
        loadData();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationUpdateReceiver,
                new IntentFilter("action_push_notification_update"));
        // Any exception from sending the token is only printed, so a failure there cannot stop the
        // screen from opening.
        try{
            sendUserToken();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() { super.onResume(); handler.postDelayed(runnable, delay); }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this the Runnable keeps re-posting itself and moving the pager while the screen
        // is not visible.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped so that an error here does not skip the rest of the teardown.
        try{ LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationUpdateReceiver);
        } catch (Exception e){ e.printStackTrace(); }
        // Detaching the adapters and nulling the fields drops references to the lists. A late
        // loadData callback returns early on isDestroyed, and the adapter null checks there cover
        // the nulled fields.
        if (recyclerViewJinsha!=null){
            recyclerViewJinsha.setAdapter(null);
            recyclerViewJinsha = null;
        }
        recyclerSpotAdapterJinsha = null;
        if (recyclerViewLieyu!=null) {
            recyclerViewLieyu.setAdapter(null);
            recyclerViewLieyu = null;
        }
        recyclerSpotAdapterLieyu = null;
        super.onDestroy();
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  ---------------------------------toolbar--------------------------------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    private void initialToolbar(){
        // Both toolbar backgrounds come from GetRecyclableBitmap.img_catch and are wrapped in a
        // BitmapDrawable using this activity's resources.
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_bg_toolbar_stone)));
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomBarShadow.setBackground(new BitmapDrawable(getResources(),
                GetRecyclableBitmap.img_catch(this, R.drawable.image_shadow_toolbar)));
        // Game btn
        toolbarHomeIcon = (ImageView) findViewById(R.id.toolbarHomeIcon);
        // Glide loads each toolbar icon into its ImageView tied to this activity's lifecycle.
        Glide.with(this)
                .load(R.drawable.icon_toolbar_home)
                .into(toolbarHomeIcon);
        toolbarGameIcon = (ImageView) findViewById(R.id.toolbarGameIcon);
        Glide.with(this)
                .load(R.drawable.icon_toolbar_game)
                .into(toolbarGameIcon);
        // Bell btn
        toolbarNotificationIcon = (ImageView) findViewById(R.id.toolbarNotificationIcon);
        Glide.with(this)
                .load(R.drawable.icon_toolbar_bell)
                .into(toolbarNotificationIcon);
        // Settings btn
        toolbarSettingIcon = (ImageView) findViewById(R.id.toolbarSettingIcon);
        Glide.with(this)
                .load(R.drawable.icon_toolbar_settings)
                .into(toolbarSettingIcon);
        //-------------------------------------------------------------------------------
        toolbarGameBtn = findViewById(R.id.toolbarGameBtn);
        toolbarNotificationBtn = findViewById(R.id.toolbarNotificationBtn);
        // The badge image is loaded here, but whether it is visible is decided later by the
        // preference check and the broadcast.
        notificationNewImage = (ImageView) findViewById(R.id.notificationNewImage);
        Glide.with(this)
                .load(R.drawable.image_notification_on)
                .into(notificationNewImage);
        toolbarSettingBtn = findViewById(R.id.toolbarSettingBtn);
        //-------------------------------------------------------------------------------
        toolbarGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing 0, 0 suppresses the transition animation, and finish removes this
                // screen, so going back does not return here.
                startActivity(new Intent(HomeActivity.this, GameHomeActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        toolbarNotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is hidden before leaving, since the notification list is about to be
                // viewed.
                notificationNewImage.setVisibility(View.GONE);
                startActivity(new Intent(HomeActivity.this, PushNotificationActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        toolbarSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  ------------------------image pager view and buttons initialize--------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    private void initialViews(){

        // Static decorative images are loaded through Glide rather than decoded in the layout.
        bgBrickRedView = findViewById(R.id.bgBrickRedView);
        Glide.with(this)
                .load(R.drawable.image_bg_bricks_red)
                .into(bgBrickRedView);

        titleBg = findViewById(R.id.titleBg);

        gameBannerView = (ImageView) findViewById(R.id.gameBannerView);
        Glide.with(this).load(R.drawable.image_bg_home_gamebanner).into(gameBannerView);
        // image pager
        imagePager = (ExtendedViewPager) findViewById(R.id.pager);
        indicator = (ScrollingPagerIndicator)findViewById(R.id.indicator);
        int width,height;
        // The banner is 40 dp narrower than the screen at a 16:9 ratio. For example, with
        // screenWidth 1080 and a density of 2.625, 40 dp is 105 px, giving width 975 and height
        // 975 * 9 / 16 = 548 after integer division.
        width = StaticVarRestore.screenWidth - (int)BitmapUtils.convertDpToPixel(this,40);
        height = width * 9 / 16;
        // The cast requires the pager's parent to be a FrameLayout. The existing params object is
        // changed before the first layout pass, so no setLayoutParams call is needed.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imagePager.getLayoutParams();
        layoutParams.height = height;
        // Kin Jinsha
        aboutBtn = findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppIntro, SpotListActivity and TrafficActivity receive the area through the
                // "region" extra.
                Intent intent = new Intent(HomeActivity.this, AppIntro.class);
                intent.putExtra("region","jinsha");
                startActivity(intent);
            }
        });
        newsBtn = findViewById(R.id.newsBtn);
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, NewsActivity.class));
            }
        });
        travelBtn = findViewById(R.id.travelBtn);
        travelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SpotListActivity.class);
                intent.putExtra("region","jinsha");
                startActivity(intent);
            }
        });
        trafficBtn = findViewById(R.id.trafficBtn);
        trafficBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, TrafficActivity.class);
                intent.putExtra("region","jinsha");
                startActivity(intent);
            }
        });
        // Kin Lieyu
        aboutBtn2 = findViewById(R.id.aboutBtn2);
        aboutBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AppIntro.class);
                intent.putExtra("region","lieyu");
                startActivity(intent);
            }
        });
        travelBtn2 = findViewById(R.id.travelBtn2);
        travelBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SpotListActivity.class);
                intent.putExtra("region","lieyu");
                startActivity(intent);
            }
        });
        trafficBtn2 = findViewById(R.id.trafficBtn2);
        trafficBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, TrafficActivity.class);
                intent.putExtra("region","lieyu");
                startActivity(intent);
            }
        });
        // recycler views
        recyclerViewJinsha = (RecyclerView) findViewById(R.id.recyclerViewJinsha);
        recyclerViewLieyu = (RecyclerView) findViewById(R.id.recyclerViewLieyu);
        // One pixel spacing, 15 dp converted for this device, is shared by both lists' item
        // decorations.
        int spaceDp = 15,spacePx;
        spacePx = (int)BitmapUtils.convertDpToPixel(this,spaceDp);
        // recycler view jinsha
        SimpleItemAnimator animator1 = (SimpleItemAnimator)recyclerViewJinsha.getItemAnimator() ;
        animator1.setSupportsChangeAnimations(false);
        recyclerViewJinsha.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,false));
        recyclerViewJinsha.addItemDecoration(new HorizontalSpacingItemDecoration(spacePx));
        // A null list makes the adapter start with an empty list; the real items arrive later
        // through setData in loadData.
        recyclerSpotAdapterJinsha = new RecyclerSpotAdapter(null,this,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Spot item) {
                        // Spot goes into the Intent directly, which compiles only because Spot is
                        // Serializable or Parcelable. InfoActivity also gets the item's type
                        // string under "type".
                        if (item!=null){
                            Intent intent = new Intent(HomeActivity.this, InfoActivity.class);
                            intent.putExtra("type",item.getTypeString());
                            intent.putExtra("spot",item);
                            startActivity(intent);
                        }
                    }
                });
        recyclerViewJinsha.setAdapter(recyclerSpotAdapterJinsha);
        // recycler view lieyu
        SimpleItemAnimator animator2 = (SimpleItemAnimator)recyclerViewLieyu.getItemAnimator() ;
        animator2.setSupportsChangeAnimations(false);
        recyclerViewLieyu.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,false));
        recyclerViewLieyu.addItemDecoration(new HorizontalSpacingItemDecoration(spacePx));
        recyclerSpotAdapterLieyu = new RecyclerSpotAdapter(null,this,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Spot item) {
                        if (item!=null){
                            Intent intent = new Intent(HomeActivity.this, InfoActivity.class);
                            intent.putExtra("type",item.getTypeString());
                            intent.putExtra("spot",item);
                            startActivity(intent);
                        }
                    }
                });
        recyclerViewLieyu.setAdapter(recyclerSpotAdapterLieyu);
        // The "more" links open the same full spot list as travelBtn and travelBtn2, for their own
        // region.
        travelJinshaMore = findViewById(R.id.travelJinshaMore);
        travelJinshaMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SpotListActivity.class);
                intent.putExtra("region","jinsha");
                startActivity(intent);
            }
        });
        travelLieyuMore = findViewById(R.id.travelLieyuMore);
        travelLieyuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SpotListActivity.class);
                intent.putExtra("region","lieyu");
                startActivity(intent);
            }
        });
        progressFrame = findViewById(R.id.progressFrame);
        noDataFrame = findViewById(R.id.noDataFrame);
        retry = findViewById(R.id.retry);
        // Retrying shows the progress frame again and hides the no-data frame before
        // re-requesting.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        // Game
        gameBtn = findViewById(R.id.gameBtn);
        // Same behaviour as the toolbar game button: start the game home, with no animation, and
        // finish.
        gameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, GameHomeActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Notification button
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "news" flag defaults to false, so the badge stays in its layout state unless the
        // preference was set to true.
        if (sharedPreferences.getBoolean("news", false)) {
            notificationNewImage.setVisibility(View.VISIBLE);
        }
        // Mobile entry
        mobileEntryImage = (ImageView) findViewById(R.id.mobileEntryImage);
        Glide.with(this).load(R.drawable.image_banner_kmts).into(mobileEntryImage);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams)mobileEntryImage.getLayoutParams();
        // The entry image is a third of the banner width, for example 975 / 3 = 325 px.
        layoutParams2.height = width / 3;
        mobileEntryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app can handle ACTION_VIEW for the address, the exception is printed and
                // nothing else happens.
                try{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://kinmen.travel/"));
                    startActivity(i);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  -------------------------------------load data-----------------------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    private void loadData(){
        // Each call resets the screen to loading; the callback runs on the main thread because
        // Volley delivers responses there.
        progressFrame.setVisibility(View.VISIBLE);
        noDataFrame.setVisibility(View.GONE);
        getMainData(new DataJsonMatchingMethod() {
            @Override
            public void onDataResponse(JSONObject resultJson) {
                // The reply can arrive after the activity is gone, when its views and adapters are
                // detached, so it is ignored then.
                if (isDestroyed()){ return; }
                progressFrame.setVisibility(View.GONE);
                // A null result is how getMainData reports a Volley error.
                if (resultJson==null){
                    noDataFrame.setVisibility(View.VISIBLE);
                } else{
                    try{
                        // Only RtnCode "S" is parsed; any other code reaches the return with
                        // nothing updated and neither frame shown.
                        String rtnCode = resultJson.getString("RtnCode");
                        if (rtnCode.equals("S")){
                            JSONObject rtnData = resultJson.getJSONObject("RtnData");
                            //userinfo
                            JSONObject userJson = rtnData.getJSONObject("user");
                            // Both fields are read as ints, and a missing or non-numeric one
                            // throws JSONException, which leads to the no-data frame.
                            int userIdentity = userJson.getInt("user_auth");
                            int needPassword = userJson.getInt("need_password");
                            // When need_password is 1, a non-cancelable dialog offers the password
                            // screen or a skip button with no action. userIdentity is then
                            // replaced by 10 before it is stored.
                            if (needPassword==1){
                                // show a dialog to let user set their password
                                if (settingDialog!=null){ settingDialog.dismiss(); }
                                settingDialog = SystemDialog.systemMessageDialog(HomeActivity.this,
                                        null,
                                        getString(R.string.set_password_hint),
                                        getString(R.string.password_edit),
                                        R.color.orange,
                                        new SystemDialog.SystemDialogMethod() {
                                            @Override
                                            public void systemDialogOnClick() {
                                                startActivity(new Intent(HomeActivity.this,
                                                        UserInfoActivity.class));
                                            }
                                        },
                                        getString(R.string.skip),
                                        R.color.gray14,
                                        null);
                                settingDialog.setCancelable(false);
                                if (settingDialog!=null){ settingDialog.show(); }
                                userIdentity = 10;
                            }
                            String userNickname = userJson.getString("user_nickname");
                            String userImageUrl = userJson.getString("user_image");

                            // Both user_name and user_nickname take the nickname. The update
                            // targets the "user_data" table and passes a null final argument.
                            ContentValues cv = new ContentValues();
                            cv.put("user_auth", userIdentity);
                            cv.put("user_name", userNickname);
                            cv.put("user_nickname", userNickname);
                            cv.put("user_image",userImageUrl);
                            CallDBSQLMethod.UpdateDataBaseData(HomeActivity.this,cv,
                                    "user_data",null);
                            // The in-memory user gets the same values as the database row, so
                            // later reads through StaticVarRestore agree with it.
                            StaticVarRestore.getUser(HomeActivity.this).setUserIdentity(userIdentity);
                            StaticVarRestore.getUser(HomeActivity.this).setUserName(userNickname);
                            //banner
                            JSONArray bannerJsonArray = rtnData.getJSONArray("banners");
                            // Each banner becomes a three-string row: [0] image URL, [1] link, [2]
                            // data_type, which is the layout ImagePagerAdapter indexes.
                            String[][] banners = new String[bannerJsonArray.length()][];
                            for (int i=0 ; i<bannerJsonArray.length() ; i++){
                                JSONObject bannerJson = bannerJsonArray.getJSONObject(i);
                                String imageUrl = bannerJson.getString("image");
                                String bannerLink = bannerJson.getString("link");
                                String bannerDataType = bannerJson.getString("data_type");
                                String[] bannerStrObj = new String[]
                                        {imageUrl,bannerLink,bannerDataType};
                                banners[i] = bannerStrObj;
                            }
                            // An empty banner array leaves the pager untouched, because
                            // initialBannerPager ignores zero-length input.
                            initialBannerPager(banners);
                            //JinSha spots
                            ArrayList<Spot> spotArrayJinSha = new ArrayList<>();
                            JSONArray jsonArrayJinSha = rtnData.getJSONArray("travelinfo_jinsha");
                            // Any missing string or int field throws JSONException and abandons
                            // the rest of the parse. The coordinates are the only exception,
                            // falling back to 0 below.
                            for (int g=0; g< jsonArrayJinSha.length(); g++){
                                JSONObject mJsonObject = jsonArrayJinSha.getJSONObject(g);
                                int id = mJsonObject.getInt("id");
                                String name = mJsonObject.getString("name");
                                String address = mJsonObject.getString("address");
                                String phone = mJsonObject.getString("phone");
                                String businessHour = mJsonObject.getString("business_hour");
                                String intro = mJsonObject.getString("intro");
                                double gpsLat=0,gpsLong=0;
                                // A missing or non-numeric gps_lat or gps_long is swallowed and
                                // leaves 0, so such a spot still appears with coordinates 0, 0.
                                try{
                                    gpsLat = mJsonObject.getDouble("gps_lat");
                                } catch (Exception e){}
                                try{
                                    gpsLong = mJsonObject.getDouble("gps_long");
                                } catch (Exception e){}

                                String imageUrl = mJsonObject.getString("image_url");
                                String imageArray = mJsonObject.getString("image_array");
                                String voiceUrl = mJsonObject.getString("voice_url");
                                String spotType = mJsonObject.getString("type");
                                int type;
                                // set type
                                switch (spotType) {
                                    case "spot":
                                        type = 0;
                                        break;
                                    case "restaurant":
                                        type = 1;
                                        break;
                                    case "hotel":
                                        type = 2;
                                        break;
                                    case "temple":
                                        type = 3;
                                        break;
                                    case "logo":
                                        type = 4;
                                        break;
                                    default:
                                        type = -1;
                                        break;
                                }
                                //region
                                String region = mJsonObject.getString("region");
                                spotArrayJinSha.add(new Spot(id, name,address,phone,businessHour,intro,
                                        gpsLat, gpsLong,
                                        imageArray, imageUrl, voiceUrl, type, region));
                            }
                            // An empty list becomes null, but setData turns null into a fresh
                            // empty list, so the adapter ends up empty either way.
                            if (spotArrayJinSha.size() <= 0) { spotArrayJinSha = null; }
                            // The adapter is null after onDestroy, so this check keeps a late
                            // reply from throwing.
                            if (recyclerSpotAdapterJinsha!=null) {
                                recyclerSpotAdapterJinsha.setData(spotArrayJinSha);
                                recyclerSpotAdapterJinsha.notifyDataSetChanged();
                            }
                            //Lieyu spots
                            ArrayList<Spot> spotArrayLieyu = new ArrayList<>();
                            // Parsed the same way as the first region. If this part throws, the
                            // banners and the first list have already been applied, and the
                            // no-data frame is shown over them.
                            JSONArray jsonArrayLieyu = rtnData.getJSONArray("travelinfo_lieyu");
                            for (int g=0; g< jsonArrayLieyu.length(); g++){
                                JSONObject mJsonObject = jsonArrayLieyu.getJSONObject(g);
                                int id = mJsonObject.getInt("id");
                                String name = mJsonObject.getString("name");
                                String address = mJsonObject.getString("address");
                                String phone = mJsonObject.getString("phone");
                                String businessHour = mJsonObject.getString("business_hour");
                                String intro = mJsonObject.getString("intro");
                                double gpsLat=0,gpsLong=0;
                                try{
                                    gpsLat = mJsonObject.getDouble("gps_lat");
                                } catch (Exception e){}
                                try{
                                    gpsLong = mJsonObject.getDouble("gps_long");
                                } catch (Exception e){}

                                String imageUrl = mJsonObject.getString("image_url");
                                String imageArray = mJsonObject.getString("image_array");
                                String voiceUrl = mJsonObject.getString("voice_url");
                                String spotType = mJsonObject.getString("type");
                                int type;
                                // set type
                                switch (spotType) {
                                    case "spot":
                                        type = 0;
                                        break;
                                    case "restaurant":
                                        type = 1;
                                        break;
                                    case "hotel":
                                        type = 2;
                                        break;
                                    case "temple":
                                        type = 3;
                                        break;
                                    case "logo":
                                        type = 4;
                                        break;
                                    default:
                                        type = -1;
                                        break;
                                }
                                //region
                                String region = mJsonObject.getString("region");
                                spotArrayLieyu.add(new Spot(id, name,address,phone,businessHour,intro,
                                        gpsLat, gpsLong,
                                        imageArray, imageUrl, voiceUrl, type, region));
                            }
                            if (spotArrayLieyu.size() <= 0) { spotArrayLieyu = null; }
                            if (recyclerSpotAdapterLieyu!=null) {
                                recyclerSpotAdapterLieyu.setData(spotArrayLieyu);
                                recyclerSpotAdapterLieyu.notifyDataSetChanged();
                            }
                        }
                        // A successful parse, or a non-"S" code, returns here, so the line below
                        // runs only after a JSONException.
                        return;
                    }catch (JSONException e) { }
                    // Reached only when parsing threw partway through.
                    noDataFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getMainData(final DataJsonMatchingMethod onDataObtain) {
        // With no stored user the token stays empty, and the request is still sent with an empty
        // user_token value.
        UserObject user = StaticVarRestore.getUser(this);
        String token = "";
        if (user != null) { token = user.getUserToken(); }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("user_token", token));
        // ApiConnection.addGetDataToUrl appends the name-value pairs to the URL as GET query data.
        String url = ApiConnection.addGetDataToUrl("https://api.example/jinsha/api/home/main/data",
                nameValuePairs);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both listeners call the same callback: a parsed JSONObject on success, or null
                // on any Volley error.
                onDataObtain.onDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDataObtain.onDataResponse(null);
            }
        });
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  ----------------------init image pager view-----------------------------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    //pager view
    private Handler handler = new Handler();
    /**
     * delay is the rotation interval in milliseconds. page holds the index of the banner shown,
     * written both by the Runnable and by the pager listener.
     */
    private int delay = 5000,page=0;
    /**
     * When set, the next tick skips one advance and clears the flag, delaying the following move
     * by one extra interval.
     */
    private boolean delayReset = false;
    // advances the banner pager and re-posts itself every delay ms
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!delayReset) {
                if (bannerAdapter!=null && imagePager!=null) {
                    if (bannerAdapter.getCount() - 1 == page) {
                        page = 0;
                    } else {
                        page++;
                    }
                    // The smooth scroll uses the scroller installed by changePagerScroller, if
                    // that swap succeeded.
                    imagePager.setCurrentItem(page, true);
                }
            } else {
                delayReset = false;
            }
            // The Runnable always re-posts itself, even when no adapter exists yet, so the single
            // post from onResume keeps it going until onPause removes it.
            handler.postDelayed(this, delay);
        }
    };
    /**
     * Each successful load with banners builds a fresh adapter and makes the pager visible. A null
     * or empty array leaves the pager as it was.
     */
    private void initialBannerPager(String[][] bannersArray){
        if (bannersArray!=null && bannersArray.length>0){
            ImagePagerAdapter adapter = new ImagePagerAdapter(this,bannersArray,true);
            bannerAdapter = adapter;
            imagePager.setAdapter(adapter);
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageSelected(int position) { page = position; }
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            // The indicator is attached after the adapter is set, so it reads the real page count.
            indicator.attachToPager(imagePager);
            imagePager.setVisibility(View.VISIBLE);
            changePagerScroller();
        }
    }

    private void changePagerScroller() {
        if (imagePager != null) {
            try {
                // ViewPager has no public setter for its scroller, so the private mScroller field
                // is replaced by reflection with a ViewPagerScroller. If the field lookup or set
                // fails, the error is logged and the default scroller stays.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                ViewPagerScroller scroller = new ViewPagerScroller(imagePager.getContext());
                mScroller.set(imagePager, scroller);
            } catch (Exception e) {
                Log.e(TAG, "error of change scroller ", e);
            }
        }
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  -------------------------------image pager adapter--------------------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    class ImagePagerAdapter extends PagerAdapter {
        /**
         * images holds rows of [image URL, link, data_type], in the same order loadData builds
         * them.
         */
        private String[][] images;
        Context mContext;

        public ImagePagerAdapter(Context context,String[][] data, boolean isUrl) {
            this.images = data;
            mContext = context;
        }

        @Override
        public int getCount() { return images.length; }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView with a gray background, shown while Picasso loads the
            // image or when there is no URL.
            ImageView view = new ImageView(container.getContext());
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray11));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (images[position]!=null && images[position][0]!=null && images[position][0].length()>0){
                // The image is resized to 600 dp wide; a height of 0 tells Picasso to keep the
                // aspect ratio.
                Picasso.with(mContext)
                        .load(images[position][0])
                        .resize((int)BitmapUtils.convertDpToPixel(mContext,600),0)
                        .noFade()
                        .into(view);
                // set onclick function
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click acts only when data_type is "link" and the link is non-empty,
                        // opening it with ACTION_VIEW. An empty type, "no", or any other type does
                        // nothing.
                        String data_type = images[position][2];
                        if (data_type==null || data_type.length()==0){ return; }
                        if ("no".equals(data_type)){ return; }
                        if ("link".equals(data_type) && images[position][1]!=null && images[position][1].length()>0){
                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images[position][1]));
                                startActivity(intent);
                            }catch (ActivityNotFoundException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Pages without a usable URL get no image and no click handler.
                view.setImageBitmap(null);
                view.setOnClickListener(null);
            }
            // The returned ImageView is also the page key, which isViewFromObject matches by
            // identity.
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so removing it frees that
            // page's view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
//  ------------------------------recycler list adapter-------------------------------------------
    /**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    class RecyclerSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Log tag for this adapter.
         */
        final String TAG = "RecyclerSpotAdapter";
        private ArrayList<Spot> mItemList;
        private final OnItemClickListener clickListener;
        Context mContext;

        public RecyclerSpotAdapter(ArrayList<Spot> list, Context context,
                                          OnItemClickListener clickListener){
            // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never
            // start from a null list.
            if (list==null){
                this.mItemList = new ArrayList<>();
            } else {
                this.mItemList = list;
            }
            mContext = context;
            this.clickListener = clickListener;
            // Stable IDs must be turned on before the adapter is attached, because RecyclerView
            // throws once observers are registered. IDs come from Spot.getId, so IDs within one
            // list must be unique.
            this.setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_spot_item,
                    parent, false);
            // Only RecyclerGuideViewHolder instances are created, which is why onBindViewHolder
            // can cast without a check.
            return new RecyclerGuideViewHolder(view,mContext);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder first shows the spot and then gets a click listener bound to this spot,
            // so a recycled holder opens the item it now shows.
            RecyclerGuideViewHolder viewHolder = (RecyclerGuideViewHolder) holder;
            Spot mSpot = mItemList.get(position);
            viewHolder.updateViews(mSpot,mContext);
            viewHolder.bind(mSpot, clickListener);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, although the constructor and setData always install a
            // list.
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // The ID is the spot's own ID, letting RecyclerView keep item views matched across
            // notifyDataSetChanged.
            return mItemList == null ? -1 :
                    mItemList.get(position).getId();
        }

        /**
         * The items are copied into a new ArrayList, so later changes to the caller's list do not
         * reach the adapter. A null input clears the list.
         */
        public void setData(List list) {
            if (list != null) {
                mItemList = new ArrayList<>(list);
            } else {
                mItemList = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        /**
         * New items are appended to the current list. Because ArrayList.addAll throws
         * NullPointerException on null, list must be non-null whenever mItemList exists.
         */
        public void updateData(List list) {
            if (mItemList != null) {
                mItemList.addAll(list);
            } else {
                mItemList = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one spot card from view_home_spot_item: the image, the name and the frame that takes
     * clicks.
     */
    class RecyclerGuideViewHolder extends RecyclerView.ViewHolder{
        final String TAG = "RecyclerViewHolderSpot";
        View gridBase,itemFrame;
        ImageView imageView;
        TextView nameView;

        public RecyclerGuideViewHolder(View v, Context mContext) {
            super(v);
            gridBase = v.findViewById(R.id.gridBase);
            itemFrame = v.findViewById(R.id.itemFrame);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            nameView = (TextView) v.findViewById(R.id.nameView);
            // The layout params are set once per holder at creation, not on every bind.
            setItemLayout(mContext);
        }

        /**
         * A non-empty image URL is loaded at 200 dp width with the default image as placeholder.
         * Otherwise the default drawable is shown without a fade.
         */
        public void updateViews(Spot mSpot, final Context context) {
            String livePhoto = mSpot.getImageUrl();
            if (livePhoto!=null && livePhoto.length()>0){
                Picasso.with(context)
                        .load(livePhoto)
                        .resize((int)BitmapUtils.convertDpToPixel(context,200),0)
                        .placeholder(R.drawable.image_default)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.image_default)
                        .noFade()
                        .into(imageView);
            }
            nameView.setText(mSpot.getName());
        }

        private void setItemLayout(Context context){
            // -1 marks the grid size as not computed yet, so it is computed here before use.
            if (StaticVarRestore.gridItemImgWidth==-1){
                BitmapUtils.getGridItemSize(context);
            }
            // gridBase's params are replaced with wrap-content width and height.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            gridBase.setLayoutParams(layoutParams);
        }

        public void bind(final Spot mSpot, final OnItemClickListener listener) {
            // A new listener is set on each bind, capturing the spot bound at that time.
            itemFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){ listener.onItemClick(mSpot); }
                }
            });
        }
    }

    /**
     * One callback type serves both spot lists; loadData's adapters pass the tapped Spot to it.
     */
    public interface OnItemClickListener { void onItemClick(Spot item); }

}
