package ng.com.epump.truck.model;

import java.util.Date;

/**
 * Body of POST /sale/authorizeCard. tag is the card number and padded PIN joined by '|';
 * product is sent as given (callers lowercase it). date goes out in Gson's default date format.
 */
public class AuthorizeCardRequest {
    private String branchId;
    private String deviceId;
    private double amount;
    private String transactionId;
    private String tag;
    private Date date;
    private String product;

    public AuthorizeCardRequest(String branchId, String deviceId, double amount, String transactionId, String tag, Date date, String product) {
        this.branchId = branchId;
        this.deviceId = deviceId;
        this.amount = amount;
        this.transactionId = transactionId;
        this.tag = tag;
        this.date = date;
        this.product = product;
    }
}
