/*
 * Shows a grid of tables and stores the chosen table id before moving to StartFeedbackActivity.
 * loadTables reads from the local DatabaseHelper when the preferences report a synced database.
 * When the database is not synced, or holds no rows, it clears the table store and fetches over
 * the network. fetchTablesFromServer either adds seven fixed entries when isRunning is set, or
 * posts the device id and parses the returned tablelist through populateTables, which writes each
 * entry to both the database and the list. The adapter is bound to that same list, so every path
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedback.SuperClass.AppController;
import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.Models.TableModel;
import com.evretor.dini.feedback.adapters.TableAdapter;
import com.evretor.dini.feedback.network.ConnectionStatus;
import com.evretor.dini.feedback.network.ConnectivityChecker;
import com.evretor.dini.feedback.storage.AppPreferences;
import com.evretor.dini.feedback.storage.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectActivity extends BaseActivity {

	public Activity activity;
	private TextView titleText;
	private RelativeLayout titleLayout;
	private CircleImageView appBarLogo;
	private GridView tablesGrid;
	/**
	 * Backs the adapter; it is only cleared and refilled, never replaced, so the adapter always
	 * sees the current contents.
	 */
	private ArrayList<TableModel> tables = new ArrayList<TableModel>();
	private TableAdapter tableAdapter;
	private AppPreferences sessionManager;
	private TextView loadingText;
	private static String logTag = "Dini Feedback";
	/**
	 * Local copy of the table list, read when the database is marked synced and closed once a
	 * table is picked.
	 */
	private DatabaseHelper tableDatabase;
	private ConnectivityChecker networkChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_table_select);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		activity = this;
		tablesGrid = (GridView) findViewById(R.id.tables_gridview);
		loadingText = (TextView) findViewById(R.id.loading_text);
		titleText = (TextView) findViewById(R.id.table_title_textview);
		titleLayout = (RelativeLayout) findViewById(R.id.title_table_layout);
		appBarLogo = (CircleImageView) findViewById(R.id.logo_appbar);
		sessionManager = new AppPreferences(activity);
		tableDatabase = new DatabaseHelper(activity);
		networkChecker = new ConnectivityChecker(activity);
		loadingText.setTypeface(fontRegular);
		titleText.setTypeface(fontBold);
		titleLayout.getLayoutParams().height = ConnectionStatus.screenHeight * 18 / 100;
		appBarLogo.getLayoutParams().height = ConnectionStatus.screenWidth * 18 / 100;
		appBarLogo.getLayoutParams().width = ConnectionStatus.screenWidth * 18 / 100;

	}

	@Override
	public void initListeners() {
		// The adapter must exist before loadTables, because every successful load path calls
		// notifyDataSetChanged on it.
		tableAdapter = new TableAdapter(tables, activity);
		tablesGrid.setAdapter(tableAdapter);
		loadTables();
	}

	@Override
	public void initData() {
		tablesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code is the first value given to the TableModel constructor, such as
				// table_id from the server or "1" for the fixed entries.
				String table_id = tables.get(position).getCode();

				// Entries with an empty code ignore taps, so no table id is stored and the screen
				// stays open.
				if (!table_id.isEmpty()) {
					sessionManager.setTableId(table_id);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selected_grid_background));
					Intent i = new Intent(activity,
							StartFeedbackActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(i);
					// Closes the database before this activity finishes, since nothing here reads
					// it after a table is chosen.
					tableDatabase.close();
					activity.finish();
				}

			}
		});

	}

	@Override
	public void initToolbar() {

	}

	private void loadTables() {
		// When synced, the server is contacted only if the database turns out to be empty.
		if (sessionManager.isDbSynced()) {
			System.out.println(sessionManager.getDbUpdateTag() + " DB updated "
					+ sessionManager.getDbUpdateTime());
			reloadFromDatabase();
		} else {
			if (networkChecker.isNetworkConnected()) {
				// Stored rows are cleared before fetching, so populateTables replaces them rather
				// than adding to them. When offline, only a toast appears and the grid stays empty
				// with the loading text still shown.
				tableDatabase.clearTables();
				fetchTablesFromServer();

			} else {
				Toast.makeText(activity, "Please check your connectivity",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void fetchTablesFromServer() {
		// fixed sample tables instead of the server list
		if (isRunning) {
			// These entries go to the list only, not to the database, so a later
			// reloadFromDatabase still finds no rows.
			tables.add(new TableModel("1", "Table 1"));
			tables.add(new TableModel("2", "Table 2"));
			tables.add(new TableModel("3", "Table 3"));
			tables.add(new TableModel("4", "Table 4"));
			tables.add(new TableModel("5", "Table 5"));
			tables.add(new TableModel("6", "Table 6"));
			tables.add(new TableModel("7", "Table 7"));
			tableAdapter.notifyDataSetChanged();
			loadingText.setVisibility(View.GONE);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("device_id", sessionManager.getDeviceId());
			} catch (JSONException e) {
			}
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					sessionManager.getServerUrl() + "?method=getTableDetails",
					json,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d(logTag, response.toString());
							try {
								String status = "";
								// This endpoint's status key is "Status"; if it is missing, status
								// stays empty and the user sees "No tables to show".
								if (response.has("Status"))
									status = response.getString("Status");
								if (status.equalsIgnoreCase("success")) {
									// A success reply without a tablelist shows no toast and
									// leaves the loading text visible.
									if (response.has("tablelist")) {
										JSONArray jsonArray = response
												.getJSONArray("tablelist");
										populateTables(jsonArray);
										tableAdapter.notifyDataSetChanged();
										loadingText.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(activity,
											"No tables to show",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d(logTag, "Error: " + error.getMessage());
							Toast.makeText(activity,
									"No tables to show",
									Toast.LENGTH_SHORT).show();
						}
					}) {

				// Same Basic authorization header as the table count request, built from the
				// stored username and password.
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put(
							"Authorization",
							"Basic "
									+ Base64.encodeToString(String.format(
											"%s:%s", sessionManager.getUsername(),
											sessionManager.getPassword()).getBytes(),
											Base64.NO_WRAP));
					return headers;
				}
			};
			AppController.getInstance().addToRequestQueue(jsonObjectRequest,
					"json_obj_req");
		}
	}

	/**
	 * Each array element is parsed on its own, and a JSONException skips just that element. Both
	 * getString calls run before insertTable, so an element missing either key reaches neither the
	 * database nor the list; for example, [{"table_id":"4","tablename":"Patio"},{"table_id":"5"}]
	 * keeps only table 4.
	 */
	private void populateTables(JSONArray jsonArray) {
		tables.clear();
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					tableDatabase.insertTable(new TableModel(jsonObject
							.getString("table_id"), jsonObject
							.getString("tablename")));
					tables.add(new TableModel(jsonObject.getString("table_id"),
							jsonObject.getString("tablename")));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Refills the list from the database. If the database holds no rows, it falls back to the same
	 * clear-then-fetch network path that loadTables uses for an unsynced database.
	 */
	private void reloadFromDatabase() {
		tables.clear();
		tableDatabase.loadTables(tables);
		if (!tables.isEmpty()) {
			tableAdapter.notifyDataSetChanged();
			loadingText.setVisibility(View.GONE);
		} else {
			if (networkChecker.isNetworkConnected()) {
				tableDatabase.clearTables();
				fetchTablesFromServer();

			} else {
				Toast.makeText(activity, "Please check your connectivity",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
