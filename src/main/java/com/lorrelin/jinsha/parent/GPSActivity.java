package com.lorrelin.jinsha.parent;

import android.content.Intent;

import com.lorrelin.jinsha.gps.GPSServiceNew;
import com.lorrelin.jinsha.utility.Constant;

/**
 * Parent of the guide map screens (GuideMap, and through it MapActivity, MonthlyMap and
 * TravelMap) that follow the user with gps.GPSServiceNew. startLocation(filter) starts and binds
 * the service so that it broadcasts its fixes locally under that action ("stageFilter",
 * "monthFilter", "travelFilter" or "integratedFilter"), and its notification reopens the screen
 * the filter belongs to; the screen registers its own receiver for the filter. stopLocation()
 * stops the service and unbinds it.
 */
public class GPSActivity extends ImmersiveActivity {

    public void startLocation(String filter) {
        int serviceType, serviceSource;
        switch (filter) {
            case Constant.STAGE_FILTER:
                serviceType = Constant.MAP_ANNUAL;
                serviceSource = GPSServiceNew.FROM_ANNUAL;
                break;
            case Constant.MONTH_FILTER:
                serviceType = Constant.MAP_MONTH;
                serviceSource = GPSServiceNew.FROM_MONTH;
                break;
            case Constant.TRAVEL_FILTER:
                serviceType = Constant.MAP_TRAVEL;
                serviceSource = GPSServiceNew.FROM_TRAVEL;
                break;
            default:
                serviceType = Constant.MAP_INTEGRATED;
                serviceSource = GPSServiceNew.FROM_INTEGRATED;
                break;
        }
        // The service reads its broadcast action from this static when it sends a fix.
        GPSServiceNew.service_type = serviceType;
        Intent intent = new Intent(this, GPSServiceNew.class);
        intent.putExtra(GPSServiceNew.SERVICE_SOURCE, serviceSource);
        // Foreground first, with the source its notification opens; the binding then finds it
        // there and sends no "foreground" request of its own (that one carries no source).
        startForegroundGPSService(intent);
        startGPSService(new Intent(intent));
    }

    public void stopLocation() {
        stopGPSService();
        unbindWithGPSService();
    }
}
