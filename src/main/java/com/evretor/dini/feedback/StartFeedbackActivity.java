/*
 * Shows the welcome screen of the feedback flow: a full-screen layout with the restaurant name
 * from AppPreferences and a circular start button that opens SubmitFeedbackActivity. All sizes are
 * computed as percentages of ConnectionStatus.screenHeight and screenWidth, so they scale with the
 * device. initViews builds and sizes the views and initData wires the button, so initViews has to
 * run first. Back navigation leaves this screen for TableSelectActivity.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.storage.AppPreferences;
import com.evretor.dini.feedback.network.ConnectionStatus;

import de.hdodenhof.circleimageview.CircleImageView;

public class StartFeedbackActivity extends BaseActivity {
    public Activity activity;
    private CircleImageView startButton;
    private ImageView startBackground;
    private AppPreferences session;
    private TextView restaurantNameView, feedbackTextView;
    private TextView msgTitleView, msgContentView;
    private Space spaceBeforeButton;

    /**
     * Only defers to BaseActivity; this class does its setup in the initViews, initData,
     * initListeners and initToolbar overrides.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews () {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException, so the window flags are set first.
        setContentView(R.layout.activity_start_feedback);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Instantiate activity
        activity = StartFeedbackActivity.this;

        // Initialize session to store session data
        session = new AppPreferences(activity);

        // Initialize  View variables and attach view objects to them
        startButton = (CircleImageView) findViewById(R.id.start_button);
        startBackground = (ImageView) findViewById(R.id.start_background);
        msgTitleView = (TextView) findViewById(R.id.msg_title_textview);
        msgContentView = (TextView) findViewById(R.id.msg_content_textview);
        restaurantNameView = (TextView) findViewById(R.id.restaurant_name);
        feedbackTextView = (TextView) findViewById(R.id.feedback_text);
        spaceBeforeButton = (Space) findViewById(R.id.space_before_button);

        // Set Typefaces for the TextViews
        msgTitleView.setTypeface(fontBold);
        restaurantNameView.setTypeface(fontBold);
        feedbackTextView.setTypeface(fontSemibold);
        msgContentView.setTypeface(fontRegular);

        // Set Restaurant Name
        restaurantNameView.setText(session.getRestaurantName());

        // Set top padding for text views
        restaurantNameView.setPadding(0, 14 * ConnectionStatus.screenHeight / 100, 0, 0);
        // Each percentage is multiplied before dividing because integer division of 3/100 alone
        // would give 0. With a screen height of 1000 px, the name gets 140 px of top padding and
        // the title gets 30 px.
        msgTitleView.setPadding(0, 3 * ConnectionStatus.screenHeight / 100, 0, 0);
        // Passing 0 for both specs (UNSPECIFIED) measures the title at its natural size, so
        // getMeasuredWidth returns a real width instead of 0 before the first layout pass.
        msgTitleView.measure(0, 0);

        // Match the message content width to the title width
        msgContentView.getLayoutParams().width = msgTitleView.getMeasuredWidth();

        // Set layout of the start button, its background and the space above it
        startButton.getLayoutParams().height = 18 * ConnectionStatus.screenHeight / 100;
        // Width and height both come from screenHeight, which keeps the circular button square.
        // With 1000 px it is 180 x 180.
        startButton.getLayoutParams().width = 18 * ConnectionStatus.screenHeight / 100;
        startBackground.getLayoutParams().height = 33 * ConnectionStatus.screenHeight / 100;
        startBackground.getLayoutParams().width = 95 * ConnectionStatus.screenWidth / 100;
        spaceBeforeButton.getLayoutParams().height = 35 * ConnectionStatus.screenHeight / 100;
    }

    @Override
    public void initListeners () {

    }

    /**
     * Uses startButton, so initViews must already have bound it.
     */
    @Override
    public void initData() {
        // Set onClickListener for start button
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Swaps in the gray background as press feedback before the next screen opens.
                startButton.setBackground(getResources().getDrawable(R.drawable.circular_bg_gray));
                Intent startFeedback = new Intent(activity, SubmitFeedbackActivity.class);
                // NO_HISTORY keeps the feedback form off the back stack once the user leaves it.
                startFeedback.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(startFeedback);


            }
        });

    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        // The table screen is also launched with NO_HISTORY, so it does not stay on the back stack
        // after the user moves on from it.
        Intent intent = new Intent(activity, TableSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.finish();
        startActivity(intent);
    }
}
