/*
 * Holds the data for one stage as a Serializable value object: ids, text, media locations, GPS and
 * orientation values, check flags, a merchandise link and game counters. The long constructor
 * first calls initialStagePlayObject to fill sentinel defaults and then overwrites most of them
 * from its arguments. Fields it doesn't take keep their sentinel, such as stageItem at -1. The URI
 * helpers build image, recognition-result and animation locations from the stored base URIs by
 * editing strings. Several int fields use 1 for true, and boolean "Old" accessors sit on top of
 * them.
 */
package com.lorrelin.jinsha.object;

import android.content.Context;
import android.net.Uri;

import com.lorrelin.jinsha.utility.Constant;

import java.io.Serializable;

public class StagePlayObject implements Serializable{
    private String source;
    private String type;
    private String address;
    private boolean stageFinish;
    private String favorites;
    private int stageId, spotKeyId, stageContentType, stageItem, markerId, locationType;
    private String stageName, stageIntro, recognitionResultText, stageVoice;
    private boolean stageContentCheck, stageRecognitionCheck, stageVoiceCheck;
    private double gpsLong, gpsLat, orientationX, orientationY, orientationZ;
    private long mdseId, relationGuideId;
    private MerchandiseObject mdseObj;
    private Uri stageImgUri, recognitionSceneUri, recognitionResultUri;
    private int spotImageCount, spotRecognitionResultImageCount;
    /**
     * Both stay -1 until setActivityInfo stores a pair, so a caller can test for -1 to see that no
     * activity or stamp was attached.
     */
    private int activityId =-1;
    private int stampId =-1;
    private boolean isShowing=false;

    private int tmAnswerStatus=0; // 0 --> false, 1 --> true
    /**
     * Uses the same 1/0 encoding as tmAnswerStatus, and getForDetectionOld treats only the value 1
     * as true.
     */
    private int forDetection=0;

    private int spotArType, spotArMoveSwitch;
    private int gameId;

    /**
     * String constants for source; setSource stores any string without checking it against them.
     */
    public static final String SOURCE_TRAVEL = "travel";
    public static final String SOURCE_MONTH = "month";
    public static final String SOURCE_ANNUAL = "general";

    private String videoId, qrText;
    private Uri videoPreviewImgUri;
    private int gameStatus, isArrived, arrivedGetCount;
    private int remainCountTotal, remainCountNormal, remainCountExtra, scoreThreshold, isHighBonus, diceCount;

    private boolean hasPuzzle=false;
    private PuzzleItem puzzleItem;

    public void setSource(String source){
        this.source=source;
    }

    public String getSource(){
        return source;
    }

    public String getType(){
        return type;
    }

    public String getAddress(){return address;}

    public void setTmAnswerStatus(int tmAnswerStatus){
        this.tmAnswerStatus=tmAnswerStatus;
    }

    public int getTmAnswerStatus(){
        return tmAnswerStatus;
    }

    public int getForDetection(){
        return forDetection;
    }

    public void setForDetection(int forDetection){
        this.forDetection=forDetection;
    }

    /**
     * Boolean bridge over the int field: true stores 1 and false stores 0. getTmAnswerStatusOld
     * reads true only for exactly 1, so a 2 written through setTmAnswerStatus reads back as false.
     */
    public void setTmAnswerStatusOld(boolean tmAnswerStatus){
        this.tmAnswerStatus=(tmAnswerStatus)?1:0;
    }

    public boolean getTmAnswerStatusOld(){
        return (tmAnswerStatus==1);
    }

    public boolean getForDetectionOld(){
        return (forDetection==1);
    }

    /**
     * Same mapping as setTmAnswerStatusOld: true becomes 1 and false becomes 0 in the shared int
     * field.
     */
    public void setForDetectionOld(boolean forDetection){
        this.forDetection=(forDetection)?1:0;
    }

    public boolean getIsShowing(){
        return isShowing;
    }

    public void setIsShowing(boolean isShowing){
        this.isShowing=isShowing;
    }

    public int getGameId(){
        return gameId;
    }

    public String getQrText() {
        return qrText;
    }

    public String getVideoId() {
        return videoId;
    }

    public Uri getVideoPreviewImgUri() {
        return videoPreviewImgUri;
    }

    public int getSpotArMoveSwitch(){
        return spotArMoveSwitch;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getStampId() {
        return stampId;
    }

    /**
     * There are no separate setters for these two ids, so through this class they always change
     * together.
     */
    public void setActivityInfo(int activityId,int stampId){
        this.activityId=activityId;
        this.stampId=stampId;
    }

    /**
     * Leaves only the sentinels from initialStagePlayObject. Ids, counts and flags not covered
     * there keep Java defaults (0, false, null); activityId and stampId keep their -1
     * initializers.
     */
    public StagePlayObject() {
        initialStagePlayObject();
    }

    public StagePlayObject(int _stageId, int _spotKeyId, String _stageName, String _stageIntro,
                            Uri _stageImgUri, Uri _recognitionSceneUri, Uri _recognitionResultUri, String _recognitionResultText,
                            double _gpsLong, double _gpsLat, double _orientationX, double _orientationY, double _orientationZ,
                            boolean _stageContentCheck, int _stageContentType, boolean _stageRecognitionCheck, boolean _stageVoiceCheck,
                            int _markerId, String _stageVoice, long _mdseId, MerchandiseObject mdseObj, long _relationGuideId, int _locationType,
                            int _spotImageCount, int _spotRecognitionResultImageCount, int _spotArType, int _spotArMoveSwitch, String _videoId, String _videoPreviewImgUri, String _qrText,
                            int _gameId, String _address, String _type){

        // This call must come before the assignments below, which overwrite most of the sentinels
        // it sets. Fields it sets that aren't assigned here, such as stageItem, keep -1.
        initialStagePlayObject();

        stageId = _stageId;
        stageName = _stageName;
        stageIntro = _stageIntro;

        stageImgUri = _stageImgUri;
        recognitionSceneUri = _recognitionSceneUri;
        recognitionResultUri = _recognitionResultUri;
        recognitionResultText = _recognitionResultText;

        gpsLong = _gpsLong;
        gpsLat = _gpsLat;

        orientationX = _orientationX;
        orientationY = _orientationY;
        orientationZ = _orientationZ;

        stageContentCheck = _stageContentCheck;
        stageContentType = _stageContentType;
        stageRecognitionCheck = _stageRecognitionCheck;

        stageVoiceCheck = _stageVoiceCheck;
        stageVoice = _stageVoice;
        markerId = _markerId;

        mdseId = _mdseId;
        this.mdseObj = mdseObj;
        relationGuideId = _relationGuideId;

        locationType = _locationType;
        spotKeyId = _spotKeyId;

        spotImageCount = _spotImageCount;
        spotRecognitionResultImageCount = _spotRecognitionResultImageCount;

        spotArType = _spotArType;
        spotArMoveSwitch = _spotArMoveSwitch;
        videoId = _videoId;

        // The preview image arrives as a string. A null is kept as a null Uri instead of being
        // passed to Uri.parse, and any other value is parsed.
        if(_videoPreviewImgUri == null) this.videoPreviewImgUri = null;
        else this.videoPreviewImgUri = Uri.parse(_videoPreviewImgUri);

        qrText = _qrText;

        gameId = _gameId;

        address=_address;

        type=_type;
    }

    // inital
    private void initialStagePlayObject(){
        // Sentinels are -1 for ids and numbers, the literal "null_string" for text and
        // Constant.NULL_URI for URIs. A default-constructed object therefore returns these markers
        // rather than Java null for these fields.
        stageId = -1;
        stageName = "null_string";
        stageIntro = "null_string";

        stageImgUri = Constant.NULL_URI;
        recognitionSceneUri = Constant.NULL_URI;
        recognitionResultUri = Constant.NULL_URI;
        recognitionResultText = "null_string";

        gpsLong = -1.0;
        gpsLat = -1.0;

        orientationX = -1.0;
        orientationY = -1.0;
        orientationZ = -1.0;

        stageContentCheck = false;

        stageContentType = -1;
        stageItem = -1;

        stageVoiceCheck = false;
        stageVoice = "null_string";
    }

    public int getSpotImageCount(){
        return spotImageCount;
    }

    public int getSpotRecognitionResultImageCount(){
        return spotRecognitionResultImageCount;
    }

    public int getSpotArType(){
        return spotArType;
    }

    public int getSpotKeyId(){
        return spotKeyId;
    }

    // set stageIsFinish
    public void setStageFinish(boolean isFin){
        stageFinish = isFin;
    }

    public boolean getStageFinish(){
        return stageFinish;
    }

    // - set int _stageId
    public void setStageId(int _stageId){
        stageId =_stageId;
    }

    // - get int return stageId
    public int getStageId(){
        return stageId;
    }

    // * get String stageName
    public String getStageName(){
        return stageName;
    }

    // * get String stageIntro
    public String getStageIntro(){
        return stageIntro;
    }

    // * get Uri stageImg, with ".jpg" appended when missing
    public Uri getStageImageUri(Context con){
        // The test is a substring match, so ".jpg" anywhere in the URI suppresses the suffix. For
        // example, .../spotImage/3 becomes .../spotImage/3.jpg, while .../spotImage/3.jpg comes
        // back unchanged.
        String s = stageImgUri.toString();
        if(!s.contains(".jpg")){
            s += ".jpg";
        }

        return  Uri.parse(s);
    }

    public Uri getStageImageUriByFileName(String fileName){
        // Treats stageImgUri as a folder: base .../spotImage with fileName 2 gives
        // .../spotImage/2.jpg. No extension check is made here, unlike getStageImageUri.
        return Uri.parse(stageImgUri.toString() + "/" + fileName + ".jpg");
    }

    public String getRecognitionAnimUri() {
        String s = stageImgUri.toString();
        s = s.substring(0 , s.indexOf("spotImage"));
        s+= ("spotRecognitionResultAnimate" + "/0.gif");
        return s;
    }

    // * get Uri recognitionScene
    public Uri getRecognitionSceneUri(){
        return recognitionSceneUri;
    }

    // * get Uri recognitionResult, with ".png" appended and the old folder name replaced
    public Uri getRecognitionResultUri(Context con){
        // Two edits are applied in order: first ".png" is appended if it appears nowhere in the
        // string, then the folder name is swapped. For example, .../stageRecognitionResultImg/4
        // becomes .../spotRecognitionResultImage/4.png.
        String s = recognitionResultUri.toString();
        if(!s.contains(".png")){
            s += ".png";
        }

        if(s.contains("stageRecognitionResultImg")){
            s = s.replace("stageRecognitionResultImg", "spotRecognitionResultImage");
        }

        return  Uri.parse(s);
    }

    public Uri getRecognitionResultUriByFileName(String fileName){
        // Folder-style variant that appends "/fileName.png" to the stored URI. Unlike
        // getRecognitionResultUri, it does no extension check and no folder rename.
        return Uri.parse(recognitionResultUri.toString() + "/" + fileName + ".png");
    }

    // * get String recognitionResultText
    public String getRecognitionResultText() {
        return recognitionResultText;
    }

    // * get Double gpsLong
    public Double getGpsLong() {
        // Boxes the primitive field into a Double; a default-constructed object returns -1.0 here,
        // as do the other coordinate and orientation getters.
        return gpsLong;
    }

    // * get Double gpsLat
    public Double getGpsLat() {
        return gpsLat;
    }

    // * get Double orientationX
    public Double getOrientationX() {
        return orientationX;
    }

    // * get Double orientationY
    public Double getOrientationY() {
        return orientationY;
    }

    public Double getOrientationZ() {
        return orientationZ;
    }

    // * get boolean stageContentCheck
    public boolean getStageContentCheck() {
        return stageContentCheck;
    }

    // * get boolean stageRecognitionCheck
    public boolean getStageRecognitionCheck() {
        return stageRecognitionCheck;
    }

    // * get boolean stageVoiceCheck
    public boolean getStageVoiceCheck() {
        return stageVoiceCheck;
    }

    /**
     * Despite its name, this returns the raw stageVoice string, which is "null_string" by default,
     * not a parsed Uri.
     */
    public String getStageVoiceUri() { return stageVoice; }

    public long getMdseId() { return mdseId; }

    public MerchandiseObject getMdseObj() { return mdseObj; }

    public long getRelationGuideId() { return relationGuideId; }

    public int getLocationType() { return locationType; }

    public int getMarkerId() { return markerId; }

    public void setMarkerId(int _markerId){ markerId = _markerId; }

    /**
     * hasPuzzle and puzzleItem are set independently, so getHasPuzzle can be true while
     * getPuzzleItem still returns null.
     */
    public void setHasPuzzle(boolean hasPuzzle) {
        this.hasPuzzle = hasPuzzle;
    }

    public boolean getHasPuzzle() {
        return hasPuzzle;
    }

    public void setPuzzleItem(PuzzleItem puzzleItem) {
        this.puzzleItem = puzzleItem;
    }

    public PuzzleItem getPuzzleItem() {
        return puzzleItem;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public void setIsArrived(int isArrived) {
        this.isArrived = isArrived;
    }

    public int getIsArrived() {
        return isArrived;
    }

    public void setArrivedGetCount(int arrivedGetCount) {
        this.arrivedGetCount = arrivedGetCount;
    }

    public int getArrivedGetCount() {
        return arrivedGetCount;
    }

    /**
     * The three remain counts are stored independently; nothing here keeps remainCountTotal equal
     * to remainCountNormal plus remainCountExtra.
     */
    public void setRemainCountTotal(int remainCountTotal) {
        this.remainCountTotal = remainCountTotal;
    }

    public int getRemainCountTotal() {
        return remainCountTotal;
    }

    public void setRemainCountNormal(int remainCountNormal) {
        this.remainCountNormal = remainCountNormal;
    }

    public int getRemainCountNormal() {
        return remainCountNormal;
    }

    public void setRemainCountExtra(int remainCountExtra) {
        this.remainCountExtra = remainCountExtra;
    }

    public int getRemainCountExtra() {
        return remainCountExtra;
    }

    public void setIsHighBonus(int isHighBonus) {
        this.isHighBonus = isHighBonus;
    }

    public boolean getIsHighBonus() {
        // Only a stored 1 counts as a high bonus; 0, 2 or any other value reads as false.
        return (isHighBonus == 1) ? true : false;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    public void setScoreThreshold(int scoreThreshold) {
        this.scoreThreshold = scoreThreshold;
    }

    public int getScoreThreshold() {
        return scoreThreshold;
    }

    public void setDiceCount(int diceCount) {
        this.diceCount = diceCount;
    }

    public int getDiceCount() {
        return diceCount;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public String getFavorites() {
        return favorites;
    }

    /**
     * Starts at 0 and is read and written only through setPoint and getPoint.
     */
    private int point = 0;
}
