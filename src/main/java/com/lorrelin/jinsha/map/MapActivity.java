package com.lorrelin.jinsha.map;

import com.lorrelin.jinsha.utility.Constant;

/**
 * The annual map (年度尋寶): GuideMap's map of guide 5210 with only the annual spots (source
 * "general") loaded, following GPSServiceNew's "stageFilter" fixes and showing the "map_intro"
 * intro. ImmersiveActivity.doAnnualApi opens it once the guide is loaded; the GPS service's
 * notification reopens it; without loaded data it runs doAnnualApi itself.
 */
public class MapActivity extends GuideMap {

    public MapActivity() {
        locationFilter = Constant.STAGE_FILTER;
        introPrefix = "map";
    }

    @Override
    protected void loadMapData() {
        doAnnualApi(true);
    }
}
