/*
 * With logged-in preferences and table 2 chosen, checks the start screen. It shows the restaurant
 * name and a start button with a fixed height. Start opens SubmitFeedbackActivity and Back opens
 * TableSelectActivity.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFeedbackActivityTest extends FeedbackTestSupport {

    @Test
    public void showsTheRestaurantStartOpensTheFormAndBackOpensTableSelection() throws Exception {
        loggedIn();
        prefs.setTableId("2");
        StartFeedbackActivity activity = Robolectric.buildActivity(StartFeedbackActivity.class).setup().get();
        assertEquals(RESTAURANT, ((TextView) activity.findViewById(R.id.restaurant_name)).getText().toString());
        // MATCH_PARENT and WRAP_CONTENT are -1 and -2, so a positive value means an explicit pixel
        // height was set.
        assertTrue(activity.findViewById(R.id.start_button).getLayoutParams().height > 0);

        activity.findViewById(R.id.start_button).performClick();
        opened(activity, SubmitFeedbackActivity.class);

        // The first opened call consumed the form's intent, so this one sees only the intent that
        // Back started.
        activity.onBackPressed();
        opened(activity, TableSelectActivity.class);
    }
}
