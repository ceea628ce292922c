package ng.com.epump.truck.model;

/**
 * Body of POST /Pos/GetInformation. Note the argument order: terminal id first. The same two
 * values make the Basic header.
 */
public class PosInformationRequest {
    private String terminalId;
    private String serialNumber;

    public PosInformationRequest(String terminalId, String serialNumber) {
        this.terminalId = terminalId;
        this.serialNumber = serialNumber;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
