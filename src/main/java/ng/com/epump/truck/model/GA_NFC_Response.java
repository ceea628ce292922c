/*
 * Holds an NFC read result as two plain strings, a card type and a uid, with no checks.
 */
package ng.com.epump.truck.model;

public class GA_NFC_Response {

    private String rfCardType;
    private String uid;


    public String getRfCardType() {
        return rfCardType;
    }

    public void setRfCardType(String rfCardType) {
        this.rfCardType = rfCardType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
