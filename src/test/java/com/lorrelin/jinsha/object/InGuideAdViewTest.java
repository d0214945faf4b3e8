/*
 * Checks that InGuideAdView logs ad views to the test database. Two ads for guide 5210 are shown
 * in an activity, and the grid is hidden twice. The test then reads the 'view' rows of
 * ad_visit_record.
 */
package com.lorrelin.jinsha.object;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Looper;

import com.lorrelin.jinsha.sqlite.CallDBSQLMethod;
import com.lorrelin.jinsha.sqlite.TestDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InGuideAdViewTest {

    /**
     * Hiding the ad grid writes one "view" record per ad it showed, and only once.
     */
    @Test
    public void hidingTheGridRecordsEachShownAdOnce() throws Exception {
        Context context = TestDb.context();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AdObject> ads = new ArrayList<>(List.of(new AdObject(11, "茶", "好茶", null, "https://shop.example/tea", 0, 1, 5210),
                new AdObject(12, "糖", "貢糖", null, "https://shop.example/candy", 0, 1, 5210)));
        InGuideAdView adView = new InGuideAdView(activity, ads, null, true, Configuration.ORIENTATION_PORTRAIT);
        activity.setContentView(adView);
        // Runs the tasks the view posted while being laid out, so the ads count as shown before
        // the grid is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        adView.hideAdView(activity);
        // A second hide must add nothing: the query below still finds exactly 2 rows.
        adView.hideAdView(activity);
        try (Cursor c = CallDBSQLMethod.getDBHelperInstance(context).getReadableDatabase()
                .rawQuery("select ad_id from ad_visit_record where type = 'view' order by ad_id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The rows are ordered by ad_id, so the first row is ad 11.
            assertEquals(11, c.getInt(0));
        }
    }
}
