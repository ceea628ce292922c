package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * Body of the feedback call: the schedule and the chosen comment's id (a UUID string).
 */
public class FeedbackModel {
    private UUID scheduleId;
    private String commentId;

    public UUID getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(UUID scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
