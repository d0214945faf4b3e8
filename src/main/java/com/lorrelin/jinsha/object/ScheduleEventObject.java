/*
 * Plain holder for one schedule event row. The constructor copies its snake_case arguments
 * unchanged into the camelCase fields and does no parsing or checking of the time strings. Only
 * the name, place and start time can be read back.
 */
package com.lorrelin.jinsha.object;

/**
 * One event of a schedule. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class ScheduleEventObject {
    private int id, scheduleId;
    private String name, description, holder, place, image, startTime, endTime;

    public ScheduleEventObject(int id, String name, String description, int schedule_id, String holder, String place, String image,
                               String start_time, String end_time) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.scheduleId = schedule_id;
        this.holder = holder;
        this.place = place;
        this.image = image;
        this.startTime = start_time;
        this.endTime = end_time;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public String getStartTime() {
        return startTime;
    }
}
