/*
 * Lets a driver send feedback on the current schedule by picking a comment from a server list.
 * getComments fetches every comment for the company; those without a parent fill the first
 * spinner, and picking one fills a second spinner with its children. mCommentId holds the id to
 * submit, taken from the top-level pick when it has no children and from the child spinner
 * otherwise; Submit posts it with the schedule id and closes the screen on success.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.FeedbackComment;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.Util;

public class FeedbackActivity extends AppCompatActivity {
    private Activity activity;
    private Context context;
    private SharedPreferences settings;
    /**
     * Read from the static Constants.SCHEDULE, which must be set before this screen opens, since
     * Submit uses its id.
     */
    private Schedule schedule;
    private DriverDetail driverDetail;
    private Spinner commentSpinner, subCommentSpinner;
    private LinearLayout layoutSub;
    private Button btnSubmit;
    private BranchPresenter presenter;
    private ArrayAdapter<String> commentAdapter, subCommentAdapter;
    /**
     * mCommentId is null while a top-level comment with children is chosen and no child is picked
     * yet, which keeps Submit from sending.
     */
    String companyId, mCommentId, mComment;
    ArrayList<String> comments = new ArrayList<>(),
                        subComments = new ArrayList<>(),
                        commentIds = new ArrayList<>(),
                        subCommentIds = new ArrayList<>();
    /**
     * Full reply from getComments, parents and children alike; the spinner listener searches it
     * for children.
     */
    ArrayList<FeedbackComment> feedbacks = new ArrayList<>();
    private Dialog loader;
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        activity = this;
        context = this;

        schedule = Constants.SCHEDULE;

        settings = getSharedPreferences("credentialFile", MODE_PRIVATE);
        // The "{}" default yields an empty DriverDetail when nothing is saved, so companyId then
        // stays null.
        driverDetail = new Gson().fromJson(settings.getString("DRIVER_DETAIL", "{}"), DriverDetail.class);
        if (driverDetail != null && driverDetail.getCompanyId() != null) companyId = driverDetail.getCompanyId().toString();

        loader = Util.loader("Fetching Comments...", activity);

        presenter = new BranchPresenter(activity);

        subCommentSpinner = findViewById(R.id.subCommentSpinner);
        commentSpinner = findViewById(R.id.commentSpinner);
        layoutSub = findViewById(R.id.layoutSub);
        btnSubmit = findViewById(R.id.btnSubmit);

        commentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // comments and commentIds are filled in the same order, so one position indexes
                // both.
                mComment = comments.get(position);
                mCommentId = commentIds.get(position);

                subComments = new ArrayList<>();
                subCommentIds = new ArrayList<>();

                for (FeedbackComment feedbackComment: feedbacks) {
                    if (Objects.equals(feedbackComment.getParentId(), mCommentId)) {
                        subComments.add(feedbackComment.getComment());
                        subCommentIds.add(feedbackComment.getId());
                    }
                }

                // Example: with A (id 1, no parent), B (id 2, parent 1) and C (id 3, no parent),
                // picking A shows B and clears mCommentId until B is chosen, giving 2; picking C
                // hides the sub list and leaves 3.
                if (subComments.size() > 0){
                    mCommentId = null;
                    subCommentAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subComments);
                    subCommentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    subCommentSpinner.setAdapter(subCommentAdapter);
                    layoutSub.setVisibility(View.VISIBLE);
                }
                else layoutSub.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subCommentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCommentId = subCommentIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no comment id, a tap does nothing.
                if (mCommentId != null) {
                    // A new loader with the submit message replaces the one used while fetching.
                    loader = Util.loader("Submitting Feedback...", activity);
                    loader.show();

                    FeedbackModel feedbackModel = new FeedbackModel();
                    feedbackModel.setScheduleId(schedule.getId());
                    feedbackModel.setCommentId(mCommentId);

                    presenter.feedback(companyId, feedbackModel, new Callbacks.OnRequestComplete() {
                        @Override
                        public void onSuccess() {
                            loader.dismiss();
                            alert = Util.alert("Success", "Feedback Submitted", activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    // Once the user dismisses the success alert, the screen closes
                                    // through onBackPressed.
                                    onBackPressed();
                                }
                            }, true);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            // On error the loader is closed and the error shown, as for the comments.
                            loader.dismiss();
                            Toast.makeText(activity, errorCode, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        getComments();
    }

    /**
     * Fetches comments for companyId and fills the top-level spinner; called from onCreate, with
     * the loader shown until the reply or the error arrives.
     */
    void getComments() {
        loader.show();

        presenter.getComments(companyId, new Callbacks.OnCommentLoadComplete() {
            @Override
            public void onSuccess(List<FeedbackComment> feedbackComments, String message) {
                loader.dismiss();
                // The cast needs the presenter to hand back an ArrayList; any other list type
                // would throw ClassCastException.
                feedbacks = (ArrayList<FeedbackComment>) feedbackComments;

                comments = new ArrayList<>();
                for (FeedbackComment feedbackComment: feedbackComments){
                    // A null or empty parentId marks a top-level comment; all others show up only
                    // as children.
                    if (feedbackComment.getParentId() == null || feedbackComment.getParentId().isEmpty()){
                        comments.add(feedbackComment.getComment());
                        commentIds.add(feedbackComment.getId());
                    }
                }

                commentAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, comments);
                commentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                commentSpinner.setAdapter(commentAdapter);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                loader.dismiss();
                Toast.makeText(activity, errorCode, Toast.LENGTH_LONG).show();
            }
        });
    }


}
