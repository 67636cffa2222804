/*
 * Collects a table count from the user, posts it with the stored device id to the server, and then
 * moves on to the table selection screen. initViews binds the views and sizes them from the screen
 * dimensions held in ConnectionStatus. initData attaches the submit handler, which validates the
 * input before calling submitTableCount. On a success status the code checks whether a companion
 * package is installed; if it is missing, a non-cancelable dialog offers the Play Store or a skip,
 * and the openedPlayStore flag lets onResume forward to table selection once the user comes back.
 * Pressing back clears the stored credentials and returns to login.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedback.SuperClass.AppController;
import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.network.ConnectionStatus;
import com.evretor.dini.feedback.storage.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TableCountInitialization extends BaseActivity {

	public Activity activity;
	private AppPreferences sessionManager;
	private CircleImageView appBarLogo;
	private TextView headingText, appBarHeading;
	private RelativeLayout appBar, form;
	private EditText tableCountInput;
	private Button submitButton;
	private int delayMillis = 2000;
	/**
	 * Tag passed with the request when it is queued on the shared AppController queue.
	 */
	private String requestTag = "json_obj_req";
	private ProgressDialog progressDialog;
	private View grayLine;
	/**
	 * Set once a Play Store view intent has been started; onResume reads it to forward to table
	 * selection and then resets it.
	 */
	private boolean openedPlayStore = false;
	/**
	 * Package id checked by isPackageInstalled and appended to both Play Store links in
	 * openPlayStore.
	 */
	private String appPackage = "com.evretor.dini.feedbackmgr";
	private String playStoreUrl = "https://play.google.com/apps/testing/com.evretor.dini.feedbackmgr";
	/**
	 * Kept as a field so the skip handler and openPlayStore can dismiss the dialog built in
	 * showPlayStoreDialog.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_table_count_initialization);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		activity = this;
		submitButton = (Button) findViewById(R.id.table_count_button);
		tableCountInput = (EditText) findViewById(R.id.table_count_edit_text);
		headingText = (TextView) findViewById(R.id.table_count_heading);
		appBar = (RelativeLayout) findViewById(R.id.table_count_appbar);
		form = (RelativeLayout) findViewById(R.id.table_count_form);
		appBarHeading = (TextView) findViewById(R.id.table_count_appbar_heading);
		appBarLogo = (CircleImageView) findViewById(R.id.logo_appbar);
		grayLine = findViewById(R.id.gray_line_setting);
		sessionManager = new AppPreferences(activity);
		// Start with no pending Play Store return, so onResume does not redirect until
		// openPlayStore has actually run.
		openedPlayStore = false;
		// set fonts
		tableCountInput.setTypeface(fontSemibold);
		submitButton.setTypeface(fontSemibold);
		headingText.setTypeface(fontBold);
		appBarHeading.setTypeface(fontBold);
		// Measuring with a zero spec (unspecified) gives the heading its natural text width before
		// layout, so the gray underline below is set to exactly the text width.
		headingText.measure(0, 0);
		grayLine.getLayoutParams().width = headingText.getMeasuredWidth();
		// Sizes are integer percentages of the screen; for example, a 1920 px high screen gives an
		// app bar of 1920*18/100 = 345 px, a button of 153 px and a form of 633 px.
		appBar.getLayoutParams().height = ConnectionStatus.screenHeight * 18 / 100;
		submitButton.getLayoutParams().height = ConnectionStatus.screenHeight * 8 / 100;
		form.getLayoutParams().height = ConnectionStatus.screenHeight * 33 / 100;
		form.getLayoutParams().width = ConnectionStatus.screenWidth * 66 / 100;
		// The logo is kept square by using 18% of the screen width for both sides, e.g. 194 px on
		// a 1080 px wide screen.
		appBarLogo.getLayoutParams().height = ConnectionStatus.screenWidth * 18 / 100;
		appBarLogo.getLayoutParams().width = ConnectionStatus.screenWidth * 18 / 100;

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty case is handled first, so parsing only runs on non-empty text.
				// BigInteger compares digit strings of any length without int overflow; an input
				// of "0" or "000" compares below ONE and shows an error on the field instead of
				// submitting.
				if (tableCountInput.getText().toString().isEmpty()) {
					tableCountInput.setError("Enter Table Count");
				} else if (new BigInteger(tableCountInput.getText()
						.toString()).compareTo(BigInteger.ONE) < 0) {
					tableCountInput.setError("Table count cannot be 0");
				} else {
					submitTableCount();
				}

			}
		});
	}

	@Override
	public void initToolbar() {

	}

	private void submitTableCount() {
		// The progress dialog stays up until either listener below dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Submitting...");
		progressDialog.show();
		JSONObject json = new JSONObject();
		try {
			// The count is sent as its trimmed text, not as a JSON number.
			json.put("table_count", tableCountInput.getText().toString().trim());
			json.put("device_id", sessionManager.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(" " + json.toString());
		// POSTs the JSON body to the stored server URL, with the server method chosen by the query
		// parameter.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				sessionManager.getServerUrl() + "?method=setTableCount",
				json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Defaults to empty, so a response without a "status" key falls
							// through to the failure toast instead of throwing.
							String status = "";
							if (response.has("status"))
								status = response.getString("status");
							if (status.equalsIgnoreCase("success")) {
								progressDialog.dismiss();
								// Only a success reply reaches the package check; the dialog is
								// shown when the companion app is absent, otherwise the user goes
								// straight to table selection.
								if (!isPackageInstalled(appPackage)) {
									showPlayStoreDialog();
								} else {
									Intent i = new Intent(activity,
											TableSelectActivity.class);
									// NO_HISTORY keeps TableSelectActivity out of the back stack
									// once the user leaves it, and finish() removes this screen as
									// well.
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(i);
									finish();

								}
							} else {
								progressDialog.dismiss();
								Toast.makeText(activity,
										"Failed to set number of table",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("TAG", e.toString());
							System.out.println(" " + e.toString());
						}
						// Runs after the try block, so the dialog also closes when getString
						// throws a JSONException.
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG", "Error: " + error.getMessage());
						progressDialog.dismiss();
						Toast.makeText(activity,
								"Failed to set number of table",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(String.format("%s:%s",
										sessionManager.getUsername(),
										sessionManager.getPassword()).getBytes(),
										Base64.NO_WRAP));
				return headers;
			}
		};
		// An 8000 ms timeout with zero retries means a slow server goes straight to the error
		// listener, and the POST is never resent.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjectRequest,
				requestTag);
	}

	private void showPlayStoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		// Not cancelable, so the back key and outside taps cannot close it; the user must pick
		// skip or the Play Store image.
		builder.setView(R.layout.dini_table_count_dialog).setCancelable(false);
		dialog = builder.create();
		// A transparent window background lets the layout's own shapes show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// The views are looked up after show(), once the layout has been inflated into the dialog.
		CircleImageView circleImageView = (CircleImageView) dialog
				.findViewById(R.id.link_logo_icon);
		TextView linkMsgTop = (TextView) dialog.findViewById(R.id.link_msg_top);
		TextView linkMsgBelow = (TextView) dialog
				.findViewById(R.id.link_msg_below);
		ImageView playstoreImage = (ImageView) dialog
				.findViewById(R.id.play_store_logo);
		TextView skipText = (TextView) dialog.findViewById(R.id.skip_text);
		ImageView circularBackground = (ImageView) dialog
				.findViewById(R.id.link_circular_background);
		linkMsgTop.setTypeface(fontRegular);
		linkMsgBelow.setTypeface(fontSemibold);
		skipText.setTypeface(fontRegular);
		// Dialog images are sized from the screen width, e.g. a 78% circle of 842 px and 15% icons
		// of 162 px on a 1080 px wide screen.
		circularBackground.getLayoutParams().height = ConnectionStatus.screenWidth * 78 / 100;
		circularBackground.getLayoutParams().width = ConnectionStatus.screenWidth * 78 / 100;
		playstoreImage.getLayoutParams().height = ConnectionStatus.screenWidth * 15 / 100;
		playstoreImage.getLayoutParams().width = ConnectionStatus.screenWidth * 15 / 100;
		circleImageView.getLayoutParams().height = ConnectionStatus.screenWidth * 15 / 100;
		circleImageView.getLayoutParams().width = ConnectionStatus.screenWidth * 15 / 100;
		// Skip goes straight to table selection without installing anything, closing both the
		// dialog and this screen.
		skipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, TableSelectActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				dialog.dismiss();
				finish();
			}
		});
		playstoreImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlayStore();
			}
		});
	}

	/**
	 * Tries the market: scheme first and falls back to the https store page when no activity can
	 * handle it; the flag is set on both paths so onResume forwards the user once they return.
	 */
	private void openPlayStore() {
		try {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackage)));
			openedPlayStore = true;
		} catch (ActivityNotFoundException anfe) {
			openedPlayStore = true;
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ appPackage)));
		}
		dialog.dismiss();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, so true is returned
	 * only when the lookup succeeds.
	 */
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the Play Store: continue to table selection
		if (openedPlayStore) {
			Intent i = new Intent(activity, TableSelectActivity.class);
			startActivity(i);
			// Reset before finishing so a later resume cannot start table selection a second time;
			// this path launches it without the NO_HISTORY flag.
			openedPlayStore = false;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Blanks the stored credentials, so later Basic auth headers carry empty values until the
		// user logs in again.
		sessionManager.setUsername("");
		sessionManager.setPassword("");
		Intent i = new Intent(activity, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		finish();
	}
}
