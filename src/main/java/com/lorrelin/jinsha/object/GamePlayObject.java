/*
 * Keeps the play state of one guide game for one user. This covers its stages, the maps and their
 * markers, per-stage conversations and instruction images, the activity, exhibitor, schedule and
 * ad lists, where the user is, and which spot is the current target. Stages are added one by one
 * and looked up by stage id, marker id or spot key id. Setting a target by index or spot key
 * resolves the target marker id from the matching stage, so stages must be added before targets
 * are set. Maps are appended with addMap, and one of them is current, chosen by index or cycled in
 * order.
 */
package com.lorrelin.jinsha.object;

import android.net.Uri;
import android.util.Log;

import com.lorrelin.jinsha.utility.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class GamePlayObject {
    /**
     * isIndoor() compares this with 1 and containGps() compares it with 4; getIndoor() returns the
     * raw value.
     */
    private int gameId, isIndoor;
    private String mode, gameName, gameIntro, gameImgUri;
    private boolean gameStageSquence;
    private ArrayList<StagePlayObject> stagePlayObjectList;
    private int gameStep;
    private int currentStage;
    /**
     * Keyed by stage id. Each value is a HashMap from talk id to the ordered ConversationObject
     * list. It is held as Object, so readers must cast the inner map.
     */
    private HashMap<Integer, Object> conversationMap;
    /**
     * Keyed by stage id. Each value lists instruction image URIs in the order they were added.
     */
    private HashMap<Integer, ArrayList<String>> instructionMap;
    private int gameSponsor;//the sponsor id this game belongs to
    private int userId;
    private String userName;
    private String userImageUri;
    private int[] mapIdArray;//all mapId array that is used in this guide
    /**
     * Null until the first addMap call, so getMap() returns null before then. getMap(int) and the
     * cycling setCurrentMapIndex() need at least one map added first.
     */
    private ArrayList<MapObject> mapArray;
    private ArrayList<ActivityObject> activityList;
    private ArrayList<ExhibitorObject> exhibitorList;
    private ArrayList<ScheduleObject> scheduleList;
    private ArrayList<AdObject> adList;
    private ArrayList<AdObject> adTimerList;

    /**
     * Index into mapArray, changed by getMap(int) and by both setCurrentMapIndex overloads.
     */
    private int currentMapIndex = 0;
    private int currentTargetIndex=-1;//the index of current target in stagePlayObjectList
    private int currentTargetSpotKeyId = -1;//spotKeyId of current target
    private int currentUserMarkerId=-1;//id of marker that user is currently on
    private int currentTargetMarkerId=-1;//id of marker that is the target
    /**
     * Each is -1 until its setter is called. The getters return new arrays, so callers cannot
     * change these fields through the result.
     */
    private double longPos=-1, latPos=-1, gpsLong=-1, gpsLat=-1;

    /**
     * Unlike the map and GPS positions, this array itself is returned. A caller holding it sees
     * later setUserLocation updates and can write into it directly.
     */
    double[] userLocation = {-1.0, -1.0};

    //for puzzle challenge
    private Puzzle puzzle;

    public GamePlayObject(int gameId, String gameName, String gameIntro, Uri gameImgUri, boolean gameStageSquence,
                          int gameStep, int gameSponsor, int userId, String userName, String userImageUri, int isIndoor, int[] mapIdArray){
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameIntro = gameIntro;
        this.gameImgUri = "file://" + Constant.IMAGE_FOLDER_PATH + gameId + "/guideImage.jpg";
        this.gameStageSquence = gameStageSquence;
        stagePlayObjectList = new ArrayList<>();
        this.gameStep = gameStep;
        // -1 means no stage is current yet.
        currentStage = -1;
        conversationMap = new HashMap<>();
        instructionMap = new HashMap<> ();
        this.gameSponsor = gameSponsor;
        this.userId = userId;
        this.userName = userName;
        this.userImageUri = "file://" + Constant.USER_FOLDER_PATH + "user_" + userId + "_image.png";
        this.isIndoor = isIndoor;
        this.mapIdArray = mapIdArray;
        this.currentMapIndex = 0;
        this.currentTargetIndex = -1;
        this.currentUserMarkerId = -1;
        this.currentTargetMarkerId = -1;
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public String getMode(){
        return mode;
    }

    public ArrayList<AdObject> getAdList(){
        return adList;
    }

    public void setAdList(ArrayList<AdObject> arrayList){
        adList = arrayList;
    }

    public ArrayList<AdObject> getAdTimerList(){
        return adTimerList;
    }

    public void setAdTimerList(ArrayList<AdObject> arrayList){
        adTimerList = arrayList;
    }

    public void setScheduleList(ArrayList<ScheduleObject> scheduleList){
        this.scheduleList = scheduleList;
    }

    public void setActivityList(ArrayList<ActivityObject> activityList){
        this.activityList = activityList;
    }

    public ArrayList<ActivityObject> getActivityList(){
        return activityList;
    }

    public void setExhibitorList(ArrayList<ExhibitorObject> list){
        this.exhibitorList = list;
    }

    public ArrayList<ExhibitorObject> getExhibitorList(){
        return exhibitorList;
    }


    public int getCurrentTargetIndex(){
        return currentTargetIndex;
    }

    public int getCurrentUserMarkerId(){
        return currentUserMarkerId;
    }

    /**
     * Passing -1 clears the target marker. Any other value must be a valid index into the stage
     * list, because the marker id is read from that stage. currentTargetSpotKeyId is left as it
     * is.
     */
    public void setCurrentTargetIndex(int index){
        currentTargetIndex = index;
        if(index==-1){
            currentTargetMarkerId = -1;
        }else {
            currentTargetMarkerId = stagePlayObjectList.get(currentTargetIndex).getMarkerId();
        }
    }

    /**
     * The spot key id is stored even when no stage has it, and the target marker id then becomes
     * -1. currentTargetIndex is not touched.
     */
    public void setCurrentTargetSpot(int spotKeyId){
        currentTargetSpotKeyId = spotKeyId;
        StagePlayObject stagePlayObj = getStageByKeyId(spotKeyId);
        if(stagePlayObj!=null){
            currentTargetMarkerId = stagePlayObj.getMarkerId();
        }else{
            currentTargetMarkerId = -1;
        }
    }

    public int getCurrentTargetSpot(){
        return currentTargetSpotKeyId;
    }

    public ArrayList<ScheduleObject> getScheduleList(){
        return scheduleList;
    }

    public int getCurrentTargetMarkerId(){
        return currentTargetMarkerId;
    }

    public void setCurrentUserMarkerId(int markerId){
        currentUserMarkerId = markerId;
    }

    public void setCurrentUserMapPosition(double locateX, double locateY){
        longPos = locateX;
        latPos = locateY;
    }

    public void setCurrentUserGpsPosition(double longPos, double latPos){
        gpsLong = longPos;
        gpsLat = latPos;
        // After a GPS update the user counts as on no marker until setCurrentUserMarkerId is
        // called again.
        currentUserMarkerId = -1;//when gps position is reset, current user marker is cleared
    }

    public double[] getCurrentUserMapPosition(){
        return new double[]{longPos, latPos};
    }

    public double[] getCurrentUserGpsPosition(){
        return new double[]{gpsLong, gpsLat};
    }

    public int getCurrentMapIndex(){
        return currentMapIndex;
    }

    public void addMap(MapObject map){
        if(mapArray==null){
            mapArray = new ArrayList<>();
        }
        mapArray.add(map);
    }

    public ArrayList<MapObject> getMapArray(){
        return mapArray;
    }

    public int getIndoor(){
        return isIndoor;
    }

    public boolean isIndoor(){
        // Only the value 1 counts as indoor.
        return isIndoor == 1 ? true : false;
    }

    public void setGameStep(int gameStep){
        this.gameStep = gameStep;
    }

    public void setCurrentStage(int currentStage){
        this.currentStage = currentStage;
    }

    public void addStage(StagePlayObject stagePlayObj){
        stagePlayObjectList.add(stagePlayObj);
    }

    /**
     * Files the conversation under stage id, then talk id. It appends to an existing list, or
     * creates the inner map and list when they are missing. For example, two adds to stage 2, talk
     * 1 yield one list of two entries. Any exception, such as a failed cast, is logged and that
     * entry is dropped.
     */
    @SuppressWarnings("unchecked")
    public void addConversation(int stageId, int talkId, ConversationObject conversationObject){
        try {
            if(conversationMap.get(stageId)!=null) {
                if(((HashMap) conversationMap.get(stageId)).get(talkId)!=null) {
                    HashMap<Integer, ArrayList<ConversationObject>> map = (HashMap<Integer, ArrayList<ConversationObject>>) conversationMap.get(stageId);
                    ArrayList<ConversationObject> conversationArray = map.get(talkId);
                    conversationArray.add(conversationObject);
                    map.put(talkId, conversationArray);
                }else{
                    HashMap<Integer, ArrayList<ConversationObject>> map = new HashMap<>();
                    // The freshly created map is replaced at once by the stored inner map, so the
                    // new list goes into the map already held in conversationMap.
                    map = (HashMap<Integer, ArrayList<ConversationObject>>) conversationMap.get(stageId);
                    ArrayList<ConversationObject> conversationArray = new ArrayList<>();
                    conversationArray.add(conversationObject);
                    map.put(talkId, conversationArray);
                }
            }else{
                HashMap<Integer, ArrayList<ConversationObject>> map = new HashMap<>();
                ArrayList<ConversationObject> conversationArray = new ArrayList<>();
                conversationArray.add(conversationObject);
                map.put(talkId, conversationArray);
                conversationMap.put(stageId, map);
            }
        }catch (Exception e){
            Log.e("gamePlayObj", e.toString());
        }
    }

    /**
     * Appends the URI to the stage's list, creating the list on first use. Putting it back stores
     * the same list object again.
     */
    public void addInstruction(int stageId, String imageUri){
        try {
            if(instructionMap.get(stageId)!=null) {
                ArrayList<String> uriArray = new ArrayList<>();
                uriArray = instructionMap.get(stageId);
                uriArray.add(imageUri);
                instructionMap.put(stageId, uriArray);
            }else{
                ArrayList<String> uriArray = new ArrayList<>();
                uriArray.add(imageUri);
                instructionMap.put(stageId, uriArray);
            }
        }catch (Exception e){
            Log.e("gamePlayObj", e.toString());
        }
    }

    public int getGameId(){
        return gameId;
    }

    public String getGameName(){
        return gameName;
    }

    public Uri getGameImgUri(){
        return Uri.parse(gameImgUri);
    }

    public String getGameIntro(){
        return gameIntro;
    }

    public boolean getGameStageSequence(){
        return gameStageSquence;
    }

    public int getGameStep(){
        return gameStep;
    }

    public int[] getGameMapId(){
        return mapIdArray;
    }

    public int getCurrentStage(){
        return currentStage;
    }

    public ArrayList<StagePlayObject> getStageList(){
        return stagePlayObjectList;
    }

    /**
     * Iterates over a copy of the stage list, skips null entries and returns the first stage whose
     * stage id matches, or null.
     */
    public StagePlayObject getStageByStageId(int stageId){
        if(stagePlayObjectList!=null){
            ArrayList<StagePlayObject> stageList = new ArrayList<>(stagePlayObjectList);
            for(StagePlayObject obj : stageList){
                if(obj!=null){
                    if(obj.getStageId()==stageId){
                        return obj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored list for the stage and talk ids, not a copy, so changes to it show in
     * later calls. Returns null when either id has no entry or the stored value cannot be cast.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ConversationObject> getConversationArray(int stageId, int talkId){
        try {
            HashMap<Integer, ArrayList<ConversationObject>> map = (HashMap<Integer, ArrayList<ConversationObject>>) conversationMap.get(stageId);
            if(map!=null) {
                ArrayList<ConversationObject> conversationArray = map.get(talkId);
                if(conversationArray!=null) {
                    return conversationArray;
                }
            }
            return null;
        }catch (Exception e){
            Log.e("GamePlayObject", e.toString());
            return null;
        }
    }

    /**
     * Returns the stored list itself, or null when the stage has no instructions.
     */
    public ArrayList<String> getInstructionArray(int stageId){
        try {
            ArrayList<String> array = instructionMap.get(stageId);
            return array;
        }catch (Exception e){
            Log.e("GamePlayObject", e.toString());
            return null;
        }
    }

    public int getGameSponsor(){
        return gameSponsor;
    }

    public int getUserId(){
        return userId;
    }

    public String getUserName(){
        return userName;
    }

    public String getUserImageUri(){
        return userImageUri;
    }

    /**
     * True once any marker on any map has an iBeacon object. The break leaves only the inner loop,
     * so later maps are still scanned, but the result cannot change. Every map must have a
     * non-null marker list.
     */
    public boolean containBeacons(){
        boolean contain = false;
        if(mapArray!=null) {
            for (MapObject map : mapArray) {
                for (MapMarkerObject marker : map.getMapMarkerList()) {
                    if (marker.getIbeaconObj() != null) {
                        contain = true;
                        break;
                    }
                }
            }
        }
        return contain;
    }

    public boolean containGps(){
        // The value 4 rules out GPS regardless of the markers.
        if(isIndoor==4){
            return false;
        }else{
            boolean contain = false;
            if(mapArray!=null) {
                for (MapObject map : mapArray) {
                    for (MapMarkerObject marker : map.getMapMarkerList()) {
                        // A marker counts only when both latitude and longitude are above zero, so
                        // coordinates at or below zero are treated as absent.
                        if (marker.getMarkerGpsLat() > 0 && marker.getMarkerGpsLong() > 0) {
                            contain = true;
                            break;
                        }
                    }
                }
            }
            return contain;
        }
    }

    public boolean containCornerMap(){
        if(mapArray!=null) {
            for (MapObject map : mapArray) {
                if (map.getCornerMapObject()!=null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Besides returning the map, this makes the index current, so later getMap() calls return the
     * same map.
     */
    public MapObject getMap(int currentMapIndex){
        this.currentMapIndex = currentMapIndex;
        return mapArray.get(currentMapIndex);
    }

    public void setCurrentMapIndex(int index){
        currentMapIndex = index;
    }

    /**
     * Cycles forward through the maps: with three maps the index goes 0, 1, 2 and then back to 0.
     * An index already past the last map is left unchanged.
     */
    public void setCurrentMapIndex(){
        if(currentMapIndex<mapArray.size()-1) {
            currentMapIndex++;
        }else if(currentMapIndex==mapArray.size()-1){
            currentMapIndex = 0;
        }
    }

    public MapObject getMap(){
        if(mapArray!=null) {
            return mapArray.get(currentMapIndex);
        }else{
            return null;
        }
    }

    /**
     * Returns the first stage with that marker id, or null. Unlike getStageByStageId, it does not
     * skip null entries.
     */
    public StagePlayObject getStageByMarkerId(int markerId){
        if(stagePlayObjectList!=null){
            ArrayList<StagePlayObject> stageList = new ArrayList<>(stagePlayObjectList);
            for(StagePlayObject obj : stageList){
                if(obj.getMarkerId()==markerId){
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first stage with that spot key id, or null. setCurrentTargetSpot relies on this
     * to resolve the target marker.
     */
    public StagePlayObject getStageByKeyId(int spotKeyId){
        if(stagePlayObjectList!=null){
            ArrayList<StagePlayObject> stageList = new ArrayList<>(stagePlayObjectList);
            for(StagePlayObject obj : stageList){
                if(obj.getSpotKeyId()==spotKeyId){
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the first stage with a matching spot key id at the same position in the live list.
     * It does nothing when no stage matches.
     */
    public void setStageByKeyId(int spotKeyId, StagePlayObject mStage){
        if(stagePlayObjectList!=null){
            int index=0, foundIndex=-1;
            ArrayList<StagePlayObject> stageList = new ArrayList<>(stagePlayObjectList);
            for(StagePlayObject obj : stageList){
                if(obj.getSpotKeyId()==spotKeyId){
                    foundIndex = index;
                    break;
                }
                index++;
            }
            if(foundIndex>=0) {
                stagePlayObjectList.set(foundIndex, mStage);
            }
        }
    }

    public double[] getCurrentUserLocation(){
        return userLocation;
    }

    public void setUserLocation(double locateX, double locateY){
        userLocation[0] = locateX;
        userLocation[1] = locateY;
    }

    public void setPuzzle(Puzzle puzzle){
        this.puzzle = puzzle;
    }

    public Puzzle getPuzzle(){
        return puzzle;
    }
}
