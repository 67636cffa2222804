/*
 * Tests the thanks screen. Its offline notice shows only when there is no network, and both its
 * back button and the Back key open table selection.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest extends FeedbackTestSupport {

    @Test
    public void theOfflineNoticeShowsOnlyWhenOffline() {
        ThanksActivity online = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // The notice is decided when the activity is created, so a new one is built after the
        // network is removed.
        assertEquals(View.GONE, online.findViewById(R.id.activity_connectivity_layout).getVisibility());

        setNetwork(false);
        ThanksActivity offline = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.activity_connectivity_layout).getVisibility());
    }

    @Test
    public void theBackButtonAndTheBackKeyOpenTableSelection() throws Exception {
        loggedIn();
        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        activity.findViewById(R.id.back_button_thanks).performClick();
        opened(activity, TableSelectActivity.class);

        // A fresh activity is used, since opened already consumed the first one's intent.
        ThanksActivity other = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        other.onBackPressed();
        opened(other, TableSelectActivity.class);
    }
}
