/*
 * Carries one advertisement for a guide: its text, remote image URL, link, location, priority and
 * an optional start time. Both constructors derive the same local image URI from the guide and ad
 * ids. recordTime stays unset until setRecordTime is called.
 */
package com.lorrelin.jinsha.object;

import com.lorrelin.jinsha.utility.Constant;

import java.io.Serializable;

/**
 * Serializable, so instances and all their fields can be written and read through Java
 * serialization.
 */
public class AdObject implements Serializable {

    private int id;
    private String name;
    private String description;
    private String imageUrl;
    private String imageUri;
    private int priority;
    private int location;

    private int guideId;
    private String link;

    /**
     * Set only through setRecordTime, and null until then.
     */
    private String recordTime;

    /**
     * Stays null when the eight-argument constructor is used.
     */
    private String startTime;

    public AdObject(int id, String name, String description, String imageUrl, String link, int location, int priority, int guideId){
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.location = location;
        this.priority = priority;
        imageUri = "file://" + Constant.IMAGE_FOLDER_PATH + guideId + "/ad/ad_" + id + ".jpg";
    }

    public AdObject(int id, String name, String description, String imageUrl, String link, int location, int priority, int guideId, String startTime){
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.location = location;
        this.priority = priority;
        imageUri = "file://" + Constant.IMAGE_FOLDER_PATH + guideId + "/ad/ad_" + id + ".jpg";

        this.startTime = startTime;
    }




    public String getStartTime() {
        return startTime;
    }


    public int getId(){
        return id;
    }

    public int getGuideId(){
        return guideId;
    }

    public String getName(){
        return name;
    }

    public String getLink(){
        return link;
    }

    public String getDescription(){
        return description;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public String getImageUri(){
        return imageUri;
    }

    public int getPriority(){
        return priority;
    }

    public int getLocation(){
        return location;
    }

    public void setRecordTime(String time){
        recordTime = time;
    }

    public String getRecordTime(){
        return recordTime;
    }

}
