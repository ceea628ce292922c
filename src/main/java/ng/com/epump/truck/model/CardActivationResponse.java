package ng.com.epump.truck.model;

/**
 * Reply of POST /Card/WebActivate. pinReference and cardNumber are null when the reply lacks them.
 */
public class CardActivationResponse {
    private String pinReference;
    private String cardNumber;

    public String getPinReference() {
        return pinReference;
    }

    public void setPinReference(String pinReference) {
        this.pinReference = pinReference;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
