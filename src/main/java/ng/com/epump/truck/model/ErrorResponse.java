package ng.com.epump.truck.model;

/**
 * Title and message shown for a pump status code.
 */
public class ErrorResponse {
    private String title;
    private String message;

    public ErrorResponse(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
