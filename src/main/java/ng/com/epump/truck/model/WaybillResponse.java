package ng.com.epump.truck.model;

/**
 * A waybill number offered for the delivery.
 */
public class WaybillResponse {
    private String waybillNo;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
}
