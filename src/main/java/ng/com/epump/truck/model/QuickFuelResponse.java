package ng.com.epump.truck.model;

/**
 * Reply of the QuickFuel call. Er is null or empty when the request was accepted, else the
 * message to show.
 */
public class QuickFuelResponse {
    private String Er;

    public String getEr() {
        return Er;
    }

    public void setEr(String er) {
        Er = er;
    }
}
