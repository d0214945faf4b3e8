/*
 * Feeds DirectionsJSONParser small Directions-style JSON, where each route's legs hold steps with
 * an encoded polyline. The parser yields one list of points per route, with lat and lng as
 * strings. A route without legs stops the parse but keeps the routes already read.
 */
package com.lorrelin.jinsha.jinsha;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsJSONParserTest {

    @Test
    public void decodesEachStepsPolylineIntoTheRoutesPoints() throws Exception {
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(
                "{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                        + "{\"polyline\":{\"points\":\"_ibE_seK\"}}]}]}]}"));
        // The one route becomes one path.
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        // Points from both steps go into the same path in step order: two from the first step and
        // one from the second.
        assertEquals(3, path.size());
        // Coordinates come back as text, such as "38.5" and "1.0".
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals("1.0", path.get(2).get("lat"));
        assertEquals("2.0", path.get(2).get("lng"));
    }

    @Test
    public void aBrokenRouteEndsParsingButKeepsTheRoutesBeforeIt() throws Exception {
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(
                "{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_ibE_seK\"}}]}]},{\"summary\":\"no legs\"}]}"));
        // The second route has no legs, so parsing stops there and only the first route is
        // returned.
        assertEquals(1, routes.size());
        assertEquals("1.0", routes.get(0).get(0).get("lat"));
    }
}
