package ng.com.epump.truck.data;

import com.google.gson.annotations.SerializedName;

/**
 * An error reply of the server, read by Gson from bodies such as {"Message": "..."}.
 */
public class Error {
    private int statusCode;

    @SerializedName(value = "Message", alternate = {"message"})
    private String message;

    public Error(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
