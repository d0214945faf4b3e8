/*
 * Holds one stamp-collection activity of a guide: its texts, the stamps whose collection earns a
 * prize, how many stamps are needed, and whether the prize has been taken. The constructor builds
 * the local offline prize image path from the guide and activity ids. Every other field is stored
 * as given. Only the rule text and the exchanged flag can change afterwards.
 */
package com.lorrelin.jinsha.object;

import com.lorrelin.jinsha.utility.Constant;

import java.util.ArrayList;

public class ActivityObject {
    private int id;//活動id
    private String name;//活動名稱
    private String desRule;//規則描述
    private String desPrize;//獎品描述
    private String desNotice;//注意事項
    private int guideId;
    private ArrayList<StampObject> stampList;//集滿這個章，就可以領獎
    private int stampCollectCount;//集滿幾個章可以換獎
    /**
     * Starts false for every new instance, and only setPrizeExchanged changes it.
     */
    private boolean prizeExchanged = false;//exchange prize or not
    private int type;
    private String offlineTitle;//for offline
    private String offlineDescription;
    private String offlineImage;

    public ActivityObject(int id, String name, String desRule, String desPrize, String desNotice, int guideId,
                          int stampCollectCount, ArrayList<StampObject> stampList, int type, String offlineTitle, String offlineDescription){
        this.id = id;
        this.name = name;
        this.desRule = desRule;
        this.desPrize = desPrize;
        this.desNotice = desNotice;
        this.guideId = guideId;
        this.stampList = stampList;
        this.stampCollectCount = stampCollectCount;
        this.type = type;
        this.offlineTitle = offlineTitle;
        this.offlineDescription = offlineDescription;
        offlineImage = "file://" + Constant.IMAGE_FOLDER_PATH + guideId + "/activity/" + id + "/activity_" + id + "_offline_prize_image.jpg";
    }

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getDesRule(){
        return desRule;
    }

    public void setDesRule(String des){
        desRule = des;
    }

    public String getDesPrize(){
        return desPrize;
    }

    public String getDesNotice(){
        return desNotice;
    }

    public int getGuideId(){
        return guideId;
    }

    public int getStampCollectCount(){
        return stampCollectCount;
    }

    public ArrayList<StampObject> getStampList(){
        return stampList;
    }

    public void setPrizeExchanged(boolean hasExchanged){
        prizeExchanged = hasExchanged;
    }

    public boolean getPrizeExchanged(){
        return prizeExchanged;
    }

    public int getType(){
        return type;
    }

    public String getOfflineDescription(){
        return offlineDescription;
    }

    public String getOfflineImage(){
        return offlineImage;
    }

    public String getOfflineTitle(){
        return offlineTitle;
    }

    /**
     * Scans the whole list without stopping, so when several stamps share the spot key id the last
     * one wins. Null entries are skipped. Returns null when the list is null or nothing matches.
     */
    public StampObject getStampByKeyId(int id){
        StampObject object = null;
        if(stampList!=null){
            for(StampObject stamp : stampList){
                if(stamp!=null&&stamp.getSpotKeyId()==id)
                    object = stamp;
            }
        }
        return object;
    }

}
