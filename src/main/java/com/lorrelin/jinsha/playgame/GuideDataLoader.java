/*
 * Loads a guide's game data and prepares it before handing it to a callback. getGuideData calls
 * CallDBSQLMethod.GetAllData and then edits the shared static StaticVarRestore.gamePlayO in place.
 * For indoor games it drops stages tied to markers that lack an iBeacon and renumbers the stages
 * that remain. It then links each activity stamp to the first stage with the same spot key. Any
 * exception during this work sets gamePlayO to null, and the callback, if given, receives whatever
 * gamePlayO holds at the end.
 */
package com.lorrelin.jinsha.playgame;

import android.content.Context;

import com.lorrelin.jinsha.object.ActivityObject;
import com.lorrelin.jinsha.object.GamePlayObject;
import com.lorrelin.jinsha.object.MapMarkerObject;
import com.lorrelin.jinsha.object.MapObject;
import com.lorrelin.jinsha.object.StagePlayObject;
import com.lorrelin.jinsha.object.StampObject;
import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.ArrayList;

public class GuideDataLoader {

    public GuideDataLoader() {
    }

    public void getGuideData(Context context, int guideId, GuideResult guideResult, String tag) {
        boolean delete;
        ArrayList<StampObject> stampObjectArrayList;

        CallDBSQLMethod.GetAllData(context, guideId,null, null, tag);

        try {
            if (StaticVarRestore.gamePlayO != null) {
                //indoor game, filter out stages without ibeacon
                if (StaticVarRestore.gamePlayO.isIndoor())
                {
                    // Ids are gathered first and removed afterwards, because removing from the
                    // stage list during its for-each loop would throw
                    // ConcurrentModificationException.
                    ArrayList<Integer> deleteStage = new ArrayList<>();

                    for (StagePlayObject stage : StaticVarRestore.gamePlayO.getStageList())
                    {
                        int markerRefId = stage.getMarkerId();
                        // A stage is kept when its marker has an iBeacon or when it matches no
                        // marker at all; only a match with a null beacon marks it for removal.
                        delete = false;

                        for (MapObject map : StaticVarRestore.gamePlayO.getMapArray())
                        {
                            for (MapMarkerObject mapMarker : map.getMapMarkerList())
                            {
                                if (markerRefId == mapMarker.getMarkerId())
                                {
                                    if (mapMarker.getIbeaconObj() == null) {
                                        deleteStage.add(stage.getStageId());
                                    }
                                    // Here delete means "match found": it ends both the marker
                                    // loop and the map loop at the first marker with the same id.
                                    delete = true;
                                }
                                if (delete)
                                    break;
                            }
                            if (delete)
                                break;
                        }
                    }
                    for (Integer stageId : deleteStage)
                    {
                        // xsize is read only once, which works because the loop breaks right after
                        // its single removal.
                        for (int x = 0, xsize = StaticVarRestore.gamePlayO.getStageList().size(); x < xsize; x++) {
                            StagePlayObject mStage = StaticVarRestore.gamePlayO.getStageList().get(x);
                            if (stageId == mStage.getStageId()) {
                                StaticVarRestore.gamePlayO.getStageList().remove(x);
                                break;
                            }
                        }
                    }
                    // Renumbers the remaining stages 0, 1, 2 and so on in list order. For example,
                    // stages 0, 1, 2, 3 with 1 removed become 0, 1, 2, so afterwards each stage id
                    // equals its list index.
                    int newId = 0;
                    for (StagePlayObject mStage : StaticVarRestore.gamePlayO.getStageList())
                    {
                        mStage.setStageId(newId);
                        newId++;
                    }
                }

                if (StaticVarRestore.gamePlayO.getActivityList() != null && StaticVarRestore.gamePlayO.getActivityList().size() > 0) {
                    for (ActivityObject activityObject : StaticVarRestore.gamePlayO.getActivityList()) {
                        stampObjectArrayList = activityObject.getStampList();
                        if (stampObjectArrayList != null) {
                            for (StampObject stampBean : stampObjectArrayList) {
                                // The labelled break links each stamp only to the first stage
                                // whose spot key matches.
                                spotloop:
                                for (StagePlayObject item : StaticVarRestore.gamePlayO.getStageList()) {
                                    if (stampBean.getSpotKeyId() == item.getSpotKeyId()) {
                                        item.setActivityInfo(activityObject.getId(), stampBean.getId());
                                        // A finished stage marks its stamp finished; an unfinished
                                        // stage leaves the stamp's flag as it was.
                                        if (item.getStageFinish()) {
                                            stampBean.setFinish(true);
                                        }
                                        // With the puzzle tag, a stage whose old answer status is
                                        // true sets the stamp back to unfinished, overriding the
                                        // line above.
                                        if (tag != null && tag.equals("puzzle"))
                                        {
                                            if (item.getTmAnswerStatusOld())
                                            {
                                                stampBean.setFinish(false);
                                            }
                                        }
                                        break spotloop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After any failure the callback gets null instead of a partly edited game object.
            StaticVarRestore.gamePlayO = null;
        }

        if (guideResult != null) guideResult.gotGuide(StaticVarRestore.gamePlayO);
    }

    /**
     * Callback type; gotGuide runs synchronously on whichever thread called getGuideData.
     */
    public static abstract class GuideResult
    {
        public abstract void gotGuide(GamePlayObject gObj);
    }
}
