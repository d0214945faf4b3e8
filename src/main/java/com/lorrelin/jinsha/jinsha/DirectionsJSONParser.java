/*
 * Turns a directions response into lists of latitude/longitude points that callers can draw. parse
 * walks routes, legs and steps, decodes each step's encoded polyline with decodePoly, and stores
 * every point as a map with "lat" and "lng" strings.
 */
package com.lorrelin.jinsha.jinsha;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse Google Directions routes in JSON format
 */
public class DirectionsJSONParser {

    /**
     * Receives a JSONObject and returns a list
     */
    public List<List<HashMap<String,String>>> parse(JSONObject jObject){

        // Parse errors are caught below, so whatever was gathered before a failure is returned
        // instead of an exception.
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String,String>>>() ;
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                // One point list per route, shared by all of its legs; it is declared raw and
                // filled with the point maps.
                List path = new ArrayList<HashMap<String, String>>();

                /** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for(int k=0;k<jSteps.length();k++){
                        String polyline = "";
                        // Each step's geometry is an encoded polyline string under
                        // polyline.points.
                        polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        /** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(((LatLng)list.get(l)).latitude) );
                            hm.put("lng", Double.toString(((LatLng)list.get(l)).longitude) );
                            path.add(hm);
                        }
                    }
                    // Added once per leg, so a route with 2 legs puts the same list object into
                    // routes twice, holding the points of both legs.
                    routes.add(path);
                }
            }
        } catch (JSONException e) {
            // A missing key ends parsing with a stack trace, and other exceptions, such as failed
            // casts, are dropped silently.
            e.printStackTrace();
        }catch (Exception e){
        }

        return routes;
    }


    /**
     * Method to decode polyline points
     * */
    private List<LatLng> decodePoly(String encoded) {
        // Follows the encoded polyline format: each value is a run of characters, each minus 63
        // giving 5 data bits plus a 0x20 continue flag, lowest bits first.
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit carries the sign, so result 4 gives +2 and result 3 gives ~1 = -2.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng are running sums.
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            // Coordinates are carried as integers scaled by 1e5, so 3850000 becomes 38.5 degrees.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)) );
            poly.add(p);
        }

        return poly;
    }
}
