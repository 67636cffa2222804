/*
 * Tests the table-count screen. An empty count or 0 gets a field error. Without the manager app, a
 * valid count brings up a Play Store dialog: skip opens table selection with that many tables, and
 * the logo opens the store listing, with table selection following on return. With the manager app
 * installed, table selection opens at once. Back clears the credentials and returns to login.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TableCountInitializationTest extends FeedbackTestSupport {

    private TableCountInitialization submitCount(String count) {
        loggedIn();
        TableCountInitialization activity = Robolectric.buildActivity(TableCountInitialization.class).setup().get();
        ((EditText) activity.findViewById(R.id.table_count_edit_text)).setText(count);
        activity.findViewById(R.id.table_count_button).performClick();
        return activity;
    }

    private Dialog playStoreDialog() throws InterruptedException {
        // Waits for a showing dialog that contains skip_text, so an earlier dialog, such as a
        // progress dialog, does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.skip_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void emptyAndZeroCountsAreRefusedOnTheField() {
        TableCountInitialization activity = submitCount("");
        EditText input = activity.findViewById(R.id.table_count_edit_text);
        // An empty field gives "Enter Table Count".
        assertEquals("Enter Table Count", input.getError().toString());

        input.setText("0");
        activity.findViewById(R.id.table_count_button).performClick();
        // A count of 0 gets its own error, and no activity starts for either case.
        assertEquals("Table count cannot be 0", input.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutTheManagerAppThePlayStoreDialogOpensAndSkipOpensTableSelection() throws Exception {
        TableCountInitialization activity = submitCount("6");

        playStoreDialog().findViewById(R.id.skip_text).performClick();
        TableSelectActivity tables = opened(activity, TableSelectActivity.class);
        // The table list is fetched after the activity opens, so this waits until the grid holds
        // exactly the six tables set.
        waitFor(() -> tables.<GridView>findViewById(R.id.tables_gridview).getCount() == 6);
    }

    @Test
    public void thePlayStoreLogoOpensTheStoreAndTableSelectionOnReturn() throws Exception {
        loggedIn();
        ActivityController<TableCountInitialization> controller =
                Robolectric.buildActivity(TableCountInitialization.class).setup();
        TableCountInitialization activity = controller.get();
        ((EditText) activity.findViewById(R.id.table_count_edit_text)).setText("2");
        activity.findViewById(R.id.table_count_button).performClick();

        playStoreDialog().findViewById(R.id.play_store_logo).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent names the manager app's package in a market URI.
        assertEquals("market://details?id=com.evretor.dini.feedbackmgr", store.getDataString());

        // Pausing and resuming stands for returning from the store; only then is table selection
        // expected.
        controller.pause().resume();
        opened(activity, TableSelectActivity.class);
    }

    @Test
    public void withTheManagerAppInstalledTableSelectionOpensAtOnce() throws Exception {
        installManagerApp();

        TableCountInitialization activity = submitCount("3");

        opened(activity, TableSelectActivity.class);
        // The last dialog shown must not be an AlertDialog; no dialog at all passes too.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void backClearsTheCredentialsAndOpensLogin() throws Exception {
        loggedIn();
        TableCountInitialization activity = Robolectric.buildActivity(TableCountInitialization.class).setup().get();

        activity.onBackPressed();

        opened(activity, LoginActivity.class);
        // Back clears the credentials to empty strings and finishes the activity, so returning
        // does not reopen this screen.
        assertEquals("", prefs.getUsername());
        assertEquals("", prefs.getPassword());
        assertTrue(activity.isFinishing());
    }
}
