package com.lorrelin.jinsha.map;
import android.Manifest;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.adapter.TargetListAdapter;
import com.lorrelin.jinsha.bitmap.BitmapDecoderFile;
import com.lorrelin.jinsha.bitmap.BitmapUtils;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;
import com.lorrelin.jinsha.dialog.SystemDialog;
import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.ConversationDialog;
import com.lorrelin.jinsha.object.EventView;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.parent.GPSActivity;
import com.lorrelin.jinsha.parent.ImmersiveActivity;
import com.lorrelin.jinsha.playgame.ARActivity;
import com.lorrelin.jinsha.utility.Constant;
import com.lorrelin.jinsha.utility.StaticVarRestore;
import com.jalralio.tileview.TileView;
import com.jalralio.tileview.markers.MarkerEventListener;
import com.jalralio.tileview.paths.DrawablePath;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map screen: shows the tiled map with spot markers, switches maps by GPS position and handles
 * stamp collection.
 */
public class GuideMap extends GPSActivity implements SensorEventListener {

    RelativeLayout tileViewRelative;
    EventView eventView;

    TextView mToolbarTitle;

    /**
     * cornerMapCurrentId is -1 until locked onto a map. newCornerIndex and newCornerCounter hold
     * the pending switch candidate between calls.
     */
    int detectStage,cornerMapCurrentId,newCornerIndex,newCornerCounter;

    private MarkerEventListener markerEventListener;

    ArrayList <ImageView> markerList;
    HashMap <ImageView,Integer> markerMap;

    TileView tileView;

    DrawablePath directionPath;

    /**
     * markerClicked lets a marker click swallow the map tap that follows it.
     */
    boolean notice,mapSwitch,mapSwitchStart,
            countDownIntercept,onDestroy,markerClicked=false,hideTitle;

    ConversationDialog talkDialog;

    TargetListAdapter mTargetAdapter;

    Handler handler;

    View mapMessageFrame,previewFrame;

    Vibrator vib;


    /**
     * Tests the reading against each map that has corner coordinates. It returns true only when
     * this call decided to switch, and the switch itself runs later through handler.
     */
    public boolean doAutoMapSwitchByLocation(double hread, double vread,
                                             final ImmersiveActivity.PositioningAfterSwitch mPositioningAfterSwitch) {

        boolean switchEnable = false;
        int switchIndex = -1;

        if (StaticVarRestore.gamePlayO == null)
            return false;
        if (StaticVarRestore.gamePlayO.getMapArray() == null)
            return false;

        for (MapObject temMapObject:StaticVarRestore.gamePlayO.getMapArray()) {
            if (temMapObject.getCornerMapObject()==null)
                continue;
            double position[]= CornerPositioningUtils.getMapPosition(hread, vread, temMapObject.getCornerMapObject().getTopLeftLong()
                    , temMapObject.getCornerMapObject().getTopLeftLat()
                    , temMapObject.getCornerMapObject().getTopRightLong()
                    , temMapObject.getCornerMapObject().getTopRightLat()
                    , temMapObject.getCornerMapObject().getBottomLeftLong()
                    , temMapObject.getCornerMapObject().getBottomLeftLat());
            // The position is normalised to the map's corners. Both axes must be within 0..1
            // inclusive for the point to count as on that map.
            if (position[0]>=0&&position[0]<=1&&position[1]>=0&&position[1]<=1){
                // -1 means no map has been locked onto yet. The first lock is only taken on the
                // map that is already the current index, never by a switch.
                if (cornerMapCurrentId==-1){
                    if (StaticVarRestore.gamePlayO.getCurrentMapIndex()==StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject)){
                        cornerMapCurrentId=StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject);
                    }else{
                        continue;
                    }

                }else {
                    // Another map contains the point. It only takes over after it has been seen in
                    // enough consecutive calls, so jitter near a map border does not flip maps
                    // back and forth.
                    if (cornerMapCurrentId!=StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject)){
                        // The counter keeps growing only while the same other map is reported call
                        // after call. Any other map resets it to 0.
                        if (newCornerIndex==StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject)){
                            newCornerCounter++;
                        }else{
                            newCornerCounter=0;
                        }
                        newCornerIndex=StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject);
                        // With the counter starting at 0, the switch fires on the fourth
                        // consecutive sighting (0, 1, 2, 3). It is then reset so the next
                        // candidate starts counting again.
                        if (newCornerCounter>=3){
                            newCornerCounter=0;
                            // Only the first map in list order that reaches the threshold in one
                            // call is kept as the switch target.
                            if (switchEnable){
                                continue;
                            }
                            switchEnable=true;
                            switchIndex=StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject);
                        }
                        continue;
                    }else if (cornerMapCurrentId==StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject)){
                        switchIndex=StaticVarRestore.gamePlayO.getMapArray().indexOf(temMapObject);
                    }else{
                        continue;
                    }
                    newCornerIndex=-1;
                    newCornerCounter=0;
                }
                // still inside the current map: no switch is done
                switchEnable=false;
                // Breaking here also cancels a switch decided earlier in this loop. Whenever the
                // point is still inside the current map, the current map wins.
                break;
            }
        }
        if (switchEnable){
            mapSwitch=true;
            cornerMapCurrentId=switchIndex;
            StaticVarRestore.gamePlayO.setCurrentMapIndex(switchIndex);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // mapSwitchStart is set before executeMapSwitch runs, so several switches
                    // posted in a row start only one map change until the flag is cleared again.
                    if (!mapSwitchStart) {
                        mapSwitchStart = true;
                        executeMapSwitch(mPositioningAfterSwitch);
                    }
                }
            });
        }

        return switchEnable;
    }

    private void checkActivityStatus(int activity_key_id,int stamp_key_id) {

        if (StaticVarRestore.gamePlayO.getActivityList()!=null
                &&StaticVarRestore.gamePlayO.getActivityList().size()>0) {
            for (ActivityObject activityO : StaticVarRestore.gamePlayO.getActivityList()) {
                if (activityO.getId() != activity_key_id)
                    continue;
                if (activityO.getStampList()!=null) {
                    for (final StampObject stampO : activityO.getStampList()) {
                        if (stampO.getId() != stamp_key_id)
                            continue;
                        // A stamp is processed only once. An already finished stamp produces no
                        // dialog or message.
                        if (!stampO.getFinish()) {
                            stampO.setFinish(true);
                            // eventView is created on demand before stamp and collect status are
                            // refreshed.
                            if (eventView == null) {
                                initialEvent(false);
                            }
                            eventView.checkStampStatus(
                                    StaticVarRestore.gamePlayO.getActivityList(),
                                    GuideMap.this);
                            eventView.updateCollectStatus();

                            if (StaticVarRestore.gamePlayO != null) {
                                final StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(stampO.getSpotKeyId());
                                if (mStage != null) {
                                    if (mStage.getSource().equals("travel")) {
                                        saveTravelMarkerRecord(mStage.getMarkerId(), "stamp_collect", -1);
                                        String ttt = getString(R.string.congratulation_travel);
                                        // Stamps flagged isLieyu get their own congratulation
                                        // text.
                                        if (stampO.isLieyu()) ttt = getString(R.string.congratulation_travel_lieyu);

                                        // Any open dialog is dismissed first so dialogs do not
                                        // stack.
                                        if (settingDialog != null)
                                            settingDialog.dismiss();
                                        settingDialog = SystemDialog.SpotDialog(GuideMap.this,
                                                getString(R.string.congratulation_stage), ttt,
                                                R.drawable.image_dialog_lion_right, new SystemDialog.SystemDialogMethod() {
                                                    @Override
                                                    public void systemDialogOnClick() {
                                                        settingDialog.dismiss();
                                                    }
                                                });
                                        settingDialog.setCancelable(false);
                                        if (settingDialog != null)
                                            settingDialog.show();
                                    } else if (mStage.getSource().equals("general")) {
                                        saveAnnualMarkerRecord(mStage.getMarkerId(), "stamp_collect");

                                        settingDialog = SystemDialog.SpotDialog(GuideMap.this,
                                                getString(R.string.congratulation),
                                                getString(R.string.congratulation_annual), -1, null);
                                        settingDialog.setCancelable(false);
                                        if (settingDialog != null)
                                            settingDialog.show();
                                    }

                                    // For arrived stages two messages are chained: each tap
                                    // replaces the message, and the second tap hides the frame.
                                    if (mStage.getIsArrived() == 1) {

                                        showMapMessage(R.drawable.image_dialog_lion_right,
                                                "骰禮挑戰解鎖",
                                                "恭喜您完成此處收集!!\n" +
                                                        "可以在此處進行骰禮挑戰囉",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showMapMessage(R.drawable.image_dialog_lion_right,
                                                                "今日拜見",
                                                                "見到風獅爺，合掌禮拜\n" +
                                                                        "獲得骰禮次數+" + mStage.getArrivedGetCount(),
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        mapMessageFrame.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                    }
                                                });


                                    }
                                }
                            }
                        }
                        // Stamp ids are treated as unique within an activity, so the search stops
                        // at the first match.
                        break;
                    }
                }
            }
        }
    }

    public void setMapMarkerComplete(final int stampListStageKeyId) {

        // mStage is dereferenced without a check, so the key id must belong to a stage of the
        // current game.
        final StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageByKeyId(
                stampListStageKeyId);
        int index=-1;
        boolean findUpdateMarker=false;

        // Finds the first marker view whose stored marker id equals the stage's marker id. If none
        // matches, index stays -1 and nothing is redrawn.
        for (ImageView markerV :markerList){
            if (mStage.getMarkerId()==markerMap.get(markerV)) {
                index=markerList.indexOf(markerV);
                if (StaticVarRestore.gamePlayO.getCurrentTargetMarkerId()
                        ==markerMap.get(markerV))
                    findUpdateMarker=true;
                break;
            }
        }

        if (index>=0){
            final int fIndex=index;
            final boolean fUpdateNow=findUpdateMarker;
            // Marker images are views, so they are updated on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int iconId;
                    // The current target gets the larger 24x30 dp selected icon, and every other
                    // marker gets 20x25 dp. In the selected state an unfinished stage shows the
                    // normal icon, not the locked one.
                    if (fUpdateNow) {
                        if (mStage.getSource().equals("travel")) {
                            // A travel stage counts as cleared only when its detection value is 3
                            // and both remaining counts are 0.
                            if (mStage.getForDetection()==3&&mStage.getRemainCountNormal()==0
                                    &&mStage.getRemainCountExtra()==0){
                                iconId = R.drawable.icon_dice_spot_clear_selected;
                            }
                            else{
                                iconId = R.drawable.icon_dice_spot_normal_selected;
                            }
                        } else if(mStage.getSource().equals("general")&&mStage.getStageFinish()
                                &&mStage.getRemainCountNormal()==0
                                &&mStage.getRemainCountExtra()==0){
                            iconId = R.drawable.icon_dice_spot_clear_selected;
                        }
                        else {
                            iconId = R.drawable.icon_dice_spot_normal_selected;
                        }
                        markerList.get(fIndex).setImageBitmap(BitmapUtils.scaleBitmap(
                                (int) BitmapUtils.convertDpToPixel(GuideMap.this, 24),
                                (int) BitmapUtils.convertDpToPixel(GuideMap.this, 30),
                                GetRecyclableBitmap.img_catch(GuideMap.this, iconId)));

                    }

                    else {
                        iconId = R.drawable.icon_dice_spot_normal;
                        if (mStage.getSource().equals("travel")) {
                            if (mStage.getForDetection() == 3) {
                                if (mStage.getRemainCountNormal() == 0
                                        && mStage.getRemainCountExtra() == 0) {
                                    iconId = R.drawable.icon_dice_spot_clear;
                                }
                            } else {
                                iconId = R.drawable.icon_dice_spot_locked;
                            }
                        } else if (mStage.getSource().equals("general")) {
                            if (mStage.getStageFinish()) {
                                if (mStage.getRemainCountNormal() == 0
                                        && mStage.getRemainCountExtra() == 0) {
                                    iconId = R.drawable.icon_dice_spot_clear;
                                }
                            } else {
                                iconId = R.drawable.icon_dice_spot_locked;
                            }
                        }
                        markerList.get(fIndex).setImageBitmap(BitmapUtils.scaleBitmap(
                                (int) BitmapUtils.convertDpToPixel(GuideMap.this, 20),
                                (int) BitmapUtils.convertDpToPixel(GuideMap.this, 25),
                                GetRecyclableBitmap.img_catch(GuideMap.this, iconId)));
                    }
                }
            });
        }
    }

    private void initialVibrate(){
        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    }

    public void addMarker(final TileView tileView) {

        // Both collections are rebuilt on every call. markerMap keys each view to its marker id,
        // which setMapMarkerComplete reads back.
        markerMap=new HashMap<>();
        markerList=new ArrayList<>();

        for (MapMarkerObject marker : StaticVarRestore.gamePlayO.getMap().getMapMarkerList()) {
            ImageView imat = new ImageView(this);
            imat.setLayoutParams(new ViewGroup.LayoutParams(
                    (int)BitmapUtils.convertDpToPixel(this, 20),
                    (int)BitmapUtils.convertDpToPixel(this, 25))
            );
            for (StagePlayObject mStage:StaticVarRestore.gamePlayO.getStageList()) {
                // This runs for every stage the search passes, matched or not.
                mStage.setIsShowing(true);
                if (mStage.getMarkerId()==marker.getMarkerId()) {
                    int iconId = R.drawable.icon_dice_spot_normal;
                    // The constant-first equals keeps a null source from throwing here. Such a
                    // stage keeps the normal icon.
                    if ("travel".equals(mStage.getSource())) {
                        if (mStage.getForDetection()==3){
                            if (mStage.getRemainCountNormal()==0
                                    &&mStage.getRemainCountExtra()==0){
                                iconId = R.drawable.icon_dice_spot_clear;
                            }
                        }
                        else
                            iconId = R.drawable.icon_dice_spot_locked;
                    } else if("general".equals(mStage.getSource())) {
                        if (mStage.getStageFinish()) {
                            if (mStage.getRemainCountNormal()==0
                                    &&mStage.getRemainCountExtra()==0){
                                iconId = R.drawable.icon_dice_spot_clear;
                            }
                        }
                        else
                            iconId = R.drawable.icon_dice_spot_locked;
                    }
                    imat.setImageBitmap(BitmapUtils.scaleBitmap(
                            (int)BitmapUtils.convertDpToPixel(this, 20),
                            (int)BitmapUtils.convertDpToPixel(this, 25),
                            GetRecyclableBitmap.img_catch(this,iconId))
                    );
                    break;
                }
            }
            // A marker with no matching stage is still added, but with no bitmap set.
            markerList.add(imat);
            markerMap.put(imat,marker.getMarkerId());
            tileView.addMarker(markerList.get(markerList.size()-1),
                    marker.getMarkerLeft(), marker.getMarkerTop());
        }
    }

    private void initialTileView(boolean set) {

        tileView = new TileView(this);

        // tileView is already replaced before this check. With no map it stays unsized and is
        // never added to the layout.
        if (StaticVarRestore.gamePlayO.getMap()==null) return;
        tileView.setSize(
                (int)StaticVarRestore.gamePlayO.getMap().getMapWidth(),
                (int)StaticVarRestore.gamePlayO.getMap().getMapHeight());

        RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        tileView.setLayoutParams(rparams);

        tileView.setCacheEnabled(false);

        tileView.setTileDecoder(new BitmapDecoderFile());
        tileView.setDownsampleDecoder(new BitmapDecoderFile());

        String tPath = "file://"+ Constant.IMAGE_FOLDER_PATH
                + Integer.toString(StaticVarRestore.gamePlayO.getGameId())
                + Constant.MAP_LAYER_FOLDER_PATH
                + Integer.toString(StaticVarRestore.gamePlayO.getMap().getMapId());
        // The tile folder names follow the scale times 1000 (1000, 500, 250, 125). All four levels
        // share one downsample image.
        tileView.addDetailLevel(1f, tPath
                +Constant.MAP_CROP_FOLDER_PATH+"1000/%col%_%row%.jpg",
                tPath+Constant.MAP_DOWNSAMPLE_FOLDER_PATH+"downSample.jpg");
        tileView.addDetailLevel(0.5f,tPath
                +Constant.MAP_CROP_FOLDER_PATH+"500/%col%_%row%.jpg",
                tPath+Constant.MAP_DOWNSAMPLE_FOLDER_PATH+"downSample.jpg");
        tileView.addDetailLevel(0.25f,tPath
                +Constant.MAP_CROP_FOLDER_PATH+"250/%col%_%row%.jpg",
                tPath+Constant.MAP_DOWNSAMPLE_FOLDER_PATH+"downSample.jpg");
        tileView.addDetailLevel(0.125f, tPath
                +Constant.MAP_CROP_FOLDER_PATH+"125/%col%_%row%.jpg",
                tPath+Constant.MAP_DOWNSAMPLE_FOLDER_PATH+"downSample.jpg");

        // Relative bounds 0..1 make marker left/top values fractions of the map size, not pixels.
        tileView.defineRelativeBounds(0, 0, 1, 1);
        // Anchor -0.5, -1 puts the bottom centre of each marker image on its point, like a pin.
        tileView.setMarkerAnchorPoints(-0.5f, -1f);

        tileView.addMarkerEventListener(markerEventListener);

        tileView.setScaleToFit(false);

        addMarker(tileView);

        double width=StaticVarRestore.gamePlayO.getMap().getMapWidth();
        double height=StaticVarRestore.gamePlayO.getMap().getMapHeight();

        double wRatio=width/ StaticVarRestore.screenWidth;
        double hRatio=height/ StaticVarRestore.screenHeight;

        double MinScale;

        double maxScale;

        // The minimum scale is the smaller of screen/map per axis, so the whole map fits on screen
        // when fully zoomed out. For example, a 4000x2000 map on a 1080x1920 screen gives 0.27
        // from width and 0.96 from height, so 0.27 is used.
        if (1.0/wRatio<1.0/hRatio)
            MinScale=1.0/wRatio;
        else
            MinScale=1.0/hRatio;

        // Capped at 1 so a map smaller than the screen is not forced to zoom in beyond full size.
        if(MinScale>1)
            MinScale=1;

        maxScale=4.0;

        tileView.setScaleLimits(MinScale , maxScale);

        double init;

        // The initial scale fills the axis that is relatively shorter. In the 4000x2000 map on a
        // 1080x1920 screen, wRatio 3.70 > hRatio 1.04, so init = 1920/2000 = 0.96.
        boolean fit=wRatio>hRatio;

        if (fit)
            init=(double) StaticVarRestore.screenHeight / height;
        else
            init=(double) StaticVarRestore.screenWidth / width;

        // The initial scale is clamped to 0..1, so the map never opens above full size.
        if (init<0)
            tileView.setScale(0);
        else if (init>1)
            tileView.setScale(1);
        else
            tileView.setScale(init);
        if (set)
            frameTo(0.0,0.0);

        tileViewRelative.addView(tileView);

        tileView.addTileViewEventListener(new TileView.TileViewEventListener() {
            @Override
            public void onRenderStart() {

            }

            @Override
            public void onRenderComplete() {

            }

            @Override
            public void onScrollChanged(int i, int i1) {

            }

            @Override
            public void onFlingComplete(int i, int i1) {

            }

            @Override
            public void onZoomStart(double v) {

            }

            @Override
            public void onZoomComplete(double v) {

            }

            @Override
            public void onPinchStart(int i, int i1) {

            }

            @Override
            public void onPinch(int i, int i1) {

            }

            @Override
            public void onPinchComplete(int i, int i1) {

            }

            @Override
            public void onFingerDown(int i, int i1) {

            }

            @Override
            public void onTap(int i, int i1) {
                // The first tap after a marker click only clears the flag, so selecting a marker
                // does not also clear the selection.
                if (markerClicked)
                    markerClicked=false;
                else{
                    hideTitle =false;
                    countDownIntercept=true;
                    // A tap on empty map drops the current target: the marker, the list selection,
                    // the direction path and the preview are all reset together.
                    if (StaticVarRestore.gamePlayO.getCurrentTargetSpot()!=-1) {
                        StaticVarRestore.gamePlayO.setCurrentTargetSpot(-1);
                        updateSelectedMarker(false,-1);
                        mTargetAdapter.setSelected(-1);
                        if (tileView != null && directionPath != null)
                            tileView.removePath(directionPath);
                        directionPath=null;
                        previewFrame.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFingerUp(int i, int i1) {

            }

            @Override
            public void onFling(int i, int i1, int i2, int i3) {

            }

            @Override
            public void onDoubleTap(int i, int i1) {

            }

            @Override
            public void onDrag(int i, int i1) {

            }

            @Override
            public void onScaleChanged(double scale) {
            }

            @Override
            public void onDetailLevelChanged() {

            }
        });

    }

    private void updateAnswer(final StagePlayObject mStage,ConversationDialog.OnAnswerSend onSend) {
        if (talkDialog != null) {
            talkDialog.setPuzzleAnswer(1,mStage,onSend,
                    new ConversationDialog.OnAnswerSend() {
                        @Override
                        public void onSend(int answer) {
                            hideSoftKeyboard();
                        }
                    });
            mToolbarTitle.setText(R.string.travel_map_quest);
        }
    }

    private void setARInfo(final StagePlayObject mStage) {
        if (talkDialog != null) {
            talkDialog.setARInfo(mStage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spot is kept in detectStage before leaving, because the AR screen or the
                    // permission prompt returns to this activity later.
                    detectStage=mStage.getSpotKeyId();
                    if (checkIfAlreadyhavePermission(new String[]{Manifest.permission.CAMERA})) {
                        notice=false;
                        onDestroy=true;
                        otherActivity=true;
                        Intent showTargetIntent = new Intent(GuideMap.this,
                                ARActivity.class);
                        showTargetIntent.putExtra("spot_key_id", mStage.getSpotKeyId());
                        // Request code 1 (AR result) and 7 (camera permission) are what the result
                        // callbacks must compare against.
                        startActivityForResult(showTargetIntent,1);
                    }else{
                        // otherActivity is set on both paths because the permission dialog also
                        // takes the activity out of the foreground.
                        otherActivity=true;
                        ActivityCompat.requestPermissions(GuideMap.this,
                                new String[]{Manifest.permission.CAMERA},7);
                    }
                }
            });
            mToolbarTitle.setText(R.string.travel_map_quest);
        }
    }

}
