/*
 * Shows a full-screen thank-you page that hides its connectivity notice when a network connection
 * is present. It sizes its image and spacer from the screen dimensions in ConnectionStatus. Both
 * the on-screen back control and the system back key route to TableSelectActivity.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.network.ConnectionStatus;
import com.evretor.dini.feedback.network.ConnectivityChecker;

public class ThanksActivity extends BaseActivity {

	private Activity activity;
	private TextView thankYouText, seeYouText, wifiText;
	private RelativeLayout backButtonLayout;
	private AppCompatImageView backgroundImage;
	private Space spacer;
	private ConnectivityChecker networkChecker;
	private LinearLayout connectivityLayout;
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_thanks);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		activity = this;
		thankYouText = (TextView) findViewById(R.id.thankyou_textview);
		seeYouText = (TextView) findViewById(R.id.see_u_textview);
		backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_thanks);
		backgroundImage = (AppCompatImageView) findViewById(R.id.thanku_background);
		wifiText = (TextView) findViewById(R.id.thanku_activity_text_wifi);
		connectivityLayout = (LinearLayout) findViewById(R.id.activity_connectivity_layout);
		spacer = (Space) findViewById(R.id.space_height);
		backImage = (ImageView) findViewById(R.id.thanks_back_imageview);
		thankYouText.setTypeface(fontBold);
		seeYouText.setTypeface(fontRegular);
		wifiText.setTypeface(fontRegular);
	}

	@Override
	public void initListeners() {
		// The connectivity notice is hidden only when a connection is reported; when offline it
		// keeps the visibility set by the layout.
		networkChecker = new ConnectivityChecker(activity);
		if (networkChecker.isNetworkConnected()) {
			connectivityLayout.setVisibility(View.GONE);
		}
		// Heights and widths are screen percentages; on a 1080x1920 screen the spacer is 268 px,
		// and the background image is 1344 px high and 1026 px wide.
		spacer.getLayoutParams().height = ConnectionStatus.screenHeight * 14 / 100;
		backgroundImage.measure(0, 0);
		backgroundImage.getLayoutParams().height = ConnectionStatus.screenHeight * 70 / 100;
		backgroundImage.getLayoutParams().width = ConnectionStatus.screenWidth * 95 / 100;
	}

	@Override
	public void initData() {
		backButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, TableSelectActivity.class);
				// setFlags replaces any existing flags with CLEAR_TOP, so an existing
				// TableSelectActivity in the task is brought forward with the activities above it
				// cleared; otherwise a new one starts.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public void initToolbar() {
	}

	@Override
	public void onBackPressed() {
		// Goes to the same destination as the on-screen back control, using the same CLEAR_TOP
		// intent.
		super.onBackPressed();
		Intent i = new Intent(activity, TableSelectActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
