package com.lorrelin.jinsha.jinsha;

/**
 * One stop of a bus trip: its name and the arrival and departure time, hour and minute as the
 * server sent them.
 */
public class RouteInfo {
    public String name, arriveHour, arriveMin, departHour, departMin;

    public RouteInfo(String name, String arriveHour, String arriveMin, String leaveHour, String leaveMin) {
        this.name = name;
        this.arriveHour = arriveHour;
        this.arriveMin = arriveMin;
        this.departHour = leaveHour;
        this.departMin = leaveMin;
    }
}
