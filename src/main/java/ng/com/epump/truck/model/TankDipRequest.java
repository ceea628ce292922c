/*
 * Request holder for a dip reading, built from plate number, dip volume, tank id and branch id,
 * with fillId set afterwards if needed.
 */
package ng.com.epump.truck.model;

public class TankDipRequest {
    private String plateNumber,tankId,branchId,fillId;
    private double dipVolume;

    /**
     * Parameter order differs from field order; fillId stays null unless setFillId is called, and
     * there is no no-argument constructor.
     */
    public TankDipRequest(String plateNumber,double dipVolume,String tankId,String branchId) {
        this.plateNumber = plateNumber;
        this.dipVolume = dipVolume;
        this.tankId = tankId;
        this.branchId = branchId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public double getDipVolume() {
        return dipVolume;
    }

    public void setDipVolume(double dipVolume) {
        this.dipVolume = dipVolume;
    }

    public String getTankId() {
        return tankId;
    }

    public void setTankId(String tankId) {
        this.tankId = tankId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getFillId() {
        return fillId;
    }

    public void setFillId(String fillId) {
        this.fillId = fillId;
    }
}
