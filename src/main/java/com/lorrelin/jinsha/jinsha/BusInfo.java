package com.lorrelin.jinsha.jinsha;

import java.util.ArrayList;

/**
 * One bus trip of the traffic screen: its name and the stops of the outward and return routes.
 */
public class BusInfo {
    public String name;
    public ArrayList<RouteInfo> goRoute, backRoute;

    public BusInfo(String name, ArrayList<RouteInfo> goRoute, ArrayList<RouteInfo> backRoute) {
        this.name = name;
        this.goRoute = goRoute;
        this.backRoute = backRoute;
    }
}
