/*
 * Shows the feedback questionnaire and submits the answers to the server through Volley. Questions
 * come from one of three sources: the local SQLite database when the session reports it synced, a
 * fixed in-memory list when isRunning is true, or a POST to the server that also stores them in
 * the database. The shared questions list feeds the QuestionAdapter and is read again by
 * sendFeedback to build the answers. On submit, isVisible decides the path. One path shows a
 * thank-you dialog, and a delayed Handler message dismisses it and reloads the form. The other
 * path moves on to ThanksActivity.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evretor.dini.feedback.Models.QuestionModel;
import com.evretor.dini.feedback.SuperClass.AppController;
import com.evretor.dini.feedback.SuperClass.BaseActivity;
import com.evretor.dini.feedback.adapters.QuestionAdapter;
import com.evretor.dini.feedback.storage.DatabaseHelper;
import com.evretor.dini.feedback.storage.AppPreferences;
import com.evretor.dini.feedback.network.ConnectionStatus;
import com.evretor.dini.feedback.network.ConnectivityChecker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener and is registered on the questions RecyclerView in
 * initListeners.
 */
public class SubmitFeedbackActivity extends BaseActivity implements View.OnTouchListener {
    private static String TAG = "Dini Feedback";
    public Activity activity;
    private Button submitButton;
    private ImageView restaurantImage;
    private TextView restaurantNameHead, restaurantAddressView,excellentTab,goodTab,poorTab;
    private RecyclerView questionsRecycler;
    private CircleImageView logoView;
    private AppPreferences session;
    private ConnectivityChecker networkChecker;
    private RelativeLayout headerLayout;
    private ProgressDialog progressDialog;
    private DatabaseHelper feedbackDatabase;
    private QuestionAdapter questionAdapter;
    /**
     * Final and shared by reference. Every adapter built here wraps this same list, the loaders
     * refill it, and sendFeedback reads the answers from it.
     */
    private final ArrayList<QuestionModel> questions = new ArrayList<>();
    private AlertDialog thankYouDialog;
    /**
     * The time the thank-you dialog stays up before the handler dismisses it and resets the form.
     */
    private int dialogDelayMs = 1000;
    /**
     * Set in initListeners. listPadding is passed to every QuestionAdapter, so it stays 0 if a
     * loader builds an adapter before initListeners runs.
     */
    private int headerHeight, listPadding;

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
        // Follows the window-feature request because requestWindowFeature must come before
        // setContentView.
        setContentView(R.layout.activity_submit_feedback);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Instantiate activity
        activity = SubmitFeedbackActivity.this;

        // Binding xml views
        restaurantNameHead = (TextView) findViewById(R.id.restaurant_name_head);
        questionsRecycler = (RecyclerView) findViewById(R.id.feedback_questions_recyclerview);
        submitButton = (Button) findViewById(R.id.submit_feedback_button);
        restaurantImage = (ImageView) findViewById(R.id.restuarant_image);
        restaurantAddressView = (TextView) findViewById(R.id.restaurant_address);
        logoView = (CircleImageView) findViewById(R.id.logo_hsb);
        excellentTab=(TextView)findViewById(R.id.excellent_tab_head);
        goodTab=(TextView)findViewById(R.id.good_tab_head);
        poorTab=(TextView)findViewById(R.id.poor_tab_head);
        headerLayout =(RelativeLayout) findViewById(R.id.submit_header);


        //setting font
        restaurantNameHead.setTypeface(fontSemibold);
        restaurantAddressView.setTypeface(fontRegular);
        excellentTab.setTypeface(fontSemibold);
        goodTab.setTypeface(fontSemibold);
        poorTab.setTypeface(fontSemibold);


        //intialize ProgressDialog
        progressDialog = new ProgressDialog(activity);

    }

    @Override
    public void initListeners () {
        // For a 2000 px tall screen this gives a 640 px header, 180 px list padding and a 160 px
        // button.
        headerHeight = 32 * ConnectionStatus.screenHeight/100;
        listPadding = 9 * ConnectionStatus.screenHeight/100;
        int buttonHeight = 8 * ConnectionStatus.screenHeight/100;

        //setting header size
        headerLayout.getLayoutParams().height = headerHeight;

        //setting submit button size
        submitButton.getLayoutParams().height = buttonHeight;

        // Intialize connectivity checker
        networkChecker = new ConnectivityChecker(activity);

        // Initialize session to store session data
        session = new AppPreferences(activity);

        // Instantiate database
        feedbackDatabase = new DatabaseHelper(activity);

        // Set restaurant name in heading
        restaurantNameHead.setText(session.getRestaurantName());

        // Set restaurant address in heading
        restaurantAddressView.setText(session.getRestaurantAddress());

        // setting on touchlistner for questions recycler view
        questionsRecycler.setOnTouchListener(this);

    }

    /**
     * Only one source is tried. When the session is not synced and there is no network, the user
     * gets a toast and the list stays empty.
     */
    @Override
    public void initData() {
        // Check local DB and sync status
        if (session.isDbSynced())
        {
            loadQuestionsFromDatabase();
        }
        else if (networkChecker.isNetworkConnected())
        {
            // Stored questions are cleared before fetching, so the set that parseQuestions inserts
            // replaces the old one instead of adding to it.
            feedbackDatabase.clearQuestions();
            loadQuestions();
        }
        else {
            Toast.makeText(activity, "Please check your connectivity", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void initToolbar() {
        // Set onClickListener for submit feedback button
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isVisible picks the path. When true, the user stays here and sees the dialog.
                // When false, feedback is sent and the screen moves to ThanksActivity.
                if (isVisible){
                    submitWithDialog();
                }else {
                    submitFeedback();
                }

            }
        });
    }

    // Method to parse questions from JSON data
    private void parseQuestions(JSONArray questionsJson)
    {
        // For an empty array nothing happens, and the questions list is appended to, not cleared.
        if (questionsJson.length() > 0)
        {
            for (int i = 0 ; i < questionsJson.length() ; i++)
            {
                try {
                    JSONObject questionJson = questionsJson.getJSONObject(i);
                    // Maps QuestionId, Question, QnType_ID and SortX to the QuestionModel
                    // constructor, in the same argument order that loadQuestionsFromDatabase uses
                    // when it copies models back.
                    feedbackDatabase.insertQuestion(new QuestionModel(questionJson.getInt("QuestionId"), questionJson.getString("Question"), questionJson.getInt("QnType_ID"), questionJson.getInt("SortX")));
                    // A separate model goes into the in-memory list, so the database row and the
                    // displayed object are never the same instance.
                    questions.add(new QuestionModel(questionJson.getInt("QuestionId"), questionJson.getString("Question"), questionJson.getInt("QnType_ID"), questionJson.getInt("SortX")));
                } catch (JSONException e) {
                    // A malformed element is logged and skipped. The loop goes on with the next
                    // index.
                    e.printStackTrace();
                }
            }
        }
    }

    // Method to submit feedback and exit
    private void submitFeedback()
    {
        // Disabling the button first stops a second tap from sending the feedback twice.
        submitButton.setEnabled(false);
        // The database is closed here because neither branch below reads it again before the
        // activity finishes.
        feedbackDatabase.close();
        if (networkChecker.isNetworkConnected())
        {
            // sendFeedback only builds the JSON and enqueues a Volley request. Volley does the
            // network work on its own threads and delivers the callbacks on the main thread.
            Thread sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendFeedback();
                }
            });
            sendThread.start();
            Intent intent = new Intent(this, ThanksActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
        else
        {
            // When offline, the answers are neither sent nor saved here. The user still moves on
            // to the thanks screen.
            Intent intent = new Intent(activity, ThanksActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            startActivity(intent);
        }
    }

    // Method to show the thank you dialog and send feedback when online
    private void submitWithDialog()
    {
        // The dialog is shown whether or not there is a connection. When offline, sendFeedback is
        // skipped and the dialog shows its connectivity notice.
        showThankYouDialog();
        if (networkChecker.isNetworkConnected())
            sendFeedback();
    }

    // Method to show thank you dialog
    private void showThankYouDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(R.layout.dini_thanku_dialog)
                .setCancelable(false);
        thankYouDialog = dialogBuilder.create();
        thankYouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        thankYouDialog.show();
        // These lookups come after show() because the dialog builds its content view from the
        // layout id only when it is created and shown.
        TextView thankYouText = (TextView) thankYouDialog.findViewById(R.id.text_thanku);
        TextView wifiText = (TextView) thankYouDialog.findViewById(R.id.thanku_dialog_text_wifi);
        ImageView dialogImage = (ImageView) thankYouDialog.findViewById(R.id.thanku_dialog_image);
        RelativeLayout dialogLayout = (RelativeLayout) thankYouDialog.findViewById(R.id.dialog_layout);
        LinearLayout connectivityLayout = (LinearLayout) thankYouDialog.findViewById(R.id.connectivity_layout);
        ImageView dialogCircle = (ImageView) thankYouDialog.findViewById(R.id.dialog_circular_background);
        thankYouText.setText("Thank you!"); wifiText.setText("Check your internet \nconnection");
        thankYouText.setTypeface(fontBold); wifiText.setTypeface(fontSemibold);
        dialogImage.getLayoutParams().width = 40 * ConnectionStatus.screenWidth / 100;
        dialogImage.getLayoutParams().height = 13 * ConnectionStatus.screenHeight / 100;
        // Measured with unspecified specs so the layout's natural height is known. For a height of
        // 400 px, the connectivity block gets 100 px of top padding.
        dialogLayout.measure(0, 0);
        connectivityLayout.setPadding(0, dialogLayout.getMeasuredHeight() * 25 / 100, 0, 0);
        // Both sides come from screenWidth, so the circle is square. On a 1080 px wide screen it
        // is 842 px.
        dialogCircle.getLayoutParams().height = 78 * ConnectionStatus.screenWidth / 100;
        dialogCircle.getLayoutParams().width = 78 * ConnectionStatus.screenWidth / 100;
        // The "check your internet" notice is hidden when a connection is present.
        if (networkChecker.isNetworkConnected()) connectivityLayout.setVisibility(View.GONE);
        // Message 0 is handled below after dialogDelayMs, which by default is one second.
        handler.sendEmptyMessageDelayed(0, dialogDelayMs);
    }

    // Handler that dismisses the thank you dialog and reloads the questions
    private Handler handler = new Handler() {
        // Created without an explicit Looper, so the Handler binds to the thread that builds the
        // activity and runs this callback there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The isShowing check means nothing happens if the dialog is already gone.
                    if (thankYouDialog != null && thankYouDialog.isShowing()) {
                        thankYouDialog.dismiss();
                        submitButton.setEnabled(true);
                        // Reloading replaces every question with a fresh copy from the database.
                        // This clears the previous answers for the next guest.
                        loadQuestionsFromDatabase();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Method to load feedback questions asyncly
    private void loadQuestions()
    {
        // When isRunning is true, five fixed questions are used in memory only. They are not
        // written to the database, and the saved DB version is not updated.
        if (isRunning)
        {
            // Add questions to list

            questions.add(new QuestionModel(1, "Quality of Service", 2, 1));
            // The third argument is the question type, using the same values as QnType_ID from the
            // server: 2 for the three rating rows, 3 for the recommend question and 1 for the dish
            // question.
            questions.add(new QuestionModel(2, "Quality of Food", 2, 2));
            questions.add(new QuestionModel(3, "Value for Money", 2, 3));
            questions.add(new QuestionModel(4, "Would you recommend us for your friends?", 3, 4));
            questions.add(new QuestionModel(5, "What dish or dishes do you recommend?", 1, 5));
            // Map questions to adapter
            questionAdapter = new QuestionAdapter(questions, activity,listPadding);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            questionsRecycler.setLayoutManager(mLayoutManager);
            questionsRecycler.setItemAnimator(new DefaultItemAnimator());
            questionsRecycler.setAdapter(questionAdapter);
            questionAdapter.notifyDataSetChanged();
        }
        else
        {
            // The dialog cannot be cancelled, which blocks the form until a Volley callback
            // dismisses it.
            progressDialog.setMessage("Loading feedback form...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Build JSON object to send
            JSONObject postJSON = new JSONObject();
            try {
                postJSON.put("device_id", session.getDeviceId());
            } catch (JSONException e) {}

            // Only device_id is posted. Volley calls back on the main thread, so the callbacks can
            // update the views directly.
            JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST, session.getServerUrl() + "?method=getFeedbackQuestions", postJSON, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());

                    try {
                        // Check if response status is success
                        String responseStatus = response.has("status") ? response.getString("status") : "";

                        // The check ignores case. A response without a status becomes an empty
                        // string and is treated as a failure.
                        if (responseStatus.equalsIgnoreCase("Success"))
                        {
                            if (response.has("result"))
                            {
                                JSONArray questionsArray = response.getJSONArray("result");
                                // parseQuestions fills both the database and the list before the
                                // adapter below is built over it.
                                parseQuestions(questionsArray);
                                questionAdapter = new QuestionAdapter(questions, activity,listPadding);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                questionsRecycler.setLayoutManager(mLayoutManager);
                                questionsRecycler.setItemAnimator(new DefaultItemAnimator());
                                questionsRecycler.setAdapter(questionAdapter);
                                questionAdapter.notifyDataSetChanged();

                                // Store current DB version in session
                                session.setSavedDbVersion(session.getCurrentDbVersion());

                            }
                        }
                        else
                        {
                            Toast.makeText(activity, "No feedback questions", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch so the progress dialog closes on success, on an empty
                    // result and on a parse error alike.
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    progressDialog.dismiss();
                    Toast.makeText(activity, "No feedback questions", Toast.LENGTH_SHORT).show();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", session.getUsername(), session.getPassword());
                    // NO_WRAP keeps Base64 from adding a trailing newline, which would break the
                    // header. For example, "user:pass" becomes "Basic dXNlcjpwYXNz".
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonPost, "json_obj_req");
        }
    }

    // Method to load questions from local database
    private void loadQuestionsFromDatabase()
    {
        // Reads through feedbackDatabase, so this must run before submitFeedback closes it.
        List<QuestionModel> loadedQuestions = feedbackDatabase.loadQuestions();

        // The list is cleared in place because every adapter holds this same list object.
        questions.clear();

        // Add questions
        for (QuestionModel eachQuestion : loadedQuestions)
        {
            // Each row is copied into a new model, so no response from an earlier session carries
            // over.
            questions.add(new QuestionModel(eachQuestion.getOrder(), eachQuestion.getText(), eachQuestion.getType(), eachQuestion.getPosition()));

            // Map adapter to questions
            questionAdapter = new QuestionAdapter(questions, activity,listPadding);
            // This block is inside the loop, so the adapter is rebuilt once per question with the
            // same final result. If the database is empty, no adapter is set here.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            questionsRecycler.setLayoutManager(mLayoutManager);
            questionsRecycler.setItemAnimator(new DefaultItemAnimator());
            questionsRecycler.setAdapter(questionAdapter);
            questionAdapter.notifyDataSetChanged();
        }


    }

    // Method to send feedback to server
    private void sendFeedback()
    {

        // Build and send JSON POST request
        JSONObject postJSON = new JSONObject();
        try {
            ArrayList<JSONObject> answerList = new ArrayList<JSONObject>();
            for (QuestionModel eachQuestion : questions)
            {
                JSONObject question = new JSONObject();
                question.put("QuestionId", eachQuestion.getOrder());
                question.put("QuestionTypeID", eachQuestion.getType());
                // Each answer is keyed by getOrder, which holds the question id from QuestionId.
                question.put("response", eachQuestion.getResponse());
                answerList.add(question);
            }
            // Contact details are sent empty
            postJSON.put("customerPhone", "");
            postJSON.put("customerEmail", "");
            postJSON.put("feedback", new JSONArray(answerList));
            // The session's table id is sent only when isVisible is false. Otherwise "0" is sent.
            postJSON.put("table_id", !isVisible? session.getTableId() : "0");
            postJSON.put("device_id", session.getDeviceId());
        } catch (JSONException e)
        {

        }

        JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST, session.getServerUrl() + "?method=submitFeedback", postJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());

                try {
                    // Check if request has been successfully sent
                    String responseStatus = response.has("status") ? response.getString("status") : "";

                    // A successful reply needs no further work, because the screen has already
                    // moved on or shown its dialog.
                    if (responseStatus.equalsIgnoreCase("Success"))
                    {
                        if (response.has("result"))
                        {
                            // Do nothing as of now
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, "Sorry, Could not submit feedback!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(activity, "Sorry, Could not submit feedback!", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", session.getUsername(), session.getPassword());
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonPost, "json_obj_req");
    }

    @Override
    public void onBackPressed () {
        if(!isVisible)
        {
            Intent intent = new Intent(activity, TableSelectActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing TableSelectActivity
            // instead of creating a second copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.finish();
            // Closes the database because this activity is leaving, which matches what
            // submitFeedback does before navigating.
            feedbackDatabase.close();
            startActivity(intent);
        }
        else
        {
            super.onBackPressed();
        }

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // To hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch on the list hides the soft keyboard, but only when some view currently has
        // focus.
        View focused = getWindow().getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        // Returning false lets the RecyclerView still handle the event, so scrolling and taps keep
        // working.
        return false;
    }
}
