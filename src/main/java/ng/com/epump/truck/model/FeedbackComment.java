package ng.com.epump.truck.model;

/**
 * A feedback choice. parentId is null or empty for top-level comments, else the id of the
 * comment it refines.
 */
public class FeedbackComment {
    private String id;
    private String comment;
    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
