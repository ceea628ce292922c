package ng.com.epump.truck.model;

/**
 * Terminal details from POST /Pos/GetInformation, kept in prefs "terminal_info".
 * slipFooter starts as "" so a reply without it prints no footer.
 */
public class POSInformation {
    private String slipFooter = "";

    public String getSlipFooter() {
        return slipFooter;
    }

    public void setSlipFooter(String slipFooter) {
        this.slipFooter = slipFooter;
    }
}
