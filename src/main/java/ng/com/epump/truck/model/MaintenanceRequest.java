/*
 * Plain holder of a request's fields, each with a getter and a setter and no checks.
 */
package ng.com.epump.truck.model;

/**
 * A maintenance request; type is the numeric kind, typeName its label, date the server's text.
 */
public class MaintenanceRequest {
    private String typeName;
    /**
     * type and typeName are set separately, so nothing keeps the number and its label in step;
     * type is 0 when unset.
     */
    private int type;
    private String description;
    private String branchName;
    /**
     * date stays text and is never parsed here.
     */
    private String date;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
