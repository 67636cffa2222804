/*
 * Shows the login screen and checks the user on the server. initViews loads the layout and creates
 * the AppPreferences that login later reads, so it must run before initData attaches the button
 * listener that can call login. A click checks the two fields, then login posts the stored device
 * id to the server URL with HTTP Basic credentials built from the typed text. The request goes on
 * AppController's Volley queue. On a success status the reply's device id, restaurant details and
 * db version are stored with the credentials, and TableCountInitialization replaces this screen.
 * Any other outcome only shows a "Login failed" toast.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evretor.dini.feedback.SuperClass.AppController;
import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.storage.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Holds this activity so the anonymous listeners can use it as the context for preferences,
	 * dialogs, toasts and intents, where `this` would mean the listener.
	 */
	public Activity activity;
	private AppPreferences sessionManager;
	private TextView headingText;
	private EditText usernameInput, passwordInput;
	private Button loginButton;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		// Window features must be requested before setContentView, or Android throws, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Set before AppPreferences is built from it below, and before any listener can run.
		activity = this;
		headingText = (TextView) findViewById(R.id.login_heading);
		usernameInput = (EditText) findViewById(R.id.login_username_edit_text);
		passwordInput = (EditText) findViewById(R.id.login_password_edit_text);
		loginButton = (Button) findViewById(R.id.login_button);
		sessionManager = new AppPreferences(activity);
		// set fonts
		headingText.setTypeface(fontBold);
		usernameInput.setTypeface(fontSemibold);
		passwordInput.setTypeface(fontSemibold);
		loginButton.setTypeface(fontSemibold);
	}

	/**
	 * Left empty; the button listener is attached in initData instead.
	 */
	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The username is trimmed both for this check and when sent, so a blank-only name
				// is refused. The password is neither trimmed nor checked for blanks, so "  " is
				// sent as typed. Because of the else-if chain, only the first empty field gets an
				// error on a click.
				if (usernameInput.getText().toString().trim().isEmpty()) {
					usernameInput.setError("Enter Username");
				} else if (passwordInput.getText().toString().isEmpty()) {
					passwordInput.setError("Enter Password");
				} else {
					login(usernameInput.getText().toString().trim(),
							passwordInput.getText().toString());
				}
			}
		});
	}

	@Override
	public void initToolbar() {

	}

	/**
	 * Shows a progress dialog, sends the request and returns at once. The listeners below run
	 * later on the main thread, where Volley delivers replies, and both dismiss the dialog before
	 * doing anything else.
	 */
	private void login(final String username, final String password) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Logging in...");
		progressDialog.show();
		JSONObject json = new JSONObject();
		try {
			// device_id is the only body field. On success the reply's device_id overwrites the
			// stored one, so the server has the last word on it.
			json.put("device_id", sessionManager.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The method name travels in the query string, the credentials in the Authorization header
		// and the device id in the JSON body.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				sessionManager.getServerUrl() + "?method=login",
				json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						try {
							// status defaults to "" when the key is missing, so such a reply
							// counts as a failure rather than throwing. The comparison ignores
							// case, so "SUCCESS" also passes.
							String status = "";
							if (response.has("status"))
								status = response.getString("status");
							if (status.equalsIgnoreCase("success")) {
								// Credentials are stored only after a success, so a failed attempt
								// leaves the stored username as it was.
								sessionManager.setUsername(username);
								sessionManager.setPassword(password);
								// getString and getInt throw if a key is missing. The catch then
								// shows the same toast, but setters that already ran here keep
								// what they wrote.
								sessionManager.setDeviceId(response.getString("device_id"));
								sessionManager.setRestaurantName(response.getString("restaurant_name"));
								sessionManager.setRestaurantAddress(response.getString("restaurant_address"));
								sessionManager.setCurrentDbVersion(response.getInt("db_version"));
								Intent i = new Intent(activity,
										TableCountInitialization.class);
								// NO_HISTORY keeps the next screen off the back stack once it is
								// left. finish() removes this screen, so Back from there cannot
								// return here.
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(i);
								finish();
							} else {
								Toast.makeText(activity, "Login failed",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(activity, "Login failed",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// VolleyLog.d prints only when Volley's debug logging is on. HTTP error
						// statuses such as 401 arrive here rather than in onResponse.
						VolleyLog.d("TAG", "Error: " + error.getMessage());
						progressDialog.dismiss();
						Toast.makeText(activity, "Login failed",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Adds Basic authentication to every send of this request. The header is "Basic "
			// followed by the Base64 of "username:password"; for "a" and "b" that is "Basic YTpi".
			// NO_WRAP stops Base64 from adding a line break, which would corrupt the header.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(String.format("%s:%s",
										username, password).getBytes(),
										Base64.NO_WRAP));
				return headers;
			}
		};
		// The request is queued on the app-wide queue, which runs it off the main thread; the test
		// base class stops this queue after each test.
		AppController.getInstance().addToRequestQueue(jsonObjectRequest,
				"json_obj_req");
	}
}
