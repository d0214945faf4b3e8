/*
 * Checks owned guides on UserObject: ownership read from purchase_history_data at sign-in, and a
 * guide added with addOwnedGuide seen by a later sign-in.
 */
package com.lorrelin.jinsha.object;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrelin.jinsha.sqlite.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserObjectTest {

    private Context con;

    @Before
    public void setUp() throws Exception {
        con = TestDb.context();
    }

    private UserObject signedInUser() {
        // The constructor posts work to the main thread. Idling the looper runs it, so ownership
        // is loaded before the user is queried.
        UserObject user = new UserObject("ming@example.com", "ming", "00000010000000000501", "小明", 0, -1, 0, "", "", 0, 0, 0, "", 1, con);
        ShadowLooper.idleMainLooper();
        return user;
    }

    @Test
    public void ownsTheGuidesInPurchaseHistory() {
        TestDb.insert(con, "purchase_history_data", "game_id", 42);
        UserObject user = signedInUser();
        assertTrue(user.isGuideOwned(42));
        assertFalse(user.isGuideOwned(43));
    }

    @Test
    public void addedGuideIsOwnedAtTheNextSignIn() {
        // The first user writes guide 43; the second signedInUser() reads it back, which shows the
        // addition was stored.
        signedInUser().addOwnedGuide(43, con);
        ShadowLooper.idleMainLooper();
        assertTrue(signedInUser().isGuideOwned(43));
    }
}
