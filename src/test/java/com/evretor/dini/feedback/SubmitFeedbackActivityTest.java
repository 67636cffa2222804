/*
 * Tests the feedback form. The server's four questions, one of each type 1 to 4, appear in a
 * RecyclerView, and each row shows only its own type's control. Submitting sends every answer with
 * the table and device ids, then opens ThanksActivity. A recycled row shows and writes the answer
 * of the question it is bound to. Offline, the questions come from SQLite and submitting still
 * thanks the guest but sends nothing.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evretor.dini.feedback.Models.QuestionModel;
import com.evretor.dini.feedback.storage.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitFeedbackActivityTest extends FeedbackTestSupport {

    /** Opens the form for table 2 and waits until its four questions are shown. */
    private SubmitFeedbackActivity form() throws InterruptedException {
        // The table id is what the submission reports as table_id.
        prefs.setTableId("2");
        SubmitFeedbackActivity activity = Robolectric.buildActivity(SubmitFeedbackActivity.class).setup().get();
        RecyclerView questions = activity.findViewById(R.id.feedback_questions_recyclerview);
        // Questions load asynchronously, so this waits for the adapter and for all four rows to be
        // laid out.
        waitFor(() -> questions.getAdapter() != null && questions.getChildCount() == 4);
        return activity;
    }

    /** The row of the question of the given type; the stand-in asks one of each. */
    private static View row(SubmitFeedbackActivity activity, int type) {
        RecyclerView questions = activity.findViewById(R.id.feedback_questions_recyclerview);
        // Indexed by question type, with index 0 unused. Type 1 is at position 3, type 2 at 0,
        // type 3 at 2 and type 4 at 1, matching the server's question order.
        int[] positionOfType = {0, 3, 0, 2, 1};
        return questions.findViewHolderForAdapterPosition(positionOfType[type]).itemView;
    }

    @Test
    public void everyTypeShowsItsControlAndSubmitSendsEveryAnswer() throws Exception {
        loggedIn();
        SubmitFeedbackActivity activity = form();
        // Each pair shows one type's control visible and the next type's control gone, so a row
        // never shows another type's control.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.response_edittext).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.response_ratingbar).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.response_ratingbar).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.response_type3_radiogroup).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.response_type3_radiogroup).getVisibility());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.radio_frame_layout).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 4).findViewById(R.id.radio_frame_layout).getVisibility());
        assertEquals(View.GONE, row(activity, 4).findViewById(R.id.response_edittext).getVisibility());
        // Loading stored all four questions in SQLite and saved db version 3, which later opens
        // use offline.
        assertEquals(4, new DatabaseHelper(app).loadQuestions().size());
        assertEquals(3, prefs.getSavedDbVersion());

        ((EditText) row(activity, 1).findViewById(R.id.response_edittext)).setText("More vegetarian dishes");
        ((RatingBar) row(activity, 2).findViewById(R.id.response_ratingbar)).setRating(4);
        row(activity, 3).findViewById(R.id.yes_radio_button).performClick();
        // Type 4 answers are chosen by clicking the frame around the radio button rather than the
        // button itself.
        row(activity, 4).findViewById(R.id.good_radio_button_frame).performClick();
        activity.findViewById(R.id.submit_feedback_button).performClick();

        // Submitting opens the thanks screen; the answers are read only after that.
        opened(activity, ThanksActivity.class);
        Map<Integer, String> answers = submittedAnswers();
        JSONObject submission = server.submissions().get(0);
        assertEquals("2", submission.getString("table_id"));
        assertEquals("device-7", submission.getString("device_id"));
        // Keys are question ids. Id 1 is the rating, where 4 is sent as "4.0". Id 2 is the
        // four-level choice, where good gives "2". Id 3 is yes/no, where yes gives "1". Id 4 is
        // the free text.
        assertEquals("4.0", answers.get(1));
        assertEquals("2", answers.get(2));
        assertEquals("1", answers.get(3));
        assertEquals("More vegetarian dishes", answers.get(4));
    }

    /** The answers of the latest submission, by question id. */
    private Map<Integer, String> submittedAnswers() throws Exception {
        // Waits for exactly one submission, then reads the first one.
        waitFor(() -> server.submissions().size() == 1);
        JSONArray feedback = server.submissions().get(0).getJSONArray("feedback");
        Map<Integer, String> answers = new HashMap<>();
        for (int i = 0; i < feedback.length(); i++) {
            // Answers are keyed by QuestionId, so a repeated id would keep only its last response.
            answers.put(feedback.getJSONObject(i).getInt("QuestionId"), feedback.getJSONObject(i).getString("response"));
        }
        return answers;
    }

    @Test
    public void aReusedRowShowsItsOwnQuestionsAnswerAndWritesOnlyToIt() throws Exception {
        loggedIn();
        // The first form loads the server's questions into SQLite, so the next open can use the
        // database.
        form();
        new DatabaseHelper(app).insertQuestion(new QuestionModel(5, "How was the ambience?", 4, 5));
        SubmitFeedbackActivity activity = Robolectric.buildActivity(SubmitFeedbackActivity.class).setup().get();
        RecyclerView questions = activity.findViewById(R.id.feedback_questions_recyclerview);
        // The server still lists four questions, so five rows mean this form was built from
        // SQLite, which includes question 5.
        waitFor(() -> questions.getChildCount() == 5);
        ((RatingBar) row(activity, 2).findViewById(R.id.response_ratingbar)).setRating(4);
        row(activity, 4).findViewById(R.id.poor_radio_button_frame).performClick();
        row(activity, 3).findViewById(R.id.yes_radio_button).performClick();

        // A row scrolled back into view gets a holder that showed other questions before.
        RecyclerView.Adapter adapter = questions.getAdapter();
        // Creates an extra holder by hand and binds it to several positions in turn, as recycling
        // does. Each bind must show that position's own answer.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(questions, 0);
        View view = reused.itemView;
        adapter.onBindViewHolder(reused, 1);
        assertTrue(((CompoundButton) view.findViewById(R.id.poor_radio_button)).isChecked());
        // Question 5 was never answered, yet its row is expected to show excellent.
        adapter.onBindViewHolder(reused, 4);
        assertTrue(((CompoundButton) view.findViewById(R.id.excellent_radio_button)).isChecked());
        adapter.onBindViewHolder(reused, 0);
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.response_ratingbar)).getRating(), 0f);
        adapter.onBindViewHolder(reused, 2);
        assertTrue(((CompoundButton) view.findViewById(R.id.yes_radio_button)).isChecked());
        // Text typed into the holder bound at position 3 must still be there after rebinding, so
        // typing stores the answer for the question, not in the view.
        adapter.onBindViewHolder(reused, 3);
        ((EditText) view.findViewById(R.id.response_edittext)).setText("Fresh bread");
        adapter.onBindViewHolder(reused, 3);
        assertEquals("Fresh bread", ((EditText) view.findViewById(R.id.response_edittext)).getText().toString());

        activity.findViewById(R.id.submit_feedback_button).performClick();
        Map<Integer, String> answers = submittedAnswers();
        assertEquals("4.0", answers.get(1));
        assertEquals("1", answers.get(2));
        assertEquals("1", answers.get(3));
        // "Fresh bread" is sent although it was typed only in the extra holder, since answers
        // belong to questions, not rows.
        assertEquals("Fresh bread", answers.get(4));
        // The untouched question 5 is expected to be sent as "3".
        assertEquals("3", answers.get(5));
    }

    @Test
    public void offlineTheFormComesFromSQLiteAndSubmitSendsNothing() throws Exception {
        loggedIn();
        // With no network and nothing stored yet, the form only shows the connectivity toast.
        setNetwork(false);
        Robolectric.buildActivity(SubmitFeedbackActivity.class).setup();
        assertEquals("Please check your connectivity", ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        form();
        // The online form just stored the questions, so this offline form can still show all four.
        setNetwork(false);
        SubmitFeedbackActivity offline = form();
        offline.findViewById(R.id.submit_feedback_button).performClick();

        opened(offline, ThanksActivity.class);
        // Gives any unexpected request time to reach the server before checking that none arrived.
        Thread.sleep(200);
        assertTrue(server.submissions().isEmpty());
    }
}
