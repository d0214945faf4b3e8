/*
 * Checks SpotAdapter's filters on a four-spot list: type, region and name filters stack, and each
 * result is written back into the list that was passed in, which the adapter also exposes as
 * displayList. The listener records whether the latest filter found anything. filterClear brings
 * back all four rows, and originalList keeps all four throughout.
 */
package com.lorrelin.jinsha.jinsha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SpotAdapterTest {

    /**
     * Only id, name, type and region matter to these filters. The fourth spot has a null region,
     * yet the logo filter still lists it after lieyu was chosen.
     */
    private static Spot spot(int id, String name, int type, String region) {
        return new Spot(id, name, "", "", "", "", 0, 0, "", "", "", type, region);
    }

    private static String names(ArrayList<Spot> list) {
        StringBuilder s = new StringBuilder();
        for (Spot spot : list) s.append(spot.getName()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void typeAndRegionFiltersApplyTogetherOnTheActivitysList() {
        ArrayList<Spot> list = new ArrayList<>(Arrays.asList(spot(1, "沙美老街", 0, "jinsha"), spot(2, "九宮坑道", 0, "lieyu"),
                spot(3, "萬安堂", 3, "jinsha"), spot(4, "標誌", 4, null)));
        // An array, so that the anonymous listener can write the latest result into it.
        final boolean[] hasResult = {true};
        SpotAdapter adapter = new SpotAdapter(null, list, "", "jinsha", new SpotAdapter.FilterListener() {
            @Override
            public void onFilter(boolean result) {
                hasResult[0] = result;
            }
        });

        adapter.filterByType("spot");
        // SpotListActivity reads clicked rows from its own list, so that list is the one shown.
        assertSame(list, adapter.displayList);
        assertEquals("沙美老街", names(list));
        adapter.filterRegion("lieyu");
        assertEquals("九宮坑道", names(list));
        adapter.filterByType("logo");
        assertEquals("標誌", names(list));
        adapter.filterByName("坑道");
        assertEquals("九宮坑道", names(list));
        adapter.filterByType("temple");
        // No spot matches the temple type together with the choices made earlier, so the listener
        // reports false.
        assertFalse(hasResult[0]);
        adapter.filterClear();
        // Clearing lifts every filter at once: all four rows count again, not just those of the
        // last type.
        assertEquals(4, adapter.getCount());
        assertEquals(4, adapter.originalList.size());
    }
}
