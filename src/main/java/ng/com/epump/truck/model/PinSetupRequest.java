package ng.com.epump.truck.model;

/**
 * Body of POST /Card/SetupPin/{cardNumber}. pin is the padded PIN, not the typed one.
 */
public class PinSetupRequest {
    private String pinReference;
    private String pin;

    public PinSetupRequest(String pinReference, String pin) {
        this.pinReference = pinReference;
        this.pin = pin;
    }
}
