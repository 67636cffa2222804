/*
 * Binds a list of QuestionModel objects to fixed-height rows that each hold all the answer
 * widgets. Each row shows only the widget its question's type calls for, and the answer is written
 * back into the list as the user changes it. On each bind, bindQuestion first detaches the
 * holder's old listeners, then restores the stored answer into the widgets, and only then attaches
 * new listeners that capture the row position, so restoring state writes nothing into the model.
 * The caller reads the answers from the same QuestionModel objects it passed in.
 */
package com.evretor.dini.feedback.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evretor.dini.feedback.Models.QuestionModel;
import com.evretor.dini.feedback.R;
import com.evretor.dini.feedback.SuperClass.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter that populates the RecyclerView of questions
 */
public class QuestionAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference, not copied; the listeners call setResponse on its elements, so the
     * caller sees the answers in the objects it passed.
     */
    private ArrayList<QuestionModel> questions;
    private Context context;
    /**
     * Pixel height set on each row's layout params in createQuestionViewHolder, replacing whatever
     * height the row layout declares.
     */
    private int itemHeight;

    public QuestionAdapter(ArrayList<QuestionModel> questions, Context context, int itemHeight) {
        this.questions = questions;
        this.context = context;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds QuestionViewHolder instances,
        // whatever the view type.
        bindQuestion((QuestionViewHolder) holder, position);
    }

    /**
     * Restores the answer of the question at position into the holder and attaches listeners that
     * write later changes back to that same index; position is captured when the row is bound, so
     * each listener addresses the question this row showed at bind time.
     */
    public void bindQuestion(final QuestionViewHolder holder, final int position) {

        final QuestionModel question = questions.get(position);

        // A recycled holder still carries the listeners of the question it showed before; detach
        // them so that showing this question's answer below writes nothing into that one.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.yesButton.setOnCheckedChangeListener(null);
        holder.noButton.setOnCheckedChangeListener(null);
        holder.excellentButton.setOnCheckedChangeListener(null);
        holder.goodButton.setOnCheckedChangeListener(null);
        holder.poorButton.setOnCheckedChangeListener(null);
        holder.responseEdit.removeTextChangedListener(holder.responseWatcher);

        // These are the static fonts that BaseActivity.onCreate loads, shared by all rows.
        holder.questionText.setTypeface(BaseActivity.fontRegular);
        holder.yesButton.setTypeface(BaseActivity.fontRegular);
        holder.noButton.setTypeface(BaseActivity.fontRegular);
        holder.responseEdit.setTypeface(BaseActivity.fontRegular);

        holder.questionText.setText("" + question.getText());
        holder.questionText.measure(0, 0);

        switch (question.getType()) {
            case 1:                                             //Edit Text
                holder.ratingBar.setVisibility(View.GONE);
                holder.questionText.setVisibility(View.VISIBLE);
                holder.responseEdit.setVisibility(View.VISIBLE);
                holder.type3Group.setVisibility(View.GONE);
                holder.radioFrame.setVisibility(View.GONE);
                // The text watcher was removed above, so restoring the text here does not write
                // anything back into the response.
                holder.responseEdit.setText(question.getResponse());
                break;
            case 2:                                             //Rating Bar
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.responseEdit.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.GONE);
                holder.radioFrame.setVisibility(View.GONE);
                // Stored ratings are float text, so "4.0" shows four stars and a null response
                // shows zero; a non-numeric response would make parseFloat throw
                // NumberFormatException here.
                holder.ratingBar.setRating(question.getResponse() == null ? 0 : Float.parseFloat(question.getResponse()));
                break;
            case 3:                                             //Yes or No
                holder.ratingBar.setVisibility(View.GONE);
                holder.responseEdit.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.VISIBLE);
                holder.radioFrame.setVisibility(View.GONE);
                // Maps "1" to yes and "0" to no; anything else, null included, passes -1, which
                // clears the group's selection. With the listeners detached, the unchecking this
                // causes writes nothing.
                holder.type3Group.check("1".equals(question.getResponse()) ? R.id.yes_radio_button
                        : "0".equals(question.getResponse()) ? R.id.no_radio_button : -1);
                break;
            case 4:                                             //Excellent, Good, Poor
                holder.ratingBar.setVisibility(View.GONE);
                holder.responseEdit.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.GONE);
                holder.type4Group.setVisibility(View.VISIBLE);
                holder.radioFrame.setVisibility(View.VISIBLE);
                // A type-4 question starts at Excellent, response "3"; a later bind shows its choice.
                if (question.getResponse() == null) {
                    // The default is stored in the model, not only shown, so it is what the caller
                    // reads even if the user never taps this row.
                    questions.get(position).setResponse("3");
                }
                // Checks whichever button matches the stored value; a value other than "3", "2" or
                // "1" leaves all three unchecked.
                holder.excellentButton.setChecked("3".equals(question.getResponse()));
                holder.goodButton.setChecked("2".equals(question.getResponse()));
                holder.poorButton.setChecked("1".equals(question.getResponse()));
                break;
            default:
                break;
        }

        // Fires on any rating change after this point, from the user or not, because fromUser is
        // ignored; the float becomes text such as "3.5" or "4.0", the form that is parsed back
        // when the row is bound again.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {

                questions.get(position).setResponse("" + rating);
            }
        });

        // Yes and no write complementary values on both check and uncheck, so during a switch both
        // listeners fire and agree: moving from yes to no gives "0" when no is checked and "0"
        // again when yes is unchecked.
        holder.yesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    questions.get(position).setResponse("1");
                } else {
                    questions.get(position).setResponse("0");
                }
            }
        });

        holder.noButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    questions.get(position).setResponse("0");
                } else {
                    questions.get(position).setResponse("1");
                }
            }
        });

        // These buttons uncheck their siblings by hand so that one of the three stays checked.
        // Calling setChecked(true) on a button that is already checked changes nothing, so it does
        // not recurse, and the siblings' listeners see false and do nothing.
        holder.excellentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    questions.get(position).setResponse("3");
                    holder.excellentButton.setChecked(true);
                    holder.goodButton.setChecked(false);
                    holder.poorButton.setChecked(false);
                }
            }
        });

        holder.goodButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    questions.get(position).setResponse("2");
                    holder.goodButton.setChecked(true);
                    holder.excellentButton.setChecked(false);
                    holder.poorButton.setChecked(false);
                }
            }
        });

        holder.poorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    questions.get(position).setResponse("1");
                    holder.poorButton.setChecked(true);
                    holder.goodButton.setChecked(false);
                    holder.excellentButton.setChecked(false);
                }
            }
        });

        // Tapping the frame around a button has the same effect as tapping the button: if it was
        // unchecked, setChecked(true) fires its listener above, which writes "3" and clears the
        // others, and the following lines set the same state either way.
        holder.excellentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.excellentButton.setChecked(true);
                holder.goodButton.setChecked(false);
                holder.poorButton.setChecked(false);
                questions.get(position).setResponse("3");
            }
        });

        holder.goodFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.goodButton.setChecked(true);
                holder.excellentButton.setChecked(false);
                holder.poorButton.setChecked(false);
                questions.get(position).setResponse("2");
            }
        });

        holder.poorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.poorButton.setChecked(true);
                holder.goodButton.setChecked(false);
                holder.excellentButton.setChecked(false);
                questions.get(position).setResponse("1");
            }
        });

        // Kept on the holder so the next bind of this holder can remove exactly this watcher
        // before it restores the text.
        holder.responseWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the whole current text, so the response matches what the field
                // shows; a field that has been emptied stores an empty string.
                questions.get(position).setResponse("" + s.toString());
            }
        };
        holder.responseEdit.addTextChangedListener(holder.responseWatcher);
    }

    public QuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.question_row_item_layout, parent, false);
        // Inflating with the parent but without attaching gives the root view layout params from
        // the parent, so getLayoutParams is non-null here and the row height can be overwritten.
        v.getLayoutParams().height = itemHeight;
        return new QuestionViewHolder(v);
    }

    /**
     * Looks up each answer widget once per inflated row; bindQuestion switches their visibility
     * for each question type instead of inflating a separate layout per type.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView questionText;
        RatingBar ratingBar;
        RadioGroup type3Group, type4Group;
        RadioButton yesButton, noButton;
        EditText responseEdit;
        /**
         * The watcher currently attached to responseEdit; it is null until the first bind.
         */
        TextWatcher responseWatcher;
        RadioButton excellentButton, goodButton, poorButton;
        View divider;
        FrameLayout excellentFrame, goodFrame, poorFrame, radioFrame;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            questionText = (TextView) itemView.findViewById(R.id.question_textview);
            ratingBar = (RatingBar) itemView.findViewById(R.id.response_ratingbar);
            type3Group = (RadioGroup) itemView.findViewById(R.id.response_type3_radiogroup);
            yesButton = (RadioButton) itemView.findViewById(R.id.yes_radio_button);
            noButton = (RadioButton) itemView.findViewById(R.id.no_radio_button);
            responseEdit = (EditText) itemView.findViewById(R.id.response_edittext);
            type4Group = (RadioGroup) itemView.findViewById(R.id.response_type4_radiogroup);
            excellentButton = (RadioButton) itemView.findViewById(R.id.excellent_radio_button);
            goodButton = (RadioButton) itemView.findViewById(R.id.good_radio_button);
            poorButton = (RadioButton) itemView.findViewById(R.id.poor_radio_button);
            divider = itemView.findViewById(R.id.grayline);
            excellentFrame = (FrameLayout) itemView.findViewById(R.id.excellent_radio_button_frame);
            goodFrame = (FrameLayout) itemView.findViewById(R.id.good_radio_button_frame);
            poorFrame = (FrameLayout) itemView.findViewById(R.id.poor_radio_button_frame);
            radioFrame = (FrameLayout) itemView.findViewById(R.id.radio_frame_layout);
        }
    }
}
