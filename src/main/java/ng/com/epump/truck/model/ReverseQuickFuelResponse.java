package ng.com.epump.truck.model;

/**
 * Reply of the ReverseQuickFuel call. Er is null or empty on success.
 */
public class ReverseQuickFuelResponse {
    private String Er;

    public String getEr() {
        return Er;
    }

    public void setEr(String er) {
        Er = er;
    }
}
