/*
 * Mutable bean pairing a tank and product name with sold, filled and opening-dip volumes.
 */
package ng.com.epump.truck.model;

public class TankSale {
    /**
     * All three volumes default to 0 and none is derived from the others, so no closing figure is
     * worked out here.
     */
    private double volumeSold, volumeFilled,openingDip;
    private String productName;
    private String tankName;

    public double getVolumeSold() {
        return volumeSold;
    }

    public void setVolumeSold(double volumeSold) {
        this.volumeSold = volumeSold;
    }

    public double getVolumeFilled() {
        return volumeFilled;
    }

    public void setVolumeFilled(double volumeFilled) {
        this.volumeFilled = volumeFilled;
    }

    public double getOpeningDip() {
        return openingDip;
    }

    public void setOpeningDip(double openingDip) {
        this.openingDip = openingDip;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTankName() {
        return tankName;
    }

    public void setTankName(String tankName) {
        this.tankName = tankName;
    }
}
