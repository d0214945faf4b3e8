package com.lorrelin.jinsha.map;

import com.lorrelin.jinsha.utility.Constant;

/**
 * The travel map (風獅爺旅遊地圖): GuideMap's map of guide 5210 with only the travel spots (source
 * "travel") and their stamps loaded, following GPSServiceNew's "travelFilter" fixes and showing
 * the "travel_intro" intro. ImmersiveActivity.doTravelApi opens it once the guide is loaded; the
 * GPS service's notification reopens it; without loaded data it runs doTravelApi itself.
 */
public class TravelMap extends GuideMap {

    public TravelMap() {
        locationFilter = Constant.TRAVEL_FILTER;
        introPrefix = "travel";
    }

    @Override
    protected void loadMapData() {
        doTravelApi(true);
    }
}
