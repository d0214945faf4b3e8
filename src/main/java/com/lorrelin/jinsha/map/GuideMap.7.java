package com.lorrelin.jinsha.map;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.jinsha_dice.DiceAllRecordActivity;
import com.lorrelin.jinsha.jinsha_dice.DiceArenaActivity;
import com.lorrelin.jinsha.network.ApiConnection;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.UserObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.lorrelin.jinsha.web.WebViewActivity;
import com.jalralio.tileview.TileView;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuideMap extends GPSActivity implements SensorEventListener{
    int selectedMarkerId;
    FrameLayout basedFrame;
    Toolbar mToolbar;
    TextView mToolbarTitle;
    FrameLayout mapInfoBar;
    TextView mapSpotName;
    View mapMessageFrame;
    View mapMessageBtn;
    ImageView mapMessageImage;
    TextView mapMessageTitle;
    TextView mapMessageContent;
    boolean adViewOn;
    boolean eventOn;
    boolean onDestroy;
    boolean mapSwitchStart;
    boolean centerClick;
    MenuItem mapItem;
    SearchView searchView;
    ListView spotListView;
    TargetListAdapter mTargetAdapter;
    TileView tileView;
    RelativeLayout tileViewRelative;
    ImageView tileBack;
    boolean openEvent;
    ImageView onUserLocationClick;
    ImageView infoBtn;
    View infoView;
    ImageView infoImage;
    TextView infoContent;
    ImageView hintIcon;
    ImageView spotSearch;
    ImageView rankBtn;
    ImageView recordBtn;
    ImageView arenaBtn;
    ConversationDialog talkDialog;
    EventView eventView;
    HashMap<ImageView, Integer> markerMap;
    ArrayList<ImageView> markerList;
    int mapIndex;


    private void initialViews(){
        mToolbar=findViewById(R.id.toolbar);
        mToolbarTitle=mToolbar.findViewById(R.id.toolbar_title);
        basedFrame=findViewById(R.id.basedFrame);
        initialLocationWarning();
        // The location warning is shown only when its text is not already visible.
        if(locationText.getVisibility()!=View.VISIBLE){
            showLocationWarning(true);
        }
        tileViewRelative=findViewById(R.id.tileViewRelative);

        tileBack=findViewById(R.id.tileBack);
        tileBack.setBackgroundResource(R.drawable.on_button_return_click);
        tileBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });


        mapInfoBar=findViewById(R.id.mapInfoBar);
        mapInfoBar.setVisibility(View.INVISIBLE);
        mapSpotName=findViewById(R.id.mapSummaryBar);
        mapSpotName.setText(R.string.spot_choose_hint);
        mapSpotName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mapSpotName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mapSpotName!=null&&mapSpotName.getText()!=null) {
                    Toast spotNameToast = Toast.makeText(getApplicationContext(), mapSpotName.getText().toString(), Toast.LENGTH_SHORT);
                    spotNameToast.show();
                }
                // Returning true consumes the long press, so no click is delivered after the
                // toast.
                return true;
            }
        });



        onUserLocationClick=findViewById(R.id.onUserLocationClick);
        // The locate button starts hidden. The click handler below still checks enableMyLocation
        // before using any position.
        onUserLocationClick.setVisibility(View.GONE);
        onUserLocationClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GPS position with both values at 0 or above is preferred. Otherwise the view
                // falls back to the user's last marker, and a toast is shown only when neither is
                // known.
                if(enableMyLocation()) {
                    double [] locationPosition=StaticVarRestore.gamePlayO.getCurrentUserGpsPosition();
                    if(locationPosition!=null&&locationPosition[0]>=0&&locationPosition[1]>=0){
                        centerToUserLocationByPosition();
                    }else {
                        if(StaticVarRestore.gamePlayO.getCurrentUserMarkerId()!=-1){
                            centerToUserLocation();
                        }else{
                            Toast.makeText(getApplicationContext(),R.string.location_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        hintIcon=findViewById(R.id.hintIcon);

        spotSearch=findViewById(R.id.spotSearch);
        spotSearch.setBackgroundResource(R.drawable.on_search_icon_click);

        showClueCount();

        rankBtn=findViewById(R.id.rankBtn);
        rankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    UserObject authUser=StaticVarRestore.getUser(GuideMap.this);
                    // Without a signed-in user, the leaderboard URL is still built, with an empty
                    // token.
                    String userTokenStr="";
                    if(authUser!=null){
                        userTokenStr=authUser.getUserToken();
                    }

                    ArrayList<NameValuePair> dataArr=new ArrayList<>();
                    dataArr.add(new BasicNameValuePair("user_token",userTokenStr));
                    dataArr.add(new BasicNameValuePair("data_type","point_all"));
                    String urlStr = ApiConnection.addGetDataToUrl("https://game.example/activity/dicegame/point/leaderboard",dataArr);

                    // otherActivity is set before launching, so this activity can tell that the
                    // user left for the web view. The result comes back with request code 3.
                    otherActivity=true;
                    Intent intent = new Intent(GuideMap.this,WebViewActivity.class);
                    intent.putExtra("title",getString(R.string.dicegame_ranking_title));
                    // The leaderboard URL is passed under the "spot_video_id" extra.
                    intent.putExtra("spot_video_id",urlStr);
                    startActivityForResult(intent, 3);

                }catch (Exception e){
                    // Any failure while building or launching the request only shows a generic
                    // error toast.
                    Toast.makeText(GuideMap.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
                }

            }
        });

        arenaBtn=findViewById(R.id.arenaBtn);
        arenaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GuideMap.this, DiceArenaActivity.class);
                startActivity(intent);
            }
        });


        recordBtn=findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GuideMap.this, DiceAllRecordActivity.class);
                startActivity(intent);
            }
        });


        infoBtn=findViewById(R.id.onInfoClick);
        infoView=findViewById(R.id.infoView);
        infoImage=findViewById(R.id.infoImage);
        infoContent=findViewById(R.id.infoContent);


        boolean imageAvailable = false;
        boolean infoAvailable = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String info = prefs.getString("integrated_intro", null);
        String image = prefs.getString("integrated_image", null);


        // An empty image URL counts as no image. Intro text counts as available whenever it is
        // non-null, even when it is empty.
        if(image!=null&&image.length()>0){
            Picasso.with(this).load(image).noFade().into(infoImage);
            imageAvailable=true;
        }

        if(info!=null){
            infoContent.setText(info);
            infoAvailable=true;
        }

        // the info button is only shown when there is an intro text or an image to display
        if(imageAvailable||infoAvailable){
            infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(infoView!=null){
                        enableViews(true);
                        if(mapItem!=null){
                            mapItem.setVisible(false);
                        }
                        searchView.setVisibility(View.GONE);
                        infoView.setVisibility(View.VISIBLE);
                        mToolbarTitle.setText(R.string.activity_info);
                        mToolbarTitle.setText("風獅爺侯骰禮"+getString(R.string.activity_info));
                    }
                }
            });

            infoBtn.setVisibility(View.VISIBLE);
        }


        mapMessageFrame=findViewById(R.id.mapMessageFrame);
        mapMessageBtn=findViewById(R.id.mapMessageButton);
        mapMessageImage=findViewById(R.id.mapMessageImage);
        mapMessageTitle=findViewById(R.id.mapMessageTitle);
        mapMessageContent=findViewById(R.id.mapMessageContent);



    }

    private void showMapMessage(int imageId,String title,String message,View.OnClickListener listener){

        // Any earlier button listener is replaced, so each message carries its own action.
        Glide.with(this).load(imageId).dontAnimate().into(mapMessageImage);
        mapMessageTitle.setText(title);
        mapMessageContent.setText(message);
        mapMessageBtn.setOnClickListener(listener);

        mapMessageFrame.setVisibility(View.VISIBLE);

    }

    /**
     * Must run after the menu is inflated, since the SearchView comes from the search item's
     * action view. The toolbar's own title is blanked so that only the custom title view shows.
     */
    public void initialMenuSearch(final Menu menu,boolean isTotalMap){
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        SearchableInfo info = manager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(true);
        mToolbar=findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle=mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("風獅爺侯骰禮");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToolbarTitle.setVisibility(View.GONE);
                // The target list is built before it is shown, so spotListView and mTargetAdapter
                // exist by the time queries arrive.
                initialTargetList();
                spotListView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                setItemsVisibility(menu,searchItem, false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hideSoftKeyboard();
                mToolbarTitle.setVisibility(View.VISIBLE);
                spotListView.setVisibility(View.GONE);
                setItemsVisibility(menu, searchItem, true);
                // Returning false lets the SearchView carry out its default collapse after the
                // list is hidden.
                return false;
            }
        });



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideSoftKeyboard();
                // Returning false leaves submit handling to the SearchView's default behaviour for
                // the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries typed before the adapter exists are ignored. An empty query restores the
                // full list instead of filtering.
                if(mTargetAdapter!=null) {
                    if(newText!=null&&newText.length()>0) {
                        mTargetAdapter.filterByName(newText);
                    }else{
                        mTargetAdapter.filterReset();
                    }
                    spotListView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideSoftKeyboard();
                }
            }
        });

        // Search is offered only on the total map. Sub-maps hide it.
        if(isTotalMap){
            searchView.setVisibility(View.VISIBLE);
        }else{
            searchView.setVisibility(View.GONE);
        }


    }

    private void centerToUserLocation(){
        // centerClick stays true when a map switch has started or another map is showing. It is
        // cleared here only when the user's map is already on screen.
        centerClick=true;
        doManualMapSwitchByMarker(StaticVarRestore.gamePlayO.getCurrentUserMarkerId());
        if(mapIndex==StaticVarRestore.gamePlayO.getCurrentMapIndex()&&!mapSwitchStart) {
            // -1 marks "marker not found". frameTo is skipped unless the user's marker is found in
            // the current map's marker list.
            double tempLeft=-1,tempTop=-1;
            if(tileView!=null){
                if(StaticVarRestore.gamePlayO.getCurrentUserMarkerId()!=-1){
                    for(MapMarkerObject tempMarker:StaticVarRestore.gamePlayO.getMap().getMapMarkerList()){
                        if(StaticVarRestore.gamePlayO.getCurrentUserMarkerId()==tempMarker.getMarkerId()) {
                            tempLeft = tempMarker.getMarkerLeft();
                            tempTop = tempMarker.getMarkerTop();
                            break;
                        }
                    }
                    if(tempLeft!=-1&&tempTop!=-1){
                        frameTo(tempLeft,tempTop);
                        centerClick=false;
                    }
                }
            }
            centerClick=false;
        }
    }

    /**
     * Same flow as centerToUserLocation, but it uses the user's converted map position instead of
     * a marker's position.
     */
    private void centerToUserLocationByPosition(){
        centerClick=true;
        doManualMapSwitchByLocation();
        if(mapIndex==StaticVarRestore.gamePlayO.getCurrentMapIndex()&&!mapSwitchStart) {
            if(tileView!=null){
                double [] userPosition=StaticVarRestore.gamePlayO.getCurrentUserMapPosition();
                if(userPosition!=null){
                    double tempLeft = userPosition[0], tempTop = userPosition[1];
                    if(tempLeft!=-1&&tempTop!=-1){
                        frameTo(tempLeft, tempTop);
                    }
                }
            }
            centerClick=false;
        }
    }


    private void initialPopViews(){
        // basedFrame must already be set by initialViews, since the dialog is added to it and
        // shown at once.
        talkDialog=new ConversationDialog(this,false);
        basedFrame.addView(talkDialog);
        talkDialog.setDialogShow(true, 2);

    }


    /**
     * Back closes one layer per press, in priority order: info view, search, ad, event, tutorial,
     * dialog, then map message. The activity itself is left only when none of these is open, so
     * reordering the branches changes what a back press closes.
     */
    private void backAction(){
        boolean openInfoView;

        openInfoView=false;

        if(infoView!=null){
            if(infoView.getVisibility()==View.VISIBLE){
                openInfoView=true;
            }
        }

        boolean spotSearchOpen = false;
        if(searchView!=null&&!searchView.isIconified()){
            spotSearchOpen = true;
        }


        if(openInfoView){
            infoView.setVisibility(View.GONE);
            mToolbarTitle.setText("風獅爺侯骰禮");
            enableViews(false);
            if(mapItem!=null){
                mapItem.setVisible(true);
            }
            searchView.setVisibility(View.VISIBLE);


        } else if(spotSearchOpen){
            if(searchView!=null){
                searchView.setIconified(true);
            }
            if(spotListView!=null){
                spotListView.setVisibility(View.GONE);
            }

        } else if(adViewOn){
            hideAdView();
        } else if(eventOn){
            hideEventView();
        } else if(talkDialog!=null&&talkDialog.isTutorialViewShowing()){
            talkDialog.hideTutorialView();
        } else if(talkDialog!=null&&talkDialog.getDialogShowStatus()){
            hideSoftKeyboard();
            talkDialog.setDialogShow(true, 2);
            mToolbarTitle.setText("風獅爺侯骰禮");
            enableViews(false);
            if(mapItem!=null){
                mapItem.setVisible(true);
            }
            searchView.setVisibility(View.VISIBLE);
            // An event deferred while the dialog was open is shown now. eventOn is set so the next
            // back press hides it rather than falling through.
            if(openEvent){
                openEvent=false;
                if(eventView==null) {
                    // The event view is built on first use. If it already exists, only the
                    // collection is reopened.
                    this.initialEvent(true);
                }else{
                    openGeneralCollection();
                }
                eventOn=true;
            }
        } else if(mapMessageFrame!=null&&mapMessageFrame.getVisibility()==View.VISIBLE){
            mapMessageFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void finishActivity(){
        // onDestroy is set before finish() so later callbacks can tell that the activity is
        // closing on purpose.
        onDestroy=true;
        finish();
    }



    @Override
    public void onBackPressed(){
        backAction();
    }



    public void frameTo(final double x,final double y) {
        // Coordinates of 0 or below are ignored, so the -1 "unknown" value never moves the map.
        // This also means a point lying exactly on the left or top edge is never framed.
        if(x>0&&y>0) {
            if (tileView != null) {
                // Posted so the slide runs on the UI thread after any pending layout. tileView is
                // checked again inside because it may have been cleared before the runnable runs.
                tileView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tileView != null)
                            tileView.slideToAndCenter(x, y);

                    }
                });
            }
        }
    }

    private void updateSelectedMarker(boolean onInitial,int markerId){
        // Reset first, so the field stays -1 when markerId matches no marker on this map; it is
        // set again only once the selected marker has been redrawn.
        selectedMarkerId=-1;

        ImageView markerEntry=null;
        for(Map.Entry<ImageView,Integer> tempEntry:markerMap.entrySet()){
            // The Integer value is unboxed here, so this compares numbers rather than references.
            // If several markers share the same id, only the first one the HashMap yields is
            // selected.
            if(tempEntry.getValue()==markerId){
                markerEntry=tempEntry.getKey();
                break;
            }
        }

        if(markerEntry!=null){
            StagePlayObject tempPlayObject=StaticVarRestore.gamePlayO.getStageByMarkerId(markerId);
            int tempKeyId=tempPlayObject.getSpotKeyId();
            int iconDrawableId;
            for(ImageView tempMarker:markerList){
                if(tempMarker.equals(markerEntry)){
                    // Selected icon rule: a spot is drawn as cleared only when it is unlocked
                    // (travel with detection 3, or a finished general stage) and both its normal
                    // and extra remain counts are 0. Otherwise it uses the normal selected icon,
                    // even when it is locked.
                    if(tempPlayObject.getSource().equals("travel")){
                        if(tempPlayObject.getForDetection()==3){
                            if(tempPlayObject.getRemainCountNormal()==0&&tempPlayObject.getRemainCountExtra()==0){
                                iconDrawableId=R.drawable.icon_dice_spot_clear_selected;
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_normal_selected;
                            }
                        }else{
                            iconDrawableId=R.drawable.icon_dice_spot_normal_selected;
                        }
                    }else if(tempPlayObject.getSource().equals("general")){
                        if(tempPlayObject.getStageFinish()){
                            if(tempPlayObject.getRemainCountNormal()==0&&tempPlayObject.getRemainCountExtra()==0){
                                iconDrawableId=R.drawable.icon_dice_spot_clear_selected;
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_normal_selected;
                            }
                        }else{
                            iconDrawableId=R.drawable.icon_dice_spot_normal_selected;
                        }
                    }else{
                        iconDrawableId=R.drawable.icon_dice_spot_normal_selected;
                    }
                    // The selected marker is drawn at 24x30 dp, larger than the 20x25 dp used for
                    // every other marker, so it stands out on the map.
                    tempMarker.setImageBitmap(BitmapUtils.scaleBitmap((int) (BitmapUtils.convertDpToPixel(this, 24)),
                            (int) (BitmapUtils.convertDpToPixel(this, 30)), GetRecyclableBitmap.img_catch(this, iconDrawableId)));
                    selectedMarkerId=markerId;
                }else{
                    int tempSpotKeyId=getMarkerSpotKeyId(markerMap.get(tempMarker));
                    StagePlayObject tempOtherObject=StaticVarRestore.gamePlayO.getStageByKeyId(tempSpotKeyId);
                    // Markers with no spot key id (-1) are skipped and keep whatever bitmap they
                    // already show.
                    if(tempSpotKeyId!=-1){
                        // Unselected icon rule: a travel spot whose detection is not 3, or an
                        // unfinished general stage, shows the locked icon. An unlocked spot shows
                        // the cleared icon when both remain counts are 0, and the normal icon
                        // otherwise. Any other source shows the normal icon.
                        if(tempOtherObject.getSource().equals("travel")){
                            if(tempOtherObject.getForDetection()==3){
                                if(tempOtherObject.getRemainCountNormal()==0&&tempOtherObject.getRemainCountExtra()==0){
                                    iconDrawableId=R.drawable.icon_dice_spot_clear;
                                }else{
                                    iconDrawableId=R.drawable.icon_dice_spot_normal;
                                }
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_locked;
                            }
                        }else if(tempOtherObject.getSource().equals("general")){
                            if(tempOtherObject.getStageFinish()){
                                if(tempOtherObject.getRemainCountNormal()==0&&tempOtherObject.getRemainCountExtra()==0){
                                    iconDrawableId=R.drawable.icon_dice_spot_clear;
                                }else{
                                    iconDrawableId=R.drawable.icon_dice_spot_normal;
                                }
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_locked;
                            }
                        }else{
                            iconDrawableId=R.drawable.icon_dice_spot_normal;
                        }

                        tempMarker.setImageBitmap(BitmapUtils.scaleBitmap((int) (BitmapUtils.convertDpToPixel(this, 20)),
                                (int) (BitmapUtils.convertDpToPixel(this, 25)), GetRecyclableBitmap.img_catch(this, iconDrawableId)));

                    }
                }
            }

            // The preview is keyed by the stage's spot key id, not by the marker id.
            showPreview(tempKeyId);

        }else{
            // When no marker matches, every marker is redrawn unselected with the same rules, and
            // no preview is shown.
            for(ImageView tempMarker:markerList){
                int tempSpotKeyId=getMarkerSpotKeyId(markerMap.get(tempMarker));
                if(tempSpotKeyId!=-1){
                    StagePlayObject tempPlayObject=StaticVarRestore.gamePlayO.getStageByKeyId(tempSpotKeyId);
                    int iconDrawableId;
                    if(tempPlayObject.getSource().equals("travel")){
                        if(tempPlayObject.getForDetection()==3){
                            if(tempPlayObject.getRemainCountNormal()==0&&tempPlayObject.getRemainCountExtra()==0){
                                iconDrawableId=R.drawable.icon_dice_spot_clear;
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_normal;
                            }
                        }else{
                            iconDrawableId=R.drawable.icon_dice_spot_locked;
                        }
                    }else if(tempPlayObject.getSource().equals("general")){
                        if(tempPlayObject.getStageFinish()){
                            if(tempPlayObject.getRemainCountNormal()==0&&tempPlayObject.getRemainCountExtra()==0){
                                iconDrawableId=R.drawable.icon_dice_spot_clear;
                            }else{
                                iconDrawableId=R.drawable.icon_dice_spot_normal;
                            }
                        }else{
                            iconDrawableId=R.drawable.icon_dice_spot_locked;
                        }
                    }else{
                        iconDrawableId=R.drawable.icon_dice_spot_normal;
                    }

                    tempMarker.setImageBitmap(BitmapUtils.scaleBitmap((int) (BitmapUtils.convertDpToPixel(this, 20)),
                            (int) (BitmapUtils.convertDpToPixel(this, 25)), GetRecyclableBitmap.img_catch(this, iconDrawableId)));

                }
            }

        }


    }

}
