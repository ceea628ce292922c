/*
 * Mutable bean carrying a truck id, a voucher and an odometer reading.
 */
package ng.com.epump.truck.model;

public class SubmitOdometerModel {
    private String truckId,voucher;
    /**
     * Defaults to 0.0 when unset; no range or sign check is made.
     */
    private double odometer;

    public String getTruckId() {
        return truckId;
    }

    public void setTruckId(String truckId) {
        this.truckId = truckId;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
