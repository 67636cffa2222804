/*
 * Tests table selection. Tables the server returns are listed and saved to SQLite. Once the saved
 * db version equals the current one, they are read from SQLite without the server. No network, or
 * no tables on the server, gives a toast. Tapping a table stores its id and opens the start
 * screen.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evretor.dini.feedback.Models.TableModel;
import com.evretor.dini.feedback.storage.DatabaseHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TableSelectActivityTest extends FeedbackTestSupport {

    /** Sets the table count as the app does (manager app installed) and waits for the tables. */
    private GridView tablesAfterSettingCount(int count) throws Exception {
        loggedIn();
        // With the manager app installed, no Play Store dialog comes between the count and table
        // selection.
        installManagerApp();
        TableCountInitialization setting = Robolectric.buildActivity(TableCountInitialization.class).setup().get();
        ((EditText) setting.findViewById(R.id.table_count_edit_text)).setText(String.valueOf(count));
        setting.findViewById(R.id.table_count_button).performClick();
        GridView grid = opened(setting, TableSelectActivity.class).findViewById(R.id.tables_gridview);
        waitFor(() -> grid.getCount() == count);
        return grid;
    }

    @Test
    public void serverTablesAreListedAndStoredThenReadFromSQLiteOnceInSync() throws Exception {
        GridView grid = tablesAfterSettingCount(4);
        // Position 3 holds the fourth table, titled "Table 4" and stored with code "4".
        assertEquals("Table 4", ((TableModel) grid.getItemAtPosition(3)).getTitle());
        ArrayList<TableModel> stored = new ArrayList<>();
        new DatabaseHelper(app).loadTables(stored);
        assertEquals(4, stored.size());
        assertEquals("4", stored.get(3).getCode());

        // With equal versions the list must come from SQLite. The server is stopped, and the count
        // is read right after setup, with no waiting, to show that no request is needed.
        prefs.setSavedDbVersion(prefs.getCurrentDbVersion());
        server.stop();
        TableSelectActivity again = Robolectric.buildActivity(TableSelectActivity.class).setup().get();
        GridView fromDatabase = again.findViewById(R.id.tables_gridview);
        assertEquals(4, fromDatabase.getCount());
        assertEquals(View.GONE, again.findViewById(R.id.loading_text).getVisibility());
    }

    @Test
    public void noNetworkOrNoTablesOnTheServerShowsAToast() throws Exception {
        loggedIn();
        setNetwork(false);
        Robolectric.buildActivity(TableSelectActivity.class).setup();
        assertEquals("Please check your connectivity", ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        // Nothing set a table count on the server for this device, so the list comes back empty.
        Robolectric.buildActivity(TableSelectActivity.class).setup();
        waitFor(() -> "No tables to show".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTapStoresTheTableIdAndOpensTheStartScreen() throws Exception {
        GridView grid = tablesAfterSettingCount(3);
        TableSelectActivity activity = (TableSelectActivity) grid.getContext();

        // Position 1 is the second table, so the stored table id is "2".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertEquals("2", prefs.getTableId());
        opened(activity, StartFeedbackActivity.class);
    }
}
