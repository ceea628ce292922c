package ng.com.epump.truck.model;

/**
 * The "requestData" JSON of a POS terminal purchase. Every value is a string: amount in naira,
 * print "false" lets the app print the receipt itself.
 */
public class GA_Transaction_Request {
    private String transType;
    private String amount;
    private String print;

    public GA_Transaction_Request(String transType, String amount, String print) {
        this.transType = transType;
        this.amount = amount;
        this.print = print;
    }
}
