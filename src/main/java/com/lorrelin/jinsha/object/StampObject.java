/*
 * Describes one stamp of an activity and builds its local image path from the guide, activity and
 * stamp ids at construction, next to the remote imageUrl it is given. The finish, special and
 * lieyu flags start false and change only through their setters. getType and getStampCode derive
 * display values from the stored fields.
 */
package com.lorrelin.jinsha.object;

import com.lorrelin.jinsha.utility.Constant;

public class StampObject {
    private int id,activityId,guideId,spotKeyId,spotId;
    private String imageUrl;
    private String imageUri;
    private boolean finish;

    //properties
    private boolean special=false;
    private boolean lieyu=false;

    public StampObject(int id, String imageUrl,int activityId,int guideId,int spotKeyId, int spotId) {
        finish=false;
        this.id = id;
        this.activityId = activityId;
        this.guideId = guideId;
        this.imageUrl = imageUrl;
        this.imageUri = "file://"+Constant.IMAGE_FOLDER_PATH+guideId+"/activity/"+activityId+"/stamp/stamp_"+id+".png";
        this.spotKeyId=spotKeyId;
        this.spotId=spotId;
    }

    public int getSpotId(){
        return spotId;
    }

    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getSpotKeyId() {
        return spotKeyId;
    }

    public String getStampCode(){
        // Keeps the last two digits of each id, zero-padding single digits, with guideId first.
        // For example, guideId 7 and spotKeyId 123 give "07" + "23" = "0723". Ids of 100 or more
        // can therefore share a code with smaller ids.
        String spotKeyId=Integer.toString(this.spotKeyId);
        if(spotKeyId.length()==1){
            spotKeyId="0"+spotKeyId;
        }else if(spotKeyId.length()>1){
            spotKeyId=spotKeyId.substring(spotKeyId.length()-2,spotKeyId.length());
        }

        String guideId=Integer.toString(this.guideId);
        if(guideId.length()==1){
            guideId="0"+guideId;
        }else if(guideId.length()>1){
            guideId=guideId.substring(guideId.length()-2,guideId.length());
        }

        return guideId+spotKeyId;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isLieyu() {
        return lieyu;
    }

    public void setLieyu(boolean lieyu) {
        this.lieyu = lieyu;
    }

    public String getType(){
        // If both flags are set, special wins over lieyu.
        return (isSpecial())?"special":(isLieyu())?"lieyu":"normal";
    }
}
