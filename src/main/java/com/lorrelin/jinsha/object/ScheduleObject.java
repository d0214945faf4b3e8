/*
 * Holds a schedule and its events. The constructor swaps a null event list for an empty one, so
 * getEventList never returns null and callers can loop over it without a check.
 */
package com.lorrelin.jinsha.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide's schedule with its events.
 */
public class ScheduleObject {
    private int id, gameId;
    private String name, description, image;
    private ArrayList<ScheduleEventObject> eventList;

    public ScheduleObject(int id, String name, String description, String image, int game_id, ArrayList<ScheduleEventObject> schedule_event) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.gameId = game_id;
        this.eventList = schedule_event != null ? schedule_event : new ArrayList<ScheduleEventObject>();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing through it changes
     * this schedule's events.
     */
    public List<ScheduleEventObject> getEventList() {
        return eventList;
    }
}
